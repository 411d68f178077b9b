/*
 * Propagates fifteen bodies from a table of polynomial orbital elements to a given date and stores
 * their positions, angular speeds and ecliptic longitude and latitude. setDateTime turns the local
 * date and time into centuries T. For each body it reads a 16-value block through nextAngle and
 * the shared cursor, solves Kepler's equation, and turns velocity and position into the reference
 * frame with rotatePosition, which passes vectors through the shared posX/posY fields. A second
 * pass centres everything on body 1 and recomputes speeds and angles as seen from it.
 * normalizeAngle reduces by the shared period field, so period must match the angle unit at each
 * call.
 */
package astro.orbit;

/**
 * Computes an ephemeris of the positions of the bodies.
 * <p></p>
 */
public final class OrbitalEphemeris {

    /**
     * Read position in elements. Each body consumes exactly 16 values; setDateTime starts it again
     * at 0.
     */
    public int cursor;

    /**
     * Orbital elements, 16 values per body.
     */
    public final double[] elements = {
            358.4758, 35999.0498, -0.0002,
            0.01675, -4e-05, 0.0,
            1.0,
            101.2208, 1.7192, 0.00045,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            102.2794, 149472.515, 0.0,
            0.205614, 2e-05, 0.0,
            0.3871,
            28.7538, 0.3703, 0.0001,
            47.1459, 1.1852, 0.0002,
            7.009, 0.00186, 0.0,

            34.6127752, 713.5756219, 0.0,
            0.382270369, -0.004694073, 0.0,
            13.66975144,
            337.407213, 2.163306646, 0.0,
            208.1482658, 1.247724355, 0.0,
            6.911179715, 0.011236955, 0.0,

            108.2925, 7820.36556, 0.0,
            0.0794314, 0.0, 0.0,
            2.7672273,
            71.0794444, 0.0, 0.0,
            80.23555556, 1.3960111, 0.0,
            10.59694444, 0.0, 0.0,

            106.6641667, 7806.531667, 0.0,
            0.2347096, 0.0, 0.0,
            2.7704955,
            310.166111, 0.0, 0.0,
            172.497222, 1.39601111, 0.0,
            34.81416667, 0.0, 0.0,

            267.685, 8256.081111, 0.0,
            0.2562318, 0.0, 0.0,
            2.6689897,
            245.3752778, 0.0, 0.0,
            170.137777, 1.396011111, 0.0003083333,
            13.01694444, 0.0, 0.0,

            138.7733333, 9924.931111, 0.0,
            0.0902807, 0.0, 0.0,
            2.360723,
            149.6386111, 0.0, 0.0,
            103.2197222, 1.396011111, 0.000308333,
            7.139444444, 0.0, 0.0,

            104.5959, 138.5369, 0.0,
            0.0, 0.0, 0.0,
            40.99837,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            337.4517, 101.2176, 0.0,
            0.0, 0.0, 0.0,
            50.667443,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            104.0904, 80.4057, 0.0,
            0.0, 0.0, 0.0,
            59.214362,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            17.7346, 70.3863, 0.0,
            0.0, 0.0, 0.0,
            64.816896,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            138.0354, 62.5, 0.0,
            0.0, 0.0, 0.0,
            70.361652,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            -8.678, 58.3468, 0.0,
            0.0, 0.0, 0.0,
            73.736476,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            55.9826, 54.2986, 0.0,
            0.0, 0.0, 0.0,
            77.445895,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,

            165.3595, 48.6486, 0.0,
            0.0, 0.0, 0.0,
            83.493733,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0
    };

    /**
     * Set to 1 after the first pass; computeEcliptic then reports latitude 0 for body 1.
     */
    public int stage;
    /**
     * Date and hour after the UTC and summer-time offsets are applied, possibly rolled into the
     * next or previous day, month or year.
     */
    public int year;
    public int month;
    public int day;
    public int hour;

    /**
     * Modulus for normalizeAngle: setDateTime sets 2π before reducing a mean longitude in radians
     * and 360 before computeEcliptic reduces degrees, and leaves it at 360.
     */
    public double period;
    /**
     * Time argument T of every element polynomial; 2000-01-01 12:00 with zero offsets gives 1.0.
     */
    public double julianCenturies;

    /**
     * Ecliptic longitude
     */
    public final double[] longitudes = new double[16];
    /**
     * Ecliptic latitude
     */
    public final double[] latitudes = new double[16];
    /**
     * x coordinate
     */
    public final double[] coordX = new double[16];
    /**
     * y coordinate
     */
    public final double[] coordY = new double[16];
    /**
     * z coordinate
     */
    public final double[] coordZ = new double[16];

