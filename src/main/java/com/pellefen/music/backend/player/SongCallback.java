/*
 * Declares the events a subscriber receives: playback state and position from the player, moves
 * through the queue, loading and download progress, and edits to songs and playlists. In
 * SongManager's calls, playCurrent gets the queue index of the started song, or -1 when it is not
 * in the queue. playNext and playPrevious get the index of the song about to play, and they are
 * called before that song is handed to PM.
 */
package com.pellefen.music.backend.player;

import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;

/**
 * Player and library events. SongManager reports the player events to PM, and PM passes them,
 * together with the library changes it makes, to every subscriber.
 */
public interface SongCallback {

    /**
     * A PlaybackStateCompat state number (STATE_PLAYING, STATE_PAUSED, ...).
     */
    void updatePlayState(int state);

    /**
     * Called when a song reaches its end, before the player picks repeat, the next queue song or a
     * stop.
     */
    void playSongComplete();

    /**
     * Both values are in milliseconds.
     */
    void currentSeekBarPosition(int progress, int max);

    void playCurrent(int position, Song song);

    void playNext(int currentPosition, Song song);

    void playPrevious(int currentPosition, Song song);

    /**
     * SongManager calls this after a finished song has nothing to follow it, once STATE_STOPPED
     * has been reported.
     */
    void onPlayerStop();

    /**
     * The message is text for the user; by then the player has been released and STATE_ERROR
     * reported.
     */
    void onError(String message);

    void publishProgress(SongLoadingStatus status, Song song, String text);

    void onSongDownloadStatus(SongDownloadStatus status, String message);

    void onSongDownloadProgress(String youtubeId, int progressInPercentage);

    /**
     * sourceOfChange is true when the change was made by the app itself.
     */
    void onSongDeleted(Song song, boolean sourceOfChange);

    void onSongRenamed(Song song, boolean sourceOfChange);

    /**
     * The playlist now playing, or null when the player has none.
     */
    void onPlaylistChanged(Playlist playlist);

    void onSongAddedToPlaylist(Song song, Playlist playlist, boolean sourceOfChange);

    void onSongDeletedFromPlaylist(Song song, Playlist playlist, boolean sourceOfChange);

    void onPlaylistRenamed(Playlist playlist, boolean sourceOfChange);

    void onPlaylistRemoved(Playlist playlist, boolean sourceOfChange);
}
