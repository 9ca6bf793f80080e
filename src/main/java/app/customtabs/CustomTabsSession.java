/*
 * Bundles the parts of one Custom Tabs session into a value whose fields never change after
 * construction: the provider's service binder, this app's callback binder, the provider's
 * component and a session id that may be null. Only code in this package can build one.
 */
package app.customtabs;

import android.app.PendingIntent;
import android.content.ComponentName;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

/**
 * A session with a Custom Tabs provider: the provider's service, this app's callback binder, the
 * provider's component and the optional session id.
 */
public final class CustomTabsSession {
    private final ICustomTabsService service;
    private final ICustomTabsCallback callback;
    private final ComponentName componentName;
    private final PendingIntent sessionId;

    CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback, ComponentName componentName, PendingIntent sessionId) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
        this.sessionId = sessionId;
    }
}
