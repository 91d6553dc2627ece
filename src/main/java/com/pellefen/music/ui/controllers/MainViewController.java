/*
 * Wires the five bottom tabs of the main screen: clicks on tabs 0 to 3 light that tab, dim the
 * others and ask the FragmentController for Explore, Musics, Home or Search, while tab 4 opens the
 * pro dialog or shows a short toast. setFragmentController must run before setTabs, because
 * setTabs returns without wiring anything while the controller is null. setActiveTab needs setTabs
 * to have stored the tabs first.
 */
package com.pellefen.music.ui.controllers;

import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.backend.PM;
import com.pellefen.music.databinding.ActivityMainBinding;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.dialogs.ProDialog;

public class MainViewController {
    public LinearLayout[] tabs;
    private FragmentController fragmentController;

    /**
     * Needs at least five layouts, indexed 0 Explore, 1 Musics, 2 Home, 3 Search and 4 pro; a
     * shorter array throws ArrayIndexOutOfBoundsException while the listeners are attached.
     */
    public MainViewController setTabs(final LinearLayout[] linearLayouts, ActivityMainBinding binding, MainActivity activity) {
        if (linearLayouts == null)
            return this;

        if (fragmentController == null)
            return this;

        this.tabs = linearLayouts;

        linearLayouts[0].setOnClickListener(v -> {
            // The tab is lit before the fragment switch, which is posted and can still be skipped
            // by setActiveFragment's checks; once a switch lands, onBackStackChanged relights the
            // tab of whatever entry is shown.
            setActiveTab(0);
            fragmentController.setActiveFragment(FragmentController.FragmentType.EXPLORE_FRAGMENT);
        });

        linearLayouts[1].setOnClickListener(v -> {
            // Without the permissions, the click only records tab 1 and pendingType 0 in PM and
            // asks for permission; no fragment is switched here.
            if (PM.isPermissionsAreNotGranted(activity)) {
                PM.get().pendingTabIndex = 1;
                PM.get().pendingType = 0;
                PM.askForPermissions(activity);
            } else {
                setActiveTab(1);
                fragmentController.setActiveFragment(FragmentController.FragmentType.MUSICS_FRAGMENT);
            }
        });

        linearLayouts[2].setOnClickListener(v -> {
            setActiveTab(2);
            fragmentController.setActiveFragment(FragmentController.FragmentType.HOME_FRAGMENT);
        });

        linearLayouts[3].setOnClickListener(v -> {
            setActiveTab(3);
            fragmentController.setActiveFragment(FragmentController.FragmentType.SEARCH_FRAGMENT);
        });

        linearLayouts[4].setOnClickListener(v -> {
            if(Config.isProEnabled()) {
                new ProDialog(activity).show();
            }
            else {
                Toast.makeText(activity,"Pro sürüm çok yakında sizlerle olacak",Toast.LENGTH_SHORT).show();
            }
        });

        return this;
    }

    public MainViewController setFragmentController(FragmentController controller) {
        this.fragmentController = controller;

        return this;
    }

    /**
     * Sets one tab to alpha 1 and dims the rest to 0.4; an index outside the array, such as -1,
     * dims every tab.
     */
    public void setActiveTab(int index) {
        for (int tabIndex = 0; tabIndex < tabs.length; tabIndex++) {
            if (tabIndex == index)
                tabs[tabIndex].setAlpha(1f);
            else
                tabs[tabIndex].setAlpha(0.4f);
        }
    }

}
