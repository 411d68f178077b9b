// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.ServerManagedPolicy,
// which no package registry serves. It only keeps its arguments and caches no licence.
package licensing;

import android.content.Context;

public class LicensePolicy {
    /** LVL's Policy.LICENSED, Policy.NOT_LICENSED and Policy.RETRY. */
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;

    public final Context context;
    public final SaltedObfuscator obfuscator;

    public LicensePolicy(Context context, SaltedObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
