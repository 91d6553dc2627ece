// Host stand-in: the phone's DownloadManager, which really fetches each enqueued request to its destination (shadow registered in robolectric.properties).
package standin.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does for each enqueued request what the phone's download service does: the download starts
 * PENDING with a total size of -1, a background thread fetches the URI (http, e.g. the API
 * stand-in on 127.0.0.1) to the request's destination and reports RUNNING with the size once the
 * server tells it and the bytes as they arrive, then SUCCESSFUL, or FAILED on an HTTP error, a cut
 * or a file error. The cursor holds the columns PM reads: status, total size and bytes so far.
 * The file is written under a hidden ".pending-" name and renamed when complete, so the media
 * scanner never sees half a file. remove(ids) stops the download and deletes its partial file.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    private static final String[] COLUMNS = {
            DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
    };

    /** Every download by id; guards the state of each Download too. */
    private static final Map<Long, Download> downloads = new LinkedHashMap<>();

    /**
     * Stops and forgets every download. Host.setUp calls it, since Robolectric does not reset
     * shadows named in robolectric.properties (and ShadowDownloadManager's ids start again).
     */
    public static void cancelAll() {
        synchronized (downloads) {
            for (Download download : downloads.values()) {
                download.cancelled = true;
            }
            downloads.clear();
        }
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadows.shadowOf(request);
        // A request needs a destination here, because a null destination makes this line fail; a
        // phone downloads such a request into its own cache instead.
        Download download = new Download(id, shadow.getUri(), new File(shadow.getDestination().getPath()));

        synchronized (downloads) {
            Download old = downloads.put(id, download);
            if (old != null) {
                old.cancelled = true;
            }
        }

        Thread thread = new Thread(download::run, "DownloadManager-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        synchronized (downloads) {
            for (long id : Shadows.shadowOf(query).getIds()) {
                Download download = downloads.get(id);
                if (download != null) {
                    // Only these three columns exist here, while the phone's download cursor also
                    // has columns such as the id, local URI and failure reason, so reading any
                    // other column fails.
                    cursor.addRow(new Object[]{download.status, download.totalBytes, download.bytesSoFar});
                }
            }
        }
        return cursor;
    }

    @Implementation
    @Override
    protected int remove(long... ids) {
        int removed = 0;

        synchronized (downloads) {
            for (long id : ids) {
                Download download = downloads.remove(id);
                if (download != null) {
                    download.cancelled = true;
                    // Only the partial file is deleted, so a finished download's destination file
                    // stays; DownloadManager.remove on a phone also deletes a completed file.
                    download.pending.delete();
                    removed++;
                }
            }
        }

        super.remove(ids);
        return removed;
    }

    /** One download and its state as the cursor shows it; the state is guarded by downloads. */
    private static final class Download {
        final Uri uri;
        final File destination;
        final File pending;
        volatile boolean cancelled;
        int status = DownloadManager.STATUS_PENDING;
        long totalBytes = -1;
        long bytesSoFar;

        Download(long id, Uri uri, File destination) {
            this.uri = uri;
            this.destination = destination;
            this.pending = new File(destination.getParentFile(), ".pending-" + id + "-" + destination.getName());
        }

        void run() {
            HttpURLConnection connection = null;
            boolean finished = false;

            try {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();

                if (code != HttpURLConnection.HTTP_OK) {
                    fail();
                    return;
                }

                long length = connection.getContentLengthLong();
                synchronized (downloads) {
                    if (cancelled) {
                        return;
                    }
                    totalBytes = length;
                    status = DownloadManager.STATUS_RUNNING;
                }

                destination.getParentFile().mkdirs();
                OutputStream out;
                try {
                    out = new FileOutputStream(pending);
                } catch (IOException e) {
                    fail();
                    return;
                }

                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream file = out) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        file.write(buffer, 0, read);
                        done += read;
                        synchronized (downloads) {
                            bytesSoFar = done;
                        }
                    }
                }

                if (length >= 0 && done != length) {
                    fail();
                    return;
                }

                synchronized (downloads) {
                    if (cancelled) {
                        return;
                    }
                    if (!pending.renameTo(destination)) {
                        fail();
                        return;
                    }
                    totalBytes = done;
                    bytesSoFar = done;
                    status = DownloadManager.STATUS_SUCCESSFUL;
                    finished = true;
                }
            } catch (IOException e) {
                // Any network or file error fails the download at once; the phone's download
                // service retries network errors and shows STATUS_PAUSED while it waits.
                fail();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (!finished) {
                    pending.delete();
                }
            }
        }

        private void fail() {
            synchronized (downloads) {
                if (!cancelled) {
                    status = DownloadManager.STATUS_FAILED;
                }
            }
        }
    }
}
