/*
 * currentFragment decides what back does: while it is QUEUE_FRAGMENT, back pops the queue, and
 * otherwise back closes the screen. Any code that shows the queue has to set currentFragment to
 * QUEUE_FRAGMENT for back to return to the player. This screen is a plain FragmentActivity, so it
 * passes save permission results to BaseMusicActivity's static helper.
 */
package com.pellefen.music.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pellefen.music.R;
import com.pellefen.music.databinding.ActivityPlayerBinding;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.core.BaseMusicActivity;
import com.pellefen.music.ui.fragments.PlayerFragment;
import com.pellefen.music.ui.fragments.QueueFragment;

/**
 * The full player. Hosts PlayerFragment in rootViewId; the player swaps itself for the queue
 * (QueueFragment) through the back stack, and back from the queue returns to the player.
 */
public class PlayerActivity extends FragmentActivity {

    ActivityPlayerBinding binding;
    public QueueFragment queueFragment;
    /**
     * The container both fragments are placed in.
     */
    public int rootViewId;
    public FragmentController.PlayerFragmentType currentFragment = FragmentController.PlayerFragmentType.PLAYER_FRAGMENT;

    /**
     * Fragments are not restored from a saved state; the player is built anew, for instance in
     * the other orientation's layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Without the old state, the replace below always starts from an empty container.
        super.onCreate(null);
        binding = DataBindingUtil.setContentView(PlayerActivity.this, R.layout.activity_player);
        rootViewId = binding.FragmentContainer.getId();
        // The player is not added to the back stack, so popBackStack can only remove what was
        // pushed on top of it.
        getSupportFragmentManager().beginTransaction()
                .replace(rootViewId, new PlayerFragment())
                .commit();
        currentFragment = FragmentController.PlayerFragmentType.PLAYER_FRAGMENT;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == FragmentController.PlayerFragmentType.QUEUE_FRAGMENT) {
            currentFragment = FragmentController.PlayerFragmentType.PLAYER_FRAGMENT;
            // The state is reset first, then the queue's back-stack entry is popped to bring the
            // player back.
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** Resumes or refuses a save chosen from the player's or the queue's song menu. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseMusicActivity.resumePendingSave(this, requestCode, grantResults);
    }
}
