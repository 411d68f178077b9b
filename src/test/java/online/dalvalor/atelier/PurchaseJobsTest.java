/*
 * Tests the purchase screen Achats and what MainActivity does with its result. TestStore takes the
 * place of the billing client held by BillingDataSource and answers each request at once from
 * lists the test fills. The tests check the price on the button, a delivered purchase being
 * acknowledged then consumed then saved as "achat", the trial limit by days since installation,
 * and the restore of an older purchase through AncienAchatsThread. BillingDataSource.instance is
 * cleared before each test, so every Achats builds a fresh source.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.listeners.AncienAchatsThread;
import app.listeners.PurchaseRestoreListener;
import app.listeners.ResultHandler;
import com.android.billingclient.api.*;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import online.dalvalor.billing.BillingDataSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private final Context APP = RuntimeEnvironment.getApplication();
    /**
     * A minimal unacknowledged purchase of the product achat_atelier, state 0, token "jeton". Its
     * token shows up in TestStore.calls, and its purchaseTime gives the date expected when it is
     * restored.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"achat_atelier\",\"purchaseTime\":1700000000000,"
            + "\"purchaseState\":0,\"purchaseToken\":\"jeton\",\"acknowledged\":false}";
    /**
     * The same preferences file the app reads and writes.
     */
    private final SharedPreferences prefs = APP.getSharedPreferences("online.dalvalor.atelier.prefs", 0);

    /** The store's side in tests: it answers OK and hands out only what the test gave it. */
    static final class TestStore extends BillingClient {
        final List<Purchase> purchases = new ArrayList<>();
        final List<PurchaseHistoryRecord> history = new ArrayList<>();
        /**
         * Acknowledge and consume calls in the order they arrive, each with its purchase token.
         */
        final List<String> calls = new ArrayList<>();
        final List<SkuDetails> skus = new ArrayList<>();
        private static BillingResult ok() { return BillingResult.newBuilder().setResponseCode(0).build(); }
        @Override public int getConnectionState() { return 2; }
        @Override public BillingResult isFeatureSupported(String f) { return ok(); }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return ok(); }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok(); }
        /**
         * Logs the call, then answers OK right away, on the caller's thread, so the next step of
         * the purchase chain runs before this method returns.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            calls.add("acknowledge " + p.getPurchaseToken());
            l.onAcknowledgePurchaseResponse(ok());
        }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
            calls.add("consume " + p.getPurchaseToken());
            l.onConsumeResponse(ok(), p.getPurchaseToken());
        }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
        @Override public void endConnection() { }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        /**
         * The history answer is the history list, so only records the test added are found.
         */
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { l.onPurchaseHistoryResponse(ok(), history); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { l.onQueryPurchasesResponse(ok(), purchases); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { l.onSkuDetailsResponse(ok(), skus); }
        /**
         * Never reports setup. The tests call onBillingSetupFinished themselves when they want the
         * store to be ready.
         */
        @Override public void startConnection(BillingClientStateListener l) { }
        @Override public boolean isReady() { return true; }
    }

    /**
     * Inserts a subject into the app's store, so MainActivity starts with one.
     */
    void storeSubject() {
        app.user.User user = new app.user.User();
        user.lastName = "Martin";
        user.firstName = "Anne";
        user.birthDate = "1985-07-14";
        user.birthTime = "0945";
        user.city = "Lyon";
        user.latitude = 45.764;
        user.longitude = 4.8357;
        user.utcOffset = -1;
        user.insert(APP);
    }

    @Before
    public void freshBilling() {
        // The data source is a static singleton; clearing it keeps one test's client and listeners
        // out of the next.
        BillingDataSource.instance = null;
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during start-up, such as the menu state, before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Follows the options item id_buy into the purchase screen. */
    private static Achats openPurchase(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.id_buy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // MainActivity may start other screens first, so intents are skipped until the Achats one.
        while (!intent.getComponent().getClassName().equals(Achats.class.getName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        Achats achats = Robolectric.buildActivity(Achats.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return achats;
    }

    /** Puts the test store in the place of Play Billing's client behind the purchase screen. */
    private static TestStore store(Achats achats) throws Exception {
        TestStore store = new TestStore();
        // Replaces the client inside this screen's data source, so everything it sends afterwards
        // goes to the test store.
        java.lang.reflect.Field client = BillingDataSource.class.getField("billingClient");
        client.setAccessible(true);
        client.set(achats.billingSource, store);
        return store;
    }

    private static void close(MainActivity main, Achats achats) {
        achats.findViewById(R.id.id_ok).performClick();
        // OK sets returnCode 50. The result is then delivered to MainActivity as if Achats had
        // returned.
        assertEquals(50, shadowOf(achats).getResultIntent().getIntExtra("returnCode", 0));
        shadowOf(main).receiveResult(achats.getIntent(), shadowOf(achats).getResultCode(), shadowOf(achats).getResultIntent());
    }

    @Test
    public void purchaseTextHoldsDuringTheTrial() {
        String text = ((TextView) openPurchase(start()).findViewById(R.id.must_buy)).getText().toString();
        // While the trial runs, the text invites the user to keep using the app and does not say
        // the trial has ended.
        assertFalse(text.contains("terminée"));
        assertTrue(text.contains("continuer à utiliser"));
    }

    @Test
    public void withoutAStoreNoPriceShowsNothingIsBoughtAndClosingEndsTheApp() {
        MainActivity main = start();
        Achats achats = openPurchase(main);
        // With no store answer there is no price, so the label has nothing in parentheses.
        assertEquals("Acheter la version complète", ((TextView) achats.findViewById(R.id.achat1)).getText().toString());
        achats.findViewById(R.id.achat1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click reaches no real store, so nothing is marked purchased.
        assertFalse(achats.purchased);
        close(main, achats);
        assertFalse(prefs.getBoolean("achat", false));
        // Closing the purchase screen with nothing bought also finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDeliveredPurchaseIsAcknowledgedConsumedAndSaved() throws Exception {
        MainActivity main = start();
        Achats achats = openPurchase(main);
        TestStore store = store(achats);
        Purchase purchase = new Purchase(PURCHASE, "signature");
        store.purchases.add(purchase);
        // Plays the store's callback for a finished purchase.
        achats.billingSource.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase is acknowledged before it is consumed.
        assertEquals("[acknowledge jeton, consume jeton]", store.calls.toString());
        // A second idle lets the UI update posted after the consume run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("achat", false));
        TextView info = achats.findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(APP.getString(R.string.info_achat), info.getText().toString());
        close(main, achats);
        assertFalse(main.isFinishing());
        // Once the result is received, MainActivity hides the buy item and enables editing and
        // deleting subjects.
        assertFalse(main.optionsMenu.findItem(R.id.id_buy).isVisible());
        assertTrue(main.navMenu.findItem(R.id.id_modifier).isEnabled());
        assertTrue(main.navMenu.findItem(R.id.id_supprimer).isEnabled());
    }

    @Test
    public void theStoresPriceShowsOnTheBuyButton() throws Exception {
        Achats achats = openPurchase(start());
        // A SKU whose price is "2,99 €" for the product the screen sells.
        store(achats).skus.add(new SkuDetails("{\"productId\":\"achat_atelier\",\"type\":\"inapp\",\"price\":\"2,99 €\"}"));
        // Reporting setup as finished makes the source query SKU details, which the store answers
        // from the list.
        achats.billingSource.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Acheter la version complète (2,99 €)", ((TextView) achats.findViewById(R.id.achat1)).getText().toString());
    }

    private static String daysAgo(int days) {
        // 86400000L is one day in milliseconds. The long literal matters: 40 days is 3,456,000,000
        // ms, past the largest int.
        return new SimpleDateFormat("ddMMyyyy", Locale.FRANCE).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private boolean purchaseScreenAfterInstall(int days, boolean paid) {
        prefs.edit().putString("installation", daysAgo(days)).putBoolean("achat", paid).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads every intent the launch started and reports whether the purchase screen was one of
        // them.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(Achats.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void theTrialEndsAfterFifteenDaysForAnUnpaidApp() {
        // Sixteen days unpaid opens the purchase screen, fifteen does not, and a paid app never
        // does.
        assertTrue(purchaseScreenAfterInstall(16, false));
        assertFalse(purchaseScreenAfterInstall(15, false));
        assertFalse(purchaseScreenAfterInstall(40, true));
    }

    @Test
    public void anOlderPurchaseIsRestored() throws Exception {
        storeSubject();
        prefs.edit().putBoolean("Valide", true).commit();
        // Registers a service for the billing bind intent so it resolves. Start-up then starts the
        // bind, and its action can be checked.
        ResolveInfo play = new ResolveInfo();   // a Play Store to bind to, so the start's history query shows
        play.serviceInfo = new ServiceInfo();
        play.serviceInfo.packageName = "com.android.vending";
        play.serviceInfo.name = "Billing";
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(APP.getPackageManager()).addResolveInfoForIntent(billing, play);
        MainActivity main = start();
        assertEquals(billing.getAction(), shadowOf(main.getApplication()).getNextStartedService().getAction());
        assertFalse(prefs.getBoolean("achat", false));
        // Builds the restore thread by hand and sets the test store into its billing field, then
        // plays the setup callback directly.
        AncienAchatsThread thread = new AncienAchatsThread(main, prefs, new ResultHandler(main));
        TestStore store = new TestStore();
        store.history.add(new PurchaseHistoryRecord(PURCHASE, "signature"));
        thread.billing = store;
        new PurchaseRestoreListener(thread).onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
        shadowOf(Looper.getMainLooper()).idle();
        // The expected restore date, formatted as dd/MM/yyyy in the default time zone from the
        // record's purchaseTime.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(1700000000000L));
        assertTrue(prefs.getBoolean("achat", false));
        assertEquals(date, prefs.getString("date_achat", ""));
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        // The restore is announced in a dialog that quotes that date.
        assertEquals("Votre achat effectué le " + date + " a été restauré.", text.getText().toString());
        // After the restore, the buy item is hidden just as after a new purchase.
        assertFalse(main.optionsMenu.findItem(R.id.id_buy).isVisible());
    }
}
