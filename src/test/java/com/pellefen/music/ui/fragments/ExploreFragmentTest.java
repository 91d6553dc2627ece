/*
 * Checks the explore tab against the playlists ApiServer serves: the grid's texts in order, its
 * rows, and each card's art. It then follows a tapped card into ListActivity and checks the header
 * and the songs in server order. The second test covers three failures: a playlist the server does
 * not know, a playlist whose songs request is refused, and a refused playlist list. Each ends in a
 * closed list screen or in an error toast with an empty grid.
 */
package com.pellefen.music.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.music.AppTest;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.ui.activities.ListActivity;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.adapters.SongAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExploreFragmentTest extends AppTest {

    @Test
    public void showsFeaturedHeaderAndRestAndOpensTappedPlaylist() {
        MainActivity main = start();
        // The grid only exists once the tab is shown, so the wait also covers findViewById
        // returning null. Four children means the featured card, the header and two playlists.
        main.mainViewController.tabs[0].performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.HomePlaylistRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.HomePlaylistRecyclerView)).getChildCount() == 4, 10000));
        RecyclerView grid = main.findViewById(R.id.HomePlaylistRecyclerView);
        // visibleTexts follows view order, so this fixes the order of the cards and, within each
        // card, title before description.
        assertEquals(Arrays.asList("ÖNE ÇIKAN", "Haftanın Seçimleri", "Bu haftanın en çok dinlenen şarkıları",
                "Tüm Listeler", "Türkçe Pop", "Yerli sanatçılardan seçmeler",
                "Gece Yolculuğu", "Yolda dinlemek için sakin şarkılar"), Host.visibleTexts(grid));
        // The featured card and the header each take a row; the other playlists pair up.
        assertTrue(grid.getChildAt(1).getTop() >= grid.getChildAt(0).getBottom());
        assertTrue(grid.getChildAt(2).getTop() >= grid.getChildAt(1).getBottom());
        assertEquals(grid.getChildAt(2).getTop(), grid.getChildAt(3).getTop());
        // Each playlist's own art from the API replaces the placeholder.
        Object placeholder = main.getResources().getDrawable(R.drawable.bg_default_album_art).getConstantState();
        // Child 1 is the header, which has no art, so only the featured card and the two paired
        // playlists are checked.
        for (int i : new int[]{0, 2, 3}) {
            ImageView art = grid.getChildAt(i).findViewById(R.id.img_playlistArt);
            assertTrue(Host.idleUntil(() -> art.getDrawable() != null && art.getDrawable().getConstantState() != placeholder, 10000));
        }

        // Child 2 is the first of the paired playlists, the card titled "Türkçe Pop" in the text
        // list above.
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        ListActivity list = build(ListActivity.class, intent);
        assertTrue(Host.idleUntil(() -> list.findViewById(R.id.LoadingView).getVisibility() == View.GONE, 10000));
        assertEquals("Türkçe Pop", ((TextView) list.findViewById(R.id.txtLargeTitle)).getText().toString());
        assertEquals("Yerli sanatçılardan seçmeler", ((TextView) list.findViewById(R.id.txtInfo)).getText().toString());
        ImageView header = list.findViewById(R.id.HeaderImageView);
        assertTrue(Host.idleUntil(() -> header.getDrawable() != null && header.getDrawable().getConstantState() != placeholder, 10000));
        List<String> titles = new ArrayList<>();
        // Reads the adapter's filterList rather than the row views, so every loaded song counts,
        // not only those on screen, each as "title / channel".
        for (Song song : ((SongAdapter) ((RecyclerView) list.findViewById(R.id.RecyclerView)).getAdapter()).filterList) {
            titles.add(song.getTitle() + " / " + song.getChannel());
        }
        assertEquals(Arrays.asList("Yağmur Sonrası / Ela Yıldız", "İstanbul Geceleri / Mavi Rüzgar",
                "Sessiz Sokaklar / Ela Yıldız", "Gökyüzü Mavisi / Mavi Rüzgar", "Eski Dostlar / Kuzey Işıkları"), titles);
    }

    @Test
    public void playlistsTheServerDoesNotKnowOrFailsAreToldOf() {
        MainActivity main = start();
        // This yid is unknown to the server, so loading fails and the list screen closes after
        // showing the load-error toast.
        PM.showPlaylist(main, new Playlist(9, "PLpfYok", "Yok", ""));
        ListActivity list = build(ListActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(Host.idleUntil(list::isFinishing, 10000));
        assertEquals("Liste yüklenemedi, lütfen tekrar deneyin", ShadowToast.getTextOfLatestToast());

        // So does a known one whose songs the server answers with an error status.
        ApiServer.shared().refuseNext("/base/playlistDetails", 500);
        // A known playlist whose details request is refused also closes the screen; here only the
        // closing is checked.
        PM.showPlaylist(main, new Playlist(2, "PLpfTurkcePop", "Türkçe Pop", ""));
        ListActivity failed = build(ListActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(Host.idleUntil(failed::isFinishing, 10000));

        // Playlists answered with an error status are told of, and the loading view goes.
        ApiServer.shared().refuseNext("/base/playlists", 500);
        main.mainViewController.tabs[0].performClick();
        // The fragment must exist and be visible before its binding is read; the order of the &&
        // terms keeps a null fragment from being touched.
        assertTrue(Host.idleUntil(() -> main.fragmentController.exploreFragment != null && main.fragmentController.exploreFragment.isVisible()
                && main.fragmentController.exploreFragment.binding().LoadingView.getVisibility() == View.GONE, 10000));
        assertEquals("Sunucuya ulaşılamadı", ShadowToast.getTextOfLatestToast());
        // After the failure the grid stays empty.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.HomePlaylistRecyclerView)).getChildCount());
    }
}
