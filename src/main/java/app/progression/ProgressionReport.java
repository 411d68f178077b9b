/*
 * Builds a secondary-progression report for one natal chart as HTML text. The constructor loads
 * orb widths from shared preferences and sign names from resources. On its first call, render
 * casts 84 daily positions starting at the birth moment and caches them in positions. It then
 * draws them as a table (view 1) or scans them year by year for events (view 2). In view 2 each
 * event is first written as a colon-separated record into one pipe-joined string, which is then
 * split, parsed and turned into French sentences, so the writer and the parser must agree on field
 * counts and code offsets.
 */
package app.progression;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;

import online.dalvalor.atelier.R;

public final class ProgressionReport {
    public final ChartData chart;
    /**
     * Orb widths in degrees, indexed by aspect kind; the natal-aspect test in render reads orbs[0]
     * through orbs[10], and indices 5 to 10 only count when above zero.
     */
    public final int[] orbs;

    /**
     * Set once positions is filled, so later render calls with another view reuse the table
     * instead of recasting it.
     */
    public boolean tablesComputed;
    public final Context context;
    /**
     * Sign names from resources, indexed by the sign number longitude / 30.
     */
    public final String[] signNames;
    /**
     * 84 rows of 13 longitudes, row i being the sky i days after birth; a negative value marks the
     * body as retrograde, and its absolute value is the longitude.
     */
    public double[][] positions;

    /**
     * Splits a longitude into degrees, minutes and seconds within its 30-degree sign and appends
     * the sign name; for example 75.5 gives sign 2, 15°30’00” and signNames[2]. The input must lie
     * in [0, 360) for signNames to be indexed in range, which is why callers strip the retrograde
     * minus first.
     */
    public final String formatLongitude(double degrees)
    {
        int sign = (int) (degrees / 30);
        int degInSign = (int) (degrees - sign * 30);
        int minutes = (int) ((degrees - (int) degrees) * 60);
        int seconds = (int) ((degrees - (int) degrees - minutes / 60.0) * 3600);
        return String.format(Locale.ENGLISH, "%02d°%02d’%02d” in %s", degInSign, minutes, seconds, signNames[sign]);
    }

