/*
 * Coordinates playback and file saving through a singleton that init(MainActivity) must create
 * first, since most static methods read fields through instance. playSong looks up a stream for a
 * remote song through ApiClient, or records a play count for a local one, and then hands the song
 * to SongManager. PM receives SongManager's events and relays them to its own subscriber list. The
 * saveThis methods pass a task through checkPrefs into a queue that handleSave runs one task at a
 * time under the isDownloading flag. save enqueues each task with DownloadManager, and a polling
 * thread reports progress and then calls handleSave to start the next task.
 */
package com.pellefen.music.backend;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.DataCallback;
import com.pellefen.music.api.callbacks.DownloadDataCallback;
import com.pellefen.music.api.responses.DownloadDataRespone;
import com.pellefen.music.backend.database.AppDao;
import com.pellefen.music.backend.database.models.SongPlayCount;
import com.pellefen.music.backend.dataloaders.PlaylistLoader;
import com.pellefen.music.backend.dataloaders.SongLoader;
import com.pellefen.music.backend.models.DownloadTaskListener;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.SaveMusicTask;
import com.pellefen.music.backend.models.SaveTask;
import com.pellefen.music.backend.models.SaveVideoTask;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.player.SongCallback;
import com.pellefen.music.backend.player.SongManager;
import com.pellefen.music.backend.tasks.DatabaseTask;
import com.pellefen.music.backend.utils.DatabaseTaskListener;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.backend.utils.SongLoadingStatus;
import com.pellefen.music.backend.utils.SongUtils;
import com.pellefen.music.ui.activities.ListActivity;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.PlaylistActivity;
import com.pellefen.music.ui.activities.SongActivity;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.dialogs.AreYouSureDialog;
import com.pellefen.music.ui.dialogs.ProDialog;
import com.pellefen.music.ui.dialogs.SelectMp3SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.SelectMp4SaveOptionsDialog;
import com.pellefen.music.ui.dialogs.SelectPlaylistDialog;
import com.pellefen.music.ui.dialogs.SingleInputDialog;
import com.pellefen.music.ui.dialogs.VideoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * The constructor is private, so the one object exists only through init, and callers use the
 * static methods. Calling those methods before init fails with a NullPointerException, because
 * they dereference instance. PM is also a SongCallback: the constructor registers it on
 * SongManager so that player events reach the forwarding overrides further down.
 */
public class PM implements SongCallback {
    /**
     * Set once by init and never replaced. A new activity is attached with set(), which swaps
     * mainActivity but keeps the queue, the subscribers and the playlist state.
     */
    private static PM instance;
    /**
     * Sent with the permission prompt in askForPermissions. The activity that receives the result
     * can match the answer against this value.
     */
    public static final int PERMISSION_REQUEST_CODE = 999;

    /**
     * The playlist whose songs were last loaded into SongManager by setPlaylist. It is null when
     * playback is not tied to a playlist. The menus compare its id with the chosen playlist to
     * decide whether to start playback again, clear the playlist or rename it.
     */
    public Playlist currentPlaylist;
    /**
     * Passed to the detail screens through this field rather than through intent extras. It is set
     * just before PlaylistActivity or ListActivity starts, and read back with getVisiblePlaylist.
     */
    public Playlist visiblePlaylist;
    public int pendingTabIndex = 0;
    public Song pendingSong = null;
    /**
     * Works the same way as visiblePlaylist, for SongActivity: showSong sets it before starting
     * the activity.
     */
    public Song visibleSong = null;
    public long freeDownloadCount = 0;
    /**
     * The last song passed to playSong. onError and changeSongWithError use it to find the failing
     * song's position in the media list, and TimeoutRunnable compares it with its own song before
     * retrying.
     */
    public Song tryingToPlaySong = null;

    /**
     * Hold a save that was asked for while storage permissions were missing. The song menu sets
     * pendingType to 1 for an MP3 save (song only) or 2 for an MP4 save (song plus the chosen
     * format option). The value -1 means nothing is pending.
     */
    public DownloadDataRespone.RawDownloadOption pendingOption = null;
    public int pendingType = -1;
    /**
     * True from the moment handleSave starts a task until that task reaches a final state. While
     * it is set, handleSave starts nothing. Every final path (error, success, exception, vanished
     * download) clears it and then calls handleSave, so the queue moves on.
     */
    public boolean isDownloading = false;

    /**
     * Listeners are told about status and progress changes on the UI thread, through
     * notifySaveTask and notifySaveProgress.
     */
    private ArrayList<DownloadTaskListener> downloadTaskListeners = new ArrayList<>();
    /**
     * The save queue, in the order tasks were added. This class only adds tasks or replaces them
     * in place, so finished and failed tasks stay in the list with their final status. handleSave
     * picks the first PENDING one.
     */
    private ArrayList<SaveTask> saveTasks = new ArrayList<>();

    /**
     * Source of the preferences used for the Wi-Fi flag, counters and directories, of system
     * services and of the fragment controller. It is replaced through set().
     */
    public MainActivity mainActivity;
    /**
     * Receivers of every player and library event fanned out by the forwarding overrides and the
     * notify methods. subscribe ignores duplicates, so each callback gets an event once.
     */
    protected ArrayList<SongCallback> subcribers = new ArrayList<>();

    public static boolean isPlaylist() {
        return instance.currentPlaylist != null;
    }

    public static String getPlaylistName() {
        return instance.currentPlaylist != null ? instance.currentPlaylist.getName() : "";
    }

    /**
     * Full reset: drops the playlist, empties SongManager's list and tells subscribers both that
     * the playlist is now null and that playback state is STATE_NONE, so views return to their
     * idle state.
     */
    public static void clearPlaylist() {
        instance.currentPlaylist = null;
        getManager().clearList();
        notifyPlaylistChanged(null);
        notifyPlayState(PlaybackStateCompat.STATE_NONE);
    }

    /**
     * The same reset without any notification. It is used before stopPlayer, which sends its own
     * close and reset events.
     */
    public static void clearPlaylistsWithoutStop() {
        instance.currentPlaylist = null;
        getManager().clearList();
    }

    /**
     * The list is loaded into SongManager before subscribers are notified, so a subscriber that
     * reads the media list inside onPlaylistChanged already sees the new songs.
     */
    public static void setPlaylist(Playlist playlist, ArrayList<Song> songList) {
        instance.currentPlaylist = playlist;
        getManager().setMediaList(songList);
        notifyPlaylistChanged(playlist);
    }

