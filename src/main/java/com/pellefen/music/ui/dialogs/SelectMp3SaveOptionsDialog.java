/*
 * Offers to save a song as MP3, either through PM.saveThisMusic on confirm or through an embedded
 * PartialWebview keyed by the song's YouTube id. In normal mode the dialog shows the song title,
 * and the web view appears only when Config enables it. In onlyWebview mode a retry message
 * replaces the title, the confirm button is hidden and the web view is always shown.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.ui.views.PartialWebview;

public class SelectMp3SaveOptionsDialog extends BaseDialog {

    public SelectMp3SaveOptionsDialog setOnlyWebview(boolean onlyWebview) {
        this.onlyWebview = onlyWebview;
        return this;
    }

    private boolean onlyWebview = false;

    /**
     * Must be set before show(): onDialogCreated reads it for the title in normal mode and for the
     * YouTube id whenever the web view is shown.
     */
    private Song song;
    private Activity activity;

    public SelectMp3SaveOptionsDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public SelectMp3SaveOptionsDialog setSong(Song song) {
        this.song = song;
        return this;
    }

    @Override
    void onDialogCreated() {

        if (onlyWebview) {
            ((TextView) findViewById(R.id.txtTitle)).setText("Bir hata oluştu lütfen tekrar indirmeyi deneyin.");
        } else {
            ((TextView) findViewById(R.id.txtTitle)).setText("Kaydet");
            ((TextView) findViewById(R.id.txtMp31)).setText(song.getTitle());
        }

        // The web view is made visible and then initialised with the activity before it receives
        // the id to save.
        if (Config.getShowWebviews() || onlyWebview) {
            findViewById(R.id.DownloadView).setVisibility(View.VISIBLE);
            ((PartialWebview) findViewById(R.id.DownloadView)).init(activity);
            ((PartialWebview) findViewById(R.id.DownloadView)).setSave(song.getYoutubeId());
        }

        if (onlyWebview) {
            findViewById(R.id.btnConfirm).setVisibility(View.GONE);
            // In web-view-only mode cancel is the only button, and outside touches are ignored.
            setCanceledOnTouchOutside(false);
        } else {
            findViewById(R.id.btnConfirm).setOnClickListener((View v) -> {
                // The dialog closes right after starting the save, so it does not wait for the
                // save to finish.
                PM.saveThisMusic(activity, song);
                dismiss();
            });
        }

        findViewById(R.id.btnCancel).setOnClickListener((View v) -> {
            dismiss();
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_mp3_save;
    }
}
