/*
 * A compact player bar that mirrors the shared player reached through PM and sends taps and swipes
 * back to it. The child views are bound only in init, which must run before any SongCallback
 * method reaches this view. init then loads whatever song the manager already holds. After that,
 * updatePlayState and publishProgress choose which of the play, pause, buffering and error
 * indicators is visible and record a play state on the held Song. currentSeekBarPosition and the
 * play, next and previous callbacks refresh the title, times and progress.
 */
package com.pellefen.music.ui.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.player.SongCallback;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;
import com.pellefen.music.ui.activities.PlayerActivity;

public class PlayerView extends RelativeLayout implements SongCallback {


    private ImageView btnPlay;
    private ImageView btnPause;
    private ImageView btnError;
    private ProgressBar btnBuffer;
    private TextView txtStatus;
    private TextView txtSongCurrentTime;
    private TextView txtSongTotalTime;
    private TextView txtSongTitle;
    private LineProgress SongProgressView;
    /**
     * Song whose title and times are shown and which the play button starts; showMediaInfo
     * replaces it, and it is null when the manager holds no song.
     */
    private Song currentSong = null;


    /**
     * None of the constructors inflates the layout, so callers must call init afterwards.
     */
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init(Context context) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater every view field stays null and the bar stays empty.
        if (layoutInflater != null) {


            // Attaching the layout to this view (third argument true) makes it the parent, so the
            // lookups below search the inflated children.
            View view = layoutInflater.inflate(R.layout.view_player, this, true);
            btnPlay = view.findViewById(R.id.btnPlay);
            btnPause = view.findViewById(R.id.btnPause);
            btnError = view.findViewById(R.id.btnError);
            btnBuffer = view.findViewById(R.id.btnBuffer);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtSongCurrentTime = view.findViewById(R.id.txtSongCurrentTime);
            txtSongTotalTime = view.findViewById(R.id.txtSongTotalTime);
            txtSongTitle = view.findViewById(R.id.txtSongTitle);
            SongProgressView = view.findViewById(R.id.SongProgressView);
            // Acts only when nothing is playing, and shows the pause button at once instead of
            // waiting for updatePlayState.
            btnPlay.setOnClickListener((final View clickedView) -> {
                if (!PM.getManager().isPlaying()) {
                    PM.playSong(currentSong);
                    switchPauseState();
                }
            });
            // Pauses only while playing, and shows the play button at once.
            btnPause.setOnClickListener((final View clickedView) -> {
                if (PM.getManager().isPlaying()) {
                    PM.pauseSong();
                    switchPlayState();
                }
            });
            // Gestures on the whole bar: a tap or an upward swipe opens PlayerActivity, a downward
            // swipe stops the player, a left swipe skips to the previous song and a right swipe to
            // the next. Double and long clicks only run the base handling.
            setOnTouchListener(new OnSwipeTouchListener(context) {
                @Override
                public void onClick() {
                    super.onClick();
                    Intent intent = new Intent(context, PlayerActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void onDoubleClick() {
                    super.onDoubleClick();
                }

                @Override
                public void onLongClick() {
                    super.onLongClick();
                }

                @Override
                public void onSwipeUp() {
                    super.onSwipeUp();
                    // Reuses the tap handling so both gestures open the same screen.
                    onClick();
                }

                @Override
                public void onSwipeDown() {
                    super.onSwipeDown();
                    PM.stopPlayer();
                }

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    PM.getManager().onSkipToPrevious();
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    PM.getManager().onSkipToNext();
                }

            });


            // Runs last because it writes into the views bound above.
            checkAlreadyPlaying();
        }

    }

    private void switchPlayState() {
        btnPlay.setVisibility(VISIBLE);
        btnPause.setVisibility(GONE);
        btnBuffer.setVisibility(GONE);
    }

    private void switchErrorState() {
        btnPlay.setVisibility(VISIBLE);
        btnPause.setVisibility(GONE);
        btnBuffer.setVisibility(GONE);
    }

