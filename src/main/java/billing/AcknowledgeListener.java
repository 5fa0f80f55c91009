/*
 * The game's name for the acknowledge listener: BillingManager hands it straight to
 * BillingClient.acknowledgePurchase, which reports to onAcknowledged.
 */
package billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener extends AcknowledgePurchaseResponseListener {
    void onAcknowledged(BillingResult result);

    default void onAcknowledgePurchaseResponse(BillingResult result) {
        onAcknowledged(result);
    }
}
