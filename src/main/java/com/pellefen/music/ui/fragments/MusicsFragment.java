/*
 * Library tab that implements the BaseMusicFragment hooks: it supplies the layout, reports ready,
 * and in init wires each tile to a playlist shown through PM or to the folders and playlists
 * activities. It also shows badges with the numbers of unvisited MP3 and MP4 downloads stored in
 * the activity preferences, and each download tile resets one of these stored counts when tapped.
 * The playback, song and download callbacks from the base class are left empty.
 */
package com.pellefen.music.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.PlaylistType;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.databinding.FragmentMusicsBinding;
import com.pellefen.music.ui.activities.FoldersActivity;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.PlaylistsActivity;
import com.pellefen.music.ui.core.BaseMusicFragment;

public class MusicsFragment extends BaseMusicFragment<FragmentMusicsBinding, MainActivity> {

  @Override
  public int getLayoutId() {
    return R.layout.fragment_musics;
  }

  @Override
  public boolean ready() {
    return true;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public boolean init() {
    // Opens an offline playlist with Config's fixed all-songs id; the recent and top tiles below
    // work the same way with their own ids.
    binding().AllMusics.setOnClickListener(view -> PM.showPlaylist(activity(), new Playlist(Config.PLAYLIST_ALL_ID, "Tüm Müzikler", PlaylistType.OFFLINE)));

    // Hides this fragment's music badge, then sets the activity's newMusicCounter from the stored
    // MP4 count, stores 0 for the MP3 count and opens the recent-downloads playlist.
    binding().RecentMusics.setOnClickListener(view -> {
      binding().newMusicCounter.setText("");
      binding().newMusicCounter.setVisibility(View.GONE);
      SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
      int mp4Count = prefs.getInt(Config.PREFS_UNVISITED_MP4_DOWNLOAD_COUNT, 0);
      if (mp4Count > 0) {
        // Integer division gives 0 only below 10, so a single digit gets a space on each side: 7
        // shows as " 7 ", 12 as "12". Every badge here uses the same padding.
        if ((mp4Count / 10) <= 0) {
          activity().binding.newMusicCounter.setText(String.format(" %d ", mp4Count));
        } else {
          activity().binding.newMusicCounter.setText(String.format("%d", mp4Count));
        }
        activity().binding.newMusicCounter.setVisibility(View.VISIBLE);
      } else {
        activity().binding.newMusicCounter.setVisibility(View.GONE);
      }
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(Config.PREFS_UNVISITED_MP3_DOWNLOAD_COUNT, 0);
      editor.apply();
      //Recent Music
      PM.showPlaylist(activity(), new Playlist(Config.PLAYLIST_RECENT_ID, "İndirilen Müzikler", PlaylistType.OFFLINE));
    });

    binding().TopMusics.setOnClickListener(view -> {
      //Top Music
      PM.showPlaylist(activity(), new Playlist(Config.PLAYLIST_TOP_ID, "En Çok Oynatılan Müzikler", PlaylistType.OFFLINE));
    });

    // Hides this fragment's video badge, sets the activity's newMusicCounter from the stored MP3
    // count, stores 0 for the MP4 count and opens FoldersActivity with the videos extra set to
    // true.
    binding().AllVideos.setOnClickListener(view -> {
      binding().newVideoCounter.setText("");
      binding().newVideoCounter.setVisibility(View.GONE);
      SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
      int mp3Count = prefs.getInt(Config.PREFS_UNVISITED_MP3_DOWNLOAD_COUNT, 0);
      if (mp3Count > 0) {
        if ((mp3Count / 10) <= 0) {
          activity().binding.newMusicCounter.setText(String.format(" %d ", mp3Count));
        } else {
          activity().binding.newMusicCounter.setText(String.format("%d", mp3Count));
        }
        activity().binding.newMusicCounter.setVisibility(View.VISIBLE);
      } else {
        activity().binding.newMusicCounter.setVisibility(View.GONE);
      }
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(Config.PREFS_UNVISITED_MP4_DOWNLOAD_COUNT, 0);
      editor.apply();
      //Videos
      Intent intent = new Intent(activity(), FoldersActivity.class);
      intent.putExtra("videos", true);
      activity().startActivity(intent);
    });

    binding().Playlists.setOnClickListener(view -> {
      Intent intent = new Intent(activity(), PlaylistsActivity.class);
      activity().startActivity(intent);
    });

    // Same activity as the videos tile, but started without the videos extra.
    binding().Folders.setOnClickListener(button -> {
      Intent intent = new Intent(activity(), FoldersActivity.class);
      activity().startActivity(intent);
    });

    // Initial badges: a positive stored count shows its badge, and 0 or a missing key hides it.
    SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
    int newMp3DownloadCount = prefs.getInt(Config.PREFS_UNVISITED_MP3_DOWNLOAD_COUNT, 0);
    if (newMp3DownloadCount > 0) {
      if ((newMp3DownloadCount / 10) <= 0) {
        binding().newMusicCounter.setText(String.format(" %d ", newMp3DownloadCount));
      } else {
        binding().newMusicCounter.setText(String.format("%d", newMp3DownloadCount));
      }
      binding().newMusicCounter.setVisibility(View.VISIBLE);
    } else {
      binding().newMusicCounter.setVisibility(View.GONE);
    }

    int newMp4DownloadCount = prefs.getInt(Config.PREFS_UNVISITED_MP4_DOWNLOAD_COUNT, 0);
    if (newMp4DownloadCount > 0) {
      if ((newMp4DownloadCount / 10) <= 0) {
        binding().newVideoCounter.setText(String.format(" %d ", newMp4DownloadCount));
      } else {
        binding().newVideoCounter.setText(String.format("%d", newMp4DownloadCount));
      }
      binding().newVideoCounter.setVisibility(View.VISIBLE);
    } else {
      binding().newVideoCounter.setVisibility(View.GONE);
    }

    // Music player mode hides the saved-downloads section.
    if (Config.isMusicPlayerMode()) {
      binding().SavedContainer.setVisibility(View.GONE);
    }

    return true;
  }

  @Override
  public void execution() {

  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * This screen does not react to playback, song or download events, so these callbacks are empty.
   */
  @Override
  public void updatePlayState(int play_state) { }

  @Override
  public void playPrevious(int position, Song song) { }

  @Override
  public void playCurrent(int position, Song song) { }

  @Override
  public void playNext(int position, Song song) { }

  @Override
  public void onSongRenamed(Song song, boolean sourceOfChange) { }

  @Override
  public void onSongDeleted(Song song, boolean sourceOfChange) { }

  @Override
  public void onPlaylistChanged(Playlist playlist) { }

  @Override
  public void onSongDownloadStatus(SongDownloadStatus status, String message) { }

  @Override
  public void onSongDownloadProgress(String mediaId, int progress) { }

}
