/*
 * Wraps an inflated root view and finds seven child views by id at construction: search, new and
 * select controls, a title, a list, a linear container and a loading frame. Each view is held in a
 * final field for the life of the binding. Nothing is bound from data, so every override is empty
 * or returns false.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;

/**
 * Binding for the save folder picker (SelectFolderActivity).
 */
public class ActivitySelectFolderBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnSearch;
    @NonNull
    public final RecyclerView RecyclerView;
    @NonNull
    public final TextView txtTitle;
    @NonNull
    public final LinearLayout Container;
    @NonNull
    public final FrameLayout LoadingView;
    @NonNull
    public final TextView btnSelect;
    @NonNull
    public final ImageView btnNew;

    /**
     * The root passed in must contain all seven ids, because findViewById returns null for any id
     * it cannot find in that tree.
     */
    public ActivitySelectFolderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        btnSearch = root.findViewById(R.id.btnSearch);
        RecyclerView = root.findViewById(R.id.RecyclerView);
        txtTitle = root.findViewById(R.id.txtTitle);
        // Container is assigned as a LinearLayout, so the view with this id must be one, or the
        // implicit cast throws.
        Container = root.findViewById(R.id.Container);
        LoadingView = root.findViewById(R.id.LoadingView);
        btnSelect = root.findViewById(R.id.btnSelect);
        btnNew = root.findViewById(R.id.btnNew);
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

    @Override
    protected void executeBindings() {
    }
}
