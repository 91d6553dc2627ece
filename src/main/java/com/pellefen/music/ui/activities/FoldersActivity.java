/*
 * Lists the folders, mp3 files and mp4 files of a download folder and lets the user walk through
 * them. The starting folder is read from the main activity's preferences, reached through PM, and
 * is created if it is missing. showDir scans and sorts on a new thread, then hands the list to
 * FolderAdapter on the UI thread and only at that point sets currentDir. Taps come back through
 * the adapter's listener: the null entry and the Back key call returnBack, a folder calls showDir,
 * and a file goes to openFile, which starts an ACTION_VIEW intent. startingDir is the upper bound
 * of navigation.
 */
package com.pellefen.music.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.databinding.ActivityFoldersBinding;
import com.pellefen.music.ui.adapters.FolderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Browses the saved files: the music download folder, or with the boolean extra "videos" the
 * video download folder, both as set in SelectFolderActivity. Sub-folders can be opened; the
 * parent row leads back up, and closes the screen in the starting folder.
 */
public class FoldersActivity extends AppCompatActivity {


    private ActivityFoldersBinding binding;
    private FolderAdapter folderAdapter;
    /**
     * The folder above which the user may not go. returnBack compares it by absolute path.
     */
    private File startingDir;
    /**
     * Assigned only on the UI thread once a listing is shown, so during a load it still names the
     * folder on screen. It is null until the first listing finishes.
     */
    private File currentDir;
    private boolean isShowingVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(FoldersActivity.this, R.layout.activity_folders);
        // A missing intent or a missing extra means the music folder.
        isShowingVideos = getIntent() != null && getIntent().getBooleanExtra("videos", false);

        folderAdapter = new FolderAdapter(isShowingVideos, this, new FolderAdapter.FolderClickListener() {
            @Override
            public void onClick(File file) {
                // A null file is the adapter's "go up" entry.
                if (file == null) {
                    returnBack();
                } else if (file.isDirectory()) {
                    showDir(file);
                } else {
                    openFile(file);
                }
            }

            /**
             * The options of a file open it, as a tap does.
             */
            @Override
            public void onOptions(File file, View view) {
                onClick(file);
            }
        });

        binding.RecyclerView.setLayoutManager(new LinearLayoutManager(FoldersActivity.this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(binding.RecyclerView.getContext(),
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).getOrientation());
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding.RecyclerView.addItemDecoration(mDividerItemDecoration);
        binding.RecyclerView.setHasFixedSize(true);
        // Keeps up to 30 off-screen rows bound, so scrolling back does not rebind them.
        binding.RecyclerView.setItemViewCacheSize(30);
        binding.RecyclerView.setAdapter(folderAdapter);

        binding.btnBack.setOnClickListener(view -> finish());
        // The empty listener consumes taps, so the list underneath cannot be touched while a
        // folder loads.
        binding.LoadingView.setOnClickListener(view -> {

        });

        // The same preferences that SelectFolderActivity writes: those of PM's main activity.
        SharedPreferences preferences = PM.get().mainActivity.getPreferences(MODE_PRIVATE);
        if (isShowingVideos) {
            // Uses the stored path, or the default when none has been saved.
            startingDir = new File(preferences.getString(Config.PREFS_DOWNLOAD_VIDEO_DIR, Config.DEFAULT_VIDEO_DIR));
        } else {
            startingDir = new File(preferences.getString(Config.PREFS_DOWNLOAD_MUSIC_DIR, Config.DEFAULT_MUSIC_DIR));
        }
        if (!startingDir.exists()) {
            // If creation fails, listFiles in showDir returns null and the empty text is shown.
            startingDir.mkdirs();
        }

        showDir(startingDir);
    }

    private boolean isMp3(File file) {
        // The check ignores case, so "SONG.MP3" counts. isFile excludes a folder whose name ends
        // in .mp3, and any file that no longer exists.
        return file.isFile() && file.getName().toLowerCase().endsWith(".mp3");
    }

    private boolean isMp4(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
    }

    /**
     * Lists the folders, mp3 and mp4 files of dir off the UI thread: folders first, then mp3
     * before mp4, otherwise by name.
     */
    private void showDir(File dir) {
        binding.LoadingView.setVisibility(View.VISIBLE);
        new Thread(() -> {
            File[] files = dir.listFiles();
            ArrayList<File> tmp = new ArrayList<>();
            // listFiles returns null for an unreadable folder or a path that is not a folder,
            // which leaves the list empty.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() || isMp3(file) || isMp4(file)) {
                        tmp.add(file);
                    }
                }
            }
            // Folders come first, then mp3 before mp4, then names compared ignoring case. For
            // example, [b.mp4, c.mp3, z, a.mp4, Music] with z and Music as folders sorts to
            // [Music, z, c.mp3, a.mp4, b.mp4].
            Collections.sort(tmp, (f1, f2) -> {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                if (isMp3(f1) != isMp3(f2)) {
                    return isMp3(f1) ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            });
            runOnUiThread(() -> {
                // currentDir changes together with the shown list, so returnBack always works from
                // the folder the user is looking at.
                currentDir = dir;
                folderAdapter.setFiles(tmp);
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                binding.txtTitle.setText(dir.getName());
                binding.txtEmpty.setVisibility(tmp.size() > 0 ? View.GONE : View.VISIBLE);
                binding.LoadingView.setVisibility(View.GONE);
            });
        }).start();
    }

    /**
     * Goes up one folder; in the starting folder the screen closes.
     */
    private void returnBack() {
        // getParentFile is null at the filesystem root and for a relative path with no parent.
        File parent = currentDir != null ? currentDir.getParentFile() : null;
        // The screen closes at the starting folder, at a folder with no parent, or while
        // currentDir is still null before the first listing.
        if (parent == null || currentDir.getAbsolutePath().equals(startingDir.getAbsolutePath())) {
            finish();
        } else {
            showDir(parent);
        }
    }

    /**
     * Opens the file in an app of the phone, as SelectFolderActivity does.
     */
    private void openFile(File file) {
        String type;
        if (isMp3(file)) {
            type = "audio/*";
        } else if (isMp4(file)) {
            type = "video/mp4";
        } else {
            // Also reached when a listed file was deleted after the listing, because isMp3 and
            // isMp4 require the file to exist.
            Toast.makeText(FoldersActivity.this, "Tanımlanamayan dosya", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(file.getAbsolutePath()), type);
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // type.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FoldersActivity.this, "Bu dosyayı açabilecek bir uygulama bulunamadı", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back moves up one folder, and closes the screen in the starting folder.
     */
    @Override
    public void onBackPressed() {
        // Not calling super keeps Back from closing the screen until the starting folder is
        // reached.
        returnBack();
    }
}
