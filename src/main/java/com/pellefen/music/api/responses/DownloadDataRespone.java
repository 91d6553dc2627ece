/*
 * Gson reads a data reply into this object. The top level holds success and message. Under content
 * it holds a list of download options, each an id with a label. RawDownloadOption objects go
 * directly to DownloadDataCallback, so renaming their fields affects that callback's users too.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DownloadDataRespone {

    @SerializedName("message")
    public String message;

    @SerializedName("success")
    public boolean success;

    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("urls")
        public ArrayList<RawDownloadOption> urls;
    }

    public class RawDownloadOption {
        @SerializedName("id")
        public String id;

        @SerializedName("label")
        public String label;

    }
}
