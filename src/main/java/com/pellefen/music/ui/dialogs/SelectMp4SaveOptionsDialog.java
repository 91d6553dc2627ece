/*
 * Lets the user pick an MP4 download format for one video. On show() it displays a loading state
 * and fetches the download options by id through ApiClient. It keeps only the MP4 entries that
 * have both sound and picture and lists them in one column. Picking an entry reports it to the
 * listener, sets isItemSelected and dismisses; cancel only dismisses. The id and title must be set
 * before show(), since the id drives the request and the title replaces the loading text once
 * results arrive.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.DownloadDataCallback;
import com.pellefen.music.api.responses.DownloadDataRespone;
import com.pellefen.music.ui.adapters.holders.DownloadOptionsAdapter;

import java.util.ArrayList;

public class SelectMp4SaveOptionsDialog extends BaseDialog {

    private ImageView btnCancel;

    private RecyclerView recyclerView;
    /**
     * Public and never reset here: once a pick is made it stays true, even if the same dialog is
     * shown again.
     */
    public boolean isItemSelected = false;

    private ProgressBar progressBar;
    private TextView txtTitle;


    private SelectDownloadOptionsListener selectDownloadOptionsListener;
    private DownloadOptionsAdapter downloadOptionsAdapter;
    private ArrayList<DownloadDataRespone.RawDownloadOption> downloadOptions;

    private String title;
    private Activity activity;

    private String id;

    /**
     * The listener is stored as given and called from the adapter's selection callback.
     */
    public SelectMp4SaveOptionsDialog(@NonNull Activity activity, SelectDownloadOptionsListener selectDownloadOptionsListener) {
        super(activity);
        this.activity = activity;
        this.selectDownloadOptionsListener = selectDownloadOptionsListener;
    }

    public SelectMp4SaveOptionsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SelectMp4SaveOptionsDialog setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    void onDialogCreated() {

        downloadOptions = new ArrayList<>();

        btnCancel = findViewById(R.id.btnCancel);
        txtTitle = findViewById(R.id.txtTitle);
        recyclerView = findViewById(R.id.RecyclerView);
        progressBar = findViewById(R.id.ProgressBar);


        // Starts in the loading state, with the list hidden, the spinner shown and placeholder
        // text; onResult swaps these back.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        txtTitle.setText("Yükleniyor...");

        btnCancel.setOnClickListener((View v) -> {
            dismiss();
        });

        // The selection callback notifies the listener first, then sets the flag, then dismisses.
        downloadOptionsAdapter = new DownloadOptionsAdapter(getContext(), rawDownloadOption -> {
            selectDownloadOptionsListener.onOptionSelected(rawDownloadOption);
            isItemSelected = true;
            dismiss();
        });

        // With one column the grid acts as a vertical list. Because GridLayoutManager extends
        // LinearLayoutManager, the cast below succeeds.
        int columnCount = 1;

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount, GridLayoutManager.VERTICAL, false));
        // The divider orientation is read from the layout manager so it always matches the list
        // direction.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider_recycler_view_light));

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setAdapter(downloadOptionsAdapter);

        // Requested again on every show(), and the result can arrive after the user has already
        // cancelled.
        ApiClient.getDownloadData(id, new DownloadDataCallback() {
            @Override
            public void onResult(String id, ArrayList<DownloadDataRespone.RawDownloadOption> downloadOptions) {

                // Keep only mp4 options that carry both audio and video
                ArrayList<DownloadDataRespone.RawDownloadOption> selectedOptions = new ArrayList<>();

                for (DownloadDataRespone.RawDownloadOption option : downloadOptions) {
                    // Example: of the labels "720p mp4", "mp4 (video - no sound)" and "128k webm",
                    // only the first is kept. The matching is a case-sensitive substring test.
                    if (option.label.contains("mp4") && !option.label.contains("(video - no sound)") && !option.label.contains("(audio - no video)")) {
                        selectedOptions.add(option);
                    }
                }

                // The views switch out of the loading state only after the adapter has the
                // filtered options, so an empty result shows an empty list.
                downloadOptionsAdapter.refreshOptions(selectedOptions);
                txtTitle.setText(title);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    @Override
    int getLayoutId() {
        // The layout must provide the btnCancel, txtTitle, RecyclerView and ProgressBar ids looked
        // up above. Otherwise binding throws, BaseDialog.show() prints the error and the dialog
        // does not appear.
        return R.layout.dialog_select_playlist;
    }


    /**
     * Called once per pick, with the option chosen from the filtered list.
     */
    public interface SelectDownloadOptionsListener {
        void onOptionSelected(DownloadDataRespone.RawDownloadOption option);
    }
}
