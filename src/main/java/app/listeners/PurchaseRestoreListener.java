/*
 * Restores an earlier in-app purchase once the billing client of an AncienAchatsThread connects.
 * After a successful setup it asks for the in-app purchase history. The first record holding
 * product "achat_atelier" saves a purchase flag, its date and a checked flag in preferences, then
 * sends a message carrying the date to the thread's result sink. A null history or a failed query
 * sends "ko" instead.
 */
package app.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final public class PurchaseRestoreListener implements BillingClientStateListener
{
    public final AncienAchatsThread thread ;

    public PurchaseRestoreListener(AncienAchatsThread thread)
    {
        this.thread = thread ;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        // 0 is BillingResponseCode.OK; a failed setup sends nothing to the sink.
        if (billingResult.getResponseCode() == 0)
        {
            PurchaseHistoryResponseListener fListener = new PurchaseHistoryResponseListener()
            {
                public final void onPurchaseHistoryResponse(final BillingResult result, final List<PurchaseHistoryRecord> history)
                {
                    if (result.getResponseCode() == 0 )
                    {
                        if (history == null)
                        {
                            thread.resultCallback.error("ko");
                        }
                        else
                        {
                            // If no record holds the product, the loop ends without any callback.
                            for (final PurchaseHistoryRecord rec : history)
                            {
								int index ;
								List<String> products = rec.getProducts();
                                index = 0 ;

								for (index=0 ; index < products.size() ; index++)
								{
									if (products.get(index).equals("achat_atelier"))
									{
										thread.preferencesEditor.putBoolean("achat",true);

										long date = rec.getPurchaseTime() ;

										// Formats the purchase time, in milliseconds since the
										// epoch, as dd/MM/yyyy in the device's default time zone.
										DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
										String dateString = dateFormat.format(new Date(date));

										thread.message = "Votre achat effectué le "+dateString+" a été restauré.";
										thread.preferencesEditor.putString("date_achat", dateString);
										thread.preferencesEditor.putBoolean("already_checked",true);
										// apply queues the three values for writing without
										// blocking.
										thread.preferencesEditor.apply();
										thread.resultCallback.error(thread.message);
										// Stops at the first match, so later records are not
										// examined.
										return ;
									}

								}
                            }
                        }
                    }
                    else
                    {
                        thread.resultCallback.error("ko");
                    }
                }
            };
            BillingClient handle = thread.billing  ;
            String productType = "inapp";
            handle.queryPurchaseHistoryAsync(productType, fListener);
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
    }
}
