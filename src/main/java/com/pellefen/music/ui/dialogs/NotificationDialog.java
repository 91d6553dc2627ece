/*
 * Shows a notification with a title, text and art image. On confirm it acts on the notification's
 * target according to its type: it opens a link, looks up and shows a song, opens a playlist or
 * opens another app's store page. Every button path stores the notification id in the activity's
 * preferences when the "don't show" box is ticked. The notification comes from the constructor and
 * can be replaced with the setter before show(), since binding happens in onDialogCreated.
 */
package com.pellefen.music.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.DetailsCallback;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.DialogNotification;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.MainActivity;

public class NotificationDialog extends BaseDialog {

    public NotificationDialog setDialogNotification(DialogNotification dialogNotification) {
        this.dialogNotification = dialogNotification;
        return this;
    }

    /**
     * Read only when onDialogCreated runs, which BaseDialog.show() triggers.
     */
    private DialogNotification dialogNotification;

    /**
     * Same object as BaseDialog's activity, kept with its MainActivity type so getPreferences
     * reaches that activity's own preferences.
     */
    private MainActivity mainActivity;


    public NotificationDialog(@NonNull MainActivity mainActivity, @NonNull DialogNotification dialogNotification) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.dialogNotification = dialogNotification;
    }

    @Override
    void onDialogCreated() {

        // With no notification, nothing is bound: the layout's own text stays, no button gets a
        // click listener, and outside-touch cancelling keeps the dialog's default.
        if (dialogNotification == null) {
            return;
        }

        ((TextView) findViewById(R.id.txtTitle)).setText(dialogNotification.getTitle());
        ((TextView) findViewById(R.id.txtContent)).setText(dialogNotification.getContent());
        // A transparent placeholder keeps the image area empty until Glide finishes loading the
        // art.
        Drawable placeHolderDrawable = activity.getResources().getDrawable(R.drawable.transparent);

        // The application context ties the load to the app rather than to this dialog. RESOURCE
        // caching stores the decoded, transformed image instead of the raw download.
        GlideApp.with(activity.getApplicationContext())
                .load(dialogNotification.getArt())
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .encodeQuality(100)
                .placeholder(placeHolderDrawable)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(((ImageView) findViewById(R.id.imgArt)));

        // A visibility value of 2 hides the "don't show" button; any other value leaves it as the
        // layout has it.
        if(dialogNotification.getVisibility()==2){
            findViewById(R.id.btnDontShow).setVisibility(View.GONE);
        }

        setCanceledOnTouchOutside(false);
        // A checked box stores the id under PREFS_DIALOG_NOTIFICATION_ID in the activity's private
        // preferences. Only one id is kept, and each save overwrites the last.
        findViewById(R.id.btnCancel).setOnClickListener((View v) -> {
            if(((CheckBox)findViewById(R.id.txtDontShow)).isChecked()){
                SharedPreferences.Editor editor = mainActivity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putLong(Config.PREFS_DIALOG_NOTIFICATION_ID, dialogNotification.getId());
                editor.apply();
            }
            dismiss();
        });

        // A non-empty target makes confirm act on it by type. An empty target means there is
        // nothing to open, so the else branch only relabels the button and dismisses.
        if (dialogNotification.getTarget().length() > 0) {
            findViewById(R.id.btnConfirm).setOnClickListener((View v) -> {
                // Types outside 0 to 3 start nothing, but the preference save and dismiss below
                // still run.
                switch (dialogNotification.getType()) {
                    case 0:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(dialogNotification.getTarget()));
                        try {
                            activity.startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Bu bağlantıyı açabilecek bir uygulama bulunamadı", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // Type 1 treats the target as a video id. Details are fetched
                        // asynchronously, and the song is shown when they arrive, which can be
                        // after this dialog has been dismissed.
                        ApiClient.getDetails(dialogNotification.getTarget(), new DetailsCallback() {
                            @Override
                            public void onResult(String id, String channel, String title, String duration, String lowResCoverUrl, String highResCoverUrl) {
                                final Song song = new Song();
                                // The id comes from the target, not from the callback's id
                                // parameter.
                                song.setYoutubeId(dialogNotification.getTarget());
                                song.setTitle(title);
                                song.setChannel(channel);
                                song.setDuration(duration);
                                // REMOTE status marks the song as not stored on the device.
                                song.setSongDownloadStatus(SongDownloadStatus.REMOTE);
                                song.setHighResCoverUrl(highResCoverUrl);
                                song.setLowResCoverUrl(lowResCoverUrl);
                                PM.showSong(activity, song);
                            }

                            @Override
                            public void onError(String error) {

                                Toast.makeText(activity.getApplicationContext(), "Şarkı malesef görüntülenemiyor", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 2:
                        // Type 2 builds a playlist from the notification itself. It uses the fixed
                        // temporary playlist id with the target, title and art, and takes the
                        // content as its explanation.
                        PM.showPlaylist(activity, new Playlist(Config.PLAYLIST_TEMP_ID, dialogNotification.getTarget(), dialogNotification.getTitle(), dialogNotification.getArt()).setExplanation(dialogNotification.getContent()));
                        break;
                    case 3:
                        // Type 3 treats the target as an app package name and opens its store
                        // listing. When no app handles the market: link, it opens the web page
                        // instead.
                        String appPackageName = dialogNotification.getTarget();
                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                }

                // The save runs after the action starts, so a ticked box records this id whatever
                // the type.
                if(((CheckBox)findViewById(R.id.txtDontShow)).isChecked()){
                    SharedPreferences.Editor editor = mainActivity.getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putLong(Config.PREFS_DIALOG_NOTIFICATION_ID, dialogNotification.getId());
                    editor.apply();
                }

                dismiss();
            });
        } else {
            ((TextView) findViewById(R.id.txtButton)).setText("Anladım");
            findViewById(R.id.btnConfirm).setOnClickListener((View v) -> {
                if(((CheckBox)findViewById(R.id.txtDontShow)).isChecked()){
                    SharedPreferences.Editor editor = mainActivity.getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putLong(Config.PREFS_DIALOG_NOTIFICATION_ID, dialogNotification.getId());
                    editor.apply();
                }
                dismiss();
            });
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_splash;
    }
}
