/*
 * Plays a remote video inside a dialog. On show it first opens SelectMp4SaveOptionsDialog for the
 * id given to setVideo, and the chosen option's id becomes the stream link fed to the VideoView.
 * Once the video is prepared, the progress bar is replaced by the slider and play button, playback
 * starts, and a background thread pushes the position to the timer and slider each second. The
 * isPlaying flag, shared with that thread, switches those updates on and off. Closing the format
 * dialog without a choice, reaching the end of the video, or a playback error each dismiss this
 * dialog.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pellefen.music.R;
import com.pellefen.music.ui.activities.VideoPlayerActivity;
import com.pellefen.music.ui.views.Slider;

public class VideoDialog extends BaseDialog implements Slider.OnValueChangedListener {

    private VideoView videoView;
    private TextView txtTimer, txtMaxTime;
    private ImageView btnPlayPause, btnFullScreen;
    private Slider slider;

    /**
     * Read by the polling thread and written on the UI thread; it only gates progress updates, not
     * playback itself.
     */
    boolean isPlaying = false;

    private String id;
    private String link;

    /**
     * Stays null until the video is prepared, so the play/pause button does nothing before then.
     */
    private MediaPlayer mediaPlayer = null;

    public VideoDialog setVideo(String id) {

        this.id = id;

        return this;
    }

    public VideoDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_video;
    }

    @Override
    void onDialogCreated() {

        videoView = findViewById(R.id.VideoView);
        txtTimer = findViewById(R.id.txtTimer);
        txtMaxTime = findViewById(R.id.txtMaxTime);
        btnPlayPause = findViewById(R.id.BtnPlayPause);
        btnFullScreen = findViewById(R.id.BtnFullScreen);
        slider = findViewById(R.id.Slider);

        slider.setOnValueChangedListener(this);

        // Pausing goes through the MediaPlayer, while resuming goes through the VideoView; after
        // preparation both drive the same playback.
        btnPlayPause.setOnClickListener(v -> {

            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {

                    btnPlayPause.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
                    mediaPlayer.pause();
                    isPlaying = false;

                } else {
                    btnPlayPause.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pause));
                    isPlaying = true;
                    videoView.start();
                }
            }
        });

        btnFullScreen.setOnClickListener(v -> {
            // The current position lets the full-screen player continue from the same point.
            VideoPlayerActivity.showRemoteVideo(activity, link, videoView.getCurrentPosition());
        });
    }

    @Override
    public void show() {
        super.show();

        // This callback runs only when the user picks a format, and the chosen option's id is
        // parsed directly as the video URI.
        SelectMp4SaveOptionsDialog selectMp4SaveOptionsDialog =
                new SelectMp4SaveOptionsDialog(activity,
                        option -> {

                            link = option.id;

                            videoView.setVideoURI(Uri.parse(link));

                            videoView.setOnPreparedListener(mp -> {

                                findViewById(R.id.ProgressBar).setVisibility(View.GONE);
                                findViewById(R.id.SliderLayout).setVisibility(View.VISIBLE);
                                btnPlayPause.setVisibility(View.VISIBLE);
                                mediaPlayer = mp;
                                slider.setMin(0);
                                // The slider range is the duration in milliseconds, the same unit
                                // as getCurrentPosition and seekTo, so slider values map straight
                                // to positions.
                                slider.setMax(videoView.getDuration());
                                // Milliseconds become whole seconds for formatElapsedTime; for
                                // example, 185500 ms gives 185.5, which truncates to 185 and shows
                                // as 03:05.
                                txtMaxTime.setText(DateUtils.formatElapsedTime((long) (videoView.getDuration() / 1000f)));

                                videoView.start();
                                isPlaying = true;
                                btnPlayPause.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pause));

                                // Polls the position once a second while the dialog shows, and
                                // updates it while isPlaying is true. Each update is posted to the
                                // UI thread, since views may only be touched there.
                                Thread thread = new Thread(() -> {
                                    while (isShowing()) {

                                        if (isPlaying) {
                                            activity.runOnUiThread(() -> setVideoProgress(videoView.getCurrentPosition()));
                                        }

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            });

                            videoView.setOnCompletionListener(mp -> {
                                // Clearing the flag first stops the updates before the dialog
                                // goes away, which ends the polling loop.
                                isPlaying = false;
                                dismiss();
                            });

                            videoView.setOnErrorListener((mp, what, extra) -> {
                                dismiss();
                                Toast.makeText(activity, "Video oynatılamıyor", Toast.LENGTH_SHORT).show();
                                return false;
                            });
                        }
                )
                        .setTitle("Lütfen bir format seçin")
                        .setId(id);

        selectMp4SaveOptionsDialog.show();

        // Attached after show. If the format dialog closes with isItemSelected still false, this
        // dialog closes too rather than staying open with no video.
        selectMp4SaveOptionsDialog.setOnDismissListener(dialog -> {
            if (!selectMp4SaveOptionsDialog.isItemSelected) {
                dismiss();
            }
        });
    }

    private void setVideoProgress(int position) {

        // Uses the same conversion as the duration label, so 61500 ms shows as 01:01.
        txtTimer.setText(DateUtils.formatElapsedTime((long) (position / 1000f)));
        slider.setValue(position);
    }

    @Override
    public void onValueChanged(int value) {
        // Slider values are milliseconds because its max was set to the duration, so they pass
        // straight to seekTo.
        videoView.seekTo(value);
    }
}
