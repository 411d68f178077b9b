/*
 * Draws an astrological chart wheel onto an Android Canvas: drawRevolutionWheel paints the natal
 * wheel (house sectors, zodiac ring, planets, house cusps, aspect lines and a caption), and
 * drawOuterRing adds a ring with the revolution chart's cusps and planets, turned by the same
 * natal first cusp. Each draw method stores the canvas, a fresh Paint and the size in fields, and
 * the drawing helpers read those fields, so they work only after a draw method has set them. Cusps
 * and planets are placed at longitude minus natal cusps[0] plus 180 degrees, with y as center
 * minus sin, so their angles run counterclockwise on screen. Planet glyphs are spread apart so
 * close planets don't overlap, while a short marker stays at the true longitude and a line joins
 * the two.
 */
package astro.wheel;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Locale;

import app.listeners.ChartData;

import online.dalvalor.atelier.R;

/**
 * Holds the charts, the asset manager and the drawing state that the draw methods fill in; the
 * Paint and Canvas fields stay between calls, so a later helper call draws wherever the last draw
 * method pointed them.
 */
public final class ChartWheelRenderer {
	/**
	 * Read by the caption in drawRevolutionWheel and throughout drawOuterRing, neither of which
	 * checks it for null, so it must be set before either call.
	 */
	public ChartData revolutionChart;
	/**
	 * drawRevolutionWheel returns without drawing while this is null; drawOuterRing reads its
	 * cusps[0] with no check.
	 */
	public ChartData natalChart = null;

	/**
	 * Source of the two font files that each draw method loads; must be set before drawing.
	 */
	public AssetManager assets = null;

	/**
	 * Copied from the last draw call; the drawing code uses the method parameters, which shadow
	 * these fields.
	 */
	public float width;

	public float height;

	public Typeface centuryFont;
	public Typeface astrologFont;
	/**
	 * Both are null until a draw method runs, and replaced on every draw call; the helpers below
	 * draw through them.
	 */
	public Paint paint;
	public Canvas canvas;

	/**
	 * Working copy of natal longitudes that the spreading pass shifts for glyph placement, while
	 * natalChart.positions keeps the true values. Its size of 14 caps how many natal planets can
	 * be drawn.
	 */
	public final double[] planetLongitudes = new double[14];
	/**
	 * Planet indices sorted by ascending longitude, so planetOrder[0] is the planet with the
	 * smallest longitude.
	 */
	public final int[] planetOrder = new int[14];

	/**
	 * Read by index 0 to 11 in both draw methods, so the maisons array needs at least twelve
	 * entries.
	 */
	public final String[] houseNames;

	public ChartWheelRenderer(Application app) {
		Resources resources = app.getResources();
		resources.getStringArray(R.array.planetes);
		// The house labels are read once here and reused by every draw call.
		String[] maisons = resources.getStringArray(R.array.maisons);
		houseNames = maisons;
	}

	/**
	 * Reads hex digits most significant first: "6d" is upper-cased to "6D" and gives 6 * 16 + 13 =
	 * 109. An empty string gives 0, and a character outside 0-9 and A-F adds indexOf's -1 in place
	 * of a digit value.
	 */
	public static int parseHex(final String hex) {
		int num = 0;
		final String str = hex.toUpperCase(Locale.FRENCH);
		for (int i = 0; i < str.length(); i++) {
			num = num * 16 + "0123456789ABCDEF".indexOf(str.charAt(i));
		}
		return num;
	}

