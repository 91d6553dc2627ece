/*
 * Shows one folder's contents in a RecyclerView, with an extra first row that stands for the
 * parent folder. Adapter position p maps to files[p - 1], which is why the count is files.size() +
 * 1. Folders show how many entries they hold. MP3 and MP4 files get their own icon and colour, and
 * MP4 rows show a Glide thumbnail when isShowingVideos is set. Clicks on a row or its options
 * button go to FolderClickListener, with null for the parent row.
 */
package com.pellefen.music.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.GlideApp;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder>{

    private ArrayList<File> files = new ArrayList<>();
    private Activity activity;
    private FolderClickListener folderClickListener;
    /**
     * hideOptions is false unless the four-argument constructor sets it. It is read both when
     * binding and when each holder is created.
     */
    private boolean isShowingVideos = false, hideOptions = false;
    private int folderColor, mp3Color, mp4Color;
    private Drawable  folderDrawable, mp3Drawable, mp4Drawable;

    public FolderAdapter(boolean isShowingVideos, Activity activity, FolderClickListener folderClickListener){
        this.folderClickListener = folderClickListener;
        this.activity = activity;
        this.isShowingVideos = isShowingVideos;
        folderDrawable = activity.getResources().getDrawable(R.drawable.ic_folder);
        mp3Drawable = activity.getResources().getDrawable(R.drawable.ic_music);
        mp4Drawable = activity.getResources().getDrawable(R.drawable.ic_video_gray);
        folderColor = Color.parseColor("#90CAF9");
        mp3Color = Color.parseColor("#FFFFFF");
        mp4Color = Color.parseColor("#999999");
    }
    /**
     * Matches the three-argument constructor except that it also sets hideOptions.
     */
    public FolderAdapter(boolean hideOptions, boolean isShowingVideos, Activity activity, FolderClickListener folderClickListener){
        this.hideOptions = hideOptions;
        this.folderClickListener = folderClickListener;
        this.activity = activity;
        this.isShowingVideos = isShowingVideos;
        folderDrawable = activity.getResources().getDrawable(R.drawable.ic_folder);
        mp3Drawable = activity.getResources().getDrawable(R.drawable.ic_music);
        mp4Drawable = activity.getResources().getDrawable(R.drawable.ic_video_gray);
        folderColor = Color.parseColor("#90CAF9");
        mp3Color = Color.parseColor("#FFFFFF");
        mp4Color = Color.parseColor("#999999");
    }
    /**
     * Replaces the list completely. An empty list still leaves the parent row, since getItemCount
     * adds one.
     */
    public void setFiles(ArrayList<File> files){
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new FolderViewHolder(inflater.inflate(R.layout.item_folder, parent, false), folderClickListener);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // A video thumbnail still loading for this recycled holder must not replace the new icon.
        GlideApp.with(activity).clear(holder.imageView);
        // Position 0 is the "go to parent folder" entry
        if (position == 0){
            // The parent row returns early with no sub-text and no options button.
            holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_back));
            holder.textView.setText("Önceki Klasör");
            holder.textView.setTextColor(Color.parseColor("#ffffff"));
            holder.subTextView.setVisibility(View.GONE);
            holder.optionsView.setVisibility(View.GONE);
            return;
        }else{
            // Every file row resets the options button's visibility, because the holder may last
            // have shown the parent row with it hidden.
            if (hideOptions)
                holder.optionsView.setVisibility(View.GONE);
            else
                holder.optionsView.setVisibility(View.VISIBLE);
        }
        // Subtracts one to skip the parent row, so position 3 shows files.get(2).
        File file = files.get(position - 1);
        holder.textView.setText(file.getName());
        if (file.isDirectory()){
            holder.imageView.setImageDrawable(folderDrawable);
            holder.textView.setTextColor(folderColor);
            // listFiles returns null when the folder cannot be listed, and then the count shows as
            // 0.
            holder.subTextView.setText(String.format("%d Dosya", file.listFiles() != null ? file.listFiles().length : 0));
            holder.subTextView.setVisibility(View.VISIBLE);
        }else {
            holder.subTextView.setVisibility(View.GONE);
            // The extension check ignores case, so "SONG.MP3" counts as an MP3.
            if (file.getName().toLowerCase().endsWith(".mp3")){
                holder.imageView.setImageDrawable(mp3Drawable);
                holder.textView.setTextColor(mp3Color);
            }else if (file.getName().toLowerCase().endsWith(".mp4")){
                if (isShowingVideos) {
                    // Glide decodes a bitmap frame from the local video file and shows mp4Drawable
                    // if that fails. The clear call at the top of the bind stops this load if the
                    // holder is reused.
                    GlideApp.with(activity)
                            .asBitmap()
                            .error(mp4Drawable)
                            .load(Uri.fromFile(file))
                            .into(holder.imageView);
                    holder.textView.setTextColor(mp4Color);
                }else{
                    holder.imageView.setImageDrawable(mp4Drawable);
                    holder.textView.setTextColor(mp4Color);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the parent-folder row, so an empty folder still shows one row.
        return files.size() + 1;
    }

    class FolderViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public ImageView optionsView;
        public TextView textView, subTextView;
        public FolderViewHolder(View itemView, FolderClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_mediaArt);
            textView = itemView.findViewById(R.id.text_mediaTitle);
            subTextView = itemView.findViewById(R.id.text_mediaDesc);
            optionsView = itemView.findViewById(R.id.btn_options);
            // The position is read when the click happens, not when the holder is built. Position
            // 0 passes null to stand for the parent row.
            itemView.setOnClickListener((v) -> listener.onClick(getAdapterPosition() > 0 ? files.get(getAdapterPosition() - 1) : null ));
            // Without hideOptions, the options click passes the file and the button view. With it,
            // the button is hidden and gets no listener.
            if (!hideOptions)
                optionsView.setOnClickListener((v) -> listener.onOptions(getAdapterPosition() > 0 ? files.get(getAdapterPosition() - 1) : null, optionsView));
            else
                optionsView.setVisibility(View.GONE);

        }
    }


    /**
     * onClick receives null for the parent row. onOptions receives the clicked file and the button
     * view, which can serve as an anchor for a menu.
     */
    public interface FolderClickListener{
        void onClick(File file);
        void onOptions(File file, View view);
    }
}
