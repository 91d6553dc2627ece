/*
 * Reports a download link with its length, a cancellation, or an error message.
 */
package com.pellefen.music.api.callbacks;

public interface DataCallback {

    void onResult(String downloadLink, String videoLength);

    void onCancel();

    void onError(String message);
}