    /**
     * Angular rate about the z axis, (x·vy − y·vx)/(x² + y²), first about the origin and then, for
     * bodies 3 to 15, relative to body 1.
     */
    public final double[] angularSpeeds = new double[16];

    /**
     * Scratch vector for rotatePosition, which reads it and overwrites it with the rotated x and
     * y; z is returned instead.
     */
    public double posX;
    public double posY;

    public OrbitalEphemeris() {
        this.cursor = 0;
    }

    /**
     * Next angle in radians
     */
    public double nextAngle() {
        // Evaluates c0 + c1·T + c2·T² from three consecutive elements, moves cursor on by three
        // and converts degrees to radians; at T = 1 body 1 gives 36357.5254°, about 634.56 rad
        // before reduction.
        double sum = elements[cursor++];
        double a = elements[cursor++] * julianCenturies;
        sum += a;
        a = elements[cursor++] * julianCenturies * julianCenturies;
        sum += a;
        sum /= 57.29577951308232;
        return sum;
    }

    /**
     * Sets the date and computes the positions.
     *
     * @param day       day
     * @param month     month
     * @param year      year
     * @param hour      hour
     * @param min       minute
     * @param deltaUtc  offset from UTC
     * @param daylight  summer-time offset
     */
    public void setDateTime(int day, int month, int year, int hour, int min, double deltaUtc, double daylight) {
        // Month lengths indexed [leap][month]; index 0 is unused so months 1 to 12 index directly.
        final int[][] days = {{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}, {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30,
                31}};
        long y, jcen;
        double time;

        this.day = day;
        this.month = month;
        this.year = year;
        // Resetting here makes the first nextAngle call read body 1's block; a second call without
        // it would run past the 240 values.
        this.cursor = 0;

        // The offsets' whole hours go into hour here; their fractions (5.5 leaves 0.5) are added
        // to time below.
        this.hour = hour + (int) deltaUtc + (int) daylight;
        // Only one day of roll is handled. Example: 1 January 01:00 with deltaUtc −3 gives hour
        // −2, then 22:00 on 31 December of the previous year.
        if (this.hour < 0) {
            this.hour += 24;
            this.day--;
            if (this.day < 1) {
                this.month--;
                if (this.month < 1) {
                    this.month = 12;
                    this.year--;
                }
                // Leap year
                y = this.year % 4 == 0 && this.year % 100 != 0 || this.year % 400 == 0 ? 1 : 0;
                // Uses the leap rule of the possibly decremented year to land on the last day of
                // the previous month.
                this.day = days[(int) y][this.month];
            }
        } else if (this.hour > 23) {
            this.hour -= 24;
            this.day++;
            // Leap year
            y = this.year % 4 == 0 && this.year % 100 != 0 || this.year % 400 == 0 ? 1 : 0;
            // Example: 31 December 23:00 plus 2 hours gives hour 1 and day 32, which rolls to 1
            // January of the next year.
            if (this.day > days[(int) y][this.month]) {
                this.day -= days[(int) y][this.month];
                this.month++;
                if (this.month > 12) {
                    this.month = 1;
                    this.year++;
                }
            }
        }
        // The cast truncates toward zero, so deltaUtc −5.5 adds −5 to hour and −0.5 here; time is
        // not wrapped again, which only shifts the day count below.
        time = (double) this.hour + ((double) min) / 60 + 0 / 3600 + deltaUtc % 1 + daylight % 1;

        // Julian day
        long months = 12 * (this.year + 4800L) + this.month - 3;
        y = 2 * (months % 12L) + 7L + 365L * months;
        jcen = y / 12L + this.day - 32083L + months / 48L;
        // Past this threshold the century correction is added; for 2000-01-01 it is 16 − 67 + 38 =
        // −13, giving 2451545.
        if (jcen > 2299170L + 1L) {
            jcen += months / 4800L - months / 1200L + 38;
        }
        time = ((double) time) / 24;
        // 2000-01-01 12:00 gives 2451545 − 2415020 + 0.5 − 0.5 = 36525 days, so T = 1.0.
        time = ((double) jcen) - 2415020L + time - 0.5;
        time /= 36525;
        julianCenturies = time;

        double[] planet_lon = new double[16];
        double[] planet_lat = new double[16];
        double[] planet_speed = new double[16];
        double[] planetX = new double[16];
        double[] planetY = new double[16];
        double[] planetZ = new double[16];

        // Slot 0 is unused. Each block holds three coefficients each for mean longitude and
        // eccentricity, one semi-axis, then three each for tilt, argPerihelion and ascNode; bodies
        // 8 to 15 have zero eccentricity and angles.
        for (int i = 1; i <= 15; i++) {
            period = 6.283185307179586;
            double meanLon = normalizeAngle(nextAngle());
            // Multiplying by 57.29… undoes nextAngle's conversion, leaving the plain polynomial
            // value, e.g. 0.01675 for body 1 at T = 0.
            double ecc = nextAngle() * 57.29577951308232;
            // Eccentric anomaly
            double eccAnomaly = meanLon;
            // Fixed-point steps of E = M + e·sin E; the error shrinks by at most a factor e per
            // step, and e = 0 gives E = M at once.
            for (int k = 1; k <= 5; k++) {
                eccAnomaly = meanLon + ecc * Math.sin(eccAnomaly);
            }
            double semiAxis = elements[cursor++];
            // Common scale of both velocity components; it grows as 1 − e·cos E shrinks.
            double L = 0.01720209 / ((1.0 - Math.cos(eccAnomaly) * ecc) * Math.pow(semiAxis, 1.5));
            // Velocity in the orbital plane before rotation.
            posX = -semiAxis * L * Math.sin(eccAnomaly);
            posY = Math.cos(eccAnomaly) * (Math.pow(Math.abs(1.0 - ecc * ecc), 0.5) * (L * semiAxis));
            double tilt = nextAngle();
            double argPerihelion = nextAngle();
            double ascNode = nextAngle();
            // Rotated x and y come back in posX/posY; z is returned.
            double posZ = rotatePosition(tilt, argPerihelion, ascNode);

            planetX[i] = posX;
            planetY[i] = posY;
            planetZ[i] = posZ;

            // From here normalizeAngle works in degrees, as computeEcliptic needs.
            period = 360.0;
            // Position in the orbital plane, a(cos E − e) and a·√(1 − e²)·sin E, rotated by the
            // same three angles.
            posX = (Math.cos(eccAnomaly) - ecc) * semiAxis;
            posY = Math.pow(Math.abs(1.0 - ecc * ecc), 0.5) * (Math.sin(eccAnomaly) * semiAxis);
            double z = rotatePosition(tilt, argPerihelion, ascNode);

            // z component of position × velocity over r²; negative when the longitude decreases.
            angularSpeeds[i] = (planetY[i] * posX - planetX[i] * posY) / (posX * posX + posY * posY);

            coordX[i] = posX;
            coordY[i] = posY;
            coordZ[i] = z;
            // Longitude and latitude about the origin; bodies 3 to 15 are recomputed below, while
            // body 2 keeps these values.
            computeEcliptic(i);
        }

        stage = 1;
        coordZ[0] = 0.0;
        coordY[0] = 0.0;
        coordX[0] = 0.0;
        // Slot 0 starts at zero, so it ends holding −(body 1's position); body 1 is skipped so it
        // stays the subtrahend until the loop ends.
        for (int i = 0; i <= 15; i++) {
            planet_lon[i] = longitudes[i];
            planet_lat[i] = latitudes[i];
            planet_speed[i] = angularSpeeds[i];
            if (i != 1) {
                // Coordinates centred on the first body
                coordX[i] -= coordX[1];
                coordY[i] -= coordY[1];
                coordZ[i] -= coordZ[1];
            }
        }
        coordZ[1] = 0.0;
        coordY[1] = 0.0;
        coordX[1] = 0.0;

        // These swaps move −(body 1's position) into slot 1 and leave slot 0 at zero, so body 1
        // holds the first pass's origin as seen from it.
        double[] swapped = swap(coordX[0], 0.0);
        coordX[0] = swapped[0];
        coordX[1] = swapped[1];
        swapped = swap(coordY[0], coordY[1]);
        coordY[0] = swapped[0];
        coordY[1] = swapped[1];
        swapped = swap(coordZ[0], coordZ[1]);
        coordZ[0] = swapped[0];
        coordZ[1] = swapped[1];

        swapped = swap(coordX[1], coordX[1]);
        coordX[1] = swapped[0];
        coordX[1] = swapped[1];
        swapped = swap(coordY[1], coordY[1]);
        coordY[1] = swapped[0];
        coordY[1] = swapped[1];
        swapped = swap(coordZ[1], coordZ[1]);
        coordZ[1] = swapped[0];
        coordZ[1] = swapped[1];

        // The second body is skipped
        for (int i = 1; i <= 15; i += i == 1 ? 2 : i != 16 ? 1 : 10) {
            double cx = coordX[i];
            double cy = coordY[i];
            double cz = coordZ[i];
            // Body 1 keeps its first-pass rate, since negating both position and velocity leaves
            // the expression unchanged; the others use velocity and position relative to body 1.
            if (i != 1) {
                angularSpeeds[i] = ((planetY[i] - planetY[1]) * cx - (planetX[i] - planetX[1]) * cy) / (cy * cy + cx * cx);
            }
            // Distance; the result is not used
            Math.sqrt(cz * cz + (cy * cy + cx * cx));
            double speed = angularSpeeds[i];
            computeEcliptic(i);
        }

        // Corrects the planets' longitudes...
        for (int i = 3; i <= 15; i++) {
            if (longitudes[i] > 360.0) {
                longitudes[i] = longitudes[i] - 360.0;
            }
        }
    }

