/*
 * Concrete player binding for the second layout variant. It passes its root to the shared base
 * constructor for all view lookups and keeps every data-binding hook empty.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * FragmentPlayerBinding for layout-land/fragment_player.xml.
 */
public class FragmentPlayerBindingLandImpl extends FragmentPlayerBinding {

    public FragmentPlayerBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root must be the inflated variant that holds every id the base looks up, or those
        // fields end up null.
        super(bindingComponent, root);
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
