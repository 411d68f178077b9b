/*
 * Draws a circular chart wheel on an Android Canvas: two rings, a one-degree scale, twelve cusp
 * pointers with house labels, and one glyph per position. drawChart stores the canvas, size, a new
 * Paint and the typefaces in fields, and drawRing, drawSignPointer and setColorFromHex then draw
 * through those shared fields, so canvas and paint must be set before any helper runs. Every angle
 * is turned so that chartData.cusps[0] lands at the left edge. Positions closer than 7.5 degrees
 * are pushed apart for their glyphs, while a bent tick still marks each true degree. All radii and
 * text sizes scale with width only.
 */
package app.almanac;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Locale;

import app.listeners.ChartData;

import online.dalvalor.atelier.R;

public final class ChartRenderer {
    private static final double PI = Math.PI;
    private static final double PI2 = 2.0 * Math.PI;

    /**
     * Indexed by house 0 to 11 in drawChart, so the array needs at least 12 labels.
     */
    public final String[] houseNames;
    public final double[] planetDegrees = new double[14];
    public final int[] sortIndices = new int[14];
    /**
     * The fields from width to canvas are set by drawChart and read by the drawing helpers.
     */
    public float width;
    public float height;
    public Paint paint;
    public Canvas canvas;
    public Typeface astrologTypeface;
    public Typeface centuryTypeface;
    /**
     * Supplies both the cusps and the positions that are drawn, while chartData supplies only the
     * rotation.
     */
    public ChartData wheelData;
    public ChartData chartData = null;
    public AssetManager assets = null;

    public ChartRenderer(Application application) {
        // load the strings
        application.getResources().getStringArray(R.array.planetes);
        // The value from the earlier call is not kept; only this array is stored.
        houseNames = application.getResources().getStringArray(R.array.maisons);
    }

    /**
     * Builds the value left to right in base 16, so "1F" gives 1 * 16 + 15 = 31.
     */
    public static int parseHex(String hex) {
        // A fixed locale makes upper-casing independent of the device locale, so lowercase digits
        // match the table.
        String upperHex = hex.toUpperCase(Locale.FRENCH);
        String hexDigits = "0123456789ABCDEF";
        int value = 0;
        for (int i = 0; i < upperHex.length(); i++) {
            value *= 16;
            value += hexDigits.indexOf(upperHex.charAt(i));
        }
        return value;
    }

    /**
     * Accepts "#rrggbb" or "#rgb" and always uses alpha 255; any other length leaves the paint
     * color unchanged, and paint must already exist.
     */
    public final void setColorFromHex(String htmlColor) {
        int red, green, blue;
        if (htmlColor.length() == 7) {
            // The substrings skip the leading '#', so "#9999ff" gives 153, 153, 255.
            red = parseHex(htmlColor.substring(1, 3));
            green = parseHex(htmlColor.substring(3, 5));
            blue = parseHex(htmlColor.substring(5, 7));
            paint.setARGB(255, red, green, blue);
        } else if (htmlColor.length() == 4) {
            // short form: each digit stands for a doubled digit (#abc == #aabbcc)
            red = parseHex(htmlColor.substring(1, 2)) * 17;
            green = parseHex(htmlColor.substring(2, 3)) * 17;
            blue = parseHex(htmlColor.substring(3, 4)) * 17;
            // For example, "#99b" gives 9 * 17 = 153, 153, and 11 * 17 = 187.
            paint.setARGB(255, red, green, blue);
        }
    }


