package com.pellefen.music.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.SelectFolderActivity;
import com.pellefen.music.ui.controllers.FragmentController.FragmentType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.api.ApiServer;
import standin.host.Host;
import standin.host.HostPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

    @Before
    public void phone() {
        ApiServer.shared();
        Host.setUp();
    }

    /** Starts the app and taps Home's settings button; without storage access the app asks first. */
    private ActivityController<MainActivity> openSettings(boolean storageGranted) {
        if (storageGranted) {
            Host.grantStorage();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        Host.idleUntil(() -> activity.fragmentController.homeFragment.isVisible(), 5000);
        activity.findViewById(R.id.btnConfig).performClick();
        if (!storageGranted) {
            assertTrue(HostPermissions.answerLatestRequest(activity));
        }
        assertTrue(Host.idleUntil(() -> activity.fragmentController.currentFragment == FragmentType.CONFIG_FRAGMENT
                && activity.findViewById(R.id.NetworkSwitch) != null, 5000));
        return main;
    }

    private static boolean pickerShows(SelectFolderActivity picker, String folder) {
        return folder.equals(((TextView) picker.findViewById(R.id.txtTitle)).getText().toString())
                && picker.findViewById(R.id.LoadingView).getVisibility() == View.GONE;
    }

    @Test
    public void switchesPersist() {
        MainActivity activity = openSettings(true).get();
        CompoundButton wifi = activity.findViewById(R.id.NetworkSwitch);
        assertFalse(wifi.isChecked());
        wifi.performClick();
        ((CompoundButton) activity.findViewById(R.id.BoostSwitch)).performClick();
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Config.PREFS_ONLY_WIFI, false));
        assertTrue(prefs.getBoolean(Config.PREFS_BOOST, false));

        MainActivity again = openSettings(true).get();
        assertTrue(((CompoundButton) again.findViewById(R.id.NetworkSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.BoostSwitch)).isChecked());
    }

    @Test
    public void asksForStorageFirstAndTellsOfAMissingEqualizer() {
        MainActivity activity = openSettings(false).get();
        activity.findViewById(R.id.btnChangeVideosDir).performClick();
        assertEquals("mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));

        // A phone where nothing answers the equalizer intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.EqualizerButton).performClick();
        assertEquals("Üzgünüz, cihazınız Equalizer'ı desteklememektedir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsAndChoosesTheMusicFolder() {
        ActivityController<MainActivity> main = openSettings(true);
        MainActivity activity = main.get();
        TextView shownDir = activity.findViewById(R.id.txtMusicDir);
        assertEquals(Config.DEFAULT_MUSIC_DIR, shownDir.getText().toString());
        activity.findViewById(R.id.btnChangeMusicsDir).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        main.pause().stop();

        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> pickerShows(picker, "Müziklerim"), 5000));
        assertTrue(new File(Config.DEFAULT_MUSIC_DIR).isDirectory());
        for (String name : new String[]{"", "Rock"}) {
            picker.findViewById(R.id.btnNew).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etxtName)).setText(name);
            dialog.findViewById(R.id.btnConfirm).performClick();
            // An empty name is ignored; a new name makes the folder and opens it.
            assertTrue(name.isEmpty() == pickerShows(picker, "Müziklerim"));
        }
        assertTrue(Host.idleUntil(() -> pickerShows(picker, "Rock"), 5000));

        picker.findViewById(R.id.btnSelect).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("\"Rock\" kaydetme klasörü olarak ayarlanacak. Onaylıyor musunuz?",
                ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertTrue(picker.isFinishing());
        main.restart().start().resume();
        File rock = new File(Config.DEFAULT_MUSIC_DIR, "Rock");
        assertTrue(rock.isDirectory());
        assertEquals(rock.getAbsolutePath(), shownDir.getText().toString());
    }
}
