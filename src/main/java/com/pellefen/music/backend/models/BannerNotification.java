/*
 * Holds the banner JSON that Gson fills into private fields by their SerializedName keys. A key
 * missing from the JSON leaves its field at the Java default, so a missing type reads as 0, the
 * URL case.
 */
package com.pellefen.music.backend.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the banner on the home screen, inside ConfigResponse. type says what target
 * holds: 0 a URL, 1 a YouTube id, 2 a playlist id, 3 a store package name.
 */
public class BannerNotification {

    @SerializedName("id")
    private long id;

    @SerializedName("art")
    private String art;

    @SerializedName("content")
    private String content;

    @SerializedName("target")
    private String target;

    /**
     * Picks how target is read; see the type list above.
     */
    @SerializedName("type")
    private int type;

    public long getId() {
        return id;
    }

    public String getArt() {
        return art;
    }

    public String getContent() {
        return content;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }
}
