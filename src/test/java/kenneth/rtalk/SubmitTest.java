/*
 * End-to-end tests of Talk's submit button against a config server running in a separate JVM from
 * the compiled classes. The server starts once per class and reads a temporary properties file
 * that each test rewrites through serve. A daemon thread collects every line the server prints
 * into requests. Each test signs in through preferences, launches Talk, clicks submit, then waits
 * with await for a started screen, a dialog or a server line.
 */
package kenneth.rtalk;

import static kenneth.rtalk.Screens.await;
import static kenneth.rtalk.Screens.dialogMessage;
import static kenneth.rtalk.Screens.launchTalk;
import static kenneth.rtalk.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import preferences.PrefsProvider;

/** Submit against the config server stand-in, run as its own process on 127.0.0.1:443. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {
    /**
     * The reader thread writes this list while tests read it on the main thread, so it is a
     * copy-on-write list.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static File config;
    private static Process server;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        config = File.createTempFile("config", ".properties");
        // The arguments are a PKCS#12 keystore, its password, the config file path and the port.
        // Standard error is merged in, so the reader sees both streams.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "configserver.ConfigServer", "target/stub.p12", "changeit", config.getPath(), "443")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        // Reading the first line blocks until the server reports it is listening, so no test
        // submits before the server can accept.
        assertTrue(first, first.startsWith("listening"));
        // Every line after the first goes to requests. The thread is a daemon, so it cannot keep
        // the JVM alive after the process is destroyed.
        Thread reader = new Thread(() -> out.lines().forEach(requests::add));
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        config.delete();
    }

    @Before
    public void signedIn() {
        prefs = PrefsProvider.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("TERMS", true).putString("EMAIL", "user@example.com").apply();
        // Clearing here leaves each test only its own server lines. Sign-in is faked by storing
        // EMAIL, and TERMS is set so the terms screen is skipped.
        requests.clear();
    }

    private static void serve(String settings) throws Exception {
        // The whole file is replaced, so a reply holds only the keys given here.
        Files.writeString(config.toPath(), settings);
    }

    private static Talk submit(Talk talk) {
        talk.findViewById(R.id.Button01).performClick();
        return talk;
    }

    @Test
    public void submitStartsTheChatWithTheServerSent() throws Exception {
        // last=1 with server and port is the reply that leads to the chat; the next test changes
        // one of these keys at a time to get each notice.
        serve("last=1\nserver=chat.chatserver.example\nport=5222\n");
        Talk talk = launchTalk().get();
        ((EditText) talk.findViewById(R.id.age_min)).setText("20");
        submit(talk);

        Intent chat = await(() -> nextStarted(talk));
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        // The submit sets lastFetchTime. A chat result without SVR_RQST keeps it, and one with
        // SVR_RQST true clears it.
        assertNotNull(talk.lastFetchTime);
        shadowOf(talk).receiveResult(chat, Activity.RESULT_OK, null);
        assertNotNull(talk.lastFetchTime);
        shadowOf(talk).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra("SVR_RQST", true));
        assertNull(talk.lastFetchTime);
        assertEquals("20", prefs.getString("PAGEMIN", ""));
        // The server's first line is the request itself, which must carry the stored email.
        String request = await(() -> requests.isEmpty() ? null : requests.get(0));
        assertTrue(request, request.contains("email=user@example.com"));
        // Starting the chat intent checks that the reply's host and port reached TalkActivity
        // through the shared settings.
        TalkActivity screen = Robolectric.buildActivity(TalkActivity.class, chat).setup().get();
        assertEquals("Chat server chat.chatserver.example:5222",
                ((TextView) screen.findViewById(R.id.talk_server)).getText().toString());
    }

    @Test
    public void eachOtherReplyShowsItsNotice() throws Exception {
        // Each row holds a reply and the expected message, given either as the name of a string
        // resource (prefixed str_) or as literal text. A working value is shown exactly as sent,
        // and none of these replies may start the chat.
        String[][] cases = {
                {"last=1\nport=5222\n", "str_try_later"},
                {"last=1\nserver=chat.chatserver.example\nport=5222\nworking=Back at noon\n", "Back at noon"},
                {"last=2\nserver=chat.chatserver.example\nport=5222\n", "str_update"},
        };
        for (String[] reply : cases) {
            serve(reply[0]);
            Talk talk = submit(launchTalk().get());
            String expected = reply[1].startsWith("str_")
                    ? talk.getString(talk.getResources().getIdentifier(reply[1], "string", "kenneth.rtalk")) : reply[1];
            assertEquals(expected, await(Screens::dialogMessage));
            assertNull(nextStarted(talk));
        }

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, submit shows str_check_internet instead of a server notice.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Talk offline = submit(launchTalk().get());
        assertEquals(offline.getString(R.string.str_check_internet), await(Screens::dialogMessage));
    }

    @Test
    public void submitChecksSignInThenLanguagesThenAges() throws Exception {
        // EMAIL is empty while six languages are also too many, so the expected message pins
        // sign-in as the first check.
        prefs.edit().putString("EMAIL", "").putString("PLOCALE", "ko,ja,zh,fr,de,es").apply();
        Talk talk = submit(launchTalk().get());
        assertEquals(talk.getString(R.string.msg_login), dialogMessage());

        prefs.edit().putString("EMAIL", "user@example.com").apply();
        talk = submit(launchTalk().get());
        assertEquals(talk.getString(R.string.str_too_many_languages), dialogMessage());

        prefs.edit().putString("PLOCALE", "ko").apply();
        talk = launchTalk().get();
        ((EditText) talk.findViewById(R.id.age_min)).setText("30");
        ((EditText) talk.findViewById(R.id.age_max)).setText("20");
        submit(talk);
        assertEquals(talk.getString(R.string.str_invalid_age), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) talk.findViewById(R.id.my_age)).setText("2O");
        ((EditText) talk.findViewById(R.id.age_max)).setText("40");
        submit(talk);
        assertEquals(talk.getString(R.string.str_invalid_age), ShadowToast.getTextOfLatestToast());
        // The wait gives any request sent by mistake time to appear in the server output.
        Thread.sleep(500);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void interstitialShowsBeforeTheChatAndIsCounted() throws Exception {
        // With adloc=i1 in the reply, the first submit starts another screen before the chat.
        serve("last=1\nadloc=i1\nserver=chat.chatserver.example\nport=5222\n");
        ActivityController<Talk> controller = launchTalk();
        Talk talk = submit(controller.get());
        await(() -> nextStarted(talk));

        // Pausing and resuming plays the return from that screen; the second submit then starts
        // TalkActivity.
        controller.pause().resume();
        submit(talk);
        Intent chat = await(() -> nextStarted(talk));
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        // The counting request names the device ID and a count of 1 for the single interstitial
        // shown.
        await(() -> requests.contains("GET /chat_interstitial.php id=" + Screens.DEVICE_ID + " count=1") ? true : null);
    }
}
