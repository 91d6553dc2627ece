/*
 * Keeps two lists. songList holds the full set and is written under its own lock because songs may
 * arrive from a worker thread. filterList holds the rows the RecyclerView reads and is touched
 * only on the UI thread. Filtering builds a new row list from a locked pass over songList and
 * swaps it into filterList together with the text it used, so later inserts and refreshes apply
 * the same text. Row edits change both lists so that a rebuild gives the same rows, and click
 * handlers look the song up by position at tap time.
 */
package com.pellefen.music.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongUtils;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.GlideRequests;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists songs with their art, channel and duration, play state, an options button and, for remote
 * songs, a download button. songList holds every song; filterList is what is shown, the songs
 * whose title contains the current filter text (case-insensitive). Songs added with addSong(song,
 * false), possibly from a worker thread, show after refreshSongs() on the UI thread.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements Filterable {

    /**
     * Every song, in insertion order. All access goes through synchronized (songList), since
     * addSong(song, false) may run off the UI thread.
     */
    private final ArrayList<Song> songList = new ArrayList<>();
    /**
     * The rows on screen, in order. Positions given to the listener and to getSongAt are indexes
     * in this list.
     */
    public ArrayList<Song> filterList = new ArrayList<>();
    /**
     * The text last applied by the filter. Empty matches every song, so all rows show until a
     * filter is published.
     */
    private String filterText = "";

    protected Activity activity;
    protected Context context;
    protected SongListener songListener;
    private GlideRequests glideRequests;
    /**
     * titleColor is for idle rows, focusedColor (the accent color) is for playing, buffering or
     * paused rows, and errorColor is for the error state.
     */
    private int titleColor, focusedColor, errorColor;

    /**
     * The context is used here at once to read the accent color, so it must not be null. The
     * activity may be null; see onCreateViewHolder.
     */
    public SongAdapter(Activity activity, Context context, SongListener songListener) {
        this.activity = activity;
        this.context = context;
        this.songListener = songListener;
        titleColor = Color.parseColor("#FFFFFF");
        focusedColor = context.getResources().getColor(R.color.colorAccent);
        errorColor = Color.parseColor("#FFCDD2");
    }

    public SongAdapter setGlideRequests(GlideRequests glideRequests) {
        this.glideRequests = glideRequests;
        return this;
    }

    /**
     * With notify false the song only joins songList, so this is safe off the UI thread; it shows
     * after refreshSongs(). With notify true it must run on the UI thread and shows at once if
     * it matches the filter.
     */
    public void addSong(Song song, boolean notify) {
        synchronized (songList) {
            songList.add(song);
        }
        // The new row goes at the end, which matches its place as the last entry of songList, so
        // the inserted position is the last index of filterList.
        if (notify && matches(song, filterText)) {
            filterList.add(song);
            notifyItemInserted(filterList.size() - 1);
        }
    }

    /**
     * Rebuilds the shown rows from songList with the current filter text. UI thread only.
     */
    public void refreshSongs() {
        // filterSongs copies the matching songs under the lock, so the clear and refill below run
        // without holding it.
        ArrayList<Song> result = filterSongs(filterText);
        filterList.clear();
        filterList.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows of this song. The song may be another instance of a listed one (the
     * player's copy): the listed one takes its title and play state. A song that starts playing
     * clears the play state of every other row, so only one row shows as playing.
     */
    public void notifySong(Song song) {
        if (song == null) return;
        // Example: row 0 is playing (state 3), and notifySong is called with the row 2 song now
        // playing. Row 2 takes the new state and is redrawn, and row 0 is reset to STATE_NONE and
        // redrawn. A song passed with STATE_NONE leaves the other rows untouched.
        for (int i = 0; i < filterList.size(); i++) {
            Song listed = filterList.get(i);
            if (isSameSong(listed, song)) {
                // Values are copied only when the song is another instance, because
                // onBindViewHolder reads the listed object.
                if (listed != song) {
                    listed.setTitle(song.getTitle());
                    listed.setPlayState(song.getPlayState());
                }
                notifyItemChanged(i);
            } else if (song.getPlayState() != PlaybackStateCompat.STATE_NONE && listed.getPlayState() != PlaybackStateCompat.STATE_NONE) {
                listed.setPlayState(PlaybackStateCompat.STATE_NONE);
                notifyItemChanged(i);
            }
        }
    }

    public Song getSongAt(int position) {
        return filterList.get(position);
    }

    /**
     * Removes the row at this position from both lists. The caller refreshes the view.
     */
    public void removeSongAt(int position) {
        // ArrayList.remove(Object) drops the first entry of songList that is equal to this song.
        Song song = filterList.remove(position);
        synchronized (songList) {
            songList.remove(song);
        }
    }

    /**
     * Inserts the song at this row position. In songList it goes before the row that now follows
     * it, or at the end, so a later refreshSongs() keeps the order. The caller refreshes the view.
     */
    public void addSongTo(int position, Song song) {
        // Clamped to 0..size, so an out-of-range position inserts at the start or the end instead
        // of throwing.
        position = Math.max(0, Math.min(position, filterList.size()));
        filterList.add(position, song);
        synchronized (songList) {
            // Example: songList is [A, B, C] with B filtered out, so filterList is [A, C].
            // addSongTo(1, X) makes filterList [A, X, C]. The row after X is C, at songList index
            // 2, so songList becomes [A, B, X, C]. When there is no following row, or it is not
            // found, X is appended.
            int index = position + 1 < filterList.size() ? songList.indexOf(filterList.get(position + 1)) : -1;
            if (index == -1) {
                songList.add(song);
            } else {
                songList.add(index, song);
            }
        }
    }

    public void clearSongs() {
        synchronized (songList) {
            songList.clear();
        }
        filterList.clear();
    }

    /**
     * Removes every song with this data id and redraws the list.
     */
    public void removeSongById(long dataId) {
        synchronized (songList) {
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited.
            for (int i = songList.size() - 1; i >= 0; i--) {
                if (songList.get(i).getDataId() == dataId) {
                    songList.remove(i);
                }
            }
        }
        // Also backwards, so each notifyItemRemoved(i) gets the index the row had just before its
        // own removal, as a sequence of single removals requires.
        for (int i = filterList.size() - 1; i >= 0; i--) {
            if (filterList.get(i).getDataId() == dataId) {
                filterList.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Only used when the caller enables stable ids; data ids are distinct within a screen.
     */
    @Override
    public long getItemId(int position) {
        return filterList.get(position).getDataId();
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    protected int getRowLayoutId() {
        return R.layout.item_song;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the activity when there is one and otherwise the parent's context, since
        // SelectableSongAdapter passes no activity.
        LayoutInflater inflater = LayoutInflater.from(activity != null ? activity : parent.getContext());
        return new SongViewHolder(inflater.inflate(getRowLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        Song song = filterList.get(position);
        holder.txtTitle.setText(song.getTitle());
        holder.txtDesc.setText(getDescription(song));

        // Falls back to a request tied to context when setGlideRequests was never called.
        GlideRequests requests = glideRequests != null ? glideRequests : GlideApp.with(context);
        // Remote songs load their low-resolution cover URL and library songs load the URI built
        // from their album id. Missing or failing art shows the default artwork.
        requests.load(song.isRemote() ? song.getLowResCoverUrl() : SongUtils.getSongUri(context, song.getAlbumId()))
                .placeholder(R.drawable.bg_default_album_art)
                .error(R.drawable.bg_default_album_art)
                .centerCrop()
                .into(holder.imgArt);

        // PlaybackStateCompat numbers: 3 playing, 6 buffering, 2 paused, 7 error, others idle.
        switch (song.getPlayState()) {
            // Each branch sets both the title color and the icon's visibility, because a recycled
            // row still carries the previous song's values.
            case 3:
            case 6:
                holder.txtTitle.setTextColor(focusedColor);
                holder.imgPlayState.setImageResource(R.drawable.ic_pause);
                holder.imgPlayState.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.txtTitle.setTextColor(focusedColor);
                holder.imgPlayState.setImageResource(R.drawable.ic_play);
                holder.imgPlayState.setVisibility(View.VISIBLE);
                break;
            case 7:
                holder.txtTitle.setTextColor(errorColor);
                holder.imgPlayState.setImageResource(R.drawable.ic_download_error);
                holder.imgPlayState.setVisibility(View.VISIBLE);
                break;
            default:
                holder.txtTitle.setTextColor(titleColor);
                holder.imgPlayState.setVisibility(View.GONE);
                break;
        }

        // Row layouts without a download button leave it null. For remote songs the icon shows a
        // failed download or, otherwise, the add icon.
        if (holder.btnDownload != null) {
            if (song.isRemote()) {
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.btnDownload.setImageResource(song.getSongDownloadStatus() == SongDownloadStatus.ERROR
                        ? R.drawable.ic_download_error : R.drawable.ic_add);
            } else {
                holder.btnDownload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "Channel • 03:25": the channel and the duration, each left out when empty. A duration that
     * is a number is taken as milliseconds.
     */
    private String getDescription(Song song) {
        // Example: channel " Foo " and duration "205000" give "Foo • 03:25", since 205000 ms is
        // 205 s. A non-numeric duration such as "3:25" is kept as written. "0" or a negative
        // number gives an empty duration, and then only the channel is returned.
        String channel = song.getChannel() != null ? song.getChannel().trim() : "";
        String duration = song.getDuration() != null ? song.getDuration().trim() : "";
        try {
            long ms = Long.parseLong(duration);
            duration = ms > 0 ? DateUtils.formatElapsedTime(ms / 1000) : "";
        } catch (NumberFormatException ignored) {
        }
        if (channel.isEmpty()) return duration;
        if (duration.isEmpty()) return channel;
        return channel + " • " + duration;
    }

    /**
     * Library songs match by id, others by YouTube id ignoring case, as PM.isSongFocused does.
     */
    private static boolean isSameSong(Song a, Song b) {
        if (a == b) return true;
        // The local id decides only when both are library songs. If either is remote, YouTube ids
        // are compared, and an empty id never matches another instance.
        if (!a.isRemote() && !b.isRemote()) return a.getId() == b.getId();
        return !a.getYoutubeId().isEmpty() && a.getYoutubeId().equalsIgnoreCase(b.getYoutubeId());
    }

    private static boolean matches(Song song, String text) {
        // Null or empty text matches everything; otherwise a song without a title never matches.
        // Both sides are lowercased in the default locale, so "rock" matches "Rock Anthem".
        if (text == null || text.isEmpty()) return true;
        return song.getTitle() != null
                && song.getTitle().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()));
    }

    private ArrayList<Song> filterSongs(String text) {
        ArrayList<Song> result = new ArrayList<>();
        // The matching songs are copied under the lock, so callers can use the result on any
        // thread without holding it.
        synchronized (songList) {
            for (Song song : songList) {
                if (matches(song, text)) {
                    result.add(song);
                }
            }
        }
        return result;
    }

    /**
     * Filters on the title, ignoring case. An empty text shows every song.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. Only filterSongs touches shared data here,
                // and filterList is left for publishResults.
                String text = constraint != null ? constraint.toString().trim() : "";
                FilterResults results = new FilterResults();
                ArrayList<Song> list = filterSongs(text);
                // The trimmed text travels with the list, so publishResults stores exactly the
                // text that produced these rows.
                results.values = new Object[]{text, list};
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Object[] values = (Object[]) results.values;
                // Runs on the UI thread. Storing filterText here keeps later addSong(song, true)
                // and refreshSongs() consistent with the rows now shown.
                filterText = (String) values[0];
                filterList.clear();
                filterList.addAll((ArrayList<Song>) values[1]);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Not static, so its click handlers reach the songListener and filterList of the adapter that
     * created it.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgArt, imgPlayState, btnDownload;
        public View btnOptions;
        public TextView txtTitle, txtDesc;

        public SongViewHolder(View itemView) {
            super(itemView);
            imgArt = itemView.findViewById(R.id.img_mediaArt);
            imgPlayState = itemView.findViewById(R.id.img_playState);
            txtTitle = itemView.findViewById(R.id.text_mediaTitle);
            txtDesc = itemView.findViewById(R.id.text_mediaDesc);
            btnOptions = itemView.findViewById(R.id.btn_options);
            btnDownload = itemView.findViewById(R.id.btn_download);

            // The song is looked up at click time; a row that is being removed (NO_POSITION) is
            // ignored.
            itemView.setOnClickListener(v -> {
                Song song = songAt(getAdapterPosition());
                if (song != null) songListener.onSongClicked(song);
            });
            // Both buttons are optional in the row layout; when one is absent, its handler is not
            // set.
            if (btnOptions != null) {
                btnOptions.setOnClickListener(v -> {
                    Song song = songAt(getAdapterPosition());
                    if (song != null) songListener.onSongOptionsRequest(song, v);
                });
            }
            if (btnDownload != null) {
                btnDownload.setOnClickListener(v -> {
                    Song song = songAt(getAdapterPosition());
                    if (song != null) songListener.onSongDownloadRequest(song, v);
                });
            }
        }
    }

    /**
     * Returns null for NO_POSITION (-1) or for an index past the end, so a stale click does
     * nothing.
     */
    private Song songAt(int position) {
        return position >= 0 && position < filterList.size() ? filterList.get(position) : null;
    }

    /**
     * Called from view clicks on the UI thread with the tapped row's song, plus the tapped view
     * for options and download.
     */
    public interface SongListener {
        void onSongClicked(Song song);

        void onSongOptionsRequest(Song song, View view);

        void onSongDownloadRequest(Song song, View view);
    }
}
