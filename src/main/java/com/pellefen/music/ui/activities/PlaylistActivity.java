/*
 * Opens the playlist that the previous screen placed in PM, and closes at once when there is none.
 * The layout and fragments are set up in the no-argument onCreate reached through
 * BaseMusicActivity; the Bundle overload only drops the saved state. currentFragment and
 * refreshPlaylist are public so the two fragments can share them: the first decides what back
 * does, the second whether the list reloads.
 */
package com.pellefen.music.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.databinding.ActivityPlaylistBinding;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.core.BaseMusicActivity;
import com.pellefen.music.ui.fragments.EditPlaylistFragment;
import com.pellefen.music.ui.fragments.PlaylistFragment;

/**
 * Shows PM.getVisiblePlaylist() in a PlaylistFragment. The fragment swaps itself for the editor
 * (EditPlaylistFragment) in rootViewId through the back stack; back from the editor returns to the
 * list, back from the list closes the screen.
 */
public class PlaylistActivity extends BaseMusicActivity {

    ActivityPlaylistBinding binding;
    /**
     * The container both fragments are placed in.
     */
    public int rootViewId;
    public EditPlaylistFragment editPlaylistFragment;
    public FragmentController.PlaylistFragmentType currentFragment = FragmentController.PlaylistFragmentType.PLAYLIST_FRAGMENT;
    /**
     * Set by the editor after it saved; the list reloads its songs on its next start and clears it.
     */
    public boolean refreshPlaylist = false;
    private PlaylistFragment playlistFragment;

    /**
     * Fragments are not restored from a saved state: they need the playlist handed to them, so
     * the screen always builds them anew.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null stops the framework from restoring old fragments, which would come back
        // without their playlist.
        super.onCreate(null);
    }

    @Override
    protected void onCreate() {
        binding = DataBindingUtil.setContentView(PlaylistActivity.this, R.layout.activity_playlist);
        Playlist playlist = PM.getVisiblePlaylist();
        // With no chosen playlist the screen closes before the fragments or the small player are
        // set up.
        if (playlist == null) {
            finish();
            return;
        }

        rootViewId = binding.FragmentContainer.getId();
        playlistFragment = new PlaylistFragment().playlist(playlist);
        // The list is not added to the back stack, so popping can never remove it.
        getSupportFragmentManager().beginTransaction()
                .replace(rootViewId, playlistFragment)
                .commit();
        currentFragment = FragmentController.PlaylistFragmentType.PLAYLIST_FRAGMENT;

        setPlayerView(binding.SmallPlayer);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == FragmentController.PlaylistFragmentType.EDIT_PLAYLIST_FRAGMENT) {
            // Leaves the editor without saving.
            currentFragment = FragmentController.PlaylistFragmentType.PLAYLIST_FRAGMENT;
            // Pops the editor's back-stack entry to show the list again.
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
