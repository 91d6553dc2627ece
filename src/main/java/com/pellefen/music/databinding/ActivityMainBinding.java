/*
 * Fields for the main screen: a fragment container, a banner container, the download and player
 * widgets, five tab layouts and a counter text, all found by id under the root once in the
 * constructor. It holds references only; nothing is bound, observed or executed, so the activity
 * sets listeners and text on these views itself.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.views.DownloadView;
import com.pellefen.music.ui.views.PlayerView;

public class ActivityMainBinding extends ViewDataBinding {
    @NonNull public final FrameLayout FragmentContainer;
    @NonNull public final FrameLayout BannerContainer;
    @NonNull public final DownloadView DownloadView;
    @NonNull public final PlayerView SmallPlayer;
    /**
     * The five tabs are typed LinearLayout, so the layout's tab views must be LinearLayouts or
     * subclasses for the constructor's assignments to succeed.
     */
    @NonNull public final LinearLayout tabExplore;
    @NonNull public final LinearLayout tabMusics;
    @NonNull public final LinearLayout tabHome;
    @NonNull public final LinearLayout tabSearch;
    @NonNull public final LinearLayout tabPro;
    /**
     * A TextView, so any count must be set on it as text by the caller.
     */
    @NonNull public final TextView newMusicCounter;

    public ActivityMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        FragmentContainer = root.findViewById(R.id.FragmentContainer);
        BannerContainer = root.findViewById(R.id.BannerContainer);
        DownloadView = root.findViewById(R.id.DownloadView);
        SmallPlayer = root.findViewById(R.id.SmallPlayer);
        tabExplore = root.findViewById(R.id.tabExplore);
        tabMusics = root.findViewById(R.id.tabMusics);
        tabHome = root.findViewById(R.id.tabHome);
        tabSearch = root.findViewById(R.id.tabSearch);
        tabPro = root.findViewById(R.id.tabPro);
        newMusicCounter = root.findViewById(R.id.newMusicCounter);
    }

    @Override public void invalidateAll() {}
    @Override public boolean hasPendingBindings() { return false; }
    /**
     * Returning false marks every variable id as unknown to this binding.
     */
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override protected void executeBindings() {}
}
