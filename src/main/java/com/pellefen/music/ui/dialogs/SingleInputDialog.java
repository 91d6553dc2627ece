/*
 * Asks the user for one line of text, with a title, a hint and an optional prefilled value, and
 * hands the text to a SingleInputDialogListener on confirm. The builder-style setters only store
 * values, and onDialogCreated applies them to the views, so they must be called before it runs.
 * Confirm and Cancel both hide the soft keyboard and close the dialog, and Enter acts as Confirm.
 * show() then focuses the field and forces the keyboard open after a short delay.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;

public class SingleInputDialog extends BaseDialog {

    private EditText eTxt;
    private TextView txtTitle;
    private ImageView btnCancel, btnConfirm;
    private SingleInputDialogListener singleInputDialogListener;

    private String hint;
    private String title;
    private boolean setHintAsText = false;

    public SingleInputDialog(
            @NonNull Activity activity,
            SingleInputDialogListener singleInputDialogListener) {

        super(activity);

        this.singleInputDialogListener = singleInputDialogListener;
    }

    /**
     * Makes the hint also the starting text, so the user edits an existing value; show() selects
     * all of it, so typing replaces it.
     */
    public SingleInputDialog setSetHintAsText() {
        this.setHintAsText = true;
        return this;
    }

    public SingleInputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public SingleInputDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    @Override
    int getLayoutId() {
        return R.layout.dialog_single_input;
    }

    @Override
    void onDialogCreated() {

        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btnConfirm);
        eTxt = findViewById(R.id.etxtName);
        txtTitle = findViewById(R.id.txtTitle);

        eTxt.setHint(hint);

        if (setHintAsText) {
            eTxt.setText(hint);
        }

        txtTitle.setText(title);

        btnConfirm.setOnClickListener(v -> {
            // The listener gets the raw text, which may be empty; nothing here trims or validates
            // it.
            singleInputDialogListener.onInputConfirmed(eTxt.getText().toString());

            // The keyboard is hidden through the field's window token before the dialog goes away;
            // the cancel path below does the same.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(eTxt.getWindowToken(), 0);

            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(eTxt.getWindowToken(), 0);

            dismiss();
        });

        eTxt.setOnKeyListener((v, keyCode, event) -> {

            // Only the key-down half of Enter triggers confirm, so one press fires once instead of
            // again on key-up. Returning true consumes the event.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {

                btnConfirm.performClick();

                return true;
            }

            return false;
        });
    }

    @Override
    public void show() {
        super.show();

        // Runs 100 ms after show so the window is up before focus is requested and the keyboard is
        // forced open; selectAll then marks any prefilled text for replacement.
        new Handler().postDelayed(() -> {
            eTxt.requestFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(eTxt, InputMethodManager.SHOW_FORCED);

            eTxt.selectAll();
        }, 100);
    }

    public interface SingleInputDialogListener {
        void onInputConfirmed(String text);
    }
}
