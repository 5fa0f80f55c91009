/*
 * The game's name for the purchase-update listener: BillingManager gives it to the
 * BillingClient builder, which reports each purchase flow's outcome to onPurchaseUpdate.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public interface PurchaseUpdateListener extends PurchasesUpdatedListener {
    void onPurchaseUpdate(BillingResult result, List<Purchase> purchases);

    default void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        onPurchaseUpdate(result, purchases);
    }
}
