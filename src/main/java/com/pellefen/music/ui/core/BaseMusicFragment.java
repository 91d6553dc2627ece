/*
 * Base for the app's fragments: it inflates a data-bound layout once and keeps it, subscribes to
 * PM song callbacks, and can load data off the main thread. init says whether to load in the
 * background; onViewCreated then starts a thread that runs execution there and afterExecution on
 * the UI thread, with ready and isReadyOnce deciding whether a recreated view loads again.
 * checkFocusedSong marks which song in a list is playing. The subscription is renewed on each
 * start and dropped in onDestroyView by default, or in onStop when a subclass asks for it.
 */
package com.pellefen.music.ui.core;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.player.SongCallback;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;

import java.util.ArrayList;

public abstract class BaseMusicFragment<T extends ViewDataBinding, K extends FragmentActivity> extends Fragment implements SongCallback, Runnable {
    private View rootView = null;
    private T binding;
    private Song currentSong;
    private K activity;
    /**
     * isExecuted records that the one-time load ran and isReadyExecuted that the isReadyOnce check
     * was made; both live as long as the fragment, not its view.
     */
    private boolean isThreaded = false, isExecuted = false, isReadyExecuted = false;

    /**
     * Runs once, with the binding and activity already set; returning true enables the background
     * load in onViewCreated and run.
     */
    public abstract boolean init();

    public abstract int getLayoutId();

    public void execution() {

    }

    public void afterExecution() {

    }

    /**
     * Returning true loads on every view creation, unless isReadyOnce limits it; false loads only
     * on the first creation.
     */
    public boolean ready() {
        return false;
    }

    public boolean isReadyOnce() {
        return false;
    }

    public void cycle() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated only once; when the fragment returns from the back stack, the kept
        // view is returned and cycle() runs instead of init, without subscribing again here, since
        // onStart does that.
        if (rootView == null) {
            activity = (K) getActivity();
            binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
            rootView = binding.getRoot();
            isThreaded = init();

            PM.subscribe(this);
        } else {
            cycle();
        }

        return rootView;
    }

    /**
     * Marks the song whose YouTube id matches the current audio with STATE_PLAYING and every other
     * song with STATE_NONE. currentSong ends as the last match, or null if none or nothing is
     * playing.
     */
    public ArrayList<Song> checkFocusedSong(ArrayList<Song> songList) {
        setCurrentSong(null);

        // Compares each song's YouTube id with the current audio's: for the list [a, b] with b
        // playing, a gets STATE_NONE, b gets STATE_PLAYING and currentSong becomes b. The list is
        // changed in place and returned.
        for (Song song : songList) {
            if (PM.getManager().getCurrentAudio() != null
                    && song.getYoutubeId().equals(PM.getManager().getCurrentAudio().getYoutubeId())) {
                setCurrentSong(song);
                song.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                song.setPlayState(PlaybackStateCompat.STATE_NONE);
            }
        }

        return songList;
    }

    public ArrayList<Song> checkFocusedSong(ArrayList<Song> songList, SongDownloadStatus downloadStatus) {
        setCurrentSong(null);

        for (Song song : songList) {
            // Every song gets the same download status before its play state is set.
            song.setSongDownloadStatus(downloadStatus);

            if (PM.getManager().getCurrentAudio() != null
                    && song.getYoutubeId().equals(PM.getManager().getCurrentAudio().getYoutubeId())) {
                setCurrentSong(song);
                song.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                song.setPlayState(PlaybackStateCompat.STATE_NONE);
            }
        }

        return songList;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No thread starts when init returned false.
        if (isThreaded) {
            if (isReadyOnce()) {
                // With isReadyOnce, only the first view creation is considered; later ones skip
                // this block whatever ready() returns.
                if (!isReadyExecuted) {
                    if (ready()) {
                        new Thread(this).start();
                    } else if (!isExecuted) {
                        new Thread(this).start();
                        isExecuted = true;
                    }

                    isReadyExecuted = true;
                }
            } else {
                // With ready() false a load starts on the first view creation only, and with true
                // it starts each time; a load started because ready() was true leaves isExecuted
                // false, so a later false still starts one more.
                if (ready()) {
                    new Thread(this).start();
                } else if (!isExecuted) {
                    new Thread(this).start();
                    isExecuted = true;
                }
            }
        }
    }

    @Override
    public void run() {
        if (isThreaded) {
            execution();
            // execution runs on the background thread, and afterExecution is posted to the UI
            // thread through the activity stored at the first onCreateView.
            activity().runOnUiThread(this::afterExecution);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribes again on every start, so a fragment that unsubscribed in onStop or
        // onDestroyView gets callbacks again when it is shown.
        PM.subscribe(this);
    }

    public void onFragmentResumed() {

    }

    public boolean unSubscribeWhenStopped() {
        return false;
    }

    public boolean unSubscribeWhenDestroyed() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        onFragmentResumed();
    }

    @Override
    public void onPlaylistChanged(Playlist playlist) {

    }

    @Override
    public void playCurrent(int position, Song song) {

    }

    @Override
    public void playNext(int position, Song song) {

    }

    @Override
    public void playPrevious(int position, Song song) {

    }

    @Override
    public void playSongComplete() {

    }

    @Override
    public void updatePlayState(int playState) {

    }

    @Override
    public void currentSeekBarPosition(int progress, int max) {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void publishProgress(SongLoadingStatus state, Song song, String message) {

    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String videoId) {

    }

    @Override
    public void onSongDownloadProgress(String videoId, int percentage) {

    }

    @Override
    public void onSongDeleted(Song song, boolean bulk) {

    }

    @Override
    public void onSongRenamed(Song song, boolean bulk) {

    }

    @Override
    public void onSongAddedToPlaylist(Song song, Playlist playlist, boolean bulk) {

    }

    @Override
    public void onSongDeletedFromPlaylist(Song song, Playlist playlist, boolean bulk) {

    }

    @Override
    public void onPlaylistRenamed(Playlist playlist, boolean bulk) {

    }

    @Override
    public void onPlaylistRemoved(Playlist playlist, boolean bulk) {

    }

    @Override
    public void onStop() {
        if (unSubscribeWhenStopped())
            PM.unsubscribe(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // By default the subscription ends with the view, even though rootView is kept for reuse.
        if (unSubscribeWhenDestroyed())
            PM.unsubscribe(this);

        super.onDestroyView();
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(Song currentSong) {
        this.currentSong = currentSong;
    }

    public T binding() {
        return binding;
    }

    public K activity() {
        return activity;
    }
}
