/*
 * Runs the library screens as a user would. openMusicTab puts audio files into HostMediaStore and
 * starts the app on its Music tab, and open builds each screen from the intent the tap started.
 * row, choose and confirm act on list rows, popup menus and dialogs. rows and dialogTexts read the
 * screen, assertPlaying reads PM, and stored reads a playlist back through the loader. Most checks
 * poll with Host.idleUntil, because lists, playback and database writes settle some time after the
 * tap.
 */
package com.pellefen.music.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.pellefen.music.AppTest;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.dataloaders.*;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.tasks.DatabaseTask;
import com.pellefen.music.ui.fragments.PlayerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.host.Host;
import standin.host.HostMediaPlayer;
import standin.host.HostMediaStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The library from the Music tab: its lists (ListActivity), the song menu, the playlists. */
public class LibraryTest extends AppTest {
    /**
     * Set by openMusicTab, which every test calls first.
     */
    private MainActivity main;

    @Test
    public void listsAllDownloadedAndMostPlayedSongs() throws Exception {
        File[] files = openMusicTab("Kayıtlar/Eski.mp3", "Kayıtlar/yeni.mp3", "Music/Deniz.mp3");
        // Eski is made a minute older than yeni, which fixes the newest-first order of the
        // downloaded list.
        files[0].setLastModified(files[1].lastModified() - 60_000);
        // The download folder as chosen in the settings (the default one depends on when Config loaded).
        main.getPreferences(0).edit().putString(Config.PREFS_DOWNLOAD_MUSIC_DIR, files[0].getParent()).commit();
        ListActivity all = open(main, R.id.AllMusics, ListActivity.class);
        // All songs are sorted by title across folders, so Deniz from Music sits between the two
        // Kayıtlar files.
        assertRows(all, "Deniz", "Eski", "yeni");
        // Downloaded: the download folder's songs, newest first.
        assertRows(open(main, R.id.RecentMusics, ListActivity.class), "yeni", "Eski");

        // Taps on the song that plays count once; Play all on the playing list stops it.
        for (String title : new String[]{"Deniz", "Deniz", "Deniz", "Eski"}) {
            // Each tap must leave that song playing before the next tap, so the repeated Deniz
            // taps land on the song already playing.
            row(all, title, 0).performClick();
            assertPlaying(title);
        }
        all.findViewById(R.id.btnPlayAll).performClick();
        // Play all on the list that is already playing stops playback and leaves no current audio.
        assertNull(PM.getManager().getCurrentAudio());
        row(all, "Eski", 0).performClick();
        assertPlaying("Eski");
        // The playing row shows its play-state icon once the list has refreshed.
        assertTrue(Host.idleUntil(() -> row(all, "Eski", R.id.img_playState).isShown(), 2000));
        for (int i = 0; i < 2; i++) { // a play's count is written by a task its read queues
            // Each round waits for one empty DatabaseTask to finish. Two rounds cover the read and
            // then the write it queued, before the most-played list is read.
            CountDownLatch done = new CountDownLatch(1);
            new DatabaseTask<>(dao -> done.countDown());
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        // Deniz counts 1, because three taps while it played count once. Eski counts 2, from being
        // played before and after Play all, so it leads.
        assertRows(open(main, R.id.TopMusics, ListActivity.class), "Eski", "Deniz");
    }

    @Test
    public void songMenuRenamesAddsToPlaylistSharesAndRemoves() throws Exception {
        File[] files = openMusicTab("Music/Akşam.mp3", "Music/Deniz.mp3", "Music/Sabah.mp3");
        ListActivity all = open(main, R.id.AllMusics, ListActivity.class);
        assertRows(all, "Akşam", "Deniz", "Sabah");
        build(PlayerActivity.class, null); // the player screen, open with no song yet, hears of the rename too

        choose(all, "Deniz", R.id.item_song_rename);
        // menuItems keeps only visible items, so this also checks which items are hidden.
        assertEquals(List.of("Oynat", "Paylaş", "Çalma Listesine Ekle", "Yeniden Adlandır", "Sil"), menuItems());
        confirm("Deniz Kenarı");
        assertRows(all, "Akşam", "Deniz Kenarı", "Sabah");
        // Index 1 relies on the loader returning songs in the same title order as the screen.
        Song renamed = SongLoader.getAllSongs(all).get(1);
        assertEquals("Deniz Kenarı", renamed.getTitle());

        choose(all, "Deniz Kenarı", R.id.item_song_add_playlist);
        // With no playlist yet, the add item shows only a toast and no chooser.
        assertEquals("Henüz bir çalma listen yok", getTextOfLatestToast());
        long yolda = HostMediaStore.createPlaylist(all, "Yolda");
        choose(all, "Deniz Kenarı", R.id.item_song_add_playlist);
        assertTrue(Host.idleUntil(() -> dialogTexts().equals(List.of("Bir çalma listesi seçin", "Yolda")), 5000));
        // The chooser dialog holds its own RecyclerView, so the View overload of row searches the
        // dialog's window.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yolda", 0).performClick();
        assertEquals("Listeye ekleme başarılı", getTextOfLatestToast());
        assertEquals(List.of("Deniz Kenarı"), stored(yolda));

        choose(all, "Deniz Kenarı", R.id.item_song_share);
        // The share opens a chooser, and the actual share intent travels as its EXTRA_INTENT.
        Intent share = shadowOf(all).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The stream is the song's media store URI built from its data id, not a file path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, renamed.getDataId()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Removing the song that plays deletes its file and row and plays the next one.
        row(all, "Akşam", 0).performClick();
        assertPlaying("Akşam");
        choose(all, "Akşam", R.id.item_song_remove);
        assertEquals("\"Akşam\" isimli şarkıyı silmek istediğinize emin misiniz?", dialogTexts().get(0));
        // confirm(null) only presses the confirm button, leaving the delete dialog's text as it
        // is.
        confirm(null);
        assertRows(all, "Deniz Kenarı", "Sabah");
        assertFalse(files[0].exists());
        // Akşam was playing and the list now starts at Deniz Kenarı, which becomes the song that
        // plays.
        assertPlaying("Deniz Kenarı");

        // Paused at a minute, the player screen's bar shows where the song stands.
        PM.getManager().onSeekTo(60000);
        // The check waits on the position the manager records, not on the call returning.
        assertTrue(Host.idleUntil(() -> PM.getManager().lastSeekPosition() >= 60000, 5000));
        all.findViewById(R.id.SmallPlayer).findViewById(R.id.btnPause).performClick();
        // Built after the pause, so the bar's progress comes from the stored position and not from
        // live playback.
        PlayerActivity player = build(PlayerActivity.class, null);
        SeekBar bar = ((PlayerFragment) player.getSupportFragmentManager().findFragmentById(player.rootViewId)).binding().barProgress;
        // The bar's max is the track length in milliseconds, so its progress is in the same unit
        // as the seek position.
        assertEquals(HostMediaPlayer.DURATION_MS, bar.getMax());
        assertEquals(PM.getManager().lastSeekPosition(), bar.getProgress());
    }

    @Test
    public void playlistsArePlayedRenamedOpenedAndRemoved() throws Exception {
        File[] files = openMusicTab("Music/Akşam.mp3", "Music/Deniz.mp3");
        // Yolda holds both files and boş holds none.
        HostMediaStore.createPlaylist(main, "Yolda", files);
        HostMediaStore.createPlaylist(main, "boş");
        PlaylistsActivity lists = open(main, R.id.Playlists, PlaylistsActivity.class);
        assertRows(lists, "boş", "Yolda");

        row(lists, "boş", R.id.btn_play).performClick();
        // An empty playlist's play button only shows a toast.
        assertEquals("Henüz bu listede bir müzik yok!", getTextOfLatestToast());
        row(lists, "Yolda", R.id.btn_play).performClick();
        assertPlaying("Akşam");
        assertEquals("Yolda", PM.getPlaylistName());
        // A second tap on the playing playlist's button stops it.
        row(lists, "Yolda", R.id.btn_play).performClick();
        assertNull(PM.getManager().getCurrentAudio());

        choose(lists, "Yolda", R.id.item_playlist_rename);
        confirm("Yolda 2");
        assertRows(lists, "boş", "Yolda 2");
        assertEquals("Listenin adı değiştirildi", getTextOfLatestToast());

        choose(lists, "Yolda 2", R.id.item_playlist_details);
        // The details item starts PlaylistActivity itself, so open is given no button, as id 0.
        assertRows(open(lists, 0, PlaylistActivity.class), "Akşam", "Deniz");

        // Removing the playlist that plays stops it; its songs stay on the phone.
        choose(lists, "Yolda 2", R.id.item_playlist_play);
        assertPlaying("Akşam");
        choose(lists, "Yolda 2", R.id.item_playlist_remove);
        assertEquals("\"Yolda 2\" isimli çalma listesini silmek istediğinize emin misiniz?", dialogTexts().get(0));
        confirm(null);
        assertRows(lists, "boş");
        assertEquals("Çalma listesi kaldırıldı", getTextOfLatestToast());
        // Removing the playing playlist clears the current song, while both files stay in the
        // library.
        assertNull(PM.getManager().getCurrentAudio());
        assertEquals(2, SongLoader.getAllSongs(main).size());
    }

    @Test
    public void playlistScreenReordersAndEditorAddsAndRemovesSongs() throws Exception {
        File[] files = openMusicTab("Music/Akşam.mp3", "Music/Deniz.mp3", "Music/Gece.mp3", "Music/Sabah.mp3");
        // Sabah stays out of the playlist, so the editor step can add it later.
        long yolda = HostMediaStore.createPlaylist(main, "Yolda", files[0], files[1], files[2]);
        PlaylistsActivity lists = open(main, R.id.Playlists, PlaylistsActivity.class);
        assertRows(lists, "Yolda");
        row(lists, "Yolda", 0).performClick();
        // The row tap has started PlaylistActivity; open with id 0 builds it from that intent.
        PlaylistActivity screen = open(lists, 0, PlaylistActivity.class);
        assertRows(screen, "Akşam", "Deniz", "Gece");

        // Dragged by its art onto the third row, the first song moves there.
        RecyclerView list = screen.findViewById(R.id.RecyclerView);
        // The drag starts on the first row's art, which acts as the handle, and ends over the
        // third row.
        View handle = row(screen, "Akşam", R.id.img_mediaArt), target = row(screen, "Gece", 0);
        Rect from = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        // Moves from into the list's coordinates, the frame in which the list's touch events are
        // read.
        list.offsetDescendantRectToMyCoords(handle, from);
        // The y values are the handle's centre for the down, then the target's top and middle for
        // the two moves.
        float[] ys = {from.centerY(), target.getTop(), target.getTop() + target.getHeight() / 2f};
        for (int i = 0; i < 4; i++) {
            // Event 0 is the down, 1 and 2 are moves and 3 is the up, all at the handle's x.
            // Math.min(i, 2) gives the up the last y, so i = 3 is ACTION_UP at ys[2].
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 3
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, from.centerX(), ys[Math.min(i, 2)], 0));
        }
        assertRows(screen, "Deniz", "Gece", "Akşam");
        // The new order is written to the stored playlist, not only shown on the screen.
        assertEquals(List.of("Deniz", "Gece", "Akşam"), stored(yolda));

