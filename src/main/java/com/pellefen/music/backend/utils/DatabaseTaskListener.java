/*
 * The one callback a DatabaseTask runs; it receives the app's DAO for its reads and writes.
 */
package com.pellefen.music.backend.utils;

import com.pellefen.music.backend.database.AppDao;

/**
 * Work handed to a DatabaseTask. onExecution runs on the database thread, never on the main
 * thread, so UI changes must be posted back by the caller.
 */
public interface DatabaseTaskListener {
    void onExecution(AppDao appDao);
}
