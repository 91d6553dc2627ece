/*
 * Maps a mixed list of Showable items to three row layouts by checking each item's class and
 * playlist type: playlists become featured cards or tiles, and anything else becomes a header.
 * Binding fills in the name, an optional explanation and the art. The art loads through the
 * GlideRequests given to setGlideRequests, or through the fragment when none was given. Taps on
 * playlist rows report only the adapter position, so the caller looks the item up in its own list.
 * Playing state is read from PM at bind time, so the caller must notify the adapter for the colour
 * to change.
 */
package com.pellefen.music.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Header;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.utils.PlaylistType;
import com.pellefen.music.backend.utils.Showable;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.GlideRequests;

import java.util.ArrayList;

/**
 * The explore grid: the featured playlist as a wide card (type 0), the other API playlists as
 * tiles (type 1) and section headers (type 2). It shows the caller's list itself, so items the
 * caller adds show after a notify. The playlist that is playing is marked with the accent colour.
 */
public class HomeGeneralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FEATURED = 0, TYPE_PLAYLIST = 1, TYPE_HEADER = 2;

    public ArrayList<Showable> playlistResponseList;
    private Activity activity;
    private Fragment fragment;
    private OnItemClickListener onItemClickListener;
    private GlideRequests glideRequests;
    private int nameColor, playingColor;

    public HomeGeneralAdapter(Activity activity, Fragment fragment, ArrayList<Showable> playlistResponseList, OnItemClickListener onItemClickListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.playlistResponseList = playlistResponseList;
        this.onItemClickListener = onItemClickListener;
        // Names are white unless the playlist is playing.
        nameColor = Color.parseColor("#FFFFFF");
        playingColor = activity.getResources().getColor(R.color.colorAccent);
    }

    /**
     * Optional; without it every bind falls back to GlideApp.with(fragment). Returns this so the
     * call can be chained.
     */
    public HomeGeneralAdapter setGlideRequests(GlideRequests glideRequests) {
        this.glideRequests = glideRequests;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Any Showable that is not a Playlist, not only a Header, gets the header layout.
        Showable showable = playlistResponseList.get(position);
        if (showable instanceof Playlist) {
            // Only ONLINE_FEATURED gets the wide card; every other playlist type is shown as a
            // tile.
            return ((Playlist) showable).getType() == PlaylistType.ONLINE_FEATURED ? TYPE_FEATURED : TYPE_PLAYLIST;
        }
        return TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return playlistResponseList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_FEATURED:
                return new PlaylistViewHolder(inflater.inflate(R.layout.item_home_featured, parent, false));
            case TYPE_PLAYLIST:
                return new PlaylistViewHolder(inflater.inflate(R.layout.item_home_playlist, parent, false));
            // default covers TYPE_HEADER and any unknown type.
            default:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_home_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Showable showable = playlistResponseList.get(position);
        // The holder class matches getItemViewType. A non-Header item in a header row gets an
        // empty title.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).txtTitle.setText(showable instanceof Header ? ((Header) showable).getTitle() : "");
            return;
        }
        // Non-header rows only come from Playlist items, so this cast follows from
        // getItemViewType.
        Playlist playlist = (Playlist) showable;
        PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
        playlistHolder.txtName.setText(playlist.getName());
        playlistHolder.txtName.setTextColor(isPlaying(playlist) ? playingColor : nameColor);
        // Only layouts that contain text_playlistExplanation get one; in the other layout
        // findViewById returned null.
        if (playlistHolder.txtExplanation != null) {
            String explanation = playlist.getExplanation();
            playlistHolder.txtExplanation.setText(explanation != null ? explanation : "");
            // An empty explanation is hidden like a missing one, so "" gives GONE.
            playlistHolder.txtExplanation.setVisibility(explanation != null && !explanation.isEmpty() ? View.VISIBLE : View.GONE);
        }
        GlideRequests requests = glideRequests != null ? glideRequests : GlideApp.with(fragment);
        // The default art shows while loading and also when the load fails, including for a null
        // art URL.
        requests.load(playlist.getArt())
                .placeholder(R.drawable.bg_default_album_art)
                .error(R.drawable.bg_default_album_art)
                .centerCrop()
                .into(playlistHolder.imgArt);
    }

    /**
     * An API playlist is the playing one when the player's playlist is an online one with the
     * same id and yid.
     */
    private boolean isPlaying(Playlist playlist) {
        // The null checks cover a PM that has not been created yet and a player with no playlist.
        if (PM.get() == null || PM.get().currentPlaylist == null) return false;
        Playlist current = PM.get().currentPlaylist;
        // yid must be non-null and equal as well. Equal ids with a null yid on the player's
        // playlist do not count.
        return !current.isOfflinePlaylist() && current.getId() == playlist.getId()
                && current.getYid() != null && current.getYid().equals(playlist.getYid());
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView imgArt;
        TextView txtName, txtExplanation;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            imgArt = itemView.findViewById(R.id.img_playlistArt);
            txtName = itemView.findViewById(R.id.text_playlistName);
            txtExplanation = itemView.findViewById(R.id.text_playlistExplanation);
            // NO_POSITION, which occurs while a row is being removed or rebound, is ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClicked(getAdapterPosition());
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.text_headerTitle);
        }
    }

    /**
     * Gets the adapter position of the tapped playlist; headers are not clickable.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
