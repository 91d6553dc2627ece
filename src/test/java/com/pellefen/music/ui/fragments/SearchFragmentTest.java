/*
 * Drives the search tab of MainActivity through Robolectric. Each test opens the tab, types into
 * edtSearch, and then either reads the suggestion or history list or follows a search into the
 * SearchActivity it starts. Started activities come from the shadow's queue of started intents, so
 * each search's intent must be taken by results() or getNextStartedActivity before the next check.
 * Waits go through Host.idleUntil with a 10000 limit. The second test makes the shared ApiServer
 * fail one search request.
 */
package com.pellefen.music.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellefen.music.AppTest;
import com.pellefen.music.R;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends AppTest {

    private MainActivity main;

    @Test
    public void suggestsWhileTypingAndShowsTheResultsOfTheChosenOne() {
        openSearchTab();
        edit().setText("gece");
        assertTrue(Host.idleUntil(() -> title().equals("Öneriler"), 10000));
        assertEquals(Collections.singletonList("İstanbul Geceleri"), rows());
        // The clear-history button stays hidden while the list shows suggestions rather than
        // history.
        assertEquals(View.GONE, main.findViewById(R.id.btnClearHistory).getVisibility());

        ListView list = main.findViewById(R.id.SuggestionList);
        // Clicking row 0 starts SearchActivity for that suggestion, and results() then takes that
        // intent from the queue.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SearchActivity results = results();
        assertTrue(Host.idleUntil(() -> results.findViewById(R.id.LoadingView).getVisibility() == View.GONE, 10000));
        // The large title is expected to show the query wrapped in backticks.
        assertEquals("`İstanbul Geceleri`", ((TextView) results.findViewById(R.id.txtLargeTitle)).getText().toString());
        RecyclerView songs = results.findViewById(R.id.RecyclerView);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertTrue(Host.visibleTexts(songs.getChildAt(0)).containsAll(Arrays.asList("İstanbul Geceleri", "Mavi Rüzgar")));
    }

    @Test
    public void closesTheResultsWithAMessageWhenNothingIsFound() {
        openSearchTab();
        search("qqqq");
        SearchActivity results = results();
        assertTrue(Host.idleUntil(results::isFinishing, 10000));
        assertEquals("Herhangi bir sonuç bulunamadı :(", ShadowToast.getTextOfLatestToast());

        // So does a search that the server answers with an error status.
        ApiServer.shared().refuseNext("/base/search", 500);
        // refuseNext is used up by the first request to /base/search, so only this search fails
        // and later ones are answered normally.
        search("ela");
        SearchActivity failed = results();
        assertTrue(Host.idleUntil(failed::isFinishing, 10000));
    }

    @Test
    public void keepsTheHistoryNewestFirstUntilCleared() {
        openSearchTab();
        // The padded query is expected to reach SearchActivity trimmed, as "ela", and to be kept
        // in the history trimmed as well.
        search("  ela ");
        search("summer");
        assertEquals("summer", shadowOf(main).getNextStartedActivity().getStringExtra("q"));
        assertEquals("ela", shadowOf(main).getNextStartedActivity().getStringExtra("q"));
        search("   ");
        assertEquals("Lütfen aramak istediğiniz şeyi yazın", ShadowToast.getTextOfLatestToast());
        // Null here also shows that both earlier intents were consumed and that the blank query
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        edit().setText("");
        // Emptying the field switches the list from suggestions to history, newest first.
        assertTrue(Host.idleUntil(() -> title().equals("Son Aramalar") && rows().equals(Arrays.asList("summer", "ela")), 10000));
        main.findViewById(R.id.btnClearHistory).performClick();
        assertTrue(Host.idleUntil(() -> title().equals("Henüz arama yapmadınız"), 10000));
        assertTrue(rows().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.btnClearHistory).getVisibility());
    }

    private void openSearchTab() {
        main = start();
        // Index 3 is the tab whose click brings up edtSearch; the wait below fails the test if
        // that field never appears.
        main.mainViewController.tabs[3].performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.edtSearch) != null, 10000));
    }

    /**
     * Consumes the next started intent, fails unless it targets SearchActivity, and builds that
     * activity from it. Call it once per started search.
     */
    private SearchActivity results() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return build(SearchActivity.class, intent);
    }

    private void search(String text) {
        edit().setText(text);
        main.findViewById(R.id.btnSearch).performClick();
    }

    private EditText edit() {
        return main.findViewById(R.id.edtSearch);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.txtListTitle)).getText().toString();
    }

    private List<String> rows() {
        ListView list = main.findViewById(R.id.SuggestionList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to String, so an adapter holding other types fails here with
            // ClassCastException.
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }
}
