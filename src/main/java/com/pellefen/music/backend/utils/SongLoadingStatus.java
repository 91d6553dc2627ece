/*
 * Passed as the first argument of SongCallback.publishProgress, alongside the song and a text.
 */
package com.pellefen.music.backend.utils;

/**
 * Loading steps of a song, sent through SongCallback.publishProgress. CLICKED marks the song the
 * user picked, STATUS_OPEN shows the "please wait" progress and STATUS_CLOSE hides it.
 */
public enum SongLoadingStatus {
    CLICKED,
    STATUS_OPEN,
    STATUS_CLOSE,
    ERROR
}
