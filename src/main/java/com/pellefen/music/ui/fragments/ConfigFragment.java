/*
 * A settings screen built with data binding that shows and edits two switch flags
 * (Config.PREFS_ONLY_WIFI and Config.PREFS_BOOST) and the music and video download folders, all
 * stored in the hosting MainActivity's private preferences. Each switch writes its flag as soon as
 * it changes. Folders are chosen in SelectFolderActivity, and onStart reads both paths again so
 * the labels are current on return. In music-player mode the folder buttons and the network row
 * are hidden. Back switches to the home fragment through the activity's FragmentController, and
 * the equalizer button opens the system audio effect panel when one exists.
 */
package com.pellefen.music.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.databinding.FragmentConfigBinding;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.SelectFolderActivity;
import com.pellefen.music.ui.controllers.FragmentController;

public class ConfigFragment extends Fragment {

    FragmentController.FragmentType fragmentType = FragmentController.FragmentType.SEARCH_FRAGMENT;

    private MainActivity mainActivity;
    private View rootView = null;
    private int counter = 1;

    private SharedPreferences sharedPref;
    private FragmentConfigBinding binding;

    public ConfigFragment setFragmentType(FragmentController.FragmentType fragmentType) {

        this.fragmentType = fragmentType;

        return this;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_config, container, false);

        rootView = binding.getRoot();

        // Get main activity
        mainActivity = (MainActivity) getActivity();

        // Activity.getPreferences gives a file tied to MainActivity, so only code reading through
        // that activity's getPreferences sees these values.
        sharedPref = mainActivity.getPreferences(Context.MODE_PRIVATE);

        // The switches get their saved states before their listeners are attached, so restoring
        // them does not write back to preferences.
        binding.NetworkSwitch.setChecked(sharedPref.getBoolean(Config.PREFS_ONLY_WIFI, false));
        binding.BoostSwitch.setChecked(sharedPref.getBoolean(Config.PREFS_BOOST, false));

        binding.txtMusicDir.setText(sharedPref.getString(Config.PREFS_DOWNLOAD_MUSIC_DIR, Config.DEFAULT_MUSIC_DIR));
        binding.txtVideoDir.setText(sharedPref.getString(Config.PREFS_DOWNLOAD_VIDEO_DIR, Config.DEFAULT_VIDEO_DIR));

        binding.NetworkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(Config.PREFS_ONLY_WIFI, isChecked);
            // apply writes to disk in the background, so toggling a switch does not block the UI
            // thread.
            editor.apply();
        });

        binding.BoostSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(Config.PREFS_BOOST, isChecked);
            editor.apply();
        });

        // Only visibility changes here; the click listeners below are still attached to the hidden
        // buttons.
        if (Config.isMusicPlayerMode()) {

            binding.btnChangeMusicsDir.setVisibility(View.GONE);
            binding.WifiContainer.setVisibility(View.GONE);
            binding.WifiDivider.setVisibility(View.GONE);
            binding.btnChangeVideosDir.setVisibility(View.GONE);
        }

        binding.btnChangeMusicsDir.setOnClickListener(v -> {

            Intent intent = new Intent(mainActivity, SelectFolderActivity.class);
            // The type extra, mp3 here and mp4 for the video button, is the only data passed to
            // SelectFolderActivity.
            intent.putExtra("type", "mp3");
            mainActivity.startActivity(intent);
        });

        binding.btnChangeVideosDir.setOnClickListener(v -> {

            Intent intent = new Intent(mainActivity, SelectFolderActivity.class);
            intent.putExtra("type", "mp4");
            mainActivity.startActivity(intent);
        });

        binding.btnBack.setOnClickListener(v -> mainActivity.fragmentController.setActiveFragment(FragmentController.FragmentType.HOME_FRAGMENT));

        binding.EqualizerButton.setOnClickListener(v -> {

            // If no installed app handles the audio effect panel action, startActivityForResult
            // throws ActivityNotFoundException. The catch below turns that into a toast instead of
            // a crash.
            try {
                Intent intent = new Intent();
                intent.setAction(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                startActivityForResult(intent, 1);
            } catch (Exception e) {

                e.printStackTrace();

                Toast.makeText(mainActivity, "Üzgünüz, cihazınız Equalizer'ı desteklememektedir.", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every return to the fragment, including from SelectFolderActivity, so a newly
        // chosen folder appears here; the Config defaults show until a path is stored.
        binding.txtMusicDir.setText(sharedPref.getString(Config.PREFS_DOWNLOAD_MUSIC_DIR, Config.DEFAULT_MUSIC_DIR));
        binding.txtVideoDir.setText(sharedPref.getString(Config.PREFS_DOWNLOAD_VIDEO_DIR, Config.DEFAULT_VIDEO_DIR));
    }
}
