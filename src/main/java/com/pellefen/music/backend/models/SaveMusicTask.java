/*
 * Builds MP3 entries for the save queue; both constructors fix the type as MP3.
 */
package com.pellefen.music.backend.models;

/**
 * An MP3 save. Made from a YouTube id and a file name, PM first asks the API for the file's
 * address. Made from an id alone, the task saves the address that the save web page found
 * (setUrl): the id only names the file, and getYid() stays null so that PM saves that address
 * as it is instead of asking the API again.
 */
public class SaveMusicTask extends SaveTask {

    public SaveMusicTask(String yid, String title) {
        // Here the title given is used as the file name as it is, so the caller supplies the
        // extension.
        super(TaskType.MP3, yid, title);
    }

    public SaveMusicTask(String yid) {
        // An id of "abc" gives the file name "abc.mp3".
        super(TaskType.MP3, null, yid + ".mp3");
    }
}
