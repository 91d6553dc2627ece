// Host stand-in: the phone's permission handling: install-time permissions, and the user's "Allow" or "Deny" on a runtime request.
package standin.host;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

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
        return answerLatestRequest(activity, true);
    }

    /** The same, with "Allow" or, when allow is false, "Deny", which grants nothing. */
    public static boolean answerLatestRequest(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        if (request == null || request == answered) {
            return false;
        }

        answered = request;
        // A user on a phone answers each permission of a request on its own, but here one answer
        // covers all of them, so a request is never granted in part.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Activity.requestPermissions answers a second request at once with a cancellation while
        // this flag is set; the phone clears it when it hands the answer back.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // On a phone the result reaches the activity later, once the dialog closes, but here it is
        // delivered before this method returns.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }
}
