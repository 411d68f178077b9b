// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.LicenseChecker,
// which no package registry serves. It always refuses, as the licensing server answers for an app it
// does not know: every check ends in dontAllow(NOT_LICENSED).
package licensing;

import android.content.Context;

public class LicenseClient {
    public LicenseClient(Context context, LicensePolicy policy) {
    }

    public synchronized void checkAccess(LicenseListener callback) {
        // Calls back at once on the caller's thread; LVL's server check answers later.
        callback.dontAllow(LicensePolicy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
