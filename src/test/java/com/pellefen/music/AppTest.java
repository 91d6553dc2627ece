/*
 * Gives every test the same setup and teardown around Robolectric activity controllers. setUpPhone
 * prepares ApiServer and Host before each test. start and build create screens and record their
 * controllers. After each test, closeScreens destroys every recorded screen that is still alive
 * and then tears down Glide.
 */
package com.pellefen.music;

import android.app.Activity;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.tasks.DatabaseTask;
import com.pellefen.music.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertTrue;

/**
 * The tests' common start. Robolectric keeps the app's static state (PM, SongManager, Config, the
 * database) from one test to the next, so each test starts from the same state and closes every
 * screen it built, none staying subscribed to PM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Newest first, so closeScreens destroys later screens before the screens that opened them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The MainActivity of the last start(), for tests that take it through its lifecycle. */
    protected ActivityController<MainActivity> app;

    @Before
    public void setUpPhone() {
        ApiServer.shared();
        Host.setUp();
    }

    /** Starts the app on Home with nothing playing, repeat and shuffle off, no search history or play counts. */
    protected MainActivity start() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // Recorded before the waits below, so a failed assertion still leaves the screen to be
        // destroyed in closeScreens.
        screens.add(0, app);
        MainActivity main = app.get();
        // setup() takes the activity through to resumed, but Home appears only later, so this
        // waits up to 10 seconds for it.
        assertTrue(Host.idleUntil(() -> main.fragmentController.homeFragment.isVisible(), 10000));
        PM.stopPlayer();
        PM.getManager().setRepeat(false);
        PM.getManager().setShuffle(false);
        AtomicBoolean cleared = new AtomicBoolean();
        // The flag is set only after both clears, so the wait below ends once they have run.
        new DatabaseTask<>(dao -> {
            dao.clearSearchHistories();
            dao.clearSongPlayCounts();
            cleared.set(true);
        });
        assertTrue(Host.idleUntil(cleared::get, 5000));
        return main;
    }

    /** Builds the screen for the intent (null for none), as the phone opens it. */
    protected <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Screens a test already destroyed are skipped, so each screen is destroyed once.
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        Glide.tearDown(); // a load still running would hold up the same load in the next test
    }
}