    /**
     * The anchor view is marked selected while the popup is open: it is set before show and
     * cleared in the dismiss listener, so the row stays highlighted until the menu closes.
     */
    public static void showMenuForPlaylist(Activity context, final View v,
                                           final Playlist playlist,
                                           final ArrayList<Song> songList,
                                           boolean hideDetailsButton
    ) {
        // Gives the popup the dark popup style without changing the activity's theme.
        final ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.DarkPopupTheme);

        PopupMenu popupMenu = new PopupMenu(ctw, v);

        popupMenu.setOnDismissListener(menu -> {
            v.setSelected(false);
        });

        v.setSelected(true);

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_playlist_play:
                    // Starts playback only when this playlist is not already the current one,
                    // compared by id. Choosing play on the playing playlist leaves playback as it
                    // is instead of restarting from the first song. An empty songList makes get(0)
                    // throw after the playlist has been set.
                    if (!(instance.currentPlaylist != null && instance.currentPlaylist.getId() == playlist.getId())) {
                        PM.setPlaylist(playlist, songList);
                        PM.playSong(songList.get(0));
                    }
                    break;
                case R.id.item_playlist_remove:
                    AreYouSureDialog dialog = new AreYouSureDialog(context, () -> {
                        // Runs only after the user confirms. The playlist is deleted from storage
                        // first; the player is stopped only when the deleted playlist is the
                        // current offline playlist with the same id.
                        PlaylistLoader.deletePlaylist(context, playlist.getId());

                        if (instance.currentPlaylist != null && instance.currentPlaylist.isOfflinePlaylist() && playlist.getId() == instance.currentPlaylist.getId()) {
                            PM.clearPlaylist();
                            PM.stopPlayer();
                        }

                        PM.notifyPlaylistRemoved(playlist, true);
                        Toast.makeText(context, "Çalma listesi kaldırıldı", Toast.LENGTH_SHORT).show();
                    });

                    dialog.setTitle("\"" + playlist.getName() + "\" isimli çalma listesini silmek istediğinize emin misiniz?");
                    dialog.setButton("Evet");
                    dialog.show();
                    break;
                case R.id.item_playlist_rename:
                    // The new name is written to storage and to the passed object. The current
                    // playlist is renamed separately, because it can be a different object that
                    // has the same id.
                    SingleInputDialog singleInputDialog = new SingleInputDialog(context, newName -> {
                        PlaylistLoader.renamePlaylist(context, newName, playlist.getId());
                        playlist.setName(newName);

                        if (instance.currentPlaylist != null && instance.currentPlaylist.isOfflinePlaylist() && playlist.getId() == instance.currentPlaylist.getId()) {
                            instance.currentPlaylist.setName(playlist.getName());
                        }

                        PM.notifyPlaylistRenamed(playlist, true);
                        Toast.makeText(context, "Listenin adı değiştirildi", Toast.LENGTH_SHORT).show();
                    });

