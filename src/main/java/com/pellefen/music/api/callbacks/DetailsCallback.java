package com.pellefen.music.api.callbacks;

public interface DetailsCallback {

    /**
     * Receives one item's metadata; the two thumbnail arguments come big first, then small.
     */
    void onResult(
            String videoId,
            String videoTitle,
            String channelTitle,
            String videoLength,
            String videoThumbBigURL,
            String videoThumbSmallURL);

    void onError(String message);
}
