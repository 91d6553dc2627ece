/*
 * Turns a playlist's member rows into Song objects by reusing SongLoader's columns and readSong.
 * Member rows carry the song's columns alongside AUDIO_ID, so no second query per song is needed.
 */
package com.pellefen.music.backend.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pellefen.music.backend.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the songs of one of the phone's playlists.
 */
public class PlaylistSongLoader {

    /**
     * The playlist's songs in play order, as SAVED songs whose id and dataId are the songs'
     * MediaStore ids (not the member rows' ids). The list is an ArrayList, which callers rely on.
     */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        ArrayList<Song> songs = new ArrayList<>();
        // AUDIO_ID goes first and SONG_COLUMNS follow, one longer than SONG_COLUMNS: with its five
        // columns the projection holds six. readSong finds columns by name, so the order matters
        // only for reading.
        String[] projection = new String[SongLoader.SONG_COLUMNS.length + 1];
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        System.arraycopy(SongLoader.SONG_COLUMNS, 0, projection, 1, SongLoader.SONG_COLUMNS.length);

        // The members URI of the external volume scopes the query to this playlist, so no
        // selection is needed.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection,
                null,
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");

        // A null cursor, for example for an unknown or unreadable playlist, yields an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // AUDIO_ID is the song's MediaStore id. Passing it keeps the song matching the
                    // one getAllSongs returns for the same file.
                    long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    songs.add(SongLoader.readSong(cursor, songId));
                }
            } finally {
                cursor.close();
            }
        }

        return songs;
    }
}
