/*
 * Helpers shared by the Talk tests. launchTalk stores a fixed Android ID, then builds Talk from
 * its launcher intent and runs it through setup, so its start-up work has already happened on
 * return. nextStarted takes intents off the started-activity queue, so each call yields the next
 * one. await polls for results of work done on other threads or by the server process.
 */
package kenneth.rtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: starting Talk as Android does, and reading what it shows. */
final class Screens {
    /**
     * Tests compare stored identifiers, such as DUID and the interstitial count request, against
     * this value.
     */
    static final String DEVICE_ID = "a1b2c3d4e5f60718";

    private Screens() {
    }

    /** Starts Talk from its launcher intent on a device with an Android ID. */
    static ActivityController<Talk> launchTalk() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kenneth.rtalk");
        return Robolectric.buildActivity(Talk.class, launcher).setup();
    }

    /** The next activity started from the given one that names a screen or an action, leaving out permission requests. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return intent;
        }
        return null;
    }

    /** Runs the main looper until the condition gives a value, for at most 20 seconds. */
    static <T> T await(Supplier<T> condition) throws InterruptedException {
        // Polls every 20 ms and treats null as not yet, so a Boolean condition must map false to
        // null, as the tests do with "? true : null".
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }

    /** The message of the newest alert dialog that is showing, the loading dialog aside, or null. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is left out by type; a dismissed dialog also
        // counts as none.
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
