package com.pellefen.music.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.ui.dialogs.SelectMp3SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.SelectMp4SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.VideoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongDetailsTest {

    @Test
    public void showsTheSongChosenFromTheResults() {
        SongActivity song = open();
        assertTrue(Host.idleUntil(() -> song.binding.LoadingView.getVisibility() == View.GONE, 10000));
        assertEquals("Summer Lights", song.binding.txtLargeTitle.getText().toString());
        assertEquals("The Paper Boats", song.binding.txtInfo.getText().toString());
        // The art from the API replaces the placeholder.
        Object placeholder = song.getResources().getDrawable(R.drawable.bg_default_album_art).getConstantState();
        assertTrue(Host.idleUntil(() -> song.binding.HeaderImageView.getDrawable() != null
                && song.binding.HeaderImageView.getDrawable().getConstantState() != placeholder, 10000));
    }

    @Test
    public void buttonsOpenTheSavePickersTheVideoAndTheMenu() {
        SongActivity song = open();
        Host.grantStorage();
        song.binding.btnDownloadMp3.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectMp3SaveOptionsDialog && dialog.isShowing());
        assertTrue(Host.visibleTexts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Kaydet", "Summer Lights")));
        dialog.dismiss();

        song.binding.btnDownloadMp4.performClick();
        Dialog mp4 = ShadowDialog.getLatestDialog();
        assertTrue(mp4 instanceof SelectMp4SaveOptionsDialog);
        assertTrue(Host.idleUntil(() -> ((TextView) mp4.findViewById(R.id.txtTitle)).getText().toString().equals("Lütfen bir format seçin"), 10000));
        mp4.dismiss();

        song.binding.btnPlayVideo.performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.get(shown.size() - 2) instanceof VideoDialog && shown.get(shown.size() - 2).isShowing());
        assertTrue(shown.get(shown.size() - 1) instanceof SelectMp4SaveOptionsDialog);

        // The menu of a song from the API, without the details item that leads back here.
        song.binding.btnOptions.performClick();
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

    private SongActivity open() {
        ApiServer.shared();
        Host.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> main.fragmentController.homeFragment.isVisible(), 10000);
        Intent query = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("q", "summer");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
        assertTrue(Host.idleUntil(() -> search.binding.RecyclerView.getChildCount() == 1, 10000));
        search.binding.RecyclerView.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SongActivity.class, intent).setup().get();
    }
}
