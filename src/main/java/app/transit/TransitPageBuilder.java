/*
 * Turns one planet's ephemeris into a dated list of aspects to a fixed longitude and renders it as
 * two HTML pages, all through the public fields of the shared TransitThread. The date loop samples
 * every eighth day from the start date to the end date inclusive. For each date it reads the
 * planet's position, classifies its angle to TransitThread.longitude, and opens or closes an
 * AspectPeriod when that classification changes. When the list is complete, both pages are built
 * grouped by aspect, and completion is signalled on the main thread.
 */
package app.transit;

import static java.lang.Math.abs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

public final class TransitPageBuilder implements Runnable {
    public final TransitThread transitThread;

    public TransitPageBuilder(TransitThread transitThread) {
        this.transitThread = transitThread;
    }

    @Override
    public final void run() {
        // Roman numerals for house cusps: otherPlanetIndex 13 maps to I, so 16 gives IV.
        final String[] houseNumerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};

        TransitThread transitThread = this.transitThread;
        int day = transitThread.startDay;
        int month = transitThread.startMonth;
        int year = transitThread.startYear;
        // year1 is the date being sampled; year copies it only after a rollover, for the leap test
        // and the progress message.
        int year1 = year;
        // Gregorian leap rule, used to give February 29 days; it is recomputed only when the loop
        // crosses into a new year.
        boolean isLeap = ((year1 % 4 == 0) && (year1 % 100 != 0)) || (year1 % 400 == 0);
        // Each run starts with a fresh list, while the aspect state fields keep the values set by
        // the constructor.
        transitThread.transits = new ArrayList<>();
        // Dates are compared as yyyymmdd strings; with four-digit years, text order equals date
        // order, so 20231231 sorts before 20240105.
        String endDate = String.format(Locale.ENGLISH, "%d%02d%02d", transitThread.endYear, transitThread.endMonth, transitThread.endDay);

