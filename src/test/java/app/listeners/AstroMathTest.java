/*
 * Checks AstroMath.computeMidheaven against a tabulated sidereal time, given in hours, minutes and
 * seconds and converted to decimal hours; the result is an ecliptic longitude in degrees.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reference value from Raphael's Tables of Houses. */
public class AstroMathTest {

    @Test
    public void midheavenOfSiderealTime() {
        // 0° Taurus culminates at sidereal time 1h 51m 37s (Raphael's Tables of Houses).
        AstroMath math = new AstroMath();
        math.siderealTime = 1 + 51 / 60.0 + 37 / 3600.0;
        assertEquals(30.0, math.computeMidheaven(), 0.02);
    }
}
