/*
 * Computes the angles a chart needs: unit conversion, wrapping degrees into [0, 360), a
 * full-circle arctangent, the ascendant and midheaven from a sidereal time in hours, a Julian Day,
 * and the Sun's longitude. Of the fields, the instance methods read only siderealTime. Latitudes
 * are taken in radians, and the chart angles come back in degrees.
 */
package app.listeners;

public final class AstroMath
{
    public double longitude ;
    public double siderealTime ;
    public double angle ;
    public double [] coefficients ;

    public double ascendant ;
    public double midheaven ;

    public static double radiansToDegrees(double rad)
    {
        return rad * 180.0D / Math.PI;
    }
    public static double degreesToRadians(double degree)
    {
        // Divides by 180/π, the inverse of radiansToDegrees.
        return (degree/57.29577951308232D) ;
    }
    public static double normalizeDegrees(double degree)
    {
        double result = degree ;
        if (degree >= 360.0D) result = degree - 360.0D;
        else if (degree < 0.0D) result = degree + 360.0D;
        if (!(result < 0.0D) && !(result >= 360.0D)) return result ;
        else return (result - (Math.floor(result / 360.0D)) * 360.0D) ;
    }
    /**
     * Takes x before y, the reverse of Math.atan2, and returns an angle in [0, 2π). For x = 1, y =
     * −1, atan(−1) = −π/4 is raised to 3π/4, then π is added for the negative y, giving 7π/4. When
     * x = 0 the result is π/2 or 3π/2, depending on the sign of y.
     */
    public static double atan2Positive(final double x, final double y)
    {
        final double angle ;
        if (x != 0.0D)
            if (y != 0.0D)
                angle = Math.atan(y / x);
            else if (x < 0.0D)
                angle = Math.PI;
            else
                angle = 0.0D;
        else if (y < 0.0D)
            angle = -Math.PI / 2;
        else
            angle = Math.PI / 2;
        double adjusted = angle;
        if (angle < 0.0D)
            adjusted = angle + Math.PI;
        double result = adjusted;
        if (y < 0.0D)
            result = adjusted + Math.PI;

        return result;
    }

    /**
     * hour is in hours; 0.26179938 is π/12, which turns hours into radians at 15° per hour, and
     * 1.5707963 is π/2. latitude must be in radians. The arctangent spans only half a turn, so the
     * checks below pick the half by hour: first fold into [0, π), then move into [π, 2π) from hour
     * 6, then pull back below π after hour 18.
     */
    public static double ascendantLongitude(double hour, double latitude)
    {
        double tanLatitude = Math.tan(latitude);
        double hourAngle = 0.26179938D * hour;
        double angle = Math.atan(tanLatitude / Math.cos(Math.PI / 2 + hourAngle));
        double cosAngle = Math.cos(angle);
        double result = Math.atan(Math.tan(hourAngle + 1.5707963D) * cosAngle / Math.cos(angle + 0.4092797D));
        if (result < 0.0D) result += Math.PI;
        if ((hour >= 6.0D) && (result < Math.PI)) result += Math.PI;
        if ((hour > 18.0D) && (result > Math.PI)) result -= Math.PI;

        return result * 180.0D / Math.PI;
    }

    /**
     * Same construction as ascendantLongitude, but it reads the siderealTime field and folds in
     * degrees. Hours strictly between 6 and 18 take the upper half-turn, and from hour 18 on a
     * value above 180 drops by 180.
     */
    public final double computeAscendant(double lat)
    {
        double angle = Math.atan(Math.tan(lat) / Math.cos(this.siderealTime * 0.26179938D + 1.5707963D));
        double cosAngle = Math.cos(angle);
        double result = Math.atan(Math.tan(this.siderealTime * 0.26179938D + Math.PI / 2) * cosAngle
                / Math.cos(angle + 0.4092797095927D));
        result = result * 180.0D / Math.PI;
        if (result < 0.0D) result += 180.0D;
        double hour = this.siderealTime;
        if (hour > 6.0D && hour < 18.0D)
        {
            if (result < 180.0D) result += 180.0D;
        }
        else if (hour >= 18.0D && result > 180.0D) result -= 180.0D;

        return result;
    }

