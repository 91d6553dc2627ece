/*
 * Holds the start-up dialog JSON as parsed by Gson through SerializedName keys. A missing key
 * leaves null for text and 0 for numbers, so an absent type means URL and an absent visibility
 * shows the box.
 */
package com.pellefen.music.backend.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the notice shown in a dialog at start, inside ConfigResponse. type and target
 * work as in BannerNotification; a visibility of 2 hides the "don't show again" box.
 */
public class DialogNotification {

    /**
     * Kept so that a dialog the user has dismissed can be recognised by this id later.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("art")
    private String art;

    @SerializedName("target")
    private String target;

    @SerializedName("type")
    private int type;

    /**
     * Only 2 changes behaviour; every other value keeps the box.
     */
    @SerializedName("visibility")
    private int visibility;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getArt() {
        return art;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public int getVisibility() {
        return visibility;
    }
}