                    singleInputDialog.setTitle("Liste adını değiştir");
                    singleInputDialog.setHint(playlist.getName());
                    singleInputDialog.setSetHintAsText();
                    singleInputDialog.show();
                    break;
                case R.id.item_playlist_details:
                    // The detail screen reads this field through getVisiblePlaylist, so it must be
                    // set before startActivity.
                    instance.visiblePlaylist = playlist;
                    context.startActivity(new Intent(context, PlaylistActivity.class));
                    break;
            }
            return false;
        });

        popupMenu.inflate(R.menu.menu_playlist);

        // Lets screens that already show the playlist's details remove the entry that would open
        // them again.
        if (hideDetailsButton) {
            popupMenu.getMenu().findItem(R.id.item_playlist_details).setVisible(false);
        }

        popupMenu.show();
    }

    /**
     * Builds the per-song menu. The remote or local kind of the song decides which actions are
     * visible. Each action either plays, shares, edits the local library, or starts a save through
     * the queue.
     */
    public static void showMenuForSong(final Activity context, final View v, final Song song, boolean hideDetailsButton) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.DarkPopupTheme);

        PopupMenu popupMenu = new PopupMenu(ctw, v);

        popupMenu.setOnDismissListener(menu -> {
            v.setSelected(false);
        });

        v.setSelected(true);

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_song_play:
                    playSong(song);
                    break;
                case R.id.item_song_share:
                    // Remote songs have no local file, so only the title is shared as plain text
                    // through a chooser. Local songs are shared through SongUtils.shareTrack.
                    if (song.isRemote()) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "İşte Pellefen Music'den senin için bir şarkı!");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "İşte Pellefen Music'den senin için bir şarkı! " + song.getTitle());
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "Paylaş"));
                    } else {
                        SongUtils.shareTrack(context, song);
                    }
                    break;
                case R.id.item_song_add_playlist:
                    SelectPlaylistDialog selectPlaylistDialog = new SelectPlaylistDialog(context, playlist -> {
                        // addToPlaylist takes an array of ids; here it holds the single song's
                        // data id.
                        long[] ids = {
                                song.getDataId()
                        };

                        SongUtils.addToPlaylist(context, ids, playlist.getId());
                        Toast.makeText(context, "Listeye ekleme başarılı", Toast.LENGTH_SHORT).show();
                    });

                    selectPlaylistDialog.setTitle("Bir çalma listesi seçin");
                    selectPlaylistDialog.show();
                    break;
                case R.id.item_song_rename:
                    SingleInputDialog singleInputDialog = new SingleInputDialog(context, newTitle -> {
                        // The title is changed in storage, on this object, on the matching entry
                        // in SongManager's list (found by unique id; -1 means it is not queued)
                        // and on the playing song when its getYoutubeId value matches ignoring
                        // case. That way the player shows the new title without reloading.
                        SongLoader.renameSong(context, newTitle, song.getDataId());
                        song.setTitle(newTitle);

                        int index = getManager().getSongIndexByUniqueId(song);

                        if (index >= 0) {
                            getManager().getMediaList().get(index).setTitle(newTitle);
                        }

                        if (getManager().getCurrentAudio() != null) {
                            if (getManager().getCurrentAudio().getYoutubeId().equalsIgnoreCase(song.getYoutubeId())) {
                                getManager().getCurrentAudio().setTitle(newTitle);
                            }
                        }

                        PM.notifySongRenamed(song, true);
                    });

                    singleInputDialog.setTitle("Şarkı adını değiştir");
                    singleInputDialog.setHint(song.getTitle());
                    singleInputDialog.setSetHintAsText();
                    singleInputDialog.show();
                    break;
                case R.id.item_song_remove:
                    final String osTitle = song.getTitle();
                    // Shortens long titles for the dialog. A 50-character title becomes its first
                    // 40 characters plus "..." (43 in all), while a title of up to 41 characters
                    // is shown whole.
                    String title = osTitle.length() > 41 ? osTitle.substring(0, 40) + "..." : osTitle;

                    final AreYouSureDialog dialog = new AreYouSureDialog(context, () -> {
                        // The song is removed from storage and its file deleted before subscribers
                        // hear of it. Its queue position is looked up next, while the song is
                        // still in SongManager's list.
                        SongLoader.deleteSong(context, song.getDataId());
                        File f = new File(song.getDataUrl());
                        if (f.exists()) {
                            f.delete();
                        }
                        PM.notifySongDeleted(song, true);
                        int position = getManager().getSongIndexByUniqueId(song);

                        // When the deleted song is the one playing, the next song in the list
                        // plays; when it was last, the previous one plays; when it was the only
                        // song, playback stops. For a list of 3 playing index 2, index 1 starts
                        // and then index 2 is removed. Playback starts before the removal, so the
                        // positions are read before the list shifts. If the song is not queued
                        // (position -1), nothing is removed.
                        if (getManager().getCurrentAudio() != null && !getManager().getCurrentAudio().isRemote() && getManager().getCurrentAudio().getDataId() == song.getDataId()) {
                            if (getManager().getMediaList().size() > 0) {
                                if (position != -1) {
                                    if (position + 1 < getManager().getMediaList().size()) {
                                        playSong(getManager().getMediaList().get(position + 1));
                                    } else {
                                        if (position - 1 >= 0) {
                                            playSong(getManager().getMediaList().get(position - 1));
                                        } else {
                                            stopPlayer();
                                        }
                                    }
                                    getManager().removeSongAt(position);
                                }
                            } else {
                                stopPlayer();
                            }
                        } else {
                            if (position != -1) {
                                getManager().removeSongAt(position);
                            }
                        }
                    });

                    dialog.setTitle("\"" + title + "\" isimli şarkıyı silmek istediğinize emin misiniz?");
                    dialog.setButton("Evet");
                    dialog.show();
                    break;

                case R.id.item_song_save_mp3:
                    // Without storage permissions the save is parked in pendingType 1 and
                    // pendingSong, and the prompt is shown instead of the options dialog.
                    if (isPermissionsAreNotGranted(context)) {
                        get().pendingType = 1;
                        get().pendingSong = song;
                        askForPermissions(context);
                    } else {
                        new SelectMp3SaveOptionsDialog(context)
                                .setSong(song)
                                .show();
                    }
                    break;

                case R.id.item_song_save_mp4:
                    // The format is chosen before the permission check, so a parked MP4 save keeps
                    // the chosen option in pendingOption. The file name is the title followed by
                    // the option label in parentheses and ".mp4", and the option's id is passed on
                    // as the download URL.
                    new SelectMp4SaveOptionsDialog(context, option -> {
                        if (isPermissionsAreNotGranted(context)) {
                            get().pendingType = 2;
                            get().pendingOption = option;
                            get().pendingSong = song;

                            askForPermissions(context);
                        } else {
                            saveThisVideo(context, song.getYoutubeId(), song.getTitle() + " (" + option.label + ").mp4", option.id);
                        }
                    })
                            .setTitle("Lütfen bir format seçin")
                            .setId(song.getYoutubeId())
                            .show();
                    break;

                case R.id.item_song_watch_mp4:
                    new VideoDialog(context)
                            .setVideo(song.getYoutubeId())
                            .show();
                    break;
                case R.id.item_song_save:
                    PM.showSong(context, song);
                    break;
            }
            return false;
        });

        popupMenu.inflate(R.menu.menu_song);

        // Remote songs can only be saved, watched or opened. Local songs can be renamed, removed
        // or added to a playlist. The remove-from-playlist item is hidden in both branches, so it
        // never shows in this menu.
        if (song.isRemote()) {
            popupMenu.getMenu().findItem(R.id.item_song_remove).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_add_playlist).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_remove_playlist).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_rename).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.item_song_save).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_save_mp3).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_save_mp4).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_watch_mp4).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_remove_playlist).setVisible(false);
        }

        if (hideDetailsButton) {
            popupMenu.getMenu().findItem(R.id.item_song_save).setVisible(false);
        }

        // Player-only mode hides every save and watch action, whatever the song kind or the
        // earlier visibility settings.
        if (Config.isMusicPlayerMode()) {
            popupMenu.getMenu().findItem(R.id.item_song_save).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_save_mp3).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_save_mp4).setVisible(false);
            popupMenu.getMenu().findItem(R.id.item_song_watch_mp4).setVisible(false);
        }

        popupMenu.show();
    }

    /**
     * Counts saves in mainActivity's preferences and shows the pro dialog on every interval-th
     * save. With an interval of 5 and a stored 4, the count becomes 5, the dialog shows and 0 is
     * stored, so the stored value cycles through 0 to 4. Nothing is counted when pro is disabled.
     */
    private static void checkPro(Activity context) {
        if (Config.isProEnabled()) {
            SharedPreferences prefs = instance.mainActivity.getPreferences(Context.MODE_PRIVATE);

            long downloadCount = prefs.getLong(Config.PREFS_DOWNLOAD_COUNT, 0) + 1;

            if (downloadCount >= Config.getProPackageInterval()) {
                downloadCount = 0;
                // The dialog is posted to the UI thread, so it can show whichever thread called
                // checkPro, including an ApiClient callback.
                context.runOnUiThread(() -> {
                    try {
                        new ProDialog(context).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(Config.PREFS_DOWNLOAD_COUNT, downloadCount);
            editor.apply();
        }
    }

    /**
     * Decides whether a save shows the interstitial ad; both branches act only while interstitials
     * are enabled. With rewarded ads on, each save spends one stored free credit, and only at zero
     * credits is the ad shown. Without rewarded ads the ad shows on every save. The ad is shown
     * only if it has finished loading. Any exception is printed so that the save goes on.
     */
    private static void checkAds() {
        try {
            if (Config.isRewardedAdEnabled()) {
                SharedPreferences prefs = instance.mainActivity.getPreferences(Context.MODE_PRIVATE);

                long freeDownloadCount = prefs.getLong(Config.PREFS_FREE_DOWNLOAD_COUNT, 0);

                if (Config.isInterstitialAdVisible()) {
                    if (freeDownloadCount > 0) {
                        long newFreeDownloadCount = freeDownloadCount - 1;

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong(Config.PREFS_FREE_DOWNLOAD_COUNT, newFreeDownloadCount);
                        editor.apply();
                    } else {
                        if (PM.get().mainActivity.downloadInterstitialAd.isLoaded()) {
                            PM.get().mainActivity.downloadInterstitialAd.show();
                        }
                    }
                }
            } else {
                if (Config.isInterstitialAdVisible()) {
                    if (PM.get().mainActivity.downloadInterstitialAd.isLoaded()) {
                        PM.get().mainActivity.downloadInterstitialAd.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In Wi-Fi-only mode off Wi-Fi, the callback runs only if the user confirms the dialog;
     * otherwise nothing is queued. The flag is read from mainActivity's preferences file, where
     * ConfigFragment writes it and the save counters live.
     */
    private static void checkPrefs(final Activity context, final Runnable callback) {
        SharedPreferences prefs = instance.mainActivity.getPreferences(Context.MODE_PRIVATE);
        boolean onlyWifi = prefs.getBoolean(Config.PREFS_ONLY_WIFI, false);

        if (onlyWifi) {
            if (isWifi(context)) {
                // On Wi-Fi the callback runs at once on the caller's thread, so the task is queued
                // before checkPrefs returns.
                callback.run();
            } else {
                // The confirmation dialog must be built on the UI thread. The callback runs only
                // from the dialog's confirm action, so declining leaves the queue untouched.
                context.runOnUiThread(() -> {
                    try {
                        AreYouSureDialog dialog = new AreYouSureDialog(context, callback::run);
                        dialog.setTitle("\"Sadece Wifi üzerinden kaydet\" modu açık. Ayarlar kısmından bunu değiştirebilirsiniz. Yine de kaydetmeye devam etmek istiyor musunuz?");
                        dialog.setButton("Evet, kaydet");
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            callback.run();
        }
    }

    /**
     * The task carries only the id from getYoutubeId and a ".mp3" file name. handleConvert has to
     * look up the media URL before the download can start.
     */
    public static void saveThisMusic(final Activity context, final Song song) {
        checkPrefs(context, () -> {
            SaveTask task = new SaveMusicTask(song.getYoutubeId(), song.getTitle() + ".mp3");
            addSaveQueue(context, task);
        });
    }

    /**
     * The URL is set on the task, but handleConvert skips the lookup only when the id is null and
     * the URL is not empty. With a non-null yid the lookup still runs and its result replaces this
     * URL.
     */
    public static void saveThisMusic(final Activity context, final String yid, final String url) {
        checkPrefs(context, () -> {
            SaveMusicTask task = new SaveMusicTask(yid);
            task.setUrl(url);
            addSaveQueue(context, task);
        });
    }

    /**
     * The URL here is the option id picked in the format dialog. handleSave saves tasks that are
     * not MP3 directly from that URL, with no lookup.
     */
    public static void saveThisVideo(final Activity context, final String yid, final String newTitle, final String url) {
        checkPrefs(context, () -> {
            SaveTask task = new SaveVideoTask(yid, newTitle, url);
            addSaveQueue(context, task);
        });
    }

    /**
     * A new listener gets the current task list straight away so that it can draw existing tasks.
     * Registering the same listener twice does nothing, including not sending the list again.
     */
    public static void listenDownloads(DownloadTaskListener listener) {
        if (!instance.downloadTaskListeners.contains(listener)) {
            instance.downloadTaskListeners.add(listener);
            listener.getCurrentTasks(instance.saveTasks);
        }
    }

    public static void dontListenDownloadsAnymore(DownloadTaskListener listener) {
        if (instance.downloadTaskListeners.contains(listener)) {
            instance.downloadTaskListeners.remove(listener);
        }
    }

    /**
     * Synchronized on the class, the same lock as handleSave, so adding a task and choosing the
     * next one to start do not interleave.
     */
    private static synchronized void addSaveQueue(Activity context, SaveTask saveTask) {
        instance.saveTasks.add(saveTask);
        handleSave(context);
    }

    /**
     * Finds the queued task with the same unique id and puts the updated object in its slot. A
     * task not in the queue is ignored. With runUI false only the list is updated, which the
     * polling loop uses for frequent states such as WORKING. The posted lambda reads the slot when
     * it runs, so listeners see the entry present at that moment.
     */
    private static void notifySaveTask(Activity context, SaveTask saveTask, boolean runUI) {
        int foundIndex = -1;

        for (int i = 0; i < instance.saveTasks.size(); i++) {
            if (instance.saveTasks.get(i).getUniqueID() == saveTask.getUniqueID()) {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex != -1) {
            instance.saveTasks.set(foundIndex, saveTask);

            if (runUI) {
                int finalFoundIndex = foundIndex;
                context.runOnUiThread(() -> {
                    for (DownloadTaskListener listener : instance.downloadTaskListeners) {
                        listener.onTaskStatusChanged(instance.saveTasks.get(finalFoundIndex));
                    }
                });
            }
        }
    }

    /**
     * True only when no task is running and none is PENDING. An empty queue therefore counts as
     * finished, while ERROR and FINISHED tasks do not block it.
     */
    public static boolean isFinishedAll() {
        if (instance.isDownloading) {
            return false;
        }

        int pendingCount = 0;

        for (int i = 0; i < instance.saveTasks.size(); i++) {
            if (instance.saveTasks.get(i).getTaskStatus() == SaveTask.TaskStatus.PENDING) {
                pendingCount++;
            }
        }

        return pendingCount == 0;
    }

    /**
     * Same lookup and replacement as notifySaveTask, but listeners get onTaskProgressChanged. The
     * polling loop calls it on every pass with runUI true.
     */
    private static void notifySaveProgress(Activity context, SaveTask saveTask, boolean runUI) {
        int foundIndex = -1;

        for (int i = 0; i < instance.saveTasks.size(); i++) {
            if (instance.saveTasks.get(i).getUniqueID() == saveTask.getUniqueID()) {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex != -1) {
            instance.saveTasks.set(foundIndex, saveTask);

            if (runUI) {
                int finalFoundIndex = foundIndex;
                context.runOnUiThread(() -> {
                    for (DownloadTaskListener listener : instance.downloadTaskListeners) {
                        listener.onTaskProgressChanged(instance.saveTasks.get(finalFoundIndex));
                    }
                });
            }
        }
    }

    /**
     * A task with no id but a non-empty URL is saved directly. Otherwise the URL is fetched
     * through ApiClient.getData. With tryCount 1 the first result is thrown away and the lookup
     * repeats with 2, and only the second result's URL is stored, so each lookup-based save makes
     * two requests. The pro and ad checks run just before the download is queued.
     */
    private static void handleConvert(Activity context, SaveTask saveTask, final int tryCount) {
        if (saveTask.getYid() == null && saveTask.getUrl() != null && saveTask.getUrl().length() > 0) {
            checkPro(context);
            checkAds();
            save(context, saveTask);
        } else {
            ApiClient.getData(saveTask.getYid(), new DataCallback() {
                @Override
                public void onResult(String mediaUrl, String length) {
                    if (tryCount == 1) {
                        handleConvert(context, saveTask, 2);
                    } else {
                        saveTask.setUrl(mediaUrl);
                        checkPro(context);
                        checkAds();
                        save(context, saveTask);
                    }
                }

                @Override
                public void onError(String code) {
                    // The task is failed and the queue released before the fallback dialog is
                    // posted, so the next task can start while the user sees it. The last four
                    // characters are cut from the title to drop ".mp3", which turns "Song.mp3"
                    // into "Song".
                    try {
                        PM.notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
                        instance.isDownloading = false;
                        handleSave(context);

                        context.runOnUiThread(() -> {
                            Toast.makeText(context, "Şu anda sunucuya erişmiyor. Alternatif linki deneyin.", Toast.LENGTH_SHORT).show();

                            new SelectMp3SaveOptionsDialog(context)
                                    .setOnlyWebview(true)
                                    .setSong(new Song().setYoutubeId(saveTask.getYid())
                                            .setTitle(saveTask.getTitle().substring(0, saveTask.getTitle().length() - 4))
                                    )
                                    .show();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Does nothing but show "queued" while a task is running. Otherwise it starts the first
     * PENDING task in list order. MP3 tasks go through URL lookup first; other tasks are
     * saved from their stored URL.
     */
    private static synchronized void handleSave(Activity context) {
        // The busy flag is set before the task starts, so a handleSave call made from any callback
        // before the task ends only shows the queued toast.
        if (!instance.isDownloading) {
            SaveTask firstElement = null;

            for (SaveTask saveTask : instance.saveTasks) {
                if (saveTask.getTaskStatus() == SaveTask.TaskStatus.PENDING) {
                    firstElement = saveTask;
                    break;
                }
            }

            if (firstElement != null) {
                if (firstElement.getTaskType() == SaveTask.TaskType.MP3) {
                    instance.isDownloading = true;
                    handleConvert(context, firstElement, 1);
                } else {
                    instance.isDownloading = true;
                    checkPro(context);
                    checkAds();
                    save(context, firstElement);
                }
            }
        } else {
            // Shown for every call made while a task runs, which includes each addSaveQueue during
            // a download.
            context.runOnUiThread(() -> {
                Toast.makeText(context, "Sıraya eklendi", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Turns a task with a URL into a DownloadManager download in the directory chosen for its
     * type, then follows that download on a background thread. Every way out, whether success,
     * failure, rejection or exception, sets the task's final status, clears isDownloading and
     * calls handleSave.
     */
    private static void save(Activity context, SaveTask saveTask) {
        try {
            DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(saveTask.getUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String dataDir = Config.DEFAULT_MUSIC_DIR;
            SharedPreferences prefs = instance.mainActivity.getPreferences(Context.MODE_PRIVATE);

            // MP3 files go to the music directory from preferences, with DEFAULT_MUSIC_DIR as the
            // fallback. MP4 files go to the video directory, with DEFAULT_VIDEO_DIR as the
            // fallback.
            if (saveTask.getTaskType() == SaveTask.TaskType.MP3) {
                dataDir = prefs.getString(Config.PREFS_DOWNLOAD_MUSIC_DIR, dataDir);
            } else if (saveTask.getTaskType() == SaveTask.TaskType.MP4) {
                dataDir = prefs.getString(Config.PREFS_DOWNLOAD_VIDEO_DIR, Config.DEFAULT_VIDEO_DIR);
            } else {
                if (saveTask.getTaskType() == SaveTask.TaskType.MP3) {
                    try {
                        context.runOnUiThread(() -> {
                            new SelectMp3SaveOptionsDialog(context)
                                    .setOnlyWebview(true)
                                    .setSong(new Song().setYoutubeId(saveTask.getYid())
                                            .setTitle(saveTask.getTitle().substring(0, saveTask.getTitle().length() - 4))
                                    )
                                    .show();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A task type with no directory ends as ERROR here, before any request is queued,
                // and the queue moves on.
                context.runOnUiThread(() -> Toast.makeText(context, "İndirme başarısız oldu", Toast.LENGTH_SHORT).show());
                notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
                instance.isDownloading = false;
                handleSave(context);
                return;
            }

            // The directory is created when it is missing. A failed mkdirs is not checked at this
            // point.
            File musicDir = new File(dataDir);

            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }

            // The title is used as the file name, but it must resolve directly inside the chosen
            // directory. "a/b.mp3" resolves to a subfolder and "../x.mp3" to the parent, and both
            // throw. The catch below turns that into an ERROR status.
            File destination = new File(musicDir.getAbsoluteFile(), saveTask.getTitle());
            File destinationParent = destination.getCanonicalFile().getParentFile();

            if (destinationParent == null || !destinationParent.equals(musicDir.getCanonicalFile())) {
                throw new IllegalArgumentException("Invalid file name: " + saveTask.getTitle());
            }

            // The media scanner can index the finished file, and the system notification stays
            // visible after completion.
            request.setDestinationUri(Uri.fromFile(destination));
            request.allowScanningByMediaScanner();
            request.setDescription("Pellefen Music");
            request.setTitle(saveTask.getTitle());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downloadId = downloadmanager.enqueue(request);

            // The download id is kept on the task so that failure paths can remove the entry from
            // DownloadManager. Listeners are not told about this change.
            notifySaveTask(context, saveTask.setDownloadID(downloadId), false);

            // Polls the download manager until the download ends
            new Thread(() -> {
                boolean downloading = true;

                while (downloading) {
                    try {
                        // The loop polls twice a second. An interrupt is only printed, and polling
                        // goes on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = downloadmanager.query(q);
                    // A download cancelled from its notification is gone from the query: its task
                    // ends as ERROR and the next one starts.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
                        instance.isDownloading = false;
                        handleSave(context);
                        break;
                    }

                    // The multiplication uses a long, so byte counts above about 21 MB do not
                    // overflow before the division. For example, 3,000,000 of 12,000,000 bytes
                    // gives 25. While the total size is unknown (-1) or 0, the progress is 0.
                    int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    notifySaveProgress(context, saveTask.setProgress(totalSize > 0 ? (int) (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / totalSize) : 0), true);

                    // FAILED, PAUSED and any unknown status end the same way: for MP3 the
                    // alternative dialog is posted, the download entry is removed, and the task
                    // becomes ERROR. This means a paused download is treated as failed. PENDING
                    // and RUNNING keep the loop going.
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            if (saveTask.getTaskType() == SaveTask.TaskType.MP3) {
                                try {
                                    context.runOnUiThread(() -> {
                                        new SelectMp3SaveOptionsDialog(context)
                                                .setOnlyWebview(true)
                                                .setSong(new Song().setYoutubeId(saveTask.getYid())
                                                        .setTitle(saveTask.getTitle().substring(0, saveTask.getTitle().length() - 4))
                                                )
                                                .show();
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            context.runOnUiThread(() -> Toast.makeText(context, "İndirme başarısız oldu", Toast.LENGTH_SHORT).show());
                            downloadmanager.remove(saveTask.getDownloadID());
                            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
                            instance.isDownloading = false;
                            handleSave(context);
                            // Setting the flag ends the while loop after this pass. The break
                            // leaves only the switch, so the cursor is still closed below.
                            downloading = false;
                            break;

                        case DownloadManager.STATUS_PAUSED:
                            if (saveTask.getTaskType() == SaveTask.TaskType.MP3) {
                                try {
                                    context.runOnUiThread(() -> {
                                        try {
                                            new SelectMp3SaveOptionsDialog(context)
                                                    .setOnlyWebview(true)
                                                    .setSong(new Song().setYoutubeId(saveTask.getYid())
                                                            .setTitle(saveTask.getTitle().substring(0, saveTask.getTitle().length() - 4))
                                                    )
                                                    .show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            context.runOnUiThread(() -> Toast.makeText(context, "İndirme başarısız oldu", Toast.LENGTH_SHORT).show());
                            downloadmanager.remove(saveTask.getDownloadID());
                            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
                            instance.isDownloading = false;
                            handleSave(context);
                            downloading = false;
                            break;

                        case DownloadManager.STATUS_PENDING:
                            System.out.println("PENDING_XXX");
                            // PREPARING is pushed to listeners on every poll while DownloadManager
                            // has not started. RUNNING updates only the list, since progress is
                            // already sent above.
                            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.PREPARING), true);
                            break;

                        case DownloadManager.STATUS_RUNNING:
                            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.WORKING), false);
                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:
                            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.FINISHED), true);
                            // mainActivity is told about the finished task before the queue is
                            // released and the next task starts.
                            instance.mainActivity.notifySaveTaskCompleted(saveTask);
                            instance.isDownloading = false;
                            handleSave(context);
                            downloading = false;
                            break;

                        default:
                            if (saveTask.getTaskType() == SaveTask.TaskType.MP3) {
                                context.runOnUiThread(() -> {
                                    try {
                                        context.runOnUiThread(() -> new SelectMp3SaveOptionsDialog(context)
                                                .setOnlyWebview(true)
                                                .setSong(new Song().setYoutubeId(saveTask.getYid())
                                                        .setTitle(saveTask.getTitle().substring(0, saveTask.getTitle().length() - 4))
                                                )
                                                .show());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                            }
                            context.runOnUiThread(() -> Toast.makeText(context, "İndirme başarısız oldu", Toast.LENGTH_SHORT).show());
                            downloadmanager.remove(saveTask.getDownloadID());
                            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
                            instance.isDownloading = false;
                            handleSave(context);
                            downloading = false;
                            break;
                    }

                    cursor.close();
                }
            }).start();
        } catch (Exception e) {
            // Covers a bad URI, a rejected file name, a missing column or a failed enqueue. The
            // task is failed and the queue released, so it is not left busy.
            e.printStackTrace();
            notifySaveTask(context, saveTask.setTaskStatus(SaveTask.TaskStatus.ERROR), true);
            instance.isDownloading = false;
            handleSave(context);
        }
    }

    /**
     * Remote songs match the playing song by their getYoutubeId value, ignoring case; local songs
     * match by getId. Nothing playing means false.
     */
    public static boolean isSongFocused(Song song) {
        System.out.println("XXX: remote: " + song.isRemote() + " " + song.getYoutubeId() + " - " + (getManager().getCurrentAudio() != null ? getManager().getCurrentAudio().getYoutubeId() : "null"));

        if (song.isRemote()) {
            if (getManager().getCurrentAudio() != null && getManager().getCurrentAudio().getYoutubeId().equalsIgnoreCase(song.getYoutubeId())) {
                return true;
            }
        } else {
            if (getManager().getCurrentAudio() != null && getManager().getCurrentAudio().getId() == song.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * False when the service is missing, there is no active network, or that network is not
     * connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) instance.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;

        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static FragmentController fm() {
        return instance.mainActivity.fragmentController;
    }

    /**
     * The notification's tap intent opens MainActivity with FLAG_ACTIVITY_CLEAR_TASK. It is built
     * from the given activity, which is why set() rebuilds it.
     */
    private PendingIntent getNotificationPendingIntent(MainActivity context) {
        Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, mainIntent, 0);
    }

    public static PM get() {
        return instance;
    }

    /**
     * The SongManager is set up and this object subscribed before the player options are set.
     * ImageLoader gets its single global configuration here, which init's null check keeps to one
     * call.
     */
    private PM(MainActivity context) {
        mainActivity = context;
        SongManager.init(mainActivity);
        SongManager.getInstance().subscribesCallBack(this);
        PM.getManager().setPlayMultiple(true);
        PM.getManager().setShowPlayerNotification(true);
        PM.getManager().setPendingIntentAct(getNotificationPendingIntent(mainActivity));

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context.getApplicationContext());

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Only the first call creates the instance. Later calls with another activity keep the first
     * one, so set() is the way to attach a new activity.
     */
    public static void init(MainActivity context) {
        if (instance == null) {
            instance = new PM(context);
        }
    }

    public static SongManager getManager() {
        return SongManager.getInstance();
    }

    /**
     * Duplicates are ignored. The notify loops go over this live list, so a callback must not
     * subscribe or unsubscribe from inside an event it is handling.
     */
    public static void subscribe(SongCallback songCallback) {
        if (!instance.subcribers.contains(songCallback)) {
            instance.subcribers.add(songCallback);
        }
    }

    public static void unsubscribe(SongCallback songCallback) {
        if (instance.subcribers.contains(songCallback)) {
            instance.subcribers.remove(songCallback);
        }
    }

    /**
     * The overrides up to playPrevious receive SongManager's player events and pass each one
     * unchanged to every subscriber, on the thread SongManager uses.
     */
    @Override
    public void updatePlayState(int state) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.updatePlayState(state);
        }
    }

    @Override
    public void playSongComplete() {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.playSongComplete();
        }
    }

    @Override
    public void currentSeekBarPosition(final int progress, final int max) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.currentSeekBarPosition(progress, max);
        }
    }

    @Override
    public void playCurrent(final int position, Song songModel) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.playCurrent(position, songModel);
        }
    }

    @Override
    public void playNext(final int currentPosition, Song songModel) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.playNext(currentPosition, songModel);
        }
    }

    @Override
    public void playPrevious(final int currentPosition, Song songModel) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.playPrevious(currentPosition, songModel);
        }
    }

    /**
     * PM does nothing with these library and download events itself. The matching notify methods
     * below send them straight to the subscribers.
     */
    @Override
    public void onSongDeleted(Song song, boolean sourceOfChange) {

    }

    @Override
    public void onSongRenamed(Song song, boolean sourceOfChange) {

    }

    @Override
    public void onPlaylistChanged(Playlist playlist) {

    }

    @Override
    public void onSongDeletedFromPlaylist(Song song, Playlist playlist, boolean sourceOfChange) {
        
    }

    @Override
    public void onPlaylistRenamed(Playlist playlist, boolean sourceOfChange) {
        
    }

    @Override
    public void onPlaylistRemoved(Playlist playlist, boolean sourceOfChange) {
        
    }

    @Override
    public void onSongAddedToPlaylist(Song song, Playlist playlist, boolean sourceOfChange) {

    }

    @Override
    public void publishProgress(SongLoadingStatus status, Song songModel, String text) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.publishProgress(status, songModel, text);
        }
    }

    @Override
    public void onSongDownloadStatus(SongDownloadStatus status, String message) {

    }

    @Override
    public void onSongDownloadProgress(String youtubeId, int progressInPercentage) {

    }

    /**
     * Only a failure while a remote song is being tried moves playback on, through
     * changeSongWithError. Errors for local songs are only printed.
     */
    @Override
    public void onError(String message) {
        System.err.println(message);

        if (PM.get().tryingToPlaySong != null) {
            if (PM.get().tryingToPlaySong.isRemote()) {
                PM.changeSongWithError();
            }
        }
    }

    @Override
    public void onPlayerStop() {
        // When the player stops on its own, subscribers get the playlist reset and the current
        // song is dropped, so isSongFocused returns false afterwards.
        PM.clearPlaylist();
        PM.getManager().currentAudio = null;
    }

    /**
     * Unlike getVisiblePlaylist, this returns null before init instead of throwing.
     */
    public static Song getVisibleSong() {
        if (instance != null) {
            return instance.visibleSong;
        } else {
            return null;
        }
    }

    public static Playlist getVisiblePlaylist() {
        return instance.visiblePlaylist;
    }

    public static void showSong(Activity context, Song song) {
        instance.visibleSong = song;
        context.startActivity(new Intent(context, SongActivity.class));
    }

    public static void showPlaylist(Activity context, Playlist playlist) {
        instance.visiblePlaylist = playlist;
        context.startActivity(new Intent(context, ListActivity.class));
    }

    private static void changeSongWithError() {
        changeSongWithError(true);
    }

    /**
     * Called when a remote song cannot play. When asked, it moves to the next song in the media
     * list. In a list of 4 songs, a failure at index 1 plays index 2 with a toast, while a failure
     * at the last index stops the player without a toast. A song that is not in the list, an empty
     * list, or willPlaySuccesor false stops the player with a toast.
     */
    private static void changeSongWithError(boolean willPlaySuccesor) {
        PM.notifyProgress(SongLoadingStatus.STATUS_CLOSE, null, "");

        int position = PM.getManager().getSongIndexByUniqueId(PM.get().tryingToPlaySong);

        if (!willPlaySuccesor) {
            PM.clearPlaylistsWithoutStop();
            PM.stopPlayer();
            Toast.makeText(PM.getAppContext(), "Bu şarkı şu an çalınamıyor", Toast.LENGTH_SHORT).show();
        } else {
            if (position != -1) {
                if (PM.getManager().getMediaList().size() > 0) {
                    if (position == PM.getManager().getMediaList().size() - 1) {
                        PM.clearPlaylistsWithoutStop();
                        PM.stopPlayer();
                    } else {
                        if (position < PM.getManager().getMediaList().size() - 1) {
                            playSong(PM.getManager().getMediaList().get(position + 1));
                            Toast.makeText(PM.getAppContext(),
                                    "Bu şarkı şu an çalınamıyor. Bir sonraki şarkıya geçiliyor.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (position > 0) {
                                playSong(PM.getManager().getMediaList().get(position - 1));
                                Toast.makeText(PM.getAppContext(),
                                        "Bu şarkı şu an çalınamıyor. Bir önceki şarkıya geçiliyor.", Toast.LENGTH_SHORT).show();
                            } else {
                                PM.clearPlaylistsWithoutStop();
                                PM.stopPlayer();
                                Toast.makeText(PM.getAppContext(), "Bu şarkı şu an çalınamıyor", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    PM.clearPlaylistsWithoutStop();
                    PM.stopPlayer();
                    Toast.makeText(PM.getAppContext(), "Bu şarkı şu an çalınamıyor", Toast.LENGTH_SHORT).show();
                }
            } else {
                PM.clearPlaylistsWithoutStop();
                PM.stopPlayer();
                Toast.makeText(PM.getAppContext(), "Bu şarkı şu an çalınamıyor", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the loading indicator once the player is ready.
     */
    public static void onPrepared() {
        PM.notifyProgress(SongLoadingStatus.STATUS_CLOSE, null, "Lütfen Bekleyin");
    }

    public static void playSong(Song song) {
        playSong(song, 1);
    }

    /**
     * For a remote song, any earlier lookup is cancelled and the player paused without clearing
     * the playlist before the loading indicator opens. The first download option whose label
     * contains "m4a" becomes the song's data URL, with an empty duration. If no option matches or
     * the lookup fails, changeSongWithError runs.
     */
    private static void playSong(Song song, int tryCount) {
        get().tryingToPlaySong = song;

        if (song.isRemote()) {
            ApiClient.cancelDownloadDataForListen();
            PM.stopPlayer(false, true);
            PM.notifyProgress(SongLoadingStatus.CLICKED, song, "yükleniyor...");
            PM.notifyProgress(SongLoadingStatus.STATUS_OPEN, song, "Lütfen Bekleyin");

            ApiClient.getDownloadDataForListen(song.getYoutubeId(), new DownloadDataCallback() {
                @Override
                public void onResult(String title, ArrayList<DownloadDataRespone.RawDownloadOption> options) {
                    for (DownloadDataRespone.RawDownloadOption option : options) {
                        if (option.label.contains("m4a")) {
                            PM.notifyProgress(SongLoadingStatus.STATUS_OPEN, null, "Lütfen Bekleyin.");
                            song.setDataUrl(option.id.replaceAll("\\/", "/"));
                            song.setDuration("");

                            // If the same remote song is already current, it is started only when
                            // it is not playing, so a double tap does not restart it.
                            if (PM.getManager().getCurrentAudio() != null && PM.getManager().getCurrentAudio().isRemote() && PM.getManager().getCurrentAudio().getYoutubeId().equalsIgnoreCase(song.getYoutubeId())) {
                                if (!PM.getManager().isPlaying()) {
                                    PM.getManager().onPlay(song);
                                }
                            } else {
                                PM.getManager().onPlay(song);
                            }

                            return;
                        }
                    }

                    changeSongWithError();
                }

                @Override
                public void onError(String message) {
                    changeSongWithError();
                }
            });
        } else {
            // A local song starts when nothing is current, when a different data id is current, or
            // when the same song is paused. Playing the song that is already playing does nothing.
            if (PM.getManager().getCurrentAudio() == null) {
                handePlay(song);
            } else {
                if (PM.getManager().getCurrentAudio().getDataId() != song.getDataId()) {
                    handePlay(song);
                } else {
                    if (!PM.getManager().isPlaying()) {
                        handePlay(song);
                    }
                }
            }
        }
    }

    /**
     * Counts a local play in the database. One DatabaseTask reads the count by data id, and a
     * second one, created inside it, inserts a new record or writes the count plus one. onPlay is
     * called straight after the first task is created.
     */
    private static void handePlay(Song song) {
        new DatabaseTask<>(new DatabaseTaskListener() {
            @Override
            public void onExecution(AppDao appDao) {
                SongPlayCount songPlayCount = appDao.getSongPlayCountBySongID(song.getDataId());

                if (songPlayCount == null) {
                    SongPlayCount newSongPlayCount = new SongPlayCount(song.getDataId());

                    new DatabaseTask<>(new DatabaseTaskListener() {
                        @Override
                        public void onExecution(AppDao appDao) {
                            appDao.insert(newSongPlayCount);
                        }
                    });

                } else {
                    new DatabaseTask<>(new DatabaseTaskListener() {
                        @Override
                        public void onExecution(AppDao appDao) {
                            appDao.updateSongPlayCount(songPlayCount.getId(), songPlayCount.getCount() + 1);
                        }
                    });
                }
            }
        });

        PM.getManager().onPlay(song);
    }

    /**
     * Also cancels any pending stream lookup started by playSong, so a lookup still in flight is
     * stopped when the user pauses.
     */
    public static void pauseSong() {
        PM.notifyProgress(SongLoadingStatus.STATUS_CLOSE, null, "Lütfen Bekleyin.");
        PM.getManager().onPause();
        ApiClient.cancelDownloadDataForListen();
    }

    /**
     * Full stop: closes the loading indicator, cancels the lookup, stops the player, clears the
     * playlist with notifications and drops the current song.
     */
    public static void stopPlayer() {
        PM.notifyProgress(SongLoadingStatus.STATUS_CLOSE, null, "Lütfen Bekleyin.");
        ApiClient.cancelDownloadDataForListen();
        PM.getManager().onStop();
        PM.clearPlaylist();
        PM.getManager().currentAudio = null;
    }

    /**
     * Partial stop used while switching remote songs. It can pause without stopping and can keep
     * the playlist, but it always drops the current song.
     */
    public static void stopPlayer(boolean clearPlaylist, boolean pauseMusic) {
        if (pauseMusic) {
            PM.getManager().onPause();
        }

        if (clearPlaylist) {
            PM.clearPlaylist();
        }

        PM.getManager().currentAudio = null;
    }

    /**
     * Each notify method calls the subscribers in order on the caller's thread. This one sends the
     * same call as the updatePlayState relay, for callers outside SongManager.
     */
    public static void notifyPlayState(int newState) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.updatePlayState(newState);
        }
    }

    public static void notifyProgress(SongLoadingStatus status, Song songModel, String text) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.publishProgress(status, songModel, text);
        }
    }

    public static void notifySongDownloadStatus(SongDownloadStatus status, String message) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onSongDownloadStatus(status, message);
        }
    }

    public static void notifySongDownloadProgress(String youtubeId, int progressInPercentage) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onSongDownloadProgress(youtubeId, progressInPercentage);
        }
    }

    public static void notifySongDeleted(Song song, boolean sourceOfChange) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onSongDeleted(song, sourceOfChange);
        }
    }

    public static void notifySongRenamed(Song song, boolean sourceOfChange) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onSongRenamed(song, sourceOfChange);
        }
    }

    public static void notifyPlaylistChanged(Playlist playlist) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onPlaylistChanged(playlist);
        }
    }

    public static void notifySongDeletedFromPlaylist(Song song, Playlist playlist, boolean sourceOfChange) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onSongDeletedFromPlaylist(song, playlist, sourceOfChange);
        }
    }

    public static void notifyPlaylistRenamed(Playlist playlist, boolean sourceOfChange) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onPlaylistRenamed(playlist, sourceOfChange);
        }
    }

    public static void notifyPlaylistRemoved(Playlist playlist, boolean sourceOfChange) {
        for (SongCallback subcriber : instance.subcribers) {
            subcriber.onPlaylistRemoved(playlist, sourceOfChange);
        }
    }

    public static Context getAppContext() {
        return instance.mainActivity.getApplicationContext();
    }

    /**
     * The notification intent is rebuilt as well, because it was made from the earlier activity.
     */
    public static void set(MainActivity mainActivity) {
        instance.mainActivity = mainActivity;
        PM.getManager().setPendingIntentAct(instance.getNotificationPendingIntent(mainActivity));
    }

    /**
     * Below API 23 this is always false. From API 23 on it is true when any of the three
     * permissions is missing, and it is checked again on every call.
     */
    public static boolean isPermissionsAreNotGranted(Activity context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                );
    }

    public static void askForPermissions(Activity context) {
        ActivityCompat.requestPermissions(
                context,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_CODE
        );
    }

    /**
     * True only when the active network is Wi-Fi. A missing service or no active network gives
     * false, so the Wi-Fi-only mode then asks for confirmation.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();

            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    /**
     * Retries playSong with its stored tryCount when run, but only if the song being tried still
     * has the same getYoutubeId value, ignoring case. If the user has moved to another song or
     * nothing is being tried, it does nothing.
     */
    static class TimeoutRunnable implements Runnable {
        Song song;
        int tryCount = 1;

        private TimeoutRunnable(Song song, int tryCount) {
            this.song = song;
            this.tryCount = tryCount;
        }

        @Override
        public void run() {
            if (PM.get().tryingToPlaySong != null) {
                if (PM.get().tryingToPlaySong.getYoutubeId().equalsIgnoreCase(song.getYoutubeId())) {
                    System.out.println("XXX: timeouted");
                    PM.playSong(song, tryCount);
                }
            }
        }
    }
}
