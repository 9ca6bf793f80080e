/*
 * Tests of Talk's start-screen flows. Each test launches Talk through Screens and drives it with
 * clicks, stored preferences and results fed back by hand. The flows are the terms handoff,
 * profile restore and storage, the language picker, help, account sign-in and the notification
 * permission request. Results from started screens are passed back with receiveResult, since
 * Robolectric does not deliver them on its own.
 */
package kenneth.rtalk;

import static kenneth.rtalk.Screens.dialogMessage;
import static kenneth.rtalk.Screens.launchTalk;
import static kenneth.rtalk.Screens.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import preferences.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This is the same file PrefsProvider gives Talk, so values written here are what Talk
        // reads at launch; Robolectric resets it between tests.
        prefs = PrefsProvider.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void acceptedTermsResetTheSettings() {
        Talk talk = launchTalk().get();
        // With no TERMS stored, the first thing Talk starts is the terms screen.
        Intent terms = nextStarted(talk);
        assertEquals(ViewTerms.class.getName(), terms.getComponent().getClassName());
        ViewTerms viewTerms = Robolectric.buildActivity(ViewTerms.class, terms).setup().get();
        viewTerms.findViewById(R.id.terms_accept).performClick();

        assertTrue(prefs.getBoolean("TERMS", false));
        // The result code that ViewTerms set is handed to Talk as if the terms screen had
        // returned.
        shadowOf(talk).receiveResult(terms, shadowOf(viewTerms).getResultCode(), null);
        assertFalse(talk.isFinishing());
        // After acceptance, Talk stores the Android ID as DUID. The sign-in button is visible
        // because no EMAIL is stored yet.
        assertEquals(Screens.DEVICE_ID, prefs.getString("DUID", ""));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void declinedTermsCloseTalk() {
        Talk talk = launchTalk().get();
        Intent terms = nextStarted(talk);
        ViewTerms viewTerms = Robolectric.buildActivity(ViewTerms.class, terms).setup().get();
        viewTerms.findViewById(R.id.terms_decline).performClick();

        shadowOf(talk).receiveResult(terms, shadowOf(viewTerms).getResultCode(), null);
        // Declining writes nothing, and the RESULT_CANCELED result makes Talk finish.
        assertFalse(prefs.getBoolean("TERMS", false));
        assertTrue(talk.isFinishing());
    }

    @Test
    public void profileIsRestoredAndEachRadioIsStored() {
        // Profile values are single-letter codes: F and M for sex, with A for any partner sex.
        // Ages are stored as strings.
        prefs.edit().putBoolean("TERMS", true).putString("SEX", "F").putString("AGE", "25")
                .putString("PSEX", "M").putString("PAGEMIN", "20").putString("PAGEMAX", "40").apply();
        Talk talk = launchTalk().get();

        assertTrue(((RadioButton) talk.findViewById(R.id.radio_woman)).isChecked());
        assertTrue(((RadioButton) talk.findViewById(R.id.radio_partner_man)).isChecked());
        assertEquals("25", ((EditText) talk.findViewById(R.id.my_age)).getText().toString());
        assertEquals("20", ((EditText) talk.findViewById(R.id.age_min)).getText().toString());
        assertEquals("40", ((EditText) talk.findViewById(R.id.age_max)).getText().toString());

        // Each radio stores its code as soon as it is clicked, with no submit.
        talk.findViewById(R.id.radio_man).performClick();
        assertEquals("M", prefs.getString("SEX", ""));
        talk.findViewById(R.id.radio_partner_any).performClick();
        assertEquals("A", prefs.getString("PSEX", ""));
        talk.findViewById(R.id.radio_partner_woman).performClick();
        assertEquals("F", prefs.getString("PSEX", ""));
    }

    @Test
    public void languagesLeaveOutTheDeviceLanguageAndStoreAtMostFive() {
        prefs.edit().putBoolean("TERMS", true).putString("PLOCALE", "fr").apply();
        Talk talk = launchTalk().get();
        talk.findViewById(R.id.ID_LOCALE).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // List positions map to language codes; position 3 is French, so a stored fr checks it.
        assertArrayEquals(new CharSequence[]{"Korean", "Japanese", "Chinese", "French", "German", "Spanish", "Russian"},
                shadowOf(dialog).getItems());
        ListView list = dialog.getListView();
        // Idling lets the list apply its checked items before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isItemChecked(3));
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Codes are joined by commas in list order, not click order: French was checked before
        // Korean and Japanese but still comes last.
        assertEquals("ko,ja,fr", prefs.getString("PLOCALE", ""));
        assertFalse(dialog.isShowing());

        talk.findViewById(R.id.ID_LOCALE).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Adding Chinese, German and Spanish makes six languages, one over the limit of five. The
        // dialog stays open with the too-many notice, and the stored value is unchanged.
        for (int item : new int[]{2, 4, 5}) shadowOf(again.getListView()).performItemClick(item);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(again.isShowing());
        assertEquals(talk.getString(R.string.str_too_many_languages), dialogMessage());
        assertEquals("ko,ja,fr", prefs.getString("PLOCALE", ""));
    }

    @Test
    public void helpShowsTheVersion() {
        prefs.edit().putBoolean("TERMS", true).apply();
        Talk talk = launchTalk().get();
        talk.findViewById(R.id.ID_HELP).performClick();

        Intent help = nextStarted(talk);
        assertEquals(ViewHelp.class.getName(), help.getComponent().getClassName());
        ViewHelp viewHelp = Robolectric.buildActivity(ViewHelp.class, help).setup().get();
        // The expected text implies the package's versionCode is 1 and reaches ViewHelp as the
        // VERSION extra.
        assertEquals("Version 1", ((TextView) viewHelp.findViewById(R.id.help_version)).getText().toString());
    }

    @Test
    public void signInStoresTheEmailAndACancelledOneChangesNothing() {
        prefs.edit().putBoolean("TERMS", true).apply();
        Talk talk = launchTalk().get();
        View button = talk.findViewById(R.id.sign_in_button);

        button.performClick();
        Intent signIn = nextStarted(talk);
        shadowOf(talk).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("", prefs.getString("EMAIL", ""));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        signIn = nextStarted(talk);
        // Only RESULT_OK with KEY_ACCOUNT_NAME stores the email, and the button is then hidden.
        shadowOf(talk).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        assertEquals("user@example.com", prefs.getString("EMAIL", ""));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void notificationsAreAskedForAndARefusalClosesTalk() {
        prefs.edit().putBoolean("TERMS", true).apply();
        Talk talk = launchTalk().get();
        ShadowActivity.PermissionsRequest request = shadowOf(talk).getLastRequestedPermission();
        // At launch, Talk asks for POST_NOTIFICATIONS alone, with request code 4.
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);

        // A result for code 3 is ignored even with both permissions granted, while code 1 with a
        // denial (-1 is PERMISSION_DENIED) shows the str_both_permissions notice.
        talk.onRequestPermissionsResult(3, new String[]{"a", "b"}, new int[]{0, 0});
        assertNull(dialogMessage());
        talk.onRequestPermissionsResult(1, new String[]{"a"}, new int[]{-1});
        assertEquals(talk.getString(R.string.str_both_permissions), dialogMessage());
        // Talk finishes once the idled looper runs the work queued by the confirm click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(talk.isFinishing());
    }
}
