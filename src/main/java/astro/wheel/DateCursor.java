/*
 * Holds a mutable day/month/year date, moves it by whole days across month and year boundaries,
 * and renders it as a French date string with HTML markup. The constructor, setDate and advance
 * each end by calling updateJulianDay after the fields change. The fields are public and
 * unchecked, so callers must keep month within 1–12 before calling formatDate or advance.
 */
package astro.wheel;

import java.util.Locale;

public final class DateCursor {

    public int day;
    public int month;
    public int year;

    public DateCursor() {
        day = 1;
        month = 1;
        year = 1900;

        updateJulianDay();
    }

    /**
     * Returns the length of a month under the Gregorian leap rule, or -1 for a month outside 1–12;
     * e.g. February 1900 gives 28 (divisible by 100 but not 400), while February 2000 gives 29.
     */
    public static int daysInMonth(int month, int year) {
        // Index 0 is padding so that the month number indexes the table directly.
        int[] daysInMonth = new int[]{
                0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };
        if (month < 1 || month > 12) return -1;
        boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        return month == 2 && leapYear ? 29 : daysInMonth[month];
    }

    public void setDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        updateJulianDay();
    }

    public String formatDate() {
        String[] monthNames = {"janvier","février","mars","avril","mai","juin","juillet",
                "août","septembre","octobre","novembre","décembre"};
        if (day == 1) {
            // The first of the month is written with a superscript 'er'; the doubled percent sign
            // yields a literal % inside the style attribute.
            return String.format(Locale.FRENCH,"1<sup style='font-size:80%%'>er</sup> %s %d",monthNames[month-1],year);
        } else {
            return String.format(Locale.FRENCH,"%d %s %d",day,monthNames[month-1],year);
        }
    }

    /**
     * numDays may be negative; the day is first offset as a raw number and then carried into
     * neighbouring months until it lies within its month.
     */
    public void advance(int numDays) {
        int iday = day + numDays;
        int imon = month;
        int iyr = year;
        int numDaysInImon;

        // add days
        while (iday > (numDaysInImon = daysInMonth(imon, iyr))) {
            // Forward carry, e.g. 30 January 2024 plus 5 gives raw day 35, which exceeds 31, so it
            // becomes day 4 of February.
            iday -= numDaysInImon;
            if (++imon > 12) {
                imon -= 12;
                ++iyr;
            }
        }

        // sub days
        while (iday < 1) {
            // Backward borrow, e.g. 3 March 2023 minus 5 gives raw day -2; stepping back to
            // February adds its 28 days, giving 26 February.
            if (--imon < 1) {
                imon += 12;
                --iyr;
            }
            iday += daysInMonth(imon, iyr);
        }

        // copy corrected date
        day = iday;
        month = imon;
        year = iyr;

        updateJulianDay();
    }

    public void updateJulianDay() {
        // NB: No checks are made to validate this is a real date!
        // The intermediate values below are computed but not stored.
        int pDay = day;
        int pMon = month;
        int pYea = year;

        double lDOubleY = pYea;
        double lDDay = pDay;
        double lDUtil = pMon - 1;
        if (pMon <= 2) {
            pYea--;
        }
        double lDAlpha = pYea / 4;
        double lDAlpha100 = pYea / 100;
        double lDAlpha400 = pYea / 400;
        if (pMon > 2) {
            double lDDelta = (int) (lDUtil * 0.4 + 2.7);
        }
    }
}
