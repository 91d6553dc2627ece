/*
 * One song entry, shared by search and playlist details replies, with its id, title, channel title
 * and high and low artwork URLs.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

public class RawSongData {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("channelTitle")
    public String channelTitle;

    @SerializedName("artHigh")
    public String artHigh;

    @SerializedName("artLow")
    public String artLow;
}
