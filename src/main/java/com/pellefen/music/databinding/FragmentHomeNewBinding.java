/*
 * Wraps an inflated root view without looking up any child views, so it only ties the root to the
 * data-binding base class. With no fields, variables or observers, every override below does
 * nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding for fragment_home_new, a layout without bound views.
 */
public class FragmentHomeNewBinding extends ViewDataBinding {
    public FragmentHomeNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable local fields are registered, which fits the empty hooks below.
        super(bindingComponent, root, 0);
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
