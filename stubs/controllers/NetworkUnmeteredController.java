/*
 * Stand-in for WorkManager's network-unmetered controller: holds back specs that need an unmetered
 * network while the active one is metered or missing.
 */
package controllers;

import android.content.Context;
import android.net.NetworkInfo;

import model.WorkSpec;
import taskexecutor.TaskExecutor;

public class NetworkUnmeteredController extends NetworkStateController {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(context);
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiredNetworkType == WorkSpec.NetworkType.UNMETERED;
    }

    @Override
    boolean isConstrained(NetworkInfo network) {
        return isMetered();
    }
}