	/**
	 * Fills the circle first when a fill color is given, then strokes the outline over it so the
	 * edge stays visible; a null fill draws the outline only. The paint is left in STROKE style
	 * with the stroke color set.
	 */
	public final void drawDiscOutline(final float centerX, final float centerY,
			final float radius, final String fillColor, final String strokeColor) {
		float filledY = centerY;
		float circleRadius = radius;
		if (fillColor != null) {
			paint.setStyle(Paint.Style.FILL);
			setColorFromHex(fillColor);
			canvas.drawCircle(centerX, filledY, circleRadius, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		setColorFromHex(strokeColor);
		canvas.drawCircle(centerX, filledY, circleRadius, paint);
	}

	/**
	 * Callers pass a cusp's screen angle, the tip, and a point on the same radius nearer or
	 * farther from the center; the base is the line through that point, so the arrowhead grows
	 * with the distance between the two points.
	 */
	public final void drawPointer(final double angle,
							 final double pointX,
							 final double pointY,
							 final double lineStartX,
							 final double lineStartY,
							 final String fillHex,
							 final boolean flipHalf) {

		//
		// Triangle with its tip at (pointX, pointY), its sides at +/-30 degrees
		// from the radius, and its base on the line through
		// (lineStartX, lineStartY) perpendicular to the radius.
		//

		final double startAngle = Math.PI - angle;
		// Each side leaves the tip at pi/6 (30 degrees) to either side of startAngle.
		final double[] sideAngles = new double[] {
				startAngle + 0.5235987755982988,
				startAngle - 0.5235987755982988
		};

		// Each side is kept as a line y = slope * x + intercept passing through the tip.
		final double[] sideSlopes = new double[2];
		final double[] sideIntercepts = new double[2];
		for (int i = 0; i < sideAngles.length; i++) {
			final double cAngle = sideAngles[i];
			double angleFinal = cAngle;
			if (flipHalf) {
				angleFinal = cAngle + Math.PI;
			}
			final double c1 = Math.tan(angleFinal);
			final double c0 = pointY - c1 * pointX;
			sideSlopes[i] = c1;
			sideIntercepts[i] = c0;
		}

		// The base runs a quarter turn (pi/2) from startAngle through (lineStartX, lineStartY).
		final double baseAngle = startAngle + 1.5707963267948966;
		final double baseSlope = Math.tan(baseAngle);
		final double baseIntercept = lineStartY - baseSlope * lineStartX;

		final double[] intersectionsX = new double[sideIntercepts.length];
		final double[] intersectionsY = new double[sideIntercepts.length];

		for (int i = 0; i < sideIntercepts.length; i++) {
			final double sideIntercept = sideIntercepts[i];
			final double sideSlope = sideSlopes[i];
			// Setting slope_s * x + b_s equal to slope_b * x + b_b gives x = (b_s - b_b) /
			// (slope_b - slope_s); y then follows from the side's own line.
			final double x = (sideIntercept - baseIntercept) / (baseSlope - sideSlope);
			intersectionsX[i] = x;
			final double value = sideIntercept + sideSlope * x;
			intersectionsY[i] = value;
		}

		// Filled and outlined in one call, so the outline uses whatever stroke width the paint
		// already holds; the color here goes through Color.parseColor rather than setColorFromHex.
		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.paint.setColor(Color.parseColor(fillHex));
		// The path runs tip, first base corner, second base corner, and back to the tip.
		final Path path = new Path();
		path.moveTo((float) pointX, (float) pointY);
		path.lineTo((float) intersectionsX[0], (float) intersectionsY[0]);
		path.lineTo((float) intersectionsX[1], (float) intersectionsY[1]);
		path.lineTo((float) pointX, (float) pointY);
		this.canvas.drawPath(path, this.paint);
	}

	/**
	 * Only 7- and 4-character strings are read, skipping the character at index 0; any other
	 * length leaves the paint color as it was. Example: "#222c3c" splits into "22", "2c", "3c",
	 * giving (34, 44, 60). Alpha is set to 255 in both forms.
	 */
	public final void setColorFromHex(final String colorHex) {
		if (colorHex.length() == "#RRVVBB".length()) {
			final String redStr = colorHex.substring(1, (1 + "RR".length()));
			final int red = parseHex(redStr);

			final String greenStr = colorHex.substring((1 + "RR".length()), (1 + "RR".length() + "VV".length()));
			final int green = parseHex(greenStr);

			final String blueStr = colorHex.substring((1 + "RR".length() + "VV".length()));
			final int blue = parseHex(blueStr);

			this.paint.setARGB(255, red, green, blue);
		} else if (colorHex.length() == "#RGB".length()) {
			// In the short form each digit is doubled, as in CSS: "#444" sets (0x44, 0x44, 0x44).
			final String redStr = colorHex.substring(1, (1 + "R".length()));
			final int red = parseHex(redStr);

			final String greenStr = colorHex.substring((1 + "G".length()), (1 + "G".length() + "B".length()));
			final int green = parseHex(greenStr);

			final String blueStr = colorHex.substring((1 + "G".length() + "B".length()));
			final int blue = parseHex(blueStr);

			// Multiplying one digit by 17 doubles it: 0x4 * 17 = 68 = 0x44.
			this.paint.setARGB(255, red * 17, green * 17, blue * 17);
		}
	}

	/**
	 * Draws radial strokes from innerRadius to outerRadius every angleStep radians, from
	 * startAngle through one full turn; the <= test can put a last stroke at startAngle + 2pi over
	 * the first. angleStep must be positive for the loop to end. The y offset adds sin, so on
	 * screen these angles turn clockwise, the reverse of the planet and cusp placement, which
	 * subtracts sin.
	 */
	public final void drawTickCircle(final float centerX,
			final float centerY,
			final double innerRadius,
			final double outerRadius,
			final double angleStep,
			final double startAngle) {

		double endAngle = startAngle + 6.283185307179586;
		double angle = startAngle;
		while (angle <= endAngle) {
			double innerOffsetX = Math.cos(angle) * innerRadius;
			double innerOffsetY = Math.sin(angle) * innerRadius;
			double startCircleX = innerOffsetX + centerX;
			double startCircleY = innerOffsetY + centerY;
			double outerOffsetX = Math.cos(angle) * outerRadius;
			double outerOffsetY = Math.sin(angle) * outerRadius;
			double endCircleX = outerOffsetX + centerX;
			double endCircleY = outerOffsetY + centerY;
			canvas.drawLine((float) startCircleX, (float) startCircleY, (float) endCircleX, (float) endCircleY, this.paint);
			angle = angleStep + angle;
		}
	}

	/**
	 * Paints each layer over the one before: background, house sectors, zodiac ring and ticks,
	 * sign glyphs, planets, house cusps and labels, aspect lines, then the caption. Both fonts are
	 * loaded again from assets on every call.
	 */
	public final void drawRevolutionWheel(final Canvas canvas, final float width, final float height) {
		if (this.natalChart == null) {
			return;
		}

		this.width = width;
		this.height = height;

		centuryFont = Typeface.createFromAsset(assets, "fonts/century.ttf");
		astrologFont = Typeface.createFromAsset(assets, "fonts/astrolog.ttf");

		final float xShift = 0.0f;

		final float yShift = 0.0f;

		// Planets are later placed at longitude - cusps[0] + 180 degrees. With cusps[0] = 100
		// and a planet at 130, the planet lands at 210 degrees. The longitude cusps[0] itself
		// always sits at 180 degrees, the left side.
		final double decal = this.natalChart.cusps[0] * Math.PI / 180.0;

		// The helpers draw through these fields, so they must be set before the first helper call
		// below.
		this.canvas = canvas;
		final Paint brush = new Paint();
		this.paint = brush;
		this.paint.setAntiAlias(true);

		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setARGB(255, 255, 255, 255);
		RectF rectf = new RectF(xShift, yShift, width, height);
		this.paint.setStyle(Paint.Style.FILL);
		setColorFromHex("#222c3c");
		this.canvas.drawRect(rectf, this.paint);

		this.paint.setStyle(Paint.Style.STROKE);
		setColorFromHex("#444");
		this.canvas.drawRect(rectf, this.paint);

		// Text sizes scale with width: at width 1000 the sign glyphs are 50, planet glyphs 35 and
		// house labels 16 (1000 / 60 truncated).
		final int fonthoroscope = (int) (50.0f * width / 1000.0f);
		final int fontplanetes = (int) (35.0f * width / 1000.0f);
		final int fonthabsize = (int) (width / 60.0f);
		final float cornerRadiusX = width * 6.0f / 1000.0f;
		final float cornerRadiusY = height * 6.0f / 1000.0f;
		this.paint.setStyle(Paint.Style.STROKE);
		setColorFromHex("#444");
		this.canvas.drawRoundRect(rectf, cornerRadiusX, cornerRadiusY, this.paint);

		final float midX = width / 2.0f;
		final float midY = height / 2.0f;
		// The zodiac ring's outer radius is 20% of width; every wheel radius below comes from
		// width alone, so the wheel's size follows width whatever the height.
		final float rayon = width * 20.0f / 100.0f;
		final double centerX = midX;
		final double centerY = midY;

		// One point per house cusp where the cusp's direction from the center meets the canvas
		// edge; these points bound the shaded house sectors.
		final int[] xPoints = new int[12];
		final int[] yPoints = new int[12];

		// Cusp 0 sits at 180 degrees (left), and each later cusp adds the difference between
		// consecutive natal cusps, then the sum is wrapped into 0 to 360. With cusps[0] = 100 and
		// cusps[1] = 130, cusp 1 lands at 210 degrees.
		double angle = 180.0;
		int i = 0;
		while (i < 12) {
			if (i == 0) {
				angle = 180.0;
			} else {
				angle += (this.natalChart.cusps[i] - this.natalChart.cusps[i - 1]);
			}
			if (angle >= 360.0) {
				angle -= 360.0;
			}
			if (angle < 0.0) {
				angle += 360.0;
			}
			// Each branch picks the edge the direction meets, split at the 45-degree diagonals,
			// which reach the corners only when width equals height. Offsets are tan(angle) times
			// half the height or cot(angle) times half the width, with y growing downward.
			// Example: 210 degrees takes the left branch, so x = 0 and y = (1 + tan 210°) *
			// centerY, about 1.58 * centerY, below the center.
			double borderY;
			double borderX;
			// Project the house cusp onto the border of the canvas
			if (angle >= 0.0 && angle <= 45.0) {
				// Right edge
				borderY = 1.0 - Math.tan(angle * Math.PI / 180.0);
				borderY *= centerY;
				borderX = width;
			} else if ((angle > 45.0 && angle < 135.0)) {
				// Top line
				borderY = (0.0);
				borderX = (1.0 / Math.tan(angle * Math.PI / 180.0)) * centerX + centerX;
			} else if ((angle > 135.0 && angle < 225.0)) {
				// Left line
				borderX = (0.0);
				borderY = Math.tan(angle * Math.PI / 180.0) + 1.0;
				borderY *= centerY;
			} else if (angle >= 225.0 && angle <= 315.0) {
				// Bottom line
				borderY = height;
				borderX = 1.0 - (1.0 / Math.tan(angle * Math.PI / 180.0));
				borderX *= centerX;
			} else {
				// Right edge
				borderY = centerY - Math.tan(angle * Math.PI / 180.0) * centerY;
				borderX = width;
			}

			// Truncated to int; the corner tests below compare these with width, height and 0
			// exactly.
			xPoints[i] = (int)borderX;
			yPoints[i] = (int)borderY;
			i++;
		}

		// Sector colors come in threes: Color.rgb(color - 20, color, color + 60) gives (60, 80,
		// 140), (70, 90, 150), (80, 100, 160), and color returns to 80 after sectors 2, 5, 8 and
		// 11.
		int color = 80;
		int sector = 0;
		while (sector < 12) {
			final Path path = new Path();
			path.moveTo(midX, midY);

			// Line from the center to the sector's first border point.
			path.lineTo(xPoints[sector], yPoints[sector]);

			// Add the canvas corner when the sector spans one.
			double extraX;
			double extraY;
			// The last sector closes back to cusp 0's border point.
			if (sector == 11) {
				extraX = xPoints[0];
				extraY = yPoints[0];
			} else {
				extraX = xPoints[(sector + 1)];
				extraY = yPoints[(sector + 1)];
			}
			// When the sector's two border points lie on different edges, the corner between them
			// is added so the fill follows the canvas border; the else-if chain adds at most one
			// corner per sector.
			if (xPoints[sector] == 0
					&& yPoints[sector] != height
					&& extraX > 0.0
					&& extraY == height) {
				// Bottom-left corner
				path.lineTo(0.0f, height);
			} else if (yPoints[sector] == height
					&& extraX == width) {
				// Bottom-right corner
				path.lineTo(width, height);
			} else if (xPoints[sector] == width && extraY == 0.0) {
				// Top-right corner
				path.lineTo(width, 0.0f);
			} else if (yPoints[sector] == 0 && extraX == 0.0) {
				// Top-left corner
				path.lineTo(0.0f, 0.0f);
			}

			path.lineTo((float)extraX, (float)extraY);
			path.lineTo(midX, midY);

			// Each sector has its own Paint, so the shared paint's style and color are left as
			// they were.
			final Paint sectorBrush = new Paint();
			sectorBrush.setColor(Color.rgb(color - 20, color, color + 60));
			sectorBrush.setStyle(Paint.Style.FILL);
			this.canvas.drawPath(path, sectorBrush);
			color += 10;
			sector++;
			if (sector % 3 == 0) {
				color = 80;
			}
		}

		int signRotation;


		drawDiscOutline(midX, midY, rayon, "#6db2ff", "#000000");
		// This inner radius, 11% of width, is also where the tick rings start and where the aspect
		// lines end.
		final float tickMaxRadius = width * 11.0f / 100.0f;
		drawDiscOutline(midX, midY, rayon, "#003252", "#6db2ff");

		this.paint.setStyle(Paint.Style.FILL);
		setColorFromHex("#6db2ff");
		this.canvas.drawCircle(midX, midY, tickMaxRadius, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);

		// Three tick rings turned by decal: sign boundaries every pi/6 (30 degrees) across the
		// full ring, then ticks every pi/36 (5 degrees) and pi/18 (10 degrees) running inward from
		// the inner disc's edge by 1/20 and 1/12 of its radius.
		drawTickCircle(midX, midY, tickMaxRadius, rayon, 0.5235987755982988, decal);
		drawTickCircle(midX, midY, tickMaxRadius, tickMaxRadius - (tickMaxRadius / 20.0f), 0.08726646259971647, decal);
		float shortTickRadius = tickMaxRadius - (tickMaxRadius / 12.0f);
		drawTickCircle(midX, midY, tickMaxRadius, shortTickRadius, 0.17453292519943295, decal);

		// Sign glyphs sit 67% of the ring's width in from its outer edge: at width 1000 that is
		// 200 - 90 * 0.67 = 139.7.
		final float signRadius = rayon - ((rayon - tickMaxRadius) * 67.0F / 100.0F);
		int signCounter = 0;
		for (int sign = 0; sign < 12; sign++) {
			final double signIndex = sign;
			// Each sign steps back pi/6 (30 degrees) from the one before and turns with decal; a
			// negative angle is lifted by one full turn.
			double signAngle = decal + 2.6529004630313806 - signIndex * 0.5235987755982988;
			if (signAngle < 0.0) {
				signAngle += 6.283185307179586;
			}
			// The y offset adds sin, matching the tick rings' direction.
			final double px = signRadius * Math.cos(signAngle) + centerX;
			final double py = Math.sin(signAngle) * signRadius + centerY;
			final int ascendant = ((int) this.natalChart.cusps[0]);

			// Rotation in degrees about the glyph's own anchor point, wrapped into range: with
			// cusps[0] = 100, sign 2 gives 100 - 100 - 60 = -60, lifted to 300.
			signRotation = ascendant - 100 - (sign * 30);
			if (signRotation > 360.0) {
				signRotation = (int) (signRotation - 360.0);
			}
			if (signRotation < 0.0) {
				signRotation = (int) (signRotation + 360.0);
			}
			final int astrologIndex = signCounter % 4;
			this.paint.setTypeface(astrologFont);
			this.paint.setTextSize(fonthoroscope);
			this.setColorFromHex("#252525");
			// save and restore keep the rotation to this one glyph, so later drawing is not
			// rotated.
			this.canvas.save();
			this.canvas.rotate(signRotation, (float) px, (float) py);
			// Each glyph is drawn twice at the same spot: a dark stroke, then a light fill over
			// it.
			this.paint.setStyle(Paint.Style.STROKE);
			final float _px = (float)px;
			final float _py = (float)py;
			// Sign index 0 to 11 picks one of the first twelve letters, rendered in the astrolog
			// font set above.
			this.canvas.drawText("ABCDEFGHIJKLMNOP".substring(sign, (sign + 1)), _px, _py, this.paint);
			this.paint.setStyle(Paint.Style.FILL);
			this.setColorFromHex("#f9d999");
			this.canvas.drawText("ABCDEFGHIJKLMNOP".substring(sign, (sign + 1)), _px, _py, this.paint);
			this.canvas.restore();
			signCounter++;
			if (signCounter > 11) {
				signCounter -= 12;
			}
		}

		// Planet radii at width 1000: markers run from the ring edge (200) out to 220, link lines
		// from 220 to 260, and glyphs are drawn at 290.
		final double markerEndRadius = 220.0f * width / 1000.0f;
		final double linkEndRadius = 260.0f * width / 1000.0f;
		final double glyphRadius = width * 290.0f / 1000.0f;
		final int xCenterOffset = (int)centerX;
		final int yCenterOffset = (int)centerY;
		final String[] colors = {
				"#00655f",
				"#15ffec"
		};
		// positions.length must not exceed 14, the size of planetLongitudes and planetOrder.
		final double[] positions = this.natalChart.positions;
		final int length = positions.length;
		final int planetCount = positions.length;
		for (int planet = 0; planet < planetCount; planet++) {
			this.planetLongitudes[planet] = this.natalChart.positions[planet];
			this.planetOrder[planet] = planet;
		}
		// Sorts planetOrder by longitude by comparing each slot with every later slot and swapping
		// when the later one is smaller; only the indices move.
		int outer = 0;
		while (outer < planetCount - 1) {
			final int nextOuter = outer + 1;
			int inner = nextOuter;
			while (inner < planetCount) {
				if (this.planetLongitudes[this.planetOrder[outer]] > this.planetLongitudes[this.planetOrder[inner]]) {
					final int swapped = this.planetOrder[outer];
					this.planetOrder[outer] = this.planetOrder[inner];
					this.planetOrder[inner] = swapped;
				}
				inner++;
			}
			outer = nextOuter;
		}
		// Spreads crowded glyph longitudes in sorted order. A gap of 7 or more is left alone, and
		// a negative gap, which earlier shifts can create, moves the next planet to 7 past this
		// one. A smaller gap moves this planet back 7 when the gap before it exceeds 14; otherwise
		// both move apart by 3.5 and the scan restarts, where rank = 0 plus the loop's increment
		// resumes at pair 1. Example: a first pair at 10 and 14 (gap 4) becomes 6.5 and 17.5, gap
		// 11.
		for (int rank = 0; rank < planetCount - 1; rank++) {
			double gapAfter = this.planetLongitudes[this.planetOrder[rank + 1]] - this.planetLongitudes[this.planetOrder[rank]];
			double gapBefore = rank == 0 ? 0.0 : (this.planetLongitudes[this.planetOrder[rank]] - this.planetLongitudes[this.planetOrder[rank - 1]]);
			if (gapAfter < 0.0 || gapAfter >= 7.0) {
				if (gapAfter < 0.0) {
					this.planetLongitudes[this.planetOrder[rank + 1]] = this.planetLongitudes[this.planetOrder[rank]] + 7.0;
				}
			}
			else {
				if (gapBefore > 14.0) {
					this.planetLongitudes[this.planetOrder[rank]] = this.planetLongitudes[this.planetOrder[rank]] - 7.0;
				} else {
					this.planetLongitudes[this.planetOrder[rank]] = this.planetLongitudes[this.planetOrder[rank]] - 3.5;
					this.planetLongitudes[this.planetOrder[rank + 1]] = this.planetLongitudes[this.planetOrder[rank + 1]] + 3.5;
					rank = 0;
				}
			}
		}

		// The marker uses the true longitude while the link end and glyph use the spread
		// longitude, so the link line runs from the real position toward the glyph.
		for (int n = 0; n < length; n++) {
			// One +2pi lift for a negative angle, then the empty loop subtracts full turns until
			// the angle is at most 2pi.
			final double rawMarkerAngle = positions[planetOrder[n]] * Math.PI / 180.0 - decal + Math.PI;
			double _angle = rawMarkerAngle;
			if (_angle < 0.0) {
				_angle += 6.283185307179586;
			}
			for (; _angle > 6.283185307179586; _angle -= 6.283185307179586) {
			}
			final float markerStartX = (float)(rayon * Math.cos(_angle) + xCenterOffset);
			// y subtracts sin, so these angles grow counterclockwise on screen, the reverse of the
			// tick and sign rings.
			final float markerStartY = (float)(yCenterOffset + -Math.sin(_angle) * rayon);
			final float markerEndX = (float)(markerEndRadius * Math.cos(_angle) + xCenterOffset);
			final float markerEndY = (float)(yCenterOffset + -Math.sin(_angle) * markerEndRadius);
			this.paint.setStyle(Paint.Style.STROKE);
			final String hexColor = "#6db2ff";
			this.setColorFromHex(hexColor);
			canvas.drawLine(markerStartX, markerStartY, markerEndX, markerEndY, this.paint);

			final double rawLinkAngle = this.planetLongitudes[this.planetOrder[n]] * Math.PI / 180.0 - decal + Math.PI;
			double lineAngle = rawLinkAngle;
			if (lineAngle < 0.0) {
				lineAngle += 6.283185307179586;
			}
			for (; lineAngle > 6.283185307179586; lineAngle -= 6.283185307179586) {
			}
			final double linkDirX = Math.cos(lineAngle);
			final double linkDirY = -Math.sin(lineAngle);
			final float lineEndX = (float) (linkEndRadius * linkDirX
					+ xCenterOffset);
			final float lineEndY = (float) (linkEndRadius * linkDirY
					+ yCenterOffset);
			final float glyphX = (float) (glyphRadius * linkDirX
					+ xCenterOffset);
			final float glyphY = (float) (glyphRadius * linkDirY
					+ yCenterOffset);
			this.canvas.drawLine(markerEndX, markerEndY, lineEndX, lineEndY, this.paint);

			// The planet's index picks its letter from the 22-letter string, so indices must stay
			// at or below 21.
			final int planetIndex = planetOrder[n];
			this.paint.setTypeface(astrologFont);
			this.paint.setTextSize(fontplanetes);
			// Filled in the light color first, then stroked in the dark color as an outline.
			this.paint.setStyle(Paint.Style.FILL);
			this.setColorFromHex(colors[1]);
			canvas.drawText("abcdefghijklmnopqrstuv".substring(planetIndex, (planetIndex + 1)), glyphX, glyphY, this.paint);
			this.paint.setStyle(Paint.Style.STROKE);
			this.setColorFromHex(colors[0]);

			canvas.drawText("abcdefghijklmnopqrstuv".substring(planetIndex, (planetIndex + 1)), glyphX, glyphY, this.paint);
		}

		// House radii at width 1000: rays start at 200, the four angle rays end at 250, and labels
		// sit at 340 or 333.
		final float rayStartRadius = 20.0f * width / 100.0f;
		final float innerLabelRadius = 333.0f * width / 1000.0f;
		final float outerLabelRadius = 340.0f * width / 1000.0f;
		final float rayEndRadius = width * 25.0f / 100.0f;
		// _angle holds the previous house's size in degrees, set at the end of each pass, so
		// cuspAngle sums house sizes from pi at cusp 0; it is not wrapped, and cos and sin take it
		// as it is.
		double _angle = 0.0;
		double cuspAngle = 0.0;
		for (int k = 0; k < 12; k++) {
			if (k == 0) {
				cuspAngle = Math.PI;
			}
			else {
				cuspAngle += _angle * Math.PI / 180.0;
			}

			// Point for rays
			final double rayStartX = rayStartRadius * Math.cos(cuspAngle) + centerX;
			final double rayStartY = centerY + -Math.sin(cuspAngle) * rayStartRadius;

			// Cusps 0, 3, 6 and 9 get long rays; the stroke width of 3 stays set on the shared
			// paint for later drawing until the aspect lines set 1.5.
			if (k == 0 || k == 3 || k == 6 || k == 9) {
				final double rayEndX = rayEndRadius * Math.cos(cuspAngle) + centerX;
				final double rayEndY = centerY + -Math.sin(cuspAngle) * rayEndRadius;

				this.setColorFromHex("#15ffec");
				this.paint.setStrokeWidth(3.0f);
				this.paint.setStyle(Paint.Style.STROKE);
				this.canvas.drawLine((float)rayStartX, (float)rayStartY, (float)rayEndX, (float)rayEndY, this.paint);

				if(k == 0)
				{
					final double outerArrowBaseRadius = 95.0f * rayEndRadius / 100.0f;
					final double arrowBaseX = outerArrowBaseRadius * Math.cos(cuspAngle) + centerX;
					final double arrowBaseY = centerY + -Math.sin(cuspAngle) * outerArrowBaseRadius;

					// Only cusp 0 gets an arrowhead at the ray's outer end: tip at 250/1000 of
					// width, base at 95% of that, 237.5 at width 1000.
					this.drawPointer(cuspAngle, rayEndX, rayEndY, arrowBaseX, arrowBaseY, "#15ffec", true);
				}
			} else {
				// 211/1000 of width is just outside rayStartRadius (200/1000), so these small pointers
				// sit on the inner ring.
				final double innerArrowBaseRadius = 211.0f * width / 1000.0f;
				final double arrowBaseX = innerArrowBaseRadius * Math.cos(cuspAngle) + centerX;
				final double arrowBaseY = centerY + -Math.sin(cuspAngle) * innerArrowBaseRadius;

				this.drawPointer(cuspAngle, rayStartX, rayStartY, arrowBaseX, arrowBaseY, "#40e0d0", false);
			}

			// House size in degrees to the next cusp, with house 12 closing on cusp 0; a negative
			// difference across 0 degrees gets +360. Example: cusps[11] = 350 and cusps[0] = 20
			// give 20 - 350 + 360 = 30.
			if (k == 11) {
				_angle = this.natalChart.cusps[0] - this.natalChart.cusps[11];
			} else {
				_angle = this.natalChart.cusps[k + 1] - this.natalChart.cusps[k];
			}
			if (_angle < 0.0) {
				_angle += 360.0;
			}
			// The label goes at the middle of the house: a 30-degree house starting at pi is
			// labelled at pi plus 15 degrees.
			double labelAngle = _angle / 2.0 * Math.PI / 180.0 + cuspAngle;
			if (labelAngle > 6.283185307179586) {
				labelAngle -= 6.283185307179586;
			}
			double labelX;
			double labelY;
			// Houses 0 to 5 take the 340/1000 radius and houses 6 to 11 the 333/1000 radius.
			if (k < 6) {
				labelX = outerLabelRadius * Math.cos(labelAngle) + centerX;
				labelY = centerY + -Math.sin(labelAngle) * outerLabelRadius;
			} else {
				labelX = innerLabelRadius * Math.cos(labelAngle) + centerX;
				labelY = centerY + -Math.sin(labelAngle) * innerLabelRadius;
			}

			// Centers each label on its point.
			this.paint.setTextAlign(Paint.Align.CENTER);
			this.paint.setTypeface(centuryFont);
			this.paint.setTextSize(fonthabsize);
			final String hexColor = "#aaaaaa";
			this.setColorFromHex(hexColor);
			final String houseString = houseNames[k];
			this.canvas.drawText(houseString, (float) labelX, (float) labelY, this.paint);
		}

		this.paint.setStyle(Paint.Style.STROKE);

		// Each aspect is an int triple of two object indices and an aspect id. Id 1 is skipped,
		// and only pairs whose indices are both 9 or below are drawn.
		int k = 0;
		while (k < this.natalChart.aspects.count) {
			final int[] obj = this.natalChart.aspects.getAspect(k);
			final int aspectId = obj[2];

			if (aspectId == 1) {
				k++;
				continue;
			}
			final int object1 = obj[0];
			final int object2 = obj[1];
			if (object1 <= 9 && object2 <= 9) {
				int dashStyle;
				String aspectHexColor;

				// 1: Solid
				// 2: Short dash
				// 3: Dash

				if (aspectId == 2 || aspectId == 6 || aspectId
						== 10 || aspectId == 11 || aspectId == 12) {
					// Ids 2, 6, 10, 11 and 12 draw solid green; any other id draws red with a
					// 5-on, 12-off dash.
					dashStyle = 1;
					aspectHexColor = "#008000";
				} else {
					dashStyle = 2;
					aspectHexColor = "#ff0000";
				}

				// Both ends sit on the inner disc's edge at the planets' true longitudes, so
				// aspect lines are chords across the inner disc.
				final double aspectStartAngle = this.natalChart.positions[object1] * Math.PI / 180.0 - decal + Math.PI;
				final double aspectStartX = tickMaxRadius * Math.cos(aspectStartAngle) + centerX;
				final double aspectStartY = centerY + -Math.sin(aspectStartAngle) * tickMaxRadius;
				final double aspectEndAngle = this.natalChart.positions[object2] * Math.PI / 180.0 - decal + Math.PI;
				final double aspectEndX = tickMaxRadius * Math.cos(aspectEndAngle) + centerX;
				final double aspectEndY = centerY + -Math.sin(aspectEndAngle) * tickMaxRadius;
				final float startX = (float) aspectStartX;
				final float startY = (float) aspectStartY;
				final float endX = (float) aspectEndX;
				final float endY = (float) aspectEndY;

				this.setColorFromHex(aspectHexColor);
				this.paint.setStrokeWidth(1.5f);
				// The path effect stays on the paint, so a solid aspect clears it after a dashed
				// one.
				if (dashStyle == 1) {
					this.paint.setStyle(Paint.Style.STROKE);
					this.paint.setPathEffect(null);
				}
				else if (dashStyle == 3) {
					this.paint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 0.0f));
				}
				else if (dashStyle == 2) {
					this.paint.setPathEffect(new DashPathEffect(new float[]{5.0f, 12.0f}, 0.0f));
				}
				this.canvas.drawLine(startX, startY, endX, endY, this.paint);
			}
			k++;
		}
		// Cleared so the caption below is not dashed.
		this.paint.setPathEffect(null);

		// revolutionChart.year - natalChart.year + 1, e.g. 40 - 10 + 1 = 31.
		// Locale.ENGLISH keeps the digits ASCII.
		final int number = this.revolutionChart.year - this.natalChart.year + 1;
		final Locale locale = Locale.ENGLISH;
		final String s_infoEvent = String.format(locale, "%s - %02d/%02d/%d à %02dH%02d' - Révolution solaire: %d - %d° année", natalChart.firstName, natalChart.day, natalChart.month, natalChart.year, natalChart.hour, natalChart.minute, revolutionChart.year, number);
		// Caption size is width / 42, 23 at width 1000, and the baseline sits half that (11, by
		// integer division) above the bottom edge.
		final int policeplacedate = (int) (width / 42.0f);
		// Centering on midX relies on Align.CENTER, which the house-label loop left set on the
		// paint.
		final float textX = midX;
		final float textY = height - (policeplacedate / 2);
		this.paint.setTypeface(centuryFont);
		this.paint.setTextSize(policeplacedate);
		// Filled, then stroked in the same color, which thickens the text.
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.rgb(176, 196, 222));
		this.canvas.drawText(s_infoEvent, textX, textY, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
		this.canvas.drawText(s_infoEvent, textX, textY, this.paint);
	}

