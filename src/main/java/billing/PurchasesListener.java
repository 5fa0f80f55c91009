/*
 * The game's name for the owned-purchases listener: BillingManager hands it straight to
 * BillingClient.queryPurchasesAsync, which reports to onPurchases.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public interface PurchasesListener extends PurchasesResponseListener {
    void onPurchases(BillingResult result, List<Purchase> purchases);

    default void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        onPurchases(result, purchases);
    }
}
