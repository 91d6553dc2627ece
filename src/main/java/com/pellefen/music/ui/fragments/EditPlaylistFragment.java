/*
 * Lets the user tick songs from the whole library to decide which belong to one playlist.
 * execution loads the playlist's songs and every library song, adds each library song to the
 * adapter, and matchSongs then stores, keyed by data id in the adapter's selectList, whether that
 * song is already in the playlist. Row taps flip those flags. The done button works off the UI
 * thread: it adds each ticked song missing from the playlist and removes each unticked one present
 * in it, then flags the activity to refresh and pops back. playlist(...) must be called first,
 * since ready and execution dereference the playlist.
 */
package com.pellefen.music.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pellefen.music.R;
import com.pellefen.music.backend.dataloaders.PlaylistSongLoader;
import com.pellefen.music.backend.dataloaders.SongLoader;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongUtils;
import com.pellefen.music.databinding.FragmentQueueBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.PlaylistActivity;
import com.pellefen.music.ui.adapters.SelectableSongAdapter;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.core.BaseMusicFragment;

import java.util.ArrayList;
import java.util.Map;

public class EditPlaylistFragment extends BaseMusicFragment<FragmentQueueBinding, PlaylistActivity> {

    /**
     * Stays null until playlist(...) is called; ready reads its name and the done handler and
     * execution read its id, so a null here fails on first use.
     */
    private Playlist playlist = null;

    private SelectableSongAdapter songAdapter;

    /**
     * Snapshot of the playlist's contents taken in execution; both isPlaylistSong overloads
     * compare against it, so the done handler's diff is relative to this load, not to the live
     * playlist.
     */
    private ArrayList<Song> playlistSongs = new ArrayList<>();
    /**
     * Every library song; the adapter receives songs in this order and matchSongs walks it to
     * build the selection flags.
     */
    private ArrayList<Song> allSongs = new ArrayList<>();

    private boolean isSearchBarOpened = false;
    private Drawable defaultArt;

