/*
 * Delivers the server message with the list of playlists, or an error message.
 */
package com.pellefen.music.api.callbacks;

import com.pellefen.music.api.responses.PlaylistsResponse;

import java.util.ArrayList;

public interface PlaylistsCallback {

    void onResult(String message, ArrayList<PlaylistsResponse.SearchPlaylist> playlists);

    void onError(String message);
}
