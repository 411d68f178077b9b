/*
 * Runs the transit computations over part of the year named in the class comment and checks the
 * HTML they produce. The run helper builds a NatalTransitThread that holds the parameters, lets
 * TransitComputer fill in its count and its summary and details HTML, and returns it for the
 * asserts. TransitPageBuilder does the same for a TransitThread. Each run turns on a single planet
 * through the only helper, and the natal chart is either empty or given a few positions and cusps
 * placed by hand.
 */
package app.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.listeners.ChartData;
import app.listeners.MessageSink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the transit computations on the shipped ephemerides. On 1 January 2000 Jupiter stands at
 * 25.25°; Saturn, retrograde at 40.38°, turns direct and stays within 0.5° of that place until 10 February.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitRulesTest {
    private static final Application APP = RuntimeEnvironment.getApplication();
    /**
     * Drops every message, so the computations run with no screen and the tests read only the
     * thread's fields.
     */
    private static final MessageSink<String> NONE = new MessageSink<String>() {
        @Override public void info(String message) { }
        @Override public void error(String message) { }
    };

    private static NatalTransitThread run(boolean[] planets, int endDay, int endMonth, int minAspects, ChartData chart,
                                      boolean generic, boolean minor) {
        // The start is always the first day of the first month, and the end day and month stay in
        // the same year, so each run covers at most a few months.
        NatalTransitThread thread = new NatalTransitThread(APP, 1, 1, 2000, endDay, endMonth, 2000, planets, 10, minAspects,
                chart, generic, minor, NONE);
        // run is called directly instead of being started on a thread, so the results are complete
        // when it returns.
        new TransitComputer(thread).run();
        return thread;
    }

    private static boolean[] only(int planet) {
        // Each planet index has its own slot. By the positions used below, index 5 is checked
        // against Jupiter's place and index 6 against Saturn's.
        boolean[] planets = new boolean[11];
        planets[planet] = true;
        return planets;
    }

    @Test
    public void everyStepIsListedWhenNoAspectIsRequired() {
        // With minAspects at 0, every step is kept even when it has no aspect, so five steps are
        // counted and the last ones show (0).
        NatalTransitThread thread = run(only(5), 15, 2, 0, new ChartData(), false, false);
        assertEquals(5, thread.transitCount);
        assertTrue(thread.htmlSummary.contains("<li>01-31-2000 (0)</li><li>02-10-2000 (0)</li></ul>"));
    }

    @Test
    public void aDayIsListedWithItsAspectsToPlanetsAndMidheaven() {
        ChartData chart = new ChartData();
        chart.positions[1] = 115.25;   // square of Jupiter
        chart.positions[2] = 70.25;    // semi-square, a minor aspect
        chart.cusps[9] = 205.25;      // Midheaven, opposition
        // Jupiter at 25.25° is 90° from 115.25°, 45° from 70.25° and 180° from 205.25°. With minor
        // aspects off, only the square and the opposition count, which gives (2) and two glyph
        // groups.
        NatalTransitThread major = run(only(5), 1, 1, 2, chart, false, false);
        assertEquals("<ul><li>01-01-2000 (2) <span class='astro'>f&nbsp;t&nbsp;b</span> -"
                + " <span class='astro'>f&nbsp;w&nbsp;O</span></li></ul>", major.htmlSummary);
        assertTrue(major.htmlDetails.contains(String.format("<li>%s %s %s (radix)</li></ul></li></ul>",
                major.planetNames[5], major.aspectNames[5], major.planetNames[14])));
        // Turning on minor aspects adds the semi-square, for three astro spans. Splitting gives
        // one more piece than there are matches, hence the minus one.
        assertEquals(3, run(only(5), 1, 1, 0, chart, false, true).htmlSummary.split("astro").length - 1);
        // Asking for three aspects when only two major ones exist drops the day, which leaves the
        // summary empty.
        assertEquals("", run(only(5), 1, 1, 3, chart, false, false).htmlSummary);
    }

    @Test
    public void aGenericTransitIsThePeriodOfAPlanetOnItsOwnPlace() {
        ChartData chart = new ChartData();
        // The value is the negative of Saturn's place in the class comment. The generic run
        // follows Saturn on that place until it leaves the 0.5° band.
        chart.positions[6] = -40.38;
        NatalTransitThread thread = run(only(6), 31, 3, 0, chart, true, false);
        assertEquals("<ul class='cfgephe'><li>From 01-01-2000 till 10-02-2000 <span class='astro'>g r g</span></li></ul>",
                thread.htmlSummary);
    }

    @Test
    public void aSpecificTransitIsThePeriodOfAPlanetOnANatalPoint() {
        // Both planet arguments are 6, so Saturn is followed against the natal place passed next.
        // TransitPageBuilder writes a whole page into primaryHtml, stylesheet link included.
        TransitThread thread = new TransitThread(APP, 1, 1, 2000, 31, 3, 2000, 6, 6, -40.38, false, "Titre", 400, null);
        new TransitPageBuilder(thread).run();
        assertEquals(1, thread.transitCount);
        assertTrue(thread.primaryHtml.contains("tech_phone.css"));
        assertTrue(thread.primaryHtml.contains("<li class='astro'>g r g<ul><li>From 01-01-2000 till 02-10-2000</li>"));
    }
}
