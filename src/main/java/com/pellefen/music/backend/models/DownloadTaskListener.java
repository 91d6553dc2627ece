/*
 * Callback contract between PM's save queue and a screen that shows it: a full snapshot first,
 * then one call for each change.
 */
package com.pellefen.music.backend.models;

import java.util.ArrayList;

/**
 * Follows PM's save queue. Events arrive on the main thread.
 */
public interface DownloadTaskListener {

    /**
     * The whole queue, given once when the listener registers.
     */
    void getCurrentTasks(ArrayList<SaveTask> saveTasks);

    /**
     * Called when a task's TaskStatus changes.
     */
    void onTaskStatusChanged(SaveTask saveTask);

    void onTaskProgressChanged(SaveTask saveTask);
}
