/*
 * Robolectric tests of binding to a Custom Tabs provider. The shadow application maps the Custom
 * Tabs service intent for the browser package to StandInBrowser. Binding then hands a
 * CustomTabsClient to the connection, and warmup and newSession on that client must reach the
 * browser object.
 */
package app.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import browser.StandInBrowser;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsClientTest {
    private final ComponentName browserName = new ComponentName("org.example.browser", "org.example.browser.TabsService");
    private final StandInBrowser browser = new StandInBrowser();
    private CustomTabsClient client;

    private final CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
            client = customTabsClient;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Test
    public void boundClientWarmsUpAndOpensASession() {
        // Robolectric answers bindService with this binder only for an intent equal to this one,
        // so the action and package must match the ones the client binds with.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser"), browserName, browser);
        assertTrue(CustomTabsClient.bindCustomTabsService(RuntimeEnvironment.getApplication(), "org.example.browser", connection));
        // The connection callback runs on the main looper, so client stays null until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(client.warmup(0));
        assertNotNull(client.newSession(new CustomTabsCallback()));
        assertTrue(browser.warmedUp);
        assertEquals(1, browser.sessions.size());
    }

    @Test
    public void aConnectionNeverGivenAContextThrows() {
        // The connection is used without any earlier bind, so it has no context to work with.
        assertThrows(IllegalStateException.class, () -> connection.onServiceConnected(browserName, browser));
    }
}
