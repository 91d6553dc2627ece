// Host stand-in: the phone's DownloadManager, which really fetches each enqueued request to its destination (shadow registered in robolectric.properties).
package standin.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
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
 * stand-in on 127.0.0.1) and reports RUNNING with the size once the server tells it and the bytes
 * as they arrive, then SUCCESSFUL with the file at its destination, or FAILED with the HTTP code
 * (or ERROR_HTTP_DATA_ERROR / ERROR_FILE_ERROR) as reason. The file is written under a hidden
 * ".pending-" name and renamed when complete, so the media scanner never sees half a file; an
 * existing destination gets a "-1", "-2"... name as on the phone. remove(ids) stops the download
 * and deletes its file, partial or complete. The requests stay recorded by ShadowDownloadManager,
 * so shadowOf(downloadManager).getRequest(id) still works.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    private static final String[] COLUMNS = {
            DownloadManager.COLUMN_ID,
            DownloadManager.COLUMN_TITLE,
            DownloadManager.COLUMN_DESCRIPTION,
            DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI,
            DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_REASON,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
            DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP
    };

    /** Every download by id; guards the state of each Download too. */
    private static final Map<Long, Download> downloads = new LinkedHashMap<>();

    /**
     * Stops and forgets every download. Host.setUp calls it, since Robolectric does not reset
     * shadows named in robolectric.properties (and ShadowDownloadManager's ids start again).
     */
    @Resetter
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
        Uri destination = shadow.getDestination();
        File file;

        if (destination != null) {
            file = new File(destination.getPath());
        } else {
            // Without a destination the phone keeps the file in the download service's cache.
            String name = shadow.getUri().getLastPathSegment();
            file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name != null ? name : "download-" + id);
        }

        Download download = new Download(id, shadow, file);

        synchronized (downloads) {
            Download old = downloads.put(id, download);
            if (old != null) {
                old.cancelled = true;
            }
            download.report(DownloadManager.STATUS_PENDING, 0);
        }

        Thread thread = new Thread(download::run, "DownloadManager-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = Shadows.shadowOf(query).getIds();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        synchronized (downloads) {
            for (Download download : downloads.values()) {
                if (ids == null || contains(ids, download.id)) {
                    cursor.addRow(download.row());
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
                    download.pending.delete();
                    if (download.localFile != null) {
                        download.localFile.delete();
                    }
                    removed++;
                }
            }
        }

        super.remove(ids);
        return removed;
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    /** One download and its state as the cursor shows it; the state is guarded by downloads. */
    private static final class Download {
        final long id;
        final ShadowRequest request;
        final File destination;
        final File pending;
        volatile boolean cancelled;
        int status;
        int reason;
        long totalBytes = -1;
        long bytesSoFar;
        long lastModified;
        File localFile;

        Download(long id, ShadowRequest request, File destination) {
            this.id = id;
            this.request = request;
            this.destination = destination;
            this.pending = new File(destination.getParentFile(), ".pending-" + id + "-" + destination.getName());
        }

        Object[] row() {
            return new Object[]{
                    id,
                    request.getTitle() != null ? request.getTitle().toString() : destination.getName(),
                    request.getDescription() != null ? request.getDescription().toString() : "",
                    request.getUri().toString(),
                    localFile != null ? Uri.fromFile(localFile).toString() : null,
                    status,
                    reason,
                    totalBytes,
                    bytesSoFar,
                    lastModified
            };
        }

        /** Sets the status and reason; the caller holds the downloads lock. */
        void report(int status, int reason) {
            this.status = status;
            this.reason = reason;
            lastModified = System.currentTimeMillis();
            request.setStatus(status);
            request.setTotalSize(totalBytes);
            request.setBytesSoFar(bytesSoFar);
        }

        void run() {
            HttpURLConnection connection = null;
            boolean finished = false;

            try {
                connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();

                if (code != HttpURLConnection.HTTP_OK) {
                    // 4xx and 5xx are given as the reason; other codes (a redirect not followed)
                    // are unhandled.
                    fail(code >= 400 ? code : DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
                    return;
                }

                long length = connection.getContentLengthLong();
                synchronized (downloads) {
                    if (cancelled) {
                        return;
                    }
                    totalBytes = length;
                    report(DownloadManager.STATUS_RUNNING, 0);
                }

                destination.getParentFile().mkdirs();
                OutputStream out;
                try {
                    out = new FileOutputStream(pending);
                } catch (IOException e) {
                    fail(DownloadManager.ERROR_FILE_ERROR);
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
                            report(DownloadManager.STATUS_RUNNING, 0);
                        }
                    }
                }

                if (length >= 0 && done != length) {
                    fail(DownloadManager.ERROR_HTTP_DATA_ERROR);
                    return;
                }

                synchronized (downloads) {
                    if (cancelled) {
                        return;
                    }
                    File target = unique(destination);
                    if (!pending.renameTo(target)) {
                        fail(DownloadManager.ERROR_FILE_ERROR);
                        return;
                    }
                    localFile = target;
                    totalBytes = done;
                    bytesSoFar = done;
                    report(DownloadManager.STATUS_SUCCESSFUL, 0);
                    finished = true;
                }
            } catch (IOException e) {
                fail(DownloadManager.ERROR_HTTP_DATA_ERROR);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (!finished) {
                    pending.delete();
                }
            }
        }

        private void fail(int reason) {
            synchronized (downloads) {
                if (!cancelled) {
                    report(DownloadManager.STATUS_FAILED, reason);
                }
            }
        }

        /** The destination, or the first free "name-N.ext" beside it when it is taken. */
        private static File unique(File file) {
            if (!file.exists()) {
                return file;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; ; i++) {
                File candidate = new File(file.getParentFile(), base + "-" + i + extension);
                if (!candidate.exists()) {
                    return candidate;
                }
            }
        }
    }
}
