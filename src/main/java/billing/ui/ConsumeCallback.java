/*
 * Finishes a consumable purchase once the consume call returns, using the scene and purchase held
 * by the AcknowledgeCallback that started it. Success records the purchase and shows state 3. A
 * cancel returns to the list, and already-owned and other codes set the scene's message and show
 * state 5 or 4.
 */
package billing.ui;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

import billing.ConsumeListener;
import jp.ne.valrevex.util.andr_applet.GameContext;
import log.Logger;

class ConsumeCallback implements ConsumeListener
{
  final AcknowledgeCallback callback;

  ConsumeCallback(AcknowledgeCallback acknowledgeCallback)
  {
    this.callback = acknowledgeCallback;
  }

  @Override
  public void onConsumed(BillingResult result, String purchaseToken)
  {
    MenuLayer target;
    int state;
    if (result.getResponseCode() == BillingResponseCode.OK)
    {
      // handlePurchase fills the scene's message before state 3 displays it.
      this.callback.scene.handlePurchase(this.callback.purchase);
      state = 3;
      target = callback.scene;
    }
    else
    {
      if (result.getResponseCode() == BillingResponseCode.USER_CANCELED)
      {
        // Returns at once because this branch sets its own state and leaves target unassigned.
        callback.scene.setState(1);
        return;
      }
      else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
      {
        callback.scene.message = GameContext.getStrings().lookupString("iap_already_bought");
        state = 5;
        target = callback.scene;
      }
      else
      {
        // The code and debug text are logged and also appended to the shown message.
        Logger.log("consumePurchase: " + result.getResponseCode() + ": " + result.getDebugMessage());
        callback.scene.message = GameContext.getStrings().lookupString("ERROR_CONNECTION") + "\n(Error code: " + result.getResponseCode() + ", error message: " + result.getDebugMessage() + ")";
        state = 4;
        target = callback.scene;
      }
    }
    target.setState(state);
  }
}
