/*
 * Declares database access for search history and song play counts. It covers inserts, clearing a
 * whole table, updating a count by row id, and reads ordered newest first or most played first.
 * Room binds each :name in a query to the method argument of that name.
 */
package com.pellefen.music.backend.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.pellefen.music.backend.database.models.SearchHistory;
import com.pellefen.music.backend.database.models.SongPlayCount;

import java.util.List;

@Dao
public interface AppDao {

    @Insert
    void insert(SearchHistory data);

    @Insert
    void insert(SongPlayCount data);

    @Query("DELETE FROM search_histories")
    void clearSearchHistories();

    /**
     * This matches the row id, not song_id, so a caller holding only a song id must first look the
     * row up with getSongPlayCountBySongID.
     */
    @Query("UPDATE song_play_counts set count=:count WHERE id=:id")
    void updateSongPlayCount(long id, long count);

    @Query("DELETE FROM song_play_counts")
    void clearSongPlayCounts();

    @Query("SELECT * FROM search_histories ORDER BY id DESC")
    List<SearchHistory> getSearchHistories();

    @Query("SELECT * FROM song_play_counts ORDER BY count DESC")
    List<SongPlayCount> getSongPlayCounts();

    /**
     * Returns null when no row has this song_id.
     */
    @Query("SELECT * FROM song_play_counts WHERE song_id=:song_id LIMIT 1")
    SongPlayCount getSongPlayCountBySongID(long song_id);



}
