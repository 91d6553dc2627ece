/*
 * Gson reads a playlist details reply; its content lists the playlist's songs in the same
 * RawSongData shape that search results use.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaylistDetailsResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("songs")
        public ArrayList<RawSongData> songs;
    }
}