        // The editor lists every song, the playlist's checked; taps toggle, done saves.
        screen.findViewById(R.id.btnAdd).performClick();
        // In the editor every library song is listed, and the playlist's own songs are checked.
        assertRows(screen, "Akşam", "Deniz", "Gece", "Sabah");
        assertTrue(((CheckBox) row(screen, "Akşam", R.id.chk_selected)).isChecked());
        row(screen, "Sabah", 0).performClick();
        // Sabah is added and Akşam removed. After Done, the kept songs keep their order and Sabah
        // follows them.
        row(screen, "Akşam", 0).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        assertRows(screen, "Deniz", "Gece", "Sabah");
        assertEquals(List.of("Deniz", "Gece", "Sabah"), stored(yolda));

        // A tapped song keeps playing once its playlist has become the current one.
        row(screen, "Gece", 0).performClick();
        assertPlaying("Gece");
        // Half a second of main-looper time passes, to check that the song is still playing
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertPlaying("Gece");
    }

    /** A fresh phone with these files, the app started on its Music tab. */
    private File[] openMusicTab(String... paths) throws Exception {
        Host.grantStorage();
        File[] files = new File[paths.length];
        // The files go in before start(), so they already exist when the app first loads its
        // library.
        for (int i = 0; i < paths.length; i++) {
            files[i] = HostMediaStore.putAudioFile(paths[i]);
        }
        main = start();
        main.mainViewController.tabs[1].performClick();
        // The Music tab's content counts as ready once its All Musics button exists.
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.AllMusics) != null, 5000));
        return files;
    }

    /** Clicks the button, if any, and builds the screen that the activity started. */
    private <T extends Activity> T open(Activity from, int buttonId, Class<T> type) {
        if (buttonId != 0) {
            from.findViewById(buttonId).performClick();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when the tap started a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    private static void assertRows(Activity screen, String... expected) {
        // The wait's result is ignored, so that the assertEquals after it reports both lists on
        // failure.
        Host.idleUntil(() -> rows(screen).equals(List.of(expected)), 5000);
        assertEquals(List.of(expected), rows(screen));
    }

    /** The first text of each row of the screen's list. */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.RecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row with no visible text counts as an empty string, so the list keeps one entry
            // per row.
            rows.add(Host.visibleTexts(list.getChildAt(i)).stream().findFirst().orElse(""));
        }
        return rows;
    }

    private static View row(Activity screen, String text, int id) {
        return row(screen.getWindow().getDecorView(), text, id);
    }

    /** The view with this id in the row showing the text, or the row for id 0. */
    private static View row(View screen, String text, int id) {
        RecyclerView list = screen.findViewById(R.id.RecyclerView);
        // A list takes taps once laid out after a change, as on a phone a frame later.
        Host.idleUntil(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates(), 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Any visible text in the row matches, not only the title, and the first matching row
            // is taken when texts repeat.
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) {
                return id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            }
        }
        // Throwing here makes a missing row fail at the lookup rather than as a null later.
        throw new AssertionError("No row " + text);
    }

    /** Opens the menu of the row showing the text and picks the item. */
    private static void choose(Activity screen, String text, int itemId) {
        row(screen, text, R.id.btn_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the chosen item, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private static List<String> menuItems() {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so the list holds only what a user sees.
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i).getTitle().toString());
            }
        }
        return items;
    }

    private static List<String> dialogTexts() {
        return Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Types the text, if any, into the dialog shown last and confirms it. */
    private static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.etxtName)).setText(text);
        }
        dialog.findViewById(R.id.btnConfirm).performClick();
    }

    private static void assertPlaying(String title) {
        // Both conditions are required, so a paused song or a different song keeps the wait going
        // until the 5 seconds run out.
        assertTrue("plays " + title, Host.idleUntil(() -> PM.getManager().isPlaying()
                && title.equals(PM.getManager().getCurrentAudio().getTitle()), 5000));
    }

    private List<String> stored(long playlistId) {
        // Titles come in the loader's order, which the reorder and editor checks treat as the
        // playlist's stored order.
        return PlaylistSongLoader.getSongsInPlaylist(main, playlistId).stream().map(Song::getTitle).collect(Collectors.toList());
    }
}
