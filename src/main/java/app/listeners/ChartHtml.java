/*
 * Turns a computed natal chart into French HTML fragments for a web view: a title and block of
 * birth data, followed by optional technical sections. The seven-argument constructor stores the
 * chart, the screen width in dp, the display mode, the house system and the section flags and
 * order, and loads the name arrays and the fixed-star list. buildHeader then walks sectionOrder
 * and either writes a section inline or appends what one of the table builders returns. Every
 * builder reads the shared ChartData and widthDp, and in most of them a code of 1 selects compact
 * rows of single characters in 'astro' classed cells, while other codes spell out names.
 * getPhaseText writes phase values back into the chart, so building the cycles section changes the
 * chart it reads.
 */
package app.listeners;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.stars.FixedStar;
import app.stars.FixedStarLoader;
import astro.orbit.OrbitalEphemeris;
import online.dalvalor.atelier.R;

/**
 * The constructors set all state except the phase fields that getPhaseText writes into chart. The
 * instance methods that read chart therefore need an instance from the seven-argument constructor.
 */
public final class ChartHtml {
    /**
     * Indexed by aspect code minus one in getPlanetRows and buildAspectsTable. The aspect rows
     * read index 11, so the resource array must hold at least twelve entries.
     */
    public final String[] aspectNames;
    /**
     * The Application passed in. It is used later to read the parts and asteroid resource arrays,
     * and it is handed to HoroscopeSection.
     */
    public final Context context;
    /**
     * Indexed by a house index 0..11, taken from housePositions, the cusp loops and getHouseIndex.
     * It is null with the one-argument constructor.
     */
    public final String[] houseNames;
    /**
     * Indexed by a sign index 0..11 computed as longitude / 30. buildAspectsTable also searches
     * its generated HTML for each of these names.
     */
    public final String[] signNames;
    /**
     * The caller's object is stored by reference. getPhaseText writes daysAfterNewMoon, moonPhase,
     * mercuryPhase and venusPhase into it, so the caller sees those values.
     */
    public final ChartData chart;
    /**
     * Indexed by position index. Both constructors load it, so it is the only name array available
     * on an instance built with the one-argument constructor.
     */
    public final String[] planetNames;
    /**
     * Read only by buildHeader, at the same index as sectionOrder.
     */
    public final boolean[] sectionEnabled;
    /**
     * Left null by the one-argument constructor. buildHeader returns before reading it in that
     * case, because chart is null too.
     */
    public int[] sectionOrder;
    /**
     * buildHeader reads domification[houseSystem - 1], so only the values 1..8 name a system. The
     * one-argument constructor stores 0.
     */
    public final int houseSystem;
    /**
     * Screen width in density-independent pixels, truncated: 1080 pixels at density 2.625 give
     * 411. The builders compare it with thresholds of 300, 320, 400, 500, 600 and 700 to choose
     * between one, two or three columns.
     */
    public final int widthDp;
    /**
     * Only buildHeader reads this field, and there only the value 2 changes the output.
     */
    public final int displayMode;
    /**
     * Loaded through FixedStarLoader in both constructors. buildAspectsTable compares each star's
     * longitude with positions 0..9, and buildFixedStarsList prints every entry.
     */
    public final ArrayList<FixedStar> fixedStars;
    /**
     * This maps a sign index 0..11, read from chart.cuspSigns, to an index into
     * chart.positions. Every entry must stay a valid positions index.
     */
    public final int[] signRulers = {4, 3, 2, 1, 0, 2, 3, 9, 5, 6, 7, 8};

    /**
     * Builds a light instance that sets only context, fixedStars, planetNames and displayMode.
     * chart, sectionOrder and the other name arrays stay null and widthDp is 0, so
     * buildFixedStarsList is the builder that suits it.
     */
    public ChartHtml(Application application) {
        this.context = application;
        fixedStars = FixedStarLoader.load(application);
        planetNames = application.getResources().getStringArray(R.array.planetes);
        displayMode = 1;
        chart = null;
        aspectNames = null;
        houseNames = null;
        signNames = null;
        sectionEnabled = null;
        houseSystem = 0;
        widthDp = 0;
    }

    /**
     * Stores the chart and settings for one rendering; metrics is used only to derive widthDp.
     * order must be no longer than enabled, and each of its entries must be a valid index into
     * enabled.
     */
    public ChartHtml(Application application, DisplayMetrics metrics, ChartData chart, int displayMode,
                     int houseSystem, boolean[] enabled, int[] order) {
        widthDp = (int) (metrics.widthPixels / metrics.density);
        this.chart = chart;
        this.context = application;
        this.displayMode = displayMode;
        this.houseSystem = houseSystem;
        planetNames = application.getResources().getStringArray(R.array.planetes);
        signNames = application.getResources().getStringArray(R.array.signes);
        houseNames = application.getResources().getStringArray(R.array.maisons);
        aspectNames = application.getResources().getStringArray(R.array.aspects_planetes);
        // The flags are kept per section; sectionEnabled[i] is the flag of the section at position i.
        sectionEnabled = new boolean[enabled.length];
        // With order {2, 0, 1} and enabled {true, false, true}, sectionEnabled becomes {true,
        // true, false}. The first section written is section 2, and its flag is true.
        for (int i = 0; i < order.length; i++) sectionEnabled[i] = enabled[order[i]];
        // Copying into a new array keeps sectionOrder independent of later changes to the caller's
        // array.
        System.arraycopy(order, 0, sectionOrder = new int[order.length], 0, order.length);
        fixedStars = FixedStarLoader.load(application);
    }

    /**
     * Formats an angle or an hour value by truncation, never rounding. 12.75 gives 12:45 in mode 0
     * and 12°45′ in mode 1, and 5.5 gives 05°30′ in mode 2. Mode 4 adds seconds and puts an H
     * after the whole part. The sign is dropped in every mode except 5, which appends (S) for
     * negative input and (N) otherwise, so -23.5 becomes 23°30′ (S). Mode 3 and any unlisted mode
     * return an empty string.
     */
    public static String formatDegrees(double pValue, int pMode) {
        boolean negative = false;
        if (pValue < 0.0) {
            negative = true;
            pValue = -pValue;
        }
        // pValue is no longer negative here, so the cast equals the floor.
        int degrees = (int) pValue;
        double wholeDegrees = degrees;
        double fraction = pValue - wholeDegrees;
        int minutes = (int) (fraction * 60.0);
        int seconds = 0;
        double wholeMinutes = minutes;
        // Seconds come from what is left after the whole minutes are removed. The other modes
        // leave seconds at 0 and do not print them.
        if (pMode == 4) {
            double secondsFraction = fraction - (wholeMinutes / 60.0);
            seconds = (int) (secondsFraction * 3600.0);
        }
        String formatted = "";
        if (pMode == 0) {
            formatted = String.format(Locale.ENGLISH, "%02d:%02d", degrees, minutes);
        } else if (pMode == 1) {
            formatted = String.format(Locale.ENGLISH, "%d°%02d′", degrees, minutes);
        } else if (pMode == 2) {
            formatted = String.format(Locale.ENGLISH, "%02d°%02d′", degrees, minutes);
        } else if (pMode == 4) {
            formatted = String.format(Locale.ENGLISH, "%02dH%02d′%02d″", degrees, minutes, seconds);
        } else if (pMode == 5) {
            formatted = String.format(Locale.ENGLISH,
                    negative ? "%02d°%02d′ (S)" : "%02d°%02d′ (N)", degrees, minutes);
        }
        return formatted;
    }

