// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.AESObfuscator,
// which no package registry serves. It only keeps its arguments: the stand-in licence client never
// stores a response.
package licensing;

public class SaltedObfuscator {
    public final byte[] salt;
    public final String applicationId;
    public final String deviceId;

    public SaltedObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