    /**
     * Rectangular to polar coordinates
     */
    public static double[] toPolar(double x, double y) {
        // Returns {angle, radius} with the angle in [0, 2π); y = 0 is replaced by a tiny positive
        // value, so the negative x axis gives just under π.
        double ang;
        if (y == 0) y = 1.7453e-09;
        double hyp = Math.sqrt(x * x + y * y);
        if (x != 0) {
            ang = Math.atan(y / x);
        } else {
            ang = (y == 0 ? 0 : y < 0 ? -1 : 1) * Math.PI / 2;
        }
        // atan gives (−π/2, π/2); these two steps pick the quadrant, e.g. (1, −1): −π/4 → 3π/4 →
        // 7π/4.
        if (ang < 0) ang += Math.PI;
        if (y < 0) ang += Math.PI;
        return new double[]{ang, hyp};
    }

    /**
     * One add or subtract handles values within a period of the range, otherwise floor does; with
     * period 360, −725 → −365 → −365 + 2·360 = 355.
     */
    public double normalizeAngle(double angle) {
        double a = angle;

        if (a >= period) {
            a -= period;
        } else if (a < 0) {
            a += period;
        }

        if (a >= 0 && a < period)
            return a;

        return a - Math.floor(a / period) * period;
    }

    /**
     * Polar to rectangular coordinates
     */
    public static double[] toCartesian(double angle, double rad) {
        // An angle of exactly 0 is nudged so the sine part is tiny rather than zero.
        if (angle == 0) angle = 1.7453e-09;
        return new double[]{rad * Math.cos(angle), rad * Math.sin(angle)};
    }

