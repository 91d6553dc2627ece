/*
 * Gson reads a details reply into this object. The top level holds success and message. Under
 * content it holds one item's title, channel title, duration and two artwork URLs, keyed artHigh
 * and artLow. Duration stays a string, so any arithmetic on it needs parsing first.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

public class DetailsResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("success")
    public boolean success;

    @SerializedName("content")
    public Content content;

    public class Content {

        @SerializedName("title")
        public String title;

        @SerializedName("artHigh")
        public String artHigh;

        @SerializedName("artLow")
        public String artLow;

        @SerializedName("duration")
        public String duration;

        @SerializedName("channelTitle")
        public String channelTitle;
    }
}
