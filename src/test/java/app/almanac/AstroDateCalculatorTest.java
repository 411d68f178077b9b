/*
 * Checks that AstroDateCalculator finds the Moon's return to a natal longitude by searching from a
 * start day. A chart cast at the found moment must put the Moon within 0.1° of the target. The
 * timeout fails the test if the search loops instead of converging.
 */
package app.almanac;

import static org.junit.Assert.assertEquals;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AstroDateCalculatorTest {

    @Test(timeout = 20000)
    public void theMoonsReturnIsFoundTheShortWayAcrossZeroAries() {
        // On 29 June 2010 the Moon is near 305°: the target 6.772° lies 62° ahead across 0°.
        ChartData natal = new ChartData();
        natal.positions[1] = 6.772;
        AstroDateCalculator search = new AstroDateCalculator();
        search.computeDate(natal, 2010, 6, 29);
        // The next month of the same year means the search went forward across 0°, not the long
        // way back.
        assertEquals(7, search.month);
        assertEquals(2010, search.year);
        ChartCalculator moon = new ChartCalculator(RuntimeEnvironment.getApplication());
        moon.computeHouses = moon.computePlanets = true;
        moon.calculate(search.day, search.month, search.year, search.hour, search.minute, 0, 0, 0, 0, 1, false);
        assertEquals(6.772, moon.chart.positions[1], 0.1);
    }
}
