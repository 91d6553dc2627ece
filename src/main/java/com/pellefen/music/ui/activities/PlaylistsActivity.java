/*
 * Loads the device playlists on a background thread into a PlaylistAdapter and routes its three
 * callbacks: open, menu, and play or stop. Opening passes the playlist through PM's
 * visiblePlaylist, and playing loads the playlist's songs and hands both to PM. Rename and remove
 * events reload the whole list. A change of the playing playlist only redraws the rows, so the
 * play and pause icons follow PM.
 */
package com.pellefen.music.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.dataloaders.PlaylistLoader;
import com.pellefen.music.backend.dataloaders.PlaylistSongLoader;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.databinding.ActivityPlaylistsBinding;
import com.pellefen.music.ui.adapters.PlaylistAdapter;
import com.pellefen.music.ui.core.BaseMusicActivity;

import java.util.ArrayList;

/**
 * Lists the phone's playlists. A tap opens the playlist in PlaylistActivity, the options button
 * opens the playlist menu and the play button plays it. The list is reloaded when a playlist is
 * renamed or removed, and redrawn when the playing playlist changes.
 */
public class PlaylistsActivity extends BaseMusicActivity {

    ActivityPlaylistsBinding binding;
    private PlaylistAdapter playlistAdapter;

    /**
     * Each callback receives the playlist that the adapter looked up at click time.
     */
    private PlaylistAdapter.PlaylistClickListener playlistClickListener = new PlaylistAdapter.PlaylistClickListener() {
        @Override
        public void onPlaylistClicked(Playlist playlist) {
            // PlaylistActivity reads the playlist from PM, the intent carries no extras.
            PM.get().visiblePlaylist = playlist;
            startActivity(new Intent(PlaylistsActivity.this, PlaylistActivity.class));
        }

        @Override
        public void onPlaylistOptionsClicked(Playlist playlist, View view) {
            // The songs are read each time the menu opens, with the focused song marked.
            PM.showMenuForPlaylist(PlaylistsActivity.this, view, playlist, getSongs(playlist), false);
        }

        @Override
        public void onPlaylistPlayed(Playlist playlist) {
            // The playing playlist shows a pause icon, and its button stops it, as in the
            // playlist screen.
            if (isPlaying(playlist)) {
                PM.stopPlayer();
                return;
            }
            ArrayList<Song> songs = getSongs(playlist);
            // An empty playlist shows a toast instead of handing PM an empty queue.
            if (songs.size() > 0) {
                // The playlist is set before the song, and playback always starts at the first
                // song.
                PM.setPlaylist(playlist, songs);
                PM.playSong(songs.get(0));
            } else {
                Toast.makeText(PlaylistsActivity.this, "Henüz bu listede bir müzik yok!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate() {
        binding = DataBindingUtil.setContentView(PlaylistsActivity.this, R.layout.activity_playlists);
        // false selects normal mode, so the play and options buttons are shown.
        playlistAdapter = new PlaylistAdapter(false, PlaylistsActivity.this, playlistClickListener);

        binding.RecyclerView.setLayoutManager(new LinearLayoutManager(PlaylistsActivity.this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(binding.RecyclerView.getContext(),
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).getOrientation());
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding.RecyclerView.addItemDecoration(mDividerItemDecoration);
        binding.RecyclerView.setHasFixedSize(true);
        // Rows have a fixed size, and up to 20 off-screen rows are kept bound.
        binding.RecyclerView.setItemViewCacheSize(20);
        // Must come before setAdapter; playlist ids are distinct.
        playlistAdapter.setHasStableIds(true);
        binding.RecyclerView.setAdapter(playlistAdapter);

        binding.btnBack.setOnClickListener(view -> finish());
        // The empty click handler makes the loading overlay take the taps, so rows beneath it
        // cannot be pressed while loading.
        binding.LoadingView.setOnClickListener(view -> {

        });
        setPlayerView(binding.SmallPlayer);

        // The overlay stays until the first load has finished.
        binding.LoadingView.setVisibility(View.VISIBLE);
        loadPlaylists();
    }

    /**
     * Reads the playlists off the UI thread and shows them on it.
     */
    private void loadPlaylists() {
        // The read runs on a plain thread. The adapter and views are only touched in the
        // runOnUiThread block.
        new Thread(() -> {
            ArrayList<Playlist> playlists = (ArrayList<Playlist>) PlaylistLoader.getPlaylists(getApplicationContext());
            runOnUiThread(() -> {
                playlistAdapter.refreshPlaylists(playlists);
                // An empty result shows txtEmpty in place of the list.
                binding.txtEmpty.setVisibility(playlists.size() > 0 ? View.GONE : View.VISIBLE);
                binding.LoadingView.setVisibility(View.GONE);
            });
        }).start();
    }

    /**
     * The playlist's songs in play order; the song the player has in focus gets STATE_PLAYING.
     */
    private ArrayList<Song> getSongs(Playlist playlist) {
        // The songs are loaded by playlist id on the calling thread, which is the UI thread for
        // both callers here.
        ArrayList<Song> songs = (ArrayList<Song>) PlaylistSongLoader.getSongsInPlaylist(PlaylistsActivity.this, playlist.getId());
        for (Song song : songs) {
            // The focused song gets 3; every other song gets 0.
            song.setPlayState(PM.isSongFocused(song) ? 3 : 0);
        }
        return songs;
    }

    private boolean isPlaying(Playlist playlist) {
        // Only an offline playlist with the same id counts, so an online playlist that shares the
        // id is not treated as playing.
        return PM.get().currentPlaylist != null && PM.get().currentPlaylist.isOfflinePlaylist()
                && PM.get().currentPlaylist.getId() == playlist.getId();
    }

    @Override
    public void onPlaylistChanged(Playlist playlist) {
        // The redraw is posted to the UI thread because the caller's thread is not known here.
        // Rows are rebound without a reload.
        runOnUiThread(() -> playlistAdapter.notifyDataSetChanged());
    }

    @Override
    public void onPlaylistRenamed(Playlist playlist, boolean bulk) {
        // A rename changes stored data, so the list is read again instead of redrawn. bulk is not
        // used.
        loadPlaylists();
    }

    @Override
    public void onPlaylistRemoved(Playlist playlist, boolean bulk) {
        loadPlaylists();
    }
}