    public final double computeMidheaven()
    {
        double tan = Math.tan(this.siderealTime * 0.26179938D);
        double absTan;
        if (tan < 0.0D) absTan = tan * -1.0D;
        else absTan = tan;
        // Adding a constant to log10 and raising 10 to the result multiplies |tan| by
        // 10^0.0374376. A tan of 0 (hour 0 or 12) gives −∞ here, so the angle becomes 0.
        double logValue = Math.log10(absTan) + 0.0374376D;
        double angleRad = Math.atan(Math.pow(10.0D, logValue));
        double degrees = radiansToDegrees(angleRad);
        double result = degrees;
        // The first-quadrant angle d is placed by hour: below 6 it is kept, [6, 12) gives 180 − d,
        // [12, 18) gives d + 180, and [18, 24) gives 360 − d. For example, hour 15 with d = 40
        // gives 220; hours of 24 or more keep d.
        double hour = this.siderealTime;
        if(hour >= 6.0D && hour < 12.0D)
        {
            result = 180.0D - degrees;
        }

        degrees = result;
        if(hour >= 12.0D)
        {
            if(hour < 18.0D)
            {
                degrees = result + 180.0D;
            }
        }

        result = degrees;
        if(hour >= 18.0D)
        {
            if(hour < 24.0D)
            {
                result = 360.0D - degrees;
            }
        }

        return result;
    }

    /** Julian Day of a Gregorian calendar date and UT clock time (Meeus, Astronomical Algorithms, 7.1). */
    public static double julianDay(int day, int month, int year, int hour, int minute, int second)
    {
        // January and February count as months 13 and 14 of the year before. A shifted year of
        // 1999, for instance, gives century 19 and correction 2 − 19 + 4 = −13.
        if (month <= 2)
        {
            year -= 1;
            month += 12;
        }
        int century = year / 100;
        int correction = 2 - century + century / 4;
        return Math.floor(365.25D * (year + 4716)) + Math.floor(30.6001D * (month + 1)) + day + correction - 1524.5D
                + (hour + minute / 60.0D + second / 3600.0D) / 24.0D;
    }

    /**
     * Apparent geocentric longitude of the Sun in degrees [0, 360), from the mean elements of
     * P. Schlyter's "How to compute planetary positions" (day 0 = 1999 Dec 31 0h), with the
     * aberration and the main nutation term of Meeus' low-precision Sun.
     */
    public static double sunLongitude(double julianDay)
    {
        double d = julianDay - 2451543.5D;
        double w = 282.9404D + 4.70935E-5D * d;
        double e = 0.016709D - 1.151E-9D * d;
        // The mean anomaly is wrapped into [0, 360) before conversion, so the sine and cosine
        // below work on a small angle.
        double m = degreesToRadians(normalizeDegrees(356.0470D + 0.9856002585D * d));
        double anomaly = m + e * Math.sin(m) * (1.0D + e * Math.cos(m));
        // Solves E − e·sin E = m from a second-order first guess plus one Newton step; e stays
        // near 0.0167, so one step converges closely.
        anomaly = anomaly - (anomaly - e * Math.sin(anomaly) - m) / (1.0D - e * Math.cos(anomaly));
        // atan2 keeps the quadrant of the true anomaly taken from the eccentric anomaly.
        double v = Math.atan2(Math.sqrt(1.0D - e * e) * Math.sin(anomaly), Math.cos(anomaly) - e);
        // Julian centuries from JD 2451545.0; only the sine of this angle is used, so it is not
        // wrapped.
        double node = degreesToRadians(125.04D - 1934.136D * (julianDay - 2451545.0D) / 36525.0D);
        return normalizeDegrees(radiansToDegrees(v) + w - 0.00569D - 0.00478D * Math.sin(node));
    }

    /** 1 for a Gregorian leap year, else 0. */
    public static int leapYear(int year)
    {
        // For example 2024 → 1, 1900 → 0, 2000 → 1.
        return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 1 : 0;
    }
}
