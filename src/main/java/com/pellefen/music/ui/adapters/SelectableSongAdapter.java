/*
 * Shows SongAdapter's rows from a layout with a checkbox, and sets that checkbox from selectList
 * on every bind, using the row song's data id, so the check follows the song and not the recycled
 * row.
 */
package com.pellefen.music.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.CheckBox;

import com.pellefen.music.R;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.ui.GlideRequests;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The song list of SongAdapter with a check on each row, for picking the songs of a playlist.
 * The checks live in selectList, keyed by data id; the listener toggles them and a song without an
 * entry shows unchecked.
 */
public class SelectableSongAdapter extends SongAdapter {

    /**
     * Filled from a worker thread and read by the UI and by the saving thread, hence concurrent.
     */
    public Map<Long, Boolean> selectList = new ConcurrentHashMap<>();

    public SelectableSongAdapter(Context context, SongListener songListener) {
        // No activity is passed, so SongAdapter inflates the rows from the RecyclerView's own
        // context.
        super(null, context, songListener);
    }

    @Override
    public SelectableSongAdapter setGlideRequests(GlideRequests glideRequests) {
        // Overridden only to return this type, so chained setup calls keep the subclass.
        super.setGlideRequests(glideRequests);
        return this;
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.item_selectable_song;
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Boolean checked = selectList.get(getSongAt(position).getDataId());
        CheckBox check = holder.itemView.findViewById(R.id.chk_selected);
        // A missing entry and a false entry both give unchecked. The check is set on every bind
        // because a recycled row still holds the previous song's state.
        check.setChecked(checked != null && checked);
    }

    /**
     * Same callbacks as SongAdapter's; in this list every one of them toggles the check.
     */
    public interface SongListener extends SongAdapter.SongListener {
    }
}
