/*
 * Shows one of two pages and switches the download handling with them. setSave records the song id
 * and loads the convert page; setVideo clears the id and loads the video page. The download
 * listener set in init reads that id when a download starts. A download from the save page goes to
 * PM.saveThisMusic with the song id and the download URL, and a download from any other page is
 * dropped.
 */
package com.pellefen.music.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellefen.music.Config;
import com.pellefen.music.backend.PM;

/**
 * A web page inside a screen: either the convert service's save page for a song, whose download
 * link goes to PM's save queue instead of the browser, or the video's own page. init must run
 * before setSave or setVideo.
 */
public class PartialWebview extends WebView {

    /**
     * Set by init and passed to PM.saveThisMusic when a save starts.
     */
    private Activity activity;

    /**
     * The song whose save page is shown; null while a video page is shown, so that its downloads
     * are not saved as music.
     */
    private String saveYid = null;

    public PartialWebview(Context context) {
        super(context);
    }

    public PartialWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartialWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Activity activity) {
        this.activity = activity;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Links open here rather than in the browser.
        setWebViewClient(new WebViewClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // The id is read when the download starts, so it belongs to whichever of setSave or
            // setVideo ran last.
            if (saveYid != null) {
                PM.saveThisMusic(this.activity, saveYid, url);
            }
        });
    }

    /**
     * Opens the convert service's page for the song. Without a convert address from the config,
     * a short note is shown instead.
     */
    public void setSave(String yid) {
        // Set before the null check, so even the note page counts as a save page for downloads.
        saveYid = yid;
        if (Config.CONVERT_BASE_URL == null) {
            loadData("<p style=\"color:#FFFFFF\">Kaydetme sayfası şu anda açılamıyor.</p>", "text/html; charset=utf-8", "UTF-8");
            return;
        }
        // appendPath adds fetch as one encoded segment after the base's own path.
        // appendQueryParameter encodes the whole video address, so its own ? and = reach the
        // service as data and do not split the query.
        loadUrl(Uri.parse(Config.CONVERT_BASE_URL).buildUpon()
                .appendPath("fetch")
                .appendQueryParameter("video", "https://www.youtube.com/watch?v=" + yid)
                .build().toString());
    }

    public void setVideo(String yid) {
        saveYid = null;
        loadUrl("https://www.youtube.com/watch?v=" + yid);
    }
}
