/*
 * Every caller gets the same private preferences file by name, so a value one screen writes is
 * what the others read.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences: terms, profile, identifiers and languages.
 */
public class PrefsProvider {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("rtalk", Context.MODE_PRIVATE);
    }
}
