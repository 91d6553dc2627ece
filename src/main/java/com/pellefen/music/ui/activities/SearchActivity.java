/*
 * Shows online search results for the query passed in the "q" extra and plays them through PM.
 * onCreate builds the list and buttons, then starts run() on a new thread, which calls search. The
 * ApiClient callback in search retries on a null list and closes the screen on an empty list or an
 * error. Otherwise it turns each RawSongData into a REMOTE Song on another thread, adds it to
 * songAdapter, and refreshes the adapter on the UI thread. Played results become a temporary
 * playlist named after the query, and whether that playlist is current decides the play-all
 * button's mode. The overridden player callbacks record the current song and copy playback states
 * onto its row.
 */
package com.pellefen.music.ui.activities;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.SearchCallback;
import com.pellefen.music.api.responses.RawSongData;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.PlaylistType;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;
import com.pellefen.music.databinding.ActivitySearchBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.adapters.SongAdapter;
import com.pellefen.music.ui.core.BaseMusicActivity;

import java.util.ArrayList;

/**
 * Runnable lets onCreate start the first search with new Thread(this), so the ApiClient request
 * begins off the UI thread.
 */
public class SearchActivity extends BaseMusicActivity implements Runnable {

    ActivitySearchBinding binding;
    /**
     * Counter for the ids given to result songs. As an activity field it keeps rising across
     * search calls, so the first song gets 0 and the next gets 1, and no two results on one screen
     * share an id.
     */
    private int dataId = 0;
    /**
     * Search text from the "q" extra. It names the temporary playlist and is compared with
     * playlist names ignoring case, so "Rock" and "rock" count as the same list.
     */
    private String query = "";
    /**
     * Row callbacks from songAdapter: taps start playback through PM, and option and download
     * requests open PM's menu or song view for this activity.
     */
    SongAdapter.SongListener songListener = new SongAdapter.SongListener() {
        @Override
        public void onSongClicked(Song song) {
            // The song is played without replacing the playlist only when the current playlist has
            // the temporary id, the OFFLINE type and a name equal to the query ignoring case.
            if (PM.get().currentPlaylist != null && PM.get().currentPlaylist.getType() == PlaylistType.OFFLINE
                    && PM.get().currentPlaylist.getId() == Config.PLAYLIST_TEMP_ID
                    && PM.get().currentPlaylist.getName().equalsIgnoreCase(query)) {
                PM.playSong(song);
            } else {
                // Otherwise the adapter's filterList is installed as a new temporary
                // ONLINE_DEFAULT playlist named after the query, and this happens before playSong
                // is called.
                PM.setPlaylist(new Playlist(Config.PLAYLIST_TEMP_ID,query, PlaylistType.ONLINE_DEFAULT), songAdapter.filterList);
                PM.playSong(song);
            }
        }

        @Override
        public void onSongOptionsRequest(Song song, View view) {
            PM.showMenuForSong(SearchActivity.this,view,song,false);
        }

        @Override
        public void onSongDownloadRequest(Song song, View view) {
            PM.showSong(SearchActivity.this,song);
        }
    };
    SongAdapter songAdapter;

