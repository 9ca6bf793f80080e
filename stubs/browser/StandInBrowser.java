/*
 * Stand-in for a browser's Custom Tabs service (no browser runs here): it takes every session and
 * warmup, and keeps the callbacks of the sessions it took.
 */
package browser;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

public class StandInBrowser extends ICustomTabsService.Stub {
    public final List<ICustomTabsCallback> sessions = new ArrayList<>();
    public boolean warmedUp;

    @Override
    public boolean warmup(long flags) {
        warmedUp = true;
        return true;
    }

    @Override
    public boolean newSession(ICustomTabsCallback callback) {
        sessions.add(callback);
        return true;
    }

    @Override
    public boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle extras) {
        return newSession(callback);
    }
}
