/*
 * Receives either the suggestion strings for a query or an error message.
 */
package com.pellefen.music.api.callbacks;

import java.util.ArrayList;

public interface AutoCompleteCallback {
    void onResult(String message, String query, ArrayList<String> suggestions);

    void onError(String message);
}
