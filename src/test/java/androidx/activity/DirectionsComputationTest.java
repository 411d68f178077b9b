/*
 * Runs the direction computation on a natal chart under Robolectric and checks its entries. Each
 * entry is a colon-separated string of step, moving point, target, aspect code and longitude.
 * compute casts the chart and wires a DirectionCalculator to a throwaway TextView and a silent
 * message sink. It then runs PostedAction 5 on the test thread, so every test sees a finished
 * result. The tests recompute the directed angles independently, check that bodies reach all four
 * natal angles with the code aspectCode gives, and drive ProgressUpdater to read the status text.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.MessageSink;
import directions.DirectionCalculator;
import directions.ProgressUpdater;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The primary-direction computation (PostedAction kind 5): 5' of RAMC a month, 12 months a year, 84 years. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsComputationTest {

    /**
     * The northern-hemisphere place used by the tests that do not vary latitude and longitude.
     */
    private static DirectionCalculator compute() {
        return compute(45.75, 4.85);
    }

    private static DirectionCalculator compute(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        ChartCalculator calc = new ChartCalculator(app);
        // The birth moment and offsets stay fixed, so only the place differs between the two
        // charts of the first test.
        calc.calculate(17, 5, 1990, 14, 30, latitude, longitude, -1, -1, 1, false);
        DirectionCalculator directions = new DirectionCalculator(app, calc.chart, new TextView(app), new MessageSink<String>() {
            public void info(String message) { }
            public void error(String message) { }
        });
        // run() is called directly rather than posted, so entries, entryCount and finished are
        // complete when compute returns.
        new PostedAction(5, directions).run();
        return directions;
    }

    @Test
    public void anglesAndPlanetsAreDirectedFromTheNatalSky() {
        // Lyon, then Sydney: south of the equator the directed Ascendant keeps the latitude's sign.
        for (DirectionCalculator directions : new DirectionCalculator[] {compute(), compute(-33.87, 151.21)}) {
            ChartData chart = directions.chart;
            double eps = Math.toRadians(23.45);
            double latitude = Math.toRadians(chart.latitude);
            int angles = 0;
            for (Object item : directions.entries) {
                String[] fields = ((String) item).split(":");
                int step = Integer.parseInt(fields[0]);
                // Directed RAMC in degrees: sidereal hours times 15, plus step/12 degrees, which
                // is 5 arcminutes per monthly step; step 12 adds exactly 1°.
                double ramc = Math.toRadians(chart.siderealTime * 15 + step / 12.0);
                double position = Double.parseDouble(fields[4]);
                if (fields[1].equals("101")) {
                    // Midheaven from RAMC and obliquity; atan2 returns -180..180, so the +360 then
                    // % 360 maps it into 0..360 before comparing.
                    double mc = Math.toDegrees(Math.atan2(Math.sin(ramc), Math.cos(ramc) * Math.cos(eps)));
                    assertEquals((mc + 360) % 360, position, 0.02);
                    angles++;
                } else if (fields[1].equals("100")) {
                    // The tan(latitude) term changes sign south of the equator, which the second,
                    // southern chart exercises.
                    double asc = Math.toDegrees(Math.atan2(Math.cos(ramc),
                            -(Math.sin(ramc) * Math.cos(eps) + Math.tan(latitude) * Math.sin(eps))));
                    assertEquals((asc + 360) % 360, position, 0.02);
                    angles++;
                }
            }
            // Requiring more than 50 angle entries stops the loop from passing vacuously on an
            // empty or truncated list.
            assertTrue(angles > 50);
            // A planet directed by one month is still at its natal place (within the 0.5° orb).
            assertTrue(((String) directions.entries.get(0)).startsWith("00001:0:0:1:"));
            assertEquals(directions.entries.size(), directions.entryCount);
            assertTrue(directions.finished);
        }
    }

    @Test
    public void planetsAreDirectedToTheFourNatalAngles() {
        DirectionCalculator directions = compute();
        Set<Integer> targets = new HashSet<>();
        for (Object item : directions.entries) {
            String[] fields = ((String) item).split(":");
            int target = Integer.parseInt(fields[2]);
            // Only moving points below 100, the bodies, against targets 100 and up.
            if (Integer.parseInt(fields[1]) < 100 && target >= 100) {
                // Targets 100-103 are cusps I, IV, VII and X.
                double cusp = directions.chart.cusps[(target - 100) * 3];
                // The code recomputed from the stored longitude and the cusp must equal field 3;
                // target 103 reads cusps[9], the tenth cusp.
                assertEquals(Integer.parseInt(fields[3]), DirectionCalculator.aspectCode(Double.parseDouble(fields[4]), cusp));
                targets.add(target);
            }
        }
        assertEquals(4, targets.size());
    }

    @Test
    public void progressTextShowsThePassAndThePercentage() {
        DirectionCalculator directions = compute();
        // The asserted texts show how the value is read: 3 gives a body pass, 1005 gives month 5,
        // and 100042 gives 42 percent of the sorting phase.
        new ProgressUpdater(directions, 3).run();
        assertEquals("Calcul des directions de Vénus ...", directions.statusView.getText().toString());
        new ProgressUpdater(directions, 1005).run();
        assertEquals("Calcul des directions du mois #5 ...", directions.statusView.getText().toString());
        new ProgressUpdater(directions, 100042).run();
        assertEquals("Organisation des données - 42% ...", directions.statusView.getText().toString());
    }
}
