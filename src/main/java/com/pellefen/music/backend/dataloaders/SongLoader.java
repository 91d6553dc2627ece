/*
 * Reads the phone's music files from MediaStore.Audio.Media into SAVED Song objects and renames or
 * deletes their rows by _ID. SONG_COLUMNS and readSong are shared with PlaylistSongLoader: any
 * cursor holding those columns plus an id can be turned into a Song. Queries use the external
 * volume and sort by title without regard to case.
 */
package com.pellefen.music.backend.dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;

import java.util.ArrayList;

/**
 * Reads and changes the phone's music through MediaStore.Audio.Media.
 */
public class SongLoader {

    /**
     * Prefix of the youtubeId given to library songs, followed by the MediaStore id, so that every
     * library song has an id of its own that no YouTube id matches.
     */
    private static final String LOCAL_ID_PREFIX = "local-";

    /**
     * readSong reads each of these by name, so a projection missing one makes
     * getColumnIndexOrThrow throw.
     */
    static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    /**
     * Every music file of the phone, by title.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // _ID goes first, followed by the shared columns, giving six columns in all.
        String[] projection = new String[SONG_COLUMNS.length + 1];
        projection[0] = MediaStore.Audio.Media._ID;
        System.arraycopy(SONG_COLUMNS, 0, projection, 1, SONG_COLUMNS.length);

        // IS_MUSIC != 0 leaves out ringtones, alarms, notification sounds and other non-music
        // audio.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null,
                MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");

        // With a null cursor, from a provider failure, the result is an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    songs.add(readSong(cursor, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));
                }
            } finally {
                cursor.close();
            }
        }

        return songs;
    }

    /**
     * Builds a SAVED song with the given MediaStore id from a cursor holding SONG_COLUMNS.
     */
    static Song readSong(Cursor cursor, long songId) {
        // songId fills both id and dataId, so a library song has the same value in both.
        Song song = new Song();
        song.setId(songId);
        song.setDataId(songId);
        // An id of 57 gives "local-57".
        song.setYoutubeId(LOCAL_ID_PREFIX + songId);
        song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        song.setChannel(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
        song.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
        int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
        // A null DURATION stays null instead of becoming "0". A stored 215000 becomes the string
        // "215000", in milliseconds as MediaStore keeps them.
        song.setDuration(cursor.isNull(durationIndex) ? null : String.valueOf(cursor.getLong(durationIndex)));
        song.setDataUrl(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
        // 1 marks a library song, as Song.setSongSource describes.
        song.setSongSource(1);
        song.setSongDownloadStatus(SongDownloadStatus.SAVED);
        return song;
    }

    /**
     * Changes the title MediaStore holds for the song; the file keeps its name.
     */
    public static void renameSong(Context context, String title, long id) {
        // Only the TITLE column changes; an id with no row updates nothing.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        context.getContentResolver().update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Removes the song from MediaStore. The caller deletes the file itself (PM does it right
     * after).
     */
    public static void deleteSong(Context context, long id) {
        // Only the MediaStore row goes here. The audio file stays on storage until the caller
        // deletes it.
        context.getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)});
    }
}
