/*
 * Lets the user browse folders on storage and pick one as the download folder for music, or for
 * video when the "type" extra is anything other than "mp3". onCreate reads the saved folder from
 * the main activity's preferences, creates it if missing and calls showDir. showDir records the
 * folder in currentDir and lists its sub-folders on a worker thread before the UI thread fills
 * FolderAdapter. The buttons all read currentDir: select saves its path under the key matching
 * type, and new makes a child folder and opens it. An adapter click with a null file goes up a
 * level through returnBack.
 */
package com.pellefen.music.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.databinding.ActivitySelectFolderBinding;
import com.pellefen.music.ui.adapters.FolderAdapter;
import com.pellefen.music.ui.dialogs.AreYouSureDialog;
import com.pellefen.music.ui.dialogs.SingleInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectFolderActivity extends AppCompatActivity {


    private ActivitySelectFolderBinding binding;
    private FolderAdapter folderAdapter;
    private File currentDir = null;
    private boolean isContainsMp3;
    /**
     * Time at which showDir began, used by the worker thread to work out how much longer the
     * loading view stays up.
     */
    private long startedTime;
    /**
     * "mp3" selects the music folder keys; any other value selects the video ones.
     */
    private String type;

    public SelectFolderActivity(){
        currentDir = null;
        isContainsMp3 = false;
        startedTime = 0;
        type = "mp3";
    }

    /**
     * The extension check ignores case, so "Song.MP3" matches, while a folder named "x.mp3" does
     * not because isFile is false for it.
     */
    private boolean isMp3(File file){
        return file.isFile() && file.getName().toLowerCase().endsWith(".mp3");
    }

    private boolean isMp4(File file){
        return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(SelectFolderActivity.this,R.layout.activity_select_folder);

        if (getIntent() == null){
            return;
        }

        // Any type other than "mp3", ignoring case, selects the video folder settings, so "MP3"
        // still means music and "mp4" means video.
        if(getIntent().getStringExtra("type") != null){
            type = getIntent().getStringExtra("type");
        }

        folderAdapter = new FolderAdapter(true, false, this, new FolderAdapter.FolderClickListener() {
            @Override
            public void onClick(File file) {
                // A null file is taken as a request to go up one level.
                if (file == null){
                    returnBack();
                } else if(file.isDirectory()) {
                    showDir(file);
                } else if (isMp4(file)){
                    // setDataAndType sets both fields at once, because calling setData and setType
                    // separately would clear whichever was set first. The path string is parsed as
                    // the URI as it stands.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getAbsolutePath()));
                    viewIntent.setDataAndType(Uri.parse(file.getAbsolutePath()),"video/mp4");
                    startActivity(viewIntent);
                } else if (isMp3(file)){
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getAbsolutePath()));
                    viewIntent.setDataAndType(Uri.parse(file.getAbsolutePath()),"audio/*");
                    startActivity(viewIntent);
                }  else {
                    Toast.makeText(SelectFolderActivity.this, "Tanımlanamayan dosya", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onOptions(File file, View view) {

            }

        });

        binding.btnSearch.setOnClickListener(view -> finish());


        binding.RecyclerView.setLayoutManager(new LinearLayoutManager(SelectFolderActivity.this, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(binding.RecyclerView.getContext(),
                ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).getOrientation());

        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        binding.RecyclerView.addItemDecoration(mDividerItemDecoration);
        binding.RecyclerView.setHasFixedSize(true);
        binding.RecyclerView.setNestedScrollingEnabled(false);
        binding.RecyclerView.setItemViewCacheSize(30);
        binding.RecyclerView.setDrawingCacheEnabled(true);
        binding.RecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        binding.RecyclerView.setAdapter(folderAdapter);


        File startingDir;

        // The preferences of PM's main activity are the file that the select button writes;
        // reading and writing must use that same activity's preferences or the saved folder will
        // not be found.
        SharedPreferences preferences = PM.get().mainActivity.getPreferences(MODE_PRIVATE);
        if(type.equalsIgnoreCase("mp3")) {
            startingDir = new File(preferences.getString(Config.PREFS_DOWNLOAD_MUSIC_DIR, Config.DEFAULT_MUSIC_DIR));
        } else {
            startingDir = new File(preferences.getString(Config.PREFS_DOWNLOAD_VIDEO_DIR, Config.DEFAULT_VIDEO_DIR));
        }

        // The result of mkdirs is not checked. If the folder still cannot be made, listFiles
        // returns null and showDir shows it as empty.
        if (!startingDir.exists())
        {
            startingDir.mkdirs();
        }

        showDir(startingDir);
        // The question text is built when the button is pressed, from the folder shown at that
        // moment. On confirm the path is written with apply, which saves in the background, and
        // the screen closes.
        binding.btnSelect.setOnClickListener(view -> new AreYouSureDialog(SelectFolderActivity.this, () -> {
            SharedPreferences.Editor editor = PM.get().mainActivity.getPreferences(MODE_PRIVATE).edit();
            if(type.equalsIgnoreCase("mp3")){
                editor.putString(Config.PREFS_DOWNLOAD_MUSIC_DIR,currentDir.getAbsolutePath());
            } else {
                editor.putString(Config.PREFS_DOWNLOAD_VIDEO_DIR,currentDir.getAbsolutePath());
            }

            editor.apply();

            finish();

        }).setTitle(""+"\""+currentDir.getName()+"\""+" kaydetme klasörü olarak ayarlanacak. Onaylıyor musunuz?").setButton("Onaylıyorum").show());

        // An empty name does nothing; otherwise the name is joined to the current path. For
        // example, /sdcard/Music plus "Rock" gives /sdcard/Music/Rock, which is created with
        // mkdirs (so a name containing "/" makes nested folders) and then opened.
        binding.btnNew.setOnClickListener(v -> new SingleInputDialog(SelectFolderActivity.this, input -> {
            if (input.length() <= 0){
                return;
            }
            File newFile = new File(currentDir.getAbsolutePath()+"/"+ input);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            showDir(newFile);

        }).setTitle("Yeni Klasör Oluştur").setHint("Yeni Klasör").setSetHintAsText().show());
    }

    /**
     * Going up is allowed only while the parent's path contains the external storage root. With
     * the root /storage/emulated/0, going up from /storage/emulated/0/Music opens the root, but
     * from the root itself the parent /storage/emulated fails the test and the screen closes. A
     * null parent also closes it.
     */
    private void returnBack(){
        if (currentDir.getParentFile() != null){
            if (currentDir.getParentFile().getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
                showDir(currentDir.getParentFile());
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    // Lists the sub-directories of dir, keeping the loading view up for at least 300 ms
    private void showDir(File dir){
        loading(true);
        startedTime = System.currentTimeMillis();
        // currentDir is set before listing, so the buttons and the UI callbacks read the folder
        // shown last.
        currentDir = dir;
            Thread thread = new Thread(() -> {
                File[]files = currentDir.listFiles();
                ArrayList<File> tmp = new ArrayList<>();
                // listFiles returns null when the path is not a readable directory, and the empty
                // list is then shown under the folder's name.
                if (files == null){
                    // For example, if listing took 120 ms the result is posted 180 ms later, while
                    // at 450 ms it is shown at once.
                    long diff = System.currentTimeMillis() - startedTime;
                    if (diff < 300) {
                        // The Handler is created inside runOnUiThread so it binds to the main
                        // looper; creating it on this worker thread, which has no Looper, would
                        // throw.
                        runOnUiThread(() -> new Handler().postDelayed(() -> {
                            Collections.sort(tmp, new FileComparator());
                            // After the new list is set the view scrolls to the top, so a folder
                            // never opens at the previous folder's scroll offset.
                            folderAdapter.setFiles(tmp);
                            ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);

                            binding.txtTitle.setText(currentDir.getName());
                            loading(false);

                        }, 300 - diff));
                    } else {
                        runOnUiThread(() -> {
                            Collections.sort(tmp, new FileComparator());
                            folderAdapter.setFiles(tmp);
                            ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);

                            binding.txtTitle.setText(currentDir.getName());
                            loading(false);
                        });
                    }
                    return;
                }
                // Only directories go into the list; the files in the folder are left out.
                for (File file : files){
                    if(file.isDirectory()){
                        tmp.add(file);
                    }
                }
                long diff = System.currentTimeMillis() - startedTime;
                if (diff < 300) {
                    runOnUiThread(() -> new Handler().postDelayed(() -> {
                        Collections.sort(tmp, new FileComparator());
                        folderAdapter.setFiles(tmp);
                        ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);

                        binding.txtTitle.setText(currentDir.getName());
                        loading(false);
                    }, 300 - diff));
                } else {
                    runOnUiThread(() -> {
                        Collections.sort(tmp, new FileComparator());
                        folderAdapter.setFiles(tmp);
                        ((LinearLayoutManager) binding.RecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);

                        binding.txtTitle.setText(currentDir.getName());
                        loading(false);
                    });
                }
            });
            thread.start();

    }

    // Directories first, then mp3 before mp4, otherwise by name
    public class FileComparator implements Comparator<File> {
        public int compare(File f1, File f2) {
            if (f1.isDirectory() && f2.isFile())
                return -1;
            else if (f1.isFile() && f2.isDirectory())
                return 1;

            if(f1.isFile() && f2.isFile()){
                if ( isMp4(f1) && isMp3(f2) ){
                    return 1;
                } else if ( isMp3(f1) && isMp4(f2) ){
                    return -1;
                }
            }

            // Names are compared with String.compareTo, which is case-sensitive, so "Zeta" sorts
            // before "alpha" because uppercase letters have lower code points.
            return f1.getName().compareTo(f2.getName());
        }
    }

    /**
     * Container and LoadingView are always switched together, so exactly one of them is visible.
     */
    private void loading(boolean isLoading){
        if (isLoading){
            binding.Container.setVisibility(View.GONE);
            binding.LoadingView.setVisibility(View.VISIBLE);
        } else {
            binding.Container.setVisibility(View.VISIBLE);
            binding.LoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes the screen directly instead of going up a folder, and returning true stops the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
