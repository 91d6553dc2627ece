/*
 * Robolectric tests of the main screen: startup with the fetched config and its notification
 * dialog, the bottom tabs with their back stack, and the offline retry screen. Each test begins
 * with AppTest's start() and drives the activity through clicks, back presses and Robolectric
 * shadows. restart() ends the current activity and starts a new one, so a choice made in one
 * launch can be checked in the next. ShadowDialog's list of shown dialogs keeps growing across
 * restarts within a test, so notification counts add up rather than reset. shows() and
 * assertActiveTab() are the shared checks for which fragment is on screen and which tab is
 * highlighted.
 */
package com.pellefen.music.ui.activities;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pellefen.music.AppTest;
import com.pellefen.music.R;
import com.pellefen.music.backend.models.DialogNotification;
import com.pellefen.music.ui.dialogs.NotificationDialog;
import com.pellefen.music.ui.dialogs.ProDialog;
import com.pellefen.music.ui.fragments.ExploreFragment;
import com.pellefen.music.ui.fragments.HomeFragment;
import com.pellefen.music.ui.fragments.InternetFragment;
import com.pellefen.music.ui.fragments.MusicsFragment;
import com.pellefen.music.ui.fragments.SearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.api.ApiServer;
import standin.host.Host;
import standin.host.HostPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static standin.host.Host.visibleTexts;

public class MainActivityTest extends AppTest {

    /**
     * Takes the current activity through pause, stop and destroy in lifecycle order before start()
     * builds a fresh one. The next launch therefore sees only what the app stored, such as the
     * notification's "don't show" choice.
     */
    private MainActivity restart() {
        app.pause().stop().destroy();
        return start();
    }

