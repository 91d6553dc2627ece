/*
 * Keeps a strip in step with PM's save tasks. getCurrentTasks hands over the task list and picks
 * the first running task. Status and progress events then replace the shown task or pick it again.
 * refresh either hides the strip or fills its title, progress text and LineProgress from that
 * task. When a task is picked from the list, only PREPARING and WORKING count as running.
 */
package com.pellefen.music.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;
import com.pellefen.music.backend.models.DownloadTaskListener;
import com.pellefen.music.backend.models.SaveTask;
import com.pellefen.music.ui.activities.SaveTasksActivity;

import java.util.ArrayList;

/**
 * A strip that shows the save PM is running, with its title and progress, and stays hidden while
 * no save runs. A tap opens the save queue. The activity that owns it registers it with PM and
 * unregisters it when it is destroyed (BaseMusicActivity).
 */
public class DownloadView extends LinearLayout implements DownloadTaskListener {

    private TextView txtTitle;
    private TextView txtProgress;
    private LineProgress lineProgress;

    private Activity activity;
    /**
     * Starts empty, so findRunningTask returns null if a status event arrives before PM has handed
     * over its list.
     */
    private ArrayList<SaveTask> tasks = new ArrayList<>();
    /**
     * The task whose details the strip shows; null keeps the strip hidden.
     */
    private SaveTask currentTask = null;

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#2A2A38"));
        LayoutInflater.from(context).inflate(R.layout.view_download, this, true);
        txtTitle = findViewById(R.id.txtDownloadTitle);
        txtProgress = findViewById(R.id.txtDownloadProgress);
        lineProgress = findViewById(R.id.downloadLineProgress);
        // Hidden until a task arrives; refresh is what shows it.
        setVisibility(GONE);
    }

    public void init(Activity activity) {
        this.activity = activity;
        // The click listener is attached only here, so before init a tap on the strip does
        // nothing.
        setOnClickListener(v -> this.activity.startActivity(new Intent(this.activity, SaveTasksActivity.class)));
    }

    /**
     * The list is PM's own, so later lookups see its current tasks.
     */
    @Override
    public void getCurrentTasks(ArrayList<SaveTask> saveTasks) {
        tasks = saveTasks;
        currentTask = findRunningTask();
        refresh();
    }

    @Override
    public void onTaskStatusChanged(SaveTask saveTask) {
        // A task that starts running takes the strip over even if another was shown. A task that
        // stops makes the strip pick again only if it was the one shown, matched by unique ID, or
        // if none was. For example, while task 5 is shown, task 7 turning FINISHED leaves task 5
        // on the strip.
        if (isRunning(saveTask.getTaskStatus())) {
            currentTask = saveTask;
        } else if (currentTask == null || currentTask.getUniqueID() == saveTask.getUniqueID()) {
            // Picks in list order, so with tasks 3 and 4 both WORKING, task 3 is shown.
            currentTask = findRunningTask();
        }
        refresh();
    }

    /**
     * A progress event comes only from a running download, even before its status has moved on
     * from PENDING.
     */
    @Override
    public void onTaskProgressChanged(SaveTask saveTask) {
        SaveTask.TaskStatus status = saveTask.getTaskStatus();
        if (status != SaveTask.TaskStatus.FINISHED && status != SaveTask.TaskStatus.ERROR
                && status != SaveTask.TaskStatus.PAUSED) {
            currentTask = saveTask;
            refresh();
        }
    }

    private static boolean isRunning(SaveTask.TaskStatus status) {
        return status == SaveTask.TaskStatus.PREPARING || status == SaveTask.TaskStatus.WORKING;
    }

    private SaveTask findRunningTask() {
        for (SaveTask task : tasks) {
            if (isRunning(task.getTaskStatus())) {
                return task;
            }
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    private void refresh() {
        if (currentTask == null) {
            setVisibility(GONE);
            return;
        }
        // A task without a title shows a fixed placeholder text instead.
        txtTitle.setText(currentTask.getTitle() != null ? currentTask.getTitle() : "Kaydediliyor...");
        // While the task is preparing, a word replaces the percentage, but the bar below still
        // gets the progress value.
        if (currentTask.getTaskStatus() == SaveTask.TaskStatus.PREPARING) {
            txtProgress.setText("Hazırlanıyor");
        } else {
            // The progress is printed as a whole percentage, so 42 shows as 42%.
            txtProgress.setText(String.format("%d%%", currentTask.getProgress()));
        }
        // LineProgress clamps this to 0–100, so an out-of-range progress still draws.
        lineProgress.setProgress(currentTask.getProgress());
        setVisibility(VISIBLE);
    }
}
