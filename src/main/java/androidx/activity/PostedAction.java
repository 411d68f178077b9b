/*
 * Runs one of several actions, chosen by kind: refreshing an activity's options menu, showing a
 * toolbar's overflow menu, calling a script in a WebView page, or, for any other kind, computing
 * primary directions for a DirectionCalculator. The direction case first moves each planet, and
 * then the Ascendant and Midheaven, through steps of sidereal time. It appends coded entries to
 * calculator.entries, sorts them, renders them as HTML grouped by year, and passes the report to
 * calculator.resultSink on the main looper. Progress goes through postProgress all along, with
 * distinct code ranges for each phase.
 */
package androidx.activity;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.listeners.AstroMath;
import app.listeners.ChartData;

import androidx.appcompat.app.AppCompatActivity;

import directions.DirectionCalculator;

import java.util.Collections;
import java.util.Locale;

import online.dalvalor.atelier.Orbes;
import online.dalvalor.atelier.R;

/**
 * One Runnable type serves several posted actions. kind selects the action, and target is its object,
 * which must have the type that case casts it to.
 */
public final class PostedAction implements Runnable
{
    /**
     * Kinds 0, 1 and 4 have their own cases. Every other value, including 2 and 3, falls to the
     * direction computation.
     */
    public final int kind;
    /**
     * run() casts this to ComponentActivity, Toolbar, Orbes or DirectionCalculator according to
     * kind. A mismatched object throws ClassCastException only when run() executes, not at
     * construction.
     */
    public final Object target;

