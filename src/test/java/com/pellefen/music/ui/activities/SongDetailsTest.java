/*
 * Drives the song screen the way a user reaches it. open() starts the app, searches for "summer",
 * taps the single result's download button and builds SongActivity from the intent the search
 * screen started. The tests then check that screen against what ApiServer answers: the title,
 * channel and art, a refused details request, a missing visibleSong, the video and save dialogs,
 * the popup menu and the back button. Loading is asynchronous, so the checks wait with
 * Host.idleUntil, which polls a condition for up to the given milliseconds.
 */
package com.pellefen.music.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.pellefen.music.AppTest;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.ui.dialogs.SelectMp4SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.VideoDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongDetailsTest extends AppTest {

    @Test
    public void showsTheSongChosenFromTheResults() {
        SongActivity song = open();
        // The text checks below only mean something once loading has finished, and the loading
        // view going away is the sign of that.
        assertTrue(Host.idleUntil(() -> song.binding.LoadingView.getVisibility() == View.GONE, 10000));
        assertEquals("Summer Lights", song.binding.txtLargeTitle.getText().toString());
        assertEquals("The Paper Boats", song.binding.txtInfo.getText().toString());
        // The art from the API replaces the placeholder.
        Object placeholder = song.getResources().getDrawable(R.drawable.bg_default_album_art).getConstantState();
        // A fresh getDrawable call returns a new object each time, so the images are compared by
        // constant state. A differing state means other art replaced the placeholder.
        assertTrue(Host.idleUntil(() -> song.binding.HeaderImageView.getDrawable() != null
                && song.binding.HeaderImageView.getDrawable().getConstantState() != placeholder, 10000));

        // Details answered with an error status are told of, and the loading view goes.
        ApiServer.shared().refuseNext("/base/details", 500);
        // The intent carries no extras, so this screen works from the song PM still holds from
        // open().
        SongActivity failed = build(SongActivity.class, new Intent(RuntimeEnvironment.getApplication(), SongActivity.class));
        assertTrue(Host.idleUntil(() -> failed.binding.LoadingView.getVisibility() == View.GONE, 10000));
        assertEquals("Sunucuya ulaşılamadı", ShadowToast.getTextOfLatestToast());

        // With no song to show, the screen closes.
        PM.get().visibleSong = null;
        // With a null intent and a null visibleSong the activity has nothing to load, so it is
        // already finishing once built.
        assertTrue(build(SongActivity.class, null).isFinishing());
    }

    /** The save buttons are SaveTest's. */
    @Test
    public void buttonsOpenTheVideoAndTheMenu() {
        SongActivity song = open();
        song.binding.btnPlayVideo.performClick();
        // One tap shows two dialogs in order: the VideoDialog, then a SelectMp4SaveOptionsDialog
        // after it. That makes the video dialog second to last in the list.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.get(shown.size() - 2) instanceof VideoDialog && shown.get(shown.size() - 2).isShowing());
        assertTrue(shown.get(shown.size() - 1) instanceof SelectMp4SaveOptionsDialog);

        // The menu of a song from the API, without the details item that leads back here.
        song.binding.btnOptions.performClick();
        // Only visible titles are kept, so the expected list fixes both the order of the items and
        // which ones are hidden for this song.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < ShadowPopupMenu.getLatestPopupMenu().getMenu().size(); i++) {
            MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i);
            if (item.isVisible()) {
                items.add(item.getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Oynat", "MP3 Olarak Kaydet", "MP4 Olarak Kaydet", "Videoyu İzle", "Paylaş"), items);

        song.binding.btnBack.performClick();
        assertTrue(song.isFinishing());
    }

    /**
     * Fails unless the search for "summer" yields exactly one row. The class check on the started
     * intent makes sure the tap opened the song screen and not some other one.
     */
    private SongActivity open() {
        start();
        Intent query = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("q", "summer");
        SearchActivity search = build(SearchActivity.class, query);
        assertTrue(Host.idleUntil(() -> search.binding.RecyclerView.getChildCount() == 1, 10000));
        search.binding.RecyclerView.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), intent.getComponent().getClassName());
        return build(SongActivity.class, intent);
    }
}
