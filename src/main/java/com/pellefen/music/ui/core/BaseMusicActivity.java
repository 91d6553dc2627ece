/*
 * Base for the app's activities that connects them to PM's song callbacks. The no-argument
 * onCreate hook runs first, so player and download views set there are subscribed along with the
 * activity, and onDestroy drops those subscriptions before the platform teardown. Every
 * SongCallback method is an empty default for subclasses to override. The static resumePendingSave
 * finishes a save that waited on the storage permission request, using the pending fields PM
 * holds.
 */
package com.pellefen.music.ui.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.player.SongCallback;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;
import com.pellefen.music.ui.views.DownloadView;
import com.pellefen.music.ui.views.PlayerView;

public abstract class BaseMusicActivity extends FragmentActivity implements SongCallback {
    protected Song currentSong = null;
    private PlayerView playerView = null;
    private DownloadView downloadView = null;

    public DownloadView getDownloadView() {
        return downloadView;
    }

    /**
     * Calls init on the view with this activity at once; for downloads to be listened to, the view
     * must be set before the base onCreate reaches PM.listenDownloads, that is inside the
     * onCreate() hook.
     */
    public void setDownloadView(DownloadView downloadView) {
        this.downloadView = downloadView;
        this.downloadView.init(this);
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * As with the download view, set it inside the onCreate() hook so that it gets subscribed to
     * PM.
     */
    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
        this.playerView.init(this);
    }

    public void setCurrentSong(Song song) {
        this.currentSong = song;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate but before any subscription, which is where subclasses set
        // their player and download views; views set later are not subscribed here.
        onCreate();

        PM.subscribe(this);

        if(getPlayerView() != null) {
            PM.subscribe(getPlayerView());
        }

        if (getDownloadView() != null) {
            PM.listenDownloads(getDownloadView());
        }
    }

    protected void onCreate() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {

        // Unsubscribes the activity and whatever views are held now, before super.onDestroy, so PM
        // stops calling into this activity as it is torn down.
        PM.unsubscribe(this);

        if(getPlayerView() != null) {
            PM.unsubscribe(getPlayerView());
        }

        if (getDownloadView() != null) {
            PM.dontListenDownloadsAnymore(getDownloadView());
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes every permission result through the shared resume logic; results with another
        // request code are ignored there.
        resumePendingSave(this, requestCode, grantResults);
    }

    /**
     * Resumes the save that PM.showMenuForSong or SongActivity's save buttons stored while asking
     * for the storage permission (pendingType 1 for MP3, 2 for MP4), or tells the refusal.
     * pendingType is reset to -1 either way.
     */
    public static void resumePendingSave(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != PM.PERMISSION_REQUEST_CODE) {
            return;
        }

        PM pm = PM.get();
        // Only the first result is checked; an empty array, as when the request is interrupted,
        // counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // Any other pendingType, such as the 0 stored by the music tab, matches no case and is
        // only reset below.
        switch (pm.pendingType) {
            case 1:
                if (granted) {
                    Toast.makeText(activity, "İzinler sağlandı. Teşekkür ederiz.", Toast.LENGTH_SHORT).show();
                    PM.saveThisMusic(activity, pm.pendingSong);
                } else {
                    Toast.makeText(activity, "İzinler alınamadı. Şarkıları kaydedebilmeniz için bu izinlere ihtiyacımız var.", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (granted) {
                    Toast.makeText(activity, "İzinler sağlandı. Teşekkür ederiz.", Toast.LENGTH_SHORT).show();
                    // The file name is the song title plus the chosen option's label, so title
                    // Song with label HD gives Song (HD).mp4; the option's id is passed along as
                    // well.
                    PM.saveThisVideo(activity, pm.pendingSong.getYoutubeId(), pm.pendingSong.getTitle() + " (" + pm.pendingOption.label + ").mp4", pm.pendingOption.id);
                } else {
                    Toast.makeText(activity, "İzinler alınamadı. Videoları kaydedebilmeniz için bu izinlere ihtiyacımız var.", Toast.LENGTH_LONG).show();
                }
                break;
        }

        // Reset after a grant or a refusal, so a later result with this request code finds no
        // pending case and saves nothing again.
        pm.pendingType = -1;
    }

    /**
     * The callbacks from here on are empty, so each subclass overrides only the ones it handles.
     */
    @Override
    public void onPlaylistChanged(Playlist playlist) {

    }

    @Override
    public void playCurrent(int position, Song song) {

    }

    @Override
    public void playNext(int position, Song song) {

    }

    @Override
    public void playPrevious(int position, Song song) {

    }

    @Override
    public void playSongComplete() {

    }

    @Override
    public void updatePlayState(int playState) {

    }

    @Override
    public void currentSeekBarPosition(int progress, int max) {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void publishProgress(SongLoadingStatus state, Song song, String message) {

    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String videoId) {

    }

    @Override
    public void onSongDownloadProgress(String videoId, int percentage) {

    }

    @Override
    public void onSongDeleted(Song song, boolean bulk) {

    }

    @Override
    public void onSongRenamed(Song song, boolean bulk) {

    }

    @Override
    public void onSongAddedToPlaylist(Song song, Playlist playlist, boolean bulk) {

    }

    @Override
    public void onSongDeletedFromPlaylist(Song song, Playlist playlist, boolean bulk) {

    }

    @Override
    public void onPlaylistRenamed(Playlist playlist, boolean bulk) {

    }

    @Override
    public void onPlaylistRemoved(Playlist playlist, boolean bulk) {

    }
}
