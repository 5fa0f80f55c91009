/*
 * Stand-in for WorkManager's network-not-roaming controller: holds back specs that need a network
 * that is not roaming while the active one roams or is missing.
 */
package controllers;

import android.content.Context;
import android.net.NetworkInfo;

import model.WorkSpec;
import taskexecutor.TaskExecutor;

public class NetworkNotRoamingController extends NetworkStateController {
    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(context);
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiredNetworkType == WorkSpec.NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(NetworkInfo network) {
        return network.isRoaming();
    }
}
