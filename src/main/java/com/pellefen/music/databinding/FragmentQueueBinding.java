/*
 * Wraps an inflated root view and finds ten child views by id once in the constructor: a list, a
 * title, a search EditText, and image and text controls for back, search, delete, done, add and
 * play-all. Every field is final and fixed to this root. No data is bound, so the data-binding
 * overrides are empty.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.R;

/**
 * Binding for the song list screens (QueueFragment, PlaylistFragment, EditPlaylistFragment).
 */
public class FragmentQueueBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView RecyclerView;
    @NonNull
    public final TextView txtTitle;
    @NonNull
    public final EditText etxtSearch;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final ImageView btnBackOval;
    @NonNull
    public final TextView btnSearch;
    @NonNull
    public final ImageView btnDelete;
    @NonNull
    public final ImageView btnDone;
    @NonNull
    public final ImageView btnAdd;
    @NonNull
    public final ImageView btnPlayAll;

    /**
     * Each id must exist under root, because findViewById returns null for a missing one. It must
     * also name a view of the declared type, or the implicit cast throws ClassCastException.
     */
    public FragmentQueueBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        RecyclerView = root.findViewById(R.id.RecyclerView);
        txtTitle = root.findViewById(R.id.txtTitle);
        etxtSearch = root.findViewById(R.id.etxtSearch);
        btnBack = root.findViewById(R.id.btnBack);
        btnBackOval = root.findViewById(R.id.btnBackOval);
        // btnSearch is a TextView here, while btnBack and btnBackOval are ImageViews, so the views
        // in the layout must match these types.
        btnSearch = root.findViewById(R.id.btnSearch);
        btnDelete = root.findViewById(R.id.btnDelete);
        btnDone = root.findViewById(R.id.btnDone);
        btnAdd = root.findViewById(R.id.btnAdd);
        btnPlayAll = root.findViewById(R.id.btnPlayAll);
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
