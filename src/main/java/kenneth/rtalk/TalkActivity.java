/*
 * Reads the shared TalkSettings from AppHolder once, in onCreate, and shows the host and port
 * through the str_chat_server format. Changes made to the settings later appear only when the
 * screen is created again.
 */
package kenneth.rtalk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import model.TalkSettings;

/**
 * The chat screen. It opens with the chat server's host and port that Talk put into the
 * settings; this part of the program holds no chat code, so it shows them and nothing more.
 */
public class TalkActivity extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk);
        TalkSettings settings = AppHolder.getInstance().getSettings();
        TextView server = findViewById(R.id.talk_server);
        server.setText(getString(R.string.str_chat_server, settings.serverHost, settings.serverPort));
    }
}
