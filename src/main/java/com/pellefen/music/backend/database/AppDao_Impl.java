/*
 * Implements AppDao on a RoomDatabase. The constructor builds two insertion adapters and three
 * reusable statements once, and every method then uses them. Each write runs inside a transaction:
 * it binds arguments by position, executes, marks the transaction successful, and ends the
 * transaction in finally. If the SQL throws, the success mark is skipped and the work rolls back.
 * Each read maps cursor rows into model objects by column index, then closes the cursor and
 * releases the query in finally. Inserts use INSERT OR ABORT, so a constraint violation throws
 * instead of being skipped.
 */
package com.pellefen.music.backend.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.pellefen.music.backend.database.models.SearchHistory;
import com.pellefen.music.backend.database.models.SongPlayCount;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AppDao_Impl implements AppDao {
    /**
     * The database that all statements, queries and transactions here run against.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfSearchHistory;

    private final EntityInsertionAdapter __insertionAdapterOfSongPlayCount;

    private final SharedSQLiteStatement __preparedStmtOfClearSearchHistories;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSongPlayCount;

    private final SharedSQLiteStatement __preparedStmtOfClearSongPlayCounts;

    public AppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL in place of an id of 0, so an unsaved entity with id 0
                // gets a row id assigned rather than 0; a nonzero id is written as given.
                return "INSERT OR ABORT INTO `search_histories`(`id`,`text`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                stmt.bindLong(1, value.getId());
                // Null text is bound as SQL NULL, since bindString is not given null.
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
            }
        };
        this.__insertionAdapterOfSongPlayCount = new EntityInsertionAdapter<SongPlayCount>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `song_play_counts`(`id`,`song_id`,`count`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SongPlayCount value) {
                // Positions 1 to 3 must follow the column list in createQuery; changing one
                // without the other writes values into the wrong columns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSong_id());
                stmt.bindLong(3, value.getCount());
            }
        };
        // Shared statements are compiled once and reused; acquire and release bracket each use so
        // that bound arguments do not leak between calls.
        this.__preparedStmtOfClearSearchHistories = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM search_histories";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSongPlayCount = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE song_play_counts set count=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfClearSongPlayCounts = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM song_play_counts";
                return _query;
            }
        };
    }

    @Override
    public void insert(SearchHistory data) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSearchHistory.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(SongPlayCount data) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfSongPlayCount.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearSearchHistories() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it goes back even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearSearchHistories.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearSearchHistories.release(_stmt);
        }
    }

    @Override
    public void updateSongPlayCount(long id, long count) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSongPlayCount.acquire();
        __db.beginTransaction();
        try {
            // count binds to placeholder 1 and id to placeholder 2, following the SQL text rather
            // than the parameter order. For example, updateSongPlayCount(5, 12) sets count to 12
            // on the row with id 5. An id that matches no row changes nothing and raises no error.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, count);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSongPlayCount.release(_stmt);
        }
    }

    @Override
    public void clearSongPlayCounts() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearSongPlayCounts.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearSongPlayCounts.release(_stmt);
        }
    }

    @Override
    public List<SearchHistory> getSearchHistories() {
        final String _sql = "SELECT * FROM search_histories ORDER BY id DESC";
        // This query has no bind arguments, so it acquires zero slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once by name and throw if a column is missing, so the
            // loop can then read each row by index.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            // The list is sized to the row count; an empty table yields an empty list, not null.
            final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchHistory _item;
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                // The constructor takes only the text, so the id is filled in afterwards through
                // its setter.
                _item = new SearchHistory(_tmpText);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on every path, including a mapping exception, so neither the cursor nor the
            // pooled query is leaked.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SongPlayCount> getSongPlayCounts() {
        // Rows come highest count first; the query sets no order among rows with equal counts.
        final String _sql = "SELECT * FROM song_play_counts ORDER BY count DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("song_id");
            final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
            final List<SongPlayCount> _result = new ArrayList<SongPlayCount>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SongPlayCount _item;
                final long _tmpSong_id;
                _tmpSong_id = _cursor.getLong(_cursorIndexOfSongId);
                // song_id goes in through the constructor, while id and count are set afterwards.
                _item = new SongPlayCount(_tmpSong_id);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpCount;
                _tmpCount = _cursor.getLong(_cursorIndexOfCount);
                _item.setCount(_tmpCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SongPlayCount getSongPlayCountBySongID(long song_id) {
        final String _sql = "SELECT * FROM song_play_counts WHERE song_id=? LIMIT 1";
        // One bind slot, filled with song_id just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, song_id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("song_id");
            final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
            final SongPlayCount _result;
            // moveToFirst together with LIMIT 1 reads at most one row; if several rows share this
            // song_id, the query does not fix which one comes back.
            if(_cursor.moveToFirst()) {
                final long _tmpSong_id;
                _tmpSong_id = _cursor.getLong(_cursorIndexOfSongId);
                _result = new SongPlayCount(_tmpSong_id);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpCount;
                _tmpCount = _cursor.getLong(_cursorIndexOfCount);
                _result.setCount(_tmpCount);
            } else {
                // When no row matches, the result is null, so callers must check it before reading
                // a count.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