	/**
	 * No null check here; natalChart, revolutionChart and assets must all be set. The natal
	 * cusps[0] gives decal, so this ring shares the natal wheel's orientation.
	 */
	public final void drawOuterRing(Canvas canvas, float width,
			float height) {
		this.width = width;
		this.height = height;

		centuryFont = Typeface.createFromAsset(assets, "fonts/century.ttf");
		astrologFont = Typeface.createFromAsset(assets, "fonts/astrolog.ttf");

		final double decal = this.natalChart.cusps[0] * Math.PI / 180.0;

		this.canvas = canvas;
		final Paint brush = new Paint();
		this.paint = brush;
		// A fresh Paint, so no style, width or alignment carries over from drawRevolutionWheel.
		this.paint.setAntiAlias(true);

		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2.0f);

		final float midX = width / 2.0f;
		final float midY = height / 2.0f;
		// This ring's inner circle is 35% of width and its outer circle 45%, both drawn as
		// outlines only.
		final float rayon = width * 35.0f / 100.0f;
		final double centerX = midX;
		final double centerY = midY;

		drawDiscOutline(midX, midY, rayon, null, "#9999ff");

		final float outerCircleRadius = width * 45.0f / 100.0f;
		// "#99b" is the short form, read as (0x99, 0x99, 0xbb) = (153, 153, 187).
		drawDiscOutline(midX, midY, outerCircleRadius, null, "#99b");

