// Host stand-in: the phone's MediaStore provider (authority "media") over SQLite, filled from the audio files on external storage as the media scanner would.
package standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The phone's media provider for the audio the app reads and changes: songs
 * (content://media/&lt;volume&gt;/audio/media: query, update, delete), playlists
 * (.../audio/playlists: query, insert, update, delete), their members
 * (.../audio/playlists/&lt;id&gt;/members: query, insert, delete, and the move that
 * MediaStore.Audio.Playlists.Members.moveItem sends as an update of
 * .../members/&lt;from position&gt;?move=true with the new play_order) and album art (openFile),
 * which none of the scanned files carries.
 * <p>
 * Every query on songs or members first scans external storage, as the phone's media scanner
 * does when files come and go: a new .mp3 file gets a row (title from its name, one album per
 * folder), a row whose file is gone is dropped and leaves its playlists. Deleting a song deletes
 * its file, as MediaProvider does. Register with
 * {@code Robolectric.setupContentProvider(HostMediaStore.class, "media")} (Host.setUp does it).
 */
public class HostMediaStore extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int PLAYLISTS = 2;
    private static final int MEMBERS = 3;
    private static final int MEMBER_ID = 4;

    /** Tables under MediaStore's column names; the members view joins each member to its song. */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                    + " title TEXT, artist TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER NOT NULL)",
            "CREATE VIEW members AS SELECT m.playlist_id AS playlist_id, m.audio_id AS audio_id,"
                    + " m.play_order AS play_order, a._data AS _data, a.title AS title, a.artist AS artist,"
                    + " a.album_id AS album_id, a.duration AS duration"
                    + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio"
                    + " BEGIN DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists"
                    + " BEGIN DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END"
    };

    /** The provider set up last; the next one closes its database, as a phone has one store. */
    private static HostMediaStore current;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // Only these four paths match. Single songs (.../audio/media/<id>), albums, artists and
        // the other media types that the phone's provider serves are rejected by match.
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members/#", MEMBER_ID);

        // No name: an in-memory database, as fresh as a new phone.
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();

        synchronized (HostMediaStore.class) {
            if (current != null) {
                current.database.close();
            }
            current = this;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int kind = match(uri);

        if (kind == AUDIO || kind == MEMBERS) {
            scan();
        }

        // The members view has no _id column, unlike the phone's members table, so a projection or
        // sort on Members._ID fails here. Playlists have only _id and name, without the phone's
        // _data and date columns.
        String table = kind == MEMBERS ? "members" : table(kind);
        Cursor cursor = database.query(table, projection, where(rows(uri, kind), selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int kind = match(uri);
        ContentValues row = new ContentValues(values);

        if (kind == PLAYLISTS) {
            if (row.getAsString(MediaStore.Audio.Playlists.NAME) == null) {
                throw new IllegalArgumentException("A playlist needs a name");
            }
        } else if (kind == MEMBERS) {
            long playlistId = playlistId(uri);
            row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId);

            // Without a play order the song goes to the end of the playlist.
            if (!row.containsKey(MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
                try (Cursor cursor = database.rawQuery("SELECT IFNULL(MAX(play_order) + 1, 0) FROM audio_playlists_map"
                        + " WHERE playlist_id=" + playlistId, null)) {
                    cursor.moveToFirst();
                    row.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, cursor.getInt(0));
                }
            }
        } else {
            // Songs cannot be inserted here, though the phone's provider accepts new audio rows; a
            // song appears only when its file is written and songs are queried.
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }

        long id = database.insertOrThrow(table(kind), null, row);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int kind = match(uri);
        int count;

        if (kind == MEMBER_ID) {
            // moveItem: the last segment is the position the song leaves, play_order the one it takes.
            count = move(playlistId(uri), (int) ContentUris.parseId(uri),
                    values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
        } else {
            count = database.update(table(kind), values, where(rows(uri, kind), selection), selectionArgs);
        }

        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int kind = match(uri);
        String where = where(rows(uri, kind), selection);
        List<File> files = new ArrayList<>();

        if (kind == AUDIO) {
            try (Cursor cursor = database.query("audio", new String[]{MediaStore.Audio.Media.DATA}, where,
                    selectionArgs, null, null, null)) {
                while (cursor.moveToNext()) {
                    files.add(new File(cursor.getString(0)));
                }
            }
        }

        int count = database.delete(table(kind), where, selectionArgs);

        for (File file : files) {
            file.delete();
        }

        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    /** Nothing asks for types. */
    @Override
    public String getType(Uri uri) {
        // The phone's provider returns MIME types for its directory and item URIs; here every URI
        // gives null.
        return null;
    }

    /**
     * Album art is never found: the scanned files carry none, so image loaders show their
     * placeholder, as on a phone.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Throws for every URI, including song URIs, which the phone's provider opens for reading.
        throw new FileNotFoundException("No album art for " + uri);
    }

    /**
     * Writes a second of silence (WAV data, whatever the extension: nothing here decodes it) at the
     * path under external storage, as if it had been copied onto the phone; the next query on songs
     * finds it.
     */
    public static File putAudioFile(String relativePath) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        int samples = 8000;
        byte[] wav = new byte[44 + samples];
        // A one-second 8 kHz 8-bit mono WAV; silence is 0x80 in unsigned 8-bit samples.
        put(wav, 0, "RIFF");
        putInt(wav, 4, 36 + samples);
        put(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16);
        wav[20] = 1;
        wav[22] = 1;
        putInt(wav, 24, 8000);
        putInt(wav, 28, 8000);
        wav[32] = 1;
        wav[34] = 8;
        put(wav, 36, "data");
        putInt(wav, 40, samples);
        Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav);
        }
        return file;
    }

    /**
     * Makes a playlist holding the songs of the given files in order, as another app on the phone
     * would; returns its id.
     */
    public static long createPlaylist(Context context, String name, File... songs) {
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, name);
        long playlistId = ContentUris.parseId(context.getContentResolver().insert(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        for (int i = 0; i < songs.length; i++) {
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{songs[i].getAbsolutePath()}, null)) {
                if (!cursor.moveToFirst()) {
                    throw new IllegalArgumentException("Not an audio file on external storage: " + songs[i]);
                }
                ContentValues member = new ContentValues();
                member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, cursor.getLong(0));
                member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
                context.getContentResolver().insert(members, member);
            }
        }
        return playlistId;
    }

    private static void put(byte[] bytes, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            bytes[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }

    private int match(Uri uri) {
        int kind = matcher.match(uri);
        if (kind == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return kind;
    }

    private static String table(int kind) {
        if (kind == MEMBER_ID) {
            throw new UnsupportedOperationException("A member row is only moved");
        }
        return kind == AUDIO ? "audio" : kind == PLAYLISTS ? "playlists" : "audio_playlists_map";
    }

    /** The rows the URI itself narrows to, or null for the whole table. */
    private static String rows(Uri uri, int kind) {
        return kind == MEMBERS ? "playlist_id=" + playlistId(uri) : null;
    }

    private static String where(String rows, String selection) {
        if (rows == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? rows : rows + " AND (" + selection + ")";
    }

    /** The playlist id of a .../audio/playlists/&lt;id&gt;/members URI. */
    private static long playlistId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(3));
    }

    /**
     * Moves the member at position from (in play order) to position to, shifting those between,
     * and numbers the playlist's play orders from 0. Returns the number of members that moved.
     */
    private int move(long playlistId, int from, int to) {
        List<Long> members = new ArrayList<>();

        try (Cursor cursor = database.query("audio_playlists_map", new String[]{"_id"},
                "playlist_id=" + playlistId, null, null, null, "play_order, _id")) {
            while (cursor.moveToNext()) {
                members.add(cursor.getLong(0));
            }
        }

        if (from == to || from < 0 || to < 0 || from >= members.size() || to >= members.size()) {
            return 0;
        }

        members.add(to, members.remove(from));
        database.beginTransaction();
        try {
            for (int i = 0; i < members.size(); i++) {
                ContentValues order = new ContentValues();
                order.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
                database.update("audio_playlists_map", order, "_id=" + members.get(i), null);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return Math.abs(to - from) + 1;
    }

    /**
     * The media scanner's pass over external storage: rows for new audio files, none for files
     * that are gone. Titles and other columns of known files stay as they are (a rename keeps).
     */
    private synchronized void scan() {
        Map<String, Long> known = new HashMap<>();

        try (Cursor cursor = database.query("audio", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(1), cursor.getLong(0));
            }
        }

        Set<File> found = new HashSet<>();
        collect(Environment.getExternalStorageDirectory(), found);
        boolean changed = false;

        database.beginTransaction();
        try {
            for (File file : found) {
                if (known.remove(file.getAbsolutePath()) == null) {
                    database.insertOrThrow("audio", null, scanned(file));
                    changed = true;
                }
            }
            for (long goneId : known.values()) {
                database.delete("audio", "_id=" + goneId, null);
                changed = true;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (changed) {
            changed(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        }
    }

    /** The .mp3 files below the folder (the only audio written here), skipping hidden ones. */
    private static void collect(File dir, Set<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, found);
            } else if (file.getName().endsWith(".mp3")) {
                found.add(file);
            }
        }
    }

    /** The row the scanner makes for a file without tags. */
    private static ContentValues scanned(File file) {
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // No tags are read, so the title comes from the file name and the artist is always
        // unknown; the phone's scanner takes both from the file's tags when it has them.
        row.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        // One album per folder, with an id that stays the same between scans.
        row.put(MediaStore.Audio.Media.ALBUM_ID, file.getParentFile().getAbsolutePath().hashCode() & 0x7fffffffL);
        // Duration is always the three minutes that HostMediaPlayer reports, and every file counts
        // as music, whatever the file holds; the phone reads the length from the file itself.
        row.put(MediaStore.Audio.Media.DURATION, HostMediaPlayer.DURATION_MS);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return row;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
