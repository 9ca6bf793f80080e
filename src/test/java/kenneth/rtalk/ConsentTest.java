/*
 * Drives Talk's consent check through its dialog. Each test stores terms acceptance and the two
 * TCF values, launches Talk, then reads or presses the newest alert dialog. The tests expect a
 * GDPR user missing any purpose consent to get the msg_nogdpr dialog, and exit, or a retry with
 * consent still missing, to finish Talk. Full consent, or GDPR not applying, must show no dialog.
 */
package kenneth.rtalk;

import static kenneth.rtalk.Screens.launchTalk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.widget.LineHeightTextView;
import preferences.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static void consents(int gdprApplies, String purposeConsents) {
        // TERMS is stored so that the launch skips the terms screen and reaches the consent check.
        PrefsProvider.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("TERMS", true).apply();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", gdprApplies).putString("IABTCF_PurposeConsents", purposeConsents).apply();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click queued before the test checks
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMissingConsentShowsTheDialogAndExitCloses() {
        consents(1, "1101");
        Talk talk = launchTalk().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = dialog.findViewById(R.id.ID_TEXT);
        assertTrue(text instanceof LineHeightTextView);
        assertEquals(talk.getString(R.string.msg_nogdpr), text.getText().toString());

        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(talk.isFinishing());
    }

    @Test
    public void retryWithConsentsStillMissingCloses() {
        // An empty purpose string also fails; the values do not change, so retry still finds
        // consent missing.
        consents(1, "");
        Talk talk = launchTalk().get();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(talk.isFinishing());
    }

    @Test
    public void noDialogWithAllConsentsOrWithoutGdpr() {
        consents(1, "1111");
        Talk talk = launchTalk().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second launch runs in the same application, so gdprApplies 0 alone must suppress the
        // dialog, even with an empty consent string.
        consents(0, "");
        talk = launchTalk().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(talk.isFinishing());
    }
}
