/*
 * Finds the date and time at which a longitude built from a series of sine terms reaches the
 * target longitude read from a chart, and stores it in the public day, month, year, hour and
 * minute fields. toJulianDay gives a day count, and toJulianMillennia turns it into Julian
 * millennia from the start of 2000. computeDate steps that value forward or back until the
 * computed longitude is within tolerance of the target. It then splits the offset into whole years
 * from 2000, a month and day from cumulative month tables, and an hour and minute from the
 * fractional day, carrying any overflow.
 */
package app.almanac;

import static java.lang.Math.abs;
import static java.lang.Math.sin;

import app.listeners.ChartData;

public final class AstroDateCalculator {

    /**
     * Output of computeDate, like the four fields below; they are written only when computeDate
     * gets a positive year and month, and otherwise keep their previous values.
     */
    public int day;

    public int month;

    public int year;

    public int hour;

    public int minute;

// METHODES

    // Temps écoulé depuis le 1er janvier 2000, en milliers d'années juliennes
    public static double toJulianMillennia(final int day, final int month, final int year) {

        long second = 0;

        // second is 0, so the time term adds nothing and the two 365s cancel: the result is (day
        // count of the date − day count of 1 January 2000 − 0.5) / 365250, so 1 January 2000 gives
        // −0.5/365250 and 2 January 2000 gives 0.5/365250.
        return ((toJulianDay(day, month, year) + 365.0 + (((second / 3600.0) + (second / 60.0) + second) / 24.0)) - (toJulianDay(1, 1, 2000) + 365.5)) / 365250.0;

    }

    /**
     * Counts every month as 31 days and every year as 365, then adds Gregorian leap days and takes
     * back the excess for months after February; only differences between results are used.
     * Example: 1 January 2000 gives 730001 + 484 − 694325 = 36160.
     */
    public static double toJulianDay(final int day, final int month, int year) {
        double julianDay = 31.0 * (month - 1) + year * 365.0 + day;

        // January and February count leap days only up to the previous year, so a 29 February is
        // not added before March.
        if (month <= 2) year--;

        julianDay = julianDay + year / 4 - year / 100 + year / 400;

        // Removes the days the 31-day months overcount: for March, 2 × 0.4 + 2.7 = 3.5 is cut to
        // 3, so 1 March gives 31 × 2 + 1 − 3 = 60.
        if (month > 2) julianDay -= (int) ((month - 1) * 0.4 + 2.7);

        return julianDay - 694325.0;
    }

// La Lune


