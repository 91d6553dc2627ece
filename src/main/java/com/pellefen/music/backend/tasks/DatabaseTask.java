package com.pellefen.music.backend.tasks;

import android.arch.persistence.room.Room;
import android.content.Context;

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
public class DatabaseTask<T extends DatabaseTaskListener> implements Runnable {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DatabaseTask");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile AppDatabase database;

    private final T listener;

    public DatabaseTask(T listener) {
        this.listener = listener;
        executor.execute(this);
    }

    /**
     * The one database of the app, built from the given context's application context.
     */
    public static AppDatabase getDatabase(Context context) {
        if (database == null) {
            synchronized (DatabaseTask.class) {
                if (database == null) {
                    database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, Config.DB_NAME).build();
                }
            }
        }
        return database;
    }

    /**
     * A failing listener is logged and does not stop the tasks queued after it.
     */
    @Override
    public void run() {
        try {
            listener.onExecution(getDatabase(PM.getAppContext()).songDao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
