/*
 * Turns a date, a clock time and a place into a ChartData, and offers two lighter uses of the same
 * astronomy. calculate converts local time to a Julian Day and derives sidereal time, house cusps,
 * body positions with speeds, declinations, aspects and a ranked hierarchy. Along the way it reads
 * the sector-orb preference and the orb table, then publishes the result by replacing chart. It
 * also stores the offsets and place that planetPositions reuses, so until calculate has run,
 * planetPositions reads times as UT. Every position comes from bodies, which bodyPositions calls
 * three times to get daily speeds.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import aspects.AspectTables;

/**
 * Computes a chart into a ChartData: the bodies, the house cusps, the aspects and, when
 * computeExtras is set, the declinations, right ascensions, counts and planetary hierarchy.
 * Bodies 0 Sun ... 9 Pluto, 10 mean lunar node, 11 Part of Fortune, 12 Black Moon (mean lunar
 * apogee). Sun and Mercury ... Neptune follow P. Schlyter's "How to compute planetary positions"
 * (mean elements of date with his perturbation terms), the Moon the main terms of Meeus'
 * lunar theory, Pluto the JPL Keplerian elements for 1800-2050, node and apogee Meeus' mean
 * polynomials (Astronomical Algorithms, ch. 47).
 */
public final class ChartCalculator {
    /**
     * Let a caller skip house cusps, body positions or the extra tables; calculate reads them on
     * every call.
     */
    public boolean computeHouses = true;
    public boolean computePlanets = true;
    public boolean computeExtras = true;
    /**
     * Replaced by a new ChartData only when calculate reaches its end, so a calculation that
     * throws leaves the previous chart in place.
     */
    public ChartData chart = new ChartData();

    private final Context context;
    /**
     * Offsets and place of the last calculate, reused by planetPositions; all zero before the
     * first call.
     */
    private double lastUtcOffset = 0;
    private double lastDstOffset = 0;
    private double lastLatitude = 0;
    private double lastLongitude = 0;

    /** Exact angle of aspect codes 1..11 (index 0 unused). */
    private static final double[] ASPECT_ANGLES = {0, 0, 60, 90, 120, 150, 180, 135, 72, 144, 30, 45};
    /** Modern ruler of each sign, Aries → Mars … Pisces → Neptune. */
    private static final int[] RULERS = {4, 3, 2, 1, 0, 2, 3, 9, 5, 6, 7, 8};
    /** Weight of each body in the hierarchy, the same weights as the page's distribution table. */
    private static final int[] WEIGHTS = {10, 8, 4, 4, 4, 2, 2, 1, 1, 1};
    /**
     * Labels used only by buildEphemerides; SIGNS is indexed by the longitude divided by 30,
     * BODIES and SHORT_BODIES by body index 0..10.
     */
    private static final String[] SIGNS = {"Bél", "Tau", "Gém", "Can", "Lio", "Vie", "Bal", "Sco",
            "Sag", "Cap", "Ver", "Poi"};
    private static final String[] BODIES = {"Soleil", "Lune", "Mercure", "Vénus", "Mars", "Jupiter",
            "Saturne", "Uranus", "Neptune", "Pluton", "Nœud"};
    private static final String[] SHORT_BODIES = {"So", "Lu", "Me", "Ve", "Ma", "Ju", "Sa", "Ur", "Ne",
            "Pl", "Nd"};

    /**
     * Schlyter's elements of Mercury … Neptune (bodies 2..8): N, i, w, a, e, M, each as a value at
     * day 0 (1999 Dec 31 0h TT) and a rate per day.
     */
    private static final double[][] ELEMENTS = {
            {48.3313, 3.24587E-5, 7.0047, 5.00E-8, 29.1241, 1.01444E-5, 0.387098, 0, 0.205635, 5.59E-10, 168.6562, 4.0923344368},
            {76.6799, 2.46590E-5, 3.3946, 2.75E-8, 54.8910, 1.38374E-5, 0.723330, 0, 0.006773, -1.302E-9, 48.0052, 1.6021302244},
            {49.5574, 2.11081E-5, 1.8497, -1.78E-8, 286.5016, 2.92961E-5, 1.523688, 0, 0.093405, 2.516E-9, 18.6021, 0.5240207766},
            {100.4542, 2.76854E-5, 1.3030, -1.557E-7, 273.8777, 1.64505E-5, 5.20256, 0, 0.048498, 4.469E-9, 19.8950, 0.0830853001},
            {113.6634, 2.38980E-5, 2.4886, -1.081E-7, 339.3939, 2.97661E-5, 9.55475, 0, 0.055546, -9.499E-9, 316.9670, 0.0334442282},
            {74.0005, 1.3978E-5, 0.7733, 1.9E-8, 96.6612, 3.0565E-5, 19.18171, -1.55E-8, 0.047318, 7.45E-9, 142.5905, 0.011725806},
            {131.7806, 3.0173E-5, 1.7700, -2.55E-7, 272.8461, -6.027E-6, 30.05826, 3.313E-8, 0.008606, 2.15E-9, 260.2471, 0.005995147}};

