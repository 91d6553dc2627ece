/*
 * Drives a single MediaPlayer and keeps the play queue. start() releases any previous player,
 * builds a new one, optionally attaches a LoudnessEnhancer and prepares it asynchronously.
 * onPrepared, onCompletion and onError then move the state on, and each change goes to the one
 * callback and to an optional notification. Queue moves go through PM.playSong rather than
 * start(), and currentIndex() reads PM's pending song, so PM and this class share the idea of the
 * current song. seekBarUpdater runs on the main looper.
 */
package com.pellefen.music.backend.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.pellefen.music.Config;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * The one player of the app. It plays a song's dataUrl (a file path or an http URL) with a
 * MediaPlayer and reports to its callback: play states use PlaybackStateCompat's numbers and
 * positions are in milliseconds. It also keeps the queue (the media list) and moves on in it when
 * play-multiple is on, honouring repeat and shuffle. init(Context) must run before getInstance().
 */
public class SongManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * The same channel and notification id are used for every update, so each showNotification
     * replaces one notification and cancelNotification removes it.
     */
    private static final String CHANNEL_ID = "pellefen_music_player";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Interval of currentSeekBarPosition reports while a song plays.
     */
    private static final int SEEK_BAR_UPDATE_MS = 1000;
    /**
     * What the boost switch (Config.PREFS_BOOST) adds to a song's loudness, in millibels.
     */
    private static final int BOOST_GAIN_MB = 1000;

    /**
     * Null until init runs, so getInstance() returns null before that.
     */
    private static SongManager instance;

    /**
     * The current song (playing, paused or loading), or null; PM clears it on a stop or pause.
     */
    public Song currentAudio;
    /**
     * The song mediaPlayer holds; it stays when PM clears currentAudio on a pause.
     */
    private Song playerAudio;
    public boolean isShuffleMode = false;
    public boolean isRepeatMode = false;

    private Context context;
    private SongCallback callback;
    /**
     * The queue. setMediaList replaces it with a copy, but getMediaList hands out this list
     * itself, so a caller of getMediaList edits the queue directly.
     */
    private ArrayList<Song> mediaList = new ArrayList<>();
    /**
     * When false, a finished song is not followed by the next one; the skip calls still move
     * through the queue.
     */
    private boolean playMultiple = false;
    private boolean showPlayerNotification = false;
    private PendingIntent pendingIntentAct;

    private MediaPlayer mediaPlayer;
    /**
     * Raises the loudness of mediaPlayer's audio session while the boost switch was on at its start.
     */
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * True once mediaPlayer has prepared the current song.
     */
    private boolean prepared = false;
    /**
     * False when the song was paused while still loading, so it must not start once prepared.
     */
    private boolean playWhenReady = false;

    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports position and duration, then reposts itself every second only while the player is
     * playing. A pause, completion or release ends the chain, either by removing it or because
     * isPlaying turns false. getDuration can be -1 when it is unknown, hence the clamp to 0.
     */
    private final Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            // Position and duration are not valid before preparation, so nothing is reported.
            if (mediaPlayer == null || !prepared) {
                return;
            }
            if (callback != null) {
                callback.currentSeekBarPosition(mediaPlayer.getCurrentPosition(), Math.max(0, mediaPlayer.getDuration()));
            }
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, SEEK_BAR_UPDATE_MS);
            }
        }
    };

    private SongManager(Context context) {
        // Keeping the application context stops the singleton from holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the player once. A later call keeps the player and only points it at the new context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SongManager(context);
        } else {
            instance.context = context.getApplicationContext();
        }
    }

    public static SongManager getInstance() {
        return instance;
    }

    /**
     * Only one callback is kept; a new one replaces the old.
     */
    public void subscribesCallBack(SongCallback songCallback) {
        this.callback = songCallback;
    }

    public void setPlayMultiple(boolean playMultiple) {
        this.playMultiple = playMultiple;
    }

    public void setShowPlayerNotification(boolean showPlayerNotification) {
        this.showPlayerNotification = showPlayerNotification;
        // Turning notifications off removes the current one at once. Turning them on shows nothing
        // until the next state change calls showNotification.
        if (!showPlayerNotification) {
            cancelNotification();
        }
    }

    public void setPendingIntentAct(PendingIntent pendingIntentAct) {
        this.pendingIntentAct = pendingIntentAct;
    }

    public void setShuffle(boolean shuffle) {
        isShuffleMode = shuffle;
    }

    public void setRepeat(boolean repeat) {
        isRepeatMode = repeat;
    }

    /**
     * The list is copied, so later changes to the queue do not touch the caller's list.
     */
    public void setMediaList(ArrayList<Song> songList) {
        mediaList = songList != null ? new ArrayList<>(songList) : new ArrayList<>();
    }

    public ArrayList<Song> getMediaList() {
        return mediaList;
    }

    public void clearList() {
        mediaList.clear();
    }

    public void removeSongAt(int index) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < mediaList.size()) {
            mediaList.remove(index);
        }
    }

    /**
     * An index beyond the list appends the song.
     */
    public void addSongTo(int index, Song song) {
        // For a queue of 3, an index of 7 becomes 3, which appends, and -2 becomes 0, which
        // inserts at the front.
        mediaList.add(Math.max(0, Math.min(index, mediaList.size())), song);
    }

    /**
     * The queue index of the song with the same YouTube id, or -1.
     */
    public int getSongIndexByUniqueId(Song song) {
        // Songs match by YouTube id, not by object identity, so a copy of a queued song is found;
        // when an id repeats, the first match wins.
        if (song == null || song.getYoutubeId() == null) {
            return -1;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            if (song.getYoutubeId().equals(mediaList.get(i).getYoutubeId())) {
                return i;
            }
        }
        return -1;
    }

    public Song getCurrentAudio() {
        return currentAudio;
    }

    public boolean isPlaying() {
        // A song that is still loading counts as not playing.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * The position of the current song in milliseconds; 0 for a song that has not started.
     */
    public int lastSeekPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Resumes the song the player holds, paused, and makes it current again; does nothing when it
     * is already playing or still loading. Any other song replaces it and starts from the
     * beginning.
     */
    public void onPlay(Song song) {
        if (song == null) {
            return;
        }
        // A paused song with the same id resumes from its position instead of being prepared
        // again. playerAudio is used because currentAudio may have been cleared on the pause.
        if (isSameSong(song, playerAudio) && mediaPlayer != null) {
            currentAudio = song;
            // If the song is still loading, this flag makes onPrepared start it.
            playWhenReady = true;
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                onStarted();
            }
            return;
        }
        start(song);
    }

    public void onPause() {
        // Cleared first, so a song that is still loading stays paused when it becomes prepared.
        playWhenReady = false;
        if (mediaPlayer == null) {
            return;
        }
        handler.removeCallbacks(seekBarUpdater);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Reported even when nothing was playing, so subscribers always see the pause.
        updatePlayState(PlaybackStateCompat.STATE_PAUSED);
        showNotification();
    }

    /**
     * Stops and releases the player and removes the notification. The queue is kept.
     */
    public void onStop() {
        // Afterwards mediaPlayer is null, so onPlay of the same song prepares it again from the
        // start.
        releasePlayer();
        currentAudio = null;
        cancelNotification();
        updatePlayState(PlaybackStateCompat.STATE_STOPPED);
    }

    /**
     * Goes to the next song of the queue, or to a random other one in shuffle mode. Does nothing at
     * the end of the queue.
     */
    public void onSkipToNext() {
        playNextInQueue();
    }

    /**
     * Goes to the previous song of the queue. Does nothing at its start.
     */
    public void onSkipToPrevious() {
        // At queue index 0 previous is -1, and for a song not in the queue it is -2; both are
        // ignored by the check below.
        int previous = currentIndex() - 1;
        if (previous >= 0 && previous < mediaList.size()) {
            Song song = mediaList.get(previous);
            if (callback != null) {
                callback.playPrevious(previous, song);
            }
            playFromList(song);
        }
    }

    /**
     * Only a prepared song can be sought.
     */
    public void onSeekTo(int position) {
        // A seek on a song that is still loading is dropped, not kept for later.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Reports the position at once and then periodically while the song plays.
     */
    public void scheduleSeekBarUpdate() {
        // Removing first keeps a single chain of updates; otherwise a second chain would report
        // twice a second.
        handler.removeCallbacks(seekBarUpdater);
        handler.post(seekBarUpdater);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Events from a player that is no longer the current one are ignored, so an old song's
        // late preparation cannot start it.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        // PM is told before the song starts or is reported paused.
        PM.onPrepared();
        if (playWhenReady) {
            mp.start();
            onStarted();
        } else {
            // A song paused while loading ends up prepared but paused at position 0.
            updatePlayState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * Repeat mode plays the song again. Otherwise, with play-multiple on, the next song of the
     * queue (a random other one in shuffle mode) follows; when there is none the player stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        handler.removeCallbacks(seekBarUpdater);
        if (callback != null) {
            callback.playSongComplete();
        }

        // Repeat wins over play-multiple and shuffle: the same player restarts from 0 without
        // being prepared again.
        if (isRepeatMode) {
            mp.seekTo(0);
            mp.start();
            onStarted();
            return;
        }

        // playNextInQueue returns false at the end of the queue, or without shuffle when the
        // current song is not in the queue; either way control falls through to the stop.
        if (playMultiple && playNextInQueue()) {
            return;
        }

        // onStop clears currentAudio and reports STATE_STOPPED before subscribers get
        // onPlayerStop.
        onStop();
        if (callback != null) {
            callback.onPlayerStop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            // Returning true tells MediaPlayer the error was handled, so it does not also call
            // onCompletion.
            return true;
        }
        fail("Şarkı çalınamadı (" + what + ", " + extra + ")");
        return true;
    }

    /**
     * Releases the old player and prepares the song on a new one; it starts once prepared.
     */
    private void start(Song song) {
        // The old player goes first, so a failure further down leaves no player behind.
        releasePlayer();
        currentAudio = song;
        playerAudio = song;
        playWhenReady = true;

        // playCurrent receives -1 when the song is not in the queue.
        if (callback != null) {
            callback.playCurrent(getSongIndexByUniqueId(song), song);
        }
        // Buffering is reported even when the address check below fails right after it.
        updatePlayState(PlaybackStateCompat.STATE_BUFFERING);

        if (song.getDataUrl() == null || song.getDataUrl().isEmpty()) {
            fail("Şarkının adresi yok: " + song.getTitle());
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU running while the screen is off during playback.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The switch is stored in MainActivity's preferences, where ConfigFragment writes it.
        if (PM.get().mainActivity.getPreferences(Context.MODE_PRIVATE).getBoolean(Config.PREFS_BOOST, false)) {
            // The enhancer is tied to this player's audio session and released with it. The switch
            // is read once per song, so a change affects the next song; 1000 mB is 10 dB.
            loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            loudnessEnhancer.setTargetGain(BOOST_GAIN_MB);
            loudnessEnhancer.setEnabled(true);
        }
        try {
            mediaPlayer.setDataSource(song.getDataUrl());
            // prepareAsync returns at once; onPrepared or onError follows later through the
            // listeners set above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A path or URL that cannot be opened ends here; fail releases the half-built player.
            fail("Şarkı açılamadı: " + e.getMessage());
            return;
        }
        // The notification shows as playing here, because the player is loading with playWhenReady
        // set.
        showNotification();
    }

    /**
     * The queue index of the current song; while a remote song is still being looked up, PM has
     * no current audio and the song it is trying to play counts.
     */
    private int currentIndex() {
        return getSongIndexByUniqueId(currentAudio != null ? currentAudio : PM.get().tryingToPlaySong);
    }

    /**
     * Plays the song after the current one, or a random other one in shuffle mode; false when
     * there is none.
     */
    private boolean playNextInQueue() {
        // Example: in a queue of 5 with the current song at index 2, next is 3 without shuffle,
        // and one of 0, 1, 3 or 4 with shuffle. With shuffle and the current song not in the
        // queue, any index may be picked. Without shuffle and no current index, next stays -1.
        int index = currentIndex();
        int next = isShuffleMode ? randomOtherIndex(index) : -1;
        if (next == -1 && index != -1) {
            next = index + 1;
        }
        // At index 4 of 5, next is 5 and nothing plays.
        if (next < 0 || next >= mediaList.size()) {
            return false;
        }
        Song song = mediaList.get(next);
        if (callback != null) {
            callback.playNext(next, song);
        }
        playFromList(song);
        return true;
    }

    /**
     * A song taken from the queue goes through PM, which looks up a remote song's stream first.
     */
    private void playFromList(Song song) {
        PM.playSong(song);
    }

    /**
     * Shared by resume, first start and repeat: it reports playing, restarts the seek bar chain
     * and refreshes the notification.
     */
    private void onStarted() {
        updatePlayState(PlaybackStateCompat.STATE_PLAYING);
        scheduleSeekBarUpdate();
        showNotification();
    }

    /**
     * currentAudio and playerAudio are left as they were. With no player left, the next onPlay of
     * that song prepares it again.
     */
    private void fail(String message) {
        releasePlayer();
        cancelNotification();
        updatePlayState(PlaybackStateCompat.STATE_ERROR);
        if (callback != null) {
            callback.onError(message);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(seekBarUpdater);
        if (mediaPlayer != null) {
            // The field is cleared before release, so the mp != mediaPlayer checks in the
            // listeners treat any late event from the old player as stale.
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            old.release();
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        // With prepared false, position queries answer 0 and seeks are ignored until the next
        // preparation.
        prepared = false;
    }

    private void updatePlayState(int state) {
        if (callback != null) {
            callback.updatePlayState(state);
        }
    }

    /**
     * A random queue index other than the given one, or -1 when there is no other song.
     */
    private int randomOtherIndex(int index) {
        // When the current song is not in the queue, any of its songs may be chosen.
        int size = mediaList.size();
        if (index < 0 || index >= size) {
            return size > 0 ? random.nextInt(size) : -1;
        }
        if (size < 2) {
            return -1;
        }
        // Example: with size 5 and index 2, nextInt(4) gives 0 to 3, and 2 and 3 shift to 3 and 4.
        // So each other index is equally likely and 2 never comes back.
        int other = random.nextInt(size - 1);
        return other >= index ? other + 1 : other;
    }

    private static boolean isSameSong(Song a, Song b) {
        // A song without a YouTube id never matches, so in onPlay it always starts again from the
        // beginning.
        return a != null && b != null && a.getYoutubeId() != null && a.getYoutubeId().equals(b.getYoutubeId());
    }

    /**
     * Shows or updates the notification of the current song; tapping it opens the pending intent.
     */
    private void showNotification() {
        // Nothing is shown while notifications are off or no song is current, for example after
        // onStop.
        if (!showPlayerNotification || currentAudio == null || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist from Android 8.0 on. Creating an existing channel again changes nothing,
        // so this runs on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Müzik Çalar",
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        // A song still loading with playWhenReady counts as playing, so the notification is
        // ongoing from the start; a paused one can be swiped away.
        boolean playing = isPlaying() || (mediaPlayer != null && !prepared && playWhenReady);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(currentAudio.getTitle())
                .setContentText(playing ? "Çalıyor" : "Duraklatıldı")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setOngoing(playing);
        if (pendingIntentAct != null) {
            builder.setContentIntent(pendingIntentAct);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void cancelNotification() {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