		final double tickStartRadius = width * 350.0f / 1000.0f;
		final double shortTickEndRadius = 355.0f * width / 1000.0f;
		final double longTickEndRadius = width * 360.0f / 1000.0f;
		this.paint.setColor(Color.rgb(150, 150, 255));
		this.paint.setStrokeWidth(1.0f);
		// One tick per whole degree starting at 350/1000 of width, reaching 360/1000 on multiples
		// of 5 and 355/1000 otherwise; these use plain degree angles with no decal and add sin to
		// y.
		int degree = 0;
		while (degree < 360) {
			double angle = degree * Math.PI / 180.0;
			double tickAngle = angle;
			final double tickStartX = tickStartRadius * Math.cos(tickAngle) + centerX;
			final double tickStartY = centerY + Math.sin(tickAngle) * tickStartRadius;
			double tickEndX;
			double tickEndY;
			if (degree % 5 == 0) {
				angle = degree * Math.PI / 180.0;
				tickAngle = angle;
				tickEndX = longTickEndRadius * Math.cos(tickAngle) + centerX;
				tickEndY = centerY + Math.sin(tickAngle) * longTickEndRadius;
			} else {
				angle = degree * Math.PI / 180.0;
				tickAngle = angle;
				tickEndX = shortTickEndRadius * Math.cos(tickAngle) + centerX;
				tickEndY = centerY + Math.sin(tickAngle) * shortTickEndRadius;
			}
			this.canvas.drawLine((float) tickStartX, (float) tickStartY,
					(float) tickEndX, (float) tickEndY, this.paint);
			degree++;
		}

