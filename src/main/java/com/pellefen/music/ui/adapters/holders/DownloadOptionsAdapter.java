/*
 * Shows download options as labelled rows and reports the tapped option. refreshOptions replaces
 * the whole list and redraws it. Each row's click handler looks up its option by position at tap
 * time, so a click always refers to the current list.
 */
package com.pellefen.music.ui.adapters.holders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.api.responses.DownloadDataRespone;

import java.util.ArrayList;

/**
 * Lists download options, one label a row; a tap hands the option to the listener.
 */
public class DownloadOptionsAdapter extends RecyclerView.Adapter<DownloadOptionsAdapter.OptionViewHolder> {

    /**
     * The adapter's own list. refreshOptions copies the caller's entries into it, so later changes
     * to the caller's list do not reach the rows until refreshOptions is called again.
     */
    private ArrayList<DownloadDataRespone.RawDownloadOption> options = new ArrayList<>();
    private Context context;
    private OptionClickListener optionClickListener;

    public DownloadOptionsAdapter(Context context, OptionClickListener optionClickListener) {
        this.context = context;
        this.optionClickListener = optionClickListener;
    }

    /**
     * Copies the options into the adapter's own list and redraws it.
     */
    public void refreshOptions(ArrayList<DownloadDataRespone.RawDownloadOption> options) {
        this.options.clear();
        this.options.addAll(options);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the context given at construction, not from the parent's.
        return new OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        holder.txtLabel.setText(options.get(position).label);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView txtLabel;

        OptionViewHolder(View itemView) {
            super(itemView);
            txtLabel = itemView.findViewById(R.id.text_optionLabel);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Skips NO_POSITION and positions past the end, which a tap can report while the
                // list is being replaced.
                if (position >= 0 && position < options.size()) {
                    optionClickListener.onOptionClicked(options.get(position));
                }
            });
        }
    }

    public interface OptionClickListener {
        void onOptionClicked(DownloadDataRespone.RawDownloadOption option);
    }
}
