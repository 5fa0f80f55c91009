/*
 * The game's name for the billing connection listener: BillingManager hands it straight to
 * BillingClient.startConnection, which reports to onSetupFinished and onDisconnected.
 */
package billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public interface ConnectionListener extends BillingClientStateListener {
    void onSetupFinished(BillingResult billingResult);

    void onDisconnected();

    default void onBillingSetupFinished(BillingResult billingResult) {
        onSetupFinished(billingResult);
    }

    default void onBillingServiceDisconnected() {
        onDisconnected();
    }
}
