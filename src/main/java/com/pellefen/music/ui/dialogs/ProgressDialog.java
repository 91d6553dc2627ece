/*
 * Shows a wait message whose title is set before show(). Touches outside do not close it, and it
 * binds no click handlers of its own.
 */
package com.pellefen.music.ui.dialogs;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.activities.MainActivity;

public class ProgressDialog extends BaseDialog {

    public String getTitle() {
        return title;
    }

    public ProgressDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    private String title;


    public ProgressDialog(@NonNull MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    void onDialogCreated() {
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        setCanceledOnTouchOutside(false);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_progress;
    }
}
