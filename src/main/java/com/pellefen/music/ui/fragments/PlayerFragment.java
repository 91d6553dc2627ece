/*
 * Runs the now-playing screen by wiring its buttons and cover gestures to the shared PM manager
 * and by mirroring the manager's callbacks (track changes, play state, seek position) back into
 * the views. init attaches the listeners and sets the slider from the manager's current audio and
 * last seek position, then checkAlreadyPlaying fills in the song that is already loaded. Every
 * track shown goes through showMediaInfo, which stores currentSong, resets the slider bounds, sets
 * the texts and save icon, and loads the cover through Glide. Dragging the slider calls
 * onValueChanged, which seeks and reschedules the position updates that come back through
 * currentSeekBarPosition.
 */
package com.pellefen.music.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongUtils;
import com.pellefen.music.databinding.FragmentPlayerBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.PlayerActivity;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.core.BaseMusicFragment;
import com.pellefen.music.ui.views.OnSwipeTouchListener;
import com.pellefen.music.ui.views.Slider;

/**
 * The generic parameters tie this fragment to its view binding and its PlayerActivity host.
 * Implementing the slider listener lets init register the fragment itself for seek drags.
 */
public class PlayerFragment extends BaseMusicFragment<FragmentPlayerBinding, PlayerActivity> implements Slider.OnValueChangedListener {

    /**
     * This is the song on screen. It stays null until checkAlreadyPlaying or a play callback sets
     * it, and setPGTime replaces it from the manager on every call.
     */
    private Song currentSong = null;
    /**
     * Placeholder cover, loaded once in init and shared by every Glide request while the real art
     * loads.
     */
    private Drawable defaultArt;

    /**
     * The suppression covers the touch listener set on the cover image below, which handles taps
     * itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean init() {
        defaultArt = getResources().getDrawable(R.drawable.bg_default_album_art);
        // The toggle asks the manager whether it is playing instead of reading the icon. The icon
        // switches at once, before any play state callback arrives.
        binding().btnPlayPause.setOnClickListener(view -> {
            if (!PM.getManager().isPlaying()) {
                PM.getManager().onPlay(currentSong);
                switchPauseState();
            } else {
                PM.getManager().onPause();
                switchPlayState();
            }
        });
        binding().btnNext.setOnClickListener(view -> PM.getManager().onSkipToNext());
        binding().btnPrevious.setOnClickListener(view -> PM.getManager().onSkipToPrevious());
        binding().btnClosePlayer.setOnClickListener(view -> activity().finish());
        // Only remote songs or songs whose download failed open the song screen. Taps on songs
        // with any other status do nothing.
        binding().btnSave.setOnClickListener(view -> {
            if (currentSong.getSongDownloadStatus() == SongDownloadStatus.REMOTE || currentSong.getSongDownloadStatus() == SongDownloadStatus.ERROR) {
                PM.showSong(activity(), currentSong);
            }
        });
        // Alpha 1 marks an active mode and 0.5 an inactive one. The click toggles below use the
        // same pair, so the initial look matches the manager's flags.
        if (PM.getManager().isShuffleMode) {
            binding().btnShuffle.setAlpha(1f);
        } else {
            binding().btnShuffle.setAlpha(0.5f);
        }
        if (PM.getManager().isRepeatMode) {
            binding().btnRepeat.setAlpha(1f);
        } else {
            binding().btnRepeat.setAlpha(0.5f);
        }
        binding().btnShuffle.setOnClickListener(view -> {
            if (PM.getManager().isShuffleMode) {
                PM.getManager().setShuffle(false);
                binding().btnShuffle.setAlpha(0.5f);
            } else {
                PM.getManager().setShuffle(true);
                binding().btnShuffle.setAlpha(1f);
            }
        });
        binding().btnRepeat.setOnClickListener(view -> {
            if (PM.getManager().isRepeatMode) {
                PM.getManager().setRepeat(false);
                binding().btnRepeat.setAlpha(0.5f);
            } else {
                PM.getManager().setRepeat(true);
                binding().btnRepeat.setAlpha(1f);
            }
        });
        // The queue button stays visible only when the manager holds a non-empty media list. With
        // a null or empty list it is made INVISIBLE, so it still keeps its place in the layout.
        if (PM.getManager().getMediaList() != null && PM.getManager().getMediaList().size() > 0) {

        } else {
            binding().btnOpenQueue.setVisibility(View.INVISIBLE);
        }
        binding().btnOptions.setOnClickListener(view -> PM.showMenuForSong(activity(), view, currentSong, false));
        binding().btnOpenQueue.setOnClickListener(view -> {
            // Puts a fresh QueueFragment into the activity's root container and records the queue
            // as the current page. Adding the step to the back stack lets Back return to the
            // player.
            if (PM.getManager().getMediaList().size() > 0) {
                activity().queueFragment = new QueueFragment();
                FragmentTransaction transaction = activity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(activity().rootViewId, activity().queueFragment);
                activity().currentFragment = FragmentController.PlayerFragmentType.QUEUE_FRAGMENT;
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Music player mode hides the save control during setup.
        if (Config.isMusicPlayerMode()) {
            binding().btnSave.setVisibility(View.INVISIBLE);
        }

        // Tapping the cover toggles playback, vertical swipes open the queue, horizontal swipes change track
        binding().imageView.setOnTouchListener(new OnSwipeTouchListener(activity()) {
            public void onClick() {
                super.onClick();
                // Delegating to the play/pause button reuses its toggle logic, including the icon
                // switch.
                binding().btnPlayPause.performClick();
            }
            public void onDoubleClick() {
                super.onDoubleClick();
            }

            public void onLongClick() {
                super.onLongClick();
            }

            // Both vertical swipes go through the queue button's click handler, behind the same
            // non-empty list check.
            public void onSwipeUp() {
                if (PM.getManager().getMediaList().size() > 0) {
                    binding().btnOpenQueue.performClick();
                }
            }

            public void onSwipeDown() {
                if (PM.getManager().getMediaList().size() > 0) {
                    binding().btnOpenQueue.performClick();
                }
            }

            // A left swipe goes to the previous track and a right swipe to the next, matching the
            // two skip buttons.
            public void onSwipeLeft() {
                PM.getManager().onSkipToPrevious();
            }

            public void onSwipeRight() {
                PM.getManager().onSkipToNext();
            }

        });

        binding().barProgress.setOnValueChangedListener(this);
        // Duration is held as a string. The slider max is set from it only when it is present and
        // non-empty; otherwise the max is left as it was.
        if (PM.getManager().currentAudio != null && PM.getManager().currentAudio.getDuration() != null && !PM.getManager().currentAudio.getDuration().isEmpty()) {
            binding().barProgress.setMax(Integer.parseInt(PM.getManager().currentAudio.getDuration()));
        }
        binding().barProgress.setMin(0);
        // Restores the slider to the manager's last seek position, so reopening the screen shows
        // where playback stands.
        binding().barProgress.setValue(PM.getManager().lastSeekPosition());
        // Runs last, after the listeners are attached, and fills the title, art and play/pause
        // icon from the manager's current audio.
        checkAlreadyPlaying();
        return false;
    }

    /**
     * Copies the manager's current audio into currentSong. When nothing is loaded, the views keep
     * their layout defaults and the icon is not touched.
     */
    private void checkAlreadyPlaying() {
        currentSong = PM.getManager().getCurrentAudio();
        if (currentSong != null) {
            showMediaInfo(currentSong);
            if (PM.getManager().isPlaying()) {
                switchPauseState();
            } else {
                switchPlayState();
            }
        }
    }

