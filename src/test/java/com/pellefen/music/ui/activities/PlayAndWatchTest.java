/*
 * Robolectric tests that play search results through the playback manager PM and check that
 * SearchActivity's mini player, the PlayerActivity screen and the queue all follow the current
 * song. They also check that a result's video plays in the format chosen from its song menu. Every
 * test starts in searchAr() with four results for "ar", and playAndOpenPlayer() plays the first
 * result and opens the player, which is the only place player is set. Playback state is read back
 * through PM.getManager(). waitPlaying, seek and the drag helpers turn asynchronous playback and
 * touch input into waits with time limits. The end of a song is reached by seeking to 179500 ms,
 * half a second before the end of the three-minute length.
 */
package com.pellefen.music.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.*;

import com.pellefen.music.AppTest;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.databinding.*;
import com.pellefen.music.ui.dialogs.*;
import com.pellefen.music.ui.fragments.PlayerFragment;

import org.junit.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.*;

import standin.api.ApiServer;
import standin.host.Host;
import standin.host.HostMediaPlayer;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A search result plays and the players and queue follow it; its video plays. */
public class PlayAndWatchTest extends AppTest {
    /**
     * Song and video files are expected under this prefix: the first result's audio is its id plus
     * .wav, and its videos are the same id plus "-360p.mp4" or "-720p.mp4".
     */
    private final String media = ApiServer.shared().baseUrl() + "media/";
    private SearchActivity search;
    private RecyclerView results;
    private View mini;
    /**
     * Set only by playAndOpenPlayer(), so it stays null in tests that never open the player
     * screen.
     */
    private PlayerActivity player;

    /** The main screen, then the results for "ar": İstanbul Geceleri, Sessiz Sokaklar, Gökyüzü Mavisi, Eski Dostlar. */
    @Before
    public void searchAr() {
        start();
        // The query reaches SearchActivity through the intent's "q" extra.
        search = build(SearchActivity.class, new Intent().putExtra("q", "ar"));
        mini = search.findViewById(R.id.SmallPlayer);
        results = search.findViewById(R.id.RecyclerView);
        // Later steps click rows 0 to 3 directly, so they depend on all four rows being attached
        // before the test body runs.
        assertTrue(Host.idleUntil(() -> results.getChildCount() == 4, 10000));
    }

    private static void waitPlaying(String title) {
        // Holds only when PM is playing and the current song has this title. The title becomes the
        // failure message if it never does within 10 seconds.
        assertTrue(title, Host.idleUntil(() -> {
            Song song = PM.getManager().getCurrentAudio();
            return PM.getManager().isPlaying() && song != null && title.equals(song.getTitle());
        }, 10000));
    }

    private void assertMini(String title, boolean playing) {
        assertTrue(mini.isShown());
        assertEquals(title, text(mini, R.id.txtSongTitle));
        assertEquals(playing, mini.findViewById(R.id.btnPause).isShown());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Reads only the attached child views; rows scrolled out of view would be missing, but all
        // four fit here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(text(rows.getChildAt(i), R.id.text_mediaTitle));
        }
        return titles;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are the same instant with no meta state, and the event goes
        // straight to the view, bypassing the window.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags the row by its handle (the art) onto the first row. */
    private static void dragOntoFirst(RecyclerView rows, int index) {
        View row = rows.getChildAt(index);
        // The touch lands 20 px inside the art's parent and 30 px below the row's top. The first
        // move of 30 px up starts the drag, and the second brings it to y = 30, inside the first
        // row, where UP drops it. For example, a row whose top is 300 is pressed at 330, moved to
        // 300, then moved and released at 30.
        float x = ((View) row.findViewById(R.id.img_mediaArt).getParent()).getLeft() + 20, y = row.getTop() + 30;
        touch(rows, ACTION_DOWN, x, y);
        touch(rows, ACTION_MOVE, x, y - 30);
        touch(rows, ACTION_MOVE, x, 30);
        touch(rows, ACTION_UP, x, 30);
    }

