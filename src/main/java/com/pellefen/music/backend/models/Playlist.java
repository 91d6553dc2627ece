/*
 * Describes one playlist for lists and screens. The first constructor serves phone playlists and
 * leaves yid and art null. The second serves API playlists and sets ONLINE_DEFAULT, which setType
 * can replace. Setters that return this allow chaining while building.
 */
package com.pellefen.music.backend.models;

import com.pellefen.music.backend.utils.PlaylistType;
import com.pellefen.music.backend.utils.Showable;

/**
 * A playlist of the phone (OFFLINE, id from MediaStore or one of Config's PLAYLIST_*_ID) or of the
 * API (yid, art and explanation from the server).
 */
public class Playlist implements Showable {

    private long id;
    /**
     * Null for phone playlists, which are built by the three-argument constructor.
     */
    private String yid;
    private String name;
    private String art;
    /**
     * Starts as "", so neither constructor leaves it null.
     */
    private String explanation = "";
    private PlaylistType type;

    public Playlist(long id, String name, PlaylistType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * An API playlist; its type is ONLINE_DEFAULT until setType says otherwise.
     */
    public Playlist(long id, String yid, String name, String art) {
        this.id = id;
        this.yid = yid;
        this.name = name;
        this.art = art;
        this.type = PlaylistType.ONLINE_DEFAULT;
    }

    public long getId() {
        return id;
    }

    public String getYid() {
        return yid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArt() {
        return art;
    }

    public String getExplanation() {
        return explanation;
    }

    /**
     * Returns this so a playlist can be built and given its text in one expression.
     */
    public Playlist setExplanation(String explanation) {
        this.explanation = explanation;
        return this;
    }

    public PlaylistType getType() {
        return type;
    }

    public Playlist setType(PlaylistType type) {
        this.type = type;
        return this;
    }

    /**
     * Only OFFLINE counts; every other type, ONLINE_DEFAULT included, is treated as online.
     */
    public boolean isOfflinePlaylist() {
        return type == PlaylistType.OFFLINE;
    }
}
