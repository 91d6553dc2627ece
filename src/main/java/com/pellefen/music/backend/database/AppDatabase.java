/*
 * A Room database holding three entity tables at schema version 1, with access through songDao.
 * The schema is not exported, and changing any entity needs a higher version together with a
 * migration or a destructive fallback.
 */
package com.pellefen.music.backend.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.pellefen.music.backend.database.models.SearchHistory;
import com.pellefen.music.backend.database.models.SongFav;
import com.pellefen.music.backend.database.models.SongPlayCount;

@Database(entities = {SearchHistory.class, SongPlayCount.class, SongFav.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract AppDao songDao();
}
