/*
 * Stand-in for a browser's Custom Tabs service (no browser runs here): it takes every session and
 * warmup, and keeps the callbacks of the sessions it took.
 */
package browser;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import b.CustomTabsCallbackBinder;
import b.CustomTabsServiceBinder;

public class StandInBrowser extends CustomTabsServiceBinder.Stub {
    public final List<CustomTabsCallbackBinder> sessions = new ArrayList<>();
    public boolean warmedUp;

    @Override
    public boolean warmup(long flags) {
        warmedUp = true;
        return true;
    }

    @Override
    public boolean newSession(CustomTabsCallbackBinder callback) {
        sessions.add(callback);
        return true;
    }

    @Override
    public boolean newSessionWithExtras(CustomTabsCallbackBinder callback, Bundle extras) {
        return newSession(callback);
    }
}
