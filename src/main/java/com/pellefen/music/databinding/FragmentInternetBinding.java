/*
 * Wraps an inflated root view and finds a message text and a retry text by id once at
 * construction, exposing them as final fields. Nothing is bound from data, so the data-binding
 * overrides are empty.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pellefen.music.R;

/**
 * Binding for the no-connection screen (InternetFragment).
 */
public class FragmentInternetBinding extends ViewDataBinding {
    @NonNull
    public final TextView txtMsg;
    @NonNull
    public final TextView txtRetry;

    public FragmentInternetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        txtMsg = root.findViewById(R.id.txtMsg);
        // Both ids must be in the tree under root, because findViewById returns null for any id it
        // cannot find.
        txtRetry = root.findViewById(R.id.txtRetry);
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
