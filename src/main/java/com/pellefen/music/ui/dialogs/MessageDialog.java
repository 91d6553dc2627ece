/*
 * Displays a title, body text and a button label, all set through chained setters before show().
 * Cancel and confirm both just dismiss, and touching outside does not close the dialog, so the
 * user has to tap one of them.
 */
package com.pellefen.music.ui.dialogs;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.activities.MainActivity;

public class MessageDialog extends BaseDialog {

    public String getContent() {
        return content;
    }

    public MessageDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public String getButton() {
        return button;
    }

    public MessageDialog setButton(String button) {
        this.button = button;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Any of these may stay null, in which case setText leaves the view empty.
     */
    private String title;
    private String button;
    private String content;


    /**
     * Accepts only a MainActivity, unlike the Activity-based constructors of the other dialogs.
     */
    public MessageDialog(@NonNull MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    void onDialogCreated() {
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        ((TextView) findViewById(R.id.txtContent)).setText(content);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.txtButton)).setText(button);
        findViewById(R.id.btnCancel).setOnClickListener((View v) -> {
            dismiss();
        });
        findViewById(R.id.btnConfirm).setOnClickListener((View v) -> {
            dismiss();
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_message;
    }
}
