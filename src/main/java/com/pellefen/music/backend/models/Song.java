/*
 * Holds one song for lists and playback, whether it comes from the phone or the API. The text
 * fields start as "" and setYoutubeId turns null into "", so the YouTube id is never null.
 * duration and the cover addresses have no default and may be null. songDownloadStatus starts as
 * REMOTE and decides isRemote, so a new Song counts as remote until it is marked SAVED. Some
 * setters return this so that a song can be built in one chain.
 */
package com.pellefen.music.backend.models;

import com.pellefen.music.backend.utils.SongDownloadStatus;

/**
 * A song of the phone's library or of the API. Library songs carry their MediaStore id in id and
 * dataId and their file path in dataUrl; API songs carry their YouTube id, and dataUrl once the
 * stream address is known. youtubeId is never null; a library song's is unique to it.
 */
public class Song {

    /**
     * For library songs this is the MediaStore id, the same value held by dataId.
     */
    private long id;
    private long dataId;
    private String youtubeId = "";
    private String title = "";
    private String channel = "";
    private String dataUrl = "";
    private String duration;
    private long albumId;
    private String highResCoverUrl;
    private String lowResCoverUrl;
    private int songSource;
    /**
     * Defaults to REMOTE; the library loaders set SAVED.
     */
    private SongDownloadStatus songDownloadStatus = SongDownloadStatus.REMOTE;
    private int playState;

    /**
     * True when the song comes from the API and not from the phone's library.
     */
    public boolean isRemote() {
        // Any status other than SAVED counts as remote, so REMOTE and every in-between save state
        // give true.
        return songDownloadStatus != SongDownloadStatus.SAVED;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    /**
     * A null id is stored as "", so comparisons never fail.
     */
    public Song setYoutubeId(String youtubeId) {
        // Because null is turned into "", getYoutubeId().equals(...) never throws.
        this.youtubeId = youtubeId != null ? youtubeId : "";
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike setYoutubeId, a null title is kept as null.
     */
    public Song setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    /**
     * For library songs this holds the file path from MediaStore DATA.
     */
    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    /**
     * May be null when the length is unknown.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * readSong stores the milliseconds as text, or null when MediaStore has no duration.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * The MediaStore album id, filled in for library songs.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getHighResCoverUrl() {
        return highResCoverUrl;
    }

    public void setHighResCoverUrl(String highResCoverUrl) {
        this.highResCoverUrl = highResCoverUrl;
    }

    public String getLowResCoverUrl() {
        return lowResCoverUrl;
    }

    public void setLowResCoverUrl(String lowResCoverUrl) {
        this.lowResCoverUrl = lowResCoverUrl;
    }

    /**
     * 0 for API results, 1 for the phone's library.
     */
    public void setSongSource(int songSource) {
        this.songSource = songSource;
    }

    public SongDownloadStatus getSongDownloadStatus() {
        return songDownloadStatus;
    }

    public void setSongDownloadStatus(SongDownloadStatus songDownloadStatus) {
        this.songDownloadStatus = songDownloadStatus;
    }

    /**
     * A PlaybackStateCompat state number: 3 playing, 2 paused, 0 none.
     */
    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