    /** Plays the first result and opens the player screen with a tap on the mini player. */
    private FragmentPlayerBinding playAndOpenPlayer() {
        // Clicking a result plays it with the search results as the queue.
        results.getChildAt(0).performClick();
        waitPlaying("İstanbul Geceleri");
        // A DOWN and UP at the same point is a tap. Robolectric does not launch the started
        // activity, so PlayerActivity is built from the recorded intent.
        touch(mini, ACTION_DOWN, 20, 20);
        touch(mini, ACTION_UP, 20, 20);
        assertTrue(Host.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 5000));
        player = build(PlayerActivity.class, shadowOf(search).getNextStartedActivity());
        // The fragment at rootViewId is PlayerFragment, and its binding gives the test the player
        // controls.
        return ((PlayerFragment) player.getSupportFragmentManager().findFragmentById(player.rootViewId)).binding();
    }

    /** Moves a slider as a person does, once it knows the three-minute length. */
    private static void seek(SeekBar bar, int ms) {
        // Waiting for the bar's max to reach DURATION_MS keeps the value from being clipped by an
        // earlier max. The accessibility set-progress action changes the SeekBar as a user change,
        // so the app's seek listener runs.
        assertTrue(Host.idleUntil(() -> bar.getMax() == HostMediaPlayer.DURATION_MS, 5000));
        Bundle args = new Bundle();
        args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, ms);
        assertTrue(bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args));
    }

    @Test
    public void aResultPlaysAndBothPlayersFollowIt() {
        FragmentPlayerBinding p = playAndOpenPlayer();
        // The current song's data URL is the first result's file under media.
        assertEquals(media + "Kx9LmN2pQr4.wav", PM.getManager().getCurrentAudio().getDataUrl());
        assertEquals("İstanbul Geceleri", p.txtMusicTitle.getText().toString());
        assertMini("İstanbul Geceleri", true);
        // The same button toggles pause and play, and the mini player's pause button follows each
        // toggle.
        p.btnPlayPause.performClick();
        assertFalse(PM.getManager().isPlaying());
        assertMini("İstanbul Geceleri", false);
        p.btnPlayPause.performClick();
        assertMini("İstanbul Geceleri", true);

        // Next plays the second result and Previous returns to the first; both players update
        // their titles.
        p.btnNext.performClick();
        waitPlaying("Sessiz Sokaklar");
        assertEquals("Sessiz Sokaklar", p.txtMusicTitle.getText().toString());
        assertMini("Sessiz Sokaklar", true);
        p.btnPrevious.performClick();
        waitPlaying("İstanbul Geceleri");

        seek(p.barProgress, 60000);
        // The timer is mm:ss, so 60000 ms reads "01:00", and the mini player shows the same time.
        assertTrue(Host.idleUntil(() -> "01:00".equals(p.txtTimer.getText().toString()), 5000));
        assertEquals("01:00", text(mini, R.id.txtSongCurrentTime));

        // Paused and played again on the mini player, the song goes on where it was.
        mini.findViewById(R.id.btnPause).performClick();
        assertMini("İstanbul Geceleri", false);
        mini.findViewById(R.id.btnPlay).performClick();
        waitPlaying("İstanbul Geceleri");
        // Resuming does not restart the song: the last seek is still at least the 60000 ms set
        // above.
        assertTrue(PM.getManager().lastSeekPosition() >= 60000);
        assertMini("İstanbul Geceleri", true);

        // Play all on another search's results plays them from the first.
        SearchActivity ela = build(SearchActivity.class, new Intent().putExtra("q", "ela"));
        assertTrue(Host.idleUntil(() -> ((RecyclerView) ela.findViewById(R.id.RecyclerView)).getChildCount() == 2, 10000));
        ela.findViewById(R.id.btnPlayAll).performClick();
        waitPlaying("Yağmur Sonrası");
    }

    @Test
    public void theEndOfASongFollowsRepeatShuffleAndTheQueue() {
        FragmentPlayerBinding p = playAndOpenPlayer();
        // With repeat on, the song ends after the seek and starts again, so the last seek falls
        // below 5000 ms and the same title keeps playing.
        p.btnRepeat.performClick();
        seek(p.barProgress, 179500);
        assertTrue(Host.idleUntil(() -> PM.getManager().lastSeekPosition() < 5000, 5000));
        waitPlaying("İstanbul Geceleri");
        // The second click turns repeat off, so the end of the song now moves on to the next
        // result.
        p.btnRepeat.performClick();
        seek(p.barProgress, 179500);
        waitPlaying("Sessiz Sokaklar");

        // Row 3 is the last song in the queue; Next there keeps it playing because nothing follows
        // it.
        results.getChildAt(3).performClick();
        waitPlaying("Eski Dostlar");
        p.btnNext.performClick();
        waitPlaying("Eski Dostlar");
        // An alpha of 1 on the button means shuffle is on, and Next then picks a song other than
        // the current one.
        p.btnShuffle.performClick();
        assertEquals(1f, p.btnShuffle.getAlpha(), 0.01f);
        p.btnNext.performClick();
        assertTrue(Host.idleUntil(() -> PM.getManager().isPlaying()
                && !"Eski Dostlar".equals(PM.getManager().getCurrentAudio().getTitle()), 10000));
        // Shuffle is turned off again so that the end-of-queue check below is not affected by it.
        p.btnShuffle.performClick();

        results.getChildAt(3).performClick();
        waitPlaying("Eski Dostlar");
        // The last song ends with repeat and shuffle off: the queue empties, playback stops,
        // PlayerActivity finishes and the mini player hides.
        seek(p.barProgress, 179500);
        assertTrue(Host.idleUntil(() -> PM.getManager().getMediaList().isEmpty(), 5000));
        assertFalse(PM.getManager().isPlaying());
        assertTrue(player.isFinishing());
        assertFalse(mini.isShown());
    }

    @Test
    public void aSongThatCannotBeOpenedIsSkippedOrStopsThePlayerAtTheEnd() {
        // A song whose lookup the server answers with an error status is skipped.
        ApiServer.shared().refuseNext("/base/data", 500);
        results.getChildAt(0).performClick();
        waitPlaying("Sessiz Sokaklar");

        // Preparing that file throws an IOException, so row 2 is skipped to row 3 and a toast says
        // so.
        ShadowMediaPlayer.addException(DataSource.toDataSource(media + "Bn4Mq6Wr8Ts.wav"), new IOException("bozuk"));
        results.getChildAt(2).performClick();
        waitPlaying("Eski Dostlar");
        assertEquals("Bu şarkı şu an çalınamıyor. Bir sonraki şarkıya geçiliyor.", ShadowToast.getTextOfLatestToast());

        // From another song, the last one fails and the player stops.
        results.getChildAt(0).performClick();
        waitPlaying("İstanbul Geceleri");
        // The last song's file now fails too. With no song after it, the queue empties and there
        // is no current audio.
        ShadowMediaPlayer.addException(DataSource.toDataSource(media + "Yg7Tf9Rd1Es.wav"), new IOException("bozuk"));
        results.getChildAt(3).performClick();
        assertTrue(Host.idleUntil(() -> PM.getManager().getMediaList().isEmpty(), 10000));
        assertNull(PM.getManager().getCurrentAudio());
        assertFalse(mini.isShown());
    }

    @Test
    public void theQueueFiltersAndReorders() {
        FragmentPlayerBinding p = playAndOpenPlayer();
        p.btnOpenQueue.performClick();
        // queueFragment is set and becomes visible after the queue button is clicked.
        assertTrue(Host.idleUntil(() -> player.queueFragment != null && player.queueFragment.isVisible(), 5000));
        FragmentQueueBinding q = player.queueFragment.binding();
        RecyclerView rows = q.RecyclerView;
        assertTrue(Host.idleUntil(() -> rows.getChildCount() == 4, 5000));
        // The filter matches without regard to case: "es" keeps "Sessiz Sokaklar" and also "Eski
        // Dostlar" through its capital "Es", and drops the other two.
        q.etxtSearch.setText("es");
        assertTrue(Host.idleUntil(() -> titles(rows).equals(Arrays.asList("Sessiz Sokaklar", "Eski Dostlar")), 5000));
        q.etxtSearch.setText("");
        assertTrue(Host.idleUntil(() -> rows.getChildCount() == 4, 5000));

        // Row 3 is dropped on row 0, so the rows between move down one place: from İstanbul,
        // Sessiz, Gökyüzü, Eski to Eski, İstanbul, Sessiz, Gökyüzü.
        dragOntoFirst(rows, 3);
        List<String> order = Arrays.asList("Eski Dostlar", "İstanbul Geceleri", "Sessiz Sokaklar", "Gökyüzü Mavisi");
        assertTrue(Host.idleUntil(() -> titles(rows).equals(order), 5000));

        // Dragged in a filtered list, the song moves before the one it was dropped on, in the queue too.
        q.etxtSearch.setText("es");
        assertTrue(Host.idleUntil(() -> titles(rows).equals(Arrays.asList("Eski Dostlar", "Sessiz Sokaklar")), 5000));
        // In the filtered list of Eski and Sessiz, Sessiz is dropped on Eski and lands at Eski's
        // place in the full queue, which is index 0.
        dragOntoFirst(rows, 1);
        q.etxtSearch.setText("");
        List<String> moved = Arrays.asList("Sessiz Sokaklar", "Eski Dostlar", "İstanbul Geceleri", "Gökyüzü Mavisi");
        assertTrue(Host.idleUntil(() -> titles(rows).equals(moved), 5000));
        List<String> queue = new ArrayList<>();
        PM.getManager().getMediaList().forEach(song -> queue.add(song.getTitle()));
        // PM's media list holds the same order, so the drag changed the queue itself and not only
        // the rows.
        assertEquals(moved, queue);

        rows.getChildAt(0).performClick();
        waitPlaying("Sessiz Sokaklar");
        q.btnBack.performClick();
        assertTrue(Host.idleUntil(() -> p.getRoot().isShown(), 5000));
        // Next follows the reordered queue, so after Sessiz Sokaklar comes Eski Dostlar.
        p.btnNext.performClick();
        waitPlaying("Eski Dostlar");
    }

    /** Picks "watch" in the first result's song menu; returns the format picker's rows. */
    private RecyclerView watchFirstResult() {
        results.getChildAt(0).findViewById(R.id.btn_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is picked by calling the popup's click listener through its shadow.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_song_watch_mp4));
        // VideoDialog opens at once, with the format picker over it; the picker's two rows load
        // later.
        assertTrue(shown(VideoDialog.class).isShowing());
        RecyclerView options = shown(SelectMp4SaveOptionsDialog.class).findViewById(R.id.RecyclerView);
        assertTrue(Host.idleUntil(() -> options.getChildCount() == 2, 10000));
        return options;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the newest shown dialog of that type, or null if none was shown.
            // ShadowDialog's latest dialog alone could be a dialog of another type.
            last = type.isInstance(dialog) ? type.cast(dialog) : last;
        }
        return last;
    }

    @Test
    public void aVideoPlaysInTheChosenFormatAndFullScreenTakesOverThePosition() throws InterruptedException {
        RecyclerView options = watchFirstResult();
        assertEquals("360p mp4", text(options.getChildAt(0), R.id.text_optionLabel));
        assertEquals("720p mp4", text(options.getChildAt(1), R.id.text_optionLabel));
        // Picking row 1 loads the 720p file into the dialog's VideoView.
        options.getChildAt(1).performClick();
        VideoDialog dialog = shown(VideoDialog.class);
        ShadowVideoView video = shadowOf((VideoView) dialog.findViewById(R.id.VideoView));
        String link = media + "Kx9LmN2pQr4-720p.mp4";
        assertEquals(link, video.getVideoURIString());
        // Robolectric's VideoView never prepares on its own. The duration is set and onPrepared is
        // called by hand with a player already in STARTED state, after which the dialog has
        // started the video.
        video.setDuration(HostMediaPlayer.DURATION_MS);  // the phone prepares the video
        MediaPlayer prepared = new MediaPlayer();
        shadowOf(prepared).setState(ShadowMediaPlayer.State.STARTED);
        video.getOnPreparedListener().onPrepared(prepared);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Paused a moment and played again, the timer follows the video again.
        View playPause = dialog.findViewById(R.id.BtnPlayPause);
        playPause.performClick();
        // A real pause of 1.5 s between pause and play checks that the timer follows the video
        // again after the gap, reaching "00:42" after the seek to 42000 ms.
        Thread.sleep(1500);
        playPause.performClick();
        seek(dialog.findViewById(R.id.Slider), 42000);
        View window = dialog.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> "00:42".equals(text(window, R.id.txtTimer)), 5000));

        // Full screen starts VideoPlayerActivity with the same link, which then plays from the
        // dialog's position of 42000 ms.
        dialog.findViewById(R.id.BtnFullScreen).performClick();
        VideoPlayerActivity full = build(VideoPlayerActivity.class, shadowOf(search).getNextStartedActivity());
        VideoView fullVideo = full.findViewById(R.id.videoView);
        assertEquals(link, shadowOf(fullVideo).getVideoURIString());
        assertEquals(42000, fullVideo.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(fullVideo).getCurrentVideoState());
        // Completion of the dialog's own video closes the dialog.
        video.getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingThePickerOrAVideoErrorClosesTheVideo() {
        watchFirstResult();
        // Cancelling the format picker also closes the VideoDialog behind it.
        shown(SelectMp4SaveOptionsDialog.class).findViewById(R.id.btnCancel).performClick();
        assertTrue(Host.idleUntil(() -> !shown(VideoDialog.class).isShowing(), 5000));

        watchFirstResult().getChildAt(0).performClick();
        VideoView video = shown(VideoDialog.class).findViewById(R.id.VideoView);
        assertEquals(media + "Kx9LmN2pQr4-360p.mp4", shadowOf(video).getVideoURIString());
        // An error from the VideoView closes the dialog and shows a toast.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(shown(VideoDialog.class).isShowing());
        assertEquals("Video oynatılamıyor", ShadowToast.getTextOfLatestToast());
    }
}