    /**
     * This adds the zone and DST offsets to the time, rounded to the minute so -0.4016 takes 24
     * minutes off, and rolls the date at most one day either way. Example: 31/12/2023 at 23h plus 1
     * gives 01/01/2024 at 00h.
     */
    public static String formatUniversalTime(int pDay, int pMonth, int pYear, int pHour,
                                             int pMinute, double pTimeZone, double pDst) {
        // Days per month for a common year (row 0) and a leap year (row 1). Column 0 is unused, so
        // months 1..12 index the table directly.
        int[][] duration = {{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
                {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};

        // The hour, the minute and both offsets are folded into one count of minutes after
        // midnight, so a single rounding covers both offsets.
        int total = pHour * 60 + pMinute + (int) Math.round((pTimeZone + pDst) * 60);
        // floorDiv and floorMod keep minute in 0..59 even for negative totals. 00h10 with a total
        // offset of -1 gives -50 minutes, so hour is -1 and minute is 10. The branch below turns
        // that into 23h10 on the previous day.
        int hour = Math.floorDiv(total, 60);
        int minute = Math.floorMod(total, 60);
        int day = pDay;
        int month = pMonth;
        int year = pYear;

        if (hour < 0) {
            hour += 24;
            if (--day < 1) {
                if (--month < 1) {
                    month = 12;
                    year--;
                }
                // The leap test runs on the year left after the month step. Stepping back from day
                // 1 of month 3 in a leap year therefore lands on day 29 of month 2, and stepping
                // back from month 1 uses month 12 of the previous year.
                int leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 1 : 0;
                day = duration[leap][month];
            }
        } else if (hour > 23) {
            hour -= 24;
            ++day;
            // Going forward, the day only overflows past the length of its month. Day 28 of month
            // 2 in a leap year becomes day 29, not day 1 of month 3.
            int leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 1 : 0;
            int days = duration[leap][month];
            if (day > days) {
                day -= days;
                ++month;
                if (month > 12) {
                    month -= 12;
                    year++;
                }
            }
        }

        // The label is fixed French text, while Locale.getDefault decides how the digits are
        // rendered.
        return String.format(Locale.getDefault(),
                "Temps Universel : %02d/%02d/%d %02dH%02d\'",
                day, month, year, hour, minute);
    }

    // Codes from 1000 on are aspect rows, lower codes are planet longitude rows.
    public final String[] getPlanetRows(int pCode) {
        // rows[0] is the compact row and rows[1] the spelled-out row. buildHeader picks
        // rows[pNumber - 1], so only pNumber 1 and 2 are served.
        String[] rows = new String[2];
        char planetCode;
        char aspectCode;
        double longEnd;

        // buildHeader passes j + 1000 for aspect entry j, so pCode - 1000 is the entry number
        // handed to the aspect list. A null entry returns null, and the caller skips it.
        if (pCode >= 1000) {
            int[] entry = chart.aspects.getAspect(pCode - 1000);
            if (entry == null) return null;

            // Each entry holds four ints in this order: the two position indices, the aspect code
            // and a direction that selects an arrow.
            int planetA = entry[0];
            int planetB = entry[1];

            int aspect = entry[2];
            int direction = entry[3];

            // Code 12 rows carry a fixed (≤1°) label and never compute the angle. They are written
            // only when both indices are at most 9; otherwise null makes the caller skip the
            // entry.
            if (aspect == 12) {
                if (planetA <= 9 && planetB <= 9) {
                    rows[0] = String.format(Locale.ENGLISH,
                            "<tr><td class='astro'>%s %s %s</td><td>(≤1°)</td></tr>",
                            "abcdefghijklmMO".charAt(planetA),
                            "rstuvwxyz{|}x".charAt(11),
                            "abcdefghijklmMO".charAt(planetB));
                    rows[1] = String.format(Locale.ENGLISH,
                            "<tr><td>%s</td><td>%s</td><td>%s</td><td>[≤1°]</td></tr>",
                            planetNames[planetA],
                            aspectNames[aspect - 1],
                            planetNames[planetB]);
                    return rows;
                } else return null;
            }

            // A planetB of 13 or 14 measures against cusps[0] or cusps[9] instead of a position.
            if (planetB == 13) {
                longEnd = chart.positions[planetA] - chart.cusps[0];
            } else if (planetB == 14) {
                longEnd = chart.positions[planetA] - chart.cusps[9];
            } else {
                longEnd = chart.positions[planetA] - chart.positions[planetB];
            }
            // Brings the difference into 0..360. 10 minus 350 gives -340, which becomes 20 and is
            // printed as 20°00′ by formatDegrees mode 1.
            if (longEnd < 0.0) longEnd += 360.0;

            // A negative code yields two table rows in one string. The first row shows the aspect
            // numbered by the code's magnitude, with the measured angle. The second row uses
            // character and name index 11 and an α≤1° label. Code -3 uses character index 2 and
            // aspectNames[2].
            if (aspect < 0) {
                String aspectName = "rstuvwxyz{|}x".charAt((-aspect) - 1) + "";
                rows[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s</td><td>(α=%s)</td></tr>"
                                + "<tr><td class='astro'>%s %s %s</td><td>(α≤1°)</td></tr>",
                        "abcdefghijklmMO".charAt(planetA),
                        aspectName,
                        "abcdefghijklmMO".charAt(planetB),
                        formatDegrees(longEnd, 1),
                        "abcdefghijklmMO".charAt(planetA),
                        "rstuvwxyz{|}x".charAt(11),
                        "abcdefghijklmMO".charAt(planetB));
                rows[1] = String.format(Locale.ENGLISH, "<tr><td>%s</td><td>%s</td><td>%s</td><td>α=%s</td></tr>"
                                + "<tr><td>%s</td><td>%s</td><td>%s</td><td>[α≤1°]</td></tr>",
                        planetNames[planetA], aspectNames[(-aspect) - 1],
                        planetNames[planetB], formatDegrees(longEnd, 1),
                        planetNames[planetA], aspectNames[11], planetNames[planetB]);
                return rows;
            }

            // Indexed by direction, so direction must be 0, 1 or 2; 0 adds nothing.
            String[] arrows = {"", "&nearr;", "&searr;"};

            if (aspect == 12) {
                if (planetA <= 9 && planetB <= 9) {
                    rows[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s</td>"
                                    + "<td>&nbsp;</td></tr>",
                            "abcdefghijklmMO".charAt(planetA),
                            "rstuvwxyz{|}x".charAt(11),
                            "abcdefghijklmMO".charAt(planetB));
                    rows[1] = String.format(Locale.ENGLISH,
                            "<tr><td>%s</td><td>%s</td><td>%s</td><td>&nbsp;</td></tr>",
                            planetNames[planetA],
                            aspectNames[11],
                            planetNames[planetB]);
                    return rows;
                } else return null;
            } else {
                // Codes 1..11 take the aspect character and name at code minus one. The arrow is
                // an HTML entity placed inside the compact cell, before the angle.
                rows[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s %s</td>"
                                + "<td>(α=%s)</td></tr>",
                        "abcdefghijklmMO".charAt(planetA),
                        "rstuvwxyz{|}x".charAt(aspect - 1),
                        "abcdefghijklmMO".charAt(planetB),
                        arrows[direction],
                        formatDegrees(longEnd, 1));

                // With a direction, the name row shows the arrow between corner brackets after the
                // aspect name. Direction 0 leaves out the brackets entirely.
                if (direction > 0) {
                    rows[1] = "<tr><td align='left'>" + planetNames[planetA]
                            + "</td><td>"
                            + aspectNames[aspect - 1]
                            + "〔"
                            + arrows[direction]
                            + "〕</td><td>"
                            + planetNames[planetB]
                            + "</td><td>α="
                            + formatDegrees(longEnd, 1)
                            + "</td></tr>";
                } else {
                    rows[1] = "<tr><td align='left'>" + planetNames[planetA]
                            + "</td><td>"
                            + aspectNames[aspect - 1]
                            + "</td><td>"
                            + planetNames[planetB]
                            + "</td><td>α="
                            + formatDegrees(longEnd, 1)
                            + "</td></tr>";
                }
                return rows;
            }
        } else {
            // Planet rows exist only for indices 0..12. buildHeader stops at 12, so a larger code
            // simply returns null.
            if (pCode > 12) return null;
            double longitude = chart.positions[pCode];
            // The cast runs before the modulo. 245.5 gives degreeInSign 5, sign 8 and minute 30,
            // with the minutes read from the fraction of the full longitude.
            int degreeInSign = (int) longitude % 30;
            int sign = (int) (longitude / 30.0);
            double decimalPart = longitude - Math.floor(longitude);
            int minute = (int) (decimalPart * 60.0);
            String retrogradeMark = "";
            // Only indices 2..9 can get the Ⓡ mark, and only when retrograde is positive.
            if (pCode > 1 && pCode < 10 && chart.retrograde[pCode] > 0) retrogradeMark = " Ⓡ";
            planetCode = "abcdefghijklmMO".charAt(pCode);
            // The sign character is picked by sign index from the 13-character string that the
            // other builders also use for signs. A sign index in 0..11 requires a longitude below
            // 360.
            aspectCode = "ABCDEFGHIJKLM".charAt(sign);
            // The compact row is a single cell holding the position and sign characters, the
            // degrees and minutes, the retrograde mark and the house name in parentheses.
            // housePositions[pCode] must be a valid houseNames index.
            rows[0] = String.format(Locale.ENGLISH, "<td><span class='astro'>%s %02d°%02d\' %s%s</span>"
                            + " (%s)</td>",
                    planetCode,
                    degreeInSign, minute,
                    aspectCode,
                    retrogradeMark,
                    houseNames[chart.housePositions[pCode]]);
            // The spelled-out row is four cells sized 27, 19, 26 and 28 percent. The %% in the
            // format yields a literal percent sign.
            rows[1] = String.format(Locale.ENGLISH, "<td width='27%%'>%s%s</td><td width='19%%'>%02d°%02d\'</td>"
                            + "<td width='26%%'>%s</td><td width='28%%'>Maison %s</td>",
                    planetNames[pCode],
                    retrogradeMark,
                    degreeInSign, minute,
                    signNames[sign],
                    houseNames[chart.housePositions[pCode]]);
            return rows;
        }
    }

    /**
     * This returns 1..4. It gives 1 or 2 when positions[0] is ahead of positions[pPhaseID] by a
     * truncated whole degree or more, and also in the wrap case handled below. Otherwise it gives
     * 3 or 4. Within each pair, a nonzero retrograde selects 1 or 4, the values getPhaseText
     * labels "rétrograde".
     */
    public final int getPlanetPhaseCode(int pPhaseID) {
        int phase;
        double diffPlanetsSun = chart.positions[0] - chart.positions[pPhaseID];
        // The cast truncates toward zero. A lead of 0.7° gives diff 0 and falls into the 3/4
        // branch, while a lead of 1.2° gives 1 and the 1/2 branch.
        int diff = (int) diffPlanetsSun;
        // Wrap case: positions[0] at 10 and positions[pPhaseID] at 350 give diff -340. Because
        // positions[0] is below 45 and the other value is above 325, the 1/2 branch is still
        // chosen.
        if ((diff > 0.0) || (diff < 0 && chart.positions[0] < 45 && chart.positions[pPhaseID] > 325)) {
            phase = (chart.retrograde[pPhaseID] != 0) ? 1 : 2;
        } else {
            phase = (chart.retrograde[pPhaseID] != 0) ? 4 : 3;
        }
        return phase;
    }

    /**
     * This finds the cusp interval [cusps[i], cusps[i+1]) that contains pValue, with interval 11
     * closing at cusps[0]. When cusps[11] is 350 and cusps[0] is 20, a value of 5 returns 11.
     * The result is 0 when no interval matches.
     */
    public final int getHouseIndex(double pValue) {
        int index = 0;
        double start, end;
        // Intervals are tried in cusp order, and the first interval that contains the value wins.
        for (int i = 0; i <= 11; i++) {
            start = chart.cusps[i];
            if (i == 11) {
                end = chart.cusps[0];
            } else {
                end = chart.cusps[i + 1];
            }
            if (start < end) {
                if (pValue >= start && pValue < end) {
                    index = i;
                    break;
                }
            } else if (pValue < end || pValue >= start) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Finds which quarter of the 0..360 cycle the angle positions[0] minus positions[pPlanet]
     * falls in, with each upper bound inclusive. positions[0] at 30 and the planet at 300 give
     * -270, which is raised to 90 and is still the first quarter. The label is followed by the
     * planet name and the angle in formatDegrees mode 1.
     */
    public final String buildQuarterText(int pPlanet) {
        double alpha = chart.positions[0] - chart.positions[pPlanet];
        if (alpha < 0.0) alpha += 360.0;

        String quart;
        if (alpha <= 90.0) {
            quart = "<b>1<sup>er</sup>";
        } else if (alpha <= 180.0) {
            quart = "<b>2<sup>nd</sup>";
        } else if (alpha <= 270.0) {
            quart = "<b>3<sup>ème</sup>";
        } else {
            quart = "<b>4<sup>ème</sup>";
        }

        return quart
                + " quart</b> du cycle Soleil-"
                + planetNames[pPlanet]
                + " <i>[α = "
                + formatDegrees(alpha, 1)
                + "]</i>";
    }

    /**
     * Returns a phase sentence for ids 1, 2 and 3, and an empty string for any other id. Branches
     * 2 and 3 call getPlanetPhaseCode and map its codes 1..4 to fixed French sentences.
     */
    public final String getPhaseText(int pPlanetID) {
        if (pPlanetID == 1) {
            String[] phaseNames = {
                    "Nouvelle Lune", "Lune croissante", "Premier quartier",
                    "Lune gibbeuse", "Pleine Lune", "Lune diffuseuse",
                    "Dernier quartier", "Lune Balsamique"};

            // Elongation of position 1 from position 0, measured forward and wrapped into 0..360.
            // Position 0 at 350 and position 1 at 80 give -270, which is stored as 90.
            double diffPlanets = chart.positions[1] - chart.positions[0];

            if (diffPlanets < 0.0) diffPlanets += 360.0;

            // This writes scratch values into chart.daysAfterNewMoon and chart.moonPhase, and the Mercury and Venus
            // branches write chart.mercuryPhase and chart.venusPhase. Calling this method mutates the chart.
            // chart.daysAfterNewMoon is the elongation divided by 12.5 and truncated: 100° gives 8, shown as
            // "8 jours".
            chart.daysAfterNewMoon = (int) (diffPlanets / 12.5);

            // There are eight bins of 45°, each including its lower bound. With 100°, chart.moonPhase is
            // 2, which picks "Premier quartier". Elongations of 315° up to 360° fall into bin 7.
            if (diffPlanets < 45) {
                chart.moonPhase = 0;
            } else if (diffPlanets >= 45 && diffPlanets < 90) {
                chart.moonPhase = 1;
            } else if (diffPlanets >= 90 && diffPlanets < 135) {
                chart.moonPhase = 2;
            } else if (diffPlanets >= 135 && diffPlanets < 180) {
                chart.moonPhase = 3;
            } else if (diffPlanets >= 180 && diffPlanets < 225) {
                chart.moonPhase = 4;
            } else if (diffPlanets >= 225 && diffPlanets < 270) {
                chart.moonPhase = 5;
            } else if (diffPlanets >= 270 && diffPlanets < 315) {
                chart.moonPhase = 6;
            } else {
                chart.moonPhase = 7;
            }
            // The singular "jour" is used only when chart.daysAfterNewMoon is exactly 1, meaning an
            // elongation from 12.5° up to 25°. A value of 0 uses the plural.
            return chart.daysAfterNewMoon == 1 ? phaseNames[chart.moonPhase]
                    + " – "
                    + chart.daysAfterNewMoon
                    + " jour après la Nouvelle Lune" : phaseNames[chart.moonPhase]
                    + " – "
                    + chart.daysAfterNewMoon
                    + " jours après la Nouvelle Lune";
        } else if (pPlanetID == 2) {
            // The code is stored in chart before the switch, so anything reading
            // chart.mercuryPhase afterwards sees the result of the latest call.
            chart.mercuryPhase = getPlanetPhaseCode(2);
            switch (chart.mercuryPhase) {
                case 1:
                    return "Mercure prométhée rétrograde (étoile du matin)";
                case 2:
                    return "Mercure prométhée directe (étoile du matin)";
                case 3:
                    return "Mercure épiméthée directe (étoile du soir)";
                case 4:
                    return "Mercure épiméthée rétrograde (étoile du soir)";
                default:
                    return "Mercure ";
            }
        } else if (pPlanetID == 3) {
            // Same mapping for position 3, stored in chart.venusPhase.
            chart.venusPhase = getPlanetPhaseCode(3);
            switch (chart.venusPhase) {
                case 1:
                    return "Vénus lucifer rétrograde (étoile du matin)";
                case 2:
                    return "Vénus lucifer directe (étoile du matin)";
                case 3:
                    return "Vénus vesperus directe (étoile du soir)";
                case 4:
                    return "Vénus vesperus rétrograde (étoile du soir)";
                default:
                    return "Vénus ";
            }
        }
        return "";
    }

    /**
     * Collects every fixed star lying within 1° of one of six angles from positions 0..9, then
     * prints the hits grouped by angle inside a table that starts hidden. pNumber 1 gives rows of
     * compact characters, and any other value gives spelled-out sentences.
     */
    public final String buildAspectsTable(int pNumber) {
        StringBuilder builder = new StringBuilder();

        builder.append("<h2 class='titre' onclick='Voir(10)'>➢ Aspects avec les étoiles fixes tradi"
                + "tionnelles</h2>");
        builder.append("<table id='tech10' style='display: none' border='0' " +
                "cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspa" +
                "cing='0' cellpadding='6' border='0' class='center'>");

        double deviation;
        // Each hit is stored as 'index:name:ASPn:constellation' with a two-digit index. Sorting
        // the strings then orders hits by position index, then by star name. The later split(':')
        // requires star names and constellations to contain no colon.
        ArrayList<String> liste = new ArrayList<>();

        for (int i = 0; i < fixedStars.size(); i++) {
            FixedStar star = fixedStars.get(i);
            for (int j = 0; j < 10; j++) {
                deviation = chart.positions[j] - star.longitude;
                if (deviation < 0.0) deviation += 360.0;
                // The checks run in order and stop at the first match, so each pair of star and
                // position gets at most one code. Position 100 with a star at 39.5 gives a
                // deviation of 60.5 and code ASP2. Both sides of each angle are tested (60 and
                // 300, 90 and 270, and so on). The conjunction wraps through 0, and the opposition
                // needs no mirror.
                if (deviation < 1.0 || deviation > 359.0) {
                    liste.add(String.format(Locale.getDefault(), "%02d:%s:ASP1:%s", j, star.name,
                            star.constellation));
                } else if (Math.abs(deviation - 60.0) < 1.0 || Math.abs(deviation - 300.0) < 1.0) {
                    liste.add(String.format(Locale.getDefault(),
                            "%02d:%s:ASP2:%s", j, star.name,
                            star.constellation));
                } else if (Math.abs(deviation - 90.0) < 1.0 || Math.abs(deviation - 270.0) < 1.0) {
                    liste.add(String.format(Locale.getDefault(), "%02d:%s:ASP3:%s", j, star.name,
                            star.constellation));
                } else if (Math.abs(deviation - 120.0) < 1.0 || Math.abs(deviation - 240.0) < 1.0) {
                    liste.add(String.format(Locale.getDefault(), "%02d:%s:ASP4:%s", j, star.name,
                            star.constellation));
                } else if (Math.abs(deviation - 150.0) < 1.0 || Math.abs(deviation - 210.0) < 1.0) {
                    liste.add(String.format(Locale.getDefault(), "%02d:%s:ASP5:%s", j, star.name,
                            star.constellation));
                } else if (Math.abs(deviation - 180.0) < 1.0) {
                    liste.add(String.format(Locale.getDefault(), "%02d:%s:ASP6:%s", j, star.name,
                            star.constellation));
                }
            }
        }

        Collections.sort(liste);

        String text;
        int serial = 0;
        // One pass runs per code 1..6, so the output is grouped by aspect first and keeps the
        // sorted position order within each group. Code i uses aspect character index i - 1 and
        // aspectNames[i - 1].
        for (int i = 1; i < 7; i++) {
            text = String.format(Locale.ENGLISH, ":ASP%d:", i);
            for (int j = 0; j < liste.size(); j++) {
                String el = liste.get(j);
                if (el.contains(text)) {
                    String[] param = el.split(":");
                    // param[0] is the position index, param[1] the star name, param[2] the code
                    // and param[3] the constellation.
                    int index = Integer.parseInt(param[0]);
                    if (pNumber == 1) {
                        // Up to 500 dp, each hit takes a full row. Wider screens place two hits
                        // per row, and serial counts hits across all six groups, so the pairing
                        // carries over from one group to the next.
                        if (widthDp <= 500) {
                            builder.append("<tr><td align='left'>➽ <span class='astro'>")
                                    .append("abcdefghijklmMO".charAt(index))
                                    .append("  ")
                                    .append("rstuvwxyz{|}x".charAt(i - 1))
                                    .append("</span> <b>")
                                    .append(param[1])
                                    .append("</b> <span class='astro'>(")
                                    .append(param[3])
                                    .append(")</span></td></tr>");
                        } else {
                            if (serial % 2 == 0) {
                                builder.append("<tr><td align='left' width='50%'>➽ <span class='astro'"
                                        + ">")
                                        .append("abcdefghijklmMO".charAt(index))
                                        .append("  ")
                                        .append("rstuvwxyz{|}x".charAt(i - 1))
                                        .append("</span> <b>")
                                        .append(param[1])
                                        .append("</b> <span class='astro'>(")
                                        .append(param[3])
                                        .append(")</span></td>");
                            } else {
                                builder.append("<td align='left' width='50%'>➽ <span class='astro'>")
                                        .append("abcdefghijklmMO".charAt(index))
                                        .append("  ")
                                        .append("rstuvwxyz{|}x".charAt(i - 1))
                                        .append("</span> <b>")
                                        .append(param[1])
                                        .append("</b> <span class='astro'>(")
                                        .append(param[3])
                                        .append(")</span></td></tr>");
                            }
                        }
                        serial++;
                    } else {
                        // The spelled-out line gives the position name, the aspect name, then the
                        // star name in bold and the constellation.
                        String aspectText = String.format(" %s à <b>", aspectNames[i - 1]);
                        builder.append("<tr><td align='left'>")
                                .append(planetNames[index])
                                .append(aspectText)
                                .append(param[1])
                                .append("</b> (")
                                .append(param[3])
                                .append(")</td></tr>");
                    }
                }
            }
        }

        builder.append("</table></th></tr></table>");

        String texte = builder.toString();
        // In the compact layout, each sign name found in the text is replaced by the sign
        // character at the same index; replaceAll treats each name as a regular expression.
        // Afterwards the typographic apostrophe is turned into a plain one.
        if (pNumber == 1) {
            for (int i = 0; i < 12; i++) {
                if (texte.contains(signNames[i])) {
                    String num = "ABCDEFGHIJKLM";
                    texte = texte.replaceAll(signNames[i], num.substring(i, i + 1));
                }
            }
            texte = texte.replaceAll("’", "'");
        }
        return texte;
    }

    /**
     * Each of positions 0..9 adds its pondIndex weight to the groups its numbers fall in. The
     * position whose index equals signRulers[cuspSigns[0]] gets 4 extra. Counters 0..10
     * are printed as percentages of their group totals. incidence holds plain counts.
     */
    public final String buildDistributionTable() {
        // counter holds weights and incidence holds plain counts, both indexed by group. The
        // printed table covers groups 0..10: elements 0..3, qualities 4..6, then the house-based
        // pairs 7..8 and 9..10.
        int[] counter = new int[23];
        int[] incidence = new int[23];

        for (int i = 0; i <= 22; i++) {
            counter[i] = 0;
            incidence[i] = 0;
        }

        // Weights for positions 0..9, which sum to 37. With the 4 extra points given to one
        // position, the weights of the positions total 41.
        int[] pondIndex = {10, 8, 4, 4, 4, 2, 2, 1, 1, 1};
        int pondValue;
        int houseNumber;

        for (int i = 0; i <= 9; i++) {
            pondValue = pondIndex[i];
            // signRulers maps the sign on cuspSigns[0] to one position index, and that position
            // gets 4 extra. Every signRulers value lies in 0..9, so exactly one of the ten
            // positions receives the bonus.
            if (i == signRulers[chart.cuspSigns[0]]) pondValue += 4;

            // planetSigns is shifted to 1..12 here. Groups 0..3 split 1..12 by remainder mod 4 and
            // groups 4..6 by remainder mod 3, so each number lands in exactly one element group
            // and one quality group.
            houseNumber = chart.planetSigns[i] + 1;

            if (houseNumber >= 1 && houseNumber <= 6) {
                incidence[15] += 1;
                counter[15] += pondValue;
            }
            if (houseNumber >= 7 && houseNumber <= 12) {
                incidence[16] += 1;
                counter[16] += pondValue;
            }
            if (houseNumber >= 4 && houseNumber <= 9) {
                incidence[17] += 1;
                counter[17] += pondValue;
            }
            if (houseNumber >= 9 || houseNumber <= 4) {
                incidence[18] += 1;
                counter[18] += pondValue;
            }
            if (houseNumber == 1 || houseNumber == 5 || houseNumber == 9) {
                incidence[0] += 1;
                counter[0] += pondValue;
            }
            if (houseNumber == 2 || houseNumber == 6 || houseNumber == 10) {
                incidence[1] += 1;
                counter[1] += pondValue;
            }
            if (houseNumber == 3 || houseNumber == 7 || houseNumber == 11) {
                incidence[2] += 1;
                counter[2] += pondValue;
            }
            if (houseNumber == 4 || houseNumber == 8 || houseNumber == 12) {
                incidence[3] += 1;
                counter[3] += pondValue;
            }
            if (houseNumber == 1 || houseNumber == 4 || houseNumber == 7 || houseNumber == 10) {
                incidence[4] += 1;
                counter[4] += pondValue;
            }
            if (houseNumber == 2 || houseNumber == 5 || houseNumber == 8 || houseNumber == 11) {
                incidence[5] += 1;
                counter[5] += pondValue;
            }
            if (houseNumber == 3 || houseNumber == 6 || houseNumber == 9 || houseNumber == 12) {
                incidence[6] += 1;
                counter[6] += pondValue;
            }

            // The second classification uses the house, again shifted to 1..12. Houses 1..6 count
            // into group 8 and houses 7..12 into group 7; houses 4..9 count into group 10 and the
            // rest into group 9. A housePositions value of 9 gives house 10, which lands in groups
            // 7 and 9.
            houseNumber = chart.housePositions[i] + 1;
            if (houseNumber < 4) {
                incidence[11] += 1;
                counter[11] += pondValue;
            }
            if (houseNumber > 3 && houseNumber < 7) {
                incidence[12] += 1;
                counter[12] += pondValue;
            }
            if (houseNumber > 6 && houseNumber < 10) {
                incidence[13] += 1;
                counter[13] += pondValue;
            }
            if (houseNumber > 9) {
                incidence[14] += 1;
                counter[14] += pondValue;
            }
            if (houseNumber < 7) {
                incidence[8] += 1;
                counter[8] += pondValue;
            } else {
                incidence[7] += 1;
                counter[7] += pondValue;
            }
            if (houseNumber >= 4 && houseNumber <= 9) {
                incidence[10] += 1;
                counter[10] += pondValue;
            } else {
                incidence[9] += 1;
                counter[9] += pondValue;
            }
            if (houseNumber == 12 || houseNumber == 1) {
                incidence[19] += 1;
                counter[19] += pondValue;
            }
            if (houseNumber == 3 || houseNumber == 4) {
                incidence[20] += 1;
                counter[20] += pondValue;
            }
            if (houseNumber == 6 || houseNumber == 7) {
                incidence[21] += 1;
                counter[21] += pondValue;
            }
            if (houseNumber == 9 || houseNumber == 10) {
                incidence[22] += 1;
                counter[22] += pondValue;
            }
        }

        // The value cuspSigns[0] + 1 counts once more with weight 7, but only in the element
        // and quality groups. Their totals become 41 + 7 = 48 when every number is in 1..12.
        pondValue = 7;
        houseNumber = chart.cuspSigns[0] + 1;

        if (houseNumber == 1 || houseNumber == 5 || houseNumber == 9) {
            incidence[0] += 1;
            counter[0] += pondValue;
        }
        if (houseNumber == 2 || houseNumber == 6 || houseNumber == 10) {
            incidence[1] += 1;
            counter[1] += pondValue;
        }
        if (houseNumber == 3 || houseNumber == 7 || houseNumber == 11) {
            incidence[2] += 1;
            counter[2] += pondValue;
        }
        if (houseNumber == 4 || houseNumber == 8 || houseNumber == 12) {
            incidence[3] += 1;
            counter[3] += pondValue;
        }
        if (houseNumber == 1 || houseNumber == 4 || houseNumber == 7 || houseNumber == 10) {
            incidence[4] += 1;
            counter[4] += pondValue;
        }
        if (houseNumber == 2 || houseNumber == 5 || houseNumber == 8 || houseNumber == 11) {
            incidence[5] += 1;
            counter[5] += pondValue;
        }
        if (houseNumber == 3 || houseNumber == 6 || houseNumber == 9 || houseNumber == 12) {
            incidence[6] += 1;
            counter[6] += pondValue;
        }

        // These totals are the denominators. The element and quality sums include the weight-7
        // entry, while the two house-based pairs do not. With every value in range, each position
        // falls into exactly one group of each pair, so the location and zone totals are both 41.
        int element = 0;
        for (int i = 0; i <= 3; i++) element += counter[i];

        int quality = 0;
        for (int i = 4; i <= 6; i++) quality += counter[i];

        int location = 0;
        for (int i = 7; i <= 8; i++) location += counter[i];

        int zone = 0;
        for (int i = 9; i <= 10; i++) zone += counter[i];

        // Screens narrower than 400 dp get a 105% heading size and padding 4; others get 120% and
        // padding 8.
        int fontSize, padding;
        if (widthDp < 400) {
            fontSize = 105;
            padding = 4;
        } else {
            fontSize = 120;
            padding = 8;
        }

        StringBuilder builder = new StringBuilder();

        builder.append(String.format(
                Locale.FRENCH,
                "<table id='tech11' style='display:none' border='0' cellspacing='0' "
                        + "cellpadding='0' width='100%%'><tr><th><table cellspacing='0' "
                        + "cellpadding='%d' border='1' class='center' style='border:0.15px solid "
                        + "lightcyan'>",
                padding));
        builder.append(String.format(
                Locale.FRENCH,
                "<tr style='background-color:#003575'><th style='font-size:%d%%'>ÉLÉMENTS</th>"
                        + "<th style='font-size:%d%%'>PLANÈTES</th><th style='font-size:%d%%'>VALEURS"
                        + "</th></tr>",
                fontSize, fontSize, fontSize));
        String[] groupNames = {"FEU", "TERRE", "AIR", "EAU", "CARDINAL", "FIXE", "MUTABLE", "NORD", "SUD", "EST", "OUEST"};

        for (int i = 0; i <= 10; i++) {
            if (i <= 3) {
                pondValue = element;
            } else if (i <= 6) {
                pondValue = quality;
            } else if (i <= 8) {
                pondValue = location;
            } else {
                pondValue = zone;
            }
            // A zero total prints zeros instead of dividing. Otherwise the share is formatted with
            // Locale.FRENCH, so a counter of 12 over 48 prints 25,00%.
            if (pondValue != 0) {
                builder.append(String.format(
                        Locale.FRENCH,
                        "<tr><td>%s</td><th>%d</th><th>%.2f%%</th></tr>",
                        groupNames[i],
                        incidence[i],
                        counter[i] * 100.0 / pondValue));
            } else {
                builder.append(String.format(
                        Locale.FRENCH,
                        "<tr><td>%s</td><th>0</th><th>0%%</th></tr>",
                        groupNames[i]));
            }
            // After the element rows (i = 3) and the quality rows (i = 6), the current inner table
            // is closed, a spacer row is added and a new inner table is opened. Each new table
            // gets its own header row from the branch below.
            if (i == 3 || i == 6) {
                builder.append(String.format(
                        Locale.FRENCH,
                        "</table></th></tr><tr><th>&nbsp;</th></tr><tr><th><table cellspacing='0' "
                                + "cellpadding='%d' border='1' class='center' style='border:0.15px sol"
                                + "id lightcyan'>",
                        padding));
            }
            if (i == 3) {
                builder.append(String.format(
                        Locale.FRENCH,
                        "<tr style='background-color:#003575'><th style='font-size:%d%%'>QUALITÉS</"
                                + "th><th style='font-size:%d%%'>PLANÈTES</th><th style='font-size:%d%%'"
                                + ">VALEURS</th></tr>",
                        fontSize, fontSize, fontSize));
            } else if (i == 6) {
                builder.append(String.format(
                        Locale.FRENCH,
                        "<tr style='background-color:#003575'><th style='font-size:%d%%'>LOCALISATI"
                                + "ON</th><th style='font-size:%d%%'>PLANÈTES</th><th style='font-size:"
                                + "%d%%'>VALEURS</th></tr>",
                        fontSize, fontSize, fontSize));
            } else if (i == 8) {
                // Groups 7..8 and 9..10 share one table, separated by this thin coloured row
                // written after i = 8.
                builder.append("<tr height='2' style='height:2px;background-color:#003575'><td colsp"
                        + "an='3'></td></tr>");
            }
        }
        builder.append("</table></th></tr></table>");
        return builder.toString();
    }

    /**
     * Each of the 14 lots is cusps[0] plus positions[a] minus positions[b], normalized into
     * 0..360. With 100 + 200 - 50 = 250, the sign rank is 8 and the lot prints 10°00′. The names
     * resource must list 14 entries in this order.
     */
    public final String buildArabicPartsTable(int pCode) {
        String lot;
        double longitude;

        String[] partNames = context.getResources().getStringArray(R.array.parts);
        String[] signe = context.getResources().getStringArray(R.array.signes);
        // Each pair {a, b} is a pair of position indices, read as cusps[0] + positions[a] -
        // positions[b]. The two sentinel pairs mark lots taken from a house ruler instead.
        int[][] index = {{0, 3}, {0, 4}, {5, 6}, {1, 0}, {-1, -1}, {0, 6}, {0, 5},
                {-2, -2}, {0, 2}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {9, 0}};
        StringBuilder builder = new StringBuilder();

        int padding;
        if (widthDp < 400) {
            padding = 3;
        } else {
            padding = 5;
        }

        builder.append(String.format(
                Locale.FRENCH,
                "<h2 onclick='Voir(7)' class='titre'>➢ Les Parts Arabes</h2><table id='tech7' styl"
                        + "e='display:none' border='0' cellspacing='0' cellpadding='0' align='center'"
                        + " width='100%%'><tr><th><table cellspacing='0' cellpadding='%d' border='0' "
                        + "class='center'>",
                padding));

        // With pCode 1 on screens wider than 700 dp, the 14 lots are split into two columns of
        // seven, with the break after lot index 6.
        if (pCode == 1 && widthDp > 700) {
            builder.append("<tr><th width='50%' valign='top'><table cellspacing='0' cellpadding='4' border='0' align='center'>");
        }

        for (int i = 0; i < 14; i++) {
            int[] pair = index[i];
            // -1 and -2 pairs add the ruler of a given house to the ascendant
            if (pair[0] == -1 && pair[1] == -1) {
                // cuspSigns[6] picks a position through signRulers, and the lot is cusps[0] plus
                // that position's longitude. The next branch does the same with cuspSigns[9].
                longitude = chart.cusps[0] + chart.positions[signRulers[chart.cuspSigns[6]]];
            } else if (pair[0] == -2 && pair[1] == -2) {
                longitude = chart.cusps[0] + chart.positions[signRulers[chart.cuspSigns[9]]];
            } else {
                longitude = chart.cusps[0] + chart.positions[pair[0]] - chart.positions[pair[1]];
            }
            while (longitude < 0) longitude += 360;
            while (longitude > 360) longitude -= 360;
            int sign = (int) (longitude / 30.0);
            // The fraction is kept, so 265.5 gives sign 8 and 25.5, printed as 25°30′ by
            // formatDegrees mode 2. pCode 2 spells the sign name, and other codes use the sign
            // character.
            double degreeInSign = longitude % 30;
            if (pCode == 2) {
                lot = String.format(
                        "<tr><td align='left'>✭ %s</td><td align='left'>%s</td>"
                                + "<td align='left'>%s</td></tr>",
                        partNames[i],
                        formatDegrees(degreeInSign, 2),
                        signe[sign]);
            } else {
                lot = String.format(
                        "<tr><td align='left'>✭ %s</td><td align='left' class='astro'>%s %s</td></t"
                                + "r>",
                        partNames[i],
                        formatDegrees(degreeInSign, 2),
                        "ABCDEFGHIJKLM".charAt(sign));
            }
            builder.append(lot);

            if (i == 6 && pCode == 1 && widthDp > 700) {
                builder.append("</table></th><th width='50%' valign='top'>" +
                        "<table cellspacing='0' cellpadding='4' border='0' align='center'>");
            }
        }

        if (pCode == 1 && widthDp > 700) {
            builder.append("</table></th></tr>");
        }

        return builder
                .append("</table></th></tr></table>")
                .toString();
    }

    /**
     * For each of positions 0..11, finds the position index that rules the term containing its
     * longitude, once with each of two tables. Matching results share one row marked Ⓔ + Ⓒ, while
     * differing results get a two-row block with the Egyptian row first. pCode 1 prints characters
     * and other codes print names.
     */
    public final String buildTermsTable(int pCode) {
        StringBuilder builder = new StringBuilder();
        int startDegree, endDegree;
        double longitude;

        builder.append(
                "<h2 class='titre' onclick='Voir(8)'>➢ Les Termes (égyptiens/chaldéens)</h2>");
        builder.append("<table id='tech8' style='display:none' border='0' cellspacing='0' cellpadd"
                + "ing='0' align='center' width='100%%'><tr><th><table cellspacing='0'"
                + " cellpadding='2' border='1' class='center' style='border:0.15px solid lightblue'>");
        builder.append("<tr class='termes'><th width='40%'>Planètes</th><th width='30%'>Termes</th><th width='30%'>Type</th></tr>");
        for (int j = 0; j < 12; j++) {
            // 0 means no term found for the longitude
            int chaldeanDomicile = 0;
            int egyptianDomicile = 0;

            longitude = chart.positions[j];

            // Row i lists the five term rulers of sign i in order. The values are used as position
            // indices into planetNames and the position character string.
            int[][] chalDomicile = {
                    {5, 3, 2, 4, 6}, {3, 2, 5, 6, 4}, {2, 5, 3, 4, 6},
                    {4, 5, 2, 3, 6}, {6, 2, 4, 3, 5}, {2, 3, 5, 6, 4},
                    {6, 3, 2, 5, 4}, {4, 3, 5, 2, 6}, {5, 3, 2, 6, 4},
                    {3, 2, 5, 6, 4}, {6, 2, 3, 5, 4}, {3, 5, 2, 4, 6}
            };

            // Row i holds the four inner boundaries between the five terms of sign i, in degrees
            // within the sign.
            int[][] chalDomicileLimits = {
                    {8, 16, 21, 26}, {8, 15, 22, 24}, {7, 13, 20, 26},
                    {6, 13, 20, 27}, {6, 13, 18, 24}, {7, 13, 18, 24},
                    {6, 11, 16, 24}, {6, 13, 21, 27}, {8, 14, 19, 25},
                    {6, 12, 19, 25}, {6, 12, 20, 25}, {8, 14, 20, 25}
            };

            // Term k of sign i spans [i*30 + limit k-1, i*30 + limit k); term 0 starts at the
            // start of the sign and term 4 ends at the next sign. A longitude of 45 falls in sign
            // 1 at [45, 52), term 2, which gives 5 here. The second table puts 45 in [44, 52),
            // also term 2, which gives 6, so the two results differ.
            for (int i = 0; i < 12; i++) {
                for (int k = 0; k < 5; k++) {
                    if (k == 0) {
                        startDegree = i * 30;
                    } else {
                        startDegree = i * 30 + chalDomicileLimits[i][k - 1];
                    }
                    if (k < 4) endDegree = i * 30 + chalDomicileLimits[i][k];
                    else endDegree = i * 30 + 30;
                    if (longitude >= startDegree && longitude < endDegree) {
                        chaldeanDomicile = chalDomicile[i][k];
                        break;
                    }
                }
                // The outer loop stops once a term is found. A longitude outside 0..360 matches no
                // term and keeps the value 0.
                if (chaldeanDomicile != 0) break;
            }

            longitude = chart.positions[j];

            int[][] egyDomicile = {
                    {5, 3, 2, 4, 6}, {3, 2, 6, 5, 4}, {2, 5, 3, 4, 6},
                    {4, 3, 2, 5, 6}, {5, 3, 6, 2, 4}, {2, 3, 5, 4, 6},
                    {6, 2, 5, 3, 4}, {4, 3, 2, 5, 6}, {5, 3, 2, 6, 4},
                    {2, 5, 3, 6, 4}, {2, 3, 5, 4, 6}, {3, 5, 2, 4, 6}
            };

            int[][] egyDomicileLimits = {
                    {6, 12, 20, 25}, {8, 14, 22, 27}, {6, 12, 17, 24},
                    {7, 13, 19, 26}, {6, 11, 18, 24}, {7, 19, 23, 28},
                    {6, 14, 21, 28}, {7, 11, 19, 24}, {12, 17, 21, 26},
                    {7, 14, 21, 25}, {7, 13, 20, 25}, {12, 16, 19, 28}
            };

            for (int i = 0; i < 12; i++) {
                for (int k = 0; k < 5; k++) {
                    if (k == 0) {
                        startDegree = i * 30;
                    } else {
                        startDegree = i * 30 + egyDomicileLimits[i][k - 1];
                    }
                    if (k < 4) endDegree = i * 30 + egyDomicileLimits[i][k];
                    else endDegree = i * 30 + 30;
                    if (longitude >= startDegree && longitude < endDegree) {
                        egyptianDomicile = egyDomicile[i][k];
                        break;
                    }
                }
                if (egyptianDomicile != 0) break;
            }

            // Equal non-zero results produce one combined row and skip the rest of the work for
            // this position.
            if (egyptianDomicile != 0 && egyptianDomicile == chaldeanDomicile) {
                if (pCode == 1) {
                    builder.append("<tr class='termes'><th class='astro4'>")
                            .append("abcdefghijklmMO".charAt(j))
                            .append("</th>")
                            .append("<th class='astro4'> ")
                            .append("abcdefghijklmMO".charAt(egyptianDomicile))
                            .append("</th>")
                            .append("<th>Ⓔ + Ⓒ</th></tr>");
                } else {
                    builder.append("<tr class='termes'><td>")
                            .append(planetNames[j])
                            .append("</td><td><b>")
                            .append(planetNames[egyptianDomicile])
                            .append("</b></td>")
                            .append("<th>Ⓔ + Ⓒ</th></tr>");
                }
                continue;
            }

            // When the results differ, a two-row block starts with a position cell spanning both
            // rows. The Egyptian row follows only if it was found, and the Chaldean row only if it
            // is non-zero. If both are zero, both tests fail and nothing is written.
            if (chaldeanDomicile != egyptianDomicile) {
                if (pCode == 1) {
                    builder.append("<tr class='termes'><th rowspan='2' class='astro4'>")
                            .append("abcdefghijklmMO".charAt(j))
                            .append("</th>");
                } else {
                    builder.append("<tr class='termes'><td rowspan='2'>")
                            .append(planetNames[j])
                            .append("</td>");
                }
                if (pCode == 1) {
                    if (egyptianDomicile != 0) {
                        builder.append("<th class='astro4'>")
                                .append("abcdefghijklmMO".charAt(egyptianDomicile))
                                .append("</th><th>Ⓔ</th></tr>");
                    }
                } else {
                    if (egyptianDomicile != 0) {
                        builder.append("<td class='terme'><b>")
                                .append(planetNames[egyptianDomicile])
                                .append("</b></td><th>Ⓔ</th></tr>");
                    }
                }
                if (chaldeanDomicile == 0) continue;
                if (pCode == 1) {
                    builder.append("<tr class='termes'><th class='astro4'>")
                            .append("abcdefghijklmMO".charAt(chaldeanDomicile))
                            .append("</th><th>Ⓒ</th></tr>");
                } else {
                    builder.append("<tr class='termes'><td><b>")
                            .append(planetNames[chaldeanDomicile])
                            .append("</b></td><th>Ⓒ</th></tr>");
                }
            }
        }

        // The closing row explains the two markers used in the third column.
        return builder
                .append("<tr class='termes'><th colspan='3'>Ⓒ ➸ terme caldéen - Ⓔ ➸ terme égyptien</th></tr>")
                .append("</table></th></tr></table>")
                .toString();
    }

    /**
     * For positions 0..9, prints two mirror values of each longitude L: 180 - L folded into
     * 0..360, and 360 - L. Each value is printed as degrees, minutes and sign, with any other
     * position found within 1° of it. pCode 1 prints characters and other codes print names.
     */
    public final String buildAntisciaTable(int pCode) {
        StringBuilder builder = new StringBuilder();
        double longitude;

        builder.append("<h2 onclick='Voir(13)' class='titre'>➢ Les Antisces et Contre-Antisces</h2>")
                .append("<table id='tech13' style='display: none' border='0' cellspacing='0' cellpadding='0' align='center' width='100%'>")
                .append("<tr><th><table cellspacing='0' cellpadding='4' border='0' class='center'>")
                .append("<tr><th>Planète</th><th>Antices</th><th>Contre-Antisces</th></tr>");

        for (int j = 0; j < 10; j++) {
            longitude = chart.positions[j];
            // The result is 180 - L for L below 180 and 540 - L otherwise, so 100 gives 80 and 200
            // gives 340.
            if (longitude < 180.0) {
                longitude = 180.0 - longitude;
            } else {
                longitude = 180.0 + (360.0 - longitude);
            }
            // Planet conjunct (within 1°) to the antiscion, if any
            int planetInd = -1;
            // Searches positions 0..8, skipping the one being mirrored, and keeps the first
            // position within 1° on either side. Its character or name is appended in parentheses.
            for (int k = 0; k < 9; k++) {
                if (k == j) continue;
                double deviation = longitude - chart.positions[k];
                if (deviation < 0.0) deviation += 360.0;
                if (deviation <= 1.0 || deviation >= 359.0) {
                    planetInd = k;
                    break;
                }
            }
            // degrees counts from the start of the sign, while minutes come from the fraction of
            // the full value. 80.5 gives sign 2, 20 degrees and 30 minutes.
            int sign = (int) (longitude / 30);
            double signStart = sign * 30;
            int degrees = (int) (longitude - signStart);
            double wholeDegrees = (int) longitude;
            int minutes = (int) ((longitude - wholeDegrees) * 60.0);

            String phrase1;
            if (pCode == 1) {
                if (planetInd != -1) {
                    phrase1 = "<td class='astrobleu'>" + degrees
                            + "°" + minutes
                            + "' " + "ABCDEFGHIJKLM".charAt(sign)
                            + " (" + "abcdefghijklmMO".charAt(planetInd) + ")</td>";
                } else {
                    phrase1 = "<td class='astrobleu'>" + degrees
                            + "°" + minutes
                            + "' " + "ABCDEFGHIJKLM".charAt(sign)
                            + "</td>";
                }
            } else {
                if (planetInd != -1) {
                    phrase1 = "<td class='bleu'>" + degrees
                            + "°" + minutes
                            + "' " + signNames[sign]
                            + " (" + planetNames[planetInd] + ")</td>";
                } else {
                    phrase1 = "<td class='bleu'>" + degrees
                            + "°" + minutes
                            + "' " + signNames[sign]
                            + "</td>";
                }
            }

            // 360 - L, so 100 gives 260. A position of exactly 0 gives 360 and sign 12, which the
            // range check below rejects, leaving that cell empty.
            longitude = 360.0 - chart.positions[j];

            planetInd = -1;
            for (int k = 0; k < 9; k++) {
                if (k == j) continue;
                double deviation = longitude - chart.positions[k];
                if (deviation < 0.0) deviation += 360.0;
                if (deviation <= 1.0 || deviation >= 359.0) {
                    planetInd = k;
                    break;
                }
            }
            sign = (int) (longitude / 30);
            signStart = sign * 30;
            degrees = (int) (longitude - signStart);
            wholeDegrees = (int) longitude;
            minutes = (int) ((longitude - wholeDegrees) * 60);

            String phrase2 = "";

            // The cell is written only when sign, degrees and minutes fall inside the tested
            // ranges; otherwise phrase2 stays empty.
            if (sign >= 0 && sign <= 11
                    && degrees >= 0 && degrees <= 29
                    && minutes >= 0 && minutes <= 60) {
                if (pCode == 1) {
                    if (planetInd != -1) {
                        phrase2 = "<td class='astrobleu'>" + degrees
                                + "°" + minutes
                                + "' " + "ABCDEFGHIJKLM".charAt(sign)
                                + " (" + "abcdefghijklmMO".charAt(planetInd) + ")</td>";
                    } else {
                        phrase2 = "<td class='astrobleu'>" + degrees
                                + "°" + minutes
                                + "' " + "ABCDEFGHIJKLM".charAt(sign)
                                + "</td>";
                    }
                } else {
                    if (planetInd != -1) {
                        phrase2 = "<td class='bleu'>" + degrees
                                + "°" + minutes
                                + "' " + signNames[sign]
                                + " (" + planetNames[planetInd] + ")</td>";
                    } else {
                        phrase2 = "<td class='bleu'>" + degrees
                                + "°" + minutes
                                + "' " + signNames[sign]
                                + "</td>";
                    }
                }
            }

            // Each row holds the position cell, then the first mirror cell and the second mirror
            // cell, separated by a space.
            if (pCode == 1) {
                builder.append(String.format(Locale.FRENCH,
                        "<tr><td class='astrobleu'>%s</td>%s %s</tr>",
                        "abcdefghijklmMO".charAt(j), phrase1, phrase2));
            } else {
                builder.append(String.format(Locale.FRENCH,
                        "<tr><td class='bleu' nowrap>◑ %s</td>%s %s</tr>",
                        planetNames[j], phrase1, phrase2));
            }
        }
        builder.append("</table></td></tr></table>");
        return builder.toString();
    }

    // Lists up to five signs or houses holding at least three planets, by ascending count.
    public final String buildDominantSection(int[] pArray, String pTitle, int pCode, int pFont) {
        StringBuilder builder;
        String elements;
        String insert;
        int[] numero = new int[5];
        int[] index = new int[5];
        int count = 0;
        int quality;

        // Indices are scanned upward from 0, and scanning stops at the fifth hit. When more than
        // five qualify, only the five lowest indices are kept.
        for (int j = 0; j < 12; j++) {
            quality = pArray[j];
            if (quality >= 3) {
                // index holds the count and numero holds the sign or house index of each kept hit.
                // The two arrays are swapped together during the sort.
                index[count] = quality;
                numero[count++] = j;
                if (count == 5) {
                    break;
                }
            }
        }

        if (count > 0) {
            builder = new StringBuilder(String.format(Locale.getDefault(),
                    "<h4 style='margin-top:0; margin-bottom:0'>%s</h4><ul>",
                    pTitle));
            // A single hit closes the list inside insert and uses 'Maison' for houses. Several
            // hits are sorted by ascending count, written as one item each with 'Secteur' for
            // houses, and closed with '</ul>'. A count of 4 at index 2 and a count of 3 at index 7
            // are written as index 7 first, then index 2.
            if (count == 1) {
                if (pFont == 1) {
                    if (pCode == 1) {
                        insert = String.format(Locale.getDefault(),
                                "<li class='astro'>%s (%d)</li></ul>",
                                "ABCDEFGHIJKLM".charAt(numero[0]), index[0]);
                    } else {
                        insert = String.format(Locale.getDefault(),
                                "<li>Maison %s (%d)</li></ul>",
                                houseNames[numero[0]], index[0]);
                    }
                } else {
                    if (pCode == 1) {
                        insert = String.format(Locale.getDefault(),
                                "<li>%s (%d planètes ou points astronomiques)</li></ul>",
                                signNames[numero[0]], index[0]);
                    } else {
                        insert = String.format(Locale.getDefault(),
                                "<li>Maison %s (%d planètes ou points astronomiques)</li></ul>",
                                houseNames[numero[0]], index[0]);
                    }
                }
            } else {
                // An exchange sort on counts that moves the matching numero with every swap.
                for (int i = 0; i < count - 1; i++) {
                    for (int j = i + 1; j < count; j++) {
                        if (index[i] > index[j]) {
                            quality = index[i];
                            index[i] = index[j];
                            index[j] = quality;
                            int location = numero[i];
                            numero[i] = numero[j];
                            numero[j] = location;
                        }
                    }
                }
                elements = "ABCDEFGHIJKLM";
                for (int i = 0; i < count; i++) {
                    // pFont 1 with pCode 1 prints the sign character, and pFont 1 with any other
                    // pCode prints the house name. Other pFont values spell out the sign or house
                    // name and describe the count in words.
                    if (pFont == 1) {
                        if (pCode == 1) {
                            insert = String.format(Locale.getDefault(),
                                    "<li class='astro'>%s (%d)</li>",
                                    elements.charAt(numero[i]), index[i]);
                        } else {
                            insert = String.format(Locale.getDefault(),
                                    "<li>Secteur %s (%d)</li>",
                                    houseNames[numero[i]], index[i]);
                        }
                    } else {
                        if (pCode == 1) {
                            insert = String.format(Locale.getDefault(),
                                    "<li>%s (%d planètes ou points)</li>",
                                    signNames[numero[i]], index[i]);
                        } else {
                            insert = String.format(Locale.getDefault(),
                                    "<li>Secteur %s (%d planètes ou points)</li>",
                                    houseNames[numero[i]], index[i]);
                        }
                    }
                    builder.append(insert);
                }
                insert = "</ul>";
            }
            builder.append(insert);
        } else {
            // With no qualifying entry, a single 'Aucune' item is written, so the method never
            // returns an empty string.
            insert = "<li>Aucune</li></ul>";
            builder = new StringBuilder(String.format(Locale.getDefault(),
                    "<h4 style='margin-top:0; margin-bottom:0'>%s</h4><ul>" + insert, pTitle));
        }

        return builder.toString();
    }

    /**
     * Builds the whole page body: a title with the person and birth data, a block of coordinates
     * and times, then each enabled section in sectionOrder. It returns null when the instance has
     * no chart. pNumber selects the compact layout (1) or the spelled-out layout (2) throughout,
     * and is passed on to the table builders.
     */
    public final String buildHeader(int pNumber) {
        // Labels indexed by the whole number of offset hours, 0..14.
        String[] timeZone = {"GMT (UTC+0)", "CET (UTC+1)", "ETT (UTC+2)",
                "MSK (UTC+3)", "SAMT (UTC+4)", "YKT (UTC+5)", "OMST (UTC+6)",
                "KRAT (UTC+7)", "AWST (UTC+8)", "YAKT (UTC+9)",
                "AEST (UTC+10)", "SRET (UTC+11)", "PETT (UTC+12)", "UTC + 13",
                "UTC + 14"};
        // Eight labels indexed by houseSystem - 1.
        String[] domification = {"Placidius", "Campanus", "Regiomontanus",
                "Kock", "Porphyr", "Morinus", "Meridien", "Maisons égales"};

        if (chart == null) {
            return null;
        }

        // The date is written day/month/year, and Locale.ENGLISH fixes the digits.
        String dateHeure = String.format(Locale.ENGLISH,
                "%02d/%02d/%d", chart.day, chart.month, chart.year);
        String heureTheorique;

        // && binds before ||. The time is shown as unknown whenever unknownTime is set, or in
        // display mode 2 when the stored time is 00:00.
        if (chart.unknownTime || displayMode == 2 && chart.hour == 0 && chart.minute == 0) {
            heureTheorique = "(heure inconnue)";
        } else {
            heureTheorique = String.format(Locale.ENGLISH, " %02dH%02d’", chart.hour,
                    chart.minute);
        }

        String header;

        // sex "F" selects the feminine "née". Any other value uses "né".
        if (chart.sex.compareTo("F") == 0) {
            header = String.format(Locale.ENGLISH,
                    "%s %s née le %s %s<br/>%s (%s)",
                    chart.lastName, chart.firstName, dateHeure, heureTheorique,
                    chart.city, chart.country);
        } else {
            header = String.format(Locale.ENGLISH,
                    "%s %s né le %s %s<br/>%s (%s)",
                    chart.lastName, chart.firstName, dateHeure, heureTheorique,
                    chart.city, chart.country);
        }

        StringBuilder builder = new StringBuilder();

        builder.append("<a name='technique'></a>");
        builder.append("<h1 class='title'>").append(header).append("</h1>");
        // formatDegrees mode 1 prints the latitude without its sign, and the hemisphere word is
        // chosen from the sign instead. -33.5 prints 33°30′ (Sud).
        header = "Latitude: <b>" + formatDegrees(chart.latitude, 1);
        if (chart.latitude < 0.0) header += " (Sud)";
        else header += " (Nord)";
        builder.append("<b><blockquote class='blk'>" + header + "<br/>");
        // Longitude follows the same pattern: the sign is dropped and the word Ouest or Est is
        // chosen from it.
        header = "</b>Longitude : <b>" + formatDegrees(chart.longitude, 1);
        if (chart.longitude < 0.0) header += " (Ouest)";
        else header += " (Est)";
        builder.append(header);
        builder.append("</b><br/><br/>");

        int index;
        // The zone label index is the truncated magnitude of utcOffset, so it must stay within 0..14.
        if (chart.utcOffset <= 0.0) {
            // A non-positive offset uses the label at its magnitude, so -1 gives index 1. A
            // positive offset overwrites the label at its index with 'UTC - n', so 5 prints UTC -
            // 5. Fractional offsets are truncated, so -5.5 gives index 5.
            index = -(int) chart.utcOffset;
        } else {
            index = (int) chart.utcOffset;
            timeZone[index] = "UTC - " + index;
        }
        header = String.format(Locale.ENGLISH, "Fuseau horaire : <b>%s</b>",
                timeZone[index]);
        builder.append(header);
        builder.append("<br/>");

        // A non-zero DST offset is printed with two decimals, so 1 gives 1.00. Zero prints a
        // cross.
        if (chart.dstOffset != 0) {
            header = String.format(Locale.ENGLISH, "Heure d'été : <b>%.2f</b>",
                    chart.dstOffset);
        } else {
            header = "Heure d'été : <b>×</b>";
        }
        builder.append(header);
        builder.append("<br/><br/>");

        // Sidereal time uses formatDegrees mode 4: the whole part followed by H, then minutes and
        // seconds.
        String temps = "Temps Sidéral de Naissance (TSN) : <b>"
                + formatDegrees(chart.siderealTime, 4) + "</b>";
        builder.append(temps + "<br/>");

        // The day, month, year, hour and minute arguments match the "%02d/%02d/%d" date and "
        // %02dH%02d’" time printed above. Keep the two in step.
        header = formatUniversalTime(chart.day, chart.month,
                chart.year, chart.hour, chart.minute, chart.utcOffset, chart.dstOffset);
        builder.append(header);
        builder.append("<br/>Domification : <b>").append(domification[houseSystem - 1]).append("</b>");
        builder.append("</blockquote>");
        builder.append("<div class='separator'>✭✭✭ ✭ ✭✭✭</div>");

        // sectionOrder[i] picks which section is written at position i, and sectionEnabled[i] holds
        // that section's flag. Each branch leaves the closing
        // markup in insert, and it is appended after the chain. A disabled or unknown section hits
        // continue, so nothing is appended for it.
        for (int i = 0; i < sectionOrder.length; i++) {
            // insert starts as the generic closing markup. Each branch overwrites it either with
            // its own closing markup or with the whole section returned by a builder.
            int order = sectionOrder[i];
            String insert = "</table></th></tr></table>";

            // Section 0 lists the planet longitudes for indices 0..12, skipping the null rows.
            if (order == 0 && sectionEnabled[i]) {
                builder.append("<h2 onclick='Voir(1)' class='titre'>➢ Longitudes des planètes</h2>");
                builder.append("<table id='tech1' style='display:none' border='0' cellspacing='0'" +
                        " cellpadding='0' align='center' width='100%%'><tr><th>");
                // Two planets share a table row when pNumber is 1 and the screen is at least 300
                // dp wide. The spelled-out layout puts each planet in its own row.
                if (pNumber == 1 && widthDp >= 300) {
                    builder.append("<table cellspacing='0' cellpadding='8' border='0' class='center'>");
                } else {
                    builder.append("<table cellspacing='0' cellpadding='3' border='0' width='100%' class='center'>");
                }
                int indice = 0;
                for (int j = 0; j <= 12; j++) {
                    String[] ligne = getPlanetRows(j);
                    if (ligne == null) {
                        continue;
                    }
                    if (pNumber == 1 && widthDp >= 300) {
                        // two planets per row
                        if (indice % 2 == 0) {
                            builder.append("<tr>");
                            insert = ligne[pNumber - 1];
                        } else {
                            builder.append(ligne[pNumber - 1]);
                            insert = "</tr>";
                        }
                    } else {
                        builder.append("<tr>");
                        builder.append(ligne[pNumber - 1]);
                        insert = "</tr>";
                    }
                    builder.append(insert);
                    indice++;
                }
                // An odd number of compact cells leaves the last row open, so an empty cell is
                // added to close it.
                if (pNumber == 1 && widthDp >= 300 && indice % 2 != 0) {
                    builder.append("<td>&nbsp;</td></tr>");
                }
                // Only the spelled-out layout gets the legend for the retrograde mark.
                if (pNumber > 1) {
                    insert = "<tr><td colspan='4'>Ⓡ  ➠ rétrograde</td></tr>";
                    builder.append(insert);
                }
                insert = "</table></td></tr></table>";
            } else if (order == 1 && sectionEnabled[i]) {
                // Section 1 lists the twelve cusps. The unknown-time warning spans two cells in
                // the compact two-column layout and four cells otherwise.
                builder.append("<h2 onclick='Voir(2)' class='titre'>➢ Positions des maisons</h2>");
                builder.append("<table id='tech2' style='display:none' border='0' cellspacing='0' c"
                        + "ellpadding='0' align='center' width='100%%'><tr><th><table cellsp"
                        + "acing='0' cellpadding='4' border='0' class='center'>");
                insert = "";
                if (chart.unknownTime) {
                    if (pNumber == 1 && widthDp >= 300) {
                        insert = "<tr><td colspan='2'><h4>(Attention: heure de naissance estimée ou in"
                                + "connue)</h4></td></tr>";
                    } else {
                        insert = "<tr><td colspan='4'><h4>(Attention: heure de naissance estimée ou in"
                                + "connue)</h4></td></tr>";
                    }
                    builder.append(insert);
                }
                if (pNumber == 1 && widthDp >= 300) {
                    insert = "<tr><th width='50%'><table cellspacing='0' cellpadding='4' border='0' align='center'>";
                    builder.append(insert);
                }
                // Each cusp is split like a planet longitude: (int) cusp % 30 gives the degrees,
                // cusp / 30 the sign, and the fraction the minutes.
                for (int j = 0; j <= 11; j++) {
                    double cusp = chart.cusps[j];
                    int degrees = (int) cusp % 30;
                    int sign = (int) (cusp / 30);
                    double fraction = cusp - Math.floor(cusp);
                    int minutes = (int) (fraction * 60);
                    // The count is shown in parentheses only when it is positive, with 'planète'
                    // for exactly 1 and 'planètes' otherwise. A zero or negative count shows
                    // nothing.
                    int planetCount = chart.planetsInHouse[j];
                    String text = "";
                    if (planetCount <= 0 || planetCount == 0) {
                        text = "";
                    } else {
                        if (planetCount == 1) {
                            text = " (" + chart.planetsInHouse[j] + " planète)";
                        } else {
                            text = " (" + chart.planetsInHouse[j]
                                    + " planètes)";
                        }
                    }
                    String corps = "";
                    if (pNumber == 1) {
                        if (chart.planetsInHouse[j] > 0) {
                            corps = String.format(Locale.ENGLISH,
                                    "<tr><td>%s</td><td class='astro'>%02d°%02d' %s</td><td>(%d)</td></"
                                            + "tr>",
                                    houseNames[j],
                                    degrees,
                                    minutes,
                                    "ABCDEFGHIJKLM".charAt(sign),
                                    chart.planetsInHouse[j]);
                        } else {
                            corps = String.format(Locale.ENGLISH,
                                    "<tr><td>%s</td><td class='astro'>%02d°%02d' %s</td><td>&nbsp;</td></"
                                            + "tr>",
                                    houseNames[j],
                                    degrees,
                                    minutes,
                                    "ABCDEFGHIJKLM".charAt(sign));
                        }
                    } else {
                        corps = String.format(Locale.ENGLISH, "<tr><td>Maison %s</td><td>%02d°%02d'</td><t"
                        + "d align='left'>en %s</td><td>%s</td></tr>",
                        houseNames[j], degrees, minutes,
                                signNames[sign], text);
                    }
                    builder.append(corps);
                    // In the two-column compact layout, the first column takes cusps 0..5 and the
                    // second takes cusps 6..11.
                    if (j == 5 && pNumber == 1 && widthDp >= 300) {
                        insert = "</table></th><th width='50%'>";
                        builder.append(insert);
                        insert = "<table cellspacing='0' cellpadding='4' border='0' align='center'>";
                        builder.append(insert);
                    }
                }
                if (pNumber == 1 && widthDp >= 300) {
                    insert = "</table></th></tr></table></td></tr>";
                    builder.append(insert);
                }
                insert = "</table></th></tr></table>";
            } else if (order == 2 && sectionEnabled[i]) {
                // Section 2 lists the aspect entries. The compact layout uses two columns up to
                // 500 dp and three above that, sized 50% or 33% each.
                builder.append("<h2 onclick='Voir(3)' class='titre'>➢ Aspects planétaires</h2>");
                builder.append("<table id='tech3' style='display:none' border='0' cellspacing='0'" +
                        " cellpadding='0' width='100%%'><tr><th valign='top'>");
                int columns = 1;
                int pourcentage = 50;
                insert = "<table cellspacing='0' cellpadding='4' border='0' class='center'>";
                builder.append(insert);
                if (pNumber == 1 && widthDp >= 300) {
                    if (widthDp <= 500) {
                        columns = 2;
                    } else {
                        columns = 3;
                        pourcentage = 33;
                    }
                    insert = "<tr><th width='%d%%' valign='top'>";
                    builder.append(String.format(Locale.getDefault(), insert, pourcentage));
                    insert = "<table cellspacing='0' cellpadding='5' border='0' align='center'>";
                    builder.append(insert);
                }
                int rowsPerColumn;
                // count is the number of aspect entries, and rowsPerColumn is that number divided by
                // columns, rounded up. With 20 entries and 3 columns, rowsPerColumn is 7. Columns
                // then break after entries 7 and 14, and the padding loop below adds 21 - 20 = 1
                // filler row.
                int indice = chart.aspects.count;
                // rows per column
                rowsPerColumn = indice / columns;
                if (indice % columns != 0) rowsPerColumn++;
                for (int j = 0; j < indice; j++) {
                    String[] ligne = getPlanetRows(j + 1000);
                    if (ligne == null) continue;
                    builder.append(ligne[pNumber - 1]);
                    // A column break follows every rowsPerColumn-th entry. With three columns, the
                    // j > 0 test keeps a break from following the very first entry.
                    if (widthDp >= 300 && pNumber == 1 && (
                            (columns == 3 && j > 0 && (j + 1) % rowsPerColumn == 0) ||
                                    (columns == 2 && (j + 1) % rowsPerColumn == 0))) {
                        insert = "</table></th><th width='%d%%' valign='top'>";
                        builder.append(String.format(Locale.getDefault(), insert, pourcentage));
                        insert = "<table cellspacing='0' cellpadding='5' border='0' align='center'>";
                        builder.append(insert);
                    }
                }
                // The spelled-out layout ends with a legend for the two direction arrows, spread
                // over its four columns.
                if (pNumber == 2) {
                    insert = "<tr><th colspan='2'><big>&nearr; ➠</big> croissant</th>" +
                            "<th colspan='2'><big>&searr; ➠</big> décroissant</th></tr>";
                    builder.append(insert);
                }
                if (pNumber == 1 && widthDp >= 300) {
                    // This pads the last column with empty rows so that indice reaches columns *
                    // rowsPerColumn and the columns line up.
                    while (indice < columns * rowsPerColumn) {
                        builder.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
                        indice++;
                    }
                    insert = "</table></th></tr></table></td></tr>";
                    builder.append(insert);
                }
                insert = "</table></td></tr></table>";
            } else if (order == 3 && sectionEnabled[i]) {
                String corps = "";
                // Section 3 shows the planetary ranking as ten items in two lists, three and seven
                // long, followed by the zodiac and house dominants.
                builder.append("<h2 onclick='Voir(4)' class='titre'>➢ Dominantes astrologiques</h2>");
                builder.append("<table id='tech4' style='display:none' cellspacing='0' cellpadding='0' border='0' width='100%'>");
                builder.append("<tr><td>");
                builder.append("<table cellspacing='0' cellpadding='0' border='0' class='center'>");
                builder.append("<tr><td>");
                builder.append("<h4 style='margin-top:0; margin-bottom:0'>❖ Hiérarchie planétaire</h4>");
                if (pNumber == 1) {
                    builder.append("<table cellspacing='0' cellpadding='0' border='0' class='center'>");
                    builder.append("<tr><td valign='middle'>");
                    builder.append("<ul style='list-style-type: none'>");
                    builder.append("<li class='number'>❶ ➠ <span class='astro'>");
                    // hierarchy[0..9] hold the position indices ranked 1 to 10. Each list item
                    // is closed by corps, and the tenth is closed after the branch.
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[0]));
                    corps = "</span></li>";
                    builder.append(corps);
                    builder.append("<li class='number'>❷ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[1]));
                    builder.append(corps);
                    builder.append("<li class='number'>❸ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[2]));
                    builder.append(corps);
                    builder.append("</ul></td><td>");
                    builder.append("<ul style='list-style-type: none'>");
                    builder.append("<li class='number2'>❹ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[3]));
                    builder.append(corps);
                    builder.append("<li class='number2'>❺ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[4]));
                    builder.append(corps);
                    builder.append("<li class='number2'>❻ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[5]));
                    builder.append(corps);
                    builder.append("<li class='number2'>❼ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[6]));
                    builder.append(corps);
                    builder.append("<li class='number2'>❽ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[7]));
                    builder.append(corps);
                    builder.append("<li class='number2'>❾ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[8]));
                    builder.append(corps);
                    builder.append("<li class='number2'>❿ ➠ <span class='astro'>");
                    builder.append("abcdefghijklmMO".charAt(chart.hierarchy[9]));
                } else {
                    corps = "</b></li>";
                    builder.append("<table cellspacing='0' cellpadding='0' border='0' class='center'>");
                    builder.append("<tr><td valign='middle'>");
                    builder.append("<ul style='list-style-type: none'>");
                    builder.append("<li class='number'>❶ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[0]]);
                    builder.append(corps);
                    builder.append("<li class='number'>❷ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[1]]);
                    builder.append(corps);
                    builder.append("<li class='number'>❸ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[2]]);
                    builder.append(corps);
                    builder.append("</ul></td><td>");
                    builder.append("<ul style='list-style-type: none'>");
                    builder.append("<li class='number2'>❹ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[3]]);
                    builder.append(corps);
                    builder.append("<li class='number2'>❺ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[4]]);
                    builder.append(corps);
                    builder.append("<li class='number2'>❻ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[5]]);
                    builder.append(corps);
                    builder.append("<li class='number2'>❼ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[6]]);
                    builder.append(corps);
                    builder.append("<li class='number2'>❽ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[7]]);
                    builder.append(corps);
                    builder.append("<li class='number2'>❾ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[8]]);
                    builder.append(corps);
                    builder.append("<li class='number2'>❿ ➠ <b>");
                    builder.append(planetNames[chart.hierarchy[9]]);
                }
                // corps closes the tenth item: '</span></li>' in the compact branch and
                // '</b></li>' in the other.
                builder.append(corps);
                builder.append("</ul></td></tr></table>");
                // pNumber doubles as pFont. planetsInSign feeds the zodiac list, and planetsInHouse,
                // the per-house planet count shown in the house section, feeds the house list.
                insert = buildDominantSection(chart.planetsInSign,
                        "<h4 style='margin-top:0; margin-bottom:0'>❖ Dominante zodiacale</h4>", 1,
                        pNumber);
                if (insert.length() > 0) builder.append(insert);
                insert = buildDominantSection(chart.planetsInHouse,
                        "<h4 style='margin-top:0; margin-bottom:0'>❖ Dominante terrestre</h4>", 2,
                        pNumber);
                if (insert.length() > 0) builder.append(insert);
                insert = "</td></tr></table></td></tr></table>";
            } else if (order == 4 && sectionEnabled[i]) {
                // Section 4 lists the declinations of positions 0..9 in formatDegrees mode 5, so
                // the sign becomes a marker: -12.5 prints 12°30′ (S).
                builder.append("<h2 onclick='Voir(5)' class='titre'>➢ Déclinaisons (<b>δ</b>)</h2>");
                builder.append("<table id='tech5' style='display:none' border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='4' border='0' class='center'>");
                if ((pNumber == 1 && widthDp >= 300) || (pNumber != 0 && widthDp >= 600)) {
                    insert = "<tr><th width='50%'>" +
                            "<table cellspacing='0' cellpadding='4' border='0' align='center'>";
                    builder.append(insert);
                }
                for (int j = 0; j <= 9; j++) {
                    String text = "";
                    if (pNumber == 1) {
                        text = "<tr><td align='left'><span class='astro'>";
                        builder.append(text)
                                .append("abcdefghijklmMO".charAt(j))
                                .append("</span> δ ");
                        text = formatDegrees(chart.declinations[j], 5);
                    } else {
                        text = "<tr><td align='left'>";
                        builder.append(text)
                                .append(planetNames[j])
                                .append("</td><td> ➙ </td><td>");
                        text = formatDegrees(chart.declinations[j], 5);
                    }
                    builder.append(text)
                            .append("</td></tr>");
                    // In the two-column layouts, the first column holds positions 0..4 and the
                    // second holds positions 5..9.
                    if (j == 4 && ((pNumber == 1 && widthDp >= 300) || (pNumber != 1 && widthDp >= 600))) {
                        insert = "</table></th>" +
                                "<th width='50%'><table cellspacing='0' cellpadding='4' border='0' align='center'>";
                        builder.append(insert);
                    }
                }
                if ((pNumber == 1 && widthDp >= 300) || (pNumber != 0 && widthDp >= 600)) {
                    insert = "</table></th></tr>";
                    builder.append(insert);
                }
                insert = "</table></td></tr></table>";
            } else if (order == 5 && sectionEnabled[i]) {
                // Section 5 lists the right ascensions of positions 0..9, split into two columns
                // the same way as the declinations.
                builder.append("<h2 onclick='Voir(6)' class='titre'>➢ Ascensions Droites (<b>AD</b>)</h2>");
                builder.append("<table id='tech6' style='display:none' border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='4' border='0' class='center'>");
                if ((pNumber == 1 && widthDp >= 300) || (pNumber != 1 && widthDp >= 600)) {
                    insert = "<tr><th width='50%'><table cellspacing='0' cellpadding='4' border='0' align='center'>";
                    builder.append(insert);
                }
                for (int j = 0; j <= 9; j++) {
                    String ligne = "";
                    // Degrees become hours through /15: 37.5 gives 2.5, printed as 02H30′00″.
                    double valeur = chart.rightAscensions[j] / 15.0;
                    if (pNumber == 1) {
                        ligne = "<tr><td align='left'><span class='astro'>";
                        builder.append(ligne)
                                .append("abcdefghijklmMO".charAt(j))
                                .append("</span> ➙ ");
                        ligne = formatDegrees(valeur, 4);
                    } else {
                        ligne = "<tr><td align='left'>";
                        builder.append(ligne)
                                .append(planetNames[j])
                                .append("</td><td> ➙ </td><td>");
                        ligne = formatDegrees(valeur, 4);
                    }
                    builder.append(ligne)
                            .append("</td></tr>");
                    if (j == 4 && ((pNumber == 1 && widthDp >= 300) || (pNumber != 1 && widthDp >= 600))) {
                        insert = "</table></th><th width='50%'><table cellspacing='0' cellpadding='4' border='0' align='center'>";
                        builder.append(insert);
                    }
                }
                if ((pNumber == 1 && widthDp >= 300) || (pNumber != 1 && widthDp >= 600)) {
                    insert = "</table></th></tr>";
                    builder.append(insert);
                }
                insert = "</table></td></tr></table>";
            } else if (order == 6 && sectionEnabled[i]) {
                // Sections 6, 7, 9, 12 and 13 come whole from their builders, so insert holds the
                // complete section and nothing is written before it.
                insert = buildArabicPartsTable(pNumber);
            } else if (order == 7 && sectionEnabled[i]) {
                insert = buildTermsTable(pNumber);
            } else if (order == 8 && sectionEnabled[i]) {
                String cycle = "";

                // These three calls write chart.daysAfterNewMoon, moonPhase, mercuryPhase and
                // venusPhase before any of this section's HTML is added.
                String signeLune = getPhaseText(1);
                String signeMercure = getPhaseText(2);
                String signeVenus = getPhaseText(3);
                builder.append("<h2 onclick='Voir(9)' class='titre'>➢ Cycles - Inter-cycles</h2>");
                builder.append("<table id='tech9' style='display:none' border='0' cellspacing='0' c" +
                        "ellpadding='0' align='center' width='100%%'><tr><th><table cells" +
                        "pacing='0' cellpadding='4' border='0' class='center'>");
                cycle = "<tr><td><h3>☰ Intercycles des planètes intérieures</h3></td></tr>";
                builder.append(cycle);
                cycle = "<tr><td align='left'>&nbsp;&nbsp;<b>✭ Phase lunaire</b>&nbsp;:&nbsp;";
                builder.append(cycle).append(signeLune).append("</td></tr>");
                cycle = "<tr><td align='left'>&nbsp;&nbsp;<b>✭ Phase de Mercure</b>&nbsp;:&nbsp;";
                builder.append(cycle).append(signeMercure).append("</td></tr>");
                cycle = "<tr><td align='left'>&nbsp;&nbsp;<b>✭ Phase de Vénus</b>&nbsp;:&nbsp;";
                builder.append(cycle).append(signeVenus).append("</td></tr>");
                signeLune = "<tr><td><h3>☰ Intercycles des planètes extérieures</h3></td></tr>";
                builder.append(signeLune);
                // One quarter line for each of positions 4..9, each measured from positions[0].
                for (int j = 4; j <= 9; j++) {
                    signeLune = buildQuarterText(j);
                    builder.append("<tr><td align='left'>&nbsp;&nbsp;✭ ").append(signeLune).append("</td></tr>");
                }
                insert = "</table></td></tr></table>";
            } else if (order == 9 && sectionEnabled[i]) {
                insert = buildAspectsTable(pNumber);
            } else if (order == 10 && sectionEnabled[i] && !chart.unknownTime) {
                builder.append("<h2 onclick='Voir(11)' class='titre'>➢ Distribution des planètes</h2>");
                insert = buildDistributionTable();
            } else if (order == 11 && sectionEnabled[i]) {
                // Section 11 takes the chart's date, time and both offsets through
                // OrbitalEphemeris and reads the returned longitudes at indices 0..12. It also
                // reads the matching labels from the asteroides array, which must hold at least 13
                // entries.
                OrbitalEphemeris oe = new OrbitalEphemeris();
                oe.setDateTime(chart.day, chart.month, chart.year,
                        chart.hour, chart.minute, chart.utcOffset, chart.dstOffset);
                double[] asteroid = oe.getLongitudes();
                String[] nameAsteroid = context.getResources().getStringArray(R.array.asteroides);
                builder.append("<h2 onclick='Voir(12)' class='titre'>➢ Positions des Astéroides (approximatives)</h2>"
                        + "<table id='tech12' style='display:none' border='0' cellspacing='0' ce"
                        + "llpadding='0' align='center' width='100%%'><tr><th>"
                        + "<table cellspacing='0' cellpadding='4' border='0' class='center'>");
                if (pNumber == 1 && widthDp > 500) {
                    insert = "<tr><th width='50%' valign='top'><table cellspacing='0' cellpadding='4' border='0' align='center'>";
                    builder.append(insert);
                }
                for (int j = 0; j < 13; j++) {
                    double longitude = asteroid[j];
                    int degrees = (int) longitude;
                    int sign = (int) (longitude / 30);
                    // The house comes from getHouseIndex against the chart cusps, so a longitude
                    // that falls in no interval shows house index 0.
                    int house = getHouseIndex(longitude);
                    // Minutes are taken before degrees is reduced modulo 30: 245.5 gives 30
                    // minutes, then 5 degrees in sign 8.
                    int minutes = (int) ((longitude - degrees) * 60);
                    degrees = degrees % 30;
                    String row = "";
                    if (pNumber == 1) {
                        row = String.format(Locale.getDefault(),
                                "<tr><td><b>✩ %s</b></td><td class='astro'>%02d°%02d' %s</td><td>"
                                        + "%s</td></tr>", nameAsteroid[j],
                                degrees, minutes,
                                "ABCDEFGHIJKLM".charAt(sign),
                                houseNames[house]);
                    } else {
                        row = String.format(Locale.getDefault(),
                                "<tr><td><b>✩ %s</b></td><td><b>%02d°%02d' %s</b></td>"
                                        + "<td>en maison %s</td></tr>", nameAsteroid[j],
                                degrees, minutes,
                                signNames[sign],
                                houseNames[house]);
                    }
                    builder.append(row);
                    // In the wide compact layout, the first column holds rows 0..6 and the second
                    // holds rows 7..12. The second column is padded with one empty row.
                    if (j == 6 && pNumber == 1 && widthDp > 500) {
                        insert = "</table></th><th width='50%' valign='top'><table cellspacing='0'" +
                                " cellpadding='4' border='0' align='center'>";
                        builder.append(insert);
                    }
                }
                if (pNumber == 1 && widthDp > 500) {
                    insert = "<tr><td colspan='3'>&nbsp;</td></tr>";
                    builder.append(insert);
                    insert = "</table></th></tr>";
                    builder.append(insert);
                }
                insert = "</table></th></tr></table>";
            } else if (order == 12 && sectionEnabled[i]) {
                insert = buildAntisciaTable(pNumber);
            } else if (order == 13 && sectionEnabled[i]) {
                insert = buildHousesSection(pNumber);
            } else if (order == 14 && sectionEnabled[i]) {
                // Section 14 is handled by HoroscopeSection. When buildFigures returns false,
                // continue skips the append, so nothing is written for this section.
                HoroscopeSection figures = new HoroscopeSection(context, chart);
                if (!figures.buildFigures(pNumber)) continue;
                insert = figures.figuresHtml;
            } else {
                continue;
            }
            builder.append(insert);
        }
        // Two empty paragraphs end the page.
        builder.append("<p>&nbsp;</p><p>&nbsp;</p>");
        return builder.toString();
    }

    /**
     * Lists every loaded star as 'name - constellation (magnitude)' in list order. It reads only
     * fixedStars, so it also works on an instance from the one-argument constructor.
     */
    public final String buildFixedStarsList() {
        StringBuilder builder = new StringBuilder();
        String insert = "";

        insert = "<a name='stars'></a><h2 class='titre'>➢ Liste des étoiles fixes</h2><ul>";
        builder.append(insert);
        for (int j = 0; j < fixedStars.size(); j++) {
            FixedStar star = fixedStars.get(j);
            insert = "<li class='fleche'>%s - %s (%s)</li>";
            builder.append(String.format(Locale.getDefault(), insert,
                    star.name, star.constellation, star.magnitude));
        }
        insert = "</ul>";
        builder.append(insert);
        return builder.toString();
    }

    // Frames each house cusp and each planet between the two neighbouring planets by longitude.
    public final String buildHousesSection(int pCode) {
        StringBuilder sb;
        String titleTechnique = "<h2 onclick='Voir(14)' class='titre'>➢ Encadrements astrologiques</h2>";
        String headTable;
        String footTable;
        String sousTitre;

        sb = new StringBuilder(titleTechnique);

        // Below 320 dp, or with any pCode other than 1, the cusps and planets are stacked in one
        // column under h3 headings. Otherwise they sit side by side under h4 headings.
        if (widthDp < 320 || pCode != 1) {
            titleTechnique = "<table id='tech14' style='display:none' border='0' cellspacing='0' cellpadding='4' width='100%'><tr><td>";
            headTable = "<table cellspacing='0' cellpadding='0' border='0' class='center'><tr><td>";
            sousTitre = "<h3>❖ Cuspides des maisons</h3><ul class='cfg'>";
        } else {
            titleTechnique = "<table id='tech14' style='display:none' border='0' cellspacing='0' cellpadding='4' width='100%'><tr><th valign='top' width='50%'>";
            headTable = "<table cellspacing='0' cellpadding='0' border='0' class='center'><tr><td>";
            sousTitre = "<h4>❖ Cuspides des maisons</h4><ul class='cfg'>";
        }

        sb.append(titleTechnique)
                .append(headTable)
                .append(sousTitre);

        String phrase;
        double longitude;
        int startIndex;
        int endIndex;
        int tempId;

        String[] houseNumbers = {"I", "II", "III", "IV", "V", "VI", "VII",
                "VIII", "IX", "X", "XI", "XII"};

        for (int s = 0; s <= 11; s++) {
            boolean estTrouve = false;
            String textFormat = "<b>Maison %s</b> entre <b>%s</b> et <b>%s</b>";
            longitude = chart.cusps[s];
            startIndex = 0;
            endIndex = 0;
            double[] absPositions = new double[13];
            int[] idByRank = new int[13];

            for (int i = 0; i <= 12; i++) {
                // Positions are compared by absolute value. idByRank is sorted while absPositions stays
                // indexed by position id, so idByRank[i] is the position id at rank i.
                absPositions[i] = Math.abs(chart.positions[i]);
                idByRank[i] = i;
            }

            // An exchange sort of the 13 indices by absolute longitude.
            for (int i = 0; i < 12; i++) {
                for (int j = i + 1; j <= 12; j++) {
                    if (absPositions[idByRank[i]] > absPositions[idByRank[j]]) {
                        tempId = idByRank[i];
                        idByRank[i] = idByRank[j];
                        idByRank[j] = tempId;
                    }
                }
            }

            // Consecutive ranked pairs are tried from the lowest upward, and the first pair whose
            // span contains the cusp names the two framing positions. Equal neighbours go to the
            // second branch.
            for (int i = 0; i < 12; i++) {
                startIndex = idByRank[i];
                endIndex = idByRank[i + 1];
                if (absPositions[startIndex] < absPositions[endIndex]) {
                    if (longitude >= absPositions[startIndex] && longitude < absPositions[endIndex]) {
                        estTrouve = true;
                        break;
                    }
                } else {
                    if (longitude >= absPositions[startIndex] || longitude < absPositions[endIndex]) {
                        textFormat = "<b>Maison %s</b> entre <b>%s</b> et <b>%s</b>";
                        estTrouve = true;
                        break;
                    }
                }
            }
            // If no consecutive pair matched, the highest and lowest ranked positions are tried as
            // the pair spanning 0°. With the highest at 340 and the lowest at 10, a cusp at 355 is
            // framed by them, the highest named first.
            if (!estTrouve) {
                startIndex = idByRank[12];
                endIndex = idByRank[0];
                if (absPositions[startIndex] > absPositions[endIndex]) {
                    if (longitude >= absPositions[endIndex] || longitude < absPositions[startIndex]) {
                        estTrouve = true;
                    }
                } else if (absPositions[endIndex] > absPositions[startIndex]) {
                    if (longitude >= absPositions[startIndex] && longitude < absPositions[endIndex]) {
                        estTrouve = true;
                    }
                }
            }

            // A cusp with no framing pair is left out of the list.
            if (estTrouve) {
                if (pCode == 1) {
                    phrase = String.format(Locale.getDefault(),
                            "<span class='astro4'>%s</span>" +
                                    " <span class='bold'>&gt; %s &lt;</span>" +
                                    " <span class='astro4'>%s</span>",
                            "abcdefghijklmMO".charAt(startIndex),
                            houseNumbers[s],
                            "abcdefghijklmMO".charAt(endIndex));
                } else {
                    phrase = String.format(Locale.getDefault(),
                            textFormat,
                            houseNumbers[s],
                            planetNames[startIndex],
                            planetNames[endIndex]);
                }
                sb.append("<li>").append(phrase).append("</li>");
            }
        }

        if (widthDp < 320 || pCode != 1) {
            sousTitre = "</ul></td></tr><tr><td><h3>❖ Planètes</h3><ul class='cfg'>";
            footTable = "</ul></td></tr></table></td></tr></table>";
        } else {
            // Wide layout: closes the cusp column and opens the second column for the planets.
            sousTitre = "</ul></th></tr></table><th valign='top' width='50%'>"
                    + "<table cellspacing='0' cellpadding='0' border='0' class='center'><tr><td>"
                    + "<h4>❖ Planets</h4><ul class='cfg'>";
            footTable = "</ul></td></tr></table></th></tr></table></th></tr></table>";
        }

        sb.append(sousTitre);

        for (int s = 0; s <= 12; s++) {
            boolean estTrouve = false;
            String textFormat = "<b>%s</b> entre <b>%s</b> et <b>%s</b>";
            longitude = chart.positions[s];

            startIndex = 0;
            endIndex = 0;
            double[] absPositions = new double[12];
            int[] planetId = new int[12];
            int[] idByRank = new int[12];

            // This collects the 12 other positions. planetId and idByRank are permuted together in
            // the sort, so rank i maps to planetId[i].
            int id = 0;
            for (int i = 0; i <= 12; i++) {
                if (i == s) continue;
                planetId[id] = i;
                idByRank[id] = id;
                absPositions[id] = Math.abs(chart.positions[i]);
                ++id;
            }

            // If the last collected value is 0, id drops to 11, and that entry takes no part in
            // the sort or the search.
            if (absPositions[idByRank[11]] == 0) {
                id -= 1;
            }

            for (int i = 0; i < id - 1; i++) {
                for (int j = i + 1; j < id; j++) {
                    if (absPositions[idByRank[i]] > absPositions[idByRank[j]]) {
                        tempId = idByRank[i];
                        idByRank[i] = idByRank[j];
                        idByRank[j] = tempId;
                        tempId = planetId[i];
                        planetId[i] = planetId[j];
                        planetId[j] = tempId;
                    }
                }
            }

            // The comparisons here are strict, so a position equal to a neighbour's longitude is
            // not framed by that pair. startIndex and endIndex are ranks, mapped back to position
            // ids through planetId.
            for (int i = 0; i < id - 1; i++) {
                if (absPositions[idByRank[i]] < absPositions[idByRank[i + 1]]) {
                    if (longitude > absPositions[idByRank[i]] && longitude < absPositions[idByRank[i + 1]]) {
                        startIndex = i;
                        endIndex = i + 1;
                        estTrouve = true;
                        break;
                    }
                } else {
                    if (longitude > absPositions[idByRank[i]] || longitude < absPositions[idByRank[i + 1]]) {
                        textFormat = "<b>%s</b> entre <b>%s</b> et <b>%s</b>";
                        startIndex = i;
                        endIndex = i + 1;
                        estTrouve = true;
                        break;
                    }
                }
            }

            // The fallback pair is the highest ranked entry and the lowest one, tested only when
            // the highest is above the lowest.
            if (!estTrouve) {
                startIndex = id - 1;
                endIndex = 0;
                if (absPositions[idByRank[id - 1]] > absPositions[idByRank[0]]) {
                    if (longitude > absPositions[idByRank[0]] || longitude < absPositions[idByRank[id - 1]]) {
                        estTrouve = true;
                    } else if (longitude > absPositions[idByRank[id - 1]] && longitude < absPositions[idByRank[0]]) {
                        textFormat = "<b>%s</b> entre <b>%s</b> et <b>%s</b>";
                        estTrouve = true;
                    }
                }
            }

            if (estTrouve) {
                if (pCode == 1) {
                    phrase = String.format(Locale.getDefault(),
                            "<span class='astro4'>%s <b class='bold2'>&gt;</b> %s <b class='bold2'>&lt;</b> %s</span>",
                            "abcdefghijklmMO".charAt(planetId[startIndex]),
                            "abcdefghijklmMO".charAt(s),
                            "abcdefghijklmMO".charAt(planetId[endIndex]));
                } else {
                    phrase = String.format(Locale.getDefault(),
                            textFormat,
                            planetNames[s],
                            planetNames[planetId[startIndex]],
                            planetNames[planetId[endIndex]]);
                }
                sb.append("<li>").append(phrase).append("</li>");
            }
        }

        // Closes the planets list and the layout chosen at the top of the method.
        return sb.append(footTable).append("</td></tr></table>").toString();
    }
}
