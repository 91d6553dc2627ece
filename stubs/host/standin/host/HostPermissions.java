// Host stand-in: the phone's permission handling: install-time permissions, and the user's "Allow" on a runtime request.
package standin.host;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone grants without asking (the normal permissions the manifest declares, WAKE_LOCK
 * among them, which PM checks with the storage ones) and the user's answer to a runtime request.
 */
public final class HostPermissions {

    /** The request answered last, so that the same request is not answered twice. */
    private static ShadowActivity.PermissionsRequest answered;

    private HostPermissions() {
    }

    /** Grants the normal permissions of the manifest, as installing the app does. */
    public static void grantInstallTime() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
    }

    /**
     * Answers the activity's latest permission request (ActivityCompat.requestPermissions) as a
     * user tapping "Allow" would: grants the permissions and calls onRequestPermissionsResult with
     * every result granted. Returns false when there is no request not yet answered.
     */
    public static boolean answerLatestRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        if (request == null || request == answered) {
            return false;
        }

        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }
}
