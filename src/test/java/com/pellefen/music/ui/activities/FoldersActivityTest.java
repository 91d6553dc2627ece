/*
 * Checks the folder browser end to end. Files are created on storage before the app starts, and
 * the Music tab's buttons open FoldersActivity screens. The test reads each screen's title and
 * visible row texts, taps rows, and checks the view intent or toast that results. The helpers find
 * rows by their text, so row order and exact labels are part of what is checked.
 */
package com.pellefen.music.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellefen.music.AppTest;
import com.pellefen.music.Config;
import com.pellefen.music.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FoldersActivityTest extends AppTest {

    private static File file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Creates missing parent folders, so a path like Konser/eski.txt also makes the Konser
        // folder.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** Taps the button on the music tab and opens the screen it asks for. */
    private FoldersActivity open(MainActivity main, int buttonId) {
        // The tap only records a started intent; the screen itself is built from that intent.
        main.findViewById(buttonId).performClick();
        return build(FoldersActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static boolean shows(FoldersActivity folders, String title, String... rows) {
        // Matches only when the title and the complete list of visible row texts, in order, are
        // equal.
        return title.equals(((TextView) folders.findViewById(R.id.txtTitle)).getText().toString())
                && Host.visibleTexts(folders.findViewById(R.id.RecyclerView)).equals(Arrays.asList(rows));
    }

    private static void tap(FoldersActivity folders, String text) {
        RecyclerView list = folders.findViewById(R.id.RecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.text_mediaTitle)).getText().toString())) {
                // Clicks every row with that title. A missing row clicks nothing, so it is the
                // assertions after the tap that catch it.
                row.performClick();
            }
        }
    }

    @Test
    public void showsTheMusicAndVideoFoldersAndOpensFiles() throws IOException {
        Host.grantStorage();
        File music = new File(Config.DEFAULT_MUSIC_DIR);
        File song = file(music, "b şarkı.mp3");
        file(music, "a klip.mp4");
        file(music, "notlar.txt");
        file(music, "Konser/eski.txt");
        File videos = new File(Environment.getExternalStorageDirectory(), "Movies/Saved");
        file(videos, "klip.mp4");
        MainActivity main = start();
        // commit() writes at once, so the video folder is set before the video screen is opened.
        main.getPreferences(Context.MODE_PRIVATE).edit()
                .putString(Config.PREFS_DOWNLOAD_VIDEO_DIR, videos.getAbsolutePath()).commit();
        main.mainViewController.tabs[1].performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.Folders) != null, 5000));

        FoldersActivity folders = open(main, R.id.Folders);
        // notlar.txt is absent, so only folders and media files are listed. The .mp3 row comes
        // before the .mp4 row even though a sorts before b.
        String[] musicRows = {"Önceki Klasör", "Konser", "1 Dosya", "b şarkı.mp3", "a klip.mp4"};
        assertTrue(Host.idleUntil(() -> shows(folders, "Müziklerim", musicRows), 5000));
        tap(folders, "b şarkı.mp3");
        Intent view = shadowOf(folders).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the file's own path and, for the .mp3, an audio MIME type.
        assertEquals(song.getAbsolutePath(), view.getData().getPath());
        assertEquals("audio/*", view.getType());

        tap(folders, "Konser");
        // Konser holds only a .txt file, so it shows just the back row and the empty-state text.
        assertTrue(Host.idleUntil(() -> shows(folders, "Konser", "Önceki Klasör")
                && folders.findViewById(R.id.txtEmpty).isShown(), 5000));
        folders.onBackPressed();
        assertTrue(Host.idleUntil(() -> shows(folders, "Müziklerim", musicRows), 5000));
        // Back at the music folder's root finishes the screen instead of going up.
        folders.onBackPressed();
        assertTrue(folders.isFinishing());

        FoldersActivity saved = open(main, R.id.AllVideos);
        assertTrue(Host.idleUntil(() -> shows(saved, "Saved", "Önceki Klasör", "klip.mp4"), 5000));
        // A phone with no video player.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(saved, "klip.mp4");
        assertEquals("Bu dosyayı açabilecek bir uygulama bulunamadı", ShadowToast.getTextOfLatestToast());
    }
}
