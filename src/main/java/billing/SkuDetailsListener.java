/*
 * The game's name for the product details listener: BillingManager hands it straight to
 * BillingClient.querySkuDetailsAsync, which reports to onSkuDetails.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public interface SkuDetailsListener extends SkuDetailsResponseListener {
    void onSkuDetails(BillingResult result, List<SkuDetails> list);

    default void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
        onSkuDetails(result, list);
    }
}
