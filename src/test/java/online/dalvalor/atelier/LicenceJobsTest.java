/*
 * Checks the licence flow of MainActivity and the Avertissement warning screen, through the app's
 * preferences file that holds the Valide flag and the last_check date. Each test starts
 * MainActivity with a stored subject, lets it run its check, and then looks among the activities
 * it started for the warning. The tests cover a refusal, the retries after a retry answer, and the
 * ninety-day recheck of an app already validated.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import licensing.LicenseClient;
import licensing.LicenseListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the same file the app reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("online.dalvalor.atelier.prefs", 0);

    /**
     * Storing a subject before the start keeps MainActivity off the path it takes for an empty
     * database.
     */
    private MainActivity startWithASubject() {
        app.user.User user = new app.user.User();
        user.lastName = "Martin";
        user.firstName = "Anne";
        user.birthDate = "1985-07-14";
        user.birthTime = "0945";
        user.latitude = 45.764;
        user.longitude = 4.8357;
        user.insert(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads, and so consumes, every started intent up to the first one aimed at Avertissement, and
     * returns null when none is left; intents read before it are lost to later calls.
     */
    private static Intent warning(MainActivity main) {
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(Avertissement.class.getName())) return next;
        }
        return null;
    }

    /**
     * Gives the date as yyyyMMdd, the format last_check is stored in. The L suffix keeps the
     * product in long: 91 days is 7,862,400,000 ms, beyond the int range.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void aRefusedLicenceOpensTheWarningWhoseCloseEndsTheApp() {
        // Under the test runner the real check refuses, and the warning opens with flag_retry
        // false.
        MainActivity main = startWithASubject();
        Intent intent = warning(main);
        assertFalse(intent.getBooleanExtra("flag_retry", true));
        Avertissement screen = Robolectric.buildActivity(Avertissement.class, intent).setup().get();
        assertEquals(app.getString(R.string.licence_refusee),
                ((TextView) screen.findViewById(R.id.message_avertissement)).getText().toString());
        screen.findViewById(R.id.id_bt_fermer).performClick();
        // Closing the warning returns -5000; once MainActivity gets that result it finishes and
        // Valide is false.
        assertEquals(-5000, shadowOf(screen).getResultIntent().getIntExtra("returnCode", 0));
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(main.isFinishing());
        assertFalse(prefs.getBoolean("Valide", false));
    }

    @Test
    public void theWarningShowsTheMessageItIsGiven() {
        Intent intent = new Intent(app, Avertissement.class).putExtra("message", "disque plein");
        Avertissement screen = Robolectric.buildActivity(Avertissement.class, intent).setup().get();
        // A given message is shown after the pb_fin text and a line break.
        assertEquals(app.getString(R.string.pb_fin) + "\ndisque plein",
                ((TextView) screen.findViewById(R.id.message_avertissement)).getText().toString());
    }

    @Test
    public void aRetryAnswerIsAskedAgainFiveTimesBeforeTheWarning() {
        MainActivity main = startWithASubject();
        warning(main);
        final int[] asked = {0};
        // Replaces the checker with one that counts its calls and always answers dontAllow with a
        // fixed reason code; a new LicenseCallback is bound before checkLicense runs.
        main.licenseChecker = new LicenseClient(main, null) {
            @Override public synchronized void checkAccess(LicenseListener callback) {
                asked[0]++;
                callback.dontAllow(0x0123);
            }
        };
        main.licenseCallback = main.new LicenseCallback();
        main.checkLicense();
        // Five calls are made in all before the warning opens, this time with flag_retry true.
        assertEquals(5, asked[0]);
        assertTrue(warning(main).getBooleanExtra("flag_retry", false));
    }

    @Test
    public void aValidatedAppIsCheckedAgainAfterNinetyDays() {
        // A validation 91 days old is past the ninety-day limit, so startup checks again; allowing
        // then writes today's date to last_check.
        prefs.edit().putBoolean("Valide", true).putString("last_check", daysAgo(91)).commit();
        MainActivity main = startWithASubject();
        assertNotNull(warning(main));
        main.licenseCallback.allow(0x0100);
        assertEquals(daysAgo(0), prefs.getString("last_check", ""));
    }

    @Test
    public void aValidatedAppIsNotCheckedWithinNinetyDays() {
        // At 89 days no check runs, so no warning is started.
        prefs.edit().putBoolean("Valide", true).putString("last_check", daysAgo(89)).commit();
        assertNull(warning(startWithASubject()));
    }
}