		final double cuspStartRadius = width * 350.0f / 1000.0f;
		final double labelRadius = 460.0f * width / 1000.0f;
		final double lowerLabelRadius = 470.0f * width / 1000.0f;
		double _angle = 0.0;
		final int tailleplace = (int) (width / 60.0f);
		for (int j = 0; j < 12; j++) {
			// Same longitude - cusps[0] + 180 rule as the natal wheel, done in degrees and
			// brought into 0..360, which the label's half test below needs.
			double cuspDegrees = (this.revolutionChart.cusps[j] + 180.0) - (decal * 180.0 / Math.PI);
			while (cuspDegrees > 360.0) {
				cuspDegrees -= 360.0;
			}
			while (cuspDegrees < 0.0) cuspDegrees += 360.0;
			// Example: a revolution cusp at 250 with natal cusps[0] = 100 gives 250 + 180 - 100 =
			// 330 degrees.
			final double cuspAngle = (cuspDegrees) * Math.PI / 180.0;
			final double cuspStartX = cuspStartRadius * Math.cos(cuspAngle) + centerX;
			final double cuspStartY = centerY + -Math.sin(cuspAngle) * cuspStartRadius;

			// Cusps 0, 3, 6 and 9 get pink rays at width 2 from 350/1000 out to the 460/1000 label
			// radius; cusp 0 also gets an arrowhead with its tip at 460 and base at 446.
			if (j == 0 || j == 3 || j == 6 || j == 9) {
				final double cuspEndRadius = labelRadius;
				final double cuspEndX = cuspEndRadius * Math.cos(cuspAngle) + centerX;
				final double cuspEndY = centerY + -Math.sin(cuspAngle) * cuspEndRadius;
				this.paint.setStrokeWidth(2.0f);
				this.paint.setColor(Color.rgb(251, 7, 126));
				this.canvas.drawLine((float) cuspStartX, (float) cuspStartY,
						(float) cuspEndX, (float) cuspEndY, this.paint);

				if (j == 0) {
					final double outerArrowBaseRadius = width * 446.0f / 1000.0f;
					final double arrowBaseX = outerArrowBaseRadius * Math.cos(cuspAngle) + centerX;
					final double arrowBaseY = centerY + -Math.sin(cuspAngle) * outerArrowBaseRadius;

					this.drawPointer(cuspAngle, cuspEndX, cuspEndY, arrowBaseX, arrowBaseY, "#fb077e", true);
				}
			} else {
				// Other cusps get a small pointer aimed inward, tip at 350/1000 and base at
				// 362/1000.
				final double innerArrowBaseRadius = width * 362.0f / 1000.0f;
				final double arrowBaseX = innerArrowBaseRadius * Math.cos(cuspAngle) + centerX;
				final double arrowBaseY = centerY + -Math.sin(cuspAngle) * innerArrowBaseRadius;
				this.drawPointer(cuspAngle, cuspStartX, cuspStartY, arrowBaseX, arrowBaseY, "#fb077e", false);
			}

			// House size to the next revolution cusp, wrapped by +360 across 0 degrees as in the
			// natal loop.
			if (j == 11) {
				_angle = revolutionChart.cusps[0]
						- revolutionChart.cusps[11];
			} else {
				_angle = revolutionChart.cusps[j + 1]
						- revolutionChart.cusps[j];
			}
			if (_angle < 0.0) {
				_angle += 360.0;
			}
			double labelAngle = _angle / 2.0;
			final double midAngle = labelAngle * Math.PI / 180.0 + cuspAngle;
			labelAngle = midAngle;
			if (labelAngle > 6.283185307179586) {
				labelAngle -= 6.283185307179586;
			}
			double labelX;
			double labelY;
			// A labelAngle above pi lies in the lower half of the screen, since y subtracts sin;
			// those labels go out to 470/1000 instead of 460/1000.
			if (labelAngle > Math.PI) {
				labelX = lowerLabelRadius * Math.cos(labelAngle) + centerX;
				labelY = centerY + -Math.sin(labelAngle) * lowerLabelRadius;
			} else {
				labelX = labelRadius * Math.cos(labelAngle) + centerX;
				labelY = centerY + -Math.sin(labelAngle) * labelRadius;
			}
			this.paint.setTextAlign(Paint.Align.CENTER);
			this.paint.setTypeface(centuryFont);
			this.paint.setTextSize(tailleplace);
			final String hexColor = "#aaaaaa";
			this.setColorFromHex(hexColor);

			final String houseString = houseNames[j];
			final float yPos = (float)labelY;
			final float xPos = (float)labelX;
			this.canvas.drawText(houseString, xPos, yPos, this.paint);
		}

