/*
 * Shows the saved playlists in a one-column list and reports the one the user taps to a
 * SelectPlaylistListener, then closes itself. The title is only stored by setTitle and is written
 * to the title view when onDialogCreated runs, so it must be set before then. Playlists are loaded
 * synchronously from PlaylistLoader while the views are built; when there are none, the dialog
 * dismisses itself and shows a short toast.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellefen.music.R;
import com.pellefen.music.backend.dataloaders.PlaylistLoader;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.ui.adapters.PlaylistAdapter;

import java.util.ArrayList;

public class SelectPlaylistDialog extends BaseDialog {

    private Activity activity;

    private ImageView btnCancel;
    private TextView txtTitle;
    private String title;

    private RecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;
    private ArrayList<Playlist> playlistArrayList;

    private SelectPlaylistListener selectPlaylistListener;

    public SelectPlaylistDialog(
            @NonNull Activity activity,
            SelectPlaylistListener selectPlaylistListener) {

        super(activity);

        this.activity = activity;
        // Every playlist choice goes out through this listener; the dialog returns no other
        // result.
        this.selectPlaylistListener = selectPlaylistListener;
    }

    /**
     * Returns this so calls can be chained. The value reaches the title view only in
     * onDialogCreated, and the shown code does not read it after that.
     */
    public SelectPlaylistDialog setTitle(String title) {
        this.title = title;

        return this;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_select_playlist;
    }

    @Override
    void onDialogCreated() {

        playlistArrayList = new ArrayList<>();

        btnCancel = findViewById(R.id.btnCancel);
        txtTitle = findViewById(R.id.txtTitle);
        recyclerView = findViewById(R.id.RecyclerView);

        txtTitle.setText(title);

        btnCancel.setOnClickListener(v -> dismiss());

        // All three callbacks behave the same way: tapping the row, its options button or its play
        // action each selects that playlist and closes the dialog.
        playlistAdapter = new PlaylistAdapter(true, getContext(), new PlaylistAdapter.PlaylistClickListener() {
            @Override
            public void onPlaylistClicked(Playlist playlist) {
                selectPlaylistListener.onPlaylistSelected(playlist);
                SelectPlaylistDialog.this.dismiss();
            }

            @Override
            public void onPlaylistOptionsClicked(Playlist playlist, View view) {
                selectPlaylistListener.onPlaylistSelected(playlist);
                SelectPlaylistDialog.this.dismiss();
            }

            @Override
            public void onPlaylistPlayed(Playlist playlist) {
                selectPlaylistListener.onPlaylistSelected(playlist);
                SelectPlaylistDialog.this.dismiss();
            }
        });

        // A GridLayoutManager with a span count of 1 lays rows out like a vertical list. It
        // extends LinearLayoutManager, so the cast below is valid and gives VERTICAL for the
        // divider.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .getOrientation()
        );
        dividerItemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Stable ids must be set before setAdapter, because RecyclerView throws if this changes
        // once the adapter has observers.
        playlistAdapter.setHasStableIds(true);

        recyclerView.setAdapter(playlistAdapter);

        // The cast assumes getPlaylists returns an ArrayList at runtime; any other List type would
        // throw ClassCastException here.
        ArrayList<Playlist> playlists = (ArrayList<Playlist>) PlaylistLoader.getPlaylists(activity);
        // An empty result closes the dialog at once and tells the user why; the adapter is still
        // given the empty list below.
        if (playlists.size() <= 0) {
            dismiss();
            Toast.makeText(activity, "Henüz bir çalma listen yok", Toast.LENGTH_SHORT).show();
        }

        playlistAdapter.refreshPlaylists(playlists);
    }

    public interface SelectPlaylistListener {
        void onPlaylistSelected(Playlist playlist);
    }


}
