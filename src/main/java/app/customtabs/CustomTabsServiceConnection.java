/*
 * Adapts the platform ServiceConnection so that subclasses receive the bound Custom Tabs binder
 * already wrapped as a CustomTabsClient. That client uses the context that attachContext stored
 * beforehand, which bindCustomTabsService supplies.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import android.support.customtabs.ICustomTabsService;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    private Context context;

    void attachContext(Context context) {
        this.context = context;
    }

    public abstract void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient);

    /**
     * This method is final so subclasses cannot skip the wrapping. It throws if a binder arrives
     * before any context was attached.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (this.context == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an applicationcontext has been provided.");
        } else {
            onCustomTabsServiceConnected(name, new CustomTabsClient(ICustomTabsService.Stub.asInterface(service), name, this.context) {
            });
        }

    }
}