		// Revolution planet radii at width 1000: markers 350 to 375, links to 400, glyphs at 425.
		final double markerStartRadius = 350.0f * width / 1000.0f;
		final double markerEndRadius = 375.0f * width / 1000.0f;
		final double linkEndRadius = 400.0f * width / 1000.0f;
		final double[] positions = this.revolutionChart.positions;
		final AssetManager assets = this.assets;
		final float fontplanetes = 33.0f * width / 1000.0f;
		this.centuryFont = Typeface.createFromAsset(assets,
				"fonts/century.ttf");
		this.astrologFont = Typeface.createFromAsset(this.assets,
				"fonts/astrolog.ttf");
		// The working copy here is a local array sized to positions, so the planet count is not
		// capped at 14; glyph letters still need indices at or below 21.
		final int planetCount = positions.length;
		final double[] array = new double[planetCount];
		final double glyphRingRadius = width * 425.0f / 1000.0f;
		final double glyphRadius = glyphRingRadius;
		final int[] planets = new int[planetCount];
		for (int i = 0; i < planetCount; i++) {
			planets[i] = i;
			array[i] = positions[i];
		}
		// Same index sort as the natal wheel: planets ends up ordered by ascending longitude.
		int outer = 0;

		while (outer < planetCount - 1) {
			int nextOuter = outer + 1;
			int i = nextOuter;
			while (i < planetCount) {
				final double outerLongitude = array[planets[outer]];
				final double innerLongitude = array[planets[i]];
				if (outerLongitude > innerLongitude) {
					final int swapped = planets[outer];
					planets[outer] = planets[i];
					planets[i] = swapped;
				}
				i++;
			}
			outer = nextOuter;
		}
		// Pushes glyph longitudes forward only: a positive gap under 7.5 degrees is widened to
		// 7.5, and the moved planet then feeds the next pair. A negative gap first becomes exactly
		// 7.5. Example: 10 and 13 give d = 3, so the second moves to 13 + 7.5 - 3 = 17.5. Two
		// equal longitudes give d = 0 and skip the while loop.
		for (int n = 0; n < planetCount - 1; n++) {
			double d = array[planets[n + 1]] - array[planets[n]];
			if (d < 0.0) {
				array[planets[n + 1]] = array[planets[n]] + 7.5;
				d = array[planets[n + 1]] - array[planets[n]];
			}
			// One step sets d to 7.5 in exact arithmetic; the counter i stops the loop after five
			// steps.
			int i = 0;
			while (d > 0.0 && d < 7.5) {
				array[planets[n + 1]] = 7.5 - Math.abs(d) + array[planets[n + 1]];
				d = array[planets[n + 1]] - array[planets[n]];
				i++;
				if (i == 5) {
					break;
				}
			}
		}

