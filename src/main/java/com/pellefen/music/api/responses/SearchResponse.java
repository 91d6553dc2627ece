/*
 * Gson reads a search reply; its content echoes the query next to the matching songs, and
 * SearchCallback receives those two along with the message.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("query")
        public String query;

        @SerializedName("songs")
        public ArrayList<RawSongData> songs;


    }
}
