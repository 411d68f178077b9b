/*
 * Tests ChartHtml's section builders by searching the HTML strings they return. chart casts one
 * natal chart with houses, planets and extras enabled, optionally flagged as unknown time. html
 * wraps that chart with a pixel width at density 1, all 15 sections enabled in natural order. Most
 * tests change one chart field after casting, then look for the text it should produce.
 */
package app.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;
import astro.orbit.OrbitalEphemeris;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the technique page's sections (ChartHtml). */
@RunWith(RobolectricTestRunner.class)
public class ChartHtmlTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lyon, 17/05/1990 14h30, France's offsets; the chart MainActivity computes for a subject. */
    private ChartData chart(boolean unknownTime) {
        ChartCalculator calculator = new ChartCalculator(app);
        calculator.computeHouses = true;
        calculator.computePlanets = true;
        calculator.computeExtras = true;
        calculator.calculate(17, 5, 1990, 14, 30, 45.75, 4.85, -1, -1, 1, unknownTime);
        return calculator.chart;
    }

    private ChartHtml html(ChartData chart, int widthDp) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = widthDp;
        // Density 1 makes the pixel width passed in equal the width in dp.
        metrics.density = 1;
        boolean[] enabled = new boolean[15];
        Arrays.fill(enabled, true);
        int[] order = new int[15];
        for (int i = 0; i < 15; i++) order[i] = i;
        return new ChartHtml(app, metrics, chart, 1, 1, enabled, order);
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a part at the very end is still counted; part
        // is read as a regular expression.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void westernZonesAreLabelledWest() {
        ChartData chart = chart(false);
        // A positive offset, a zone behind UT, must print as UTC minus 5.
        chart.utcOffset = 5;
        assertTrue(html(chart, 400).buildHeader(2).contains("Fuseau horaire : <b>UTC - 5</b>"));
    }

    @Test
    public void rightAscensionInDegreesIsPrintedInHours() {
        ChartData chart = chart(false);
        // 37.5° / 15 = 2.5 h, printed as 02H30′00″.
        chart.rightAscensions[0] = 37.5;
        assertTrue(html(chart, 400).buildHeader(2).contains("Soleil</td><td> ➙ </td><td>02H30′00″"));
    }

    @Test
    public void distributionCountsHousesOneToTwelve() {
        ChartData chart = chart(false);
        // Index 6 is house VII, and this fill must yield 10 in the NORD cell.
        Arrays.fill(chart.housePositions, 6); // every body in house VII
        assertTrue(html(chart, 400).buildDistributionTable().contains("<td>NORD</td><th>10</th>"));
    }

    @Test
    public void unknownTimeMarksTheHeaderAndDropsTheDistribution() {
        String page = html(chart(true), 400).buildHeader(2);
        assertTrue(page.contains("(heure inconnue)"));
        // With unknown time the distribution link Voir(11) must be absent.
        assertFalse(page.contains("Voir(11)"));
    }

    @Test
    public void asteroidsOfAHalfHourZoneOnOneEphemeris() {
        // Delhi 17/05/1990 21h00 at UTC+5:30 is 15h30 UT; the same instance computes both.
        OrbitalEphemeris ephemeris = new OrbitalEphemeris();
        // Offset -5.5 for a zone ahead of UT: 21h00 local minus 5h30 is 15h30 UT, the second
        // call's instant at zero offset.
        ephemeris.setDateTime(17, 5, 1990, 21, 0, -5.5, 0);
        double[] delhi = ephemeris.getLongitudes();
        ephemeris.setDateTime(17, 5, 1990, 15, 30, 0, 0);
        assertArrayEquals(ephemeris.getLongitudes(), delhi, 1e-9);
    }

    @Test
    public void arabicPartsColumnsOpenAndCloseAtTheSameWidth() {
        // At width 750 the parts are laid out in two half-width columns.
        String table = html(chart(false), 750).buildArabicPartsTable(1);
        assertEquals(count(table, "<table"), count(table, "</table>"));
        assertEquals(2, count(table, "<th width='50%' valign='top'>"));
    }

    @Test
    public void framingsStartHiddenAndReadBetweenOneAndTheOther() {
        String section = html(chart(false), 400).buildHousesSection(2);
        assertTrue(section.contains("<table id='tech14' style='display:none'"));
        assertFalse(section.contains("ceelspacing"));
        assertEquals(25, count(section, "</b> et <b>"));
        // Each framing reads "entre X et Y" and never repeats entre.
        assertFalse(section.matches("(?s).*entre <b>[^<]*</b> entre.*"));
    }

    @Test
    public void fixedStarAspectsDoNotDependOnTheDeviceDigits() {
        String french = html(chart(false), 400).buildAspectsTable(1);
        assertTrue(french.contains("<tr><td"));
        // This locale formats digits with non-ASCII characters by default, yet the table must stay
        // identical.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));     // a device whose digits are not ASCII
        try {
            assertEquals(french, html(chart(false), 400).buildAspectsTable(1));
        } finally {
            // Restored in finally so later tests in the same JVM keep a French default.
            Locale.setDefault(Locale.FRANCE);
        }
    }
}
