// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.ServerManagedPolicy,
// which no package registry serves. It caches no licence.
package licensing;

import android.content.Context;

public class LicensePolicy {
    /** LVL's Policy.NOT_LICENSED. */
    public static final int NOT_LICENSED = 0x0231;

    public LicensePolicy(Context context, SaltedObfuscator obfuscator) {
    }
}