    @Override
    public final void run()
    {
        // Each case returns right after its work, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                ((ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 1:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 4:
                {
                    // This only runs the page's Restore() script. The WebView must be used on the
                    // thread that created it.
                    AppCompatActivity activity = (Orbes) this.target;
                    ((WebView) activity.findViewById(R.id.web_orbes)).loadUrl("javascript:Restore()");
                    return;
                }
            default:
                {
                    // Builds the primary direction entries and then the HTML report. Each step is
                    // 20 s of sidereal time, which is 5' of RAMC. Twelve steps make 240 s, or 1°,
                    // and are reported as one year.
                    DirectionCalculator calculator = (DirectionCalculator) this.target;
                    // The latitude is converted to radians once and reused by the planet pass and
                    // the angle pass.
                    double latitude = calculator.chart.latitude * Math.PI / 180.0;
                    // Directions of each planet over the whole period
                    for (int planet = 0; planet <= 9; planet++) {
                        ChartData data = calculator.chart;
                        // Declination and right ascension are stored in degrees and converted to
                        // radians for the trigonometry below.
                        double declination = data.declinations[planet] * Math.PI / 180.0;
                        double ascension = data.rightAscensions[planet] * Math.PI / 180.0;
                        double sidereal = data.siderealTime;
                        double sinLatitude = Math.sin(latitude);
                        double tanTerm = Math.tan(declination) * sinLatitude;
                        double cosLatitude = Math.cos(latitude);
                        // The hour angle is the sidereal time turned into an angle (hours times
                        // 15°) minus the planet's right ascension. For example, 8 h and an
                        // ascension of 90° give 120° − 90° = 30°.
                        double hourAngle = sidereal * 15.0 * Math.PI / 180.0 - ascension;
                        // Pole in degrees, moved into [0, 360) by adding one turn to negative
                        // values.
                        double pole = Math.atan((Math.cos(hourAngle) * cosLatitude + tanTerm) / Math.sin(hourAngle)) * 180.0 / Math.PI;
                        if (pole < 0.0) {
                            pole += 360.0;
                        }
                        // Progress codes keep the phases apart: 0–9 is the planet pass, 1000 +
                        // step the angle pass, and 100000 + percent the report.
                        calculator.postProgress(planet);
                        // previous starts at the planet's natal longitude, so the first step's
                        // branch choice compares against the natal place.
                        double previous = calculator.chart.positions[planet];
                        // step runs from 1 up to totalSteps * 12 − 1, i.e. 12 monthly steps per
                        // year.
                        for (int step = 1; step < calculator.totalSteps * 12; step++) {
                            double time = calculator.chart.siderealTime;
                            double seconds = step * 20;
                            double poleRadians = pole * Math.PI / 180.0;
                            double tanPole = Math.tan(poleRadians);
                            // RAMC in radians is (time + step * 20 / 3600) hours * 15°. Step 12
                            // adds 240 s, which is 1°.
                            double ramc = (seconds / 3600.0 + time) * 15.0 * Math.PI / 180.0;
                            double sinTerm = Math.sin(ramc) * tanPole;
                            double cosLat = Math.cos(latitude);
                            double numerator = sinTerm - Math.cos(ramc) * cosLat;
                            double sinObliquity = Math.sin(0.40910517666747087);
                            double obliquityTerm = Math.sin(latitude) * sinObliquity;
                            double cosObliquity = Math.cos(0.40910517666747087);
                            double cosLat2 = Math.cos(latitude);
                            double sinRamc = Math.sin(ramc) * cosLat2;
                            double tanPole2 = Math.tan(poleRadians);
                            // atan returns a value in (−90°, 90°). It is converted to degrees
                            // here, and the branch and the normalization are applied just below.
                            double position = Math.atan(numerator / ((Math.cos(ramc) * tanPole2 + sinRamc) * cosObliquity + obliquityTerm)) * 180.0
                                    / Math.PI;
                            // atan gives the point or its opposite: the branch nearer the last
                            // step's position is kept, starting from the natal place.
                            if (Math.abs(AstroMath.normalizeDegrees(position - previous + 180.0) - 180.0) > 90.0) {
                                position += 180.0;
                            }
                            position = AstroMath.normalizeDegrees(position);
                            // The reference for the next step is updated only after normalization,
                            // so every comparison works on values within one turn.
                            previous = position;
                            for (int target = 0; target <= 9; target++) {
                                // Only a positive aspect code leads to an entry. A code of 0 skips
                                // this target.
                                int aspect = DirectionCalculator.aspectCode(position, calculator.chart.positions[target]);
                                // isFreeSlot is asked before every add, so the calculator decides
                                // whether this combination of step, mover, target and aspect is
                                // recorded.
                                if (aspect > 0 && calculator.isFreeSlot(step, planet, target, aspect)) {
                                    // Fields are step:mover:target:aspect:position, with planets
                                    // as 0–9 and angles as 100 + index. The step is zero-padded to
                                    // 5 digits so that the string sort below orders entries by
                                    // step. This holds only while totalSteps * 12 stays at or
                                    // below 100000.
                                    String entry = String.format(Locale.ENGLISH, "%05d:%d:%d:%d:%.4f", step,
                                            planet, target, aspect,
                                            position);
                                    calculator.entries.add(entry);
                                }
                            }
                            for (int angle = 0; angle < 4; angle++) {
                                // angleCusps maps the angle index 0–3 to an index into
                                // chart.cusps.
                                int aspect = DirectionCalculator.aspectCode(position, calculator.chart.cusps[calculator.angleCusps[angle]]);
                                // The four angles are the cusps angleCusps[angle] (I, IV, VII, X).
                                // The target is written as angle + 100 and read back as
                                // houseNames[code − 100].
                                if (aspect > 0 && calculator.isFreeSlot(step, planet, angle + 100, aspect)) {
                                    String entry = String.format(Locale.ENGLISH, "%05d:%d:%d:%d:%.4f", step,
                                            planet, angle + 100, aspect,
                                            position);
                                    calculator.entries.add(entry);
                                }
                            }
                        }
                    }
                    // Directions of the Ascendant and the Midheaven
                    for (int step = 1; step < calculator.totalSteps * 12; step++) {
                        double time = calculator.chart.siderealTime;
                        double seconds = step * 20;
                        double hours;
                        // Reduce hours to [0, 24) so the quadrant tests below see a single turn.
                        for (hours = seconds / 3600.0 + time; hours >= 24.0; hours -= 24.0) {}
                        for (; hours < 0.0; hours += 24.0) {}
                        // 0.26179938 is π/12, so 6 h gives π/2 and 24 h gives a full turn.
                        double ramc = 0.26179938 * hours;
                        // log needs a positive argument, so the sign is dropped here and the
                        // quadrant is restored from hours below. A tangent of 0 gives a midheaven
                        // of 0.
                        double tanRamc = Math.tan(ramc);
                        if (tanRamc < 0.0) {
                            tanRamc = Math.abs(tanRamc);
                        }
                        double midheaven = Math.atan(Math.exp(Math.log(tanRamc) + 0.0861276)) * 180.0 / Math.PI;
                        // Quadrant correction from hours: 6–12 h mirrors about 180°, 12–18 h adds
                        // 180°, and 18–24 h mirrors about 360°.
                        if (hours >= 6.0 && hours < 12.0) {
                            // Between 6 h and 12 h, atan has given the mirror image, so it is
                            // reflected about 180°. For example, a raw value of 30° becomes 150°.
                            midheaven = 180.0 - midheaven;
                        }
                        if (hours >= 12.0 && hours < 18.0) {
                            midheaven += 180.0;
                        }
                        if (hours >= 18.0 && hours < 24.0) {
                            midheaven = 360.0 - midheaven;
                        }
                        // These loops keep midheaven within [0, 360]. A value of exactly 360 is
                        // left as it is.
                        for (; midheaven > 360.0; midheaven -= 360.0) {}
                        for (; midheaven < 0.0; midheaven += 360.0) {}
                        // auxiliary depends on the latitude and on ramc shifted by a quarter turn.
                        // It feeds the Ascendant formula on the next lines.
                        double auxiliary = Math.atan(Math.tan(latitude) / Math.cos(ramc + 1.5707963));
                        double cosAuxiliary = Math.cos(auxiliary);
                        double ascendant = Math.atan(Math.tan(ramc + 1.5707963267948966) * cosAuxiliary / Math.cos(auxiliary + 0.4092797095927)) * 180.0
                                / Math.PI;
                        // A negative value is lifted by 180°. Then hours strictly between 6 and 18
                        // force the upper half, and hours from 18 force the lower half.
                        if (ascendant < 0.0) {
                            ascendant += 180.0;
                        }
                        if (hours > 6.0 && hours < 18.0 && ascendant < 180.0) {
                            ascendant += 180.0;
                        } else if (hours >= 18.0 && ascendant > 180.0) {
                            ascendant -= 180.0;
                        }
                        for (; ascendant > 360.0; ascendant -= 360.0) {}
                        double[] angles = {ascendant, midheaven};
                        // Steps start at 1, so the codes of this phase begin at 1001. They stay
                        // apart from the planet codes 0–9.
                        calculator.postProgress(step + 1000);
                        // Here the angles are movers, coded 100 for the ascendant and 101 for the
                        // midheaven, which matches angleNames[code − 100].
                        for (int angle = 0; angle < 2; angle++) {
                            for (int planet = 0; planet <= 9; planet++) {
                                // The movers here are the two directed angles, and the targets are
                                // the natal planet positions.
                                int aspect = DirectionCalculator.aspectCode(angles[angle], calculator.chart.positions[planet]);
                                if (aspect > 0) {
                                    int angleCode = angle + 100;
                                    if (calculator.isFreeSlot(step, angleCode, planet, aspect)) {
                                        String entry = String.format(Locale.ENGLISH, "%05d:%d:%d:%d:%.4f",
                                                step, angleCode, planet,
                                                aspect, angles[angle]);
                                        calculator.entries.add(entry);
                                    }
                                }
                            }
                        }
                    }
                    // HTML report, one collapsible table per year
                    Collections.sort(calculator.entries);
                    // entryCount is the number of entries kept, not totalSteps.
                    calculator.entryCount = calculator.entries.size();
                    StringBuilder builder = new StringBuilder("<a name='topdir'></a>");
                    builder.append(String.format(Locale.ENGLISH, "<h2>Directions primaire de %s</h2>", calculator.chart.firstName));
                    builder.append("<table width='100%' cellspacing='0' cellpadding='0' border='0' align='center'>");
                    String[] angleNames = {"Ascendant", "Milieu du ciel"};
                    String[] houseNames = {"Ascendant", "Fond du ciel", "Descendant", "Milieu du ciel"};
                    int index = 0;
                    int previousYear = 0;
                    int section = 0;
                    // Entries are in step order, so years only increase. A year that differs from
                    // the previous one opens a new section, and previousYear 0 means no section is
                    // open yet.
                    while (index < calculator.entries.size()) {
                        String[] fields = calculator.entries.get(index).split(":");
                        // Integer division floors the percentage, so the codes run from 100000 up
                        // to 100099. For example, entry 3 of 8 posts 100000 + 300 / 8 = 100037.
                        calculator.postProgress(index * 100 / calculator.entries.size() + 100000);
                        int entryStep = DirectionCalculator.parseIntSafe(fields[0]);
                        ChartData data = calculator.chart;
                        int startMonth = data.month;
                        // data.month is used as the 1-based start month and data.year
                        // as the start year. With start month 11 and step 14, month = 2 + 11 = 13
                        // and year = start + 1; this then wraps to month 1 of start + 2.
                        int month = entryStep % 12 + startMonth;
                        int startYear = data.year;
                        // For example, step 30 with start month 5 gives month = 30 % 12 + 5 = 11
                        // and year = 30 / 12 + start = start + 2. Since entryStep % 12 is at most
                        // 11, one wrap of 12 months is always enough.
                        int year = entryStep / 12 + startYear;
                        if (month > 12) {
                            year++;
                            month -= 12;
                        }
                        String[] monthNames = calculator.monthNames;
                        // monthNames is indexed from 0, so month 1 reads monthNames[0]. This needs
                        // a start month from 1 to 12.
                        month--;
                        // monthNames needs 12 entries, or a start month above 12 would index past
                        // the end.
                        String monthName = monthNames[month];
                        Locale locale = Locale.ENGLISH;
                        String label = monthName.toUpperCase(locale);
                        // Each new year closes the inner table of the previous year, if one is
                        // open, and then writes a clickable header row and a hidden row that holds
                        // the new table.
                        if (year != previousYear) {
                            if (previousYear != 0) {
                                builder.append("</table></td></tr>\n");
                            }
                            // The header's onclick gets the same section number that is used in
                            // the id of the hidden table row that follows.
                            Object[] args = new Object[4];
                            args[0] = year;
                            section++;
                            args[1] = section;
                            args[2] = section;
                            args[3] = year;
                            // Voir(section) gets the same number as the tbl id below, so a click
                            // on the year header finds its table row.
                            builder.append(String.format(locale,
                                    "<tr id='an%d'><td><a name='AN%d'></a><h4 class='lst' onclick='Voir(%d)'>\u27bc %d</h4></td></tr>",
                                    args));
                            // %% is a literal % in String.format.
                            builder.append(String.format(locale,
                                    "<tr id=\"tbl%d\" style=\"display:none\"><td><table cellspacing='0' cellpadding='1' border='0' width='100%%'>",
                                    section));
                        }
                        String row;
                        // A mover code of 100 or more means an angle (angleNames). A target code
                        // of 100 or more indexes houseNames, and one below 100 indexes
                        // planetNames. Aspect codes are 1-based in aspectNames.
                        if (DirectionCalculator.parseIntSafe(fields[1]) >= 100) {
                            row = DirectionCalculator.parseIntSafe(fields[2]) >= 100
                                    ? String.format(locale,
                                    "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s avec <b>%s</b> radix (\u00e0 %s)</td></tr>",
                                    label, angleNames[DirectionCalculator.parseIntSafe(fields[1]) - 100],
                                    calculator.aspectNames[DirectionCalculator.parseIntSafe(fields[3]) - 1],
                                    houseNames[DirectionCalculator.parseIntSafe(fields[2]) - 100],
                                    calculator.formatDegrees(Double.parseDouble(fields[4])))
                                    : String.format(locale,
                                    "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s avec <b>%s</b> radix (\u00e0 %s)</td></tr>",
                                    label, angleNames[DirectionCalculator.parseIntSafe(fields[1]) - 100],
                                    calculator.aspectNames[DirectionCalculator.parseIntSafe(fields[3]) - 1],
                                    calculator.planetNames[DirectionCalculator.parseIntSafe(fields[2])],
                                    calculator.formatDegrees(Double.parseDouble(fields[4])));
                            builder.append(row);
                        } else if (DirectionCalculator.parseIntSafe(fields[2]) < 100) {
                            builder.append(String.format(locale,
                                    "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s avec <b>%s</b> radix (\u00e0 %s)</td></tr>",
                                    label, calculator.planetNames[DirectionCalculator.parseIntSafe(fields[1])],
                                    calculator.aspectNames[DirectionCalculator.parseIntSafe(fields[3]) - 1],
                                    calculator.planetNames[DirectionCalculator.parseIntSafe(fields[2])],
                                    calculator.formatDegrees(Double.parseDouble(fields[4]))));
                        } else {
                            // This branch is a planet mover with an angle target. Its code minus
                            // 100 indexes houseNames.
                            row = String.format(locale,
                                    "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s avec <b>%s</b> radix (\u00e0 %s)</td></tr>",
                                    label, calculator.planetNames[DirectionCalculator.parseIntSafe(fields[1])],
                                    calculator.aspectNames[DirectionCalculator.parseIntSafe(fields[3]) - 1],
                                    houseNames[DirectionCalculator.parseIntSafe(fields[2]) - 100],
                                    calculator.formatDegrees(Double.parseDouble(fields[4])));
                            builder.append(row);
                        }
                        index++;
                        // previousYear is updated after the row, so the next entry's year test
                        // compares against the year just written.
                        previousYear = year;
                    }
                    // Closes the last year's inner table and then the outer table.
                    calculator.reportHtml = builder.append("</table></td></tr>").append("</table>").toString();
                    // reportHtml and finished are set before the post, so the posted task sees
                    // both.
                    calculator.finished = true;
                    // The report reaches resultSink.error on the main thread, whatever thread this
                    // action ran on.
                    new Handler(Looper.getMainLooper()).post(() -> calculator.resultSink.error(calculator.reportHtml));
                    return;
                }
        }
    }

    /**
     * Both fields are final, so an action's kind and target cannot change after construction.
     */
    public PostedAction(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }
}
