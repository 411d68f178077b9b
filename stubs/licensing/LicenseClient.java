// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.LicenseChecker,
// which no package registry serves. It always refuses, as the licensing server answers for an app it
// does not know: every check ends in dontAllow(NOT_LICENSED).
package licensing;

import android.content.Context;

public class LicenseClient {
    public final Context context;
    public final LicensePolicy policy;

    public LicenseClient(Context context, LicensePolicy policy) {
        this.context = context;
        this.policy = policy;
    }

    public synchronized void checkAccess(LicenseListener callback) {
        callback.dontAllow(LicensePolicy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
