// Host stand-in: the phone's media decoder as MediaPlayer sees it, giving every data source a three-minute track.
package standin.host;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Media info for any data source, so that ShadowMediaPlayer prepares and plays it: a duration of
 * three minutes, and preparation that ends PREPARATION_DELAY_MS after prepareAsync (on the main
 * looper's clock, so the caller advances it, e.g. shadowOf(getMainLooper()).idleFor(...)).
 */
public final class HostMediaPlayer {

    public static final int DURATION_MS = 3 * 60 * 1000;
    public static final int PREPARATION_DELAY_MS = 50;

    private HostMediaPlayer() {
    }

    /** Installs the media info; ShadowMediaPlayer forgets it between tests. */
    public static void install() {
        // Any source gets this info; a phone would read the file's real length.
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, PREPARATION_DELAY_MS));
    }
}