    /**
     * Steps run in order: read the query, build the adapter and list, wire the buttons, show the
     * loading view, restore the button mode, and only then start the search thread, so results are
     * delivered to an adapter that already exists.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.activity_search);
        binding = DataBindingUtil.setContentView(SearchActivity.this,R.layout.activity_search);
        if (getIntent() == null || getIntent().getStringExtra("q") == null){
            finish();
        }
        query = getIntent().getStringExtra("q");
        // The query is shown wrapped in backticks, so "rock" appears as `rock`.
        binding.txtLargeTitle.setText(String.format("`%s`",query));
        songAdapter = new SongAdapter(SearchActivity.this,getApplicationContext(),songListener).setGlideRequests(GlideApp.with(getApplicationContext()));

        binding.RecyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(binding.RecyclerView.getContext(),
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).getOrientation());

        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding.RecyclerView.addItemDecoration(mDividerItemDecoration);
        binding.RecyclerView.setHasFixedSize(true);
        binding.RecyclerView.setNestedScrollingEnabled(false);
        binding.RecyclerView.setItemViewCacheSize(20);
        binding.RecyclerView.setDrawingCacheEnabled(true);
        binding.RecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // RecyclerView accepts a change to stable ids only while the adapter has no observers, so
        // this call has to stay ahead of setAdapter.
        songAdapter.setHasStableIds(true);
        binding.RecyclerView.setAdapter(songAdapter);

        // Swallows clicks so the list underneath stays untouchable while loading
        binding.LoadingView.setOnClickListener(view -> {

        });
        binding.btnBack.setOnClickListener(view -> finish());
        binding.btnPlayAll.setOnClickListener(view -> {
            // Anything other than this query's -996 ONLINE_DEFAULT playlist is replaced by the
            // current results, and playback starts at the first one.
            if (PM.get().currentPlaylist == null || PM.get().currentPlaylist.getType() != PlaylistType.ONLINE_DEFAULT
                    || PM.get().currentPlaylist.getId() != Config.PLAYLIST_TEMP_ID || !PM.get().currentPlaylist.getName().equalsIgnoreCase(query)) {
                PM.setPlaylist(new Playlist(Config.PLAYLIST_TEMP_ID,query, PlaylistType.ONLINE_DEFAULT), songAdapter.filterList);
                PM.playSong(songAdapter.filterList.get(0));
            } else {
                // When this query's list is already the playlist, the same button stops the
                // player, which matches the stop text that setPlayingMode gives it.
                PM.stopPlayer();
            }

        });
        // Stays visible until the first batch of results is in the adapter; run() passes
        // hideLoadingView as true for that.
        binding.LoadingView.setVisibility(View.VISIBLE);
        setPlayerView(binding.SmallPlayer);
        setDownloadView(binding.DownloadView);
        // If this query's temporary ONLINE_DEFAULT list is already playing when the screen opens,
        // the button starts in stop mode; later changes arrive through onPlaylistChanged.
        if (PM.get().currentPlaylist != null && PM.get().currentPlaylist.getType() == PlaylistType.ONLINE_DEFAULT && PM.get().currentPlaylist.getId() == Config.PLAYLIST_TEMP_ID && PM.get().currentPlaylist.getName().equalsIgnoreCase(query)){
            setPlayingMode();
        }

        new Thread(this).start();
    }

    @Override
    public void run() {
        search(query,true);
    }

    /**
     * hideLoadingView is passed unchanged through retries and decides whether the loading view is
     * hidden after the adapter refresh.
     */
    private void search(String query,boolean hideLoadingView){
        ApiClient.getSearchResult(query, new SearchCallback() {
            @Override
            public void onResult(String message, String resultQuery, ArrayList<RawSongData> list) {
                // A null list means the server could not be reached; the search is retried three
                // seconds later, while this screen shows.
                if (list == null){
                    Toast.makeText(getApplicationContext(),"Sunucuya ulaşılamadı. Tekrar deneniyor...",Toast.LENGTH_SHORT).show();
                    // Posting through LoadingView puts the retry on the UI thread's queue with the
                    // same query and flag, and it repeats as long as the list keeps coming back
                    // null.
                    binding.LoadingView.postDelayed(() -> search(query,hideLoadingView), 3000);
                    return;
                }
                if (list.size() == 0){
                    // Both the toast and finish go through runOnUiThread, so they run on the UI
                    // thread whichever thread delivers the callback.
                    runOnUiThread(() -> {
                        Toast.makeText(SearchActivity.this, "Herhangi bir sonuç bulunamadı :(", Toast.LENGTH_SHORT).show();
                        finish();
                    });
                    return;
                }

                // Conversion runs on its own thread. Each song is added with false passed to
                // addSong, and the adapter is refreshed once on the UI thread after the whole list
                // is in.
                Thread thread = new Thread(() -> {
                    for (RawSongData data : list){
                        Song song = new Song();
                        song.setTitle(data.title);
                        song.setYoutubeId(data.id);
                        song.setHighResCoverUrl(data.artHigh);
                        song.setLowResCoverUrl(data.artLow);
                        song.setSongSource(0);
                        song.setDataId(dataId++);
                        song.setChannel(data.channelTitle);
                        song.setSongDownloadStatus(SongDownloadStatus.REMOTE);
                        // The song the player already has in focus gets STATE_PLAYING, the same
                        // state publishProgress sets on CLICKED.
                        if (PM.isSongFocused(song)) {
                            song.setPlayState(PlaybackStateCompat.STATE_PLAYING);
                        } else {
                            song.setPlayState(PlaybackStateCompat.STATE_NONE);
                        }

                        song.setDataUrl("");
                        song.setDuration("");
                        songAdapter.addSong(song,false);

                    }
                    runOnUiThread(() -> {
                        songAdapter.refreshSongs();
                        if (hideLoadingView) {
                            binding.LoadingView.setVisibility(View.GONE);
                        }

                    });

                });
                thread.start();

            }

            @Override
            public void onError(String error) {
                Toast.makeText(SearchActivity.this, "Herhangi bir sonuç bulunamadı :(", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Stop mode: the button is selected and shows the stop text in the accent color, matching the
     * play-all branch that calls stopPlayer.
     */
    private void setPlayingMode(){
        binding.btnPlayAll.setText("OYNATMAYI DURDUR");
        binding.btnPlayAll.setSelected(true);
        binding.btnPlayAll.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Play-all mode: the button is unselected with #e0e0e0 text, and a click then installs the
     * results as the playlist.
     */
    private void setPlayAllMode(){
        binding.btnPlayAll.setText("SONUÇLARI OYNAT");
        binding.btnPlayAll.setSelected(false);
        binding.btnPlayAll.setTextColor(Color.parseColor("#e0e0e0"));
    }

    /**
     * Playing mode is chosen only for an ONLINE_DEFAULT playlist with the temporary id whose name
     * equals the query ignoring case. A null playlist, another type, another id or another name
     * all give play-all mode. For the query "rock", a temporary list named "Rock" selects stop
     * mode.
     */
    @Override
    public void onPlaylistChanged(Playlist playlist) {
        if (playlist != null && playlist.getType() == PlaylistType.ONLINE_DEFAULT) {
            if (playlist.getId() == Config.PLAYLIST_TEMP_ID) {
                if (playlist.getName().equalsIgnoreCase(query)) {
                    setPlayingMode();
                } else {
                    setPlayAllMode();
                }
            } else {
                setPlayAllMode();
            }
        } else {
            setPlayAllMode();
        }
    }

    /**
     * Each case acts on getCurrentSong, the song last recorded by publishProgress or the play
     * callbacks, and the state is dropped when none is recorded. notifySong passes that single
     * song back to the adapter after its state changes.
     */
    @Override
    public void updatePlayState(int playState) {
        // None, stopped and buffering all reset the row to none; paused, playing and error are
        // copied to it; any other value is ignored.
        switch (playState){
            case PlaybackStateCompat.STATE_NONE:{
                if (getCurrentSong() != null){
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_STOPPED:{
                if (getCurrentSong() != null){
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED:{
                if (getCurrentSong() != null){
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PAUSED);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING:{
                if (getCurrentSong() != null){
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PLAYING);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_BUFFERING:{
                if (getCurrentSong() != null){
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_NONE);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
            case PlaybackStateCompat.STATE_ERROR:{
                if (getCurrentSong() != null){
                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_ERROR);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
        }
    }

    @Override
    public void publishProgress(SongLoadingStatus loadingStatus, Song song, String progress) {
        switch (loadingStatus){
            // Only remote songs are marked here; the row shows STATE_PLAYING before the player
            // reports any state.
            case CLICKED:{
                if ( song.isRemote()) {
                    // The clicked song is recorded first, so later updatePlayState calls change
                    // this same row.
                    setCurrentSong(song);

                    getCurrentSong().setPlayState(PlaybackStateCompat.STATE_PLAYING);
                    songAdapter.notifySong(getCurrentSong());
                }
                break;
            }
        }
    }

    /**
     * playCurrent, playNext and playPrevious only record the song the player moved to. position is
     * not used, and the row's state changes when updatePlayState follows.
     */
    @Override
    public void playCurrent(int position, Song current) {
        setCurrentSong(current);
    }

    @Override
    public void playNext(int position, Song next) {
        setCurrentSong(next);
    }

    @Override
    public void playPrevious(int position, Song previous) {
        setCurrentSong(previous);
    }
}
