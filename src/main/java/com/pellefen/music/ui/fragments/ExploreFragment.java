/*
 * Shows a grid of online playlists fetched through ApiClient. init builds the adapter over the
 * showables list and a two-column grid in which some view types span both columns. execution
 * fetches playlists and appends the first as a featured entry, then one header, then the rest.
 * Playlist change notices redraw at once while the fragment is started; otherwise they set refresh
 * so the next onStart redraws.
 */
package com.pellefen.music.ui.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.PlaylistsCallback;
import com.pellefen.music.api.responses.PlaylistsResponse;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Header;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.utils.PlaylistType;
import com.pellefen.music.backend.utils.Showable;
import com.pellefen.music.databinding.FragmentExploreBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.adapters.HomeGeneralAdapter;
import com.pellefen.music.ui.core.BaseMusicFragment;

import java.util.ArrayList;

public class ExploreFragment extends BaseMusicFragment<FragmentExploreBinding, MainActivity> {

    private HomeGeneralAdapter recyclerAdapter;
    private ArrayList<Showable> showables;

    /**
     * Set when a playlist change arrives while stopped; onStart consumes and clears it.
     */
    public boolean refresh = false;
    /**
     * True between onStart and onStop; decides whether onPlaylistChanged redraws now or defers.
     */
    private boolean isVisible = false;

    private int counter = 0;

    @Override
    public void onPlaylistChanged(Playlist playlist) {
        if(isVisible) {
            recyclerAdapter.notifyDataSetChanged();
        } else {
            refresh = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;

        if(refresh) {
            recyclerAdapter.notifyDataSetChanged();
            refresh = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore;
    }

    @Override
    public boolean unSubscribeWhenDestroyed() {
        return false;
    }

    @Override
    public boolean init() {
        initRecyclerView();

        return true;
    }

    private void initRecyclerView() {
        showables = new ArrayList<>();

        //Set Adapter
        recyclerAdapter = new HomeGeneralAdapter(activity(), this, showables, position -> {
            // Looks the clicked item up in the adapter's own list; only Playlist items open a
            // screen, so header rows do nothing when clicked.
            Showable temp = recyclerAdapter.playlistResponseList.get(position);

            if (temp instanceof Playlist)
                PM.showPlaylist(activity(), (Playlist) temp);
        }).setGlideRequests(GlideApp.with(this));

        binding().HomePlaylistRecyclerView.setAdapter(recyclerAdapter);

        //create LayoutManager for recyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Types 0 and 2, and any unknown type, take both columns; type 1 takes one, so two such
        // cards share a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (recyclerAdapter.getItemViewType(position)){
                    case 0:
                    case 2:
                        return 2;
                    case 1:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        //set LayoutManager to recyclerView
        binding().HomePlaylistRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void execution() {
        ApiClient.getPlaylists(new PlaylistsCallback() {
            @Override
            public void onResult(String result, ArrayList<PlaylistsResponse.SearchPlaylist> playlists) {
                // i marks the first result, which becomes the ONLINE_FEATURED entry; the header
                // goes in once before the second. Example: three results give featured, header,
                // second, third; an empty list adds nothing.
                int i = 0;
                boolean isHeaderAdded = false;
                for (PlaylistsResponse.SearchPlaylist playlist : playlists) {
                    if(i == 0) {
                        // Art URL is Config.PLAYLIST_ART_BASE_URL with the response's art value
                        // appended.
                        showables.add(new Playlist(playlist.id, playlist.yid, playlist.name, Config.PLAYLIST_ART_BASE_URL + playlist.art)
                                .setType(PlaylistType.ONLINE_FEATURED)
                                .setExplanation(playlist.explanation));
                        isHeaderAdded = false;
                    } else {
                        if(!isHeaderAdded) {
                            showables.add(new Header().setTitle("Tüm Listeler"));
                            isHeaderAdded = true;
                        }

                        showables.add(new Playlist(playlist.id, playlist.yid, playlist.name, Config.PLAYLIST_ART_BASE_URL + playlist.art)
                                .setExplanation(playlist.explanation));
                    }
                    i++;
                }

                binding().LoadingView.setVisibility(View.GONE);

                // Items are appended to the list the adapter already holds, so one full notify
                // afterwards shows them all.
                activity().runOnUiThread(() -> recyclerAdapter.notifyDataSetChanged());
            }

            @Override
            public void onError(String error) {
                binding().LoadingView.setVisibility(View.GONE);
                Toast.makeText(activity(), "Sunucuya ulaşılamadı", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getChart(int requestCode, String title) {
    }
}
