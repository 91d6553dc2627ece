/*
 * Lists download tasks in a RecyclerView, one row per SaveTask with its title, a progress bar, a
 * percentage and a status icon. setTasks replaces the whole list. notifyTask swaps in one updated
 * task, matched by getUniqueID, and redraws. onBindViewHolder chooses the icon, title colour and
 * progress visibility from the task's status. Most icons and colours are loaded once in the
 * constructor and reused on every bind.
 */
package com.pellefen.music.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.backend.models.SaveTask;
import com.pellefen.music.ui.views.LineProgress;

import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.SaveTaskViewHolder> {


    /**
     * This list belongs to the adapter. setTasks copies the caller's elements into it, so later
     * changes to the caller's list itself do not change the rows.
     */
    private ArrayList<SaveTask> saveTasks = new ArrayList<>();
    private Activity activity;
    private Drawable activeDrawable, pendingDrawable, errorDrawable, successDrawable;
    /**
     * The colours are parsed once from fixed hex strings: light blue for active, grey for pending,
     * pale red for error and white for success.
     */
    private int activeColor, pendingColor, errorColor, successColor;

    public DownloadAdapter(Activity activity){
        this.activity = activity;
        activeDrawable = activity.getResources().getDrawable(R.drawable.ic_downloading_active);
        pendingDrawable = activity.getResources().getDrawable(R.drawable.ic_pending);
        errorDrawable = activity.getResources().getDrawable(R.drawable.ic_download_error);
        successDrawable = activity.getResources().getDrawable(R.drawable.ic_added);
        activeColor = Color.parseColor("#90CAF9");
        pendingColor = Color.parseColor("#999999");
        errorColor = Color.parseColor("#FFCDD2");
        successColor = Color.parseColor("#FFFFFF");
    }

    /**
     * Clears before adding, so the new list fully replaces the old one. An empty list gives zero
     * rows.
     */
    public void setTasks(ArrayList<SaveTask> saveTask){
        saveTasks.clear();
        saveTasks.addAll(saveTask);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the task's unique ID, the same key notifyTask uses to find a task.
        return saveTasks.get(position).getUniqueID();
    }

    @NonNull
    @Override
    public SaveTaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        return new SaveTaskViewHolder(inflater.inflate(R.layout.item_download, parent, false));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull SaveTaskViewHolder holder, int position) {

        SaveTask task = saveTasks.get(position);
        holder.txtTitle.setText(task.getTitle());
        holder.lineProgress.setProgress(task.getProgress());
        // %% prints a literal percent sign, so progress 42 shows "42%". The bar and the text are
        // set even when the status branch below hides them.
        holder.txtProgress.setText(String.format("%d%%", task.getProgress()));
        // Each branch sets the colour, icon and both visibilities, because a recycled holder still
        // shows the previous task's state. Only WORKING shows the bar. FINISHED keeps the
        // percentage visible without the bar. PREPARING shows the active icon with the success
        // colour. Any status not listed is drawn like ERROR.
        switch (task.getTaskStatus()){
            case PENDING : {
                holder.txtTitle.setTextColor(pendingColor);
                holder.imgIcon.setImageDrawable(pendingDrawable);
                holder.layoutProgress.setVisibility(View.GONE);
                holder.txtProgress.setVisibility(View.GONE);
                break;
            }
            case WORKING : {
                holder.txtTitle.setTextColor(activeColor);
                holder.imgIcon.setImageDrawable(activeDrawable);
                holder.layoutProgress.setVisibility(View.VISIBLE);
                holder.txtProgress.setVisibility(View.VISIBLE);
                break;
            }
            case PREPARING : {
                holder.txtTitle.setTextColor(successColor);
                holder.imgIcon.setImageDrawable(activeDrawable);
                holder.layoutProgress.setVisibility(View.GONE);
                holder.txtProgress.setVisibility(View.GONE);
                break;
            }
            case FINISHED: {
                holder.txtTitle.setTextColor(successColor);
                holder.imgIcon.setImageDrawable(successDrawable);
                holder.layoutProgress.setVisibility(View.GONE);
                holder.txtProgress.setVisibility(View.VISIBLE);
                break;
            }
            case ERROR: {
                holder.txtTitle.setTextColor(errorColor);
                holder.imgIcon.setImageDrawable(errorDrawable);
                holder.layoutProgress.setVisibility(View.GONE);
                holder.txtProgress.setVisibility(View.GONE);
                break;
            }
            case PAUSED: {
                holder.txtTitle.setTextColor(successColor);
                // The pause icon is loaded from resources on each bind, unlike the cached
                // drawables above.
                holder.imgIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pause));
                holder.layoutProgress.setVisibility(View.GONE);
                holder.txtProgress.setVisibility(View.GONE);
                break;
            }
            default: {
                holder.txtTitle.setTextColor(errorColor);
                holder.imgIcon.setImageDrawable(errorDrawable);
                holder.layoutProgress.setVisibility(View.GONE);
                holder.txtProgress.setVisibility(View.GONE);
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        return saveTasks.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so binds only set values.
     */
    class SaveTaskViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout layoutProgress;
        public TextView txtTitle, txtProgress;
        public ImageView imgIcon;
        public LineProgress lineProgress;
        public SaveTaskViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgStatus);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            lineProgress = itemView.findViewById(R.id.lineProgress);
            txtProgress = itemView.findViewById(R.id.txtProgress);
            layoutProgress = itemView.findViewById(R.id.layoutProgress);
        }
    }

    /**
     * Searches linearly for the first task with the same unique ID. With IDs [5, 9, 12] and a task
     * with ID 9, index 1 is replaced. If no ID matches, the call does nothing, so it never adds
     * rows. A match redraws the whole list.
     */
    public void notifyTask(SaveTask task) {
        int changedIndex = -1;
        for (int i = 0; i < saveTasks.size(); i++) {
            if (saveTasks.get(i).getUniqueID() == task.getUniqueID()){
                changedIndex = i;
                break;
            }
        }
        if (changedIndex != -1) {
            saveTasks.set(changedIndex, task);
            notifyDataSetChanged();
        }
    }
}