    /**
     * Returns this so the setter can be chained straight after construction before the fragment is
     * shown.
     */
    public EditPlaylistFragment playlist(Playlist playlist) {
        this.playlist = playlist;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public boolean init() {
        // Built in init so ready can attach it and execution can fill it; the same listener
        // instance below receives all row events.
        songAdapter = new SelectableSongAdapter(activity().getApplicationContext(), songListener).setGlideRequests(GlideApp.with(this));

        defaultArt = getResources().getDrawable(R.drawable.bg_default_album_art);

        binding().btnAdd.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * All three callbacks perform the same toggle, so tapping a row, its options view or its
     * download view each flips the tick, e.g. true becomes false, followed by a full redraw.
     */
    private SelectableSongAdapter.SongListener songListener = new SelectableSongAdapter.SongListener() {
        @Override
        public void onSongClicked(Song song) {
            // Unboxes the stored flag, so it relies on an entry existing for this id; matchSongs
            // puts one for every library song.
            boolean isChecked = songAdapter.selectList.get(song.getDataId());
            songAdapter.selectList.remove(song.getDataId());
            songAdapter.selectList.put(song.getDataId(), !isChecked);
            songAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSongOptionsRequest(Song song, View v) {
            boolean isChecked = songAdapter.selectList.get(song.getDataId());
            songAdapter.selectList.remove(song.getDataId());
            songAdapter.selectList.put(song.getDataId(), !isChecked);
            songAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSongDownloadRequest(Song song, View v) {
            boolean isChecked = songAdapter.selectList.get(song.getDataId());
            songAdapter.selectList.remove(song.getDataId());
            songAdapter.selectList.put(song.getDataId(), !isChecked);
            songAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean ready() {
        // Vertical, non-reversed list; the divider below reads its orientation back from this
        // manager.
        binding().RecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(binding().RecyclerView.getContext(),
                ((LinearLayoutManager) binding().RecyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));

        binding().RecyclerView.addItemDecoration(dividerItemDecoration);

        binding().RecyclerView.setHasFixedSize(true);
        binding().RecyclerView.setNestedScrollingEnabled(false);
        binding().RecyclerView.setItemViewCacheSize(20);
        binding().RecyclerView.setDrawingCacheEnabled(true);
        binding().RecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Stable ids must be enabled before setAdapter registers an observer, because the
        // RecyclerView adapter throws if this is changed while observed.
        songAdapter.setHasStableIds(true);
        binding().RecyclerView.setAdapter(songAdapter);

        binding().btnBackOval.setOnClickListener(v -> {
            activity().onBackPressed();
        });

        binding().etxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the adapter's filter with the full text; clearing the field
                // in closeSearchBar therefore filters with an empty string.
                songAdapter.getFilter().filter(s.toString());
            }
        });

        binding().txtTitle.setText(playlist.getName());

        // Toolbar for edit mode: the oval back, search and done buttons are shown, while the plain
        // back button and the add button made visible in init are hidden.
        binding().btnBackOval.setVisibility(View.VISIBLE);
        binding().btnSearch.setVisibility(View.VISIBLE);
        binding().btnBack.setVisibility(View.GONE);
        binding().btnAdd.setVisibility(View.GONE);
        binding().btnDone.setVisibility(View.VISIBLE);

        binding().btnSearch.setOnClickListener(v -> {
            openSearchBar();
        });

        binding().btnDelete.setOnClickListener(v -> {
            closeSearchBar();
        });

        binding().btnDone.setOnClickListener(v -> {
            // Playlist writes run on a plain background thread; every UI change afterwards is sent
            // through runOnUiThread.
            new Thread(() -> {
                // For each flag, ticked and not in the snapshot is added, unticked and in the
                // snapshot is removed, and unchanged entries cause no call. Example: id 7 ticked
                // but absent gives addToPlaylist with {7}.
                for (Map.Entry<Long, Boolean> entry : songAdapter.selectList.entrySet()) {
                    if (entry.getValue()) {
                        if (!isPlaylistSong(entry.getKey())) {
                            SongUtils.addToPlaylist(activity(), new long[]{entry.getKey()}, playlist.getId());
                        }
                    } else {
                        if (isPlaylistSong(entry.getKey())) {
                            SongUtils.removeFromPlaylist(activity(), entry.getKey(), playlist.getId());
                        }
                    }
                }

                // Runs only after every add and remove has returned, and sets refreshPlaylist
                // before popping so the returning screen sees the flag.
                activity().runOnUiThread(() -> {
                    activity().refreshPlaylist = true;
                    activity().getSupportFragmentManager().popBackStack();
                    activity().currentFragment = FragmentController.PlaylistFragmentType.PLAYLIST_FRAGMENT;
                });
            }).start();
        });

        return true;
    }

    /**
     * Replaces the title, done and search buttons with the text field and its clear button.
     */
    private void openSearchBar() {
        isSearchBarOpened = true;
        binding().etxtSearch.setVisibility(View.VISIBLE);
        binding().txtTitle.setVisibility(View.GONE);
        binding().btnDone.setVisibility(View.GONE);
        binding().btnSearch.setVisibility(View.GONE);
        binding().btnDelete.setVisibility(View.VISIBLE);

        // After 100 ms the field is rechecked, because closeSearchBar may have hidden it in the
        // meantime; focus and the forced keyboard are applied only if it is still visible.
        new Handler().postDelayed(() -> {
            if (binding().etxtSearch.getVisibility() == View.VISIBLE) {
                binding().etxtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(binding().etxtSearch, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Restores the title bar and empties the field, which fires afterTextChanged and resets the
     * filter before the keyboard is hidden.
     */
    private void closeSearchBar() {
        isSearchBarOpened = false;
        binding().etxtSearch.setVisibility(View.GONE);
        binding().txtTitle.setVisibility(View.VISIBLE);
        binding().btnDelete.setVisibility(View.GONE);
        binding().btnDone.setVisibility(View.VISIBLE);
        binding().btnSearch.setVisibility(View.VISIBLE);
        binding().etxtSearch.setText("");
        binding().etxtSearch.clearFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(binding().etxtSearch.getWindowToken(), 0);
    }

    /**
     * Sleeps 200 ms, then loads both song lists; UI work goes through runOnUiThread in matchSongs.
     */
    @Override
    public void execution() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playlistSongs.addAll(PlaylistSongLoader.getSongsInPlaylist(activity(), playlist.getId()));

        allSongs.addAll(SongLoader.getAllSongs(activity()));

        for (Song song : allSongs) {
            // Every song enters unticked; matchSongs then overwrites each flag with real
            // membership.
            songAdapter.addSong(song, false);
        }

        matchSongs();
    }

    /**
     * Linear scan per library song, so the cost is library size times playlist size; the adapter
     * is refreshed on the UI thread once all flags are stored.
     */
    private void matchSongs() {
        for (Song song : allSongs) {
            songAdapter.selectList.put(song.getDataId(), isPlaylistSong(song));
        }

        activity().runOnUiThread(() -> songAdapter.refreshSongs());
    }

    /**
     * Matches by data id rather than object identity; an empty playlist makes every song report
     * false.
     */
    private boolean isPlaylistSong(Song song) {
        boolean match = false;

        for (Song s : playlistSongs) {
            if(s.getDataId() == song.getDataId()) {
                match = true;
                break;
            }
        }

        return match;
    }

    /**
     * Same membership test keyed by a raw id, used by the done handler, which only has selectList
     * keys.
     */
    private boolean isPlaylistSong(Long songId) {
        boolean match = false;

        for (Song s : playlistSongs) {
            if(s.getDataId() == songId) {
                match = true;
                break;
            }
        }

        return match;
    }

    @Override
    public void updatePlayState(int playState) {
        // With no current song every state is a no-op. None, stopped and buffering all reset the
        // song to none; paused, playing and error are copied through, and any other value is
        // ignored.
        switch (playState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_BUFFERING: {
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    notifyAdapter(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PAUSED);
                    notifyAdapter(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING: {
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PLAYING);
                    notifyAdapter(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_ERROR: {
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_ERROR);
                    notifyAdapter(getCurrentSong());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The position argument is ignored; the new song becomes current and only its row is redrawn,
     * the same as in playNext and playPrevious.
     */
    @Override
    public void playCurrent(int rawPosition, Song newSong) {
        setCurrentSong(newSong);
        notifyAdapter(getCurrentSong());
    }

    private void notifyAdapter(Song currentSong) {
        songAdapter.notifySong(currentSong);
    }

    @Override
    public void playNext(int rawPosition, Song newSong) {
        setCurrentSong(newSong);
        notifyAdapter(getCurrentSong());
    }

    @Override
    public void playPrevious(int rawPosition, Song newSong) {
        setCurrentSong(newSong);
        notifyAdapter(getCurrentSong());
    }
}
