/*
 * Opens the app's database through Room and hands out its one DAO. createOpenHelper wires a
 * RoomOpenHelper delegate into the platform helper factory; the delegate builds the three tables,
 * records the schema hash, and checks the tables after a migration. onOpen stores the database in
 * RoomDatabase's mDatabase and starts the invalidation tracker, whose table list comes from
 * createInvalidationTracker. clearAllTables and songDao work on that open database and must not
 * run on the main thread.
 */
package com.pellefen.music.backend.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of AppDatabase, in the shape Room 1.1.1 generates. Room.databaseBuilder
 * finds it by name. The identity hash stored in room_master_table is checked on every open, so a
 * database file made from another schema is refused instead of being read wrongly.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so that another thread reading it in songDao sees a fully built AppDao_Impl and
     * never a half-made one.
     */
    private volatile AppDao _appDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 goes to the delegate. The same hash string is passed as both the
        // identity and the legacy hash, and it must match the value written in createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this run again on a file that already has some of the tables
                // without failing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search_histories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `song_play_counts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `song_id` INTEGER NOT NULL, `count` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `song_favs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `song_id` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row in room_master_table; RoomOpenHelper reads
                // that row back on open to compare against the hash passed below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8a1bf3b6a3d6e29bf09492f7fb52f4d6\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity tables are dropped; room_master_table stays and is overwritten
                // when the tables are created again.
                _db.execSQL("DROP TABLE IF EXISTS `search_histories`");
                _db.execSQL("DROP TABLE IF EXISTS `song_play_counts`");
                _db.execSQL("DROP TABLE IF EXISTS `song_favs`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when the builder got no callbacks, so the check avoids a
                // NullPointerException.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker starts and before the callbacks run, so both
                // already see the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            /**
             * Runs after a migration: each table must then look exactly as the entities declare.
             */
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column gives its name, its SQLite type, whether it is NOT NULL, and its
                // place in the primary key (0 when it is not part of it). Here id is NOT NULL at
                // key place 1, and text may be null.
                final HashMap<String, TableInfo.Column> _columnsSearchHistories = new HashMap<String, TableInfo.Column>(2);
                _columnsSearchHistories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSearchHistories.put("text", new TableInfo.Column("text", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistories = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSearchHistories = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSearchHistories = new TableInfo("search_histories", _columnsSearchHistories, _foreignKeysSearchHistories, _indicesSearchHistories);
                // read builds a TableInfo from what the file really holds. If a migration had made
                // text NOT NULL, equals would fail and the throw below would name both shapes.
                final TableInfo _existingSearchHistories = TableInfo.read(_db, "search_histories");
                if (! _infoSearchHistories.equals(_existingSearchHistories)) {
                    throw new IllegalStateException("Migration didn't properly handle search_histories(com.pellefen.music.backend.database.models.SearchHistory).\n"
                            + " Expected:\n" + _infoSearchHistories + "\n"
                            + " Found:\n" + _existingSearchHistories);
                }
                final HashMap<String, TableInfo.Column> _columnsSongPlayCounts = new HashMap<String, TableInfo.Column>(3);
                _columnsSongPlayCounts.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSongPlayCounts.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0));
                _columnsSongPlayCounts.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSongPlayCounts = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSongPlayCounts = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSongPlayCounts = new TableInfo("song_play_counts", _columnsSongPlayCounts, _foreignKeysSongPlayCounts, _indicesSongPlayCounts);
                final TableInfo _existingSongPlayCounts = TableInfo.read(_db, "song_play_counts");
                if (! _infoSongPlayCounts.equals(_existingSongPlayCounts)) {
                    throw new IllegalStateException("Migration didn't properly handle song_play_counts(com.pellefen.music.backend.database.models.SongPlayCount).\n"
                            + " Expected:\n" + _infoSongPlayCounts + "\n"
                            + " Found:\n" + _existingSongPlayCounts);
                }
                final HashMap<String, TableInfo.Column> _columnsSongFavs = new HashMap<String, TableInfo.Column>(2);
                _columnsSongFavs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSongFavs.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSongFavs = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSongFavs = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSongFavs = new TableInfo("song_favs", _columnsSongFavs, _foreignKeysSongFavs, _indicesSongFavs);
                final TableInfo _existingSongFavs = TableInfo.read(_db, "song_favs");
                if (! _infoSongFavs.equals(_existingSongFavs)) {
                    throw new IllegalStateException("Migration didn't properly handle song_favs(com.pellefen.music.backend.database.models.SongFav).\n"
                            + " Expected:\n" + _infoSongFavs + "\n"
                            + " Found:\n" + _existingSongFavs);
                }
            }
        }, "8a1bf3b6a3d6e29bf09492f7fb52f4d6", "8a1bf3b6a3d6e29bf09492f7fb52f4d6");
        // The file name and the delegate callback come from the builder's configuration. A null
        // name gives Room an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory is whatever the builder chose, so this method only describes the database
        // and does not pick the SQLite implementation.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables created above; a table missing here would never notify
        // observers when it changes.
        return new InvalidationTracker(this, "search_histories", "song_play_counts", "song_favs");
    }

    /**
     * Empties every table in one transaction, then checkpoints the log and compacts the file.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes happen in one transaction, so a failure part way leaves every
            // table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `search_histories`");
            _db.execSQL("DELETE FROM `song_play_counts`");
            _db.execSQL("DELETE FROM `song_favs`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Inside finally, the WAL checkpoint runs even when a DELETE throws, moving the log
            // into the main file before it is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If a caller's outer transaction is still
            // open after endTransaction, the compacting is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * One AppDao_Impl per database, made on first use.
     */
    @Override
    public AppDao songDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the check
        // inside the lock stops two threads from each building one.
        if (_appDao != null) {
            return _appDao;
        } else {
            synchronized (this) {
                if (_appDao == null) {
                    _appDao = new AppDao_Impl(this);
                }
                return _appDao;
            }
        }
    }
}
