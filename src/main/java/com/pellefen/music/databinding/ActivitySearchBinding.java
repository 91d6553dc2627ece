/*
 * Wraps an inflated root view and finds seven child views by id once in the constructor, among
 * them a list, a loading container, a play-all text, the PlayerView and the DownloadView. Callers
 * reach each view through its final field. No variables or observable fields are declared, so the
 * data-binding overrides report nothing pending and execute nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.views.DownloadView;
import com.pellefen.music.ui.views.PlayerView;

/**
 * Binding for the search results screen (SearchActivity).
 */
public class ActivitySearchBinding extends ViewDataBinding {
    @NonNull
    public final TextView txtLargeTitle;
    @NonNull
    public final RecyclerView RecyclerView;
    @NonNull
    public final FrameLayout LoadingView;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView btnPlayAll;
    @NonNull
    public final PlayerView SmallPlayer;
    @NonNull
    public final DownloadView DownloadView;

    public ActivitySearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The base constructor must run first; the zero says this binding has no observable local
        // fields to listen to.
        super(bindingComponent, root, 0);
        txtLargeTitle = root.findViewById(R.id.txtLargeTitle);
        RecyclerView = root.findViewById(R.id.RecyclerView);
        LoadingView = root.findViewById(R.id.LoadingView);
        btnBack = root.findViewById(R.id.btnBack);
        btnPlayAll = root.findViewById(R.id.btnPlayAll);
        SmallPlayer = root.findViewById(R.id.SmallPlayer);
        DownloadView = root.findViewById(R.id.DownloadView);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // With no bound expressions, executePendingBindings has nothing to flush, so this stays
        // false.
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

    @Override
    protected void executeBindings() {
    }
}
