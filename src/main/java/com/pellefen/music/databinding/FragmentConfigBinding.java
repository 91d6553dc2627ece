/*
 * Wraps an inflated root view and finds ten child views by id in the constructor: two SwitchCompat
 * toggles, two directory texts with their LinearLayout rows, a wifi container and divider, a back
 * image and an equalizer text. The views are exposed as final fields fixed to this root. The
 * binding declares no variables, so the data-binding overrides do nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;

/**
 * Binding for the settings screen (ConfigFragment).
 */
public class FragmentConfigBinding extends ViewDataBinding {
    /**
     * Typed as SwitchCompat, so the matching view in the layout must be a SwitchCompat or
     * construction fails on the cast.
     */
    @NonNull
    public final SwitchCompat NetworkSwitch;
    @NonNull
    public final SwitchCompat BoostSwitch;
    @NonNull
    public final TextView txtMusicDir;
    @NonNull
    public final TextView txtVideoDir;
    @NonNull
    public final LinearLayout btnChangeMusicsDir;
    @NonNull
    public final LinearLayout btnChangeVideosDir;
    @NonNull
    public final LinearLayout WifiContainer;
    @NonNull
    public final View WifiDivider;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView EqualizerButton;

    public FragmentConfigBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        NetworkSwitch = root.findViewById(R.id.NetworkSwitch);
        BoostSwitch = root.findViewById(R.id.BoostSwitch);
        txtMusicDir = root.findViewById(R.id.txtMusicDir);
        txtVideoDir = root.findViewById(R.id.txtVideoDir);
        btnChangeMusicsDir = root.findViewById(R.id.btnChangeMusicsDir);
        btnChangeVideosDir = root.findViewById(R.id.btnChangeVideosDir);
        WifiContainer = root.findViewById(R.id.WifiContainer);
        // WifiDivider is kept as a plain View, so any view type with this id is accepted.
        WifiDivider = root.findViewById(R.id.WifiDivider);
        btnBack = root.findViewById(R.id.btnBack);
        EqualizerButton = root.findViewById(R.id.EqualizerButton);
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
        // No variable ids are recognised, so this always reports that nothing was set.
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