    /** The screen is the one in the container, once the one it replaced has faded out. */
    private static boolean shows(MainActivity activity, Class<?> screen) {
        ViewGroup container = activity.findViewById(R.id.FragmentContainer);
        // Requiring exactly one child keeps the check false while the old fragment's view is still
        // fading out next to the new one; the fragment lookup alone would pass too early. Returns
        // false if both conditions do not hold within 10 seconds.
        return Host.idleUntil(() -> container.getChildCount() == 1
                && screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer)), 10000);
    }

    private static long notificationsShown() {
        // Counts every NotificationDialog shown since the test began, including ones that belonged
        // to activities already destroyed by restart().
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NotificationDialog).count();
    }

    private static void assertActiveTab(MainActivity activity, int index) {
        LinearLayout[] tabs = activity.mainViewController.tabs;
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(tabs[i].isShown());
            // Every tab stays visible. The selected tab has alpha 1 and the others 0.4, compared
            // within 0.01; for example, index 2 passes only if tab 2 is at 1 and tabs 0, 1, 3 and
            // 4 are at 0.4.
            assertEquals(i == index ? 1f : 0.4f, tabs[i].getAlpha(), 0.01f);
        }
    }

    @Test
    public void startAppliesConfigShowsHomeAndTheNotificationUntilDontShow() {
        MainActivity activity = start(); // waits for Home, which shows once the config has been fetched
        // At launch the active tab is index 2, the one that opens Home.
        assertActiveTab(activity, 2);
        // The config's banner ad, rewarded ad title and pro package are applied.
        assertEquals(View.VISIBLE, activity.binding.BannerContainer.getVisibility());
        // containsAll ignores order and any other texts under Home, so only these two strings from
        // the config have to be on screen.
        assertTrue(visibleTexts(activity.fragmentController.homeFragment.getView()).containsAll(
                List.of("Kısa bir reklam izle, ücretsiz indirme hakkı kazan", "Pellefen Music Pro")));

        // The first launch shows exactly one notification dialog.
        assertEquals(1, notificationsShown());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(visibleTexts(first.getWindow().getDecorView()).contains("Pellefen Music'e Hoş Geldiniz"));
        // btnCancel closes the dialog without the "don't show" choice.
        first.findViewById(R.id.btnCancel).performClick();
        assertFalse(first.isShowing());

        // Closed without "don't show": the next start shows it again, once.
        restart();
        // The count reaches 2 because the shown-dialog list carries over from the first launch.
        assertEquals(2, notificationsShown());
        Dialog second = ShadowDialog.getLatestDialog();
        // txtDontShow is clicked before btnCancel; after the next restart no new dialog is shown,
        // so the count stays at 2.
        second.findViewById(R.id.txtDontShow).performClick();
        second.findViewById(R.id.btnCancel).performClick();
        assertFalse(second.isShowing());

        restart();
        assertEquals(2, notificationsShown());

        // A config answered with an error status is told of, and Home still shows.
        ApiServer.shared().refuseNext("/base/config", 500);
        MainActivity offline = restart();
        assertEquals("Sunucuya ulaşılamadı", getTextOfLatestToast());

        // A link that no app on the phone opens is told of.
        shadowOf(offline.getApplication()).checkActivities(true);
        // The dialog is built directly from JSON with type 0 and a target that no activity
        // handles, so btnConfirm's attempt to open it fails.
        NotificationDialog link = new NotificationDialog(offline, new Gson().fromJson(
                "{\"id\": 2, \"title\": \"Site\", \"target\": \"pellefen\", \"type\": 0}", DialogNotification.class));
        link.show();
        link.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Bu bağlantıyı açabilecek bir uygulama bulunamadı", getTextOfLatestToast());
        shadowOf(offline.getApplication()).checkActivities(false);
    }

    @Test
    public void tabsOpenTheirScreensAndMusicAsksForStorageFirst() {
        MainActivity activity = start();
        LinearLayout[] tabs = activity.mainViewController.tabs;

        // Tabs are indexed 0 Explore, 1 Music, 2 Home, 3 Search, 4 Pro, as the checks below show.
        tabs[0].performClick();
        assertTrue(shows(activity, ExploreFragment.class));
        assertActiveTab(activity, 0);

        // Without storage permission Music asks; a refusal leaves Explore with a message.
        tabs[1].performClick();
        // The Music tab asks for permissions instead of opening its screen, and the list it asked
        // for includes WRITE_EXTERNAL_STORAGE.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The two-argument form answers the pending request with a refusal.
        assertTrue(HostPermissions.answerLatestRequest(activity, false));
        assertTrue(getTextOfLatestToast().startsWith("İzinler alınamadı."));
        // Music was never opened, so Explore stays on screen and tab 0 stays active.
        assertTrue(shows(activity, ExploreFragment.class));
        assertActiveTab(activity, 0);

        tabs[1].performClick();
        // The one-argument form grants the request, and Music then opens.
        assertTrue(HostPermissions.answerLatestRequest(activity));
        assertTrue(shows(activity, MusicsFragment.class));
        assertActiveTab(activity, 1);

        tabs[2].performClick();
        assertTrue(shows(activity, HomeFragment.class));
        assertActiveTab(activity, 2);

        tabs[3].performClick();
        assertTrue(shows(activity, SearchFragment.class));
        assertActiveTab(activity, 3);

        // Pro opens its dialog (HomeFragmentTest) and leaves the tabs as they were.
        tabs[4].performClick();
        // Tab 4 opens ProDialog instead of a screen, so tab 3 stays the active tab.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProDialog && ShadowDialog.getLatestDialog().isShowing());
        assertActiveTab(activity, 3);

        // Back returns to the previous screen and its tab, and the tab left opens its screen again.
        activity.onBackPressed();
        assertTrue(shows(activity, HomeFragment.class));
        assertActiveTab(activity, 2);
        tabs[3].performClick();
        assertTrue(shows(activity, SearchFragment.class));
        assertActiveTab(activity, 3);

        activity.onBackPressed();
        assertTrue(shows(activity, HomeFragment.class));
        activity.onBackPressed();
        assertTrue(shows(activity, MusicsFragment.class));
        assertActiveTab(activity, 1);
        activity.onBackPressed();
        assertTrue(shows(activity, ExploreFragment.class));
        activity.onBackPressed();
        assertTrue(shows(activity, HomeFragment.class));
        assertActiveTab(activity, 2);
        // The first Home is still there, so the activity is not finishing yet.
        assertFalse(activity.isFinishing());

        // Back from the first Home leaves the app with Home still on screen.
        activity.onBackPressed();
        // With only the first Home left, back finishes the activity instead of emptying the
        // container.
        assertTrue(activity.isFinishing());
        assertTrue(shows(activity, HomeFragment.class));
    }

    @Test
    public void offlineTabShowsRetryAndOpensOnceTheNetworkIsBack() {
        MainActivity activity = start();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // A null active network info is how the test means "no connection".
        network.setActiveNetworkInfo(null);

        activity.mainViewController.tabs[0].performClick();
        // With no connection, the Explore tab shows InternetFragment in place of Explore.
        assertTrue(shows(activity, InternetFragment.class));
        // The retry view is the fragment's root view; a click anywhere on it tries again.
        View retry = activity.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer).getView();
        assertEquals(List.of("İnternet bağlantısı yok", "Tekrar denemek için dokunun"), visibleTexts(retry));

        retry.performClick();
        // A retry while still offline replaces the first text with a failure message and keeps
        // InternetFragment on screen.
        assertTrue(visibleTexts(retry).get(0).startsWith("İnternete bağlanılamadı."));
        assertTrue(shows(activity, InternetFragment.class));

        // A connected Wi-Fi network is set, so the next retry succeeds.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        // After connecting, the view holds the single success text, and then Explore replaces it
        // with tab 0 active.
        assertEquals(List.of("İnternete bağlanıldı!"), visibleTexts(retry));
        assertTrue(shows(activity, ExploreFragment.class));
        assertActiveTab(activity, 0);
    }
}
