/*
 * One row of the search_histories table. Room creates it through the one-argument constructor,
 * which matches the text field, and sets the id after an insert or a read through setId.
 */
package com.pellefen.music.backend.database.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.pellefen.music.Config;

/**
 * One text the user searched for. An id of 0 lets the database assign one on insert.
 */
@Entity(tableName = Config.TABLE_SEARCH_HISTORY)
public class SearchHistory {

    /**
     * Because it is a primitive long, a new record always holds 0 here until Room fills in the
     * generated key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    /**
     * The column is nullable, so a null text is stored as SQL NULL.
     */
    @ColumnInfo(name = "text")
    private String text;

    public SearchHistory(String text) {
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }
}
