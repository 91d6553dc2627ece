// Host stand-in: the phone's external storage, mounted, at one folder for the whole sandbox as /storage/emulated/0 is on a phone.
package standin.host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Robolectric gives each test a new external storage folder, while the app keeps folders it
 * computed once (Config.DEFAULT_MUSIC_DIR) for as long as the sandbox lives. This keeps one folder
 * per sandbox instead, emptied for each test (a fresh phone), and reports it mounted. The folder
 * is removed when the JVM ends.
 */
public final class HostStorage {

    private static Path root;

    private HostStorage() {
    }

    /** Mounts the empty external storage. */
    public static synchronized void install() {
        try {
            if (root == null) {
                root = Files.createTempDirectory("phone-storage");
                Path created = root;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(created)));
            } else {
                try (Stream<Path> children = Files.list(root)) {
                    children.forEach(HostStorage::delete);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(root);
        // A phone's storage already holds standard folders such as Music and Download, but this
        // one starts empty, so the app finds none until something creates them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Deletes the file or folder with all it holds, as far as it can. */
    private static void delete(Path path) {
        try (Stream<Path> tree = Files.walk(path)) {
            tree.sorted(Comparator.reverseOrder()).forEach(each -> each.toFile().delete());
        } catch (IOException | UncheckedIOException e) {
            // Already gone, or changing while walked: what is left stays.
        }
    }
}