    /**
     * Swaps two numbers
     */
    public static double[] swap(double item1, double item2) {
        return new double[]{item2, item1};
    }

    /**
     * Longitudes of the 3rd to the 15th body
     */
    public double[] getLongitudes() {
        // result[0] is body 3; bodies 1 and 2 are left out.
        double[] result = new double[13];
        System.arraycopy(longitudes, 3, result, 0, 13);
        return result;
    }

    /**
     * Longitude and latitude in degrees of body i from its coordinates
     */
    public void computeEcliptic(int i) {
        // Relies on period being 360, as setDateTime sets it before any call.
        double[] polar = toPolar(coordX[i], coordY[i]);
        double angle = polar[0];
        double radius = polar[1];
        longitudes[i] = normalizeAngle(angle * 57.29577951308232);
        // Radius is positive, so a point below the plane comes back near 2π: −5° is stored as
        // 355°.
        double lat = toPolar(radius, coordZ[i])[0];
        double latitude = stage == 1 && i == 1 ? 0.0 : lat;
        latitudes[i] = latitude * 57.29577951308232;
    }

    /**
     * Rotates (posX, posY, 0) by tilt in the x-y plane, then the new y by ascNode into the y-z
     * plane, then by argPerihelion about z, each through a toPolar/toCartesian round trip.
     */
    public double rotatePosition(double tilt, double argPerihelion, double ascNode) {
        double[] polar1 = toPolar(posX, posY);
        double[] cart1 = toCartesian(polar1[0] + tilt, polar1[1]);
        double X = cart1[0];
        posX = cart1[1];

        // toPolar turns this zero into a tiny positive value, so the angle starts near 0 or near π
        // by the sign of posX.
        posY = 0;
        double[] polar2 = toPolar(posX, posY);
        double[] cart2 = toCartesian(polar2[0] + ascNode, polar2[1]);
        posY = cart2[0];
        double z = cart2[1];

        posX = X;
        double[] polar3 = toPolar(posX, posY);
        double angle = polar3[0] + argPerihelion;
        double[] cart3 = toCartesian(angle < 0 ? angle + 6.283185307179586 : angle, polar3[1]);
        posX = cart3[0];
        posY = cart3[1];

        return z;
    }
}
