/*
 * The game's name for the consume listener: BillingManager hands it straight to
 * BillingClient.consumeAsync, which reports to onConsumed.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public interface ConsumeListener extends ConsumeResponseListener {
    void onConsumed(BillingResult result, String purchaseToken);

    default void onConsumeResponse(BillingResult result, String purchaseToken) {
        onConsumed(result, purchaseToken);
    }
}
