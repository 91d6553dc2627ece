// Host stand-in: the start command. Launches MainActivity under Robolectric, served by the API stand-in,
// with three audio files and one playlist on the phone; prints the texts of the main screen and writes a screenshot to target/start.png.
package standin.host;

import android.app.Activity;
import android.app.Dialog;

import com.pellefen.music.Config;
import com.pellefen.music.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.shared();
        Host.setUp();
        Host.grantStorage();
        File first = HostMediaStore.putAudioFile("Music/Sabah Yürüyüşü.mp3");
        File second = HostMediaStore.putAudioFile("Music/Deniz Kenarı.mp3");
        HostMediaStore.putAudioFile("Music/Akşam Rüzgarı.mp3");
        HostMediaStore.createPlaylist(RuntimeEnvironment.getApplication(), "Yolda", first, second);
        // Unlike a tap on the launcher icon, this builds the activity and takes it through create,
        // start and resume at once on the test thread.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> Config.CONVERT_BASE_URL != null, 10000);
        Host.idleUntil(() -> false, 1000);

        System.out.println("== The main screen shows ==");
        for (String text : Host.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Over it, a dialog shows ==");
            for (String text : Host.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
        File png = new File("target/start.png");
        Host.screenshot(activity, png);
        System.out.println("== Screenshot: " + png.getAbsolutePath() + " ==");
    }
}
