/*
 * Holds the player controls shared by two layout variants. The abstract base finds eighteen views
 * by id in its protected constructor, and each subclass only passes its own inflated root up.
 * Because the lookups run here, both layouts must define every id with a compatible view type,
 * including the Slider, the two ProgressBars and the mix of ImageView and TextView buttons. The
 * subclasses supply the data-binding hooks and keep them empty.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.views.Slider;

/**
 * Binding for the player screen (PlayerFragment). The portrait and landscape layouts hold the same
 * views; FragmentPlayerBindingImpl and FragmentPlayerBindingLandImpl bind each of them.
 */
public abstract class FragmentPlayerBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnPlayPause;
    @NonNull
    public final ImageView btnNext;
    @NonNull
    public final ImageView btnPrevious;
    @NonNull
    public final ImageView btnClosePlayer;
    @NonNull
    public final ImageView btnSave;
    @NonNull
    public final TextView btnShuffle;
    @NonNull
    public final TextView btnRepeat;
    @NonNull
    public final TextView btnOpenQueue;
    @NonNull
    public final ImageView btnOptions;
    /**
     * btnProgress is a ProgressBar, not an image, so the view with this id in both layouts must be
     * a ProgressBar.
     */
    @NonNull
    public final ProgressBar btnProgress;
    @NonNull
    public final ProgressBar btnDownloadProgress;
    @NonNull
    public final ImageView imageView;
    /**
     * Because Slider is a custom type, both layouts must place a Slider at this id, or the
     * implicit cast fails.
     */
    @NonNull
    public final Slider barProgress;
    @NonNull
    public final TextView txtMaxTime;
    @NonNull
    public final TextView txtTimer;
    @NonNull
    public final TextView txtMusicTitle;
    @NonNull
    public final TextView txtMusicChannel;
    @NonNull
    public final TextView txtSongStatus;

    /**
     * Protected so that only subclasses build it. They must pass the root of the layout they
     * inflated, because every lookup runs against that root.
     */
    protected FragmentPlayerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        btnPlayPause = root.findViewById(R.id.btnPlayPause);
        btnNext = root.findViewById(R.id.btnNext);
        btnPrevious = root.findViewById(R.id.btnPrevious);
        btnClosePlayer = root.findViewById(R.id.btnClosePlayer);
        btnSave = root.findViewById(R.id.btnSave);
        btnShuffle = root.findViewById(R.id.btnShuffle);
        btnRepeat = root.findViewById(R.id.btnRepeat);
        btnOpenQueue = root.findViewById(R.id.btnOpenQueue);
        btnOptions = root.findViewById(R.id.btnOptions);
        btnProgress = root.findViewById(R.id.btnProgress);
        btnDownloadProgress = root.findViewById(R.id.btnDownloadProgress);
        imageView = root.findViewById(R.id.imageView);
        barProgress = root.findViewById(R.id.barProgress);
        txtMaxTime = root.findViewById(R.id.txtMaxTime);
        txtTimer = root.findViewById(R.id.txtTimer);
        txtMusicTitle = root.findViewById(R.id.txtMusicTitle);
        txtMusicChannel = root.findViewById(R.id.txtMusicChannel);
        txtSongStatus = root.findViewById(R.id.txtSongStatus);
    }
}