    /**
     * Needs assets, chartData and wheelData set beforehand. wheelData.cusps needs 12 cusps, and
     * positions may hold at most 22 entries, one glyph letter each.
     */
    public final void drawChart(Canvas targetCanvas, float WIDTH, float HEIGHT) {
        // Height is used only to find the centre, and every radius below comes from width.
        width = WIDTH;
        height = HEIGHT;
        this.centuryTypeface = Typeface.createFromAsset(this.assets, "fonts/century.ttf");
        this.astrologTypeface = Typeface.createFromAsset(this.assets, "fonts/astrolog.ttf");
        int len = 12;
        // Given in degrees and converted to radians in ang; each angle below subtracts it and adds
        // 180 degrees, so this cusp sits on the left.
        double AS = chartData.cusps[0]; // ascendant

        double ang = AS * PI / 180.0;
        double pointAngle;
        double x1;
        double y1;

        double x2;
        double y2;

        double x3;
        double y3;

        this.canvas = targetCanvas;
        // A fresh Paint is created on each call; every later step sets the style, color and width
        // it needs, because the helpers change them.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);

        // draw the wheels and degrees /////////////////////////////////////////////////////////////////////////
        float cx = this.width / 2.0F;
        float cy = this.height / 2.0F;
        // With width 1000 the two rings have radii 350 and 450.
        float ringRadius = this.width * 35.0F / 100.0F;

        drawRing(cx, cy, ringRadius, null, "#9999ff");
        ringRadius = this.width * 45.0F / 100.0F;

        drawRing(cx, cy, ringRadius, null, "#99b");

        double innerRadius = this.width * 350.0F / 1000.0F;
        double shortMarkRadius = this.width * 355.0F / 1000.0F;
        double outerRadius = this.width * 360.0F / 1000.0F;

        this.paint.setColor(Color.rgb(150, 150, 255));
        this.paint.setStrokeWidth(1.0F);
        int degree = 0;

        // Draws one tick per degree, and every fifth tick reaches outerRadius (360 of 1000 instead
        // of 355). These ticks add sin, unlike the later code, which subtracts it; the scale is
        // the same either way because it is symmetric about the horizontal axis.
        while(degree < 360) {
            pointAngle = Math.PI * (double)degree / 180.0;
            x1 = cx + innerRadius * cos(pointAngle);
            y1 = cy + innerRadius * Math.sin(pointAngle);
            if (degree % 5 == 0) {
                x2 = cx + outerRadius * cos(pointAngle);
                y2 = cy + outerRadius * Math.sin(pointAngle);
            } else {
                x2 = cx + shortMarkRadius * cos(pointAngle);
                y2 = cy + shortMarkRadius * Math.sin(pointAngle);
            }

            this.canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, this.paint);
            ++degree;
        }

        // draw the signs pointers /////////////////////////////////////////////////////////////////////////
        innerRadius = this.width * 350.0F / 1000.0F;
        double cuspEndRadius = this.width * 460.0F / 1000.0F;
        outerRadius = this.width * 470.0F / 1000.0F;
        shortMarkRadius = this.width * 362.0F / 1000.0F;
        double arrowBaseRadius = this.width * 446.0F / 1000.0F;
        // With width 1000 the label text size is 16.
        int textSize = (int) (this.width / 60.0F);
        double degrees;

        for(int house = 0; house < len; ++house) {
            // cusp angle measured from the ascendant
            degrees = this.wheelData.cusps[house] + 180.0;
            degrees -= ang * 180.0 / PI;
            // Brought into 0..360 so the label test below sees the true half. Example: cusp 100
            // with ascendant 40 gives 240, so the ascendant itself lands at 180, the left edge.
            while (degrees > 360.0) {
                degrees -= 360.0;
            }
            while (degrees < 0.0) degrees += 360.0;
            pointAngle = degrees * PI / 180.0;

            x1 = cx + innerRadius * cos(pointAngle);
            y1 = cy - innerRadius * sin(pointAngle);

            // Cusps 0, 3, 6 and 9 get a long line out to cuspEndRadius; only cusp 0 also gets a pointer
            // between arrowBaseRadius and cuspEndRadius. The other cusps get a short pointer from innerRadius to shortMarkRadius.
            if (house == 0 || house == 3 || house == 6 || house == 9) {
                x2 = cx + cuspEndRadius * cos(pointAngle);
                y2 = cy - cuspEndRadius * Math.sin(pointAngle);

                this.paint.setStrokeWidth(2.0F);
                this.paint.setColor(Color.rgb(251, 7, 126));
                this.canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, this.paint);

                if (house == 0) {
                    x3 = cx + arrowBaseRadius * cos(pointAngle);
                    y3 = cy - arrowBaseRadius * Math.sin(pointAngle);
                    // The tip sits at cuspEndRadius and the base at arrowBaseRadius, so the
                    // pointer ends the long first cusp line.
                    this.drawSignPointer(pointAngle, x2, y2, x3, y3, "#fb077e", true);
                }
            } else {
                x2 = cx + shortMarkRadius * cos(pointAngle);
                y2 = cy - shortMarkRadius * Math.sin(pointAngle);
                // The tip sits on the inner ring, and the base lies on the shortMarkRadius circle.
                this.drawSignPointer(pointAngle, x1, y1, x2, y2, "#fb077e", false);
            }

            // This is the span to the next cusp, and the last house wraps to cusp 0. With
            // cusps[11] = 330 and cusps[0] = 0 the span is -330, which becomes 30 and is then
            // halved to 15.
            degrees = house == len - 1 ? this.wheelData.cusps[0] - this.wheelData.cusps[len - 1] : this.wheelData.cusps[house + 1] - this.wheelData.cusps[house];
            if (degrees < 0.0) {
                degrees += 360.0;
            }

            degrees /= 2.0;
            // Adding half the span places the label midway through the house.
            pointAngle += PI * degrees / 180.0;
            if (pointAngle > PI2) {
                pointAngle -= PI2;
            }

