/*
 * Delivers, for one item id, the raw download options from a data response, or an error message.
 */
package com.pellefen.music.api.callbacks;

import com.pellefen.music.api.responses.DownloadDataRespone;

import java.util.ArrayList;

public interface DownloadDataCallback {

    void onResult(String videoId, ArrayList<DownloadDataRespone.RawDownloadOption> downloadUrls);

    void onError(String message);
}
