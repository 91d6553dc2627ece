/*
 * Holds the pro app offer that Gson fills from JSON through SerializedName keys. A missing key
 * leaves its field null.
 */
package com.pellefen.music.backend.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the pro app offer, inside ConfigResponse; packageName is its store package.
 */
public class ProPackage {

    @SerializedName("art")
    private String art;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    /**
     * The JSON key is package_name, with an underscore, and differs from the field name.
     */
    @SerializedName("package_name")
    private String packageName;

    public String getArt() {
        return art;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPackageName() {
        return packageName;
    }
}
