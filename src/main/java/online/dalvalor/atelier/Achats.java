/*
 * Purchase screen for the single product "achat_atelier". On creation it makes sure one shared
 * BillingDataSource exists, then wires a close button that returns the purchased flag and a buy
 * button handled by ActionClickListener. It observes the billing LiveData streams: product-details
 * and purchase events through AchatsObserver, the price mapped from SkuDetails, and the purchase
 * state mapped through SwitchCallback, both of these through AchatsObserver2. Back presses are
 * ignored, so leaving through the close button is what sets the result.
 */
package online.dalvalor.atelier;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.SkuDetails;

import app.listeners.AchatsObserver2;
import app.listeners.SwitchCallback;
import app.listeners.ActionClickListener;
import app.listeners.AchatsObserver;

import online.dalvalor.billing.BillingDataSource;

public class Achats extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * These ids reach BillingDataSource only when this activity creates the shared instance; an
     * existing instance is reused as it is.
     */
    public final String[] productIds = { "achat_atelier" };
    public BillingDataSource billingSource;
    public boolean pendingPurchase;
    /**
     * Reset to false on each creation and read when the close button builds its result.
     */
    public boolean purchased;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.achats);

        getApplicationContext();

        purchased = false;

        Application application = getApplication();
        String[] products = this.productIds;
        // instance partagée, créée une seule fois
        if (BillingDataSource.instance == null) {
            synchronized (BillingDataSource.class) {
                if (BillingDataSource.instance == null) {
                    BillingDataSource.instance = new BillingDataSource(application, products);
                }
            }
        }
        BillingDataSource bds = BillingDataSource.instance;
        billingSource = bds;
        if (bds == null) return;

        Button mOK = findViewById(R.id.id_ok);
        mOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg = "bouton fermer - achat = " +   purchased;
                Log.i("CONSOLE", msg);
                // The launching intent is reused as the result, carrying mAchats and returnCode
                // 50; on API 26 and up the URI grant flags are cleared before it is returned.
                Intent result = getIntent();
                result.putExtra("mAchats", purchased);
                result.putExtra("returnCode", 50);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    result.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                setResult(android.app.Activity.RESULT_OK, result);
                finish();
            }
        });

        Button mAchat = findViewById(R.id.achat1);
        ActionClickListener listener = new ActionClickListener(0, this);
        mAchat.setOnClickListener(listener);

        AchatsObserver onQueryProductDetailsResponse = new AchatsObserver(this, 0);
        BillingDataSource source = billingSource;
        LiveData productsWithProductDetails = source.productDetailsEvent;
        productsWithProductDetails.observe(this, onQueryProductDetailsResponse);

        // The map lookup uses the literal product id, which must match the entry in productIds for
        // this LiveData to exist.
        LiveData response = (LiveData) source.detailsByProduct.get("achat_atelier");
        // Each SkuDetails is mapped to its price string, which AchatsObserver2 receives with
        // selector 1.
        androidx.arch.core.util.Function<SkuDetails, String> sph2 = SkuDetails::getPrice;
        LiveData productPriceLiveData = Transformations.map(response, sph2);
        AchatsObserver2 onProductPriceReady = new AchatsObserver2(this, 1);
        productPriceLiveData.observe(this, onProductPriceReady);

        AchatsObserver onQueryPurchasesResponse = new AchatsObserver(this, 1);
        source.purchasesEvent.observe(this, onQueryPurchasesResponse);

        LiveData contains = (LiveData) source.purchasedByProduct.get("achat_atelier");
        // The per-product purchase state is mapped through SwitchCallback with selector 3 before
        // it reaches AchatsObserver2 with selector 0.
        SwitchCallback sph = new SwitchCallback(3);
        LiveData purchaseLiveData = Transformations.map(contains, sph);
        AchatsObserver2 isPurchased = new AchatsObserver2(this, 0);
        purchaseLiveData.observe(this, isPurchased);

    }

    /**
     * Left empty, so the back key does nothing and no result is set through it.
     */
    @Override
    public final void onBackPressed() {
    }
}
