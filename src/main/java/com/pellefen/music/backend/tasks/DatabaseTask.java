/*
 * Holds a process-wide single-thread executor and the Room database it builds lazily. The
 * constructor only enqueues work, so it returns before the listener runs and gives the caller no
 * result and no completion signal.
 */
package com.pellefen.music.backend.tasks;

import android.arch.persistence.room.Room;

import com.pellefen.music.Config;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.database.AppDatabase;
import com.pellefen.music.backend.utils.DatabaseTaskListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs its listener on the database thread as soon as it is made: `new DatabaseTask<>(listener)`
 * is all a caller writes. Tasks run one at a time in the order they were made, so a write queued
 * after another sees its result. The app's database is opened on first use from PM's app context.
 */
public class DatabaseTask<T extends DatabaseTaskListener> {

    /**
     * A daemon thread does not keep the process's JVM alive on its own.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DatabaseTask");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Built on the database thread at the first task, so it needs no lock.
     */
    private static AppDatabase database;

    /**
     * A failing listener is logged and does not stop the tasks queued after it.
     */
    public DatabaseTask(T listener) {
        executor.execute(() -> {
            try {
                if (database == null) {
                    // Built by the first task rather than at class loading, so PM.getAppContext()
                    // must be ready by then. Running on this thread keeps queries off the main
                    // thread, where Room refuses them by default.
                    database = Room.databaseBuilder(PM.getAppContext(), AppDatabase.class, Config.DB_NAME).build();
                }
                listener.onExecution(database.songDao());
            } catch (Exception e) {
                // Any failure, including building the database, is only printed. The listener gets
                // no error callback, and a failed build leaves database null, so the next task
                // tries again.
                e.printStackTrace();
            }
        });
    }
}