            // Angles above PI have negative sin, so y > cy. Labels in that lower half use the
            // larger radius outerRadius, and the others use cuspEndRadius.
            if (pointAngle > PI ) {
                x1 = cx + outerRadius * cos(pointAngle);
                y1 = cy - outerRadius * Math.sin(pointAngle);
            } else {
                x1 = cx + cuspEndRadius * cos(pointAngle);
                y1 = cy - cuspEndRadius * Math.sin(pointAngle);
            }

            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setTypeface(this.centuryTypeface);
            this.paint.setTextSize(textSize);
            setColorFromHex("#aaaaaa");
            // The labels are gray, centred on the mid-house point and drawn in the century
            // typeface.
            this.canvas.drawText(houseNames[house], (float) x1, (float) y1, this.paint);

        }

        // draw the houses values and the planets /////////////////////////////////////////////////////////////////////////
        double markerStartRadius = this.width * 350.0F / 1000.0F;
        double markerEndRadius = this.width * 375.0F / 1000.0F;
        double linkEndRadius = this.width * 400.0F / 1000.0F;
        // The index of each entry picks one letter of the glyph string below, which is why at most
        // 22 entries are allowed.
        double[] p = this.wheelData.positions;
        float fontSize = 33.0F * this.width / 1000.0F;

        centuryTypeface = Typeface.createFromAsset(assets, "fonts/century.ttf");
        astrologTypeface = Typeface.createFromAsset(assets, "fonts/astrolog.ttf");

        int leng = p.length;


        // pp receives the spread angles, while p keeps the true degrees for the inner ticks.
        double[] pp = new double[leng];
        double glyphRadius = this.width * 425.0F / 1000.0F;
        // Only index is reordered, so both p and pp stay in their original entry order.
        int[] index = new int[leng];
        for (int planet = 0; planet < leng; planet++){
            index[planet] = planet;
            pp[planet] = p[planet];
        }

        int d ;
        int ii1;
        // This is an exchange sort, and afterwards pp[index[0]] <= pp[index[1]] <= and so on.
        for (d = 0; d < leng - 1; d++)                      /// sort planets
        {
            for (ii1 = d + 1; ii1 < leng; ii1++)
            {
                if (pp[index[d]] > pp[index[ii1]])
                {
                    int qindex = index[d];
                    index[d] = index[ii1];
                    index[ii1] = qindex;
                }
            }
        }

        // spread planets that are closer than 7.5 degrees
        for (int rank = 0; rank < leng - 1; rank++)
        {
            // The gap is taken between neighbouring ranks, using spread values that earlier
            // iterations may already have pushed forward.
            double degd = pp[index[rank + 1]] - pp[index[rank]];
            // A negative gap means an earlier push moved the previous rank past this one, so this
            // rank is placed exactly 7.5 degrees after it.
            if (degd < 0.0D)
            {
                pp[index[rank + 1]] = (pp[index[rank]] + 7.5D);
                degd = pp[index[rank + 1]] - pp[index[rank]];
            }
            int iloop = 0;
            // Loops only while the gap is strictly between 0 and 7.5, so equal values (gap 0) are
            // not spread. With values 10 and 12 the gap is 2, the second value moves by 5.5 to
            // 17.5, and the loop stops. Values only move forward and may pass 360.
            while ((degd > 0.0D) && (degd < 7.5D))
            {
                pp[index[rank + 1]] += (7.5D - Math.abs(degd));
                degd = pp[index[rank + 1]] - pp[index[rank]];
                iloop++;
                // The loop makes at most five passes for any one pair.
                if (iloop == 5) {
                    break;
                }
            }
        }

        for (int rank = 0; rank < leng; rank++)
        {
            double longitude = p[index[rank]];
            // The angle is longitude - ascendant + 180 degrees, so longitude 100 with ascendant 40
            // gives 240 degrees. The value is then wrapped into 0 to 2 PI.
            pointAngle = PI  * longitude / 180.0 - ang + PI;
            if (pointAngle < 0.0) {
                pointAngle += PI2;
            }
            while (pointAngle > PI2) {
                pointAngle -= PI2;
            }
            // The inner segment runs from markerStartRadius to markerEndRadius at the true degree.
            x1 = cx + markerStartRadius * cos(pointAngle);
            y1 = cy - markerStartRadius * sin(pointAngle);
            x2 = cx + markerEndRadius * cos(pointAngle);
            y2 = cy - markerEndRadius * sin(pointAngle);
            paint.setStrokeWidth(1);
            paint.setColor(Color.rgb(0, 5, 10));
            canvas.drawLine(
                    (float) x1, (float) y1,
                    (float) x2, (float) y2,
                    paint);
            // The glyph angle uses the spread value, while x2 and y2 still hold the outer end of
            // the true-degree tick.
            longitude = pp[index[rank]];
            pointAngle = PI  * longitude / 180.0 - ang + PI;
            if (pointAngle < 0.0) {
                pointAngle += PI2;
            }
            while (pointAngle >  PI2) {
                pointAngle -=  PI2;
            }
            // The outer segment bends from markerEndRadius to the spread angle at linkEndRadius; the glyph sits further
            // out at glyphRadius.
            x3 = cx + linkEndRadius * cos(pointAngle);
            y3 = cy - linkEndRadius * sin(pointAngle);
            x1 = cx + glyphRadius * cos(pointAngle);
            y1 = cy - glyphRadius * sin(pointAngle);
            canvas.drawLine(
                    (float) x2, (float) y2,
                    (float) x3, (float) y3,
                    paint);
            paint.setColor(Color.parseColor("#fb077e"));
            paint.setTextSize(fontSize);
            paint.setTypeface(astrologTypeface );
            // The letter is chosen by the entry's original index, not its rank, so entry 0 always
            // gets "a".
            ii1 = index[rank];
            // The glyph is drawn twice, filled and then stroked in the same color, which thickens
            // it.
            paint.setStyle(Paint.Style.FILL);
            setColorFromHex("#fb077e");
            canvas.drawText("abcdefghijklmnopqrstuv".substring(ii1 , ii1 +1 ), (float)x1,(float)y1, paint);
            // STROKE is restored so the tick lines of the next rank are drawn as lines.
            paint.setStyle(Paint.Style.STROKE);
            setColorFromHex("#fb077e");
            canvas.drawText("abcdefghijklmnopqrstuv".substring(ii1 , ii1 +1 ), (float)x1,(float)y1, paint);
        }


    }


    /**
     * Draws radial spokes from r1 to r2 every d radians, starting at init and going one full turn
     * inclusive. d must be positive or the loop never ends, and it uses the shared canvas and
     * paint.
     */
    public final void drawOrbit(float cx, float cy, double r1, double r2, double d, double init) {
        double x1, y1, x2, y2;
        double ang;
        ang = init;
        while (ang <= init + PI2) {
            x1 = cx + r1 * Math.cos(ang);
            y1 = cy + r1 * Math.sin(ang);
            x2 = cx + r2 * Math.cos(ang);
            y2 = cy + r2 * Math.sin(ang);
            this.canvas.drawLine((float) x1,
                (float) y1,
                (float) x2,
                (float) y2, this.paint);
            ang += d;
        }
    }

    /**
     * Fills first so the outline stays on top, and a null fill draws only the outline; the paint
     * is left in STROKE style.
     */
    public final void drawRing(float cx, float cy, float radius, String fill, String stroke) {
        if (fill != null) {
            paint.setStyle(Paint.Style.FILL);
            setColorFromHex(fill);
            canvas.drawCircle(
                    cx,
                    cy,
                    radius,
                    paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        setColorFromHex(stroke);
        canvas.drawCircle(
                cx,
                cy,
                radius,
                paint);
    }

    // draws a filled triangle with its tip at (x1, y1) and its base on the line through (x2, y2)
    public final void drawSignPointer(double ang, double x1, double y1, double x2, double y2, String color, boolean inverted) {
        Path path = new Path();
        double m, m1, m2, b, b1, b2;
        double x, y, xx, yy;
        // Reflecting the angle turns an angle measured with y upward into a slope for screen
        // coordinates, where y grows downward, because tan(PI - a) = -tan(a).
        ang = PI - ang;
        // Each side of the triangle is a line through the tip, written as y = m x + b, at a fixed
        // offset on either side of the pointer direction.
        m = Math.tan(inverted ? ang + 0.5235987755982988D + PI : ang + 0.5235987755982988D);
        b = y1 - m * x1;
        m1 = Math.tan(inverted ? ang - 0.5235987755982988D + PI : ang - 0.5235987755982988D);
        b1 = y1 - m1 * x1;

        m2 = Math.tan(ang + 1.5707963267948966D);
        // b2 makes the base line pass through (x2, y2).
        b2 = y2 - m2 * x2;

        // Setting m x + b = m2 x + b2 gives the point where a side meets the base line, and this
        // point becomes a corner of the triangle.
        x = (b - b2) / (m2 - m);
        y = m * x + b;


        xx = (b1 - b2) / (m2 - m1);
        yy = m1 * xx + b1;

        // The paint keeps this style and color after the method returns.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor(color));
        path.moveTo((float) x1, (float) y1);
        path.lineTo((float) x, (float) y);
        path.lineTo((float) xx, (float) yy);
        path.lineTo((float) x1, (float) y1);
        this.canvas.drawPath(path, paint);


    }


}
