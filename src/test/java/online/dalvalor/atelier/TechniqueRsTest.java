/*
 * Tests the solar-return screen, which looks for the instant in the requested year when the Sun
 * comes back to its natal longitude and dates it in the zone of the return's place. subject()
 * writes a Lyon-born user to the database and returns its row id. solarReturn() starts TechniqueRs
 * with the extras of a new return for that id and finishes setup(), so every result is ready. The
 * cases cover a natal Sun on either side of 0° Aries, a return after midnight, a fractional
 * western zone, a famous person, and rows that do not exist.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.user.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search for the solar return's instant and its time zone; a missing return or subject. */
@RunWith(RobolectricTestRunner.class)
public class TechniqueRsTest {

    /** A subject born in Lyon (UTC+1, no summer time) at the given local hour. */
    private static long subject(int day, int month, int year, int hour) {
        User user = new User();
        // The last name carries the birth date, so subjects made in one test get different names.
        user.lastName = "Test" + year + month + day; user.firstName = "Jean"; user.gender = "H";
        // The time is written as HHMM, so hour 3 becomes "0300".
        user.birthDate = String.format("%d-%02d-%02d", year, month, day); user.birthTime = String.format("%02d00", hour);
        user.country = "France"; user.city = "Lyon"; user.latitude = 45.764; user.longitude = 4.8357; user.utcOffset = -1;
        return user.insert(RuntimeEnvironment.getApplication());
    }

    /** TechniqueRs as MainActivity starts it for a new return (code 15). */
    private static TechniqueRs solarReturn(int natalType, long id, int year, double latitude, double longitude, double dtu) {
        // dtu_rs uses the stored sign: Lyon is -1, London 0 and a zone three and a half hours west
        // of UT is 3.5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechniqueRs.class).putExtra("latitude_rs", latitude).putExtra("longitude_rs", longitude)
                .putExtra("dtu_rs", dtu).putExtra("ete_rs", 0.0).putExtra("annee_rs", year).putExtra("age_rs", 30)
                .putExtra("type_natif", natalType).putExtra("id_user", id);
        return Robolectric.buildActivity(TechniqueRs.class, intent).setup().get();
    }

    @Test
    public void theSearchFindsTheReturnOfThatYearAcrossZeroAries() {
        // Natal Sun at 0.2°: on the start day (21 March 2020) the Sun is at 0.8°, the day before at 359.8°.
        TechniqueRs after = solarReturn(1, subject(21, 3, 1990, 3), 2020, 45.764, 4.8357, -1);
        assertEquals(2020, after.revolution.year);
        assertEquals(3, after.revolution.month);
        // The Sun must match its natal longitude within 0.003°, about 11 seconds of arc.
        assertEquals(after.natal.positions[0], after.revolution.positions[0], 0.003);
        // Natal Sun at 359.9°, start day's Sun at 0.8°: the return is on 20 March at 2h local.
        TechniqueRs before = solarReturn(1, subject(21, 3, 1991, 2), 2020, 45.764, 4.8357, -1);
        assertEquals(20, before.revolution.day);
        assertEquals(2, before.revolution.hour);
        assertEquals(before.natal.positions[0], before.revolution.positions[0], 0.003);
    }

    @Test
    public void aReturnPastTheNextMidnightIsDatedThatDay() {
        // Born at 22h UT; in 2020 the Sun comes back on 11 January, shown at London (UTC+0) on that day.
        TechniqueRs rs = solarReturn(1, subject(10, 1, 1990, 23), 2020, 51.5, -0.12, 0);
        assertEquals(11, rs.revolution.day);
        assertTrue(rs.html, rs.html.contains("Révolution en date du 11 janvier 2020 à 05H"));
        assertEquals(rs.natal.positions[0], rs.revolution.positions[0], 0.003);
    }

    @Test
    public void aMissingReturnClosesTheScreenAndAMissingSubjectLeavesNothingToDraw() {
        Intent stored = new Intent(RuntimeEnvironment.getApplication(), TechniqueRs.class).putExtra("id_rs", 99L);
        assertTrue(Robolectric.buildActivity(TechniqueRs.class, stored).setup().get().isFinishing());
        // Natal type 1 with id 99 points to no stored subject, so there is no chart and the draw
        // item is refused.
        assertFalse(shadowOf(solarReturn(1, 99, 2020, 45.764, 4.8357, -1)).clickMenuItem(R.id.carte_rs));
    }

    @Test
    public void aFractionalZoneWestOfGreenwichShiftsByItsMinutesAndIsNamed() {
        // St. John's, Newfoundland: UTC-3:30.
        TechniqueRs rs = solarReturn(1, subject(17, 5, 1990, 14), 2020, 47.56, -52.71, 3.5);
        assertEquals(rs.natal.positions[0], rs.revolution.positions[0], 0.003);
        assertTrue(rs.html.contains("Fuseau horaire: UTC - 3</li>"));
    }

    @Test
    public void aFamousPersonsReturnIsCountedNotSavedAndPrints() {
        // Natal type 2 takes id 1 as a famous person, Victor, and not as a stored subject.
        TechniqueRs rs = solarReturn(2, 1, 2020, 48.8566, 2.3522, -1);
        assertTrue(rs.html.contains("de Victor</h1>"));
        // Instead of saving a row, the return adds one to the "test_rs" counter in the app's
        // preferences, so a single run leaves 1.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).getInt("test_rs", 0));
        assertTrue(shadowOf(rs).clickMenuItem(R.id.print));
    }
}
