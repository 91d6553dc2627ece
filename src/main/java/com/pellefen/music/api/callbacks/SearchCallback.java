/*
 * Delivers the songs found for a query, along with the query and the message, or an error.
 */
package com.pellefen.music.api.callbacks;

import com.pellefen.music.api.responses.RawSongData;

import java.util.ArrayList;

public interface SearchCallback {

    void onResult(String message, String query, ArrayList<RawSongData> songs);

    void onError(String message);
}
