/*
 * Drives one list from the search box's text. Every text change and every resume redraws it: from
 * stored history when the box is empty, or from a suggestions request otherwise. Both paths finish
 * asynchronously and re-check the box when the answer arrives, so an answer for an older text
 * never replaces the rows for the current one. A tapped row, the search button and the keyboard
 * action all end in search(), which stores the text and opens the results screen.
 */
package com.pellefen.music.ui.fragments;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.AutoCompleteCallback;
import com.pellefen.music.backend.database.models.SearchHistory;
import com.pellefen.music.backend.tasks.DatabaseTask;
import com.pellefen.music.databinding.FragmentSearchBinding;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.SearchActivity;
import com.pellefen.music.ui.core.BaseMusicFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Search box. With an empty box the list shows the stored searches, newest first; while typing it
 * shows the suggestions for the text. A search is stored and opens SearchActivity.
 */
public class SearchFragment extends BaseMusicFragment<FragmentSearchBinding, MainActivity> {

    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public boolean init() {
        adapter = new ArrayAdapter<>(activity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        binding().SuggestionList.setAdapter(adapter);
        // A tapped history entry or suggestion is searched as it stands.
        binding().SuggestionList.setOnItemClickListener((parent, view, position, id) -> search(adapter.getItem(position)));

        binding().btnSearch.setOnClickListener(v -> search(query()));
        // A hardware Enter reports both its down and up events; only the down one searches.
        binding().edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // A soft keyboard action arrives with a null event and searches once. Returning true
            // consumes every action, including the ignored key-up.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(query());
            }
            return true;
        });

        binding().edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit asks for a fresh list, and answers for older text are dropped in
                // showSuggestions.
                showSuggestions();
            }
        });

        binding().btnClearHistory.setOnClickListener(v -> new DatabaseTask<>(appDao -> {
            appDao.clearSearchHistories();
            // Redraws on the UI thread after the deletion, so an empty box then shows the
            // empty-history title without the clear button.
            activity().runOnUiThread(this::showSuggestions);
        }));

        return false;
    }

    /**
     * Refreshes the list each time the screen comes back, e.g. from the search results.
     */
    @Override
    public void onFragmentResumed() {
        showSuggestions();
    }

    private String query() {
        return binding().edtSearch.getText().toString().trim();
    }

    /**
     * Late answers for an older text are dropped.
     */
    private void showSuggestions() {
        final String query = query();

        if (query.isEmpty()) {
            new DatabaseTask<>(appDao -> {
                // A repeated text keeps only its first place in the order returned by
                // getSearchHistories.
                LinkedHashSet<String> texts = new LinkedHashSet<>();
                for (SearchHistory history : appDao.getSearchHistories()) {
                    texts.add(history.getText());
                }
                activity().runOnUiThread(() -> {
                    // The box may have changed while the database was read, so the history is
                    // shown only if the box is still empty.
                    if (query().isEmpty()) {
                        showRows(texts.isEmpty() ? "Henüz arama yapmadınız" : "Son Aramalar", new ArrayList<>(texts), !texts.isEmpty());
                    }
                });
            });
            return;
        }

        ApiClient.getSuggestions(query, new AutoCompleteCallback() {
            @Override
            public void onResult(String message, String forQuery, ArrayList<String> suggestions) {
                // isAdded guards against a fragment that is already detached. forQuery must equal
                // the current text, so a late reply for "ro" is ignored once the box reads "rock".
                if (isAdded() && forQuery.equals(query())) {
                    showRows("Öneriler", suggestions, false);
                }
            }

            // On failure the list keeps its previous rows.
            @Override
            public void onError(String message) {
            }
        });
    }

    private void showRows(String title, List<String> rows, boolean canClear) {
        binding().txtListTitle.setText(title);
        // The clear button shows only for a non-empty history.
        binding().btnClearHistory.setVisibility(canClear ? View.VISIBLE : View.GONE);
        adapter.clear();
        adapter.addAll(rows);
    }

    private void search(String text) {
        // Null becomes empty, and the text is trimmed before both the check and the saving.
        final String query = text == null ? "" : text.trim();

        if (query.isEmpty()) {
            Toast.makeText(activity(), "Lütfen aramak istediğiniz şeyi yazın", Toast.LENGTH_SHORT).show();
            return;
        }

        // The text is handed to DatabaseTask to be saved as a history entry. Repeated entries are
        // folded when showSuggestions shows them.
        new DatabaseTask<>(appDao -> appDao.insert(new SearchHistory(query)));

        Intent intent = new Intent(activity(), SearchActivity.class);
        // The query is passed to SearchActivity under the key "q".
        intent.putExtra("q", query);
        activity().startActivity(intent);
    }
}
