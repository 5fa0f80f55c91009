/*
 * Shared part of the stand-ins for WorkManager's four network controllers: follows the active
 * network through the connectivity broadcast and treats specs as held back while none is connected.
 */
package controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

abstract class NetworkStateController extends ConstraintController<NetworkInfo> {
    private final ConnectivityManager connectivity;

    NetworkStateController(Context context) {
        super(context);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    IntentFilter getFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    NetworkInfo readState(Intent sticky) {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    boolean isMetered() {
        return connectivity.isActiveNetworkMetered();
    }
}
