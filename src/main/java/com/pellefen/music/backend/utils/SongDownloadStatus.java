/*
 * Sent through SongCallback.onSongDownloadStatus together with a message text.
 */
package com.pellefen.music.backend.utils;

/**
 * REMOTE: the song is only on the API. SAVED: the song is a file on the phone. ERROR: saving the
 * song failed.
 */
public enum SongDownloadStatus {
    REMOTE,
    SAVED,
    ERROR
}
