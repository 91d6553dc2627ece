/*
 * Registers with PM for save events in onCreate and unregisters in onDestroy, so it keeps
 * receiving updates even while stopped. PM first hands over its list through getCurrentTasks, and
 * status and progress events then redraw that same list. onRestart redraws it as well when the
 * user comes back.
 */
package com.pellefen.music.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.DownloadTaskListener;
import com.pellefen.music.backend.models.SaveTask;
import com.pellefen.music.databinding.ActivitySaveTasksBinding;
import com.pellefen.music.ui.adapters.DownloadAdapter;

import java.util.ArrayList;

/**
 * Lists PM's save queue with each task's status and progress. Opened from DownloadView; it
 * listens to the queue from creation to destruction.
 */
public class SaveTasksActivity extends AppCompatActivity implements DownloadTaskListener {

    private ActivitySaveTasksBinding binding;
    private DownloadAdapter downloadAdapter;
    /**
     * PM's own list, so it also holds tasks added after this screen registered.
     */
    private ArrayList<SaveTask> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(SaveTasksActivity.this, R.layout.activity_save_tasks);
        downloadAdapter = new DownloadAdapter(SaveTasksActivity.this);

        binding.RecyclerView.setLayoutManager(new LinearLayoutManager(SaveTasksActivity.this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(binding.RecyclerView.getContext(),
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).getOrientation());
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding.RecyclerView.addItemDecoration(mDividerItemDecoration);
        binding.RecyclerView.setHasFixedSize(true);
        // Must come before setAdapter; every task has its own unique id.
        downloadAdapter.setHasStableIds(true);
        binding.RecyclerView.setAdapter(downloadAdapter);

        binding.btnBack.setOnClickListener(view -> finish());

        // Hands over the current queue at once through getCurrentTasks.
        PM.listenDownloads(this);
    }

    /**
     * Tasks queued on other screens meanwhile send no event of their own, so the list is shown
     * again on return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        showTasks();
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super, so PM stops sending events to this screen.
        PM.dontListenDownloadsAnymore(this);
        super.onDestroy();
    }

    private void showTasks() {
        // Every event hands the whole list to the adapter; the changed task itself is not used.
        downloadAdapter.setTasks(tasks);
        // An empty queue shows txtEmpty.
        binding.txtEmpty.setVisibility(tasks.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void getCurrentTasks(ArrayList<SaveTask> saveTasks) {
        // PM's list is kept itself, not copied, so later events see tasks added to it.
        tasks = saveTasks;
        showTasks();
    }

    @Override
    public void onTaskStatusChanged(SaveTask saveTask) {
        showTasks();
    }

    @Override
    public void onTaskProgressChanged(SaveTask saveTask) {
        // Called for every progress step, and each call redraws the whole list.
        showTasks();
    }
}