    /** Meeus table 47.A: multiples of D, M, M', F and the sine coefficient (1e-6 degree). */
    private static final int[][] MOON_LONGITUDE = {
            {0, 0, 1, 0, 6288774}, {2, 0, -1, 0, 1274027}, {2, 0, 0, 0, 658314}, {0, 0, 2, 0, 213618},
            {0, 1, 0, 0, -185116}, {0, 0, 0, 2, -114332}, {2, 0, -2, 0, 58793}, {2, -1, -1, 0, 57066},
            {2, 0, 1, 0, 53322}, {2, -1, 0, 0, 45758}, {0, 1, -1, 0, -40923}, {1, 0, 0, 0, -34720},
            {0, 1, 1, 0, -30383}, {2, 0, 0, -2, 15327}, {0, 0, 1, 2, -12528}, {0, 0, 1, -2, 10980},
            {4, 0, -1, 0, 10675}, {0, 0, 3, 0, 10034}, {4, 0, -2, 0, 8548}, {2, 1, -1, 0, -7888},
            {2, 1, 0, 0, -6766}, {1, 0, -1, 0, -5163}, {1, 1, 0, 0, 4987}, {2, -1, 1, 0, 4036},
            {2, 0, 2, 0, 3994}, {4, 0, 0, 0, 3861}, {2, 0, -3, 0, 3665}, {0, 1, -2, 0, -2689},
            {2, 0, -1, 2, -2602}, {2, -1, -2, 0, 2390}, {1, 0, 1, 0, -2348}, {2, -2, 0, 0, 2236},
            {0, 1, 2, 0, -2120}, {0, 2, 0, 0, -2069}, {2, -2, -1, 0, 2048}, {2, 0, 1, -2, -1773},
            {2, 0, 0, 2, -1595}, {4, -1, -1, 0, 1215}, {0, 0, 2, 2, -1110}, {3, 0, -1, 0, -892},
            {2, 1, 1, 0, -810}, {4, -1, -2, 0, 759}, {0, 2, -1, 0, -713}, {2, 2, -1, 0, -700},
            {2, 1, -2, 0, 691}, {2, -1, 0, -2, 596}, {4, 0, 1, 0, 549}, {0, 0, 4, 0, 537},
            {4, -1, 0, 0, 520}, {1, 0, -2, 0, -487}, {2, 1, 0, -2, -399}, {0, 0, 2, -2, -381},
            {1, 1, 1, 0, 351}, {3, 0, -2, 0, -340}, {4, 0, -3, 0, 330}, {2, -1, 2, 0, 327},
            {0, 2, 1, 0, -323}, {1, 1, -1, 0, 299}, {2, 0, 3, 0, 294}};
    /** Meeus table 47.B, the larger terms of the latitude. */
    private static final int[][] MOON_LATITUDE = {
            {0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693}, {2, 0, 0, -1, 173237},
            {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271}, {2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198},
            {2, 0, 1, -1, 9266}, {0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}, {2, -1, -1, 1, 2463}, {2, -1, 0, 1, 2211},
            {2, -1, -1, -1, 2065}, {0, 1, -1, -1, -1870}, {4, 0, -1, -1, 1828}, {0, 1, 0, 1, -1794},
            {0, 0, 0, 3, -1749}, {0, 1, -1, 1, -1565}, {1, 0, 0, 1, -1491}, {0, 1, 1, 1, -1475},
            {0, 1, 1, -1, -1410}, {0, 1, 0, -1, -1344}, {1, 0, 0, -1, -1335}, {0, 0, 3, 1, 1107},
            {4, 0, 0, -1, 1021}, {4, 0, -1, 1, 833}};

    /**
     * The context supplies the preferences and the orb database during calculate.
     */
    public ChartCalculator(Context context) {
        this.context = context;
    }

