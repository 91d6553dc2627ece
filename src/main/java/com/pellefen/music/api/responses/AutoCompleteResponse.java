/*
 * Gson reads an autocomplete reply into these fields. The top level holds a success flag and a
 * message. Under content it holds the echoed query and its list of suggestion strings.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AutoCompleteResponse {

    @SerializedName("success")
    public boolean success;


    @SerializedName("message")
    public String message;

    @SerializedName("content")
    public Content content;

    public class Content {

        @SerializedName("query")
        public String query;

        @SerializedName("suggestions")
        public ArrayList<String> suggestions;

    }
}
