/*
 * Plays a video from a URL given in the launching intent and closes itself when playback ends.
 * showRemoteVideo builds that intent with the "url" and "currentPosition" extras that onCreate
 * reads. Playback seeks to the given offset before it starts, and a missing URL makes onCreate
 * throw.
 */
package com.pellefen.music.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pellefen.music.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {

    VideoView videoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.videoView);
        String url = null;
        if (getIntent().getExtras() != null){
            url = getIntent().getExtras().getString("url");
            // getInt gives 0 when the extra is absent, so playback then starts from the beginning.
            int currentPosition = getIntent().getExtras().getInt("currentPosition");
            if (url != null){
                videoView.setMediaController(new MediaController(this));
                videoView.setOnCompletionListener(this);
                videoView.setVideoURI(Uri.parse(url));
                // VideoView.seekTo takes milliseconds, so the offset is read in milliseconds.
                videoView.seekTo(currentPosition);
                videoView.start();
            }
        }
        // This is reached with url null when the intent has no extras or no "url" string, and it
        // throws after the layout has already been set.
        if (url == null)
            throw new IllegalArgumentException("Must set url extra paremeter in intent.");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    /**
     * offset is stored as "currentPosition" and later passed to seekTo, so it is in milliseconds.
     */
    public static void showRemoteVideo(Context context, String url, int offset){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("currentPosition", offset);
        context.startActivity(intent);
    }
}
