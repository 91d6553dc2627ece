/*
 * One row of the song_play_counts table. Room builds it through the constructor, whose parameter
 * name matches song_id, then fills id and count through the setters.
 */
package com.pellefen.music.backend.database.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.pellefen.music.Config;

/**
 * How many times a library song (by its MediaStore id) was played. A new record counts the
 * first play, so its count starts at 1.
 */
@Entity(tableName = Config.TABLE_SONG_PLAY_COUNT)
public class SongPlayCount {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "song_id")
    private long song_id;

    /**
     * The initializer runs before the constructor body, so every record built with the constructor
     * starts at 1 even before Room sets the stored count.
     */
    @ColumnInfo(name = "count")
    private long count = 1;

    public SongPlayCount(long song_id) {
        this.song_id = song_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSong_id() {
        return song_id;
    }

    public long getCount() {
        return count;
    }

    /**
     * Nothing here checks the value; whoever records a new play sets the incremented count and
     * writes the row back.
     */
    public void setCount(long count) {
        this.count = count;
    }
}
