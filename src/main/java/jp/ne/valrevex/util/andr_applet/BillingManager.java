/*
 * Wraps a Play Billing BillingClient for one-time in-app products. The constructor builds the
 * client with the caller's purchase-update listener and prepares a connection listener, which
 * connect passes to startConnection. A successful setup marks the manager connected and calls the
 * ReadyListener, and a lost connection triggers an immediate reconnect. launchPurchase and
 * restorePurchases first go through the game view's connection check, then chain asynchronous
 * queries whose callbacks open the purchase flow or record owned products through applyPurchases.
 * lastMessage holds the debug text of the latest failure to launch a purchase.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;

import billing.AcknowledgeListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import billing.ConnectionListener;
import billing.ConsumeListener;
import com.android.billingclient.api.ConsumeParams;
import billing.PurchaseUpdateListener;
import billing.PurchasesListener;
import billing.SkuDetailsListener;
import log.Logger;
import billing.ui.RestoreListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import jp.ne.valrevex.util.andr_applet.GameView;
import jp.ne.valrevex.util.andr_applet.game.PhasedGameScene;

public class BillingManager {

    private BillingClient billingClient;
    private String[] productIds;
    /**
     * Only a successful setup sets it to true, and a disconnect sets it to false; callers read it
     * through isConnected.
     */
    private boolean connected;
    /**
     * Cleared at the start of launchPurchase, then set when the details query returns nothing or
     * the flow fails to open.
     */
    private String lastMessage;
    private Activity activity;
    private String[] restoreIds;
    /**
     * Setting keys that applyPurchases removes before it records the current purchases.
     */
    private String[] ownedTokens;

    /**
     * Nothing connects here; connect must be called afterwards, and the ReadyListener fires only
     * once setup reports success.
     */
    public BillingManager(Activity pActivity, ReadyListener readyListener, PurchaseUpdateListener purchaseUpdateListener, String[] pProductIds, String[] pRestoreIds, String[] pOwnedTokens){
        activity = pActivity;
        productIds = pProductIds;
        restoreIds = pRestoreIds;
        ownedTokens = pOwnedTokens;
        billingClient = BillingClient.newBuilder(activity).setListener(purchaseUpdateListener).enablePendingPurchases().build();
        connectionListener = new ConnectionListener() {
            public void onSetupFinished(BillingResult billingResult) {
                // Code 0 is BillingResponseCode.OK. Any other code is only logged, so connected
                // stays false and the ReadyListener is not called.
                if (billingResult.getResponseCode() == 0) {
                    connected = true;
                    if (readyListener != null) {
                        readyListener.onReady();
                    }
                }else{
                    String result = billingResult.getDebugMessage();
                    Logger.log("onBillingSetupFinished: "+ result);
                }
            }

            // Reconnects at once with the same listener, so a later successful setup calls the
            // ReadyListener again.
            public void onDisconnected() {
                connected = false;
                // 切断されたら再接続する
                billingClient.startConnection(connectionListener);
            }
        };
    }
    /**
     * Assigned in the constructor; the anonymous listener reads this field when it restarts the
     * connection.
     */
    private ConnectionListener connectionListener;

    /**
     * Acts only on purchases that are in the PURCHASED state and not yet acknowledged; pending or
     * already acknowledged purchases return without calling the listener.
     */
    public void acknowledgePurchase(Purchase purchase, AcknowledgeListener pAcknowledgePurchaseResponseListener){
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                String purchaseToken = purchase.getPurchaseToken();
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, pAcknowledgePurchaseResponseListener);
            }
        }

    }

    /**
     * Consumes the purchase named by the token, so the same product can be bought again; the
     * result reaches the listener asynchronously.
     */
    public void consumePurchase(String purchaseToken, ConsumeListener pConsumeResponseListener){
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.consumeAsync(consumeParams, pConsumeResponseListener);
    }

    /**
     * The productIds parameter hides the field of the same name; the type string inapp matches
     * SkuType.INAPP.
     */
    public void querySkuDetails(SkuDetailsListener listener, List<String> productIds) {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(productIds).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), listener);

    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs three asynchronous steps: the game view's connection check, a details query for this
     * one sku, then launchBillingFlow on the first details returned. Failures leave text in
     * lastMessage and the log, and the purchase outcome itself arrives at the purchase-update
     * listener given to the constructor.
     */
    public void launchPurchase(String sku) {

        SkuDetailsListener detailsListener = new SkuDetailsListener() {
            public void onSkuDetails(BillingResult result, List<SkuDetails> list) {

                if (list == null || list.size() == 0) {
                    lastMessage = result.getDebugMessage();
                    Logger.log("onSkuDetailsResponse(list is null): " + result.getResponseCode() + ": " + lastMessage);
                }else {
                    // Only the first entry is used, because the query asks for a single sku.
                    SkuDetails skuDetails = list.get(0);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    BillingResult flowResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                    // A non-zero code means the purchase flow did not open.
                    if(flowResult.getResponseCode() != 0){
                        lastMessage = flowResult.getDebugMessage();
                        Logger.log("onSkuDetailsResponse(launchBillingFlow): " + result.getResponseCode() + ": " + lastMessage);
                    }

                }
            }
        };

        lastMessage = null;
        // The details query is issued from this callback whatever response string it receives.
        GameContext.getGame().checkConnection(new ResultCallback() {
            public void onResult(String response) {
                List<String> pIds = new ArrayList<>();
                pIds.add(sku);
                //検索→onSkuDetailsResponseコールバック→フロー発動
                querySkuDetails(detailsListener,pIds);
            }
        });

    }

    public void queryPurchases() {
        if (billingClient != null) {
            PurchasesListener purchesesListener = new PurchasesListener() {
                public void onPurchases(BillingResult responseCode, List<Purchase> purcheses) {
                }
            };
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchesesListener);
        }
    }

    /**
     * Replaces the stored purchase settings: every owned token setting is removed and flushed,
     * then each given product is recorded. With ownedTokens A and B and purchases B, only B is
     * left set. An empty array clears everything, and null changes nothing.
     */
    public void applyPurchases(String[] purchases) {
        if ( purchases == null ) return;
        GameView gameView = GameContext.getGame();
        if ( ownedTokens != null ){
            for ( int i = ownedTokens.length -1; i >= 0; i-- ){
                gameView.removeSetting(ownedTokens[i]);
            }
        }
        gameView.flushSettings();
        for ( int index = 0; index < purchases.length; index++ ) {
            gameView.setPurchase(purchases[index]);
        }
    }

    /**
     * Returns at once, without calling restoreListener, when no restore ids were given.
     */
    public void restorePurchases(RestoreListener restoreListener) {
        if (restoreIds == null ) return;
        PhasedGameScene gameView = GameContext.getGame();
        gameView.checkConnection(new ResultCallback() {
            public void onResult(String response) {
                PurchasesListener purchesesListener = new PurchasesListener() {
                    public void onPurchases(BillingResult responseCode, List<Purchase> purcheses) {
                        // A failed query changes no setting and reports the store's connection
                        // error, as the shop does.
                        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            restoreListener.onRestored(GameContext.getStrings().lookupString("ERROR_CONNECTION"));
                            return;
                        }
                        // An empty purchase list changes no setting and plays no sound, but
                        // restoreListener still hears that the restore has finished.
                        if (!purcheses.isEmpty()) {
                            ObjectList listProduct = new ObjectList<>();
                            for(Purchase purchase:purcheses) {
                                // Pending purchases are skipped. If every purchase is pending, the
                                // empty result still clears the owned settings and reports
                                // success.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                // One purchase may carry several skus; each is added, duplicates
                                // included.
                                List<String> list = purchase.getSkus();
                                for (String s : list) {
                                    listProduct.add(s);
                                }
                            }
                            String[] results = new String[listProduct.size()];
                            for ( int i = 0; i < results.length; i++){
                                results[i] = (String)listProduct.get(i);
                            }
                            applyPurchases(results);
                            gameView.playSound("decide");
                        }
                        restoreListener.onRestored(GameContext.getStrings().lookupString("iap_restore_succeeded"));
                    }
                };
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchesesListener);
            }
        });
    }

    /**
     * Starts the asynchronous setup; the outcome reaches the connection listener built in the
     * constructor.
     */
    public void connect() {
        if (billingClient != null) {
            billingClient.startConnection(connectionListener);
        }
    }
}
