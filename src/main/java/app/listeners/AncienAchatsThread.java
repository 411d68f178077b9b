/*
 * Holds the state used to restore an earlier purchase: a named HandlerThread, a billing client, a
 * preferences editor, a result sink and a message slot. The constructor builds the client and
 * starts its connection. PurchaseRestoreListener reads and fills these fields once setup finishes.
 */
package app.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

public final class AncienAchatsThread extends HandlerThread
{
	public String message;
    public SharedPreferences.Editor preferencesEditor ;
    public final MessageSink<String> resultCallback ;

    public BillingClient billing ;
    public Activity activity ;

    public AncienAchatsThread(Activity activity, SharedPreferences preferences, MessageSink<String> result)
    {
		super("AnciensAchats");

		resultCallback = result ;

        this.activity = activity ;

        preferencesEditor = preferences.edit();
		BillingClientStateListener listener = new PurchaseRestoreListener(this) ;

		if (activity == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		} else {
			// Purchase updates are dropped by this empty listener; only the history query in
			// PurchaseRestoreListener reports anything.
			PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {};
            billing = BillingClient.newBuilder(activity).setListener(purchasesListener).enablePendingPurchases().build();
			// billing is assigned before startConnection, so PurchaseRestoreListener finds it set
			// when setup finishes.
			billing.startConnection(listener);
		}
	}
}
