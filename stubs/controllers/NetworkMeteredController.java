/*
 * Stand-in for WorkManager's network-metered controller: holds back specs that need a metered
 * network while the active one is unmetered or missing.
 */
package controllers;

import android.content.Context;
import android.net.NetworkInfo;

import model.WorkSpec;
import taskexecutor.TaskExecutor;

public class NetworkMeteredController extends NetworkStateController {
    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(context);
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiredNetworkType == WorkSpec.NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkInfo network) {
        return !isMetered();
    }
}
