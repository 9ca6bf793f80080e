/*
 * Robolectric tests of how Talk handles in-app updates, driven through AppUpdateManager's test
 * calls offerUpdate and reportDownloaded. Each test calls offerUpdate before launching, because it
 * also clears the status, install request and listeners left by an earlier test. The test then
 * launches Talk with an update mode and idles the main looper so the posted update check runs.
 * Finally it checks the started intent and what follows a result or a finished download.
 */
package kenneth.rtalk;

import static kenneth.rtalk.Screens.launchTalk;
import static kenneth.rtalk.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.play.core.appupdate.AppUpdateManager;
import preferences.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() {
        // Stores TERMS as true before every test, so each launch starts from the same preference.
        PrefsProvider.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("TERMS", true).apply();
    }

    /**
     * The mode must be set before launch; idling afterwards runs the main-looper posts, such as
     * Task's success listener carrying the update info.
     */
    private static Talk resumeWithUpdateMode(String mode) {
        AppHolder.getInstance().getSettings().updateMode = mode;
        Talk talk = launchTalk().get();
        shadowOf(Looper.getMainLooper()).idle();
        return talk;
    }

    @Test
    public void immediateUpdateResultComesBackToTalk() {
        AppUpdateManager.offerUpdate(1);
        Talk talk = resumeWithUpdateMode("I");
        Intent flow = nextStarted(talk);
        assertEquals(AppUpdateManager.ACTION_UPDATE_FLOW, flow.getAction());
        // Mode "I" must start the store flow with the type offered, 1.
        assertEquals(1, flow.getIntExtra("updateType", -1));

        // A cancelled immediate flow must finish Talk.
        shadowOf(talk).receiveResult(flow, Activity.RESULT_CANCELED, null);
        assertTrue(talk.isFinishing());
    }

    @Test
    public void flexibleUpdateOffersARestartOnceDownloaded() {
        AppUpdateManager.offerUpdate(0);
        Talk talk = resumeWithUpdateMode("F");
        assertEquals(0, nextStarted(talk).getIntExtra("updateType", -1));

        AppUpdateManager.reportDownloaded();
        // The bar is found by its message text; its second child is the action button, added after
        // the message.
        ViewGroup bar = (ViewGroup) findText(talk.getWindow().getDecorView(), talk.getString(R.string.str_download_completed)).getParent();
        Button restart = (Button) bar.getChildAt(1);
        assertEquals(talk.getString(R.string.str_restart4update), restart.getText().toString());
        restart.performClick();
        assertTrue(AppUpdateManager.isInstallRequested());
    }

    @Test
    public void noUpdateStartsNothing() {
        AppUpdateManager.offerUpdate();
        Talk talk = resumeWithUpdateMode("I");
        // With no types offered, updateAvailability gives 1 and nothing is started.
        assertNull(nextStarted(talk));
    }

    /**
     * Depth-first search, in child order, for the first TextView (Buttons included) whose text
     * equals text; null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
