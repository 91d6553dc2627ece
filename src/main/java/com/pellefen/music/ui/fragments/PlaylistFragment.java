/*
 * Shows the songs of one stored playlist and keeps the list in step with the player. A caller
 * passes the playlist through playlist(), and execution() or refreshPlaylist() load its songs into
 * a SongAdapter. Each song is marked SAVED, and the focused song becomes the current song. Row
 * clicks, the play-all button and drag moves compare the player's global playlist
 * (PM.get().currentPlaylist) with this one by id. When they match, play-all stops the player and
 * moves are also applied to the player queue. The player's callbacks then update the current
 * song's row and the play-all icon.
 */
package com.pellefen.music.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.dataloaders.PlaylistSongLoader;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.databinding.FragmentQueueBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.PlaylistActivity;
import com.pellefen.music.ui.adapters.SongAdapter;
import com.pellefen.music.ui.adapters.holders.DragSortRecycler;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.core.BaseMusicFragment;

import java.util.ArrayList;

public class PlaylistFragment extends BaseMusicFragment<FragmentQueueBinding, PlaylistActivity> {

    private Drawable defaultArt;
    private SongAdapter songAdapter;
    /**
     * Must be set through playlist() before ready(), execution() or refreshPlaylist() run, since
     * all three read its id or name without a null check.
     */
    private Playlist currentPlaylist = null;

    /**
     * Builder-style setter that returns this, so the fragment can be created and given its
     * playlist in one expression.
     */
    public PlaylistFragment playlist(Playlist playlist) {
        this.currentPlaylist = playlist;
        return this;
    }

    /**
     * Reloads the adapter from the stored playlist. The adapter is cleared and notified first, so
     * the list shows no stale rows while reloading. Each song is marked SAVED. Only the song the
     * player has focused becomes the current song, with STATE_PLAYING; every other song gets
     * STATE_NONE.
     */
    public void refreshPlaylist() {
        songAdapter.clearSongs();
        songAdapter.notifyDataSetChanged();
        // The cast works only if the loader returns an ArrayList.
        ArrayList<Song> songs = (ArrayList<Song>) PlaylistSongLoader.getSongsInPlaylist(activity(), currentPlaylist.getId());

        for (Song s : songs) {
            s.setSongDownloadStatus(SongDownloadStatus.SAVED);

            if (PM.isSongFocused(s)) {
                setCurrentSong(s);
                s.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                s.setPlayState(PlaybackStateCompat.STATE_NONE);
            }
            songAdapter.addSong(s, false);
        }

        activity().runOnUiThread(() -> songAdapter.refreshSongs());
    }

