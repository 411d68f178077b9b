/*
 * Checks the converse progression report through its render method in two modes: mode 1 gives a
 * table whose rows are compared with positions from the natal calculator, and mode 2 gives an HTML
 * list of dated events. The natal chart, the calculator, the crafted chart and table, and the
 * cells and row helpers all come from the test class of the same name in app.progression, so both
 * tests rest on that class.
 */
package app.progressions;

import static app.progression.ProgressionReportTest.cells;
import static app.progression.ProgressionReportTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.listeners.ChartData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Converse progressions: one day before birth is one year. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionReportTest {

    @Test
    public void ageNReadsTheChartNMinusOneDaysBeforeBirth() {
        Application application = RuntimeEnvironment.getApplication();
        String table = new ProgressionReport(application, app.progression.ProgressionReportTest.natalChart(application)).render(1);
        // Row 31 stands for age 31, which by the rule in the test name is read 30 days before
        // birth, at the hour and minute passed as the last two arguments.
        assertEquals(cells(app.progression.ProgressionReportTest.natalCalculator(application).planetPositions(17, 4, 1990, 14, 30)), row(table, 31));
    }

    @Test
    public void eventsListStationsIngressesAndAspects() {
        Application application = RuntimeEnvironment.getApplication();
        ChartData chart = app.progression.ProgressionReportTest.craftedChart(application);
        ProgressionReport report = new ProgressionReport(application, chart);
        // Both fields are set before render, so the report takes the crafted table as already
        // computed and lists events from known positions instead of running the calculation.
        report.progressions = app.progression.ProgressionReportTest.craftedTable(chart);
        report.computed = true;
        String events = report.render(2);
        // Each expected line pairs an age in years, padded to two digits, with one kind of event:
        // a station, a progressed planet reaching a house cusp, or an aspect between progressed
        // planets. When both planets share a house, that house is named once; when they differ,
        // both houses are listed.
        assertTrue(events.contains("<b>05 ans</b> : Mars devient rétrograde à 11°15’00” in Vierge.<br/>"));
        assertTrue(events.contains("<b>10 ans</b> : Soleil progresse à la pointe de la maison II (01°00’00” in Taureau)<br/>"));
        assertTrue(events.contains("<b>20 ans</b> : Mercure conjonction Jupiter (25°30’00” in Balance/23°00’00” in Balance)<br/>"));
        assertTrue(events.contains("<b>30 ans</b> : Saturne conjonction Uranus en maison I (10°45’00” in Bélier/10°15’00” in Bélier)<br/>"));
        assertTrue(events.contains("<b>40 ans</b> : Neptune trigone Pluton (15°00’00” in Bélier/15°15’00” in Lion) (Maison I / Maison V)<br/>"));
        assertTrue(events.contains("<b>50 ans</b> : Vénus conjonction Jupiter (21°30’00” in Balance/23°00’00” in Balance)<br/>"));
        assertTrue(events.contains("<b>60 ans</b> : Mercure conjonction Vénus en maison VII (25°30’00” in Balance/25°45’00” in Balance)<br/>"));
        assertFalse(events.contains("Saturne carré Mars")); // natal
    }
}
