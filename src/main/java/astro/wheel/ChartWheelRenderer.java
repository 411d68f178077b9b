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
 * Draws a natal wheel and a surrounding revolution ring onto a caller's Canvas. Every helper draws
 * through the canvas and paint fields, so drawRevolutionWheel or drawOuterRing must run first;
 * each call replaces paint with a new Paint.
 */
public final class ChartWheelRenderer {
	public ChartData revolutionChart;
	public ChartData natalChart = null;

	public AssetManager assets = null;

	public float width;

	public float height;

	public Typeface centuryFont;
	public Typeface astrologFont;
	public Paint paint;
	public Canvas canvas;

	/**
	 * Indexed by planet, so natalChart.positions may hold at most 14 entries. These arrays are
	 * refilled on every call.
	 */
	public final double[] planetLongitudes = new double[14];
	public final int[] planetOrder = new int[14];

	public final String[] houseNames;

	public ChartWheelRenderer(Application app) {
		Resources resources = app.getResources();
		resources.getStringArray(R.array.planetes);
		// Indexed 0..11 by both draw methods, so the array needs at least 12 entries.
		String[] maisons = resources.getStringArray(R.array.maisons);
		houseNames = maisons;
	}

	/**
	 * Base-16 accumulation, e.g. "1F" gives 1*16 + 15 = 31. A character outside 0-9/A-F adds
	 * indexOf's -1 instead of throwing. More than 7 digits can overflow int.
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
	 * An optional fill is drawn first so the stroke stays visible on top of it. A null fillColor
	 * draws the outline only. This leaves paint in STROKE style.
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
		// Screen y grows downward and callers place points at (cos a, -sin a). The slope of the
		// radius is therefore tan(pi - angle), hence startAngle. The two sides sit pi/6 (30
		// degrees) either side of it.
		final double[] line1angles = new double[] {
				startAngle + 0.5235987755982988,
				startAngle - 0.5235987755982988
		};

		final double[] line1slopes = new double[2];
		final double[] line1coefs = new double[2];
		for (int i = 0; i < line1angles.length; i++) {
			final double cAngle = line1angles[i];
			double angleFinal = cAngle;
			if (flipHalf) {
				angleFinal = cAngle + Math.PI;
			}
			// Each side is kept as y = c1*x + c0 through the tip. An angle whose cosine is 0 makes
			// tan huge, so the line is nearly vertical.
			final double c1 = Math.tan(angleFinal);
			final double c0 = pointY - c1 * pointX;
			line1slopes[i] = c1;
			line1coefs[i] = c0;
		}

		// The base line is perpendicular to the radius (slope angle + pi/2) and passes through
		// (lineStartX, lineStartY).
		final double line2angle = startAngle + 1.5707963267948966;
		final double line2c1 = Math.tan(line2angle);
		final double line2c0 = lineStartY - line2c1 * lineStartX;

		final double[] intersectionsX = new double[line1coefs.length];
		final double[] intersectionsY = new double[line1coefs.length];

		for (int i = 0; i < line1coefs.length; i++) {
			final double line1c0 = line1coefs[i];
			final double line1c1 = line1slopes[i];
			// Solving c0a + c1a*x = c0b + c1b*x gives x = (c0a - c0b) / (c1b - c1a). Equal slopes
			// divide by zero.
			final double x = (line1c0 - line2c0) / (line2c1 - line1c1);
			intersectionsX[i] = x;
			final double value = line1c0 + line1c1 * x;
			intersectionsY[i] = value;
		}

		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Color.parseColor is used here, not setColorFromHex, so fillHex must be a format Android
		// accepts.
		this.paint.setColor(Color.parseColor(fillHex));
		final Path path = new Path();
		path.moveTo((float) pointX, (float) pointY);
		path.lineTo((float) intersectionsX[0], (float) intersectionsY[0]);
		path.lineTo((float) intersectionsX[1], (float) intersectionsY[1]);
		path.lineTo((float) pointX, (float) pointY);
		this.canvas.drawPath(path, this.paint);
	}

	/**
	 * Only the 7-character and 4-character forms are handled. Any other length leaves the paint
	 * color unchanged. Alpha is always 255.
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

			this.paint.setARGB(255, red * 17, green * 17, blue * 17);
		}
	}

	/**
	 * Draws radial ticks from innerRadius to outerRadius every angleStep radians, starting at
	 * startAngle. Angles are in radians with y = +sin, so they run clockwise on screen.
	 */
	public final void drawTickCircle(final float centerX,
			final float centerY,
			final double innerRadius,
			final double outerRadius,
			final double angleStep,
			final double startAngle) {

		double endAngle = startAngle + 6.283185307179586;
		double angle = startAngle;
		// With <= the end angle itself can be reached, so the tick at startAngle may be drawn
		// twice, once at each end.
		while (angle <= endAngle) {
			double cosAngle = Math.cos(angle) * innerRadius;
			double sinAngle = Math.sin(angle) * innerRadius;
			double startCircleX = cosAngle + centerX;
			double startCircleY = sinAngle + centerY;
			double cosAngle2 = Math.cos(angle) * outerRadius;
			double sinAngle2 = Math.sin(angle) * outerRadius;
			double endCircleX = cosAngle2 + centerX;
			double endCircleY = sinAngle2 + centerY;
			canvas.drawLine((float) startCircleX, (float) startCircleY, (float) endCircleX, (float) endCircleY, this.paint);
			angle = angleStep + angle;
		}
	}

