/*
 * Tests ProgressionReport's two renderings: mode 1, a table of progressed longitudes by age, and
 * mode 2, a list of events by age. The public static helpers build the inputs and expectations.
 * natalCalculator casts the reference chart, row slices one age's cells out of the table HTML, and
 * cells builds the expected cells. craftedChart and craftedTable supply a chart and an 84-row
 * position table with known changes. The event test injects that table and sets tablesComputed, so
 * the events follow the injected rows.
 */
package app.progression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Secondary progressions: one day after birth is one year. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionReportTest {

    /** Marie's chart: 17/05/1990 14:30, Lyon, UT+2. */
    public static ChartData natalChart(Application app) {
        ChartCalculator calc = natalCalculator(app);
        calc.chart.firstName = "Marie";
        return calc.chart;
    }

    /** A calculator that has cast Marie's chart, so its planetPositions take her local time. */
    public static ChartCalculator natalCalculator(Application app) {
        ChartCalculator calc = new ChartCalculator(app);
        calc.calculate(17, 5, 1990, 14, 30, 45.75, 4.85, -1, -1, 1, false);
        return calc;
    }

    /** Cells of age n in a positions table, each "dd°mm'" plus the sign letter. */
    public static String row(String table, int age) {
        // Keeps the text after the age's header up to the end of its row; index [1] throws if that
        // age has no row.
        String row = table.split("<th>" + age + "</th>")[1];
        return row.substring(0, row.indexOf("</tr>"));
    }

    /** Cells expected from the 13 longitudes of a date. */
    public static String cells(double[] longitudes) {
        StringBuilder cells = new StringBuilder();
        // Only the first 10 of the 13 longitudes are shown, in the same cell markup the report
        // writes.
        for (int j = 0; j < 10; j++) {
            cells.append("<th class='astro2' nowrap>").append(progressions.ProgressionReport.formatDegreesSign(longitudes[j])).append("</th>");
        }
        return cells.toString();
    }

    /** Natal bodies apart from each other but Mars square Saturn, equal houses from 0° Bélier; orbs stored with a conjunction orb of 3°. */
    public static ChartData craftedChart(Application app) {
        // commit writes the orb preferences synchronously before the report reads a conjunction
        // orb of 3.
        app.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).edit()
                .putString("orbes3", "3:1:1:1:1:1:1:1:1:1:1").putString("orbes4", "3:1:1:1:1:1:1:1:1:1:1").commit();
        ChartData chart = new ChartData();
        double[] natal = {5, 47, 98, 133, 161, 203, 251, 284, 317, 343, 20, 70, 110};
        for (int i = 0; i < 13; i++) {
            chart.positions[i] = natal[i];
            // The house index is the 30° sector, matching the equal cusps below: 161 / 30 gives
            // index 5.
            chart.housePositions[i] = (int) (natal[i] / 30);
        }
        for (int i = 0; i < 12; i++) {
            chart.cusps[i] = 30 * i;
        }
        chart.day = 17; chart.month = 5; chart.year = 1990;
        // The natal square between 4 and 6 is stored so the report can leave it out of the events.
        chart.aspects.setAspect(4, 6, 3);
        return chart;
    }

    /**
     * 84 rows of progressed longitudes, natal at first, then from age 5 Mars retrograde, age 10 the Sun at 1° Taureau
     * (house II), age 20 Mercury 2.5° from natal Jupiter, age 30 Saturn and Uranus conjunct in house I, age 40
     * Neptune (house I) trine Pluto (house V), age 50 Venus 1.5° short of natal Jupiter, age 60 Venus 0.25° ahead of Mercury.
     */
    public static double[][] craftedTable(ChartData chart) {
        double[][] rows = new double[84][13];
        for (int i = 0; i < 84; i++) {
            System.arraycopy(chart.positions, 0, rows[i], 0, 13);
            // A negative longitude marks retrograde motion; 161.25 is 11°15' of the sixth sign.
            if (i >= 5) rows[i][4] = -161.25;
            if (i >= 10) rows[i][0] = 31;
            if (i >= 20) rows[i][2] = 205.5;
            if (i >= 30) { rows[i][6] = 10.75; rows[i][7] = 10.25; }
            if (i >= 40) { rows[i][8] = 15; rows[i][9] = 135.25; }
            // From 50 to 59, Venus sits at 201.5, 1.5° short of natal 203. From 60 it sits at
            // 205.75, 0.25° ahead of progressed Mercury at 205.5.
            if (i >= 50) rows[i][3] = (i < 60) ? 201.5 : 205.75;
        }
        return rows;
    }

    @Test
    public void ageNReadsTheChartNMinusOneDaysAfterBirth() {
        Application app = RuntimeEnvironment.getApplication();
        String table = new ProgressionReport(app, natalChart(app)).render(1);
        ChartCalculator calc = natalCalculator(app);
        // Age 1 is the birth day itself and age 31 is thirty days later: age n reads n - 1 days
        // after birth.
        assertEquals(cells(calc.planetPositions(17, 5, 1990, 14, 30)), row(table, 1));
        assertEquals(cells(calc.planetPositions(16, 6, 1990, 14, 30)), row(table, 31));
    }

    @Test
    public void eventsListStationsIngressesAndAspects() {
        Application app = RuntimeEnvironment.getApplication();
        ChartData chart = craftedChart(app);
        ProgressionReport report = new ProgressionReport(app, chart);
        report.positions = craftedTable(chart);
        report.tablesComputed = true;
        String events = report.render(2);
        assertTrue(events.contains("<b>05 ans</b> : Mars devient rétrograde à 11°15’00” in Vierge.<br/>"));
        // The Sun moving from 5° to 31° crosses both the sign boundary and the second cusp at 30°,
        // giving two events at age 10.
        assertTrue(events.contains("<b>10 ans</b> : Soleil progresse à 0° Taureau<br/>"));
        assertTrue(events.contains("<b>10 ans</b> : Soleil progresse à la pointe de la maison II (01°00’00” in Taureau)<br/>"));
        // 205.5 against natal 203 is 2.5° apart, inside the 3° conjunction orb.
        assertTrue(events.contains("<b>20 ans</b> : Mercure conjonction Jupiter (25°30’00” in Balance/23°00’00” in Balance)<br/>"));
        assertTrue(events.contains("<b>30 ans</b> : Saturne conjonction Uranus en maison I (10°45’00” in Bélier/10°15’00” in Bélier)<br/>"));
        assertTrue(events.contains("<b>40 ans</b> : Neptune trigone Pluton (15°00’00” in Bélier/15°15’00” in Lion) (Maison I / Maison V)<br/>"));
        assertTrue(events.contains("<b>50 ans</b> : Vénus conjonction Jupiter (21°30’00” in Balance/23°00’00” in Balance)<br/>"));
        assertTrue(events.contains("<b>60 ans</b> : Mercure conjonction Vénus en maison VII (25°30’00” in Balance/25°45’00” in Balance)<br/>"));
        // The square between Mars and Saturn is natal, so it must not be reported as an event.
        assertFalse(events.contains("Saturne carré Mars")); // natal
    }
}
