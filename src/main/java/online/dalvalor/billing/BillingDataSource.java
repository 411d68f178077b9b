/*
 * Keeps one Play Billing client for the in-app products and shows their details and purchase state
 * as LiveData. The constructor creates one empty LiveData per product and starts connecting. When
 * setup succeeds, it asks for product details and for current purchases. Every purchase list,
 * whether from the refresh or from onPurchasesUpdated, goes through processPurchases. That method
 * sets each product's SkuState and acknowledges new purchases, and consumePurchase makes a product
 * buyable again. Results arrive on billing callbacks and are published with postValue.
 */
package online.dalvalor.billing;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.listeners.DispatchListener;

/**
 * The app's side of Play Billing: one client for the whole app. It connects, reads the details of
 * the in-app products, follows their purchase state, acknowledges new purchases and consumes them.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Static slot for a shared instance; this class never assigns it.
     */
    public static BillingDataSource instance;

    /**
     * Created once in the constructor and used for every query, acknowledgement and consumption.
     */
    public final BillingClient billingClient;
    /**
     * Fixed-size list backed by the constructor's array.
     */
    public final List<String> knownInappSkus;
    /** The app sells no subscription. */
    public final List<String> subscriptionSkus = new ArrayList<>();
    /** Details (title, price) of each in-app product, once the store has answered. */
    public final Map<String, MutableLiveData<SkuDetails>> detailsByProduct = new HashMap<>();
    /** Purchase state of each in-app product. */
    public final Map<String, MutableLiveData<SkuState>> purchasedByProduct = new HashMap<>();
    /** The products of each purchase just consumed. */
    public final MutableLiveData<List<String>> productDetailsEvent = new MutableLiveData<>();
    /** True while a billing flow is in progress. */
    public final MutableLiveData<Boolean> purchasesEvent = new MutableLiveData<>(Boolean.FALSE);
    /**
     * Purchases whose consumption has been sent and not yet answered; consumePurchase uses it so
     * each purchase is consumed only once at a time.
     */
    public final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    /**
     * SkuState runs from nothing bought, through payment pending and bought, to bought and
     * acknowledged.
     */
    public enum SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    public BillingDataSource(Application application, String[] inappSkus) {
        knownInappSkus = Arrays.asList(inappSkus);
        for (String sku : knownInappSkus) {
            // The LiveData exist before the store answers, so observers can attach at once and get
            // a value later.
            detailsByProduct.put(sku, new MutableLiveData<>());
            purchasedByProduct.put(sku, new MutableLiveData<>());
        }
        // Passing this as listener routes every purchase flow result to onPurchasesUpdated;
        // pending purchases are enabled, which is why SKU_STATE_PENDING can occur.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // Connection is asynchronous, and no query can run before onBillingSetupFinished reports
        // OK.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.i("BILLING", "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Any setup code other than OK leaves details and states unqueried.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetailsAsync();
            refreshPurchasesAsync();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; nothing here reconnects.
        Log.i("BILLING", "onBillingServiceDisconnected");
    }

    public void querySkuDetailsAsync() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkusList(knownInappSkus).build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A failed or empty answer leaves every details LiveData as it was.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            Log.e("BILLING", "Problem getting SkuDetails: " + billingResult.getDebugMessage());
            return;
        }
        for (SkuDetails details : skuDetailsList) {
            MutableLiveData<SkuDetails> liveData = detailsByProduct.get(details.getSku());
            // Details for a product not listed at construction are dropped.
            if (liveData != null) {
                liveData.postValue(details);
            }
        }
    }

    public void refreshPurchasesAsync() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e("BILLING", "Problem getting purchases: " + billingResult.getDebugMessage());
            } else {
                // The full known list is passed, so a product no purchase mentions is reset to
                // SKU_STATE_UNPURCHASED.
                processPurchases(purchases, knownInappSkus);
            }
        });
        // The subscription query result goes to DispatchListener with code 3.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new DispatchListener(3, this));
    }

    /**
     * Sets the state of each product from the purchases and acknowledges the purchases not yet
     * acknowledged; the products of skusToUpdate that no purchase names become unpurchased.
     */
    public void processPurchases(List<Purchase> purchases, List<String> skusToUpdate) {
        // Collects the known products some purchase names, so the rest can be reset at the end.
        Set<String> updatedSkus = new HashSet<>();
        if (purchases != null) {
            for (final Purchase purchase : purchases) {
                for (String sku : purchase.getProducts()) {
                    // Unknown products are logged and left out of updatedSkus.
                    if (purchasedByProduct.get(sku) == null) {
                        Log.e("BILLING", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                        continue;
                    }
                    updatedSkus.add(sku);
                }
                // Runs for every purchase, and setSkuState ignores products that have no LiveData.
                setSkuStateFromPurchase(purchase);
                // With known products a and b and one unacknowledged PURCHASED purchase of a: a
                // becomes SKU_STATE_PURCHASED, is acknowledged, and on OK turns
                // SKU_STATE_PURCHASED_AND_ACKNOWLEDGED, while b becomes SKU_STATE_UNPURCHASED.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    // The acknowledgement answers later, after this method has returned; on
                    // failure the state stays SKU_STATE_PURCHASED.
                    billingClient.acknowledgePurchase(params, billingResult -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (String sku : purchase.getProducts()) {
                                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                            }
                        } else {
                            Log.e("BILLING", "Error acknowledging purchase: " + billingResult.getDebugMessage());
                        }
                    });
                }
            }
        }
        // A null list, as onPurchasesUpdated passes, resets nothing, so products absent from an
        // update keep their state.
        if (skusToUpdate != null) {
            for (String sku : skusToUpdate) {
                if (!updatedSkus.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    public void setSkuStateFromPurchase(Purchase purchase) {
        SkuState state;
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PENDING:
                state = SkuState.SKU_STATE_PENDING;
                break;
            case Purchase.PurchaseState.PURCHASED:
                state = purchase.isAcknowledged() ? SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED : SkuState.SKU_STATE_PURCHASED;
                break;
            // Any purchase state other than pending or purchased maps to unpurchased.
            default:
                state = SkuState.SKU_STATE_UNPURCHASED;
        }
        for (String sku : purchase.getProducts()) {
            setSkuState(sku, state);
        }
    }

    public void setSkuState(String sku, SkuState state) {
        MutableLiveData<SkuState> liveData = purchasedByProduct.get(sku);
        if (liveData != null) {
            // postValue can be called from any thread, and the main thread sees only the latest
            // value.
            liveData.postValue(state);
        }
    }

    /**
     * Consumes the purchase, so the product can be bought again; the consumed products are then
     * posted to productDetailsEvent.
     */
    public void consumePurchase(final Purchase purchase) {
        // A second call for a purchase still in the set returns without sending another consume.
        if (purchaseConsumptionInProcess.contains(purchase)) {
            return;
        }
        purchaseConsumptionInProcess.add(purchase);
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            // Removed before the result is checked, so a failed consume can be tried again.
            purchaseConsumptionInProcess.remove(purchase);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The consumed products are posted first, then each is set back to unpurchased so
                // it can be bought again.
                productDetailsEvent.postValue(purchase.getProducts());
                for (String sku : purchase.getProducts()) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            } else {
                Log.e("BILLING", "Error while consuming: " + billingResult.getDebugMessage());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    // Unlike refreshPurchasesAsync, this passes no list of products to reset.
                    processPurchases(purchases, null);
                    break;
                }
                Log.d("BILLING", "Null Purchase List Returned from OK response!");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("BILLING", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("BILLING", "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                Log.d("BILLING", "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
        // Every result, including cancel and error, ends the in-progress flag.
        purchasesEvent.postValue(Boolean.FALSE);
    }
}
