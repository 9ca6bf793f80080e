/*
 * Checks the Play app-update service for a pending update and starts its flow from an activity.
 * startUpdate creates the update manager, stores it in the field that the restart action later
 * reads, and asks asynchronously for update info. When the info arrives, install status 11 shows a
 * restart snackbar. Then, if availability is 2, a requestCode of 1 starts the immediate flow. Any
 * other requestCode starts the flexible flow and registers an install-state listener that shows
 * the same snackbar on status 11.
 */
package app.update;

import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;

import kenneth.rtalk.R;

import kotlin.Unit;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import com.google.android.gms.tasks.Task;

public final class AppUpdateHelper {
    public static final Companion companion = new Companion(null);
    /**
     * Assigned only in startUpdate. Every reader checks it and throws an uninitialized-property
     * exception if startUpdate has not run.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Install-state callback registered on the flexible path. Only status 11 shows the snackbar;
     * every other state is ignored.
     */
    private static final void onInstallStateUpdated(AppUpdateHelper appUpdateHelper, Activity activity, InstallState state) {
        Intrinsics.checkNotNullParameter(appUpdateHelper, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$context");
        Intrinsics.checkNotNullParameter(state, "it");
        if (state.installStatus() == 11) {
            appUpdateHelper.showSnackbar(activity);
        }
    }

    /**
     * The snackbar is anchored to the view with id main, so the activity's layout must contain it.
     * Its action calls restartApp.
     */
    private final void showSnackbar(Activity activity) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main), R.string.str_download_completed, -2).setAction(
                R.string.str_restart4update, view -> restartApp(AppUpdateHelper.this, view));
        Intrinsics.checkNotNullExpressionValue(snackbar, "setAction(...)");
        snackbar.show();
    }

    /**
     * Needs startUpdate to have run first, since the manager is only assigned there.
     * completeUpdate then applies the downloaded update.
     */
    private static final void restartApp(AppUpdateHelper appUpdateHelper, View view) {
        Intrinsics.checkNotNullParameter(appUpdateHelper, "this$0");
        AppUpdateManager manager = appUpdateHelper.appUpdateManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
            manager = null;
        }
        manager.completeUpdate();
    }

    /**
     * Bridges the Function1 listener to the task's success listener; p0 is the AppUpdateInfo
     * result.
     */
    private static final void invokeFunction(Function1 function, Object p0) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(p0);
    }

    /**
     * started is a shared boolean holder that the success listener sets when it launches a flow.
     * The method returns whatever the holder contains once the listener has been attached.
     */
    public final boolean startUpdate(Activity context, int requestCode) {
        Intrinsics.checkNotNullParameter(context, "context");
        BooleanRef started = new BooleanRef();
        AppUpdateManager manager = AppUpdateManagerFactory.create(context);
        Intrinsics.checkNotNullExpressionValue(manager, "create(...)");
        this.appUpdateManager = manager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
            manager = null;
        }
        // The info request is asynchronous, and the InstallUpdateListener below runs when the task
        // succeeds.
        Task updateInfoTask = manager.getAppUpdateInfo();
        final class InstallUpdateListener extends Lambda implements Function1 {
            InstallUpdateListener() {
                super(1);
            }

            public final void handleUpdateResult(AppUpdateInfo result) {
                AppUpdateManager listenerManager;
                AppUpdateManager immediateManager;
                AppUpdateManager flexibleManager;
                // This is checked before availability, so a finished download prompts for a
                // restart even when no new update is offered.
                if (result.installStatus() == 11) {
                    AppUpdateHelper.this.showSnackbar(context);
                }
                // Any availability other than 2 ends here, so no flow starts and no install-state
                // listener is registered.
                if (result.updateAvailability() != 2) {
                    return;
                }
                // requestCode also chooses the mode and is passed on unchanged as the activity
                // request code. For example, 1 starts update type 1 with request code 1, while 5
                // takes the flexible branch with type 0 and request code 5.
                if (requestCode == 1) {
                    if (result.isUpdateTypeAllowed(1)) {
                        immediateManager = AppUpdateHelper.this.appUpdateManager;
                        if (immediateManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                            immediateManager = null;
                        }
                        immediateManager.startUpdateFlowForResult(result, 1, context, requestCode);
                        started.element = true;
                        return;
                    }
                    // If type 1 is not allowed, the immediate branch ends without falling back to
                    // the flexible flow.
                    return;
                }
                if (result.isUpdateTypeAllowed(0)) {
                    flexibleManager = AppUpdateHelper.this.appUpdateManager;
                    if (flexibleManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                        flexibleManager = null;
                    }
                    flexibleManager.startUpdateFlowForResult(result, 0, context, requestCode);
                    started.element = true;
                }
                // The listener is registered whenever availability was 2 and requestCode was not
                // 1, even if type 0 was not allowed and no flow started.
                InstallStateUpdatedListener stateListener = state -> AppUpdateHelper.onInstallStateUpdated(AppUpdateHelper.this, context, state);
                listenerManager = AppUpdateHelper.this.appUpdateManager;
                if (listenerManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                    listenerManager = null;
                }
                listenerManager.registerListener(stateListener);
            }

            @Override
            public Object invoke(Object o) {
                handleUpdateResult((AppUpdateInfo) o);
                return Unit.INSTANCE;
            }
        }

        InstallUpdateListener listener = new InstallUpdateListener();
        updateInfoTask.addOnSuccessListener(o -> invokeFunction(listener, o));
        return started.element;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
