/*
 * Each of the two buttons sets a result and closes the screen. Only accept writes TERMS to the app
 * preferences; apply updates memory at once and writes the disk later, so the caller already sees
 * the value when it gets RESULT_OK.
 */
package kenneth.rtalk;

import android.app.Activity;
import android.os.Bundle;

import preferences.PrefsProvider;

/**
 * Shows the terms of use. Accepting stores TERMS and returns RESULT_OK; declining, like going
 * back, returns RESULT_CANCELED.
 */
public class ViewTerms extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        findViewById(R.id.terms_accept).setOnClickListener(v -> {
            PrefsProvider.getPreferences(this).edit().putBoolean("TERMS", true).apply();
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.terms_decline).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