    public void computeDate(final ChartData chart, final int year, final int month, int day) {

        // The day only seeds the search; the iteration below moves away from it.
        if (day == 0) day = 15;

        // default = 15

        final double dsLongitudePlanets;

        double dsLs;

        double dsSiecles;

        double dsSieclesCarre;

        double dsAnneesJulienneMillenaires;

        double dsLongitudeMoyenneSoleil;

        double dsAnomalieMoyenneSoleil;

        double dsCorrectionEquationCentreSoleil;

        double dsLongitudeMoyenneLune;

        double dsLongitudeVraieSoleil;

        double dsElong2;

        double dsElong2Moins;

        double dsElong2Plus;

        double dsElong4;

        double dsAnom2;

        double dsAnom3;

        double dsArg2;

// Variables du renvoi

        double dsDy;

        double dsDm;

        int iMin;
        int iHr;
        int iDtm;

        int iMonth;
        int iDay;

        // & evaluates both tests; with a year or month of 0 or less nothing below runs and the
        // output fields are left as they were.
        if ((year > 0) & (month > 0)) {

            // Target in degrees; the gap below is measured against a computed value kept in
            // 0..360.
            dsLongitudePlanets = chart.positions[1];

            dsAnneesJulienneMillenaires = toJulianMillennia(day, month, year);

// La Lune
// Itération jusqu'à ce que la longitude calculée rejoigne celle du thème

            do {

                dsSiecles = 10.0 * dsAnneesJulienneMillenaires;

                dsSieclesCarre = dsSiecles * dsSiecles;

                // These arguments are angles in radians (the sum is reduced modulo 2π and
                // converted to degrees) and are recomputed on each pass because the date moves.
                dsLongitudeMoyenneSoleil = 7771.377144 * dsSiecles + 5.19846674 - 2.8509468e-05 * dsSieclesCarre;

                dsAnomalieMoyenneSoleil = 8433.466157 * dsSiecles + 1.627905233 - 5.9453671e-05 * dsSieclesCarre;

                dsCorrectionEquationCentreSoleil = 0.00015696909 * dsSieclesCarre + (8328.691424 * dsSiecles + 2.355555898);

                dsLongitudeVraieSoleil = 628.3019549 * dsSiecles + 6.240060126 - 2.7198047e-06 * dsSieclesCarre;

                dsLongitudeMoyenneLune = dsSiecles * 8399.709112 + 3.810344426 - dsSieclesCarre * 2.3209485e-05;

                dsElong2 = 2.0 * dsLongitudeMoyenneSoleil;

                dsElong2Moins = dsElong2 - dsCorrectionEquationCentreSoleil;

                dsElong2Plus = dsElong2 + dsCorrectionEquationCentreSoleil;

                dsElong4 = 4.0 * dsLongitudeMoyenneSoleil;

                dsAnom2 = 2.0 * dsCorrectionEquationCentreSoleil;

                dsAnom3 = 3.0 * dsCorrectionEquationCentreSoleil;

                dsArg2 = 2.0 * dsAnomalieMoyenneSoleil;

// Termes correcteurs

                dsLs = dsLongitudeMoyenneLune + 0.10975981 * sin(dsCorrectionEquationCentreSoleil);

                dsLs = dsLs + 0.003728314 * sin(dsAnom2);

                dsLs = dsLs + 0.0001751147 * sin(dsAnom3);

                dsLs = dsLs + 0.0114895994 * sin(dsElong2) - sin(dsLongitudeVraieSoleil) * 0.0032390886 - sin(dsLongitudeMoyenneSoleil) * 0.00060674432;

                dsLs = dsLs + 0.02223564 * sin(dsElong2Moins);

                dsLs = dsLs - sin(dsArg2) * 0.0019955415 + 0.0010261566 * sin(dsElong2 - dsAnom2)
                        + 0.00099852225 * sin(dsElong2Moins - dsLongitudeVraieSoleil);

                dsLs = dsLs + 0.00093059986 * sin(dsElong2Plus)
                        + 0.00080066979 * sin(dsElong2 - dsLongitudeVraieSoleil)
                        + 0.00071602132 * sin(dsCorrectionEquationCentreSoleil - dsLongitudeVraieSoleil)
                        - sin(dsCorrectionEquationCentreSoleil + dsLongitudeVraieSoleil) * 0.00053169516
                        + 0.0002674717 * sin(dsElong2 - dsArg2)
                        - sin(dsArg2 + dsCorrectionEquationCentreSoleil) * 0.00021865097
                        - sin(dsArg2 - dsCorrectionEquationCentreSoleil) * 0.00019164684;

                dsLs = dsLs + 0.00018631389 * sin(dsElong4 - dsCorrectionEquationCentreSoleil)
                        + 0.00014917716 * sin(dsElong4 - dsAnom2)
                        - sin(dsElong2Moins + dsLongitudeVraieSoleil) * 0.00013802645
                        - sin(dsElong2 + dsLongitudeVraieSoleil) * 0.0001183915
                        - sin(dsLongitudeMoyenneSoleil - dsCorrectionEquationCentreSoleil) * 9.0223826e-05;

                dsLs = sin(dsLongitudeMoyenneSoleil + dsCorrectionEquationCentreSoleil) * 8.7363425e-05 + dsLs
                        + 7.0685834e-05 * sin(dsElong2Plus - dsLongitudeVraieSoleil);

                dsLs = sin(dsAnom2 + dsElong2) * 6.9764688e-05 + dsLs + 6.7389101e-05 * sin(dsElong4);

                // Java's % keeps the sign of the left operand, so a negative sum stays negative
                // here and is lifted by the loops below.
                dsLs = (sin(dsElong2 - dsAnom3) * 6.394692e-05 + dsLs) % 6.283185307179586;

                dsLs = dsLs * 180.0 / Math.PI;

                for (; dsLs > 360.0; ) {
                    dsLs = dsLs - 360.0;
                }

                boolean belowZero = dsLs < 0.0;

                for (; belowZero; ) {
                    dsLs = dsLs + 360.0;

                    belowZero = dsLs < 0.0;
                }

                for (; dsLs > 360.0; ) {
                    dsLs = dsLs - 360.0;
                }


                // Gaps across 0°/360° near the ends are taken the short way: target 350 with
                // computed 5 gives −(10 + 5) = −15, and target 10 with computed 355 gives 5 + 10 =
                // 15.
                if (dsLongitudePlanets > 340.0 && dsLs < 20.0) {
                    dsDm = -(360.0 - dsLongitudePlanets + dsLs);
                } else if (dsLongitudePlanets < 20.0 && dsLs > 340.0) {
                    dsDm = 360.0 - dsLs + dsLongitudePlanets;
                } else {
                    dsDm = dsLongitudePlanets - dsLs;
                }
                // Any other gap across 0°/360° is brought into -180..180 as well (target 6.8,
                // computed 305 gives +61.8), or the steps would run a whole turn the long way.
                dsDm = Math.IEEEremainder(dsDm, 360.0);

                dsDy = -1.0;

                if (((abs(dsDm)) < 0.0000277) || ((abs(360 - dsDm)) < 0.0000277)) {
                    break;  // sort de la boucle
                }

                // dsDm becomes the gap's size and dsDy its direction: a target ahead of the
                // computed value moves the date forward.
                if (dsDm < 0) {
                    dsDm = abs(dsDm);
                } else {
                    dsDy = 1.0;
                }

                // Each degree of gap moves the date by 1/12 day: a gap of +6° adds 0.5 day, turned
                // into millennia by dividing by 365250.
                dsAnneesJulienneMillenaires = dsAnneesJulienneMillenaires + dsDy * ((dsDm / 12.0) / 365250.0);

            } while (true);

//
// Conversion de la date.
//

            int[][] monthLengths = {{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
                    {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};

            // Cumulative days at the end of each month; index 12 is the year length and row 1 is
            // for leap years. monthLengths holds single month lengths. Index 0 is unused in both tables.
            int[][] cumulativeDays = {{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365},
                    {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366}};

            // Days from 1 January 2000 00:00: adding back the 0.5 removed in toJulianMillennia
            // gives 0 at that instant and 1.25 at 2 January 06:00, so the fractional part is the
            // time of day.
            final double dsTJ = dsAnneesJulienneMillenaires * 365250.0 + 0.5;

            // The search loop exits with dsDy at −1, so from here dsDy is the sign of dsTJ and
            // picks the branch that finds month and day.
            if (!(dsTJ < 0.0)) {
                dsDy = 1.0;
            }

            double dsSavedTJ = dsTJ;

            int iYear = 2000;

            int iYear4;

            double dsCounter;

            boolean isLeapYear;

// Avancer ou reculer d'une année entière tant que nécessaire

            for (; ; ) {
                // Starts from 2000 and steps a whole year at a time in either direction. After
                // this loop, 0 < dsSavedTJ ≤ the length of year iYear, and isLeapYear is that year's
                // leap flag.
                iYear4 = iYear % 4;

                isLeapYear = (iYear4 == 0) && (iYear % 100 != 0) || (iYear % 400 == 0);

                dsCounter = cumulativeDays[isLeapYear ? 1 : 0][12];

                // A positive remainder longer than year iYear drops that year and moves on; a
                // remainder at or below zero gets the length of year iYear added and iYear steps
                // back, and the loop then tests again.
                if (dsSavedTJ > 0.0) {
                    if (dsSavedTJ > dsCounter) {
                        dsSavedTJ = dsSavedTJ - dsCounter;
                        iYear = iYear + 1;
                        continue;
                    }
                } else if (dsSavedTJ < dsCounter) {
                    // Rattrapage de secours pour l'arrière
                    dsSavedTJ = dsSavedTJ + dsCounter;
                    iYear = iYear - 1;
                    continue;
                }
                break;
            }

            iMonth = 0;
            iDay = 0;

// Monter

            if (dsDy > 0.0) {
                // Scans from December down, and the first cumulative total below dsSavedTJ gives
                // the month after it. In a leap year, 40.3 is above 31 but not above 60, which
                // gives month 2, day 40 − 31 + 1 = 10. A value of 31 or less matches nothing and
                // is set to January below.
                for (int iResult = 12; iResult > 0; iResult--) {
                    int iCumul = cumulativeDays[isLeapYear ? 1 : 0][iResult];

                    if (dsSavedTJ > iCumul) {
                        iMonth = iResult + 1;

                        iDay = (int) dsSavedTJ - iCumul + 1;
                        break;
                    }
                }
            } else { // Descendre
                iYear4 = iYear % 4;
                isLeapYear = (iYear4 == 0) && (iYear % 100 != 0) || (iYear % 400 == 0);

                for (int iResult = 12; iResult > 0; iResult--) {
                    int iCumul = cumulativeDays[isLeapYear ? 1 : 0][iResult];

                    if (dsSavedTJ > iCumul) {

                        iMonth = iResult + 1;

                        // Before the epoch the day omits the +1 used above; in a common year a
                        // zero day becomes the previous month's last day, so 59.3 gives month 3,
                        // day 0, then 28 February.
                        iDay = (int) dsSavedTJ - iCumul;

                        if (isLeapYear) {
                            if (++iDay == iCumul) {

                                if (++iMonth == 12) {
                                    iYear = iYear + 1;
                                    iMonth = 1;
                                }

                                iDay = 1;
                            }
                        } else if (iDay == 0) {
                            iMonth--;
                            iDay = monthLengths[isLeapYear ? 1 : 0][iMonth];
                        }
                        break;
                    }
                }
            }


            // Covers January and zero days. Before the epoch, a value earlier than 1 January of
            // iYear falls back to 31 December of the year before.
            if (iMonth <= 0 || iDay <= 0) {
                if (dsDy < 0.0) {

                    if (dsAnneesJulienneMillenaires < toJulianMillennia(1, 1, iYear)) {
                        iDay = 31;
                        iYear = iYear - 1;
                        iMonth = 12;
                    } else {
                        iMonth = 1;

                        iDay = isLeapYear ? 1 + (int) (dsSavedTJ) : (int) (dsSavedTJ);
                    }
                } else {
                    iMonth = 1;
                    // After the epoch a remainder of 31 or less lies in January: 0.5 gives day 1
                    // and 30.9 gives day 31.
                    iDay = 1 + (int) (dsSavedTJ);
                }

            }

// Heure et minute

            double dsHeures = 24.0 * (dsTJ - Math.floor(dsTJ));

            // floor keeps the fraction in 0..1 for negative offsets as well, so dsTJ = −0.25 gives
            // 18 h; a fraction of 0.3 gives 7.2 h, which is 7 h and 12 min.
            iHr = (int) dsHeures;

            double dsFraction = dsHeures - iHr;

            iMin = (int) (60.0 * dsFraction);

            // Rounding to the nearest second can yield 60, which the loop below carries.
            iDtm = (int) ((dsFraction - iMin / 60.0) * 3600.0 + 0.5); // arrondi

            // Seconds from 60 on carry into minute, hour, day, month and year, using the month
            // lengths of year iYear.
            for (; iDtm >= 60; ) {
                iDtm -= 60;

                if (++iMin == 60) {

                    if (++iHr == 24) {
                        iDay++;

                        iYear4 = iYear % 4;
                        isLeapYear = (iYear4 == 0) && (iYear % 100 != 0) || (iYear % 400 == 0);

                        // Day overflow uses the length of month iMonth in year iYear: 31 January
                        // 23:59 plus a carried minute becomes 1 February 00:00.
                        int iJoursMois = monthLengths[isLeapYear ? 1 : 0][iMonth];

                        if (iDay > iJoursMois) {
                            iDay -= iJoursMois;

                            if (++iMonth > 12) {
                                iYear++;
                                iMonth = 1;
                            }
                        }

                        iHr = 0;
                    }

                    iMin = 0;
                }
            }

        this.day = iDay;
        this.month = iMonth;
        this.year = iYear;
        this.hour = iHr;
        this.minute = iMin;

        return;

        }
    }

}