    /**
     * Shows the play icon for a paused or stopped state and hides the buffering spinner so the
     * button can be tapped again.
     */
    private void switchPlayState() {
        binding().btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        binding().btnProgress.setVisibility(View.GONE);
        binding().btnPlayPause.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pause icon while playing. It also hides the spinner, which ends any buffering
     * display.
     */
    private void switchPauseState() {
        binding().btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        binding().btnProgress.setVisibility(View.GONE);
        binding().btnPlayPause.setVisibility(View.VISIBLE);
    }

    /**
     * Each track-change callback comes down to showMediaInfo, and the position argument is not
     * used.
     */
    @Override
    public void playCurrent(int pos, Song song) {
        showMediaInfo(song);
    }

    @Override
    public void playNext(int pos, Song song) {
        showMediaInfo(song);
    }

    @Override
    public void playPrevious(int pos, Song song) {
        showMediaInfo(song);
    }

    @Override
    public void updatePlayState(int playState) {
        // Only none, stopped, paused, playing and buffering are handled; other values change
        // nothing. Paused and playing store their own state on the song, the others none.
        switch (playState) {
            case PlaybackStateCompat.STATE_NONE:
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            // Stopped closes the activity first, then resets the icon and the slider to zero and
            // marks the song as having no state.
            case PlaybackStateCompat.STATE_STOPPED:
                activity().finish();
                switchPlayState();
                binding().barProgress.setValue(0);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                switchPlayState();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                switchPauseState();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PLAYING);
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                // The spinner replaces the play button only for remote songs, so local songs keep
                // the button while buffering. In every case the song's state is recorded as none.
                if (currentSong != null && currentSong.getSongDownloadStatus() == SongDownloadStatus.REMOTE) {
                    binding().btnProgress.setVisibility(View.VISIBLE);
                    binding().btnPlayPause.setVisibility(View.GONE);
                }
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
        }
    }

    @Override
    public void playSongComplete() {
        // On completion both time labels and the slider reset to zero.
        binding().txtMaxTime.setText("00.00");
        binding().txtTimer.setText("00.00");
        binding().barProgress.setValue(0);
    }

    @Override
    public void currentSeekBarPosition(int progress, int max) {
        binding().barProgress.setValue(progress);
        setPGTime(progress, max);
    }

