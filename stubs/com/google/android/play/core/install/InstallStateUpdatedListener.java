/* Stand-in for Play's in-app update InstallStateUpdatedListener. */
package com.google.android.play.core.install;

import com.google.android.play.core.install.InstallState;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
