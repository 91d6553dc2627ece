/*
 * Builds an MP4 queue entry whose address is known when it is made, so no API lookup is needed
 * first.
 */
package com.pellefen.music.backend.models;

/**
 * An MP4 save of a chosen format, fetched from its address as it is.
 */
public class SaveVideoTask extends SaveTask {

    public SaveVideoTask(String yid, String title, String url) {
        super(TaskType.MP4, yid, title);
        // Set in the constructor, so getUrl is never null for a video task unless null is passed.
        setUrl(url);
    }
}
