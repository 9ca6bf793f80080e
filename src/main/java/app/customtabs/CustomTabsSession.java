package app.customtabs;

import android.app.PendingIntent;
import android.content.ComponentName;

/**
 * A session with a Custom Tabs provider: the provider's service, this app's callback binder, the
 * provider's component and the optional session id.
 */
public final class CustomTabsSession {
    private final b.CustomTabsServiceBinder service;
    private final b.CustomTabsCallbackBinder callback;
    private final ComponentName componentName;
    private final PendingIntent sessionId;

    CustomTabsSession(b.CustomTabsServiceBinder service, b.CustomTabsCallbackBinder callback, ComponentName componentName, PendingIntent sessionId) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
        this.sessionId = sessionId;
    }
}
