/*
 * Compares ChartCalculator's output with reference values: body longitudes, sidereal time, cusps
 * for nine house systems, retrograde signs, the aspect table and the monthly ephemeris HTML.
 * chartAt casts a chart at fixed Paris coordinates with an offset in hours, where local time with
 * -1 gives UT one hour earlier. The static houses takes a system number, an angle, a latitude and
 * the obliquity, and returns twelve cusps. In that array index 0 is the first cusp and 9 the
 * tenth. The aspect test rewrites the orb database, and its last assertion depends on that change.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aspects.AspectTables;

/**
 * Reference values: Meeus, Astronomical Algorithms (examples 12.b, 25.a, 33.a, 47.a, in TD, here
 * taken one minute earlier in UT), the great conjunction of Jupiter and Saturn at 0°29' Aquarius on
 * 2020 Dec 21 near 18h UT, Raphael's Tables of Houses for London (51°32' N), the retrograde periods
 * of Mercury (2020 Feb 17 - Mar 10) and Mars (2020 Sep 9 - Nov 13).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartCalculatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ChartData chartAt(int day, int month, int year, int hour, int minute, double utcOffset) {
        ChartCalculator calculator = new ChartCalculator(context);
        calculator.calculate(day, month, year, hour, minute, 48.85, 2.35, utcOffset, 0, 1, false);
        return calculator.chart;
    }

    @Test
    public void bodiesMatchPublishedPositions() {
        // Each instant is one minute before midnight UT, and the tolerance differs by body index.
        assertEquals(199.90895, chartAt(12, 10, 1992, 23, 59, 0).positions[0], 0.02);
        assertEquals(133.16727, chartAt(11, 4, 1992, 23, 59, 0).positions[1], 0.05);
        assertEquals(313.08102, chartAt(19, 12, 1992, 23, 59, 0).positions[3], 0.05);
        // Paris in winter: 19h local with utcOffset -1 is 18h UT.
        ChartData conjunction = chartAt(21, 12, 2020, 19, 0, -1);
        assertEquals(300.48, conjunction.positions[5], 0.05);
        assertEquals(300.48, conjunction.positions[6], 0.05);
    }

    @Test
    public void siderealTimeAtGreenwich() {
        ChartCalculator calculator = new ChartCalculator(context);
        calculator.calculate(10, 4, 1987, 19, 21, 51.5, 0, 0, 0, 1, false);
        // 8h34m57.0896s as decimal hours; the 0.0005 h tolerance is 1.8 seconds.
        assertEquals(8 + 34 / 60.0 + 57.0896 / 3600.0, calculator.chart.siderealTime, 0.0005);
    }

    @Test
    public void placidusCuspsMatchRaphaelsLondonTable() {
        // With system 1 and angle 0, the tenth cusp lands at 0°. The Ascendant is checked more
        // tightly than the intermediate cusps.
        double[] cusps = ChartCalculator.houses(1, 0, 51.5333, 23.44);
        assertEquals(0, cusps[9], 0.01);
        assertEquals(30 + 9, cusps[10], 0.75);
        assertEquals(60 + 22, cusps[11], 0.75);
        assertEquals(90 + 26 + 36 / 60.0, cusps[0], 0.05);
        assertEquals(120 + 12, cusps[1], 0.75);
        assertEquals(150 + 3, cusps[2], 0.75);
    }

    @Test
    public void houseSystemsDifferWhereTheyShould() {
        double[][] paris = new double[9][];
        for (int system = 0; system <= 8; system++) paris[system] = ChartCalculator.houses(system, 45, 48.85, 23.44);
        // Systems 1 to 5 must share the first and tenth cusps yet differ pairwise by more than
        // half a degree at the eleventh.
        for (int a = 1; a <= 5; a++) {
            assertEquals(paris[1][0], paris[a][0], 1e-9);
            assertEquals(paris[1][9], paris[a][9], 1e-9);
            for (int b = a + 1; b <= 5; b++) assertTrue(Math.abs(paris[a][10] - paris[b][10]) > 0.5);
        }
        // System 0 matches system 1 at the eleventh cusp. Systems 6 and 8 move the tenth, and
        // system 7 keeps the tenth but moves the first.
        assertEquals(paris[1][10], paris[0][10], 1e-9);
        assertTrue(Math.abs(paris[6][9] - paris[1][9]) > 1);
        assertEquals(paris[1][9], paris[7][9], 1e-9);
        assertTrue(Math.abs(paris[7][0] - paris[1][0]) > 1);
        assertTrue(Math.abs(paris[8][9] - paris[1][9]) > 1);
        // On the equator Placidus, Campanus, Regiomontanus, Koch and Meridian coincide.
        double eleventh = ChartCalculator.houses(1, 45, 0, 23.44)[10];
        for (int system : new int[]{2, 3, 4, 7}) assertEquals(eleventh, ChartCalculator.houses(system, 45, 0, 23.44)[10], 1e-6);
    }

    @Test
    public void retrogradeBodyIsNegative() {
        ChartCalculator calculator = new ChartCalculator(context);
        // planetPositions returns signed longitudes, and a negative value marks a body moving
        // backwards. Index 2 is negative inside its retrograde window and positive after it.
        assertTrue(calculator.planetPositions(1, 3, 2020, 12, 0)[2] < 0);
        assertTrue(calculator.planetPositions(15, 4, 2020, 12, 0)[2] > 0);
        assertTrue(calculator.planetPositions(13, 10, 2020, 12, 0)[4] < 0);
        assertTrue(calculator.planetPositions(13, 10, 2020, 12, 0)[0] > 0);
    }

    @Test
    public void aspectsFollowTheOrbTable() {
        // Jupiter and Saturn: conjunction, and parallel in declination too (stored as -1).
        ChartData before = chartAt(21, 12, 2020, 12, 0, 0);
        assertEquals(-1, before.aspects.findAspect(5, 6));
        // Every stored entry has the lower index first, and pair 13–14 is never stored.
        for (int i = 0; i < before.aspects.count; i++) {
            int[] entry = before.aspects.getAspect(i);
            assertTrue(entry[0] < entry[1] && !(entry[0] == 13 && entry[1] == 14));
        }
        // Full Moon of the lunar eclipse, greatest at 04:44 UT on 2000 Jan 21: applying, then separating.
        assertEquals(6, findEntry(chartAt(21, 1, 2000, 2, 0, 0), 0, 1)[2]);
        assertEquals(1, findEntry(chartAt(21, 1, 2000, 2, 0, 0), 0, 1)[3]);
        assertEquals(2, findEntry(chartAt(21, 1, 2000, 8, 0, 0), 0, 1)[3]);

        // A zero orb for aspect 1 between 5 and 6 removes the conjunction, so the pair falls back
        // to code 12.
        ContentValues values = new ContentValues();
        values.put("orbe", 0);
        // try-with-resources closes the database once the single row is updated.
        try (android.database.sqlite.SQLiteDatabase db = new AspectTables(context).openHelper.getWritableDatabase()) {
            db.update("orbes", values, "aspect=? AND p1=? AND p2=?", new String[]{"1", "5", "6"});
        }
        assertEquals(12, chartAt(21, 12, 2020, 12, 0, 0).aspects.findAspect(5, 6));
    }

    @Test
    public void ephemeridesListEveryDayOfTheMonth() {
        // A 29-day month must give 30 <tr> occurrences, one more than its days; split yields one
        // extra piece, hence the -1.
        String wide = new ChartCalculator(context).buildEphemerides(2, 2020, 800);
        assertEquals(30, wide.split("<tr>").length - 1);
        // Width 800 leaves room for columns such as Saturne's that width 360 drops.
        assertTrue(wide.contains("Saturne") && !new ChartCalculator(context).buildEphemerides(2, 2020, 360).contains("Saturne"));
    }

    /**
     * Returns null when the pair has no entry, so a caller indexing the result throws
     * NullPointerException.
     */
    private static int[] findEntry(ChartData chart, int a, int b) {
        for (int i = 0; i < chart.aspects.count; i++) {
            int[] entry = chart.aspects.getAspect(i);
            if (entry[0] == a && entry[1] == b) return entry;
        }
        return null;
    }
}
