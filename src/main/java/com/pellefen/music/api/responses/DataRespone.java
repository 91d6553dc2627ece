/*
 * Holds the link and length that Gson reads from a fetch reply; both stay null if absent.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

public class DataRespone {

    @SerializedName("link")
    public String link;

    @SerializedName("length")
    public String length;
}
