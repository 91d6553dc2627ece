/*
 * Wraps an inflated root view and finds nine child views by id in the constructor: six
 * LinearLayout entries, two counter texts and a saved container. Callers use the final fields
 * directly. The binding has no variables or observers, so its lifecycle overrides do nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;

/**
 * Binding for the library tab (MusicsFragment).
 */
public class FragmentMusicsBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout AllMusics;
    @NonNull
    public final LinearLayout RecentMusics;
    @NonNull
    public final LinearLayout TopMusics;
    @NonNull
    public final LinearLayout AllVideos;
    @NonNull
    public final LinearLayout Playlists;
    @NonNull
    public final LinearLayout Folders;
    @NonNull
    public final TextView newMusicCounter;
    @NonNull
    public final TextView newVideoCounter;
    @NonNull
    public final LinearLayout SavedContainer;

    /**
     * Runs the base constructor first, with zero observable fields, then does one findViewById per
     * field. Each id must exist under root and name a view of the declared type; otherwise the
     * field is null or the cast throws.
     */
    public FragmentMusicsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        AllMusics = root.findViewById(R.id.AllMusics);
        RecentMusics = root.findViewById(R.id.RecentMusics);
        TopMusics = root.findViewById(R.id.TopMusics);
        AllVideos = root.findViewById(R.id.AllVideos);
        Playlists = root.findViewById(R.id.Playlists);
        Folders = root.findViewById(R.id.Folders);
        newMusicCounter = root.findViewById(R.id.newMusicCounter);
        newVideoCounter = root.findViewById(R.id.newVideoCounter);
        SavedContainer = root.findViewById(R.id.SavedContainer);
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
        // Returning false signals that the given variable id is not one this binding knows.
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