        SQLiteDatabase db = transitThread.database.getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("ephemerides");
        // Only the selected planet's column is read, so planetIndex must be below the 11 entries
        // of planetColumns.
        String[] columns = {TransitThread.planetColumns[transitThread.planetIndex]};
        while (true) {
            String beginDate = String.format(Locale.ENGLISH, "%d%02d%02d", year1, month, day);
            // The end date is inclusive: the loop stops only once the sample date passes it.
            if (endDate.compareTo(beginDate) < 0) {
                break;
            }
            // A date with no row is skipped without touching the aspect state, and the cursor is
            // still closed below.
            Cursor cursor = sqLiteQueryBuilder.query(db,  columns, String.format(Locale.ENGLISH, "date='%s'", beginDate), null, null, null, null);
            if (cursor.moveToFirst()) {
                double position = cursor.getDouble(cursor.getColumnIndexOrThrow(columns[0]));
                // Angle between the planet and the fixed longitude, taken on absolute values. For
                // example, longitude 40 and position 100 give -60, which is lifted to 300 and
                // matches a sextile.
                double diff = abs(transitThread.longitude) - abs(position);
                if (diff < 0) {
                    diff += 360.0;
                }
                // Values just under 360 fold back to small angles, so a conjunction is caught on
                // both sides of 0: 359.7 becomes 0.3.
                if (diff > 355.0) {
                    diff = abs(360.0 - diff);
                }
                // Each window spans 0.5 degree either side of the exact angle. The closest targets
                // are 6 degrees apart (144 and 150), so no two windows overlap and the test order
                // never changes the result. Codes 1 to 6 are tested always, and codes 7 to 11 only
                // with includeMinor; those codes do not follow the test order.
                int aspect;
                // aspects
                if (diff < 0.5) {
                    // conjonction
                    aspect = 1;
                } else if ((abs(diff - 60.0) < 0.5) || (abs(diff - 300.0) < 0.5)) {
                    // sextile
                    aspect = 2;
                } else if ((abs(diff + 90.0) < 0.5) || (abs(diff + 270.0) < 0.5) || (abs(diff - 90.0) < 0.5) || (abs(diff - 270.0) < 0.5)) {
                    // carré
                    aspect = 3;
                } else if ((abs(diff - 120.0) < 0.5) || (abs(diff - 240.0) < 0.5)) {
                    // trigone
                    aspect = 4;
                } else if ((abs(diff - 150.0) < 0.5) || (abs(diff - 210.0) < 0.5)) {
                    // quinconce
                    aspect = 5;
                } else if (abs(diff - 180.0) < 0.5) {
                    // opposition
                    aspect = 6;
                } else if (transitThread.includeMinor && (abs(diff - 72.0) < 0.5 || abs(diff - 288.0) < 0.5)) {
                    // quintile
                    aspect = 8;
                } else if (transitThread.includeMinor && (abs(diff - 144.0) < 0.5 || abs(diff - 216.0) < 0.5)) {
                    // bi-quintile
                    aspect = 9;
                } else if (transitThread.includeMinor && (abs(diff - 135.0) < 0.5 || abs(diff - 225.0) < 0.5)) {
                    // sesqui-carré
                    aspect = 7;
                } else if (transitThread.includeMinor && (abs(diff - 30.0) < 0.5 || abs(diff - 330.0) < 0.5)) {
                    // semi-sextile
                    aspect = 10;
                } else if (transitThread.includeMinor && (abs(diff - 45.0) < 0.5 || abs(diff - 315.0) < 0.5)) {
                    // semi-carré
                    aspect = 11;
                } else {
                    // No aspect is within tolerance; 0 also means that no period is open.
                    aspect = 0;
                }
                // Only a change of classification acts; repeated samples of the same aspect simply
                // extend the open period.
                if (aspect != transitThread.currentAspect) {
                    // Opening a period records the first sample date that fell inside the aspect.
                    if (transitThread.currentAspect == 0 && aspect != 0) {
                        transitThread.aspectStartDay = day;
                        transitThread.aspectStartMonth = month;
                        transitThread.aspectStartYear = year1;
                        transitThread.currentAspect = aspect;
                    } else if (aspect == 0) {
                        // Closing a period stores the first sample date outside the aspect as its
                        // end, so an aspect seen only on 5 March ends on 13 March. A sample that
                        // moves straight from one aspect to another matches neither branch, so the
                        // open period keeps its original code.
                        transitThread.transits.add(transitThread.
                                new AspectPeriod(transitThread.aspectStartDay,
                                transitThread.aspectStartMonth,
                                transitThread.aspectStartYear, day, month,
                                year1,
                                transitThread.currentAspect));
                        // Resetting to zero lets the next matching sample open a new period.
                        transitThread.currentAspect = 0;
                        transitThread.aspectStartYear = 0;
                        transitThread.aspectStartMonth = 0;
                        transitThread.aspectStartDay = 0;
                    }
                }
            }
            cursor.close();
            // The step is eight days, which is shorter than any month, so each step needs at most
            // one month rollover. For example, 28 January plus 8 gives 36, which exceeds 31 and
            // becomes 5 February.
            day += 8;
            // February uses monthLengths[1] plus one in leap years; every other month uses its own
            // table entry.
            if (day > transitThread.monthLengths[month - 1] && month != 2 || day > transitThread.monthLengths[1] + (isLeap ? 1 : 0) && month == 2) {
                int monthLength;
                if (month != 2) {
                    monthLength = transitThread.monthLengths[month - 1];
                } else {
                    monthLength = transitThread.monthLengths[1] + (isLeap ? 1 : 0);
                }
                day -= monthLength;
                if (++month <= 12) {
                    continue;
                }
                // After December, the date wraps to January of the next year and the leap flag is
                // refreshed for the new February.
                month -= 12;
                ++year1;
                year = year1;
                isLeap = ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
                // Reports each new year to the main thread through a YearProgressTask.
                new Handler(Looper.getMainLooper()).post(new YearProgressTask(transitThread, year));
            }
        }
        // Both the helper and the database handle are closed after sampling; a period still open
        // at this point is not added to the list.
        transitThread.database.close();
        db.close();
        // The stylesheet depends on page width: above 770 the wide tablet sheet, above 500 the
        // tablet sheet, otherwise the phone sheet. print.css is linked at every width.
        if (transitThread.pageWidth > 770) {
            transitThread.primaryHtml = "<html><head><title>Transits</title><link href='file:///android_asset/print.css' rel='stylesheet' media='print' />" + "<link id='css' href='file:///android_asset/tech_tablette2.css' rel='stylesheet' media='screen' />";
        } else if (transitThread.pageWidth > 500) {
            transitThread.primaryHtml = "<html><head><title>Transits</title><link href='file:///android_asset/print.css' rel='stylesheet' media='print' />" + "<link id='css' href='file:///android_asset/tech_tablette.css' rel='stylesheet' media='screen' />";
        } else {
            transitThread.primaryHtml = "<html><head><title>Transits</title><link href='file:///android_asset/print.css' rel='stylesheet' media='print' />" + "<link id='css' href='file:///android_asset/tech_phone.css' rel='stylesheet' media='screen' />";
        }

        transitThread.primaryHtml = transitThread.primaryHtml + "</head><body>";
        transitThread.primaryHtml += "<table cellspacing='0' cellpadding='0' border='0' align='center'><tr><th><h2>";
        transitThread.primaryHtml += transitThread.title;
        transitThread.primaryHtml += "</h2></th></tr><tr><td>";

        // Both pages share the head and the title cell; from here on, each appends its own list.
        transitThread.secondaryHtml = transitThread.primaryHtml;
        transitThread.primaryHtml = transitThread.primaryHtml + "<ul class='cfgephe'>";
        transitThread.secondaryHtml = transitThread.secondaryHtml + "<ul class='cfgephe'>";

