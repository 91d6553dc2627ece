/*
 * Exercises the settings screen reached from Home's settings button, with or without storage
 * granted first. One test checks that the Wi-Fi-only and boost switches are saved in
 * MainActivity's preferences, that a second start reads them back, and that the boost decides
 * whether SongManager holds a LoudnessEnhancer when a song starts. Another checks the storage
 * prompt, the videos-folder picker's type and the toast shown when no equalizer app exists. The
 * last creates and selects a music folder through SelectFolderActivity. Preferences, the media
 * store and the player all outlive one start() within a test, which the later checks rely on.
 */
package com.pellefen.music.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pellefen.music.AppTest;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.dataloaders.SongLoader;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.player.SongManager;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.SelectFolderActivity;
import com.pellefen.music.ui.controllers.FragmentController.FragmentType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import standin.host.Host;
import standin.host.HostMediaStore;
import standin.host.HostPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigFragmentTest extends AppTest {

    /** Starts the app and taps Home's settings button; without storage access the app asks first. */
    private MainActivity openSettings(boolean storageGranted) {
        if (storageGranted) {
            Host.grantStorage();
        }
        MainActivity activity = start();
        activity.findViewById(R.id.btnConfig).performClick();
        if (!storageGranted) {
            // Without a grant, the tap raises a permission request. The assertion fails if there
            // was none to answer, and answering it is what lets the settings screen open.
            assertTrue(HostPermissions.answerLatestRequest(activity));
        }
        // Both must hold: the controller names the settings fragment and its NetworkSwitch is in
        // the view tree. Callers look that switch up by id straight after this returns.
        assertTrue(Host.idleUntil(() -> activity.fragmentController.currentFragment == FragmentType.CONFIG_FRAGMENT
                && activity.findViewById(R.id.NetworkSwitch) != null, 5000));
        return activity;
    }

    /**
     * True once the title names the folder and the loading view is gone, meaning that folder's
     * listing has finished. Checking the title alone could pass while the listing is still
     * running.
     */
    private static boolean pickerShows(SelectFolderActivity picker, String folder) {
        return folder.equals(((TextView) picker.findViewById(R.id.txtTitle)).getText().toString())
                && picker.findViewById(R.id.LoadingView).getVisibility() == View.GONE;
    }

    @Test
    public void switchesPersistAndTheBoostReachesThePlayer() throws Exception {
        // One audio file in the media store gives SongLoader a song to play later in this test.
        HostMediaStore.putAudioFile("Music/Akşam.mp3");
        MainActivity activity = openSettings(true);
        CompoundButton wifi = activity.findViewById(R.id.NetworkSwitch);
        // Wi-Fi-only starts off, so one click turns it on. The preference checks below confirm
        // that both clicks were stored as true.
        assertFalse(wifi.isChecked());
        wifi.performClick();
        ((CompoundButton) activity.findViewById(R.id.BoostSwitch)).performClick();
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Config.PREFS_ONLY_WIFI, false));
        assertTrue(prefs.getBoolean(Config.PREFS_BOOST, false));

        // A second start must show both switches on, read back from the same preferences.
        MainActivity again = openSettings(true);
        assertTrue(((CompoundButton) again.findViewById(R.id.NetworkSwitch)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.BoostSwitch)).isChecked());

        // A song started with the boost on plays louder; one started with it off does not.
        Song song = SongLoader.getAllSongs(again).get(0);
        PM.playSong(song);
        assertTrue(Host.idleUntil(PM.getManager()::isPlaying, 5000));
        // The enhancer is read only once the song is playing. A positive target gain shows the
        // volume is raised, not merely that an enhancer object exists.
        LoudnessEnhancer boost = boost();
        assertTrue(boost.getEnabled() && boost.getTargetGain() > 0);

        ((CompoundButton) again.findViewById(R.id.BoostSwitch)).performClick();
        // The switch only changes the stored setting, so the song is stopped and started again to
        // pick it up. Afterwards the player holds no enhancer.
        PM.stopPlayer();
        PM.playSong(song);
        assertTrue(Host.idleUntil(PM.getManager()::isPlaying, 5000));
        assertNull(boost());
    }

    /** The player's effect on its song's audio session; Robolectric keeps no list of effects on SDK 35. */
    private static LoudnessEnhancer boost() throws Exception {
        // The private field is reached by name through reflection. Renaming it in SongManager
        // makes this throw NoSuchFieldException.
        Field field = SongManager.class.getDeclaredField("loudnessEnhancer");
        field.setAccessible(true);
        return (LoudnessEnhancer) field.get(PM.getManager());
    }

    @Test
    public void asksForStorageFirstAndTellsOfAMissingEqualizer() {
        MainActivity activity = openSettings(false);
        activity.findViewById(R.id.btnChangeVideosDir).performClick();
        // The picker for the videos folder is started with type "mp4".
        assertEquals("mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));

        // A phone where nothing answers the equalizer intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.EqualizerButton).performClick();
        assertEquals("Üzgünüz, cihazınız Equalizer'ı desteklememektedir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsAndChoosesTheMusicFolder() {
        MainActivity activity = openSettings(true);
        TextView shownDir = activity.findViewById(R.id.txtMusicDir);
        assertEquals(Config.DEFAULT_MUSIC_DIR, shownDir.getText().toString());
        activity.findViewById(R.id.btnChangeMusicsDir).performClick();
        // The picker is built by hand from the started intent. The main activity is paused and
        // stopped, as it would be while another screen covers it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        app.pause().stop();

        SelectFolderActivity picker = build(SelectFolderActivity.class, intent);
        assertTrue(Host.idleUntil(() -> pickerShows(picker, "Müziklerim"), 5000));
        File music = new File(Config.DEFAULT_MUSIC_DIR);
        // A snapshot of the folder's entries, compared after the empty-name attempt to show that
        // nothing was created.
        List<String> folders = List.of(music.list());
        // An empty name is ignored; a new name makes the folder and opens it.
        newFolder(picker, "");
        assertTrue(pickerShows(picker, "Müziklerim"));
        // Runs any main-looper work the empty name queued before the listing is compared, so a
        // late folder creation would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(folders, List.of(music.list()));
        newFolder(picker, "Rock");
        assertTrue(Host.idleUntil(() -> pickerShows(picker, "Rock"), 5000));

        picker.findViewById(R.id.btnSelect).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names only the folder's last segment, while the settings row later
        // shows the full absolute path.
        assertEquals("\"Rock\" kaydetme klasörü olarak ayarlanacak. Onaylıyor musunuz?",
                ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertTrue(picker.isFinishing());
        // Bringing MainActivity back to the front makes it reread the chosen folder into the same
        // shownDir view.
        app.restart().start().resume();
        File rock = new File(Config.DEFAULT_MUSIC_DIR, "Rock");
        assertTrue(rock.isDirectory());
        assertEquals(rock.getAbsolutePath(), shownDir.getText().toString());
    }

    /**
     * The latest dialog is taken to be the one btnNew just opened. Its name field is filled and
     * confirmed, so an empty name reaches the picker's own check.
     */
    private static void newFolder(SelectFolderActivity picker, String name) {
        picker.findViewById(R.id.btnNew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxtName)).setText(name);
        dialog.findViewById(R.id.btnConfirm).performClick();
    }
}
