package com.pellefen.music.api.callbacks;

public interface DetailsCallback {

    /**
     * Receives one item's metadata; the two thumbnail arguments come small first, then big.
     */
    void onResult(
            String videoId,
            String channelTitle,
            String videoTitle,
            String videoLength,
            String videoThumbSmallURL,
            String videoThumbBigURL);

    void onError(String message);
}