    /**
     * This is the shared path for every track shown. The order matters: slider bounds come before
     * the value, so the seek position is set against the new duration.
     */
    private void showMediaInfo(Song currentSong) {
        this.currentSong = currentSong;
        binding().barProgress.setMin(0);
        // If the duration is null or not numeric, parsing it throws, the exception is caught and
        // the slider max falls back to 0.
        try {
            binding().barProgress.setMax(Integer.parseInt(currentSong.getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
            binding().barProgress.setMax(0);
        }
        // setMaxTime resets the max label, and setPGTime with a max of 0 leaves that label alone.
        // So right after a track change both labels show defaults until the first position update
        // supplies the length.
        setMaxTime();
        loadSongDetails(currentSong);
        binding().barProgress.setValue(PM.getManager().lastSeekPosition());
        setPGTime(PM.getManager().lastSeekPosition(), 0);
        binding().btnDownloadProgress.setVisibility(View.GONE);
        binding().btnSave.setVisibility(View.VISIBLE);
        // Saved songs get the added icon and one status label. Every other status gets the add
        // icon and the other label.
        if (currentSong.getSongDownloadStatus() == SongDownloadStatus.SAVED) {
            binding().btnSave.setImageDrawable(getResources().getDrawable(R.drawable.ic_added));
            binding().txtSongStatus.setText("KAYITLI");
        } else {
            binding().btnSave.setImageDrawable(getResources().getDrawable(R.drawable.ic_add));
            binding().txtSongStatus.setText("ONLINE");
        }
        // Remote songs load the high-resolution cover URL, and local songs load the URI built from
        // the album id. Both requests use the placeholder, cache decoded resources on disk and
        // hand the bitmap to the image view through a custom target.
        if (this.currentSong.isRemote()) {
            GlideApp.with(this)
                    .asBitmap()
                    .load(this.currentSong.getHighResCoverUrl())
                    .encodeFormat(Bitmap.CompressFormat.JPEG)
                    .encodeQuality(100)
                    .placeholder(defaultArt)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                            binding().imageView.setImageBitmap(resource);

                        }
                    });
        } else {
            GlideApp.with(this)
                    .asBitmap()
                    .load(SongUtils.getSongUri(activity(), this.currentSong.getAlbumId()))
                    .encodeFormat(Bitmap.CompressFormat.JPEG)
                    .encodeQuality(100)
                    .placeholder(defaultArt)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                            binding().imageView.setImageBitmap(resource);

                        }
                    });
        }
    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String message) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (currentSong != null) {
            if (currentSong.isRemote()) {
                GlideApp.with(this)
                        .asBitmap()
                        .load(currentSong.getHighResCoverUrl())
                        .encodeFormat(Bitmap.CompressFormat.JPEG)
                        .encodeQuality(100)
                        .placeholder(defaultArt)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                binding().imageView.setImageBitmap(resource);

                            }
                        });
            } else {
                GlideApp.with(this)
                        .asBitmap()
                        .load(SongUtils.getSongUri(activity(), currentSong.getAlbumId()))
                        .encodeFormat(Bitmap.CompressFormat.JPEG)
                        .encodeQuality(100)
                        .placeholder(defaultArt)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                binding().imageView.setImageBitmap(resource);

                            }
                        });
            }
        }
    }

    private void loadSongDetails(Song currentSong) {
        binding().txtMusicTitle.setText(currentSong.getTitle());
        binding().txtMusicChannel.setText(currentSong.getChannel());
    }

    private void setPGTime(int currentTime, int maxTime) {
        // Times are in milliseconds and are shown as elapsed seconds. For example, currentTime
        // 75000 and maxTime 200000 give "01:15" and "03:20", and the slider max becomes 200000.
        try {
            String timer = "00.00";
            // currentSong is refreshed from the manager on each update. With no current audio, or
            // with maxTime 0, the timer shows its default text and the max label is left
            // unchanged.
            currentSong = PM.getManager().getCurrentAudio();
            if (currentSong != null) {
                if (maxTime != 0) {
                    timer = DateUtils.formatElapsedTime(currentTime / 1000);
                    binding().barProgress.setMax(maxTime);
                    String max = DateUtils.formatElapsedTime(maxTime / 1000);
                    binding().txtMaxTime.setText(max);
                }
            }
            binding().txtTimer.setText(timer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setMaxTime() {
        // Puts the default text back in the max-time label.
        try {
            binding().txtMaxTime.setText("00:00");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSongRenamed(Song song, boolean sourceOfChange) {
        if (currentSong != null && song.getYoutubeId().equalsIgnoreCase(currentSong.getYoutubeId())) {
            currentSong.setTitle(song.getTitle());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player;
    }

    @Override
    public void onValueChanged(int value) {
        PM.getManager().onSeekTo(value);
        PM.getManager().scheduleSeekBarUpdate();
    }
}
