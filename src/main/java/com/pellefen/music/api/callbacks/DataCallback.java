package com.pellefen.music.api.callbacks;

/**
 * Reports a fetched download link with its length, a cancellation, or an error.
 */
public interface DataCallback {

    void onResult(String videoLength, String downloadLink);

    void onCancel();

    void onError(String message);
}
