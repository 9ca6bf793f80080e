/*
 * Stand-in for the Custom Tabs service binder interface (AndroidX browser's AIDL, served only as an
 * AAR for Android's Gradle build). Only in-process binders are served: asInterface is the
 * binder's queryLocalInterface.
 */
package android.support.customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICustomTabsService asInterface(IBinder binder) {
            // A binder from another process gives null here, where generated AIDL code wraps it in
            // a proxy.
            return binder == null ? null : (ICustomTabsService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
