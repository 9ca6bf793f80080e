/*
 * Stand-in for the Custom Tabs service binder interface (AndroidX browser's AIDL, served only as an
 * AAR for Android's Gradle build). Only in-process binders are served: asInterface is the
 * binder's queryLocalInterface.
 */
package b;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CustomTabsServiceBinder extends IInterface {
    String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(CustomTabsCallbackBinder callback) throws RemoteException;

    boolean newSessionWithExtras(CustomTabsCallbackBinder callback, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements CustomTabsServiceBinder {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CustomTabsServiceBinder asInterface(IBinder binder) {
            return binder == null ? null : (CustomTabsServiceBinder) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