		for (int j = 0; j < planetCount; j++) {
			// Marker at the true longitude, link end and glyph at the spread one, as on the natal
			// wheel.
			final double rawMarkerAngle = positions[planets[j]] * Math.PI / 180.0 - decal + Math.PI;
			double markerAngle = rawMarkerAngle;
			if (markerAngle < 0.0) {
				markerAngle += 6.283185307179586;
			}
			for (; markerAngle > 6.283185307179586; markerAngle -= 6.283185307179586) {
			}
			final double markerStartX = markerStartRadius * Math.cos(markerAngle) + centerX;
			final double markerStartY = centerY + -Math.sin(markerAngle) * markerStartRadius;
			final double markerEndX = markerEndRadius * Math.cos(markerAngle) + centerX;
			final double markerEndY = centerY + -Math.sin(markerAngle) * markerEndRadius;
			this.paint.setStrokeWidth(1.0f);
			// Very dark marker and link lines at width 1.
			this.paint.setColor(Color.rgb(0, 5, 10));
			this.canvas.drawLine((float) markerStartX, (float) markerStartY,
					(float) markerEndX, (float) markerEndY, this.paint);

			// Draw the line that links the planet with the astral wheel

			final double rawLinkAngle = array[planets[j]] * Math.PI / 180.0 - decal + Math.PI;
			double linkAngle = rawLinkAngle;
			if (linkAngle < 0.0) {
				linkAngle += 6.283185307179586;
			}
			for (; linkAngle > 6.283185307179586; linkAngle -= 6.283185307179586) {
			}
			final double linkEndX = linkEndRadius * Math.cos(linkAngle) + centerX;
			final double linkEndY = centerY + -Math.sin(linkAngle) * linkEndRadius;
			final double glyphX = glyphRadius * Math.cos(linkAngle) + centerX;
			final double glyphY = centerY + -Math.sin(linkAngle) * glyphRadius;
			this.canvas.drawLine((float) markerEndX, (float) markerEndY,
					(float) linkEndX, (float) linkEndY, this.paint);

			// Glyph filled and then stroked in the same pink.
			this.paint.setColor(Color.parseColor("#fb077e"));
			this.paint.setTextSize(fontplanetes);
			this.paint.setTypeface(astrologFont);
			final int planetId = planets[j];
			this.paint.setStyle(Paint.Style.FILL);
			this.setColorFromHex("#fb077e");
			canvas.drawText("abcdefghijklmnopqrstuv".substring(planetId, (planetId + 1)),
					(float) glyphX, (float) glyphY, this.paint);
			this.paint.setStyle(Paint.Style.STROKE);
			this.setColorFromHex("#fb077e");
			canvas.drawText("abcdefghijklmnopqrstuv".substring(planetId, (planetId + 1)),
					(float) glyphX, (float) glyphY, this.paint);
		}
	}

}