    /**
     * Computes the chart of a local clock time (UT = local + utcOffset + dstOffset) at a place
     * (latitude south negative, longitude west negative) into {@link #chart}.
     */
    public void calculate(int day, int month, int year, int hour, int minute, double latitude,
                          double longitude, double utcOffset, double dstOffset, int houseSystem,
                          boolean unknownTime) {
        ChartData data = new ChartData();
        data.day = day;
        data.month = month;
        data.year = year;
        data.hour = hour;
        data.minute = minute;
        data.latitude = latitude;
        data.longitude = longitude;
        data.utcOffset = utcOffset;
        data.dstOffset = dstOffset;
        data.unknownTime = unknownTime;
        lastUtcOffset = utcOffset;
        lastDstOffset = dstOffset;
        lastLatitude = latitude;
        lastLongitude = longitude;

        // Julian Day of 0h on the date, plus the hours to UT. Example: 14:30 with utcOffset -1 and
        // dstOffset -1 adds (14 + 0.5 - 2) / 24 = 0.5208 day.
        double jd = AstroMath.julianDay(day, month, year, 0, 0, 0)
                + (hour + minute / 60.0 + utcOffset + dstOffset) / 24.0;
        double eps = obliquity(jd);
        double ramc = localSiderealDegrees(jd, longitude);
        // Kept in hours: a RAMC of 90° gives 6.
        data.siderealTime = ramc / 15.0;
        // The Ascendant is computed even when houses are skipped, because the Part of Fortune
        // needs it.
        double ascendant = cuspLongitude(ramc + 90, Math.tan(Math.toRadians(latitude)), eps);

        if (computeHouses) {
            double[] cusps = houses(houseSystem, ramc, latitude, eps);
            for (int i = 0; i < 12; i++) {
                data.cusps[i] = cusps[i];
                // Sign index in whole 30° steps: a cusp at 95.3° gives 3.
                data.cuspSigns[i] = (int) (cusps[i] / 30.0);
            }
        }

        // These arrays stay all zero when computePlanets is false, and the declination and aspect
        // steps then read those zeros.
        double[] lon = new double[13];
        double[] lat = new double[13];
        double[] speed = new double[13];
        if (computePlanets) {
            // Sector orb (Orbes, secteur.html): with type 2 a body within val_secteur degrees
            // before a cusp belongs to that cusp's house; type 1 keeps the house it stands in.
            SharedPreferences prefs = context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
            int sectorOrb = prefs.getInt("type_secteur", 1) == 2 ? prefs.getInt("val_secteur", 0) : 0;
            bodyPositions(jd, ascendant, lon, lat, speed);
            for (int i = 0; i < 13; i++) {
                data.positions[i] = lon[i];
                // A negative daily speed marks the body retrograde (1).
                data.retrograde[i] = speed[i] < 0 ? 1 : 0;
                data.planetSigns[i] = (int) (lon[i] / 30.0);
                int house = houseIndex(data.cusps, lon[i]);
                // This is the distance forward from the body to the next cusp. Example: with an
                // orb of 5, a body at 117° and the next cusp at 120° gives 3, which is within 5,
                // so the body counts in the next house.
                if (AstroMath.normalizeDegrees(data.cusps[(house + 1) % 12] - lon[i]) <= sectorOrb) {
                    house = (house + 1) % 12;
                }
                data.housePositions[i] = house;
            }
        }

        double[] declination = new double[10];
        // Declinations of bodies 0..9 are always computed, because findAspects needs them for
        // parallels. They are stored in the chart only with computeExtras.
        for (int i = 0; i < 10; i++) {
            double l = Math.toRadians(lon[i]);
            double b = Math.toRadians(lat[i]);
            double e = Math.toRadians(eps);
            declination[i] = Math.toDegrees(Math.asin(Math.sin(b) * Math.cos(e)
                    + Math.cos(b) * Math.sin(e) * Math.sin(l)));
            if (computeExtras) {
                data.declinations[i] = declination[i];
                data.rightAscensions[i] = AstroMath.normalizeDegrees(Math.toDegrees(Math.atan2(
                        Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l))));
            }
        }

        // Aspects are always searched, with the orb table read again on every call.
        findAspects(data, speed, declination, readOrbs());

