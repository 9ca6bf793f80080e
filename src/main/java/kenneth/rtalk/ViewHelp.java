/*
 * Reads the VERSION int extra from the starting intent and shows it through the str_version
 * format; without the extra it shows 0.
 */
package kenneth.rtalk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the help text and the app version that Talk passes as VERSION.
 */
public class ViewHelp extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        TextView version = findViewById(R.id.help_version);
        version.setText(getString(R.string.str_version, getIntent().getIntExtra("VERSION", 0)));
    }
}
