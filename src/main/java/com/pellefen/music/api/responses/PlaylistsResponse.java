/*
 * Gson reads the playlists listing into this object. The top level holds success and message.
 * Under content it holds a list of SearchPlaylist entries. Each entry has a numeric id and string
 * fields for order, status, yid, art, name and explanation. Order and status arrive as strings, so
 * sorting or comparing them as numbers needs parsing first.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaylistsResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("playlists")
        public ArrayList<SearchPlaylist> playlists;
    }

    public class SearchPlaylist {

        /**
         * This id is a long, while the playlistDetails route takes a String id, so passing it
         * there needs a conversion.
         */
        @SerializedName("id")
        public long id;

        @SerializedName("order")
        public String order;

        @SerializedName("status")
        public String status;

        @SerializedName("yid")
        public String yid;

        @SerializedName("art")
        public String art;

        @SerializedName("name")
        public String name;

        @SerializedName("explanation")
        public String explanation;
    }
}
