/*
 * Hears the end of BillingManager.restorePurchases: onRestored receives the message to show.
 */
package billing.ui;

public interface RestoreListener
{
  void onRestored(String message);
}
