/*
 * Wraps an inflated root view and finds twelve child views by id once in the constructor. They
 * cover a header image, title and info texts, three action texts, back and options images, a
 * PartialWebview, a PlayerView, a DownloadView and a loading frame. Callers read these final
 * fields directly. The binding keeps no variables or observers, so invalidation, pending checks
 * and execution all do nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.views.DownloadView;
import com.pellefen.music.ui.views.PartialWebview;
import com.pellefen.music.ui.views.PlayerView;

/**
 * Binding for the song detail screen (SongActivity).
 */
public class ActivitySongBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout LoadingView;
    @NonNull
    public final ImageView HeaderImageView;
    @NonNull
    public final TextView txtLargeTitle;
    @NonNull
    public final TextView txtInfo;
    @NonNull
    public final TextView btnDownloadMp3;
    @NonNull
    public final TextView btnDownloadMp4;
    @NonNull
    public final TextView btnPlayVideo;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final ImageView btnOptions;
    @NonNull
    public final PartialWebview VideoInfo;
    @NonNull
    public final PlayerView SmallPlayer;
    @NonNull
    public final DownloadView DownloadView;

    /**
     * Each lookup below searches the whole tree under root, so every id must be present there for
     * its field to be non-null.
     */
    public ActivitySongBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        LoadingView = root.findViewById(R.id.LoadingView);
        HeaderImageView = root.findViewById(R.id.HeaderImageView);
        txtLargeTitle = root.findViewById(R.id.txtLargeTitle);
        txtInfo = root.findViewById(R.id.txtInfo);
        btnDownloadMp3 = root.findViewById(R.id.btnDownloadMp3);
        btnDownloadMp4 = root.findViewById(R.id.btnDownloadMp4);
        btnPlayVideo = root.findViewById(R.id.btnPlayVideo);
        btnBack = root.findViewById(R.id.btnBack);
        btnOptions = root.findViewById(R.id.btnOptions);
        // The view found here must be a PartialWebview, the custom type the field declares, or the
        // assignment throws ClassCastException.
        VideoInfo = root.findViewById(R.id.VideoInfo);
        SmallPlayer = root.findViewById(R.id.SmallPlayer);
        DownloadView = root.findViewById(R.id.DownloadView);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Empty because the layout binds no expressions, so there is nothing to write to the views.
     */
    @Override
    protected void executeBindings() {
    }
}