	/**
	 * Nothing is drawn unless natalChart is set. revolutionChart and assets must also be set,
	 * because both are read unguarded below.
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

		// Sizes scale with width. For width 1000 these are 50, 35 and 16 (1000/60 truncated).
		final int fonthoroscope = (int) (50.0f * width / 1000.0f);
		final int fontplanetes = (int) (35.0f * width / 1000.0f);
		final int fonthabsize = (int) (width / 60.0f);
		final float cornerRadiusX = width * 6.0f / 1000.0f;
		final float cornerRadiusY = height * 6.0f / 1000.0f;
		this.paint.setStyle(Paint.Style.STROKE);
		setColorFromHex("#444");
		this.canvas.drawRoundRect(rectf, cornerRadiusX, cornerRadiusY, this.paint);

		final float x1 = width / 2.0f;
		final float y = height / 2.0f;
		final float rayon = width * 20.0f / 100.0f;
		final double centerX = x1;
		final double centerY = y;

		final int[] xPoints = new int[12];
		final int[] yPoints = new int[12];

		double angle = 180.0;
		int i = 0;
		// Walks the cusps from 180 degrees by adding the gap to the previous cusp. A single wrap
		// into [0, 360) is applied per step.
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
			// Each branch intersects the ray with one canvas edge. The 45-degree splits land on
			// the corners only when width equals height.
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

			xPoints[i] = (int)borderX;
			yPoints[i] = (int)borderY;
			i++;
		}

		// The shade steps 80, 90, 100 and then resets every third sector. This gives
		// rgb(60,80,140), (70,90,150), (80,100,160) repeating four times.
		int color = 80;
		int sector = 0;
		while (sector < 12) {
			final Path path = new Path();
			path.moveTo(x1, y);

			// Line from the center to the sector's first border point.
			path.lineTo(xPoints[sector], yPoints[sector]);

			// Add the canvas corner when the sector spans one.
			double extraX;
			double extraY;
			if (sector == 11) {
				extraX = xPoints[0];
				extraY = yPoints[0];
			} else {
				extraX = xPoints[(sector + 1)];
				extraY = yPoints[(sector + 1)];
			}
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
			path.lineTo(x1, y);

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


		drawDiscOutline(x1, y, rayon, "#6db2ff", "#000000");
		final float tickMaxRadius = width * 11.0f / 100.0f;
		drawDiscOutline(x1, y, rayon, "#003252", "#6db2ff");

		this.paint.setStyle(Paint.Style.FILL);
		setColorFromHex("#6db2ff");
		this.canvas.drawCircle(x1, y, tickMaxRadius, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);

		// Steps of pi/6, 5 degrees and 10 degrees, all offset by decal so the ticks turn with the
		// chart.
		drawTickCircle(x1, y, tickMaxRadius, rayon, 0.5235987755982988, decal);
		drawTickCircle(x1, y, tickMaxRadius, tickMaxRadius - (tickMaxRadius / 20.0f), 0.08726646259971647, decal);
		float shortTickRadius = tickMaxRadius - (tickMaxRadius / 12.0f);
		drawTickCircle(x1, y, tickMaxRadius, shortTickRadius, 0.17453292519943295, decal);

		// The ring sits 33% of the way from tickMaxRadius to rayon. For width 1000: 200 - 90*0.67
		// = 139.7.
		final float rayon33 = rayon - ((rayon - tickMaxRadius) * 67.0F / 100.0F);
		int signCounter = 0;
		for (int sign = 0; sign < 12; sign++) {
			final double signIndex = sign;
			// Signs step back 30 degrees each. A single +2*pi keeps the angle non-negative for the
			// offsets used here.
			double angle3 = decal + 2.6529004630313806 - signIndex * 0.5235987755982988;
			if (angle3 < 0.0) {
				angle3 += 6.283185307179586;
			}
			final double px = rayon33 * Math.cos(angle3) + centerX;
			final double py = Math.sin(angle3) * rayon33 + centerY;
			final int ascendant = ((int) this.natalChart.cusps[0]);

			// Degrees for canvas.rotate, which turn the glyph around its own anchor. Only one wrap
			// is applied each way.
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
			this.canvas.save();
			this.canvas.rotate(signRotation, (float) px, (float) py);
			this.paint.setStyle(Paint.Style.STROKE);
			final float _px = (float)px;
			final float _py = (float)py;
			// The sign index picks one letter of the string drawn in astrologFont, so it must stay
			// below 16. A dark outline is drawn first, then the fill on the same spot.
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

		final double rayon55 = 220.0f * width / 1000.0f;
		final double rayon56 = 260.0f * width / 1000.0f;
		final double rayon57 = width * 290.0f / 1000.0f;
		final int xCenterOffset = (int)centerX;
		final int yCenterOffset = (int)centerY;
		final String[] colors = {
				"#00655f",
				"#15ffec"
		};
		final double[] positions = this.natalChart.positions;
		final int length = positions.length;
		final int length2 = positions.length;
		for (int planet = 0; planet < length2; planet++) {
			this.planetLongitudes[planet] = this.natalChart.positions[planet];
			this.planetOrder[planet] = planet;
		}
		// Exchange sort of indices by longitude. The longitudes themselves keep their slots.
		int outer = 0;
		while (outer < length2 - 1) {
			final int j2 = outer + 1;
			int inner = j2;
			while (inner < length2) {
				if (this.planetLongitudes[this.planetOrder[outer]] > this.planetLongitudes[this.planetOrder[inner]]) {
					final int swapped = this.planetOrder[outer];
					this.planetOrder[outer] = this.planetOrder[inner];
					this.planetOrder[inner] = swapped;
				}
				inner++;
			}
			outer = j2;
		}
		// Spreads neighbours closer than 7 degrees so labels do not overlap. Only planetLongitudes
		// moves; positions keep the true values. For example, 10 and 12 become 6.5 and 15.5.
		for (int i1 = 0; i1 < length2 - 1; i1++) {
			double d1 = this.planetLongitudes[this.planetOrder[i1 + 1]] - this.planetLongitudes[this.planetOrder[i1]];
			double d2 = i1 == 0 ? 0.0 : (this.planetLongitudes[this.planetOrder[i1]] - this.planetLongitudes[this.planetOrder[i1 - 1]]);
			if (d1 < 0.0 || d1 >= 7.0) {
				if (d1 < 0.0) {
					this.planetLongitudes[this.planetOrder[i1 + 1]] = this.planetLongitudes[this.planetOrder[i1]] + 7.0;
				}
			}
			else {
				if (d2 > 14.0) {
					this.planetLongitudes[this.planetOrder[i1]] = this.planetLongitudes[this.planetOrder[i1]] - 7.0;
				} else {
					this.planetLongitudes[this.planetOrder[i1]] = this.planetLongitudes[this.planetOrder[i1]] - 3.5;
					this.planetLongitudes[this.planetOrder[i1 + 1]] = this.planetLongitudes[this.planetOrder[i1 + 1]] + 3.5;
					// Resetting to 0 rescans from index 1 after the loop increment, because a
					// spread can close the gap to the previous pair.
					i1 = 0;
				}
			}
		}

		for (int n = 0; n < length; n++) {
			// The marker uses the true position, while the link and glyph use the spread value, so
			// the link line bends. The angle starts in (-pi, 3*pi), so one +2*pi plus the subtract
			// loop brings it into [0, 2*pi].
			final double angle4 = positions[planetOrder[n]] * Math.PI / 180.0 - decal + Math.PI;
			double _angle = angle4;
			if (_angle < 0.0) {
				_angle += 6.283185307179586;
			}
			for (; _angle > 6.283185307179586; _angle -= 6.283185307179586) {
			}
			final float markerStartX = (float)(rayon * Math.cos(_angle) + xCenterOffset);
			final float markerStartY = (float)(yCenterOffset + -Math.sin(_angle) * rayon);
			final float markerEndX = (float)(rayon55 * Math.cos(_angle) + xCenterOffset);
			final float markerEndY = (float)(yCenterOffset + -Math.sin(_angle) * rayon55);
			this.paint.setStyle(Paint.Style.STROKE);
			final String hexColor = "#6db2ff";
			this.setColorFromHex(hexColor);
			canvas.drawLine(markerStartX, markerStartY, markerEndX, markerEndY, this.paint);

			final double angle5 = this.planetLongitudes[this.planetOrder[n]] * Math.PI / 180.0 - decal + Math.PI;
			double lineAngle = angle5;
			if (lineAngle < 0.0) {
				lineAngle += 6.283185307179586;
			}
			for (; lineAngle > 6.283185307179586; lineAngle -= 6.283185307179586) {
			}
			final double cosAngle2 = Math.cos(lineAngle);
			final double sinAngle2 = -Math.sin(lineAngle);
			final float lineEndX = (float) (rayon56 * cosAngle2
					+ xCenterOffset);
			final float lineEndY = (float) (rayon56 * sinAngle2
					+ yCenterOffset);
			final float lineEnd2X = (float) (rayon57 * cosAngle2
					+ xCenterOffset);
			final float lineEnd2Y = (float) (rayon57 * sinAngle2
					+ yCenterOffset);
			this.canvas.drawLine(markerEndX, markerEndY, lineEndX, lineEndY, this.paint);

			final int planetIndex = planetOrder[n];
			this.paint.setTypeface(astrologFont);
			this.paint.setTextSize(fontplanetes);
			this.paint.setStyle(Paint.Style.FILL);
			this.setColorFromHex(colors[1]);
			canvas.drawText("abcdefghijklmnopqrstuv".substring(planetIndex, (planetIndex + 1)), lineEnd2X, lineEnd2Y, this.paint);
			this.paint.setStyle(Paint.Style.STROKE);
			this.setColorFromHex(colors[0]);

			canvas.drawText("abcdefghijklmnopqrstuv".substring(planetIndex, (planetIndex + 1)), lineEnd2X, lineEnd2Y, this.paint);
		}

		final float rayon60 = 20.0f * width / 100.0f;
		final float rayon61 = 333.0f * width / 1000.0f;
		final float rayon62 = 340.0f * width / 1000.0f;
		final float rayon63 = width * 25.0f / 100.0f;
		double _angle = 0.0;
		double angle6 = 0.0;
		for (int k = 0; k < 12; k++) {
			if (k == 0) {
				angle6 = Math.PI;
			}
			else {
				angle6 += _angle * Math.PI / 180.0;
			}

			// Point for rays
			final double rayStartX = rayon60 * Math.cos(angle6) + centerX;
			final double rayStartY = centerY + -Math.sin(angle6) * rayon60;

			// Houses 0, 3, 6 and 9 get long rays. The stroke width 3 stays on the shared paint
			// until the aspect section sets 1.5.
			if (k == 0 || k == 3 || k == 6 || k == 9) {
				final double rayEndX = rayon63 * Math.cos(angle6) + centerX;
				final double rayEndY = centerY + -Math.sin(angle6) * rayon63;

				this.setColorFromHex("#15ffec");
				this.paint.setStrokeWidth(3.0f);
				this.paint.setStyle(Paint.Style.STROKE);
				this.canvas.drawLine((float)rayStartX, (float)rayStartY, (float)rayEndX, (float)rayEndY, this.paint);

				if(k == 0)
				{
					final double rayon68 = 95.0f * rayon63 / 100.0f;
					final double arrowBaseX = rayon68 * Math.cos(angle6) + centerX;
					final double arrowBaseY = centerY + -Math.sin(angle6) * rayon68;

					// Only house 0 gets an outward pointer at the tip of its ray. The other houses
					// get an inward one at the inner circle.
					this.drawPointer(angle6, rayEndX, rayEndY, arrowBaseX, arrowBaseY, "#15ffec", true);
				}
			} else {
				// 211/1000 of width is just outside rayon60 (200/1000), so these small pointers
				// sit on the inner ring.
				final double rayon68 = 211.0f * width / 1000.0f;
				final double arrowBaseX = rayon68 * Math.cos(angle6) + centerX;
				final double arrowBaseY = centerY + -Math.sin(angle6) * rayon68;

				this.drawPointer(angle6, rayStartX, rayStartY, arrowBaseX, arrowBaseY, "#40e0d0", false);
			}

			// The house width wraps once through 360. It feeds both the label midpoint and the
			// next cusp angle.
			if (k == 11) {
				_angle = this.natalChart.cusps[0] - this.natalChart.cusps[11];
			} else {
				_angle = this.natalChart.cusps[k + 1] - this.natalChart.cusps[k];
			}
			if (_angle < 0.0) {
				_angle += 360.0;
			}
			// The label goes halfway across the house. Houses 0-5 use radius 340/1000 and houses
			// 6-11 use 333/1000.
			double angle7 = _angle / 2.0 * Math.PI / 180.0 + angle6;
			if (angle7 > 6.283185307179586) {
				angle7 -= 6.283185307179586;
			}
			double labelX;
			double labelY;
			if (k < 6) {
				labelX = rayon62 * Math.cos(angle7) + centerX;
				labelY = centerY + -Math.sin(angle7) * rayon62;
			} else {
				labelX = rayon61 * Math.cos(angle7) + centerX;
				labelY = centerY + -Math.sin(angle7) * rayon61;
			}

			this.paint.setTextAlign(Paint.Align.CENTER);
			this.paint.setTypeface(centuryFont);
			this.paint.setTextSize(fonthabsize);
			final String hexColor = "#aaaaaa";
			this.setColorFromHex(hexColor);
			final String houseString = houseNames[k];
			this.canvas.drawText(houseString, (float) labelX, (float) labelY, this.paint);
		}

		this.paint.setStyle(Paint.Style.STROKE);

		int k = 0;
		// Aspect id 1 is skipped, and so is any pair with an object index above 9. Line ends sit
		// on the tickMaxRadius circle at the true positions.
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
					dashStyle = 1;
					aspectHexColor = "#008000";
				} else {
					dashStyle = 2;
					aspectHexColor = "#ff0000";
				}

				final double angle8 = this.natalChart.positions[object1] * Math.PI / 180.0 - decal + Math.PI;
				final double aspectStartX = tickMaxRadius * Math.cos(angle8) + centerX;
				final double aspectStartY = centerY + -Math.sin(angle8) * tickMaxRadius;
				final double angle9 = this.natalChart.positions[object2] * Math.PI / 180.0 - decal + Math.PI;
				final double aspectEndX = tickMaxRadius * Math.cos(angle9) + centerX;
				final double aspectEndY = centerY + -Math.sin(angle9) * tickMaxRadius;
				final float startX = (float) aspectStartX;
				final float startY = (float) aspectStartY;
				final float endX = (float) aspectEndX;
				final float endY = (float) aspectEndY;

				this.setColorFromHex(aspectHexColor);
				this.paint.setStrokeWidth(1.5f);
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
		this.paint.setPathEffect(null);

		// revolutionChart.year - natalChart.year + 1, e.g. 40 - 10 + 1 = 31.
		// Locale.ENGLISH keeps the digits ASCII.
		final int number = this.revolutionChart.year - this.natalChart.year + 1;
		final Locale locale = Locale.ENGLISH;
		final String s_infoEvent = String.format(locale, "%s - %02d/%02d/%d à %02dH%02d' - Révolution solaire: %d - %d° année", natalChart.firstName, natalChart.day, natalChart.month, natalChart.year, natalChart.hour, natalChart.minute, revolutionChart.year, number);
		final int policeplacedate = (int) (width / 42.0f);
		// Centering on x1 relies on Align.CENTER, which the house-label loop left set on the
		// paint.
		final float textX = x1;
		final float textY = height - (policeplacedate / 2);
		this.paint.setTypeface(centuryFont);
		this.paint.setTextSize(policeplacedate);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.rgb(176, 196, 222));
		this.canvas.drawText(s_infoEvent, textX, textY, this.paint);
		this.paint.setStyle(Paint.Style.STROKE);
		// Stroking the same text after filling it thickens the glyphs.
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
		this.paint.setAntiAlias(true);

		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2.0f);

		final float x1 = width / 2.0f;
		final float y = height / 2.0f;
		final float rayon = width * 35.0f / 100.0f;
		final double centerX = x1;
		final double centerY = y;

		drawDiscOutline(x1, y, rayon, null, "#9999ff");

		final float rayon1 = width * 45.0f / 100.0f;
		drawDiscOutline(x1, y, rayon1, null, "#99b");

		final double rayon2 = width * 350.0f / 1000.0f;
		final double rayon14 = 355.0f * width / 1000.0f;
		final double rayon7 = width * 360.0f / 1000.0f;
		this.paint.setColor(Color.rgb(150, 150, 255));
		this.paint.setStrokeWidth(1.0f);
		// One tick per degree starting at 0, not offset by decal. Every fifth tick reaches
		// 360/1000 of width instead of 355/1000.
		int degree = 0;
		while (degree < 360) {
			double angle = degree * Math.PI / 180.0;
			double angle2 = angle;
			final double tickStartX = rayon2 * Math.cos(angle2) + centerX;
			final double tickStartY = centerY + Math.sin(angle2) * rayon2;
			double tickEndX;
			double tickEndY;
			if (degree % 5 == 0) {
				angle = degree * Math.PI / 180.0;
				angle2 = angle;
				tickEndX = rayon7 * Math.cos(angle2) + centerX;
				tickEndY = centerY + Math.sin(angle2) * rayon7;
			} else {
				angle = degree * Math.PI / 180.0;
				angle2 = angle;
				tickEndX = rayon14 * Math.cos(angle2) + centerX;
				tickEndY = centerY + Math.sin(angle2) * rayon14;
			}
			this.canvas.drawLine((float) tickStartX, (float) tickStartY,
					(float) tickEndX, (float) tickEndY, this.paint);
			degree++;
		}

		final double rayon3 = width * 350.0f / 1000.0f;
		final double rayon4 = 460.0f * width / 1000.0f;
		final double rayon6 = 470.0f * width / 1000.0f;
		double _angle = 0.0;
		final int tailleplace = (int) (width / 60.0f);
		for (int j = 0; j < 12; j++) {
			// Same longitude - cusps[0] + 180 rule as the natal wheel, done in degrees and
			// brought into 0..360, which the label's half test below needs.
			double angle2 = (this.revolutionChart.cusps[j] + 180.0) - (decal * 180.0 / Math.PI);
			while (angle2 > 360.0) {
				angle2 -= 360.0;
			}
			while (angle2 < 0.0) angle2 += 360.0;
			final double angle3 = (angle2) * Math.PI / 180.0;
			final double cuspStartX = rayon3 * Math.cos(angle3) + centerX;
			final double cuspStartY = centerY + -Math.sin(angle3) * rayon3;

			if (j == 0 || j == 3 || j == 6 || j == 9) {
				final double rayon5 = rayon4;
				final double cuspEndX = rayon5 * Math.cos(angle3) + centerX;
				final double cuspEndY = centerY + -Math.sin(angle3) * rayon5;
				this.paint.setStrokeWidth(2.0f);
				this.paint.setColor(Color.rgb(251, 7, 126));
				this.canvas.drawLine((float) cuspStartX, (float) cuspStartY,
						(float) cuspEndX, (float) cuspEndY, this.paint);

				if (j == 0) {
					final double rayon16 = width * 446.0f / 1000.0f;
					final double arrowBaseX = rayon16 * Math.cos(angle3) + centerX;
					final double arrowBaseY = centerY + -Math.sin(angle3) * rayon16;

					this.drawPointer(angle3, cuspEndX, cuspEndY, arrowBaseX, arrowBaseY, "#fb077e", true);
				}
			} else {
				final double rayon5 = width * 362.0f / 1000.0f;
				final double arrowBaseX = rayon5 * Math.cos(angle3) + centerX;
				final double arrowBaseY = centerY + -Math.sin(angle3) * rayon5;
				this.drawPointer(angle3, cuspStartX, cuspStartY, arrowBaseX, arrowBaseY, "#fb077e", false);
			}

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
			double angle8 = _angle / 2.0;
			final double angle9 = angle8 * Math.PI / 180.0 + angle3;
			angle8 = angle9;
			if (angle8 > 6.283185307179586) {
				angle8 -= 6.283185307179586;
			}
			double labelX;
			double labelY;
			// Labels in the lower half (angle above pi) sit at 470/1000 of width, the others at
			// 460/1000.
			if (angle8 > Math.PI) {
				labelX = rayon6 * Math.cos(angle8) + centerX;
				labelY = centerY + -Math.sin(angle8) * rayon6;
			} else {
				labelX = rayon4 * Math.cos(angle8) + centerX;
				labelY = centerY + -Math.sin(angle8) * rayon4;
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

		final double rayon10 = 350.0f * width / 1000.0f;
		final double rayon8 = 375.0f * width / 1000.0f;
		final double rayon9 = 400.0f * width / 1000.0f;
		final double[] positions = this.revolutionChart.positions;
		final AssetManager assets = this.assets;
		final float fontplanetes = 33.0f * width / 1000.0f;
		this.centuryFont = Typeface.createFromAsset(assets,
				"fonts/century.ttf");
		this.astrologFont = Typeface.createFromAsset(this.assets,
				"fonts/astrolog.ttf");
		final int length1 = positions.length;
		final double[] array = new double[length1];
		final double rayon21 = width * 425.0f / 1000.0f;
		final double rayon22 = rayon21;
		final int[] planets = new int[length1];
		// Spacing works on a local copy, so positions keep the true longitudes for the markers.
		for (int i = 0; i < length1; i++) {
			planets[i] = i;
			array[i] = positions[i];
		}
		int i3 = 0;

		while (i3 < length1 - 1) {
			int i2 = i3 + 1;
			int i = i2;
			while (i < length1) {
				final double d = array[planets[i3]];
				final double d2 = array[planets[i]];
				if (d > d2) {
					final int swapped = planets[i3];
					planets[i3] = planets[i];
					planets[i] = swapped;
				}
				i++;
			}
			i3 = i2;
		}
		// Neighbours closer than 7.5 degrees are pushed forward to exactly 7.5 apart. For example,
		// a gap of 2 adds 5.5. The loop is capped at 5 passes.
		for (int n = 0; n < length1 - 1; n++) {
			double d = array[planets[n + 1]] - array[planets[n]];
			if (d < 0.0) {
				array[planets[n + 1]] = array[planets[n]] + 7.5;
				d = array[planets[n + 1]] - array[planets[n]];
			}
			int i = 0;
			// d > 0 means planets at exactly the same longitude are not separated.
			while (d > 0.0 && d < 7.5) {
				array[planets[n + 1]] = 7.5 - Math.abs(d) + array[planets[n + 1]];
				d = array[planets[n + 1]] - array[planets[n]];
				i++;
				if (i == 5) {
					break;
				}
			}
		}

		for (int j = 0; j < length1; j++) {
			final double angle2 = positions[planets[j]] * Math.PI / 180.0 - decal + Math.PI;
			double angle8 = angle2;
			if (angle8 < 0.0) {
				angle8 += 6.283185307179586;
			}
			for (; angle8 > 6.283185307179586; angle8 -= 6.283185307179586) {
			}
			final double markerStartX = rayon10 * Math.cos(angle8) + centerX;
			final double markerStartY = centerY + -Math.sin(angle8) * rayon10;
			final double markerEndX = rayon8 * Math.cos(angle8) + centerX;
			final double markerEndY = centerY + -Math.sin(angle8) * rayon8;
			this.paint.setStrokeWidth(1.0f);
			this.paint.setColor(Color.rgb(0, 5, 10));
			this.canvas.drawLine((float) markerStartX, (float) markerStartY,
					(float) markerEndX, (float) markerEndY, this.paint);

			// Draw the line that links the planet with the astral wheel

			final double angle9 = array[planets[j]] * Math.PI / 180.0 - decal + Math.PI;
			// The link runs from the true-position marker to the spread position at 400/1000 of
			// width. The glyph sits at 425/1000 on the same spread angle.
			double angle3 = angle9;
			if (angle3 < 0.0) {
				angle3 += 6.283185307179586;
			}
			for (; angle3 > 6.283185307179586; angle3 -= 6.283185307179586) {
			}
			final double linkEndX = rayon9 * Math.cos(angle3) + centerX;
			final double linkEndY = centerY + -Math.sin(angle3) * rayon9;
			final double glyphX = rayon22 * Math.cos(angle3) + centerX;
			final double glyphY = centerY + -Math.sin(angle3) * rayon22;
			this.canvas.drawLine((float) markerEndX, (float) markerEndY,
					(float) linkEndX, (float) linkEndY, this.paint);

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
