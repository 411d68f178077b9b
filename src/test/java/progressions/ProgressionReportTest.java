/*
 * Checks ProgressionReport, which turns a chart's symbolic progressions into an HTML table from
 * render(1) and an events list from render(2). The crafted chart, the crafted table and the row
 * helper come from app.progression.ProgressionReportTest. The first test lets the report work from
 * the chart alone. The second sets positions and computed itself, so the events come from the
 * crafted table.
 */
package progressions;

import static app.progression.ProgressionReportTest.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.listeners.ChartData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Symbolic progressions: every body one degree further each year. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionReportTest {

    @Test
    public void ageNAddsNMinusOneDegrees() {
        Application application = RuntimeEnvironment.getApplication();
        ProgressionReport report = new ProgressionReport(application, app.progression.ProgressionReportTest.craftedChart(application));
        String table = report.render(1);
        // Sun 5° + 30 = 5° Taureau; Pluto 343° + 30 wraps to 13° Bélier, and + 17 to 0° Bélier.
        assertTrue(row(table, 31).startsWith("<th class='astro2' nowrap>05°00'B</th>"));
        // The letter after the minutes names the sign, B for 5° Taureau and A for 13° Bélier.
        assertTrue(row(table, 31).endsWith("<th class='astro2' nowrap>13°00'A</th>"));
        assertTrue(row(table, 18).endsWith("<th class='astro2' nowrap>00°00'A</th>"));
        // The event is numbered by the degrees added, 17, while the table shows the same 0° Bélier
        // in row 18.
        assertTrue(report.render(2).contains("<b>17<sup>th</sup> year \u27bc</b> Pluton progresse à 0° Bélier<br/>"));
    }

    @Test
    public void eventsListStationsIngressesAndAspects() {
        Application application = RuntimeEnvironment.getApplication();
        ChartData chart = app.progression.ProgressionReportTest.craftedChart(application);
        ProgressionReport report = new ProgressionReport(application, chart);
        report.positions = app.progression.ProgressionReportTest.craftedTable(chart);
        // Setting computed together with positions makes render(2) list events from the crafted
        // table instead of the chart.
        report.computed = true;
        String events = report.render(2);
        // Each event the crafted table sets up is listed at its year: a station at 5, an ingress
        // at 10, and aspects from 20 on, with houses when the table gives them.
        assertTrue(events.contains("<b>5<sup>th</sup> year \u27bc</b> Mars becomes retrograde at 11°15’00” in Vierge.<br/>"));
        assertTrue(events.contains("<b>10<sup>th</sup> year \u27bc</b> Soleil progresse à 0° Taureau<br/>"));
        assertTrue(events.contains("<b>20<sup>th</sup> year \u27bc</b> Mercure conjonction Jupiter (25°30’00” in Balance/23°00’00” in Balance)<br/>"));
        assertTrue(events.contains("<b>30<sup>th</sup> year \u27bc</b> Saturne conjonction Uranus en maison I (10°45’00” in Bélier/10°15’00” in Bélier)<br/>"));
        assertTrue(events.contains("<b>40<sup>th</sup> year \u27bc</b> Neptune trigone Pluton (15°00’00” in Bélier/15°15’00” in Lion) (Maison I / Maison V)<br/>"));
        assertTrue(events.contains("<b>50<sup>th</sup> year \u27bc</b> Vénus conjonction Jupiter (21°30’00” in Balance/23°00’00” in Balance)<br/>"));
        assertTrue(events.contains("<b>60<sup>th</sup> year \u27bc</b> Mercure conjonction Vénus en maison VII (25°30’00” in Balance/25°45’00” in Balance)<br/>"));
        assertFalse(events.contains("Saturne carré Mars")); // natal
    }
}
