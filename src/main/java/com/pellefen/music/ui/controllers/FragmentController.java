package com.pellefen.music.ui.controllers;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pellefen.music.Config;
import com.pellefen.music.backend.PM;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.fragments.ConfigFragment;
import com.pellefen.music.ui.fragments.ExploreFragment;
import com.pellefen.music.ui.fragments.HomeFragment;
import com.pellefen.music.ui.fragments.InternetFragment;
import com.pellefen.music.ui.fragments.MusicsFragment;
import com.pellefen.music.ui.fragments.SearchFragment;

/**
 * Shows one fragment at a time in the container rootViewId. setActiveFragment does nothing until
 * both the fragment manager and a root view id other than View.NO_ID are set.
 */
public class FragmentController {
    public enum FragmentType {
        EXPLORE_FRAGMENT,
        SEARCH_FRAGMENT,
        MUSICS_FRAGMENT,
        HOME_FRAGMENT,
        CONFIG_FRAGMENT,
        PLAYLIST_DETAILS_FRAGMENT,
        GENRE_LIST_FRAGMENT,
        INTERNET_FRAGMENT
    }

    public enum PlayerFragmentType {
        PLAYER_FRAGMENT,
        QUEUE_FRAGMENT
    }

    public enum PlaylistFragmentType {
        PLAYLIST_FRAGMENT,
        EDIT_PLAYLIST_FRAGMENT
    }

    private FragmentManager fragmentManager;
    private MainActivity activity;
    private int rootViewId = View.NO_ID;
    public FragmentType currentFragment;

    public FragmentController setRootViewId(int resourceId) {
        this.rootViewId = resourceId;

        return this;
    }

    public FragmentController setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        fragmentManager.addOnBackStackChangedListener(this::onBackStackChanged);

        return this;
    }

    public FragmentController setActivity(MainActivity activity) {
        this.activity = activity;

        return this;
    }

    public void setActiveFragment(FragmentType type) {
        if (fragmentManager == null)
            return;

        if (rootViewId == View.NO_ID)
            return;

        // Choosing the shown type again does nothing. After the offline fallback the current type
        // is INTERNET_FRAGMENT, so asking for Explore or Search again retries.
        if(currentFragment == type)
            return;

        // In music player mode, Explore and Search are never shown.
        if(Config.isMusicPlayerMode() && (type == FragmentType.EXPLORE_FRAGMENT || type == FragmentType.SEARCH_FRAGMENT))
            return;

        // Posted to the main looper with no delay, so the swap runs after this call returns, even
        // on the main thread. currentFragment changes only when the posted task runs
        // or Back pops a switch.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each switch is a back stack entry named by the type asked for, so Back returns to the
            // previous fragment.
            transaction.addToBackStack(type.name());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            switch (type) {

                case EXPLORE_FRAGMENT:
                    if (PM.isNetworkConnected()) {
                        // One ExploreFragment is kept and reused. homeFragment is likewise built
                        // once.
                        if (exploreFragment == null)
                            exploreFragment = new ExploreFragment();

                        transaction.replace(rootViewId, exploreFragment);
                    } else {
                        // The placeholder is told which type was asked for. Marking
                        // INTERNET_FRAGMENT as current lets a later request for that type pass the
                        // check above.
                        transaction.replace(rootViewId, new InternetFragment().setFragmentType(type));
                        transaction.commitAllowingStateLoss();
                        currentFragment = FragmentType.INTERNET_FRAGMENT;
                        return;
                    }
                    break;

                case SEARCH_FRAGMENT:
                    if (PM.isNetworkConnected()) {
                        transaction.replace(rootViewId, new SearchFragment());
                    } else {
                        transaction.replace(rootViewId, new InternetFragment().setFragmentType(type));
                        transaction.commitAllowingStateLoss();
                        currentFragment = FragmentType.INTERNET_FRAGMENT;
                        return;
                    }
                    break;

                case MUSICS_FRAGMENT:
                    transaction.replace(rootViewId, new MusicsFragment());
                    break;
                case CONFIG_FRAGMENT:
                    transaction.replace(rootViewId, new ConfigFragment());
                    break;
                case HOME_FRAGMENT:
                    transaction.replace(rootViewId, homeFragment);
                    break;
            }

            currentFragment = type;
            // Does not throw if the activity state is already saved, but then the change may be
            // lost on restore.
            transaction.commitAllowingStateLoss();

        }, 0);
    }

    /**
     * After a switch or Back, the type of the shown entry becomes current (INTERNET_FRAGMENT where
     * its placeholder is shown) and its tab lights up.
     */
    private void onBackStackChanged() {
        int count = fragmentManager.getBackStackEntryCount();
        FragmentType shown = FragmentType.valueOf(fragmentManager.getBackStackEntryAt(count - 1).getName());
        currentFragment = fragmentManager.findFragmentById(rootViewId) instanceof InternetFragment ? FragmentType.INTERNET_FRAGMENT : shown;
        switch (shown) {
            case EXPLORE_FRAGMENT:
                activity.mainViewController.setActiveTab(0);
                break;
            case MUSICS_FRAGMENT:
                activity.mainViewController.setActiveTab(1);
                break;
            case SEARCH_FRAGMENT:
                activity.mainViewController.setActiveTab(3);
                break;
            default:
                activity.mainViewController.setActiveTab(2);
        }
    }

    public HomeFragment homeFragment = new HomeFragment();
    public ExploreFragment exploreFragment;
}
