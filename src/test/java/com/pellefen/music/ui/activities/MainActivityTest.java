package com.pellefen.music.ui.activities;

import android.widget.LinearLayout;

import com.pellefen.music.ui.controllers.FragmentController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeWithFiveTabs() {
        ApiServer.shared();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> activity.fragmentController.homeFragment.isVisible(), 5000);

        assertEquals(FragmentController.FragmentType.HOME_FRAGMENT, activity.fragmentController.currentFragment);
        LinearLayout[] tabs = activity.mainViewController.tabs;
        assertEquals(5, tabs.length);
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(tabs[i].isShown());
            assertEquals(i == 2 ? 1f : 0.4f, tabs[i].getAlpha(), 0.01f);
        }
    }
}
