// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.AESObfuscator,
// which no package registry serves. The stand-in licence client never stores a response, so it
// obfuscates nothing.
package licensing;

public class SaltedObfuscator {
    public SaltedObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
