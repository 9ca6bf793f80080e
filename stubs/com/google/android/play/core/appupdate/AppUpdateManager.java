/*
 * Stand-in for Play's in-app AppUpdateManager: the store is not rebuilt. It answers that no update
 * is available; only a test's own call offers one (with its allowed types) or reports a download
 * done (install status 11) to the registered listeners. The update flow is the store's screen,
 * started for result with the given request code; completeUpdate records that the install was
 * asked for.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.List;

import com.google.android.play.core.install.InstallStateUpdatedListener;

public class AppUpdateManager {
    public static final String ACTION_UPDATE_FLOW = "com.google.android.play.core.UPDATE_FLOW";
    private static final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private static int[] offeredTypes;
    private static int installStatus;
    private static boolean installRequested;

    /** A test's own call: the store offers an update of these types, or with none, no update. */
    public static void offerUpdate(int... allowedTypes) {
        offeredTypes = allowedTypes.length == 0 ? null : allowedTypes;
        installStatus = 0;
        installRequested = false;
        listeners.clear();
    }

    /** A test's own call: the offered update has been downloaded. */
    public static void reportDownloaded() {
        installStatus = 11;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(installStatus));
        }
    }

    public static boolean isInstallRequested() {
        return installRequested;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(offeredTypes, installStatus), null);
    }

    /**
     * info and type are not checked: the flow starts and true comes back even for a type not
     * allowed, where Play gives false.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_UPDATE_FLOW).putExtra("updateType", updateType), requestCode);
        return true;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void completeUpdate() {
        installRequested = true;
    }
}
