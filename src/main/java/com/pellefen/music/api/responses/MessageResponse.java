/*
 * A minimal reply with only a success flag and a message, returned by both POST routes.
 */
package com.pellefen.music.api.responses;

import com.google.gson.annotations.SerializedName;

public class MessageResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;
}