        // transitCount records the final list size on the shared thread object.
        transitThread.transitCount = transitThread.transits.size();
        // No stored period has code 0, so starting lastAspect at 0 makes the first period always
        // open a group.
        int lastAspect = 0;
        for (int i = 0; i < transitThread.transitCount; ++i) {
            TransitThread.AspectPeriod transit = transitThread.transits.get(i);
            // A new group starts whenever the aspect code differs from the previous period's.
            // Periods are in date order, so an aspect that recurs after a different one opens a
            // second group.
            if (lastAspect == 0 || transit.aspectIndex != lastAspect) {
                // Closes the previous group's inner list before the next group is opened.
                if (lastAspect != 0) {
                    transitThread.primaryHtml = transitThread.primaryHtml + "</ul>";
                    transitThread.secondaryHtml = transitThread.secondaryHtml + "</ul>";
                }
                lastAspect = transit.aspectIndex;

                // Indexes below 13 are bodies, shown with a glyph; 13 and above are house cusps,
                // shown as Pte plus a Roman numeral.
                if (transitThread.otherPlanetIndex < 13) {

                    final String planetGlyphs = "abcdefghijklmMO";
                    final String aspectGlyphs = "rstuvwxyz{|}";
                    // Each glyph is one character taken by index from its string; aspect code 1
                    // selects the first aspect character.
                    transitThread.primaryHtml = transitThread.primaryHtml + String.format(Locale.getDefault(), "<li class='astro'>%s %s %s<ul>",
                            planetGlyphs.substring(transitThread.planetIndex, transitThread.planetIndex + 1),
                            aspectGlyphs.substring(transit.aspectIndex - 1, transit.aspectIndex),
                            planetGlyphs.substring(transitThread.otherPlanetIndex, transitThread.otherPlanetIndex + 1));
                } else {
                    final String planetGlyphs = "abcdefghijklmMO";
                    final String aspectGlyphs = "rstuvwxyz{|}";
                    transitThread.primaryHtml = transitThread.primaryHtml + String.format(Locale.getDefault(), "<li><span class='astro'>%s %s</span> Pte %s<ul>",
                            planetGlyphs.substring(transitThread.planetIndex, transitThread.planetIndex + 1),
                            aspectGlyphs.substring(transit.aspectIndex - 1, transit.aspectIndex),
                            houseNumerals[transitThread.otherPlanetIndex - 13]);
                }
                // Both indexes go through pointNames, which covers 0..24.
                transitThread.secondaryHtml = transitThread.secondaryHtml + String.format(Locale.getDefault(), "<li class='lititle'>%s %s %s<ul>",
                        TransitThread.pointNames[transitThread.planetIndex],
                        transitThread.aspectNames[transit.aspectIndex - 1],
                        TransitThread.pointNames[transitThread.otherPlanetIndex]);
            }
            // The glyph page lists exact sample dates as month-day-year, for example 03-05-2024.
            transitThread.primaryHtml = transitThread.primaryHtml + String.format(Locale.ENGLISH, "<li>From %02d-%02d-%d till %02d-%02d-%d</li>",
                    transit.startMonth, transit.startDay, transit.startYear,
                    transit.endMonth, transit.endDay, transit.endYear);
            // The text page reduces dates to months: the same month and year gives "In" plus the
            // month, different years give both months and both years, and otherwise both months
            // are shown with one year.
            if (transit.startMonth == transit.endMonth && transit.startYear == transit.endYear) {
                transitThread.secondaryHtml = transitThread.secondaryHtml + String.format(Locale.getDefault(), "<li class='lidate'>In %s %d</li>", transitThread.monthNames[transit.startMonth - 1], transit.startYear);
            } else if (transit.startYear != transit.endYear) {
                transitThread.secondaryHtml = transitThread.secondaryHtml + String.format(Locale.getDefault(), "<li class='lidate'>From %s %d till %s %d</li>", transitThread.monthNames[transit.startMonth - 1], transit.startYear, transitThread.monthNames[transit.endMonth - 1], transit.endYear);
            } else {
                transitThread.secondaryHtml = transitThread.secondaryHtml + String.format(Locale.getDefault(), "<li class='lidate'>From %s till %s %d</li>", transitThread.monthNames[transit.startMonth - 1], transitThread.monthNames[transit.endMonth - 1], transit.startYear);
            }
        }
        // Closes the last group's inner list, then the outer list, then the document.
        transitThread.primaryHtml = transitThread.primaryHtml + "</ul></ul></td></tr></table></body></html>";
        transitThread.secondaryHtml = transitThread.secondaryHtml + "</ul></ul></td></tr></table></body></html>";
        // Completion is reported by passing the message "ok" to the callback's error method, on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(() -> transitThread.callback.error("ok"));
    }
}