    /**
     * The activity's refreshPlaylist flag asks for one reload. Clearing it after the reload keeps
     * later starts from reloading again until the activity sets it once more.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (activity().refreshPlaylist) {
            refreshPlaylist();
            activity().refreshPlaylist = false;
        }
    }

    private SongAdapter.SongListener songListener = new SongAdapter.SongListener() {
        @Override
        public void onSongClicked(Song song) {
            //If it's a saved playlist and new song selected, then refresh playlist
            if (PM.get().currentPlaylist != null && PM.get().currentPlaylist.isOfflinePlaylist()) {
                // When the same offline playlist is already loaded, the player queue is left as it
                // is, so playback moves within it and the queue is not rebuilt.
                if (PM.get().currentPlaylist.getId() != currentPlaylist.getId()) {
                    // filterList holds only the rows shown now, so a search filter also limits the
                    // new player queue to those songs.
                    PM.setPlaylist(currentPlaylist, songAdapter.filterList);
                }
            } else {
                PM.setPlaylist(currentPlaylist, songAdapter.filterList);
            }

            PM.playSong(song);
        }

        @Override
        public void onSongOptionsRequest(Song song, View view) {
            PM.showMenuForSong(activity(), view, song, false);
        }

        @Override
        public void onSongDownloadRequest(Song song, View view) {
            PM.showSong(activity(), song);
        }
    };

    @Override
    public boolean init() {
        // The adapter is built here because ready() attaches it to the RecyclerView, so init() has
        // to run first.
        songAdapter = new SongAdapter(activity(), activity().getApplicationContext(), songListener)
                .setGlideRequests(GlideApp.with(this));
        defaultArt = getResources().getDrawable(R.drawable.bg_default_album_art);
        binding().btnAdd.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean ready() {
        binding().RecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecor = new DividerItemDecoration(
                binding().RecyclerView.getContext(),
                ((LinearLayoutManager) binding().RecyclerView.getLayoutManager()).getOrientation());
        itemDecor.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding().RecyclerView.addItemDecoration(itemDecor);
        binding().RecyclerView.setHasFixedSize(true);
        binding().RecyclerView.setNestedScrollingEnabled(false);
        binding().RecyclerView.setItemViewCacheSize(20);
        binding().RecyclerView.setDrawingCacheEnabled(true);
        binding().RecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        binding().RecyclerView.setAdapter(songAdapter);

        binding().btnAdd.setOnClickListener(view -> {
            // After a 300 ms delay, the edit screen for the same playlist replaces the activity's
            // root view. It is added to the back stack, so Back returns here, and currentFragment
            // records which screen is shown.
            new Handler().postDelayed(() -> {
                activity().editPlaylistFragment = new EditPlaylistFragment().playlist(currentPlaylist);
                FragmentTransaction tra = activity().getSupportFragmentManager().beginTransaction();
                tra.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                tra.replace(activity().rootViewId, activity().editPlaylistFragment);
                activity().currentFragment = FragmentController.PlaylistFragmentType.EDIT_PLAYLIST_FRAGMENT;
                tra.addToBackStack(null);
                tra.commit();
            }, 300);
        });

        binding().btnBack.setOnClickListener(view -> {
            activity().finish();
        });

        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.img_mediaArt);
        // from and to are adapter rows. They are used unchanged as player queue positions and as
        // MediaStore member positions, so all three lists get the same move. Example: 0 to 2 in
        // [A,B,C] gives [B,C,A].
        dragSortRecycler.setOnItemMovedListener((from, to) -> {
            Song song = songAdapter.getSongAt(from);

            // Only when this playlist is the one the player holds is the move applied to the
            // player queue, so that it matches the adapter.
            if (PM.get().currentPlaylist != null && PM.get().currentPlaylist.isOfflinePlaylist() && PM.get().currentPlaylist.getId() == currentPlaylist.getId()) {
                PM.getManager().removeSongAt(from);
                PM.getManager().addSongTo(to, song);
            }

            songAdapter.removeSongAt(from);
            songAdapter.addSongTo(to, song);
            songAdapter.refreshSongs();

            // Saves the new order in the system playlist, so it is still there the next time the
            // songs are loaded.
            MediaStore.Audio.Playlists.Members.moveItem(activity().getContentResolver(),
                    currentPlaylist.getId(), from, to);
        });

        binding().RecyclerView.addItemDecoration(dragSortRecycler);
        binding().RecyclerView.addOnItemTouchListener(dragSortRecycler);
        binding().RecyclerView.addOnScrollListener(dragSortRecycler.getScrollListener());

        binding().txtTitle.setText(currentPlaylist.getName());
        binding().btnPlayAll.setVisibility(View.VISIBLE);
        binding().btnPlayAll.setOnClickListener(view -> {
            // An empty shown list (none stored, or none matching a filter) shows a short toast and
            // leaves the player untouched.
            if (songAdapter.filterList.size() > 0) {

                // When this playlist is already the player's, the button acts as stop. Otherwise
                // it loads the shown songs and plays the first one.
                if (PM.get().currentPlaylist != null && PM.get().currentPlaylist.isOfflinePlaylist() && PM.get().currentPlaylist.getId() == currentPlaylist.getId()) {
                    PM.stopPlayer();
                } else {
                    PM.setPlaylist(currentPlaylist, songAdapter.filterList);
                    PM.playSong(songAdapter.filterList.get(0));
                }
            } else {
                Toast.makeText(activity(), "Henüz bu listede bir müzik yok!", Toast.LENGTH_SHORT).show();
            }
        });

        // Shows the pause icon at once when the screen opens while this playlist is the one
        // playing.
        if (PM.get().currentPlaylist != null && PM.get().currentPlaylist.isOfflinePlaylist() && PM.get().currentPlaylist.getId() == currentPlaylist.getId()) {
            setPlayingMode();
        }

        return true;
    }

    private void setPlayingMode() {
        binding().btnPlayAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    private void setPlayAllMode() {
        binding().btnPlayAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }

    @Override
    public void onPlaylistChanged(Playlist playlist) {
        //Global playlist is changed. Check if it's us.
        if (playlist == null || !playlist.isOfflinePlaylist() || playlist.getId() != currentPlaylist.getId()) {
            setPlayAllMode();
        } else {
            setPlayingMode();
        }
    }

    @Override
    public void execution() {
        // Unlike refreshPlaylist(), this adds to the adapter without clearing it first. The
        // marking loop is otherwise the same.
        ArrayList<Song> songs = (ArrayList<Song>) PlaylistSongLoader.getSongsInPlaylist(activity(), currentPlaylist.getId());

        for (Song s : songs) {
            s.setSongDownloadStatus(SongDownloadStatus.SAVED);

            if (PM.isSongFocused(s)) {
                setCurrentSong(s);
                s.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                s.setPlayState(PlaybackStateCompat.STATE_NONE);
            }
            songAdapter.addSong(s, false);
        }

        activity().runOnUiThread(() -> songAdapter.refreshSongs());
    }

    @Override
    public void onSongRenamed(Song song, boolean sourceOfChange) {
        songAdapter.notifySong(song);
    }

    @Override
    public void updatePlayState(int playMode) {
        // None, stopped and buffering reset the current song to none. Paused, playing and error
        // copy the mode as the state. Other modes, or no current song, change nothing.
        switch (playMode) {
            case PlaybackStateCompat.STATE_NONE:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PAUSED);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PLAYING);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_ERROR);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
        }
    }

    @Override
    public void playCurrent(int i, Song song) {
        // The new song is recorded and only its row is redrawn. The previous song's row is not
        // notified here.
        setCurrentSong(song);
        songAdapter.notifySong(getCurrentSong());
    }

    @Override
    public void playNext(int i, Song song) {
        setCurrentSong(song);
        songAdapter.notifySong(getCurrentSong());
    }

    @Override
    public void playPrevious(int i, Song song) {
        setCurrentSong(song);
        songAdapter.notifySong(getCurrentSong());
    }

    @Override
    public void onSongDeleted(Song song, boolean sourceOfChange) {
        // Removes the song by its data id rather than by row position.
        songAdapter.removeSongById(song.getDataId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public boolean isReadyOnce() {
        return true;
    }


}