    /**
     * The pause button is the one shown while a song is playing, since pressing it pauses.
     */
    private void switchPauseState() {
        btnPause.setVisibility(VISIBLE);
        btnPlay.setVisibility(GONE);
        btnBuffer.setVisibility(GONE);
    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void updatePlayState(int state) {
        // Buffering, error and stopped also record STATE_NONE. States not listed here leave the
        // view unchanged.
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
                btnError.setVisibility(GONE);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                // A stop hides the whole bar; playing or paused states make it visible again.
                setVisibility(GONE);
                btnError.setVisibility(GONE);
                switchPlayState();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                btnError.setVisibility(GONE);
                setVisibility(VISIBLE);
                switchPauseState();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PLAYING);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                setVisibility(VISIBLE);
                btnError.setVisibility(GONE);
                switchPlayState();
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
                }
                break;
            // The spinner appears only for remote songs; for a local song the buttons stay as they
            // were while buffering.
            case PlaybackStateCompat.STATE_BUFFERING:
                if (currentSong != null) {
                    if (currentSong.getSongDownloadStatus() == SongDownloadStatus.REMOTE) {
                        btnError.setVisibility(GONE);
                        btnBuffer.setVisibility(VISIBLE);
                        btnPlay.setVisibility(GONE);
                        btnPause.setVisibility(GONE);
                    }
                }
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
            // Only the error icon stays visible, so neither play nor pause can be pressed until
            // another state arrives.
            case PlaybackStateCompat.STATE_ERROR:
                btnError.setVisibility(VISIBLE);
                btnPlay.setVisibility(GONE);
                btnPause.setVisibility(GONE);
                btnBuffer.setVisibility(GONE);

                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                }
                break;
        }
    }

    @Override
    public void currentSeekBarPosition(int progress, int max) {
        setPGTime(progress, max);
    }

    @Override
    public void playCurrent(int audioIndex, Song activeAudio) {
        showMediaInfo(activeAudio);
    }

    @Override
    public void onSongDeleted(Song activeAudio, boolean isFromPlayer) {

    }

    @Override
    public void onSongRenamed(Song activeAudio, boolean isFromPlayer) {
        // A remote song is matched by YouTube id, ignoring case, and a local one by data id;
        // renames of any other song are ignored. Both the held Song and the label change, so later
        // refreshes keep the new title.
        if (currentSong != null) {
            if (currentSong.isRemote()) {
                if (activeAudio.getYoutubeId().equalsIgnoreCase(currentSong.getYoutubeId())) {
                    currentSong.setTitle(activeAudio.getTitle());
                    txtSongTitle.setText(activeAudio.getTitle());
                }
            } else {
                if (activeAudio.getDataId() == currentSong.getDataId()) {
                    currentSong.setTitle(activeAudio.getTitle());
                    txtSongTitle.setText(activeAudio.getTitle());
                }
            }
        }
    }

    @Override
    public void onPlaylistChanged(Playlist activePlaylist) {

    }

    @Override
    public void playSongComplete() {
        // Clears the times and progress after a song finishes; the title and buttons are left
        // unchanged.
        txtSongTotalTime.setText("00.00");
        txtSongCurrentTime.setText("00.00");
        SongProgressView.setProgress(0);

    }

    @Override
    public void onSongDeletedFromPlaylist(Song activeAudio, Playlist activePlaylist, boolean isFromPlayer) {
    }

    @Override
    public void onSongAddedToPlaylist(Song activeAudio, Playlist activePlaylist, boolean isFromPlayer) {

    }

    @Override
    public void onPlaylistRemoved(Playlist activePlaylist, boolean isFromPlayer) {

    }

    @Override
    public void playNext(int audioIndex, Song activeAudio) {
        showMediaInfo(activeAudio);
    }

    @Override
    public void playPrevious(int audioIndex, Song activeAudio) {
        showMediaInfo(activeAudio);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void publishProgress(SongLoadingStatus loaderState,
                                Song song, String data) {
        // Loader events: STATUS_OPEN shows a status line carrying data and STATUS_CLOSE hides it.
        // CLICKED prepares the bar for a newly chosen song and uses data as its total time. ERROR
        // shows the error icon.
        switch (loaderState) {
            case STATUS_CLOSE:
                txtStatus.setVisibility(GONE);
                txtStatus.setText("");
                break;
            case STATUS_OPEN:
                txtStatus.setVisibility(VISIBLE);
                txtStatus.setText(data);
                break;
            case CLICKED:
                setVisibility(VISIBLE);
                txtSongTitle.setText(song.getTitle());
                txtSongCurrentTime.setText(R.string.default_song_time);
                txtSongTotalTime.setText(data);
                SongProgressView.setProgress(0);
                // A remote song shows the spinner until updatePlayState reports a state; a local
                // song keeps its current buttons.
                if (song.getSongDownloadStatus() == SongDownloadStatus.REMOTE) {
                    btnBuffer.setVisibility(VISIBLE);
                    btnPlay.setVisibility(GONE);
                    btnPause.setVisibility(GONE);
                }
                break;
            case ERROR:
                setVisibility(VISIBLE);
                txtSongTitle.setText(song.getTitle());
                txtSongCurrentTime.setText(R.string.default_song_time);
                txtSongTotalTime.setText(R.string.default_song_time);
                SongProgressView.setProgress(0);

                btnError.setVisibility(VISIBLE);
                btnBuffer.setVisibility(GONE);
                btnPlay.setVisibility(GONE);
                btnPause.setVisibility(GONE);
                break;
        }

    }

    /**
     * Syncs the bar with the manager when init runs. The manager's current song is shown with the
     * button that matches its playing state, and the bar is hidden when there is no manager or no
     * song.
     */
    private void checkAlreadyPlaying() {
        if (PM.getManager() == null) {
            currentSong = null;
        } else {
            currentSong = PM.getManager().currentAudio;
        }
        if (currentSong != null) {
            showMediaInfo(currentSong);
            // The manager is non-null here, because currentSong could only have been set from it.
            if (PM.getManager().isPlaying()) {
                switchPauseState();
            } else {
                switchPlayState();
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onSongDownloadProgress(String id, int progress) {

    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String msg) {

    }

    @Override
    public void onPlaylistRenamed(Playlist activePlaylist, boolean isFromPlayer) {

    }

    @Override
    public void onError(String msg) {

    }


    /**
     * Assigning before the null check means a null song also clears the held song, while the
     * displayed text stays as it was.
     */
    private void showMediaInfo(final Song currentSong) {
        this.currentSong = currentSong;
        if (this.currentSong == null)
            return;
        setMaxTime();
        loadSongDetails(currentSong);
        // A duration of 0 makes setPGTime skip its calculation, so the current time shows "00.00"
        // and the bar sits at 0 until currentSeekBarPosition supplies a real duration.
        setPGTime(PM.getManager().lastSeekPosition(), 0);

    }

    private void loadSongDetails(Song audio) {
        txtSongTitle.setText(audio.getTitle());
    }

    /**
     * pos and duration are in milliseconds and are shown in seconds. Example: pos 30000 with
     * duration 120000 shows "00:30", gives progress (30000/120000)*100 = 25, and shows a total of
     * "02:00" when the song has a duration. A zero duration or no current song leaves "00.00" and
     * progress 0.
     */
    private void setPGTime(final int pos, int duration) {

        try {
            String tSong = "00.00";
            int progress = 0;
            try {

                if (currentSong != null) {
                    if (duration != 0) {
                        tSong = DateUtils.formatElapsedTime(pos / 1000);
                        // progress as a percentage of the duration
                        progress = (int) ((((float) pos) / duration) * 100);
                        // The total is taken from the duration argument; the song's own duration
                        // is only checked for null.
                        if (currentSong.getDuration() != null) {
                            txtSongTotalTime.setText(DateUtils.formatElapsedTime(duration / 1000));
                        }
                    }
                }
            } catch (Exception e) {
                // After a failure the values computed so far, or the defaults, are still written
                // below.
                e.printStackTrace();
            }
            txtSongCurrentTime.setText(tSong);
            SongProgressView.setProgress(progress);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
    }

    private void setMaxTime() {
        try {
            txtSongTotalTime.setText("00:00");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

}
