/*
 * Shows a confirm-or-cancel prompt and reports a confirmation through one listener callback. Its
 * title and confirm-button label come from chained setters. BaseDialog.show() runs onDialogCreated
 * to bind that text and the click handlers, so values set after show() only appear on the next
 * show(). With the rate option on, an extra button opens this app's store page and then counts as
 * a confirmation.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;

public class AreYouSureDialog extends BaseDialog {

    private AreYouSureDialogListener areYouSureDialogListener;

    private ImageView btnCancel;
    private LinearLayout btnConfirm;
    private TextView txtTitle;

    private String text;
    private String title;
    private boolean isRateActive = false;
    private Activity activity;

    public AreYouSureDialog(@NonNull Activity activity, AreYouSureDialogListener areYouSureDialogListener) {
        super(activity);
        this.activity = activity;
        this.areYouSureDialogListener = areYouSureDialogListener;
    }

    /**
     * Only onDialogCreated reads this flag, so it must be set before show() to have any effect.
     */
    public AreYouSureDialog setRateActive(boolean rateActive) {
        isRateActive = rateActive;
        return this;
    }

    public AreYouSureDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the label of the confirm button, not of the dialog body.
     */
    public AreYouSureDialog setButton(String text) {
        this.text = text;
        return this;
    }

    @Override
    void onDialogCreated() {

        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btnConfirm);
        txtTitle = findViewById(R.id.txtTitle);
        TextView txtButton = findViewById(R.id.txtButton);

        txtButton.setText(text);
        txtTitle.setText(title);
        // Unless this flag is true, the rate button keeps whatever visibility the layout gives it.
        if (isRateActive) {
            findViewById(R.id.btnRate).setVisibility(View.VISIBLE);

            findViewById(R.id.btnRate).setOnClickListener((View v) -> {
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store activity off the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The market: scheme needs an installed store app; without one, startActivity
                // throws ActivityNotFoundException and the same package id is opened as a web page
                // instead.
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
                // Rating counts as a confirmation, so the listener fires after either store
                // launch.
                areYouSureDialogListener.onConfirmed();
                dismiss();
            });

        }

        btnConfirm.setOnClickListener((View v) -> {
            areYouSureDialogListener.onConfirmed();
            dismiss();
        });

        // Cancel only dismisses and does not notify the listener.
        btnCancel.setOnClickListener((View v) -> {
            dismiss();
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_are_you_sure;
    }

    public interface AreYouSureDialogListener {
        void onConfirmed();
    }
}
