/*
 * Fields for a list screen: back button, large title, play-all button, header image and info text,
 * the list with its empty and loading views, and the app's own DownloadView and PlayerView
 * widgets. Each is found by id once under the root view. The overrides leave no variables,
 * observed fields or pending work, so this is a plain holder of view references.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.views.DownloadView;
import com.pellefen.music.ui.views.PlayerView;

/**
 * Binding of activity_list (ListActivity).
 */
public class ActivityListBinding extends ViewDataBinding {
    @NonNull public final ImageView btnBack;
    @NonNull public final TextView txtLargeTitle;
    @NonNull public final TextView btnPlayAll;
    @NonNull public final ImageView HeaderImageView;
    @NonNull public final TextView txtInfo;
    @NonNull public final RecyclerView RecyclerView;
    @NonNull public final TextView txtEmpty;
    @NonNull public final View LoadingView;
    /**
     * These two are the app's own view classes, so the layout must declare those types at these
     * ids, or the assignment in the constructor throws ClassCastException.
     */
    @NonNull public final DownloadView DownloadView;
    @NonNull public final PlayerView SmallPlayer;

    public ActivityListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 local fields matches onFieldChange never having a field to react to.
        super(bindingComponent, root, 0);
        btnBack = root.findViewById(R.id.btnBack);
        txtLargeTitle = root.findViewById(R.id.txtLargeTitle);
        btnPlayAll = root.findViewById(R.id.btnPlayAll);
        HeaderImageView = root.findViewById(R.id.HeaderImageView);
        txtInfo = root.findViewById(R.id.txtInfo);
        RecyclerView = root.findViewById(R.id.RecyclerView);
        txtEmpty = root.findViewById(R.id.txtEmpty);
        LoadingView = root.findViewById(R.id.LoadingView);
        DownloadView = root.findViewById(R.id.DownloadView);
        SmallPlayer = root.findViewById(R.id.SmallPlayer);
    }

    @Override
    public void invalidateAll() {}

    @Override
    public boolean hasPendingBindings() { return false; }

    /**
     * Returning false marks every variable id as unknown to this binding.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) { return false; }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    protected void executeBindings() {}
}
