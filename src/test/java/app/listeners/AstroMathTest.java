package app.listeners;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reference values from Meeus, Astronomical Algorithms (examples 7.a, 25.a) and Raphael's tables. */
public class AstroMathTest {

    @Test
    public void midheavenOfSiderealTime() {
        // 0° Taurus culminates at sidereal time 1h 51m 37s (Raphael's Tables of Houses).
        AstroMath math = new AstroMath();
        math.hour = 1 + 51 / 60.0 + 37 / 3600.0;
        assertEquals(30.0, math.computeQuadrant(), 0.02);
    }

    @Test
    public void julianDayLeapYearAndSun() {
        assertEquals(2451545.0, AstroMath.julianDay(1, 1, 2000, 12, 0, 0), 1e-9);
        assertEquals(2436116.31, AstroMath.julianDay(4, 10, 1957, 19, 26, 24), 1e-6);
        assertEquals(0, AstroMath.leapYear(1900));
        assertEquals(1, AstroMath.leapYear(2000));
        // Apparent Sun 1992 Oct 13.0: 199.90895°.
        assertEquals(199.90895, AstroMath.sunLongitude(AstroMath.julianDay(13, 10, 1992, 0, 0, 0)), 0.01);
    }
}
