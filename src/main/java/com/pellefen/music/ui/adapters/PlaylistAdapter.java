/*
 * Keeps its own copy of the playlists, filled by refreshPlaylists, and uses playlist ids as item
 * ids for stable-id use. Each bind reads PM to choose the colour and the play or pause icon, so a
 * notify is needed to follow playback. All three click handlers find the row's playlist at click
 * time through playlistAt and forward it to the single PlaylistClickListener.
 */
package com.pellefen.music.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;

import java.util.ArrayList;

/**
 * Lists the phone's playlists. Each row has the name, a play button and an options button; the
 * playlist that is playing shows a pause icon and the accent colour. In picking mode (a dialog
 * that only asks for a playlist) the play and options buttons are hidden and a tap picks.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    /**
     * refreshPlaylists replaces the contents of this list, never the list itself.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private boolean isPicking;
    private Context context;
    private PlaylistClickListener playlistClickListener;
    private int nameColor, playingColor;

    public PlaylistAdapter(boolean isPicking, Context context, PlaylistClickListener playlistClickListener) {
        this.isPicking = isPicking;
        this.context = context;
        this.playlistClickListener = playlistClickListener;
        nameColor = Color.parseColor("#FFFFFF");
        playingColor = context.getResources().getColor(R.color.colorAccent);
    }

    /**
     * Copies the playlists into the adapter's own list and redraws it.
     */
    public void refreshPlaylists(ArrayList<Playlist> playlists) {
        // Because the playlists are copied, later changes to the caller's list do not reach the
        // adapter until the next refresh.
        this.playlists.clear();
        this.playlists.addAll(playlists);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids rely on these playlist ids being distinct.
        return playlists.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        holder.txtName.setText(playlist.getName());

        boolean playing = isPlaying(playlist);
        holder.txtName.setTextColor(playing ? playingColor : nameColor);
        holder.btnPlay.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        // Picking mode hides both buttons, leaving only the row tap.
        holder.btnPlay.setVisibility(isPicking ? View.GONE : View.VISIBLE);
        holder.btnOptions.setVisibility(isPicking ? View.GONE : View.VISIBLE);
    }

    /**
     * A stored playlist is the playing one when the player's playlist is offline with the same id.
     */
    private boolean isPlaying(Playlist playlist) {
        if (PM.get() == null || PM.get().currentPlaylist == null) return false;
        Playlist current = PM.get().currentPlaylist;
        // Only offline playlists match, so an online playlist with the same id is never shown as
        // playing here.
        return current.isOfflinePlaylist() && current.getId() == playlist.getId();
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView btnPlay;
        TextView txtName, btnOptions;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.text_playlistName);
            btnPlay = itemView.findViewById(R.id.btn_play);
            btnOptions = itemView.findViewById(R.id.btn_options);

            // The playlist is looked up at click time; NO_POSITION is ignored.
            itemView.setOnClickListener(v -> {
                Playlist playlist = playlistAt(getAdapterPosition());
                if (playlist != null) playlistClickListener.onPlaylistClicked(playlist);
            });
            btnOptions.setOnClickListener(v -> {
                Playlist playlist = playlistAt(getAdapterPosition());
                if (playlist != null) playlistClickListener.onPlaylistOptionsClicked(playlist, v);
            });
            btnPlay.setOnClickListener(v -> {
                Playlist playlist = playlistAt(getAdapterPosition());
                if (playlist != null) playlistClickListener.onPlaylistPlayed(playlist);
            });
        }
    }

    private Playlist playlistAt(int position) {
        // Covers NO_POSITION (-1) and positions left over after the list shrank; for example,
        // position 5 in a list of 3 gives null.
        return position >= 0 && position < playlists.size() ? playlists.get(position) : null;
    }

    /**
     * In picking mode only onPlaylistClicked can fire, because the other two buttons are hidden.
     */
    public interface PlaylistClickListener {
        void onPlaylistClicked(Playlist playlist);

        void onPlaylistOptionsClicked(Playlist playlist, View view);

        void onPlaylistPlayed(Playlist playlist);
    }
}
