/*
 * Robolectric tests of saving songs: MP3 and MP4 saves started from the song screen and from a
 * search result's menu, the storage permission asked before a save, the Wi-Fi-only confirmation,
 * the web-page fallback when the lookup fails, and the download bar and save-queue screen showing
 * each task's state. A save ends as a file under Config.DEFAULT_MUSIC_DIR or DEFAULT_VIDEO_DIR,
 * and assertSaved waits for both the file and main's new-music counter, so the expected count
 * rises with each save in one test. The step semaphore is shared by the local server thread in
 * downloadBarAndQueueShowEachTaskState and by endSaves.
 */
package com.pellefen.music.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.AppTest;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.ui.dialogs.AreYouSureDialog;
import com.pellefen.music.ui.dialogs.SelectMp3SaveOptionsDialog;
import com.pellefen.music.ui.views.DownloadView;
import com.pellefen.music.ui.views.PartialWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import standin.api.ApiServer;
import standin.host.Host;
import standin.host.HostPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving a song as MP3 and as MP4, and the save queue on screen. */
public class SaveTest extends AppTest {

    /**
     * The activity from start(); the tests read its counter badge, preferences and system
     * services.
     */
    private MainActivity main;
    /**
     * Starts with no permits, so the server thread blocks on each acquire until the test releases
     * one.
     */
    private final Semaphore step = new Semaphore(0);

    @Before
    public void startApp() {
        main = start();
        // Config.CONVERT_BASE_URL stays null until the config has been fetched, and the web-save
        // URL is built from it.
        assertTrue(Host.idleUntil(() -> Config.CONVERT_BASE_URL != null, 10000));
    }

    /** Lets a save that is still running end, so the next test finds the queue free. */
    @After
    public void endSaves() {
        // Two permits cover both acquires in the server thread if a test ended before releasing
        // them; where no thread waits, the permits are simply left unused. The wait for
        // PM.isFinishedAll is not asserted.
        step.release(2);
        Host.idleUntil(PM::isFinishedAll, 30000);
    }

    @Test
    public void savesMp3FromSongScreenAfterAskingForStorage() {
        SongActivity screen = openSong("Yağmur");
        screen.binding.btnDownloadMp3.performClick();
        // Without storage permission, the click asks for it before showing the MP3 options dialog,
        // and a grant then lets the save run.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectMp3SaveOptionsDialog);
        assertTrue(HostPermissions.answerLatestRequest(screen));

        // The badge text is compared exactly, including the spaces around the count.
        assertSaved(new File(Config.DEFAULT_MUSIC_DIR, "Yağmur Sonrası.mp3"), " 1 ");

        // From a result's menu, the save chosen before Allow runs after it.
        revokeStorage();
        SearchActivity search = search("Ela");
        saveMp3FromMenu(search, 1);
        assertTrue(HostPermissions.answerLatestRequest(search));
        assertSaved(new File(Config.DEFAULT_MUSIC_DIR, "Sessiz Sokaklar.mp3"), " 2 ");
    }

    @Test
    public void asksFirstOffWifiWhenSavingOnlyOverWifi() {
        Host.grantStorage();
        // commit() writes the Wi-Fi-only preference before returning, so the save below reads it.
        main.getPreferences(MainActivity.MODE_PRIVATE).edit().putBoolean(Config.PREFS_ONLY_WIFI, true).commit();
        SearchActivity search = search("Ela");

        Dialog save = saveMp3FromMenu(search, 0);
        assertEquals("Yağmur Sonrası", ((TextView) save.findViewById(R.id.txtMp31)).getText().toString());
        // The network here is not Wi-Fi, so confirming the save opens the are-you-sure dialog
        // instead of starting it.
        save.findViewById(R.id.btnConfirm).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(sure instanceof AreYouSureDialog);
        assertTrue(title(sure).startsWith("\"Sadece Wifi üzerinden kaydet\" modu açık."));
        // Confirming in the are-you-sure dialog goes ahead with the save over the current network.
        sure.findViewById(R.id.btnConfirm).performClick();
        assertSaved(new File(Config.DEFAULT_MUSIC_DIR, "Yağmur Sonrası.mp3"), " 1 ");

        // On Wi-Fi the save starts without asking.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi connected, confirming row 1's save starts it directly.
        saveMp3FromMenu(search, 1).findViewById(R.id.btnConfirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AreYouSureDialog);
        assertSaved(new File(Config.DEFAULT_MUSIC_DIR, "Sessiz Sokaklar.mp3"), " 2 ");
    }

