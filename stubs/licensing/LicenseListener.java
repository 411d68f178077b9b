// Stand-in for the Play Licensing library's (LVL) com.google.android.vending.licensing.LicenseCheckerCallback,
// which no package registry serves. Used with the other stand-ins of this folder.
package licensing;

public interface LicenseListener {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
