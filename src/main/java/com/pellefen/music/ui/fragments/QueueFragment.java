/*
 * Shows the player's current queue as a list that can be searched and reordered by dragging.
 * execution() copies PM's media list into a SongAdapter and marks each song SAVED or REMOTE,
 * depending on whether the global playlist is offline. The focused song becomes the current song.
 * Drag moves are applied to both the adapter and the player queue, and row positions are mapped to
 * queue positions through the songs themselves. Play-state callbacks then update the current
 * song's row.
 */
package com.pellefen.music.ui.fragments;

import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.databinding.FragmentQueueBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.PlayerActivity;
import com.pellefen.music.ui.adapters.SongAdapter;
import com.pellefen.music.ui.adapters.holders.DragSortRecycler;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.core.BaseMusicFragment;

public class QueueFragment extends BaseMusicFragment<FragmentQueueBinding, PlayerActivity> {
    private SongAdapter songAdapter;

    private SongAdapter.SongListener songListener = new SongAdapter.SongListener() {
        @Override
        public void onSongClicked(Song song) {
            // Plays within the queue as it stands. Unlike the playlist screen, no new playlist is
            // handed to the player.
            PM.playSong(song);
        }

        @Override
        public void onSongOptionsRequest(Song song, View view) {
            PM.showMenuForSong(activity(), view, song, false);
        }

        @Override
        public void onSongDownloadRequest(Song song, View view) {
            // Only remote songs react to the download request; local songs are ignored.
            if (song.isRemote()) {
                PM.showSong(activity(), song);
            }
        }
    };

    @Override
    public boolean init() {
        songAdapter = new SongAdapter(activity(), activity().getApplicationContext(), songListener)
                .setGlideRequests(GlideApp.with(activity().getApplicationContext()));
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

        binding().btnBack.setOnClickListener(view -> {
            // currentFragment is set before the back stack is popped, so the activity records that
            // the player screen is shown again.
            activity().currentFragment = FragmentController.PlayerFragmentType.PLAYER_FRAGMENT;
            activity().getSupportFragmentManager().popBackStack();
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
                // Each edit re-filters the adapter. After that, filterList holds only the matches,
                // and drag rows refer to that filtered list.
                songAdapter.getFilter().filter(s.toString());
            }
        });

        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.img_mediaArt);
        dragSortRecycler.setOnItemMovedListener((from, to) -> {
            Song song = songAdapter.getSongAt(from);

            // from and to are rows of the shown, possibly filtered, list. The player queue gets the
            // same move as the adapter's full list: the song goes before the row that now follows
            // it, or to the end. Example: 3 to 1 in [A,B,C,D] gives [A,D,B,C].
            PM.getManager().removeSongAt(PM.getManager().getMediaList().indexOf(song));
            songAdapter.removeSongAt(from);
            songAdapter.addSongTo(to, song);
            // next is the queue position of the song now shown right after the moved one, or -1
            // when the song was dropped on the last shown row.
            int next = to + 1 < songAdapter.filterList.size() ? PM.getManager().getMediaList().indexOf(songAdapter.getSongAt(to + 1)) : -1;
            // With no following row, the song goes to the end of the queue. Otherwise it is
            // inserted just before that song.
            PM.getManager().addSongTo(next == -1 ? PM.getManager().getMediaList().size() : next, song);
            songAdapter.refreshSongs();
        });

        binding().RecyclerView.addItemDecoration(dragSortRecycler);
        binding().RecyclerView.addOnItemTouchListener(dragSortRecycler);
        binding().RecyclerView.addOnScrollListener(dragSortRecycler.getScrollListener());

        // The title comes from the player, not from a stored playlist, because this screen always
        // shows whatever queue is loaded.
        binding().txtTitle.setText(PM.getPlaylistName());

        return true;
    }

    @Override
    public void execution() {
        for (Song s : PM.getManager().getMediaList()) {
            // Reads the global playlist once for each song, so this expects
            // PM.get().currentPlaylist to be set whenever the queue holds songs.
            if (PM.get().currentPlaylist.isOfflinePlaylist())
                s.setSongDownloadStatus(SongDownloadStatus.SAVED);
            else
                s.setSongDownloadStatus(SongDownloadStatus.REMOTE);

            // Only the focused song becomes current, with STATE_PLAYING. All others get STATE_NONE.
            if (PM.isSongFocused(s)) {
                this.setCurrentSong(s);
                s.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                s.setPlayState(PlaybackStateCompat.STATE_NONE);
            }
            songAdapter.addSong(s, false);
        }

        activity().runOnUiThread(() -> songAdapter.refreshSongs());
    }

    @Override
    public void updatePlayState(int playMode) {
        // Same mapping as the playlist screen: none, stopped and buffering mean none, while
        // paused, playing and error are copied through.
        switch (playMode) {
            case PlaybackStateCompat.STATE_NONE:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    notifyAdapter(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    notifyAdapter(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PAUSED);
                    notifyAdapter(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PLAYING);
                    notifyAdapter(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    notifyAdapter(getCurrentSong());
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
                if (getCurrentSong() != null) {
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_ERROR);
                    notifyAdapter(getCurrentSong());
                }
                break;
        }
    }

    @Override
    public void playCurrent(int i, Song song) {
        // Only records the song. Its row is redrawn when updatePlayState next notifies the current
        // song, unlike the playlist screen, which notifies it here.
        setCurrentSong(song);
    }

    private void notifyAdapter(Song song) {
        // The single place where this screen redraws one song's row for a play-state change.
        songAdapter.notifySong(song);
    }

    @Override
    public void onSongRenamed(Song song, boolean sourceOfChange) {
        songAdapter.notifySong(song);
    }

    @Override
    public void playNext(int i, Song song) {
        // Same as playCurrent: the new song is recorded without redrawing its row.
        setCurrentSong(song);
    }

    @Override
    public void playPrevious(int i, Song song) {
        setCurrentSong(song);
    }

    @Override
    public void onSongDeleted(Song song, boolean sourceOfChange) {
        // Removes the song by data id, so it disappears from the shown list even while a filter is
        // on.
        songAdapter.removeSongById(song.getDataId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String message) {

    }

}
