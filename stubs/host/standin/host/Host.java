// Host stand-in: sets up the phone's part (the Host* classes) for the start command and the tests, plus their helpers idleUntil, visibleTexts and screenshot.
package standin.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /**
     * Installs the phone's part for one test or the start command, before the app starts: an
     * empty mounted external storage that stays at one folder for the sandbox (HostStorage), the
     * MediaStore provider (HostMediaStore, empty, filled from external storage on each query),
     * media info for MediaPlayer (HostMediaPlayer), the install-time permissions
     * (HostPermissions; storage stays to grantStorage or HostPermissions.answerLatestRequest) and
     * a DownloadManager with no downloads (HostDownloadManager, the shadow robolectric.properties
     * names).
     */
    public static void setUp() {
        HostDownloadManager.cancelAll();
        HostStorage.install();
        HostPermissions.grantInstallTime();
        HostMediaPlayer.install();
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
    }

    /** Grants what the user would grant when the app asks. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // On a phone these are runtime permissions that the user grants in a dialog after the app
        // asks; here they are granted at once, and no request or dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds, giving the
     * app's network and loader threads time to answer; false when the time ran out.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts that a person sees in a window's view tree, top to bottom in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
