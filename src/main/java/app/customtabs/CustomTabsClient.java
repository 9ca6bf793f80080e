/*
 * Wraps a bound Custom Tabs service binder so callers can open sessions and warm the service up.
 * bindCustomTabsService starts the bind with an intent for the Custom Tabs service action. The
 * connection later builds a client holding the binder, component name and application context.
 * newSession creates a binder callback stub and asks the remote service for a session, while
 * warmup forwards straight to the service. Remote exceptions become null or false rather than
 * being thrown to the caller.
 */
package app.customtabs;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

public abstract class CustomTabsClient {
    private final ICustomTabsService service;
    private final ComponentName componentName;
    private final Context context;

    CustomTabsClient(ICustomTabsService service, ComponentName componentName, Context context) {
        this.service = service;
        this.componentName = componentName;
        this.context = context;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection customTabsServiceConnection) {
        // The application context has to be attached before bindService, because the connection's
        // onServiceConnected throws if no context has been provided when the binder arrives.
        customTabsServiceConnection.attachContext(context.getApplicationContext());
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // With a null or empty package name no package restriction is set on the intent, so it is
        // matched by action alone.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // The result only says whether the bind request was accepted; the client itself arrives
        // later through the connection callback. BIND_WAIVE_PRIORITY keeps the bound service from
        // being raised to this app's process priority.
        return context.bindService(intent, customTabsServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * The returned stub's methods have empty bodies and extraCallbackWithResult answers null, so
     * service events are received but cause no action.
     */
    private ICustomTabsCallback.Stub createCallback(CustomTabsCallback callback) {
        return new ICustomTabsCallback.Stub() {
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) {
            }

            @Override
            public void extraCallback(String callbackName, Bundle args) {
            }

            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
            }

            @Override
            public Bundle extraCallbackWithResult(String callbackName, Bundle args) {
                return null;
            }

            @Override
            public void onPostMessage(String message, Bundle extras) {
            }

            @Override
            public void onMessageChannelReady(Bundle extras) {
            }
        };
    }

    /**
     * A non-null pending intent is sent as the session id in an extras bundle through
     * newSessionWithExtras; otherwise the plain newSession call is used. A false answer or a
     * RemoteException both yield null, so callers must check for null.
     */
    private CustomTabsSession createSession(CustomTabsCallback callback, PendingIntent pendingIntent) {
        ICustomTabsCallback.Stub stub = createCallback(callback);
        try {
            boolean created;
            if (pendingIntent != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", pendingIntent);
                created = service.newSessionWithExtras(stub, bundle);
            } else {
                created = service.newSession(stub);
            }
            if (!created) {
                return null;
            }
            // The session keeps the same stub that was registered with the service, together with
            // the pending intent, which is null when reached through newSession.
            return new CustomTabsSession(service, stub, componentName, pendingIntent);
        } catch (RemoteException remoteException) {
            return null;
        }
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return createSession(callback, null);
    }

    /**
     * False covers both a refusal from the service and a failed binder call.
     */
    public boolean warmup(long flags) {
        try {
            return service.warmup(flags);
        } catch (RemoteException remoteException) {
            return false;
        }
    }
}
