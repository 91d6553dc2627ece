/*
 * Holds process-wide app settings: fixed keys, names and endpoints as static constants, plus
 * runtime flags and server-supplied values kept on one lazily created instance. init() must run
 * before any static getter or setter, because every one of them dereferences that shared instance.
 * get() returns null until then. Nothing is synchronized, so a read sees whatever the last setter
 * wrote. The convert base URL is the exception: it lives in a static field and can be set before
 * init.
 */
package com.pellefen.music;

import android.os.Environment;

import com.pellefen.music.backend.models.BannerNotification;
import com.pellefen.music.backend.models.ProPackage;

public class Config {

    /**
     * The single shared instance, created by init(). Every static accessor below reads or writes
     * it, so calling one before init throws NullPointerException.
     */
    private static Config instance;

    /**
     * Each endpoint can be overridden by a JVM system property, read once at class load.
     * Retrofit's builder rejects a base URL without a trailing slash, so an override must end in
     * '/'.
     */
    public static final String SUGGESTION_BASE_URL = System.getProperty("pellefen.suggestionBaseUrl", "http://suggestqueries.google.com/");
    public static final String BASE_URL = System.getProperty("pellefen.baseUrl", "http://api.example/api/pellefen/");
    /**
     * Built by plain concatenation, so a pellefen.baseUrl override without a trailing slash glues
     * the segment onto the last path part: a value ending in "x" becomes "xbase/".
     */
    public static final String API_BASE_URL = BASE_URL + "base/";
    public static final String PLAYLIST_ART_BASE_URL = System.getProperty("pellefen.playlistArtBaseUrl", "http://media.example/api/app/assets/img/uploads/");
    /**
     * Neither final nor part of the instance. It stays null until setConvertBaseUrl runs, and
     * ApiClient treats null as "no convert service available".
     */
    public static String CONVERT_BASE_URL;

    public static final String PREFS_DOWNLOAD_VIDEO_DIR = "PREFS_DOWNLOAD_VIDEO_DIR";
    public static final String PREFS_DOWNLOAD_MUSIC_DIR = "PREFS_DOWNLOAD_MUSIC_DIR";
    /**
     * Computed once at class load from the external storage root. The music and video folders sit
     * under DEFAULT_APP_DIR, and all three end in a slash so file names can be appended directly.
     */
    public static final String DEFAULT_MUSIC_DIR = Environment.getExternalStorageDirectory() + "/Pellefen Music/Müziklerim/";
    public static final String DEFAULT_VIDEO_DIR = Environment.getExternalStorageDirectory() + "/Pellefen Music/Videolarım/";
    public static final String DEFAULT_APP_DIR = Environment.getExternalStorageDirectory() + "/Pellefen Music/";
    public static final String PREFS_BOOST = "PREFS_BOOST";
    public static final String PREFS_DOWNLOAD_COUNT = "PREFS_DOWNLOAD_COUNT";
    public static final String PREFS_FREE_DOWNLOAD_COUNT = "PREFS_FREE_DOWNLOAD_COUNT";

    public static final String DB_NAME = "smp-database";
    public static final String TABLE_SEARCH_HISTORY = "search_histories";
    public static final String TABLE_SONG_FAVS = "song_favs";
    public static final String TABLE_SONG_PLAY_COUNT = "song_play_counts";
    public static final String PREFS_DIALOG_NOTIFICATION_ID = "PREFS_DIALOG_NOTIFICATION_ID";
    public static final String PREFS_BANNER_NOTIFICATION_ID = "PREFS_BANNER_NOTIFICATION_ID";
    public static final String PREFS_ONLY_WIFI = "PREFS_ONLY_WIFI";
    public static final String PREFS_LAST_FEEDBACK = "PREFS_LAST_FEEDBACK";
    public static final String PREFS_LAST_COPYRIGHT = "PREFS_LAST_COPYRIGHT";
    public static final String PREFS_UNVISITED_MP3_DOWNLOAD_COUNT = "PREFS_UNVISITED_MP3_DOWNLOAD_COUNT";
    public static final String PREFS_UNVISITED_MP4_DOWNLOAD_COUNT = "PREFS_UNVISITED_MP4_DOWNLOAD_COUNT";

    public static final int SONG_TRY_LIMIT = 4;
    /**
     * Four distinct negative ids, one apart, each named for a built-in playlist.
     */
    public static final long PLAYLIST_ALL_ID = -999;
    public static final long PLAYLIST_RECENT_ID = -998;
    public static final long PLAYLIST_TOP_ID = -997;
    public static final long PLAYLIST_TEMP_ID = -996;

