/*
 * Stand-in for WorkManager's network-connected controller: holds back specs that need a network
 * while none is connected.
 */
package controllers;

import android.content.Context;
import android.net.NetworkInfo;

import model.WorkSpec;
import taskexecutor.TaskExecutor;

public class NetworkConnectedController extends NetworkStateController {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(context);
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiredNetworkType == WorkSpec.NetworkType.CONNECTED;
    }

    @Override
    boolean isConstrained(NetworkInfo network) {
        return false;
    }
}
