/*
 * Delivers the songs of one playlist with that playlist's id, or an error message.
 */
package com.pellefen.music.api.callbacks;

import com.pellefen.music.api.responses.RawSongData;

import java.util.ArrayList;

public interface PlaylistDetailsCallback {

    void onResult(String playlistId, ArrayList<RawSongData> songs);

    void onError(String message);
}