    /**
     * All runtime flags start false except playWithTub. Until a setter runs, pro, player mode,
     * ads, socials, banner notifications and web views therefore read as off.
     */
    private boolean isProEnabled = false;
    private boolean isMusicPlayerMode = false;

    private boolean isBannerAdVisible = false;
    private boolean isInterstitialAdVisible = false;

    private boolean isRewardedAdEnabled = false;
    private boolean isSocialsVisible = false;

    private boolean isBannerNotificationEnabled = false;
    private boolean showWebviews = false;

    private ProPackage proPackage = null;
    private BannerNotification bannerNotification = null;

    private int proPackageInterval = 0;
    private int rewardedAdInterval = 0;

    private String rewardedAdTitle = "";

    private boolean playWithTub = true;

    public static void setPlayWithTub(boolean playWithTub) {
        Config.instance.playWithTub = playWithTub;
    }

    public static boolean playWithTub() {
        return Config.instance.playWithTub;
    }

    /**
     * These are public instance fields, not statics, so they are reached through get(). They start
     * as empty strings and change only through setSocials, which stores whatever it is given, null
     * included.
     */
    public String FACEBOOK = "", INSTAGRAM = "", YOUTUBE = "";

    public static void setSocialsVisible(boolean enabled) {
        instance.isSocialsVisible = enabled;
    }

    public static boolean isSocialsVisible () {
        return instance.isSocialsVisible;
    }

    public static void setSocials(String facebook, String instagram, String youtube) {
        Config.instance.FACEBOOK = facebook;
        Config.instance.INSTAGRAM = instagram;
        Config.instance.YOUTUBE = youtube;
    }

    /**
     * Writes the static field, so unlike the other setters it works before init(). ApiClient
     * caches its convert client on first successful build, so a change made after that has no
     * effect on requests.
     */
    public static void setConvertBaseUrl(String convertBaseUrl) {
        Config.CONVERT_BASE_URL = convertBaseUrl;
    }

    public static void setShowWebviews(boolean showWebviews) {
        instance.showWebviews = showWebviews;
    }

    public static boolean getShowWebviews() {
        return instance.showWebviews;
    }

    public static void setRewardedAdTitle(String rewardedAdTitle) {
        instance.rewardedAdTitle = rewardedAdTitle;
    }

    public static String getRewardedAdTitle() {
        return instance.rewardedAdTitle;
    }

    public static void setBannerNotification(BannerNotification bannerNotification) { instance.bannerNotification = bannerNotification; }

    public static BannerNotification getBannerNotification() { return instance.bannerNotification; }

    public static boolean isBannerNotificationEnabled() {
        return instance.isBannerNotificationEnabled;
    }

    public static void setBannerNotificationEnabled(boolean enabled) {
        instance.isBannerNotificationEnabled = enabled;
    }

    public static ProPackage getProPackage() {
        return instance.proPackage;
    }

    public static void setProPackage(ProPackage proPackage) { instance.proPackage = proPackage; }

    public static boolean isRewardedAdEnabled() {
        return instance.isRewardedAdEnabled;
    }

    public static void setRewardedAdEnabled(boolean enabled) { instance.isRewardedAdEnabled = enabled; }

    public static int getRewardedAdInterval() { return instance.rewardedAdInterval; }

    public static int getProPackageInterval() { return instance.proPackageInterval; }

    public static void setRewardedAdInterval(int value) { instance.rewardedAdInterval = value; }

    public static void setProPackageInterval(int value) { instance.proPackageInterval = value; }

    public static boolean isBannerAdVisible() { return instance.isBannerAdVisible; }

    public static void setBannerAdVisible(boolean enabled) { instance.isBannerAdVisible = enabled; }

    public static boolean isInterstitialAdVisible() { return instance.isInterstitialAdVisible; }

    public static void setInterstitialAdVisible(boolean enabled) { instance.isInterstitialAdVisible = enabled; }

    public static void setProEnabled(boolean enabled) {
        instance.isProEnabled = enabled;
    }

    public static boolean isProEnabled() {
        return instance.isProEnabled;
    }

    public static void setMusicPlayerMode(boolean enabled) {
        instance.isMusicPlayerMode = enabled;
    }

    public static boolean isMusicPlayerMode () {
        return instance.isMusicPlayerMode;
    }

    /**
     * Idempotent: repeated calls keep the first instance and its current values, so calling it
     * again never resets settings.
     */
    public static void init() {
        if (instance == null) {
            instance = new Config();
        }
    }

    /**
     * Returns null before init(). This is the only way to reach the public FACEBOOK, INSTAGRAM and
     * YOUTUBE fields.
     */
    public static Config get() {
        return instance;
    }
}
