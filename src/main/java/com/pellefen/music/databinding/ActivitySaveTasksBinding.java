/*
 * Wraps an inflated root view and finds a back image, a list and an empty-state text by id once at
 * construction, exposing them as final fields. The binding carries no data variables, so its
 * lifecycle overrides do nothing.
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

/**
 * Binding of activity_save_tasks (SaveTasksActivity).
 */
public class ActivitySaveTasksBinding extends ViewDataBinding {
    @NonNull public final ImageView btnBack;
    @NonNull public final RecyclerView RecyclerView;
    @NonNull public final TextView txtEmpty;

    /**
     * Root must be the inflated layout that holds all three ids, because findViewById returns null
     * for any id that is not in the tree.
     */
    public ActivitySaveTasksBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        btnBack = root.findViewById(R.id.btnBack);
        RecyclerView = root.findViewById(R.id.RecyclerView);
        txtEmpty = root.findViewById(R.id.txtEmpty);
    }

    @Override
    public void invalidateAll() {}

    @Override
    public boolean hasPendingBindings() { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) { return false; }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    protected void executeBindings() {}
}
