/*
 * Reads the phone's playlist table through the ContentResolver and renames or deletes its rows by
 * _ID. Every method works on the external volume's playlist URI and needs the app's storage read
 * or write permission. It keeps no state, so each call queries again.
 */
package com.pellefen.music.backend.dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.utils.PlaylistType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and changes the phone's playlists through MediaStore.Audio.Playlists.
 */
public class PlaylistLoader {

    /**
     * The phone's playlists by name, as OFFLINE playlists. The list is an ArrayList, which
     * callers rely on.
     */
    public static List<Playlist> getPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();

        // Only _ID and NAME are read. COLLATE NOCASE sorts "abc" and "Abd" together instead of
        // putting all capitals first.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null,
                null,
                MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC");

        // A null cursor means the provider could not be queried; the caller then gets an empty
        // list rather than null.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    playlists.add(new Playlist(
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)),
                            PlaylistType.OFFLINE));
                }
            } finally {
                // Inside finally, the cursor is closed even when getColumnIndexOrThrow throws part
                // way through the rows.
                cursor.close();
            }
        }

        return playlists;
    }

    /**
     * The id travels as a selection argument, not inside the SQL text. An id that no longer exists
     * updates no rows and throws nothing.
     */
    public static void renamePlaylist(Context context, String name, long id) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        context.getContentResolver().update(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Removes the playlist; its songs stay in the library.
     */
    public static void deletePlaylist(Context context, long id) {
        // Matches on _ID only, so at most the one playlist row is removed.
        context.getContentResolver().delete(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(id)});
    }
}
