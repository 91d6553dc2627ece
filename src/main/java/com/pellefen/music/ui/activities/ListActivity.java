/*
 * Fills a SongAdapter with one playlist's songs and keeps the rows in step with the player
 * callbacks from BaseMusicActivity. onCreate sets up the views and starts a thread that runs
 * run(). run() picks a loader by playlist id: SongLoader for the all-songs and recent lists, a
 * DatabaseTask over play counts for the top list, or ApiClient for a remote playlist. Every path
 * ends in showSongs, which marks the focused song, adds the rows and refreshes the adapter on the
 * UI thread. After that, the player callbacks move the highlighted row through findSong and focus
 * and set its play state, and onPlaylistChanged switches the play-all button between play and
 * stop.
 */
package com.pellefen.music.ui.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.PlaylistDetailsCallback;
import com.pellefen.music.api.responses.RawSongData;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.database.AppDao;
import com.pellefen.music.backend.database.models.SongPlayCount;
import com.pellefen.music.backend.dataloaders.SongLoader;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.tasks.DatabaseTask;
import com.pellefen.music.backend.utils.DatabaseTaskListener;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;
import com.pellefen.music.databinding.ActivityListBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.adapters.SongAdapter;
import com.pellefen.music.ui.core.BaseMusicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the songs of PM.getVisiblePlaylist(): all library songs (-999), the songs in the music
 * download folder, newest first (-998), the most played songs (-997), or an API playlist. Built
 * like SearchActivity: the songs load off the UI thread and the list plays as one playlist.
 */
public class ListActivity extends BaseMusicActivity implements Runnable {

    ActivityListBinding binding;
    private Playlist playlist;
    /**
     * Counter for the ids of remote songs built in loadPlaylistDetails. Post-increment gives the
     * first song 0, the next 1, and so on.
     */
    private int dataId = 0;
    SongAdapter.SongListener songListener = new SongAdapter.SongListener() {
        @Override
        public void onSongClicked(Song song) {
            // The player queue is replaced only when another playlist is playing; otherwise only
            // the song changes.
            if (!isThisPlaylist(PM.get().currentPlaylist)) {
                // filterList, the rows as currently shown, becomes the queue, so the queue follows
                // the list's order.
                PM.setPlaylist(playlist, songAdapter.filterList);
            }
            PM.playSong(song);
        }

        @Override
        public void onSongOptionsRequest(Song song, View view) {
            // The menu is anchored to the tapped row's view.
            PM.showMenuForSong(ListActivity.this, view, song, false);
        }

        @Override
        public void onSongDownloadRequest(Song song, View view) {
            // Only remote songs open the song screen; library songs are already saved.
            if (song.isRemote()) {
                PM.showSong(ListActivity.this, song);
            }
        }
    };
    SongAdapter songAdapter;

