/*
 * Defines the state shared by every queued save: fixed type, yid and title, plus a mutable
 * address, status, progress and DownloadManager id that PM updates as the save moves forward. Each
 * task gets an id from a process-wide counter, so tasks can be told apart even when two save the
 * same yid.
 */
package com.pellefen.music.backend.models;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One entry of PM's save queue: a file to fetch into the music (MP3) or video (MP4) folder under
 * the name given by the title. A new task is PENDING; the setters return the task itself.
 */
public abstract class SaveTask {

    public enum TaskType {
        MP3,
        MP4
    }

    public enum TaskStatus {
        PENDING,
        PREPARING,
        WORKING,
        PAUSED,
        FINISHED,
        ERROR
    }

    /**
     * Shared by all tasks. Being atomic, two tasks built on different threads never get the same
     * number.
     */
    private static final AtomicLong lastUniqueID = new AtomicLong();

    /**
     * incrementAndGet runs once per task as it is built, so the first task gets 1, the next 2, and
     * so on.
     */
    private final long uniqueID = lastUniqueID.incrementAndGet();
    private final TaskType taskType;
    private final String yid;
    private final String title;
    /**
     * Null until setUrl; SaveVideoTask sets it at construction.
     */
    private String url;
    private TaskStatus taskStatus = TaskStatus.PENDING;
    private int progress = 0;
    private long downloadID = -1;

    protected SaveTask(TaskType taskType, String yid, String title) {
        this.taskType = taskType;
        this.yid = yid;
        this.title = title;
    }

    /**
     * Distinct for every task made while the app runs.
     */
    public long getUniqueID() {
        return uniqueID;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public String getYid() {
        return yid;
    }

    /**
     * The file name, extension included.
     */
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public SaveTask setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
        return this;
    }

    /**
     * Percent, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0 to 100 (a download of unknown size reports a negative one) are clamped.
     */
    public SaveTask setProgress(int progress) {
        // -1 becomes 0 and 150 becomes 100, so the value always stays a valid percentage.
        this.progress = Math.max(0, Math.min(100, progress));
        return this;
    }

    /**
     * The DownloadManager id, or -1 before the download is enqueued.
     */
    public long getDownloadID() {
        return downloadID;
    }

    public SaveTask setDownloadID(long downloadID) {
        this.downloadID = downloadID;
        return this;
    }
}
