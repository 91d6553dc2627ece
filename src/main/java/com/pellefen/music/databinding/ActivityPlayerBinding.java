/*
 * Wraps an inflated root view, finds its one container view by id once in the constructor and
 * exposes it as a final field. The binding has no variables or observed fields, so every
 * data-binding hook below does nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.pellefen.music.R;

/**
 * Binding of activity_player (PlayerActivity).
 */
public class ActivityPlayerBinding extends ViewDataBinding {
    @NonNull public final FrameLayout FragmentContainer;

    public ActivityPlayerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The zero is the number of observable local fields the base class should track; this
        // binding has none.
        super(bindingComponent, root, 0);
        FragmentContainer = root.findViewById(R.id.FragmentContainer);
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
