/*
 * Static helpers over Android's MediaStore and intents. They build content URIs from ids, read and
 * write playlist members through the ContentResolver, and open a share chooser. None of them keeps
 * state; each call needs a Context or Activity from the caller.
 */
package com.pellefen.music.backend.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pellefen.music.backend.models.Song;

/**
 * Library helpers: sharing a song's file, playlist membership and album art addresses.
 */
public class SongUtils {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Offers the song's file, through its MediaStore address, to the apps that take audio.
     */
    public static void shareTrack(Activity activity, Song song) {
        // getDataId() is used as a MediaStore audio row id. The read-permission flag lets the
        // receiving app open that content URI.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getDataId());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser shows the app picker every time rather than a remembered default.
        activity.startActivity(Intent.createChooser(share, "Paylaş"));
    }

    /**
     * Appends the songs, in the given order, after the playlist's highest play order (from 0 in an
     * empty playlist).
     */
    public static void addToPlaylist(Context context, long[] songIds, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Starting at 0 means an empty playlist, or a query that returns null, begins at play
        // order 0.
        int nextOrder = 0;

        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Example: existing orders 0, 1 and 4 give nextOrder 5, so three new songs get
                    // 5, 6 and 7; gaps in the old orders stay as they are.
                    nextOrder = Math.max(nextOrder, cursor.getInt(0) + 1);
                }
            } finally {
                cursor.close();
            }
        }

        ContentValues[] rows = new ContentValues[songIds.length];

        for (int i = 0; i < songIds.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, nextOrder + i);
        }

        // All rows go in one bulkInsert call; an empty id array inserts no rows.
        context.getContentResolver().bulkInsert(uri, rows);
    }

    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        // Deletes every membership row with that audio id, so a song listed twice leaves the
        // playlist entirely.
        context.getContentResolver().delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * The album art of the album, as MediaStore serves it.
     */
    public static Uri getSongUri(Context context, long albumId) {
        // Built from the album id alone; nothing checks that art exists for that album.
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }
}
