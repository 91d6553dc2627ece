// Host stand-in: the start command. Launches MainActivity under Robolectric, served by the API stand-in,
// prints the texts of the main screen and writes a screenshot to target/start.png.
package standin.host;

import android.app.Activity;

import com.pellefen.music.Config;
import com.pellefen.music.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.shared();
        Host.grantStorage();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> Config.CONVERT_BASE_URL != null, 10000);
        Host.idleUntil(() -> false, 1000);

        System.out.println("== The main screen shows ==");
        for (String text : Host.visibleTexts(activity)) {
            System.out.println(text);
        }
        File png = new File("target/start.png");
        Host.screenshot(activity, png);
        System.out.println("== Screenshot: " + png.getAbsolutePath() + " ==");
    }
}
