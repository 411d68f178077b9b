/*
 * Handles the billing library's answer to a purchases query by passing one purchase back to the
 * BillingDataSource to be consumed. A response other than OK is only logged. Otherwise purchases
 * are scanned in list order, and the first one that lists any product in the source's
 * knownInappSkus goes to consumePurchase.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import online.dalvalor.billing.BillingDataSource;

/**
 * Answer of the in-app purchases query made to consume a purchase: each purchase of one of the
 * source's in-app products is consumed.
 */
public final class InAppPurchasesListener implements PurchasesResponseListener {
    public final BillingDataSource source;

    public InAppPurchasesListener(BillingDataSource source) {
        this.source = source;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e("BILLING", "Problem getting purchases: " + billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            for (String sku : purchase.getProducts()) {
                if (source.knownInappSkus.contains(sku)) {
                    source.consumePurchase(purchase);
                    // Returning here means at most one purchase is consumed per answer, even when
                    // several match.
                    return;
                }
            }
        }
        // Reached only when no purchase lists a known product, which includes an empty list.
        Log.e("BILLING", "Unable to consume SKU: " + source.knownInappSkus + " Sku not found.");
    }
}
