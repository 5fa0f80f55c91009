/*
 * Reacts to the result of acknowledging one purchase made from a PurchaseScene. On success, it
 * looks up the purchased product in the scene's product list. It then either consumes the product
 * through a ConsumeCallback that carries this object, or records it and shows state 3. A cancel
 * returns to the list, and other codes set the scene's message and show state 5 or 4.
 */
package billing.ui;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import billing.AcknowledgeListener;
import jp.ne.valrevex.util.andr_applet.GameContext;
import log.Logger;

class AcknowledgeCallback implements AcknowledgeListener
{
  final Purchase purchase;
  final PurchaseScene scene;

  AcknowledgeCallback(PurchaseScene scene, Purchase purchase)
  {
    this.scene = scene;
    this.purchase = purchase;
  }

  @Override
  public void onAcknowledged(BillingResult result)
  {
    MenuLayer target;
    int i;
    if (result.getResponseCode() == BillingResponseCode.OK)
    {
      if (scene.consumables != null)
      {
        // Products are scanned from last to first, and consumables[i] decides for each matching
        // index whether a consume call comes before recording. If consumables is null, a
        // successful acknowledgement changes nothing.
        for (i = scene.productIds.length - 1; i >= 0; i--)
        {
          for (String id : purchase.getSkus())
          {
            if (id.equals(scene.productIds[i]))
            {
              if (scene.consumables[i])
              {
                // The consume result reaches ConsumeCallback, which reads scene and purchase back
                // through this object.
                scene.billing.consumePurchase(purchase.getPurchaseToken(), new ConsumeCallback(this));
              }
              else
              {
                scene.handlePurchase(purchase);
                scene.setState(3);
              }
              break;
            }
          }
        }
      }
    }
    else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED)
    {
      scene.setState(1);
    }
    else
    {
      int state;
      if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
      {
        scene.message = GameContext.getStrings().lookupString("iap_already_bought");
        state = 5;
      }
      else
      {
        Logger.log("acknowledgePurchase: " + result.getResponseCode() + ": " + result.getDebugMessage());
        scene.message = GameContext.getStrings().lookupString("ERROR_CONNECTION") + "\n(Error code: " + result.getResponseCode() + ", error message: " + result.getDebugMessage() + ")";
        state = 4;
      }
      target = scene;
      target.setState(state);
    }
  }
}
