/*
 * Advertises a separate pro app. The title, text, image and package name come from
 * Config.getProPackage() at the moment the dialog is shown. Confirm opens that package's store
 * listing, falling back to the web page when no app handles the market: scheme. Cancel dismisses.
 * Confirm does not dismiss, so the dialog stays open behind the store.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.ui.GlideApp;

public class ProDialog extends BaseDialog {

    private ImageView btnCancel;
    private LinearLayout btnConfirm;

    public ProDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    void onDialogCreated() {

        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btnConfirm);

        // The transparent placeholder keeps the image area blank while the art loads through the
        // application context.
        Drawable placeHolderDrawable = getContext().getResources().getDrawable(R.drawable.transparent);

        GlideApp.with(getContext().getApplicationContext())
                .load(Config.getProPackage().getArt())
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .encodeQuality(100)
                .placeholder(placeHolderDrawable)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .fitCenter()
                .into((ImageView) findViewById(R.id.imgPro));

        ((TextView) findViewById(R.id.txtTitle)).setText(Config.getProPackage().getTitle());
        ((TextView) findViewById(R.id.txtContent)).setText(Config.getProPackage().getContent());

        btnConfirm.setOnClickListener((View v) -> {
            Uri uri = Uri.parse("market://details?id=" + Config.getProPackage().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY drops the store activity from the back stack once left; NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a task of its own.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // On ActivityNotFoundException the same package is opened as a web page instead.
            try {
                activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Config.getProPackage().getPackageName())));
            }
        });

        btnCancel.setOnClickListener((View v) -> {
            dismiss();
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_pro;
    }
}