    /**
     * Returns the position table for view 1 or the event text for view 2; any other view yields an
     * empty string, though the table is still computed on the first call.
     */
    public final String render(int view)
    {
        if (tablesComputed == false) {
            // February is 28 here; the leap-year flag adds the 29th day when the loop reaches
            // month 2.
            int[] daysInMonths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            ChartCalculator calc = new ChartCalculator(context);
            int day = chart.day;
            int month = chart.month;
            int year = chart.year;
            int hour = chart.hour;
            int min = chart.minute;
            // The birth chart gives calc its offsets and place, so each row is cast in local time.
            calc.calculate(day, month, year, hour, min, chart.latitude, chart.longitude, chart.utcOffset, chart.dstOffset, 1, false);
            boolean isLeapYear = (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) ? true : false;
            positions = new double[84][13]; // 84 ans * 13 valeurs

            // Each step advances the date by one day, one day standing for one year of life.
            // Example: from 28 February in a non-leap year, day becomes 29, exceeds maxday 28 and
            // rolls to 1 March; from 31 December it rolls to 1 January and recomputes isLeapYear
            // for the new year.
            for (int i = 0; i < 84; i++) {
                double[] report = calc.planetPositions(day, month, year, hour, min);
                // Only the first 13 values of each report are kept, matching the row width.
                System.arraycopy(report, 0, positions[i], 0, 13);
                day++;
                int maxday = daysInMonths[month - 1];
                if (month == 2)
                    maxday += (isLeapYear ?  1 : 0);
                if (day > maxday) {
                    // day only ever grows by one, so subtracting maxday always lands on 1.
                    day = day - maxday;
                    month++;
                    if (month > 12) {
                        month -= 12;
                        year++;
                        isLeapYear = (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) ? true : false;
                    }
                }
            }
            tablesComputed = true;
        }

        StringBuilder html = new StringBuilder();
        // Columns a to j show the first ten bodies; indices 10 to 12 stay in positions but are not
        // drawn.
        if (view == 1) {
            html.append("<table cellspacing='0' cellpadding='5' border='0' align='center'>");
            html.append(String.format(Locale.ENGLISH, "<caption>Progressions secondaires de %s depuis la naissance jusqu'à 84 ans</caption>", chart.firstName));
            html.append("<tr><th>Age</th><th class='astro'>a</th><th class='astro'>b</th><th class='astro'>c</th><th class='astro'>d</th><th class='astro'>e</th>");
            html.append("<th class='astro'>f</th><th class='astro'>g</th><th class='astro'>h</th><th class='astro'>i</th><th class='astro'>j</th></tr>");
            for (int i = 0; i < positions.length; i++) {
                // Rows alternate even and odd classes, and the age header is i + 1, so row 0 reads
                // as age 1.
                html.append((i % 2 == 0) ? "<tr class='even'>" : "<tr class='odd'>");
                html.append(String.format(Locale.ENGLISH, "<th>%d</th>", i + 1));
                for (int j = 0; j < 10; j++) {
                    // The minus that marks retrograde is dropped before formatting. Example: -75.5
                    // becomes 75.5, sign 2, 15°30' and the character at index 2 of the letter
                    // string.
                    double position = (positions[i][j] < 0) ? -positions[i][j] : positions[i][j];
                    int sign = (int) (position / 30);
                    int deg = (int) (position - (sign * 30));
                    int min = (int) ((position - (int) position) * 60);
                    html.append(String.format(Locale.ENGLISH, "<th class='astro2' nowrap>%s</th>",
                            String.format(Locale.ENGLISH, "%02d°%02d'%s", deg, min, "ABCDEFGHIJKLMNO".charAt(sign))));
                }
                html.append("</tr>");
            }
            html.append("</table>");
        }
        else if (view == 2) {
            // planetStates holds 1 for retrograde and 0 for direct, planetSigns the sign index and
            // planetHouses the zero-based house of each body at birth; every later event is logged
            // as a change against these.
            int[] planetStates = new int[13];
            int[] planetSigns = new int[13];
            int[] planetHouses = new int[13];
            int[][] planetsAspects = new int[13][13], progsAspects = new int[13][13];
            for (int i = 0; i < 13; i++)
                planetStates[i] = 0;
            StringBuilder results = new StringBuilder();

            // Only indices 2 to 9 carry a retrograde state, so Sun, Moon and indices 10 to 12
            // never produce station events.
            for (int i = 2; i < 10; ++i)
                if (chart.retrograde[i] != 0)
                    planetStates[i] = 1; // retrograde at birth

            for (int i = 0; i < 13; i++) {
                // When chart.unknownTime is set, houses are not tracked. The -1 baseline and the
                // check at the house step below keep house events out entirely.
                planetHouses[i] = (chart.unknownTime) ? -1 : chart.housePositions[i];
                planetSigns[i] = (int) (chart.positions[i] / 30);
            }

            // planetCount bounds the first index of each baseline pair; the second index runs up
            // to 12.
            int planetCount = 10;

            // Baselines come from the natal chart, so only changes are reported. progsAspects gets
            // the upper triangle (i < j); planetsAspects, read as [progressed][natal], gets both.
            for (int i = 0; i < planetCount; ++i)
                for (int j = i + 1; j <= 12; ++j) {
                    // findAspect may return a negative code; only its absolute value is kept as
                    // the aspect kind.
                    int aspect = chart.aspects.findAspect(i, j);
                    if (aspect < 0)
                        aspect = -aspect;
                    if (aspect > 0) {
                        progsAspects[i][j] = aspect;
                        planetsAspects[i][j] = aspect;
                        planetsAspects[j][i] = aspect;
                    }
                    else {
                        progsAspects[i][j] = 0;
                        planetsAspects[i][j] = 0;
                    }
                }

            // progression des planètes sur toute une vie
            for (int i = 1; i < 84; i++) {
                for (int j = 0; j < 13; ++j) {
                    if ((j == 10) || (j == 11)) // indices 10 and 11 are skipped
                        continue;
                    double position = positions[i][j];

                    // Index 12 also takes the else branch, so like Sun and Moon it only loses its
                    // minus sign.
                    if (j > 1 && j < 10) {  // not Sun or Moon
                        if (position < 0) {
                            position = -position;
                            // A station is logged only on a change of state: R when a direct body
                            // turns negative, D when a retrograde one turns positive. Record:
                            // year:body:R or D:longitude, four fields.
                            if (planetStates[j] == 0) { // became retrograde
                                planetStates[j] = 1;
                                results.append(String.format(Locale.ENGLISH, "%d:%d:R:%f|", i, j, position));
                            }
                        }
                        else {
                            // position > 0 excludes exactly 0°, which neither sets nor clears the
                            // state.
                            if ((position > 0) && (planetStates[j] == 1)) { // became direct
                                planetStates[j] = 0;
                                results.append(String.format(Locale.ENGLISH, "%d:%d:D:%f|", i, j, position));
                            }
                        }
                    } else {
                        if (position < 0)
                            position = -position;
                    }

                    int sign = (int) (position / 30);
                    // Changement de signe
                    if (sign != planetSigns[j]) {
                        // Sign change record: year:body:sign+10000:longitude; entering sign 3
                        // gives code 10003, which the parser maps back to signNames[3].
                        results.append(String.format(Locale.ENGLISH, "%d:%d:%d:%f|", i, j, (int) (position / 30) + 10000, position));
                        planetSigns[j] = sign;
                    }
                    if (chart.unknownTime == false) {
                        // Planète dans une nouvelle maison
                        int newHouse = houseIndexOf(position, chart.cusps);
                        if (newHouse != planetHouses[j]) {
                            // House change record: year:body:house+1000:longitude with a
                            // zero-based house, so 1000 stands for the first house; %02d pads the
                            // year, which Integer.parseInt reads back unchanged.
                            results.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%f|", i, j, newHouse + 1000, position));
                            planetHouses[j] = newHouse;
                        }
                    }
                    // aspects aux positions natales
                    for (int k = 0; k < 10; k++) {
                        if (k > 4) {
                            if (j == k)
                                continue;
                        }
                        // diff is the progressed minus the natal longitude folded into [0, 360),
                        // so each aspect is tested at both its angle and 360 minus that angle.
                        double diff = position - chart.positions[k];
                        if (diff < 0)
                            diff += 360;
                        // The first matching angle wins, in the order written. Example with every
                        // orb 1: progressed 100° against natal 10° gives diff 90, which fails the
                        // 0° and 60°/300° tests and matches |90 - 90| < orbs[2], so aspect 3.
                        // Codes 5 and up are never assigned to the Moon (j == 1).
                        int aspect =
                                (diff < orbs[0] || diff > 360 - orbs[0]) ? 1 :
                                (Math.abs(diff - 60) < orbs[1]) ? 2 :
                                (Math.abs(diff - 300) < orbs[1]) ? 2 :
                                (Math.abs(diff - 90) < orbs[2]) ? 3 :
                                (Math.abs(diff - 270) < orbs[2]) ? 3 :
                                (Math.abs(diff - 120) < orbs[3]) ? 4 :
                                (Math.abs(diff - 240) < orbs[3]) ? 4 :
                                (Math.abs(diff - 150) < orbs[4] && j != 1) ? 5 :
                                (Math.abs(diff - 210) < orbs[4] && j != 1) ? 5 :
                                (orbs[5] > 0 && j != 1 && (Math.abs(diff - 180) < orbs[5])) ? 6 :
                                (orbs[6] > 0 && j != 1 && (Math.abs(diff - 72) < orbs[6])) ? 8 :
                                (orbs[6] > 0 && j != 1 && (Math.abs(diff - 288) < orbs[6])) ? 8 :
                                (orbs[7] > 0 && j != 1 && (Math.abs(diff - 144) < orbs[7])) ? 9 :
                                (orbs[7] > 0 && j != 1 && (Math.abs(diff - 216) < orbs[7])) ? 9 :
                                (orbs[8] > 0 && j != 1 && (Math.abs(diff - 135) < orbs[8])) ? 7 :
                                (orbs[8] > 0 && j != 1 && (Math.abs(diff - 225) < orbs[8])) ? 7 :
                                (orbs[9] > 0 && j != 1 && (Math.abs(diff - 45) < orbs[9])) ? 11 :
                                (orbs[9] > 0 && j != 1 && (Math.abs(diff - 315) < orbs[9])) ? 11 :
                                (orbs[10] > 0 && j != 1 && (Math.abs(diff - 30) < orbs[10])) ? 10 :
                                (orbs[10] > 0 && j != 1 && (Math.abs(diff - 330) < orbs[10])) ? 10 : 0;

                        // Only a new non-zero code is logged and stored; a zero result leaves the
                        // stored code in place, so an aspect that lapses and later returns with
                        // the same code is not logged again. Record: year:body:code+100:natal
                        // body:progressed longitude:natal longitude, six fields.
                        if (aspect > 0) {
                            if (aspect != planetsAspects[j][k]) {
                                results.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%f:%f|", i, j, aspect + 100, k, position, chart.positions[k]));
                                planetsAspects[j][k] = aspect;
                            }
                        }
                    }
                    // Changement d'aspect entre planètes progressées cette fois
                    for (int k = j + 1; k < 10; k++) {
                        if (j == k)
                            continue;
                        // The natal code only serves the Moon filter below; it is overwritten by
                        // the progressed test.
                        int aspect = chart.aspects.findAspect(j, k);
                        if (aspect < 0)
                            aspect = -aspect;
                        // When the Moon had a natal aspect to k other than codes 1, 3 or 6, the
                        // pair is skipped; a Moon with no natal aspect to k is still tested.
                        if ((aspect > 0 && j == 1) && (aspect != 1 && aspect != 3 && aspect != 6)) // pour la lune, seuls 0°, 90° et 180° restent
                            continue;
                        double position2 = positions[i][k];
                        if (position2 < 0)
                            position2 = -position2;
                        double diff = position - position2;
                        if (diff < 0)
                            diff += 360; // k a parcouru plus que j depuis la précédente révolution

                        // A fixed 1° orb is used here regardless of orbs; checks run in sequence
                        // and a later match overrides an earlier one, though with 1° no two
                        // windows overlap. Example: 100° and 280° give diff -180 + 360 = 180, so
                        // aspect 6.
                        if (diff < 1 || diff > 359)
                            aspect = 1;
                        else
                            aspect = 0;
                        if ((Math.abs(diff - 90) < 1) || (Math.abs(diff - 270) < 1))
                            aspect = 3;
                        if ((Math.abs(diff - 60) < 1) || (Math.abs(diff - 300) < 1))
                            aspect = 2;
                        if ((Math.abs(diff - 120) < 1) || (Math.abs(diff - 240) < 1))
                            aspect = 4;
                        if ((Math.abs(diff - 150) < 1) || (Math.abs(diff - 210) < 1))
                            aspect = 5;
                        if ((Math.abs(diff - 180) < 1))
                            aspect = 6;

                        if (aspect > 0) {
                            if (aspect != progsAspects[j][k]) {
                                // Without a birth time the house fields hold the placeholder 1000:
                                // seven fields for a conjunction, eight fields with two
                                // placeholders otherwise.
                                if (chart.unknownTime) {
                                    if (aspect == 1)
                                        results.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|", i, j, k, aspect + 100, 1000, position, position2));
                                    else
                                        results.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|", i, j, k, aspect + 100, 1000, 1000, position, position2));
                                    progsAspects[j][k] = (char) aspect;
                                }
                                else {
                                    // With a birth time each house is written as zero-based index
                                    // + 1001, the one-based house plus 1000; a conjunction carries
                                    // only the first body's house in seven fields, and other
                                    // aspects carry both houses in eight.
                                    int house1 = houseIndexOf(position, chart.cusps);
                                    if (aspect == 1)
                                        results.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|", i, j, k, aspect + 100, house1 + 1001, position, position2));
                                    else {
                                        int house2 = houseIndexOf(position2, chart.cusps);
                                        results.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|", i, j, k, aspect + 100, house1 + 1001, house2 + 1001, position, position2));
                                    }
                                    progsAspects[j][k] = (char) aspect;
                                }
                            }
                        }
                    }
                }
            }

            String progs = results.toString();
            // Any comma decimal separators become dots so Double.parseDouble can read the
            // longitudes; String.split then drops the trailing empty record after the last pipe.
            progs = progs.replaceAll(",", ".");
            String[] records = progs.split("\\|");
            html = new StringBuilder();
            // If no event was logged, the split yields one empty record whose single field parses
            // to 0 and produces no text.
            for (String record : records) {
                String[] parts = record.split(":");
                String title = null;
                String[] planetNames = context.getResources().getStringArray(R.array.planetes);
                String[] houseNames = context.getResources().getStringArray(R.array.maisons);
                String[] aspectNames = context.getResources().getStringArray(R.array.aspects_planetes);

                // Field 0 holds the year; any year up to 1 gets the first-year heading.
                int n = parseIntOrZero(parts[0]);
                if (n > 1)
                    title = String.format(Locale.FRENCH, "<b>%02d ans</b> : ", n);
                else
                    title = "<b>1<sup>ère</sup> année</b>  : ";
                String prog = null;
                // Four fields cover stations, house changes and sign changes, told apart by field
                // 2: R or D, then 1000 to 1012 for houses, 10000 to 10012 for signs.
                if (parts.length == 4) { // station, house or sign change
                    int nobject = parseIntOrZero(parts[1]);
                    if (parts[2].equals("D")) { // direct
                        double degrés = Double.parseDouble(parts[3]);
                        prog = title + String.format(Locale.FRENCH, "%s devient direct(e) à %s.", planetNames[nobject], formatLongitude(degrés));
                    } else if (parts[2].equals("R")) { // retrograde
                        double degrés = Double.parseDouble(parts[3]);
                        prog = title + String.format(Locale.FRENCH, "%s devient rétrograde à %s.", planetNames[nobject], formatLongitude(degrés));
                    }
                    else {
                        // A value outside both ranges, including a non-number parsed as 0, leaves
                        // prog null and the record is dropped.
                        int event = parseIntOrZero(parts[2]);
                        if (event >= 1000 && event < 1013) // house progression
                        {
                            double degrés = Double.parseDouble(parts[3]);
                            // event - 1000 is the zero-based house written by the scan.
                            prog = title + String.format(Locale.FRENCH, "%s progresse à la pointe de la maison %s (%s)", planetNames[nobject], houseNames[event - 1000], formatLongitude(degrés));
                        }
                        else
                            if (event >= 10000 && event < 10013) // sign changing
                        {
                            // The Moon gets its own wording for a sign change; every other body is
                            // phrased as reaching 0° of the new sign.
                            if (nobject == 1) // Moon
                                prog = title + String.format(Locale.FRENCH, "%s transit en %s", planetNames[nobject], signNames[event - 10000]);
                            else
                                prog = title + String.format(Locale.FRENCH, "%s progresse à 0° %s", planetNames[nobject], signNames[event - 10000]);
                        }
                    }
                }
                else
                    if (parts.length == 6) { // aspect to a natal position
                        // Field 2 holds the aspect code + 100, mapped to aspectNames[code - 101],
                        // and field 3 the natal body; the second branch accepts these two fields
                        // in swapped order.
                        int nobject = parseIntOrZero(parts[1]);
                        int aspect = parseIntOrZero(parts[2]);
                        String natalPlanet = parts[3];
                        double pos1 = Double.parseDouble(parts[4]);
                        double pos2 = Double.parseDouble(parts[5]);
                        if ((aspect > 100) && (aspect < 112))
                            prog = title + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[nobject], aspectNames[aspect - 101], planetNames[parseIntOrZero(natalPlanet)], formatLongitude(pos1), formatLongitude(pos2));
                        else
                            if ((parseIntOrZero(natalPlanet) > 100) && (parseIntOrZero(natalPlanet) < 112))
                                prog = title + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[nobject], aspectNames[parseIntOrZero(natalPlanet) - 101], planetNames[aspect], formatLongitude(pos1), formatLongitude(pos2));
                    }
                    else
                        if (parts.length == 7) {
                            // Seven fields come from conjunctions between progressed bodies; field
                            // 4 minus 1000 is the one-based house, and 0 (the 1000 placeholder)
                            // leaves the house out of the sentence.
                            int planet = parseIntOrZero(parts[1]);
                            int otherPlanet = parseIntOrZero(parts[2]);
                            int aspect = parseIntOrZero(parts[3]);
                            int house = parseIntOrZero(parts[4]) - 1000;
                            double pos1 = Double.parseDouble(parts[5]);
                            double pos2 = Double.parseDouble(parts[6]);
                            if (house > 0)
                                prog = title + String.format(Locale.FRENCH, "%s %s %s en maison %s (%s/%s)", planetNames[planet], aspectNames[aspect - 101], planetNames[otherPlanet], houseNames[house - 1], formatLongitude(pos1), formatLongitude(pos2));
                            else
                                prog = title + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[planet], aspectNames[aspect - 101], planetNames[otherPlanet], formatLongitude(pos1), formatLongitude(pos2));
                        }
                        else if (parts.length == 8) { // aspect between progressed planets, with their houses
                            // Field order is year:body:other
                            // body:code:house1:house2:longitude1:longitude2.
                            int nobject = parseIntOrZero(parts[1]);
                            int otherPlanet = parseIntOrZero(parts[2]);
                            int aspect = parseIntOrZero(parts[3]);
                            int house1 = parseIntOrZero(parts[4]);
                            int house2 = parseIntOrZero(parts[5]);
                            double pos1 = Double.parseDouble(parts[6]);
                            double pos2 = Double.parseDouble(parts[7]);
                            prog = title + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[nobject], aspectNames[aspect - 101], planetNames[otherPlanet], formatLongitude(pos1), formatLongitude(pos2));
                            // Both codes must exceed 1000 (1000 = no house, 1001 = house I).
                            if ((house1 > 1000) && (house2 > 1000))
                                prog += String.format(Locale.FRENCH, " (Maison %s / Maison %s)", houseNames[house1 - 1001], houseNames[house2 - 1001]);
                        }

                // Records that produced no sentence are skipped, and each sentence ends with a
                // line break.
                if (prog != null && prog.length() > 0) {
                    html.append(prog);
                    html.append("<br/>");
                }
            }
        }
        return html.toString();
    }

    // retourne la maison (à partir de 0) des degrés en tenant compte
    // de la longueur des maisons de domification

    public static int houseIndexOf(double deg, double[] cusps) {
        // House i runs from cusps[i] up to, but not including, the next cusp, with house 11
        // closing at cusps[0]; cusps needs at least 12 entries.
        for (int i = 0; i < 12; i++) {
            double limit1 = cusps[i];
            double limit2 = (i == 11) ? cusps[0] : cusps[i + 1];
            // Equal neighbouring cusps take the else branch, where every degree matches.
            if (limit1 < limit2) { // pas de 0° chevauché par une maison
                if (deg >= limit1 && deg < limit2)
                    return i;
            }
            else { // la maison i chevauche 0°
                // Example: cusps[11] = 340 and cusps[0] = 10 give house 11 for both 355 and 5.
                if (deg >= limit1 || deg < limit2)
                    return i;
            }
        }
        // Reached only when no span contains deg; house 0 is then returned.
        return 0;
    }

    /**
     * Orbs come from the orbes3 preference as colon-separated integers; a missing setting or one
     * of 20 characters or fewer gives eleven orbs of 1 degree.
     */
    public ProgressionReport(Application application, ChartData chart)
    {
        super();
        this.chart = chart;
        context = application;
        tablesComputed = false;
        SharedPreferences preferences = context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
        String orbSetting = preferences.getString("orbes3", "");

        // A field that is not a number becomes 0, and an orb of 0 matches no angle.
        if (orbSetting != null && orbSetting.length() > 20) {
            String[] orbFields = orbSetting.split(":");
            // Only a string made entirely of separators splits into no fields and takes the
            // defaults.
            if (orbFields.length > 0) {
                // The array takes as many entries as there are fields, which may differ from
                // eleven.
                orbs = new int[orbFields.length];
                for (int i = 0; i < orbFields.length; i++)
                    orbs[i] = parseIntOrZero(orbFields[i]);
            } else {
                orbs = new int[11];
                for (int i = 0; i < 11; i++)
                    orbs[i] = 1;
            }
        } else {
            orbs = new int[11];
            for (int i = 0; i < 11; i++)
                orbs[i] = 1;
        }
        signNames = context.getResources().getStringArray(R.array.signes);
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text, since every exception from
     * Integer.parseInt is caught.
     */
    public static int parseIntOrZero(final String str) {
        try {
            final int x = Integer.parseInt(str);
            return x;
        } catch (Exception e) {
            return 0;
        }
    }

}