    @Override
    protected void onCreate() {
        binding = DataBindingUtil.setContentView(ListActivity.this, R.layout.activity_list);
        // With no visible playlist there is nothing to load, and the return keeps the rest of the
        // setup from running.
        playlist = PM.getVisiblePlaylist();
        if (playlist == null) {
            finish();
            return;
        }

        binding.txtLargeTitle.setText(playlist.getName());
        // Glide requests made with the application context follow the application's lifecycle
        // rather than this activity's.
        songAdapter = new SongAdapter(ListActivity.this, getApplicationContext(), songListener).setGlideRequests(GlideApp.with(getApplicationContext()));

        binding.RecyclerView.setLayoutManager(new LinearLayoutManager(ListActivity.this, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(binding.RecyclerView.getContext(),
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).getOrientation());

        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding.RecyclerView.addItemDecoration(mDividerItemDecoration);
        // Changes to the rows do not resize the RecyclerView itself.
        binding.RecyclerView.setHasFixedSize(true);
        binding.RecyclerView.setNestedScrollingEnabled(false);
        binding.RecyclerView.setItemViewCacheSize(20);
        binding.RecyclerView.setDrawingCacheEnabled(true);
        binding.RecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Must come before setAdapter. Library songs keep their own distinct ids and remote songs
        // get them from the dataId counter.
        songAdapter.setHasStableIds(true);
        binding.RecyclerView.setAdapter(songAdapter);

        // An API playlist shows its cover and explanation above the list.
        if (!playlist.isOfflinePlaylist()) {
            // The header image is shown only when there is an art URL.
            if (!TextUtils.isEmpty(playlist.getArt())) {
                binding.HeaderImageView.setVisibility(View.VISIBLE);
                GlideApp.with(getApplicationContext())
                        .load(playlist.getArt())
                        .placeholder(R.drawable.bg_default_album_art)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(binding.HeaderImageView);
            }
            if (!TextUtils.isEmpty(playlist.getExplanation())) {
                // With an explanation set, updateCount leaves txtInfo alone, so the explanation
                // stays in place of the song count.
                binding.txtInfo.setText(playlist.getExplanation());
            }
        }

        // Swallows clicks so the list underneath stays untouchable while loading
        binding.LoadingView.setOnClickListener(view -> {

        });
        binding.btnBack.setOnClickListener(view -> finish());
        binding.btnPlayAll.setOnClickListener(view -> {
            // Stops this list when it is the playing one; otherwise it becomes the queue and the
            // first song starts.
            if (isThisPlaylist(PM.get().currentPlaylist)) {
                PM.stopPlayer();
            } else if (songAdapter.filterList.size() > 0) {
                PM.setPlaylist(playlist, songAdapter.filterList);
                // Playback starts with the first row as shown.
                PM.playSong(songAdapter.filterList.get(0));
            } else {
                Toast.makeText(ListActivity.this, "Henüz bu listede bir müzik yok!", Toast.LENGTH_SHORT).show();
            }
        });
        // The loading view stays up until showSongs hides it on the UI thread.
        binding.LoadingView.setVisibility(View.VISIBLE);
        setPlayerView(binding.SmallPlayer);
        setDownloadView(binding.DownloadView);
        // This sets the button for the state at opening time; later changes arrive through
        // onPlaylistChanged.
        if (isThisPlaylist(PM.get().currentPlaylist)) {
            setPlayingMode();
        }

        // The activity is its own Runnable, so run() loads the songs off the UI thread.
        new Thread(this).start();
    }

    /**
     * Same id, type and YouTube playlist id. Search results also use -996, and so do playlists
     * opened from notifications, so the id alone is not enough.
     */
    private boolean isThisPlaylist(Playlist other) {
        // TextUtils.equals treats two nulls as equal, so playlists without a YouTube id match on
        // id and type alone. Two lists with the same id and type but YouTube ids "a" and "b" do
        // not match.
        return other != null && playlist != null && other.getId() == playlist.getId()
                && other.getType() == playlist.getType()
                && TextUtils.equals(other.getYid(), playlist.getYid());
    }

    @Override
    public void run() {
        long id = playlist.getId();
        if (id == Config.PLAYLIST_ALL_ID) {
            showSongs(SongLoader.getAllSongs(getApplicationContext()));
        } else if (id == Config.PLAYLIST_RECENT_ID) {
            showSongs(getRecentSongs());
        } else if (id == Config.PLAYLIST_TOP_ID) {
            // The listener receives the DAO and builds the top list from the play counts it
            // returns.
            new DatabaseTask<>(new DatabaseTaskListener() {
                @Override
                public void onExecution(AppDao appDao) {
                    showSongs(getTopSongs(appDao.getSongPlayCounts()));
                }
            });
        } else {
            // The API call answers later through its callback; nothing here waits for it.
            loadPlaylistDetails();
        }
    }

    /**
     * Library songs whose file lies directly in the music download folder, the most recently
     * written file first.
     */
    private ArrayList<Song> getRecentSongs() {
        SharedPreferences preferences = PM.get().mainActivity.getPreferences(MODE_PRIVATE);
        File musicDir = new File(preferences.getString(Config.PREFS_DOWNLOAD_MUSIC_DIR, Config.DEFAULT_MUSIC_DIR));
        ArrayList<Song> songs = new ArrayList<>();
        for (Song song : SongLoader.getAllSongs(getApplicationContext())) {
            // Songs without a path cannot be placed in a folder. Skipping them also keeps null
            // paths out of the sort below.
            if (song.getDataUrl() == null) {
                continue;
            }
            // getAbsoluteFile comes first so that a relative path still has a parent. Only files
            // directly in the folder match, not files in sub-folders.
            File parent = new File(song.getDataUrl()).getAbsoluteFile().getParentFile();
            if (parent != null && parent.getAbsolutePath().equals(musicDir.getAbsolutePath())) {
                songs.add(song);
            }
        }
        // b is compared before a, so the newest file comes first: files modified at 200 and 100
        // sort as 200, 100. A missing file reads as 0 and sorts last.
        Collections.sort(songs, (a, b) -> Long.compare(new File(b.getDataUrl()).lastModified(), new File(a.getDataUrl()).lastModified()));
        return songs;
    }

    /**
     * Library songs in the order of their play counts; counts of songs no longer in the library
     * are skipped.
     */
    private ArrayList<Song> getTopSongs(List<SongPlayCount> playCounts) {
        ArrayList<Song> library = SongLoader.getAllSongs(getApplicationContext());
        ArrayList<Song> songs = new ArrayList<>();
        for (SongPlayCount playCount : playCounts) {
            for (Song song : library) {
                // The output keeps the order of the play-count list, and the first library song
                // with that data id is taken.
                if (song.getDataId() == playCount.getSong_id()) {
                    songs.add(song);
                    break;
                }
            }
        }
        return songs;
    }

    private void loadPlaylistDetails() {
        ApiClient.getPlaylistDetails(playlist.getYid(), new PlaylistDetailsCallback() {
            @Override
            public void onResult(String playlistId, ArrayList<RawSongData> list) {
                // Songs are built on a worker thread, like the search results.
                new Thread(() -> {
                    ArrayList<Song> songs = new ArrayList<>();
                    if (list != null) {
                        for (RawSongData data : list) {
                            Song song = new Song();
                            song.setTitle(data.title);
                            song.setYoutubeId(data.id);
                            song.setHighResCoverUrl(data.artHigh);
                            song.setLowResCoverUrl(data.artLow);
                            song.setSongSource(0);
                            // Gives every built song a different id within this screen.
                            song.setDataId(dataId++);
                            song.setChannel(data.channelTitle);
                            song.setSongDownloadStatus(SongDownloadStatus.REMOTE);
                            // Remote songs have no local file, so their path and duration are
                            // empty strings.
                            song.setDataUrl("");
                            song.setDuration("");
                            songs.add(song);
                        }
                    }
                    // A null list still reaches showSongs as an empty list, so the loading view is
                    // hidden and the empty text is shown.
                    showSongs(songs);
                }).start();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(ListActivity.this, "Liste yüklenemedi, lütfen tekrar deneyin", Toast.LENGTH_SHORT).show();
                // A failed load closes the screen rather than leaving an empty list behind the
                // loading view.
                finish();
            }
        });
    }

    /**
     * Called off the UI thread. The focused song gets STATE_PLAYING and becomes the current song;
     * the adapter is refreshed once on the UI thread.
     */
    private void showSongs(ArrayList<Song> songs) {
        for (Song song : songs) {
            if (PM.isSongFocused(song)) {
                // The focused song becomes the current row, so later player callbacks update this
                // row.
                setCurrentSong(song);
                song.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                song.setPlayState(PlaybackStateCompat.STATE_NONE);
            }
            songAdapter.addSong(song, false);
        }
        // Views may only be touched on the UI thread.
        runOnUiThread(() -> {
            songAdapter.refreshSongs();
            binding.LoadingView.setVisibility(View.GONE);
            updateCount();
        });
    }

    @SuppressLint("DefaultLocale")
    private void updateCount() {
        // The count is the number of shown rows: 12 rows give "12 Müzik". DefaultLocale is
        // suppressed because no locale is passed, so the digits follow the device locale.
        int count = songAdapter.filterList.size();
        binding.txtEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        // Library lists always show the count, and API lists show it only when they have no
        // explanation.
        if (playlist.isOfflinePlaylist() || TextUtils.isEmpty(playlist.getExplanation())) {
            binding.txtInfo.setText(String.format("%d Müzik", count));
        }
    }

    /**
     * This list's own row for the song: remote songs match by YouTube id, library songs by data
     * id. Null when the song is not in this list.
     */
    private Song findSong(Song song) {
        // The adapter is null until onCreate creates it.
        if (song == null || songAdapter == null) {
            return null;
        }
        for (Song s : songAdapter.filterList) {
            if (song.isRemote()) {
                // YouTube ids are compared ignoring case. A remote song never matches a library
                // row, even if their data ids are equal.
                if (s.isRemote() && s.getYoutubeId().equalsIgnoreCase(song.getYoutubeId())) {
                    return s;
                }
            } else if (!s.isRemote() && s.getDataId() == song.getDataId()) {
                return s;
            }
        }
        return null;
    }

    /**
     * Used while this list is the current playlist.
     */
    private void setPlayingMode() {
        binding.btnPlayAll.setText("OYNATMAYI DURDUR");
        binding.btnPlayAll.setSelected(true);
        binding.btnPlayAll.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Used for any other playlist, including null.
     */
    private void setPlayAllMode() {
        binding.btnPlayAll.setText("TÜMÜNÜ OYNAT");
        binding.btnPlayAll.setSelected(false);
        binding.btnPlayAll.setTextColor(Color.parseColor("#e0e0e0"));
    }

    @Override
    public void onPlaylistChanged(Playlist changed) {
        // Changes are ignored until the views and playlist exist, and after onCreate closed the
        // screen for a null playlist.
        if (binding == null || playlist == null) {
            return;
        }
        if (isThisPlaylist(changed)) {
            setPlayingMode();
        } else {
            setPlayAllMode();
        }
    }

    @Override
    public void updatePlayState(int playState) {
        // None, stopped and buffering reset the row to none; paused, playing and error are copied
        // to it; any other value is ignored.
        if (getCurrentSong() == null) {
            return;
        }
        switch (playState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_BUFFERING:
                getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                // notifySong redraws just that row.
                songAdapter.notifySong(getCurrentSong());
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_ERROR:
                getCurrentSong().setPlayState(playState);
                songAdapter.notifySong(getCurrentSong());
                break;
        }
    }

    @Override
    public void publishProgress(SongLoadingStatus loadingStatus, Song song, String progress) {
        // A remote song shows STATE_PLAYING as soon as it is clicked, before the player reports.
        if (loadingStatus == SongLoadingStatus.CLICKED && song != null && song.isRemote()) {
            // findSong returns null when the song is not in this list. focus(null) then resets the
            // previous row, and the null check below skips the update.
            focus(findSong(song));
            if (getCurrentSong() != null) {
                getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PLAYING);
                songAdapter.notifySong(getCurrentSong());
            }
        }
    }

    /**
     * Makes the row the current song; the previous current row goes back to STATE_NONE.
     */
    private void focus(Song song) {
        Song previous = getCurrentSong();
        // The check compares object identity, so refocusing the same row does not reset it.
        if (previous != null && previous != song) {
            previous.setPlayState(PlaybackStateCompat.STATE_NONE);
            songAdapter.notifySong(previous);
        }
        setCurrentSong(song);
    }

    @Override
    public void playCurrent(int playState, Song current) {
        // The player's song is matched to this list's own row. When the song is not in this list,
        // the highlight is cleared.
        focus(findSong(current));
    }

    @Override
    public void playNext(int playState, Song next) {
        focus(findSong(next));
    }

    @Override
    public void playPrevious(int playState, Song previous) {
        focus(findSong(previous));
    }

    @Override
    public void onSongRenamed(Song song, boolean bulk) {
        Song own = findSong(song);
        if (own != null) {
            // Only the title is copied from the renamed song; the rest of the row is unchanged.
            own.setTitle(song.getTitle());
            songAdapter.notifySong(own);
        }
    }

    @Override
    public void onSongDeleted(Song song, boolean bulk) {
        // Only library songs can be deleted, and they only appear in the library lists.
        if (songAdapter != null && !song.isRemote() && playlist.isOfflinePlaylist()) {
            if (getCurrentSong() != null && getCurrentSong().getDataId() == song.getDataId()) {
                // Clearing the current row keeps later play-state updates from writing to a
                // removed row.
                setCurrentSong(null);
            }
            songAdapter.removeSongById(song.getDataId());
            // Refreshes the count and the empty text after the removal.
            updateCount();
        }
    }
}
