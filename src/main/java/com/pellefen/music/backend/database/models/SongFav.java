/*
 * One row of the song_favs table. Room reads and writes the public fields directly and builds rows
 * with the default constructor.
 */
package com.pellefen.music.backend.database.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.pellefen.music.Config;

/**
 * A library song (by its MediaStore id) marked as favourite.
 */
@Entity(tableName = Config.TABLE_SONG_FAVS)
public class SongFav {

    /**
     * Left at 0 on a new record so that the database assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    /**
     * Not unique in the schema, so the same song can be stored more than once.
     */
    @ColumnInfo(name = "song_id")
    public long song_id;
}
