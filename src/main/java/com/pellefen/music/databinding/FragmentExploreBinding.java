/*
 * Wraps an inflated root view and finds a RecyclerView and a loading frame by id once in the
 * constructor, exposing both as final fields. No variables or observed fields exist, so the
 * data-binding overrides are empty.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.pellefen.music.R;

/**
 * Binding for the explore tab (ExploreFragment).
 */
public class FragmentExploreBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView HomePlaylistRecyclerView;
    @NonNull
    public final FrameLayout LoadingView;

    public FragmentExploreBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Root must hold both ids, because findViewById returns null for an id it does not find.
        // The view here must also be a RecyclerView to match the field type.
        HomePlaylistRecyclerView = root.findViewById(R.id.HomePlaylistRecyclerView);
        LoadingView = root.findViewById(R.id.LoadingView);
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