    @Test
    public void failedLookupOffersTheWebSave() {
        Host.grantStorage();
        // SongActivity shows PM's visibleSong, so it is set directly and the activity is built
        // with no intent. Its id has no lookup answer on the server.
        PM.get().visibleSong = new Song().setYoutubeId("Zz9Zz9Zz9Zz").setTitle("Kayıp Şarkı");
        SongActivity screen = build(SongActivity.class, null);
        screen.binding.btnDownloadMp3.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        // showedToast matches any toast shown so far, not only the latest.
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("Şu anda sunucuya erişmiyor. Alternatif linki deneyin."), 10000));
        Dialog web = ShadowDialog.getLatestDialog();
        assertEquals("Bir hata oluştu lütfen tekrar indirmeyi deneyin.", title(web));
        assertEquals(View.GONE, web.findViewById(R.id.btnConfirm).getVisibility());
        PartialWebview page = web.findViewById(R.id.DownloadView);
        // The page loads CONVERT_BASE_URL plus "fetch?video=" and the URL-encoded watch address of
        // the song's id.
        assertEquals(Config.CONVERT_BASE_URL + "fetch?video=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3DZz9Zz9Zz9Zz", shadowOf(page).getLastLoadedUrl());

        // The page's download goes to the save queue under the song's id.
        shadowOf(page).getDownloadListener().onDownloadStart(ApiServer.shared().baseUrl() + "media/aB3dE5fG7hJ.wav",
                "", "", "audio/wav", 8044);
        assertSaved(new File(Config.DEFAULT_MUSIC_DIR, "Zz9Zz9Zz9Zz.mp3"), " 1 ");
    }

    @Test
    public void savesMp4FromTheFormatsWithSound() {
        SongActivity screen = openSong("Summer");
        // While the server answers the options with an error status, the formats stay loading.
        ApiServer.shared().refuseNext("/base/data", 500);
        screen.binding.btnDownloadMp4.performClick();
        RecyclerView loading = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        assertFalse(Host.idleUntil(() -> loading.getChildCount() > 0, 1500));
        ShadowDialog.getLatestDialog().dismiss();

        screen.binding.btnDownloadMp4.performClick();
        Dialog formats = ShadowDialog.getLatestDialog();
        RecyclerView list = formats.findViewById(R.id.RecyclerView);
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 10000));
        assertEquals("Lütfen bir format seçin", title(formats));
        assertEquals(Arrays.asList("360p mp4", "720p mp4"), Host.visibleTexts(list));

        // Row 1 is the 720p format. The file name is the title followed by the format label in
        // parentheses.
        list.getChildAt(1).performClick();
        assertTrue(HostPermissions.answerLatestRequest(screen));
        assertSaved(new File(Config.DEFAULT_VIDEO_DIR, "Summer Lights (720p mp4).mp4"), " 1 ");

        // From a result's menu, the format chosen before Allow is saved after it.
        revokeStorage();
        SearchActivity search = search("Summer");
        search.binding.RecyclerView.getChildAt(0).findViewById(R.id.btn_options).performClick();
        // The menu item is triggered by id, as if picked, and the format list loads in the dialog
        // that follows.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_song_save_mp4, 0);
        RecyclerView menuFormats = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        assertTrue(Host.idleUntil(() -> menuFormats.getChildCount() > 0, 10000));
        menuFormats.getChildAt(0).performClick();
        assertTrue(HostPermissions.answerLatestRequest(search));
        assertSaved(new File(Config.DEFAULT_VIDEO_DIR, "Summer Lights (360p mp4).mp4"), " 2 ");
    }

    @Test
    public void downloadBarAndQueueShowEachTaskState() throws Exception {
        Host.grantStorage();

        // A server that answers one download a step at a time: nothing yet, then half of it, then it hangs up.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            // Try-with-resources closes the client and the listening socket when the thread ends,
            // which cuts the response short.
            try (ServerSocket closing = slow; Socket client = slow.accept()) {
                // The headers promise 1000 bytes but only 500 follow, so the download stalls at
                // 50%. The second acquire holds the connection open until the test's second
                // release, and then it closes with the body incomplete.
                step.acquire();
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[500]);
                out.flush();
                step.acquire();
            } catch (Exception ignored) {
            }
        });
        // A daemon thread cannot keep the JVM alive if it is still blocked in accept or acquire.
        server.setDaemon(true);
        server.start();

        SearchActivity search = search("Midnight");
        Dialog save = saveMp3FromMenu(search, 0);
        PartialWebview page = save.findViewById(R.id.DownloadView);
        // The download comes from the local server and is named by the song's id, as the bar's
        // title shows.
        shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1:" + slow.getLocalPort() + "/song.mp3",
                "", "", "audio/mpeg", 1000);

        DownloadView bar = search.binding.DownloadView;
        // The bar shows its preparing text while no body bytes have arrived, because the server is
        // held at its first acquire.
        assertTrue(Host.idleUntil(() -> bar.getVisibility() == View.VISIBLE && text(bar, R.id.txtDownloadProgress).equals("Hazırlanıyor"), 10000));
        assertEquals("Hj8Kl0Zx2Cv.mp3", text(bar, R.id.txtDownloadTitle));
        // Confirming while the first download runs adds the save to the queue and shows a toast.
        save.findViewById(R.id.btnConfirm).performClick();
        assertTrue(ShadowToast.showedToast("Sıraya eklendi"));
        // Then the same song as MP4, queued after the MP3.
        SongActivity screen = openSong("Midnight");
        screen.binding.btnDownloadMp4.performClick();
        RecyclerView formats = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        assertTrue(Host.idleUntil(() -> formats.getChildCount() > 0, 10000));
        formats.getChildAt(0).performClick();

        // Tapping the bar starts SaveTasksActivity, which is built from the recorded intent.
        bar.performClick();
        SaveTasksActivity queue = build(SaveTasksActivity.class, shadowOf(search).getNextStartedActivity());
        RecyclerView list = queue.findViewById(R.id.RecyclerView);
        assertTrue(Host.idleUntil(() -> icon(list, "Hj8Kl0Zx2Cv.mp3") == R.drawable.ic_downloading_active
                && icon(list, "Midnight Train.mp3") == R.drawable.ic_pending
                && icon(list, "Midnight Train (360p mp4).mp4") == R.drawable.ic_pending, 5000));

        // The first release sends 500 of 1000 bytes, so both the bar and the queue row read 50%.
        step.release();
        assertTrue(Host.idleUntil(() -> text(bar, R.id.txtDownloadProgress).equals("50%")
                && Host.visibleTexts(list).contains("50%"), 10000));

        // The cut download fails; the queued ones then run to the end, in the order queued.
        step.release();
        assertTrue(Host.idleUntil(() -> icon(list, "Hj8Kl0Zx2Cv.mp3") == R.drawable.ic_download_error
                && icon(list, "Midnight Train.mp3") == R.drawable.ic_added
                && icon(list, "Midnight Train (360p mp4).mp4") == R.drawable.ic_added, 20000));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Arrays.asList("Midnight Train.mp3", "Midnight Train (360p mp4).mp4"), new ArrayList<>(downloads().keySet()));

        // A download cancelled from its notification ends the task, and the queue is free again.
        screen.binding.btnDownloadMp4.performClick();
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        assertTrue(Host.idleUntil(() -> again.getChildCount() > 1, 10000));
        again.getChildAt(1).performClick();
        // Removing the request by its DownloadManager id is the cancel from the notification. The
        // task then ends with the error icon and PM reports all tasks finished.
        main.getSystemService(DownloadManager.class).remove(downloads().get("Midnight Train (720p mp4).mp4"));
        assertTrue(Host.idleUntil(() -> PM.isFinishedAll() && icon(list, "Midnight Train (720p mp4).mp4") == R.drawable.ic_download_error, 10000));
    }

    private static void revokeStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private SearchActivity search(String query) {
        // The query goes in the "q" extra, and at least one result row must be attached before the
        // search is returned.
        SearchActivity search = build(SearchActivity.class, new Intent(main, SearchActivity.class).putExtra("q", query));
        assertTrue(Host.idleUntil(() -> search.binding.RecyclerView.getChildCount() > 0, 10000));
        return search;
    }

    /** Opens the song screen from the first search result's save button. */
    private SongActivity openSong(String query) {
        SearchActivity search = search(query);
        // Row 0's download button starts SongActivity, which is built from the recorded intent.
        search.binding.RecyclerView.getChildAt(0).findViewById(R.id.btn_download).performClick();
        return build(SongActivity.class, shadowOf(search).getNextStartedActivity());
    }

    private static Dialog saveMp3FromMenu(SearchActivity search, int row) {
        search.binding.RecyclerView.getChildAt(row).findViewById(R.id.btn_options).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_song_save_mp3, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The status icon of the last row with the title, scrolled into view; 0 while no such row shows. */
    private static int icon(RecyclerView list, String title) {
        // Scrolling to the last adapter position attaches the newest rows. The scan then runs from
        // the bottom, so with repeated titles the lowest attached row wins. getCreatedFromResId
        // gives the drawable resource id that the icon was made from.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View row = list.getChildAt(i);
            if (text(row, R.id.txtTitle).equals(title)) {
                return shadowOf(((ImageView) row.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /** The ids of the downloads the phone still holds by file name, in the order asked. */
    private Map<String, Long> downloads() {
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        Map<String, Long> ids = new LinkedHashMap<>();
        // Ids are walked upward from 0 until as many live requests are found as getRequestCount
        // reports; removed ids return null and are skipped.
        for (long id = 0; ids.size() < downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null) {
                ids.put(new File(shadowOf(request).getDestination().getPath()).getName(), id);
            }
        }
        return ids;
    }

    /** Waits for the file to be saved, not empty, and the music tab's badge to show the count. */
    private void assertSaved(File file, String count) {
        TextView badge = main.binding.newMusicCounter;
        // A missing file has length 0, so the one check covers both existence and content. The
        // badge must also be shown with exactly this text within 20 s.
        assertTrue(Host.idleUntil(() -> file.length() > 0 && badge.isShown() && badge.getText().toString().equals(count), 20000));
    }
}