        if (computeExtras) {
            int[] score = new int[10];
            for (int i = 0; i < 10; i++) {
                // The counts cover only the ten bodies; the node, the Part of Fortune and the
                // Black Moon are left out.
                data.planetsInHouse[data.housePositions[i]]++;
                data.planetsInSign[data.planetSigns[i]]++;
                score[i] = WEIGHTS[i];
                if (i == RULERS[data.cuspSigns[0]]) score[i] += 4;
                int house = data.housePositions[i];
                if (house == 0 || house == 9) score[i] += 3;
                else if (house == 3 || house == 6) score[i] += 2;
            }
            for (int k = 0; k < data.aspects.count; k++) {
                int[] entry = data.aspects.getAspect(k);
                int code = Math.abs(entry[2]);
                if (code >= 1 && code <= 6) {
                    // Points 10..14 take part in aspects but are not scored.
                    if (entry[0] < 10) score[entry[0]]++;
                    if (entry[1] < 10) score[entry[1]]++;
                }
            }
            // Highest score first; a tie keeps the body order.
            boolean[] used = new boolean[10];
            // Selection sort: each rank takes the highest unused score, and the strict > keeps the
            // lower body index on a tie.
            for (int rank = 0; rank < 10; rank++) {
                int best = -1;
                for (int i = 0; i < 10; i++) {
                    if (!used[i] && (best < 0 || score[i] > score[best])) best = i;
                }
                used[best] = true;
                data.hierarchy[rank] = best;
            }
        }
        chart = data;
    }

    /**
     * The 13 body longitudes at a clock time, with the offsets of the last calculate (none: UT);
     * a retrograde body comes out negative. The Part of Fortune uses the last calculate's place.
     */
    public double[] planetPositions(int day, int month, int year, int hour, int minute) {
        // Same time conversion as calculate, using the stored offsets. The Ascendant is rebuilt
        // from the stored place only for the Part of Fortune.
        double jd = AstroMath.julianDay(day, month, year, 0, 0, 0)
                + (hour + minute / 60.0 + lastUtcOffset + lastDstOffset) / 24.0;
        double ramc = localSiderealDegrees(jd, lastLongitude);
        double ascendant = cuspLongitude(ramc + 90, Math.tan(Math.toRadians(lastLatitude)), obliquity(jd));
        double[] lon = new double[13];
        double[] speed = new double[13];
        bodyPositions(jd, ascendant, lon, new double[13], speed);
        for (int i = 0; i < 13; i++) {
            // The sign carries the retrograde flag, so callers take the absolute value to get the
            // longitude. Example: a body at 210.4° moving backward comes out as -210.4.
            if (speed[i] < 0) lon[i] = -lon[i];
        }
        return lon;
    }

    /**
     * HTML table of one month's daily positions at 0h UT (Sun … Pluto and the node, degree and
     * sign, "R" when retrograde): full names and minutes from 600 dp on, else a compact table.
     */
    public String buildEphemerides(int month, int year, int widthDp) {
        // February is lengthened by leapYear. month is 1-based, so lengths[month - 1] throws for
        // months outside 1..12.
        int[] lengths = {31, 28 + AstroMath.leapYear(year), 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean wide = widthDp >= 600;
        StringBuilder html = new StringBuilder();
        html.append("<table class='ephemerides' cellspacing='0' cellpadding='2' border='1' width='100%'><tr><th>Jour</th>");
        for (int i = 0; i <= 10; i++) {
            html.append("<th>").append(wide ? BODIES[i] : SHORT_BODIES[i]).append("</th>");
        }
        html.append("</tr>");
        for (int day = 1; day <= lengths[month - 1]; day++) {
            double jd = AstroMath.julianDay(day, month, year, 0, 0, 0);
            double[] lon = new double[13];
            double[] speed = new double[13];
            // An Ascendant of 0 affects only the Part of Fortune, which has no column; the columns
            // are bodies 0..10.
            bodyPositions(jd, 0, lon, new double[13], speed);
            html.append("<tr><td>").append(day).append("</td>");
            for (int i = 0; i <= 10; i++) {
                // Degrees within the sign, and arcminutes from the fraction. Example: 125.75°
                // gives 5°45' in sign 4, Lio.
                int degrees = (int) (lon[i] % 30.0);
                int minutes = (int) ((lon[i] - Math.floor(lon[i])) * 60.0);
                String retro = speed[i] < 0 ? " R" : "";
                if (wide) {
                    html.append(String.format(Locale.FRENCH, "<td>%02d°%02d' %s%s</td>", degrees, minutes,
                            SIGNS[(int) (lon[i] / 30.0)], retro));
                } else {
                    html.append(String.format(Locale.FRENCH, "<td>%d°%s%s</td>", degrees,
                            SIGNS[(int) (lon[i] / 30.0)], retro));
                }
            }
            html.append("</tr>");
        }
        html.append("</table>");
        return html.toString();
    }

    /** Orbs of the orb table by [aspect][p1][p2], both orders filled. */
    private int[][][] readOrbs() {
        // Indexed as [aspect code 1..11][point 0..14][point 0..14]. A pair with no row keeps orb
        // 0, so only an exact angle can match it.
        int[][][] orbs = new int[12][15][15];
        AspectTables tables = new AspectTables(context);
        SQLiteDatabase db = tables.openHelper.getReadableDatabase();
        Cursor cursor = db.query("orbes", new String[]{"aspect", "p1", "p2", "orbe"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int aspect = cursor.getInt(0);
            int p1 = cursor.getInt(1);
            int p2 = cursor.getInt(2);
            // Rows outside these ranges are skipped so they cannot overflow the array. Both orders
            // are stored so findAspects can look up with the lower index first; if the table holds
            // both orders of a pair, the later row wins.
            if (aspect >= 1 && aspect <= 11 && p1 >= 0 && p1 <= 14 && p2 >= 0 && p2 <= 14) {
                orbs[aspect][p1][p2] = cursor.getInt(3);
                orbs[aspect][p2][p1] = cursor.getInt(3);
            }
        }
        cursor.close();
        // The helper is closed once the orbs are copied, so the database is open only for this
        // read.
        tables.close();
        return orbs;
    }

    /**
     * Aspects among points 0..14 (13 = cusps[0], 14 = cusps[9]; never 13 with 14), the closest
     * aspect within the pair's orb, lower index first, applying (1) when the gap to the exact angle
     * shrinks, else separating (2), the angles taken as fixed; then parallels of declination within
     * 1° among bodies 0..9 (code 12).
     */
    private static void findAspects(ChartData data, double[] speed, double[] declination, int[][][] orbs) {
        // Points 0..12 are the bodies with their speeds. 13 and 14 are the Ascendant and the MC,
        // with velocity 0.
        double[] point = new double[15];
        double[] velocity = new double[15];
        System.arraycopy(data.positions, 0, point, 0, 13);
        System.arraycopy(speed, 0, velocity, 0, 13);
        point[13] = data.cusps[0];
        point[14] = data.cusps[9];
        for (int a = 0; a < 15; a++) {
            for (int b = a + 1; b < 15; b++) {
                // When a is 13, the only b left is 14, so this skips exactly the Ascendant-MC
                // pair.
                if (a == 13) continue;
                double separation = point[b] - point[a];
                // Wraps the signed separation into [-180, 180). Example: bodies at 350° and 10°
                // give -340, which wraps to 20, so gap is 20.
                separation -= 360.0 * Math.floor((separation + 180.0) / 360.0);
                double gap = Math.abs(separation);
                int found = 0;
                double deviation = 0;
                for (int code = 1; code <= 11; code++) {
                    double dev = gap - ASPECT_ANGLES[code];
                    // Keeps the aspect with the smallest deviation that lies within its orb. The
                    // strict < leaves the lower code in place on an exact tie.
                    if (Math.abs(dev) <= orbs[code][a][b] && (found == 0 || Math.abs(dev) < Math.abs(deviation))) {
                        found = code;
                        deviation = dev;
                    }
                }
                if (found == 0) continue;
                data.aspects.setAspect(a, b, found);
                // rate is how fast gap changes: the relative speed taken along the sign of the
                // separation. Example: gap 88° against a square gives deviation -2; with rate +0.5
                // the product is -1, so the aspect is applying (1).
                double rate = Math.signum(separation) * (velocity[b] - velocity[a]);
                data.aspects.entries[data.aspects.count - 1].applying = deviation * rate < 0 ? 1 : 2;
            }
        }
        for (int a = 0; a < 10; a++) {
            for (int b = a + 1; b < 10; b++) {
                // Parallels are added as separate entries with code 12, so one pair can hold both
                // a longitude aspect and a parallel. Declinations are compared with their signs,
                // so opposite declinations do not match.
                if (Math.abs(declination[a] - declination[b]) <= 1.0) data.aspects.setAspect(a, b, 12);
            }
        }
    }

    /** Longitudes, latitudes and daily speeds of the 13 bodies at a Julian Day (UT). */
    static void bodyPositions(double jdUt, double ascendant, double[] lon, double[] lat, double[] speed) {
        double[] before = new double[13];
        double[] after = new double[13];
        // Speed is the central difference over one day, from positions half a day before and half
        // a day after. The latitudes from these two calls are discarded.
        bodies(jdUt - 0.5, ascendant, before, new double[13]);
        bodies(jdUt + 0.5, ascendant, after, new double[13]);
        bodies(jdUt, ascendant, lon, lat);
        for (int i = 0; i < 13; i++) {
            double move = after[i] - before[i];
            // Wrapping handles a crossing of 0°. Example: the Moon going from 359.5° to 12.7°
            // gives a move of -346.8, which wraps to 13.2.
            speed[i] = move - 360.0 * Math.floor((move + 180.0) / 360.0);
        }
        // The Part of Fortune moves with the Moon and the Sun, the Ascendant held.
        speed[11] = speed[1] - speed[0];
    }

    /** Ecliptic longitudes and latitudes of date of the 13 bodies at a Julian Day (UT). */
    static void bodies(double jdUt, double ascendant, double[] lon, double[] lat) {
        // The decimal year is approximate and serves only the ΔT parabola. Every formula after it
        // uses the TT day jd.
        double year = 2000.0 + (jdUt - 2451545.0) / 365.25;
        double u = (year - 1820.0) / 100.0;
        // ΔT by the long-term parabola of Morrison and Stephenson (seconds).
        double jd = jdUt + (-20.0 + 32.0 * u * u) / 86400.0;
        // d counts days from day 0 of the ELEMENTS rates; t counts centuries of 36525 days for the
        // lunar and nodal polynomials.
        double d = jd - 2451543.5;
        double t = (jd - 2451545.0) / 36525.0;

        // Sun
        double ws = 282.9404 + 4.70935E-5 * d;
        double es = 0.016709 - 1.151E-9 * d;
        double ms = 356.0470 + 0.9856002585 * d;
        // With node and inclination 0, the Sun's orbit lies in the ecliptic. Its x and y are added
        // below to turn heliocentric vectors into geocentric ones, while the Sun's longitude
        // itself comes from sunLongitude.
        double[] sun = orbit(0, 0, ws, 1.0, es, ms);
        double xs = sun[0];
        double ys = sun[1];
        lon[0] = AstroMath.sunLongitude(jd);
        lat[0] = 0;

        // Moon: the main periodic terms of Meeus' lunar theory (Astronomical Algorithms, ch. 47).
        double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t;
        double elongation = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t;
        double sunAnomaly = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t;
        double moonAnomaly = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t;
        double argument = 93.2720950 + 483202.0175233 * t - 0.0036539 * t * t;
        double eccentricity = 1 - 0.002516 * t - 0.0000074 * t * t;
        double sumL = 0;
        double sumB = 0;
        for (int[] term : MOON_LONGITUDE) {
            // Each term is multiplied by the eccentricity factor once per unit of its Sun-anomaly
            // multiple: once for -1 or 1, squared for -2 or 2.
            sumL += term[4] * Math.pow(eccentricity, Math.abs(term[1]))
                    * sin(term[0] * elongation + term[1] * sunAnomaly + term[2] * moonAnomaly + term[3] * argument);
        }
        for (int[] term : MOON_LATITUDE) {
            sumB += term[4] * Math.pow(eccentricity, Math.abs(term[1]))
                    * sin(term[0] * elongation + term[1] * sunAnomaly + term[2] * moonAnomaly + term[3] * argument);
        }
        double a1 = 119.75 + 131.849 * t;
        double a2 = 53.09 + 479264.290 * t;
        double a3 = 313.45 + 481266.484 * t;
        // Additive terms in the same unit of 1e-6 degree, divided out below.
        sumL += 3958 * sin(a1) + 1962 * sin(lp - argument) + 318 * sin(a2);
        sumB += -2235 * sin(lp) + 382 * sin(a3) + 175 * sin(a1 - argument) + 175 * sin(a1 + argument)
                + 127 * sin(lp - moonAnomaly) - 115 * sin(lp + moonAnomaly);
        double moonLongitude = lp + sumL / 1e6;
        double moonLatitude = sumB / 1e6;
        // One nutation term in longitude, added to the Moon, the planets, the node and the apogee.
        double nutation = -0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
        lon[1] = AstroMath.normalizeDegrees(moonLongitude + nutation);
        lat[1] = moonLatitude;

        // Mercury … Pluto, with the light time of one step.
        double mj = 19.8950 + 0.0830853001 * d;
        double msa = 316.9670 + 0.0334442282 * d;
        double mu = 142.5905 + 0.011725806 * d;
        // mj, msa and mu repeat the mean-anomaly pairs of the Jupiter, Saturn and Uranus rows of
        // ELEMENTS, for the perturbation terms.
        for (int body = 2; body <= 9; body++) {
            double lightTime = 0;
            double[] geo = null;
            // Two passes: the first gives the distance with no delay, the second evaluates the
            // planet earlier by the light time that distance implies. The Sun vector is never
            // delayed.
            for (int pass = 0; pass < 2; pass++) {
                // Pluto has its own elements. The other planets pass the light time on, so their
                // perturbation anomalies are delayed as well.
                double[] helio = body == 9 ? pluto(d - lightTime) : planet(body, d - lightTime, mj, msa, mu, lightTime);
                geo = new double[]{helio[0] + xs, helio[1] + ys, helio[2]};
                // Light time grows in proportion to the geocentric distance in AU.
                lightTime = 0.0057755183 * Math.sqrt(geo[0] * geo[0] + geo[1] * geo[1] + geo[2] * geo[2]);
            }
            lon[body] = AstroMath.normalizeDegrees(Math.toDegrees(Math.atan2(geo[1], geo[0])) + nutation);
            lat[body] = Math.toDegrees(Math.atan2(geo[2], Math.hypot(geo[0], geo[1])));
        }

        // Mean node and mean apogee (Black Moon), Meeus ch. 47.
        lon[10] = AstroMath.normalizeDegrees(125.0445479 - 1934.1362891 * t + 0.0020754 * t * t + nutation);
        lat[10] = 0;
        // The polynomial gives the mean perigee, and adding 180° turns it into the apogee.
        lon[12] = AstroMath.normalizeDegrees(83.3532465 + 4069.0137287 * t - 0.0103200 * t * t + 180.0 + nutation);
        lat[12] = 0;
        // Part of Fortune = Ascendant + Moon − Sun.
        lon[11] = AstroMath.normalizeDegrees(ascendant + lon[1] - lon[0]);
        lat[11] = 0;
    }

    /** Heliocentric ecliptic x, y, z (AU) of body 2..8 at day d, with Schlyter's perturbations. */
    private static double[] planet(int body, double d, double mj, double ms, double mu, double shift) {
        // Each element is its value plus its rate times d, read from the row in pairs.
        double[] el = ELEMENTS[body - 2];
        double m = el[10] + el[11] * d;
        double[] xyz = orbit(el[0] + el[1] * d, el[2] + el[3] * d, el[4] + el[5] * d,
                el[6] + el[7] * d, el[8] + el[9] * d, m);
        // Bodies 2..4 get no perturbation. Body 8 falls through with both corrections at 0 and
        // returns unchanged at the check below.
        if (body < 5) return xyz;
        // The anomalies arrive for the undelayed day; shift moves them back by the light time so
        // they match d.
        mj -= 0.0830853001 * shift;
        ms -= 0.0334442282 * shift;
        mu -= 0.011725806 * shift;
        double dl = 0;
        double db = 0;
        if (body == 5) {
            dl = -0.332 * sin(2 * mj - 5 * ms - 67.6) - 0.056 * sin(2 * mj - 2 * ms + 21)
                    + 0.042 * sin(3 * mj - 5 * ms + 21) - 0.036 * sin(mj - 2 * ms) + 0.022 * cos(mj - ms)
                    + 0.023 * sin(2 * mj - 3 * ms + 52) - 0.016 * sin(mj - 5 * ms - 69);
        } else if (body == 6) {
            dl = 0.812 * sin(2 * mj - 5 * ms - 67.6) - 0.229 * cos(2 * mj - 4 * ms - 2)
                    + 0.119 * sin(mj - 2 * ms - 3) + 0.046 * sin(2 * mj - 6 * ms - 69)
                    + 0.014 * sin(mj - 3 * ms + 32);
            db = -0.020 * cos(2 * mj - 4 * ms - 2) + 0.018 * sin(2 * mj - 6 * ms - 49);
        } else if (body == 7) {
            dl = 0.040 * sin(ms - 2 * mu + 6) + 0.035 * sin(ms - 3 * mu + 33) - 0.015 * sin(mj - mu + 20);
        }
        if (dl == 0 && db == 0) return xyz;
        // The corrections act on spherical coordinates: xyz becomes radius, longitude and
        // latitude, the degree shifts are added, and the vector is rebuilt with the same radius.
        double r = Math.sqrt(xyz[0] * xyz[0] + xyz[1] * xyz[1] + xyz[2] * xyz[2]);
        double l = Math.atan2(xyz[1], xyz[0]) + Math.toRadians(dl);
        double b = Math.atan2(xyz[2], Math.hypot(xyz[0], xyz[1])) + Math.toRadians(db);
        return new double[]{r * Math.cos(b) * Math.cos(l), r * Math.cos(b) * Math.sin(l), r * Math.sin(b)};
    }

    /**
     * Heliocentric ecliptic x, y, z of Pluto at day d, from the JPL Keplerian elements for
     * 1800-2050 (E. M. Standish, "Keplerian Elements for Approximate Positions of the Major
     * Planets", table 1), J2000 frame, then precessed to the equinox of date.
     */
    private static double[] pluto(double d) {
        // t counts centuries from 1.5 days after day 0.
        double t = (d - 1.5) / 36525.0;
        double node = 110.30393684 - 0.01183482 * t;
        double perihelion = 224.06891629 - 0.04062942 * t;
        // orbit takes an argument of perihelion and a mean anomaly, so both are derived here:
        // perihelion minus node, and mean longitude minus perihelion.
        double[] xyz = orbit(node, 17.14001206 + 0.00004818 * t, perihelion - node,
                39.48211675 - 0.00031596 * t, 0.24882730 + 0.00005170 * t,
                238.92903833 + 145.20780515 * t - perihelion);
        // The J2000 vector is turned about the ecliptic pole by 1.396971° per century of t.
        double precession = Math.toRadians(1.396971 * t);
        return new double[]{xyz[0] * Math.cos(precession) - xyz[1] * Math.sin(precession),
                xyz[0] * Math.sin(precession) + xyz[1] * Math.cos(precession), xyz[2]};
    }

    /** Ecliptic x, y, z of an orbit (angles in degrees), solving Kepler's equation. */
    private static double[] orbit(double n, double i, double w, double a, double e, double m) {
        double mr = Math.toRadians(AstroMath.normalizeDegrees(m));
        // First guess of the eccentric anomaly, followed by ten fixed Newton steps on E - e sin E
        // = M.
        double anomaly = mr + e * Math.sin(mr) * (1.0 + e * Math.cos(mr));
        for (int k = 0; k < 10; k++) {
            anomaly -= (anomaly - e * Math.sin(anomaly) - mr) / (1.0 - e * Math.cos(anomaly));
        }
        // Position in the orbital plane with the perihelion on the x axis. Rotations by argument,
        // inclination and node then give ecliptic coordinates.
        double xv = a * (Math.cos(anomaly) - e);
        double yv = a * Math.sqrt(1.0 - e * e) * Math.sin(anomaly);
        double v = Math.atan2(yv, xv);
        double r = Math.hypot(xv, yv);
        double nr = Math.toRadians(n);
        double ir = Math.toRadians(i);
        double vw = v + Math.toRadians(w);
        return new double[]{
                r * (Math.cos(nr) * Math.cos(vw) - Math.sin(nr) * Math.sin(vw) * Math.cos(ir)),
                r * (Math.sin(nr) * Math.cos(vw) + Math.cos(nr) * Math.sin(vw) * Math.cos(ir)),
                r * Math.sin(vw) * Math.sin(ir)};
    }

    /** Mean obliquity of the ecliptic (degrees). */
    static double obliquity(double jd) {
        return 23.439291 - 0.0130042 * (jd - 2451545.0) / 36525.0;
    }

    /** Local sidereal time in degrees (Meeus 12.4, mean), east longitude positive. */
    static double localSiderealDegrees(double jdUt, double longitude) {
        double t = (jdUt - 2451545.0) / 36525.0;
        // Adding east longitude shifts Greenwich sidereal time to local time; a place at 2° W
        // passes -2.
        return AstroMath.normalizeDegrees(280.46061837 + 360.98564736629 * (jdUt - 2451545.0)
                + 0.000387933 * t * t - t * t * t / 38710000.0 + longitude);
    }

    /**
     * The ecliptic longitude cut by a house circle of pole height P meeting the equator 90° before
     * right ascension r: r = RAMC + 90 and P = latitude give the Ascendant, r = RAMC and P = 0 the MC.
     */
    static double cuspLongitude(double r, double tanPole, double eps) {
        double rr = Math.toRadians(r);
        double er = Math.toRadians(eps);
        // Example: with tanPole 0, r 0 gives 0 and r 90 gives 90.
        return AstroMath.normalizeDegrees(Math.toDegrees(Math.atan2(Math.sin(rr),
                Math.cos(rr) * Math.cos(er) - tanPole * Math.sin(er))));
    }

    /**
     * Cusps I..XII of a house system: 1 (or 0) Placidus, 2 Campanus, 3 Regiomontanus, 4 Koch,
     * 5 Porphyry, 6 Morinus, 7 Meridian, 8 equal houses from the Ascendant.
     */
    static double[] houses(int system, double ramc, double latitude, double eps) {
        double[] cusp = new double[12];
        double phi = Math.toRadians(latitude);
        double tanPhi = Math.tan(phi);
        double er = Math.toRadians(eps);
        // Ascendant and MC come first. Every system starts from them, and equal houses use only
        // the Ascendant.
        double asc = cuspLongitude(ramc + 90, tanPhi, eps);
        double mc = cuspLongitude(ramc, 0, eps);
        cusp[0] = asc;
        cusp[9] = mc;
        // cusps XI, XII, II, III sit at array indices 10, 11, 1, 2
        int[] slots = {10, 11, 1, 2};
        double[] steps = {30, 60, 120, 150};
        switch (system) {
            case 2:
                for (int k = 0; k < 4; k++) {
                    double a = Math.toRadians(steps[k]);
                    // Campanus: each step is turned into an hour angle h and a pole, and the cusp
                    // is cut at RAMC + h.
                    double h = Math.toDegrees(Math.atan2(Math.sin(a) * Math.cos(phi), Math.cos(a)));
                    double pole = Math.asin(Math.sin(phi) * Math.sin(a));
                    cusp[slots[k]] = cuspLongitude(ramc + h, Math.tan(pole), eps);
                }
                break;
            case 3:
                for (int k = 0; k < 4; k++) {
                    // Regiomontanus: equal 30° steps of right ascension, with a pole whose tangent
                    // is tan(latitude) times sin(step).
                    cusp[slots[k]] = cuspLongitude(ramc + steps[k], tanPhi * Math.sin(Math.toRadians(steps[k])), eps);
                }
                break;
            case 4: {
                double declination = Math.asin(Math.sin(er) * Math.sin(Math.toRadians(mc)));
                // Koch: the declination of the MC degree gives its diurnal semi-arc, 90° plus the
                // ascensional difference. That arc is trisected and offset from RAMC + 90 with the
                // place's pole. clamp keeps asin defined where |tan φ tan δ| exceeds 1.
                double arc = 90.0 + Math.toDegrees(Math.asin(clamp(tanPhi * Math.tan(declination))));
                double[] shifts = {-2 * arc / 3, -arc / 3, arc / 3, 2 * arc / 3};
                for (int k = 0; k < 4; k++) {
                    cusp[slots[k]] = cuspLongitude(ramc + shifts[k] + 90, tanPhi, eps);
                }
                break;
            }
            case 5: {
                // Example: MC 270 and Asc 0 give upper 90, so XI is 300 and XII is 330; lower is
                // also 90, so II is 30 and III is 60.
                double upper = AstroMath.normalizeDegrees(asc - mc);
                double lower = 180.0 - upper;
                cusp[10] = AstroMath.normalizeDegrees(mc + upper / 3);
                cusp[11] = AstroMath.normalizeDegrees(mc + 2 * upper / 3);
                cusp[1] = AstroMath.normalizeDegrees(asc + lower / 3);
                cusp[2] = AstroMath.normalizeDegrees(asc + 2 * lower / 3);
                break;
            }
            case 6:
            case 7:
                for (int k = 0; k < 6; k++) {
                    // cusp X + k at right ascension RAMC + 30k
                    double ra = Math.toRadians(ramc + 30 * k);
                    double l = system == 6
                            ? Math.atan2(Math.sin(ra) * Math.cos(er), Math.cos(ra))
                            : Math.atan2(Math.sin(ra), Math.cos(ra) * Math.cos(er));
                    cusp[(9 + k) % 12] = AstroMath.normalizeDegrees(Math.toDegrees(l));
                }
                break;
            case 8:
                for (int k = 0; k < 12; k++) {
                    cusp[k] = AstroMath.normalizeDegrees(asc + 30 * k);
                }
                // Equal houses return here, skipping the mirroring below, because all twelve cusps
                // are already set.
                return cusp;
            default: {
                // Placidus: XI and XII at 1/3 and 2/3 of the diurnal semi-arc east of the meridian,
                // II and III at 2/3 and 1/3 of the nocturnal semi-arc before the lower meridian.
                double[] fractions = {1.0 / 3, 2.0 / 3, 2.0 / 3, 1.0 / 3};
                for (int k = 0; k < 4; k++) {
                    double l = AstroMath.normalizeDegrees(mc + steps[k]);
                    // Fixed-point iteration: the cusp's declination gives its semi-arc, the
                    // semi-arc gives its right ascension, and that gives a new longitude. It stops
                    // after 50 rounds or when a change is under 1e-9°.
                    for (int iteration = 0; iteration < 50; iteration++) {
                        double declination = Math.asin(Math.sin(er) * Math.sin(Math.toRadians(l)));
                        double ad = Math.toDegrees(Math.asin(clamp(tanPhi * Math.tan(declination))));
                        double ra = k < 2 ? ramc + fractions[k] * (90 + ad) : ramc + 180 - fractions[k] * (90 - ad);
                        double rr = Math.toRadians(ra);
                        double next = AstroMath.normalizeDegrees(Math.toDegrees(
                                Math.atan2(Math.sin(rr), Math.cos(rr) * Math.cos(er))));
                        boolean done = Math.abs(next - l) < 1e-9;
                        l = next;
                        if (done) break;
                    }
                    cusp[slots[k]] = l;
                }
            }
        }
        // cusps IV..IX face X..III
        for (int k = 0; k < 6; k++) {
            // Index (3 + k) % 12 pairs cusps 3..8 with 9, 10, 11, 0, 1, 2. Example: X at 270°
            // gives IV at 90°.
            cusp[(3 + k) % 12] = AstroMath.normalizeDegrees(cusp[(9 + k) % 12] + 180);
        }
        return cusp;
    }

    /** 0-based house of a longitude: the cusp interval [cusps[i], cusps[i + 1]) holding it. */
    private static int houseIndex(double[] cusps, double value) {
        for (int i = 0; i <= 11; i++) {
            double start = cusps[i];
            double end = cusps[(i + 1) % 12];
            // When a house spans 0°, start exceeds end and the test wraps. Example: cusps 330° and
            // 10° take 355° and 5°, but not 20°.
            if (start < end ? value >= start && value < end : value < end || value >= start) return i;
        }
        return 0;
    }

    private static double clamp(double value) {
        // Keeps asin arguments within [-1, 1].
        return Math.max(-1.0, Math.min(1.0, value));
    }

    private static double sin(double degrees) {
        // sin and cos take degrees, so the tables and perturbation terms can be written in
        // degrees.
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
