package app.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.HandlerThread;

public final class AncienAchatsThread extends HandlerThread
{
	public String message;
    public SharedPreferences.Editor preferencesEditor ;
    public final ResultHandler<String> resultCallback ;

    public f1.b_2 billing ;
    public Activity activity ;

    public AncienAchatsThread(Activity activity, SharedPreferences preferences, StringResultHandler result)
    {
		super("AnciensAchats");

		resultCallback = result ;

        this.activity = activity ;

        preferencesEditor = preferences.edit();
		f1.c listener = new PurchaseRestoreListener(this) ;

		if (activity == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		} else {
			androidx.activity.k_2 purchasesListener = new androidx.activity.k_2();
            billing = new f1.b_2(true, activity, purchasesListener);
			billing.q(listener);
		}
	}
}
