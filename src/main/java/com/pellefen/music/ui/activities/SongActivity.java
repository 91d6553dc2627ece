/*
 * Shows the details screen for a remote song and offers to save it as MP3 or MP4, play its video
 * or open its menu. The screen closes at once unless PM.getVisibleSong() returns a remote song.
 * Otherwise it asks ApiClient for the video's details and fills the header image, title and
 * channel when the callback arrives. Each button listener calls PM.getVisibleSong() again when
 * clicked, so it uses the value returned at click time. When permissions are missing, the save
 * buttons store a pending type, the song and, for MP4, the chosen format on PM.get() before asking
 * for permissions.
 */
package com.pellefen.music.ui.activities;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.DetailsCallback;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.databinding.ActivitySongBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.core.BaseMusicActivity;
import com.pellefen.music.ui.dialogs.SelectMp3SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.SelectMp4SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.VideoDialog;

public class SongActivity extends BaseMusicActivity {

    ActivitySongBinding binding;
    private int currentProgress = -1;
    private Drawable defaultArt;
    @Override
    protected void onCreate() {
        // Finishing before setContentView means binding stays null and no request or listener is
        // set up for this instance.
        if (PM.getVisibleSong() == null || !PM.getVisibleSong().isRemote()) {
            finish();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_song);
        defaultArt = getResources().getDrawable(R.drawable.bg_default_album_art);

        // Details load asynchronously, and the loading view stays up until the answer arrives.
        ApiClient.getDetails(PM.getVisibleSong().getYoutubeId(), new DetailsCallback() {
            @Override
            public void onResult(String id, String channel, String title, String duration, String thumbUrl, String imageUrl) {

                // Both callbacks hide the loading view first, so it goes away on success and on
                // failure alike.
                binding.LoadingView.setVisibility(View.GONE);
                // Fall back to the thumbnail when no large image is available
                imageUrl = imageUrl != null && imageUrl.length() > 0 ?  imageUrl : thumbUrl;


                // The application context is passed to Glide, so the load is not tied to this
                // activity. defaultArt shows until the image arrives. The transformed result is
                // cached on disk as a JPEG at quality 50 and decoded as ARGB_8888.
                GlideApp.with(getApplicationContext())
                        .load(imageUrl)
                        .encodeFormat(Bitmap.CompressFormat.JPEG)
                        .encodeQuality(50)
                        .placeholder(defaultArt)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(binding.HeaderImageView);

                binding.txtLargeTitle.setText(title);
                binding.txtInfo.setText(channel);
            }

            @Override
            public void onError(String error) {
                binding.LoadingView.setVisibility(View.GONE);
                Toast.makeText(SongActivity.this, "Sunucuya ulaşılamadı", Toast.LENGTH_SHORT).show();
            }
        });


        // MP3 checks permissions before opening its dialog. pendingType 1 marks an MP3 request.
        binding.btnDownloadMp3.setOnClickListener(v -> {

            if (PM.isPermissionsAreNotGranted(this)){
                PM.get().pendingType = 1;
                PM.get().pendingSong = PM.getVisibleSong();
                PM.askForPermissions(this);
            }else
                new SelectMp3SaveOptionsDialog(this).setSong(PM.getVisibleSong()).show();
        });
        // MP4 opens the format dialog first and checks permissions only after a format is chosen,
        // storing pendingType 2 and that format. For title "Song" and label "720p", the file name
        // becomes "Song (720p).mp4".
        binding.btnDownloadMp4.setOnClickListener(v -> new SelectMp4SaveOptionsDialog(this, formatInfo -> {
            if (PM.isPermissionsAreNotGranted(this)){
                PM.get().pendingType = 2;
                PM.get().pendingOption = formatInfo;
                PM.get().pendingSong = PM.getVisibleSong();
                PM.askForPermissions(this);
            }else
                PM.saveThisVideo(this, PM.getVisibleSong().getYoutubeId(), PM.getVisibleSong().getTitle() + " (" + formatInfo.label  + ")" +".mp4", formatInfo.id);

        }).setTitle("Lütfen bir format seçin").setId(PM.getVisibleSong().getYoutubeId()).show());
        binding.btnPlayVideo.setOnClickListener(v -> new VideoDialog(SongActivity.this).setVideo(PM.getVisibleSong().getYoutubeId()).show());
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnOptions.setOnClickListener(v -> PM.showMenuForSong(this, v, PM.getVisibleSong(), true));

        // The VideoInfo view is shown and initialised only when Config.getShowWebviews() is true,
        // and it stays in its layout state otherwise.
        if (Config.getShowWebviews()) {
            binding.VideoInfo.setVisibility(View.VISIBLE);
            binding.VideoInfo.init(this);
            binding.VideoInfo.setVideo(PM.getVisibleSong().getYoutubeId());
        }

        // The small player and download views are passed to the BaseMusicActivity setters once all
        // listeners are in place.
        setPlayerView(binding.SmallPlayer);
        setDownloadView(binding.DownloadView);
    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String sid) {
        switch (status){

        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onSongDownloadProgress(String sid, int progress) {

    }
}
