/*
 * Draws chart shapes on an Android Canvas with one shared Paint: a circle filled in one color and
 * outlined in another, a filled triangle marker pointing along a given angle, and evenly spaced
 * radial spokes. It also turns "#RRGGBB" and "#RGB" strings into Paint colors. Callers must set
 * canvas and paint before calling any drawing method, because every method draws through those two
 * fields. Each method changes the Paint's style or color and leaves it changed, so the next call
 * starts from that state.
 */
package app.listeners;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Locale;

public final class ChartRenderer {

    public Paint paint;

    public AssetManager assetManager = null;

    public final double[] longitudes = new double[14];

    public Typeface symbolTypeface;

    public final int[] pointIndices = new int[14];

    public Canvas canvas;

    public ChartData chart = null;

    /**
     * Reads the string as base-16 digits, most significant first, multiplying the running value by
     * 16 at each step: "1f" is uppercased to "1F", then 0*16+1 = 1 and 1*16+15 = 31. A character
     * outside 0-9 and A-F adds the -1 that indexOf returns. An empty string gives 0.
     */
    public static int parseHex(String hex) {
        final String digits = "0123456789ABCDEF";
        final String normalized = hex.toUpperCase(Locale.FRENCH);
        int value = 0;
        for (int i = 0; i < normalized.length(); i++) {
            value = 16 * value + digits.indexOf(normalized.charAt(i));
        }
        return value;
    }

    /**
     * Fills first and then strokes the same circle, so the outline is drawn over the fill's edge.
     * Afterwards the Paint stays in STROKE style with the stroke color.
     */
    public final void drawTwoToneCircle(float x, float y, float radius, String fillColor, String strokeColor) {
        paint.setStyle(Paint.Style.FILL);
        setColorFromHex(fillColor);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        setColorFromHex(strokeColor);
        canvas.drawCircle(x, y, radius, paint);
    }

    // Draws a filled triangle with its tip at (x, y), its base on the line through (centerX, centerY)
    public final void drawTriangle(double angle, double x, double y, double centerX, double centerY, String color, boolean reverse) {
        // The two slopes below lean π/6 to either side of this angle, so the tip angle is 60
        // degrees.
        double adjustedAngle = Math.PI - angle;
        double slope1 = Math.tan(adjustedAngle + Math.PI / 6);
        if (reverse) {
            slope1 = Math.tan(adjustedAngle + Math.PI / 6 + Math.PI);
        }
        // The intercept puts each side line through the tip (x, y).
        double intercept1 = y - slope1 * x;

        double slope2 = Math.tan(adjustedAngle - Math.PI / 6);
        if (reverse) {
            slope2 = Math.tan(adjustedAngle - Math.PI / 6 + Math.PI);
        }
        double intercept2 = y - slope2 * x;

        // The base line is perpendicular to adjustedAngle and passes through the center point.
        double radialSlope = Math.tan(adjustedAngle + Math.PI / 2);
        double radialIntercept = centerY - radialSlope * centerX;
        // Each base corner is where a side line meets the base line: slope1*x + intercept1 =
        // radialSlope*x + radialIntercept, solved for x.
        double intersectX1 = (intercept1 - radialIntercept) / (radialSlope - slope1);
        double intersectX2 = (intercept2 - radialIntercept) / (radialSlope - slope2);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Unlike setColorFromHex, Color.parseColor also accepts color names and "#AARRGGBB", and
        // throws on text it cannot parse.
        paint.setColor(Color.parseColor(color));

        Path triangle = new Path();
        triangle.moveTo((float) x, (float) y);
        triangle.lineTo((float) intersectX1, (float) (slope1 * intersectX1 + intercept1));
        triangle.lineTo((float) intersectX2, (float) (slope2 * intersectX2 + intercept2));
        triangle.lineTo((float) x, (float) y);
        canvas.drawPath(triangle, paint);
    }

    /**
     * Skips the leading character and reads two hex digits per channel, or one digit per channel
     * times 17 for the short form. "#F80" gives 15*17 = 255, 8*17 = 136 and 0, which is the same
     * as "#FF8800". For any other length the Paint keeps its previous color.
     */
    public final void setColorFromHex(String hex) {
        if (hex.length() == 7) {
            int r = parseHex(hex.substring(1, 3));
            int g = parseHex(hex.substring(3, 5));
            int b = parseHex(hex.substring(5, 7));
            paint.setARGB(255, r, g, b);
        } else if (hex.length() == 4) {
            int r = parseHex(hex.substring(1, 2)) * 17;
            int g = parseHex(hex.substring(2, 3)) * 17;
            int b = parseHex(hex.substring(3, 4)) * 17;
            paint.setARGB(255, r, g, b);
        }
    }

    /**
     * Draws one line per angle from innerRadius out to outerRadius, starting at startAngle and
     * stopping only after the angle passes startAngle + 2π. step must be positive, or the loop
     * never ends. Because the end is inclusive, a step that divides 2π evenly may draw a last
     * spoke over the first one. The lines use the Paint's current style and color.
     */
    public final void drawSpokes(float centerX, float centerY, double innerRadius, double outerRadius, double step, double startAngle) {
        for (double a = startAngle; a <= startAngle + Math.PI * 2; a += step) {
            canvas.drawLine(
                    (float) (centerX + Math.cos(a) * innerRadius),
                    (float) (centerY + Math.sin(a) * innerRadius),
                    (float) (centerX + Math.cos(a) * outerRadius),
                    (float) (centerY + Math.sin(a) * outerRadius),
                    paint
            );
        }
    }
}
