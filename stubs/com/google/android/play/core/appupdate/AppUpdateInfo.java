/* Stand-in for Play's in-app AppUpdateInfo: availability (1: none, 2: available), install status and allowed types. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int[] allowedTypes;
    private final int installStatus;

    AppUpdateInfo(int[] allowedTypes, int installStatus) {
        this.allowedTypes = allowedTypes;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        // Never gives 3, the in-progress value Play reports for an update already started.
        return allowedTypes == null ? 1 : 2;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        if (allowedTypes == null) return false;
        for (int allowed : allowedTypes) {
            if (allowed == updateType) return true;
        }
        return false;
    }
}
