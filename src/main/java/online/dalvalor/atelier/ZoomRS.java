/*
 * Parses two colon-separated intent strings, one for a person and one for a revolution moment,
 * computes both charts with ChartCalculator using the same house system, and draws the result onto
 * a square bitmap whose side is the smaller screen dimension. When type_rev is 1, a
 * ChartWheelRenderer draws the bitmap. Otherwise the method paints everything itself through one
 * ChartRenderer: background house wedges, rings, sign glyphs, spread-out body glyphs, house axes
 * and labels, aspect lines and a title. That renderer's canvas and Paint are shared by every step,
 * so each step sets the color, style and typeface it needs. The bitmap is shown in an
 * ImageZoomView driven by a ZoomState that is shared with a ZoomTouchListener. Back returns the
 * launching intent with a result code, and destroy releases the bitmap and detaches the listeners.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;

import java.util.Locale;

import app.almanac.ChartRenderer;

import online.dalvalor.zoom.ImageZoomView;

import astro.wheel.ChartWheelRenderer;

import online.dalvalor.zoom.ZoomState;
import online.dalvalor.zoom.ZoomTouchListener;

// Classe d'affichage de la carte RS ou RL

public class ZoomRS extends Activity {
    /**
     * Displays bitmap; its touch listener is cleared again in onDestroy.
     */
    public ImageZoomView zoomView;
    /**
     * Zoom and pan state shared by zoomView and the touch listener; reset to zoom 1 at the end of
     * onCreate and stripped of observers in onDestroy.
     */
    public ZoomState zoomState;
    /**
     * Square ARGB chart image drawn once in onCreate and recycled in onDestroy, after which
     * nothing may draw it.
     */
    public Bitmap bitmap;
    /** Called when the activity is first created. */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom);
        
		final Intent intent = getIntent();	
		final Application app = getApplication();
		
		final String title = intent.getStringExtra("title");
    	setTitle(title);
		
		// House system code, default 1 when the extra is absent, forwarded unchanged to both
		// calculations.
		final int houseSystem = intent.getIntExtra("type_domification", 1);
		// Only 1 selects the ChartWheelRenderer branch; any other value takes the hand-drawn
		// branch.
		final int returnType = intent.getIntExtra("type_rev", 1);
		intent.getIntExtra("type_natif", 1);

        // Expected as colon-separated fields: 0-4 day, month, year, hour, minute as ints; 6-9
        // latitude, longitude, UTC offset, DST offset as doubles; 10 first name; 11 sex. Field 5
        // is not read. Commas become dots first so decimal commas parse, e.g. "48,85" gives 48.85.
        // A null extra or fewer than 12 fields throws.
        final String personText = intent.getStringExtra("perso");
		final String[] personFields = personText.replaceAll(",", ".").split(":");
		final ChartData personData = new ChartData();
		// Bad int fields quietly become 0 through parseIntOrZero, whereas a bad double field below
		// throws NumberFormatException.
		personData.day = parseIntOrZero(personFields[0]);
		personData.month = parseIntOrZero(personFields[1]);
		personData.year = parseIntOrZero(personFields[2]);
		personData.hour = parseIntOrZero(personFields[3]);
		personData.minute = parseIntOrZero(personFields[4]);
		personData.latitude = Double.parseDouble(personFields[6]);
		personData.longitude = Double.parseDouble(personFields[7]);
		personData.utcOffset = Double.parseDouble(personFields[8]);
		personData.dstOffset = Double.parseDouble(personFields[9]);
		personData.firstName = personFields[10];
		personData.sex = personFields[11];
		
		// On affiche un titre en fonction de type de carte, RS ou RL
 		CharSequence chartTitle;
		// Replaces the window title set from the "title" extra above.
		if(returnType == 1) { // Solaire
		    chartTitle = app.getText(R.string.id_carte_rs); 
		} else {
		    chartTitle = app.getText(R.string.id_carte_rl); 
		}
		setTitle(chartTitle);

        // Same layout as "perso", but only fields 0-9 are read, so at least 10 fields are
        // required. Both branches split on ':'; the comma replacement only affects the double
        // fields.
        final String returnText = intent.getStringExtra("perso_rs");
		String[] returnFields = null;
		if ( returnText.contains(",") ) {
		    final String returnDotted = returnText.replaceAll(",", ".");
		    returnFields = returnDotted.split(":");
		} else {
		    returnFields = returnText.split(":");
		}
		
		final ChartData rsData = new ChartData();
		rsData.day = parseIntOrZero(returnFields[0]);
		rsData.month = parseIntOrZero(returnFields[1]);
		rsData.year = parseIntOrZero(returnFields[2]);
		rsData.hour = parseIntOrZero(returnFields[3]);
		rsData.minute = parseIntOrZero(returnFields[4]);
		rsData.latitude = Double.parseDouble(returnFields[6]);
		rsData.longitude = Double.parseDouble(returnFields[7]);
		rsData.utcOffset = Double.parseDouble(returnFields[8]);
		rsData.dstOffset = Double.parseDouble(returnFields[9]);
		
		int width;
		int height;
        // Square side is the smaller screen dimension: 1080×2340 portrait and 2340×1080 landscape
        // both give 1080×1080.
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int ecranLargeur = metrics.widthPixels;
        int ecranHauteur = metrics.heightPixels;
        
        if (ecranLargeur > ecranHauteur) {
        	height = ecranHauteur;
            width = height;
        } else {
        	width = ecranLargeur;
            height = width;
        }
        
        AssetManager assetManager = getAssets();

        zoomState = new ZoomState();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);

        // Houses and planets on, extras off. First name and sex are not arguments of calculate, so
        // they are copied onto the result afterwards.
        ChartCalculator natalCalculator = new ChartCalculator(app);
		natalCalculator.computeHouses = true;
		natalCalculator.computePlanets = true;
		natalCalculator.computeExtras = false;
        natalCalculator.calculate(personData.day, personData.month, personData.year, personData.hour, personData.minute, personData.latitude, personData.longitude, personData.utcOffset, personData.dstOffset, houseSystem, false);
        ChartData natalData = natalCalculator.chart;
        natalData.firstName = personData.firstName;
        natalData.sex = personData.sex;
        ChartCalculator revolutionCalculator = new ChartCalculator(app);
		revolutionCalculator.computeHouses = true;
		revolutionCalculator.computePlanets = true;
		revolutionCalculator.computeExtras = false;
        revolutionCalculator.calculate(rsData.day, rsData.month, rsData.year, rsData.hour, rsData.minute, rsData.latitude, rsData.longitude, rsData.utcOffset, rsData.dstOffset, houseSystem, false);
        ChartData revolutionData = revolutionCalculator.chart;
        // In this method the hand-drawn wheel reads cusps, positions and aspects only from
        // chartData, the natal chart; wheelData supplies just the revolution month and year in the
        // title.
        if(returnType != 1) { // RL
            ChartRenderer chartRenderer = new ChartRenderer(app);
            chartRenderer.chartData = natalData;
            chartRenderer.wheelData = revolutionData;
            chartRenderer.assets = assetManager;
            chartRenderer.width = width;
            chartRenderer.height = height;
            chartRenderer.centuryTypeface = Typeface.createFromAsset(assetManager, "fonts/century.ttf");
            chartRenderer.astrologTypeface = Typeface.createFromAsset(chartRenderer.assets, "fonts/astrolog.ttf");
            // cusps[0], in degrees, converted to radians. Signs, planets and aspects below are
            // all rotated by this value.
            double dasc_rad = chartRenderer.chartData.cusps[0] * Math.PI / 180.0;
        	chartRenderer.canvas = bitmapCanvas;
            // This single Paint is reused for every step, so color, style, typeface, text size,
            // stroke width and alignment set by one step remain in effect for the next.
            chartRenderer.paint = new Paint();
            chartRenderer.paint.setAntiAlias(true);
            chartRenderer.paint.setStyle(Paint.Style.STROKE);
            chartRenderer.paint.setARGB(255, 255, 255, 255);
            // The same rectangle is first filled with the background color and then stroked as a
            // border.
            RectF dback_rectf = new RectF(0, 0, chartRenderer.width, chartRenderer.height);
            chartRenderer.paint.setStyle(Paint.Style.FILL);
            String dbackground_color = "#222c3c";
            chartRenderer.setColorFromHex(dbackground_color);
            chartRenderer.canvas.drawRect(dback_rectf, chartRenderer.paint);
            chartRenderer.paint.setStyle(Paint.Style.STROKE);
            String dborder_color = "#444";
            chartRenderer.setColorFromHex(dborder_color);
            chartRenderer.canvas.drawRect(dback_rectf, chartRenderer.paint);
            // Integer arithmetic scaled to width: at 1080 this gives text 54, body glyphs 37 (37.8
            // truncated), font 18, and corner radii 6.
            int dtext_size = (int) ( chartRenderer.width * 50 / 1000 );
            int dastro_size = (int) ( chartRenderer.width * 35 / 1000 );
            int dfont_size = (int) ( chartRenderer.width / 60 );
            float dcorner_ry = chartRenderer.height * 6 / 1000;
            float dcorner_rx = chartRenderer.width * 6 / 1000;
            chartRenderer.paint.setStyle(Paint.Style.STROKE);
            dborder_color = "#444";
            chartRenderer.setColorFromHex(dborder_color);
            chartRenderer.canvas.drawRoundRect(dback_rectf, dcorner_rx, dcorner_ry, chartRenderer.paint);
            // Center of the square; wheel radius is 20% of width, 216 at width 1080.
            float dcenter_x = ( float ) chartRenderer.width / 2;
            float dcenter_y = ( float ) chartRenderer.height / 2;
            float dradius_wheel = ( float ) chartRenderer.width * 20 / 100;
        	double cdx_center = dcenter_x;
        	double cdy_center = dcenter_y;
        	double cdradius_wheel = dradius_wheel;
            // Points where each house line leaves the image, filled by the next loop and used for
            // the wedges after it.
            int[] cdpx = new int[ 12 ];
            int[] cdpy = new int[ 12 ];
            double dalpha = 0.0;
            // Points où les cuspides coupent le bord de l'image
            for ( int di = 0; di < 12; di++ ) {
                // House 0 starts at 180°, and each later angle adds the span between consecutive
                // cusps, wrapped into [0, 360). Example: cusps 20 and 48 give 180 then 208.
                if ( di == 0 ) {
                    dalpha = 180.0;
                } else {
                    dalpha = dalpha + ( chartRenderer.chartData.cusps[ di ] - chartRenderer.chartData.cusps[ di - 1 ] ); 
                }
                if ( dalpha >= 360.0 ) {
                	dalpha = dalpha - 360.0;
                }
                if ( dalpha < 0.0 ) {
                	dalpha = 360.0 + dalpha;
                }
                double dpxb = 0.0;
                double dpyb = 0.0;
                // The branch picks the image edge from the angle's range; the other coordinate is
                // the center offset scaled by the tangent. Example 180°: third branch, x = 0 and y
                // = cy·(1 + tan π) = cy, the middle of the left edge.
                if ( dalpha >= 0.0 && dalpha <= 45.0 ) { // Bord Ouest
                	dpyb = cdy_center * ( 1.0 - Math.tan( dalpha * Math.PI / 180.0 ) );
                	dpxb = chartRenderer.width;
                } else if ( dalpha > 45.0 && dalpha < 135.0 ) { // Bord Sud
                	dpxb = cdx_center * ( 1.0 / Math.tan( dalpha * Math.PI / 180.0 ) ) + cdx_center;
                	dpyb = 0.0;
                } else if ( dalpha > 135.0 && dalpha < 225.0 ) { // Bord Est
                	dpxb = 0.0;
                	dpyb = cdy_center * ( 1.0 + Math.tan( dalpha * Math.PI / 180.0 ) );
                } else if ( dalpha >= 225.0 && dalpha <= 315.0 ) { // Bord Nord
                	dpyb = chartRenderer.height;
                	dpxb = cdx_center * ( 1.0 - 1.0 / Math.tan( dalpha * Math.PI / 180.0 ) );
                } else { // Bord Ouest à nouveau
                	dpxb = chartRenderer.width;
                	dpyb = cdy_center - cdy_center * ( Math.tan( Math.PI * dalpha / 180.0 ) );
                }
                // Truncated to int so the corner tests below can compare exactly against 0, width
                // and height.
                cdpx[ di ] = ( int ) dpxb;
                cdpy[ di ] = ( int ) dpyb;
            }
            Path dcurpath;
            float dcur_cx;
            float dcur_cy;
            float dcur_px_2 = 0;
            float dcur_py_2 = 0;
            double cdcur_px_2;
            int dshade_base = 0;
            int drgb_C = 0;
            int drgb_R = 0;
            int drgb_V = 0;
            int drgb_B = 0;
            Paint dmypaint = null;
            // Each house becomes a closed wedge: center, its own border point, possibly one image
            // corner, the next house's border point (house 11 wraps to house 0), then back to
            // center.
            for ( int dj = 0; dj < 12; dj++ ) {
                dcurpath = new Path();
                dcurpath.moveTo( dcenter_x, dcenter_y );
                dcur_cx = cdpx[ dj ];
                dcur_cy = cdpy[ dj ];
                dcurpath.lineTo( dcur_cx, dcur_cy );
                if( dj == 11 ) {
                    dcur_px_2 = cdpx[ 0 ];
                	dcur_py_2 = cdpy[ 0 ];
                } else {
                    dcur_px_2 = cdpx[ dj + 1 ];
                	dcur_py_2 = cdpy[ dj + 1 ];
                }
                cdcur_px_2 = dcur_px_2;
                // Passage par un coin de l'image si le secteur l'englobe
                if ( cdpx[ dj ] == 0 && cdpy[ dj ] != chartRenderer.height && cdcur_px_2 > 0.0 && dcur_py_2 == chartRenderer.height ) {
                	dcurpath.lineTo( 0, chartRenderer.height );
                } else if ( cdpy[ dj ] == chartRenderer.height && dcur_px_2 == chartRenderer.width ) {
                	dcurpath.lineTo( chartRenderer.width, chartRenderer.height );
                } else if ( cdpx[ dj ] == chartRenderer.width && dcur_py_2 == 0.0 ) {
                	dcurpath.lineTo( chartRenderer.width, 0.0F );
                } else if ( cdpy[ dj ] == 0 && dcur_px_2 == 0.0 ) {
                	dcurpath.lineTo( 0.0F, 0.0F );
                }
                dcurpath.lineTo( dcur_px_2, dcur_py_2 );
                dcurpath.lineTo( dcenter_x, dcenter_y );
                dmypaint = new Paint();
                // Shade cycles every three houses: C = 80 + (j mod 3)·10 and color (C−20, C,
                // C+60). Example j = 4: C = 90, giving rgb(70, 90, 150).
                dshade_base = 80;
                drgb_C = dshade_base + ( dj % 3 ) * 10;
                drgb_R = drgb_C - 20;
                drgb_V = drgb_C;
                drgb_B = drgb_C + 60;
                dmypaint.setColor( Color.rgb( drgb_R, drgb_V, drgb_B ) );
                dmypaint.setStyle( Paint.Style.FILL );
                chartRenderer.canvas.drawPath(dcurpath, dmypaint);          
            }
            String dfill_color = "#6db2ff";
            dborder_color = "#000000";
            chartRenderer.drawRing(dcenter_x, dcenter_y, dradius_wheel, dfill_color, dborder_color);
            // Integer arithmetic: 1080·11/100 = 118.
            float dradius_inner = chartRenderer.width * 11 / 100;
            dborder_color = "#003252";
            dfill_color = "#6db2ff";
            chartRenderer.drawRing(dcenter_x, dcenter_y, dradius_wheel, dborder_color, dfill_color);
            chartRenderer.paint.setStyle( Paint.Style.FILL );
            String dinner_color = "#6db2ff";
            chartRenderer.setColorFromHex(dinner_color);
            chartRenderer.canvas.drawCircle( dcenter_x, dcenter_x, dradius_inner, chartRenderer.paint );
            chartRenderer.paint.setStyle( Paint.Style.STROKE );
        	// Tick steps of 30°, 5° and 10° in radians, each passed with dasc_rad. The 5° and 10°
        	// calls use a second radius of inner − inner/20 and inner − inner/12.
        	double dalpha_30 = Math.PI / 6;
        	double dalpha_5 = Math.PI / 36;
        	double dalpha_10 = Math.PI / 18;
        	chartRenderer.drawOrbit(dcenter_x, dcenter_y, dradius_inner, dradius_wheel, dalpha_30, dasc_rad);
        	chartRenderer.drawOrbit(dcenter_x, dcenter_y, dradius_inner, dradius_inner - dradius_inner / 20, dalpha_5, dasc_rad);
        	chartRenderer.drawOrbit(dcenter_x, dcenter_y, dradius_inner, dradius_inner - dradius_inner / 12, dalpha_10, dasc_rad);
            // Sign radius lies 67% of the way from the wheel rim toward the inner circle: at width
            // 1080, 216 − 98·0.67 ≈ 150.3.
            float drad_sign = dradius_wheel - ( dradius_wheel - dradius_inner ) * 67 / 100;
            // Angle de départ des signes, en radians
            double dalpha_axe_gb = 2.6529004630313806;
            double dalpha_courant;
            float dsign_rotation;
            int dsign_count = 0;
            // Sign i is drawn as the single character at index i of this string in the astrolog
            // typeface; only indices 0-11 are used.
            String dsign_glyphs = "ABCDEFGHIJKLMNOP";
            double dxa,dya;
            for(int di = 0; di<12; di++) {
                // Raised by 2π only when negative; values above 2π are left alone because cos and
                // sin repeat.
                dalpha_courant = dasc_rad + dalpha_axe_gb - di * dalpha_30;
                if (dalpha_courant < 0.0) {
                	dalpha_courant = 2 * Math.PI + dalpha_courant;
                }
                dxa = Math.cos( dalpha_courant ) * drad_sign + cdx_center;
                dya = Math.sin( dalpha_courant ) * drad_sign + cdy_center;
                // Glyph rotation in degrees about its own anchor. cusps[0] is truncated to int
                // before the offset is applied.
                dsign_rotation = ( int ) chartRenderer.chartData.cusps[ 0 ] - 100 - di * 30;
                // Brought into [0, 360]. Example cusps[0] = 45.7 and i = 3: 45 − 100 − 90 = −145,
                // which becomes 215.
                if ( dsign_rotation > 360.0F ) {
                	dsign_rotation = dsign_rotation - 360.0F;
                }
                if ( dsign_rotation < 0.0F ) {
                	dsign_rotation = dsign_rotation + 360.0F;
                }
        		chartRenderer.paint.setTypeface( chartRenderer.astrologTypeface );
        		chartRenderer.paint.setTextSize( dtext_size );
        		String dglyph_color = "#252525";
        		chartRenderer.setColorFromHex(dglyph_color);
        		// save/rotate/restore limits the rotation to this glyph, so later drawing uses an
        		// unrotated canvas. Each glyph gets a dark outline, then a gold fill at the same
        		// point.
        		chartRenderer.canvas.save();
        		chartRenderer.canvas.rotate( dsign_rotation, ( float ) dxa, ( float ) dya );
        		chartRenderer.paint.setStyle( Paint.Style.STROKE );
            	chartRenderer.canvas.drawText( dsign_glyphs.substring( di, di + 1 ), ( float ) dxa, ( float ) dya, chartRenderer.paint );
            	chartRenderer.paint.setStyle( Paint.Style.FILL );
            	dglyph_color = "#f9d999"; 
            	chartRenderer.setColorFromHex(dglyph_color);
            	chartRenderer.canvas.drawText( dsign_glyphs.substring( di, di + 1 ), ( float ) dxa, ( float ) dya, chartRenderer.paint );
            	chartRenderer.canvas.restore();
                dsign_count++;
                if ( dsign_count > 11 ) {
                	dsign_count -= 12;
                }
            }         
    		// Radii at 22%, 26% and 29% of width for marker end, leader end and body glyph: 237.6,
    		// 280.8 and 313.2 at width 1080.
    		float dr_marker = ( float ) ( 220 * chartRenderer.width ) / 1000;
    		float dr_leader = ( float ) ( 260 * chartRenderer.width ) / 1000;
    		float dr_glyph = ( float ) ( 290 * chartRenderer.width ) / 1000;
            int dxs = ( int ) dcenter_x;
            int dys = ( int ) dcenter_y;

    		String[] dglyph_colors = { "#00655f", "#15ffec" };
    		double dangle = 0.0;
    		double dpxf_planet,dpyf_planet;
    		double dax, day, dbx, dby, dlx, dly;

    		// These are the renderer's own arrays, written in place, so they need at least
    		// positions.length entries. Display degrees start as copies of the true positions, and
    		// the order starts as the identity.
    		double[] ddisplay_degrees = chartRenderer.planetDegrees;
    		int[] dbody_order = chartRenderer.sortIndices;
    		int dbody_count = chartRenderer.chartData.positions.length;
    		for ( int cdi = 0; cdi < dbody_count; cdi++ ) {
    			ddisplay_degrees[ cdi ] = chartRenderer.chartData.positions[ cdi ];
    			dbody_order[ cdi ] = cdi;
    		}
    		double dgap_next, dgap_previous = 0.0;
    		int ai = 0;
    		int aj = 0;
    		// Tri des astres par degré croissant
    		for ( ai = 0; ai < dbody_count - 1; ai++ ) {
    			// The current holder of slot ai is compared with each later slot and swapped when
    			// larger. After pass ai, that slot holds the smallest remaining degree; equal
    			// degrees are never swapped.
    			for ( aj = ai + 1; aj < dbody_count; aj++ ) {
    				int dprevious = dbody_order[ ai ];
    				if ( ddisplay_degrees[ dprevious ] > ddisplay_degrees[ dbody_order[ aj ] ] ) {
    					dbody_order[ ai ] = dbody_order[ aj ];
    					dbody_order[ aj ] = dprevious; // Valeur précédemment en [i]
    				}
    			}
    		}
    		// Écartement des astres trop proches
    		for ( ai = 0; ai < dbody_count - 1; ai++ ) {
    			// Gaps use display degrees, which change as bodies are pushed. When the gap to the
    			// next body is under 7°: with a previous gap over 14° the current body moves back
    			// 7°; otherwise the pair moves 3.5° apart and the scan restarts (ai becomes 1
    			// after the increment). Example 100 and 103 after a 20° gap: 100 becomes 93. After
    			// a 10° gap: 96.5 and 106.5.
    			dgap_next = ddisplay_degrees[ dbody_order[ ai + 1 ] ] - ddisplay_degrees[ dbody_order[ ai ] ];
    			dgap_previous = 0.0;
    			if ( ai > 0 ) {
    				dgap_previous = ddisplay_degrees[ dbody_order[ ai ] ] - ddisplay_degrees[ dbody_order[ ai - 1 ] ];
    			}
    			if ( dgap_next >= 0 && dgap_next < 7.0 ) {
    				if ( dgap_previous > 14 ) {
    					// Décalage simple 
    					ddisplay_degrees[ dbody_order[ ai ] ] = ddisplay_degrees[ dbody_order[ ai ] ] - 7.0; 
    				} else {
    					// Décalage double
    					ddisplay_degrees[ dbody_order[ ai ] ] = ddisplay_degrees[ dbody_order[ ai ] ] - 3.5; 
    					ddisplay_degrees[ dbody_order[ ai + 1 ] ] = ddisplay_degrees[ dbody_order[ ai + 1 ] ] + 3.5; 
    					ai = 0;
    				}
    			} else if ( dgap_next < 0 ) {
    				// A negative gap means earlier pushes crossed the pair, so the next body is
    				// placed 7° past the current one.
    				ddisplay_degrees[ dbody_order[ ai + 1 ] ] = ddisplay_degrees[ dbody_order[ ai ] ] + 7.0;
    			}
    		}


    		for ( int didp = 0; didp < dbody_count; didp++ ) {
    			// The true position is used for the marker line on the wheel. Subtracting dasc_rad
    			// and adding π places cusps[0] on the left; y is negated because canvas y grows
    			// downward.
    			dangle = chartRenderer.chartData.positions[ dbody_order[ didp ] ] * Math.PI / 180.0 - dasc_rad + Math.PI;
    			// Ajustement de la valeur positif
    			if ( dangle < 0.0 ) {
    				dangle = 2 * Math.PI + dangle;
    			}
    			// Ajustement de la valeur < 360...
    			while ( dangle > 2 * Math.PI ) {
    				dangle = dangle - 2 * Math.PI;
    			}
    			// Marker runs from the wheel rim out to dr_marker at the true angle, unaffected by
    			// the spreading step.
    			dax = Math.cos( dangle ) * cdradius_wheel + dxs;
    			day = - Math.sin( dangle ) * cdradius_wheel + dys;
    			dbx = Math.cos( dangle ) * dr_marker + dxs;
    			dby = - Math.sin( dangle ) * dr_marker + dys;
    			chartRenderer.paint.setStyle( Paint.Style.STROKE );
    			String dmarker_color = "#6db2ff";
    			chartRenderer.setColorFromHex(dmarker_color);
    			chartRenderer.canvas.drawLine( ( float ) dax, ( float ) day, ( float ) dbx, ( float ) dby, chartRenderer.paint );

    			// Leader and glyph use the spread display degree, so the leader bends from the
    			// marker end (dbx, dby) toward the shifted angle. Display degrees may have been
    			// pushed below 0 or past 360, which the two adjustments handle; for example −5°
    			// ends at 355°.
    			dangle = ddisplay_degrees[ dbody_order[ didp ] ] * Math.PI / 180.0 - dasc_rad + Math.PI;
    			// Ajustement de la valeur positif
    			if ( dangle < 0.0 ) {
    				dangle = 2 * Math.PI + dangle;
    			}
    			// Ajustement de la valeur < 360...
    			while ( dangle > 2 * Math.PI ) {
    				dangle = dangle - 2 * Math.PI;
    			}
    			// Coordonnées / cercle des chiffres 
    			dlx = Math.cos( dangle ) * dr_leader + dxs;
    			dly = - Math.sin( dangle ) * dr_leader + dys;
    			// Position du symbole de l'astre
    			dpxf_planet = Math.cos( dangle ) * dr_glyph + dxs;
    			dpyf_planet = - Math.sin( dangle ) * dr_glyph + dys;
    			// Tracé de la ligne
    			chartRenderer.canvas.drawLine( ( float ) dbx, ( float ) dby, ( float ) dlx, ( float ) dly, chartRenderer.paint );
    			// On place aussitôt le symbole
    			int dastro_val = dbody_order[ didp ]; 
    			chartRenderer.paint.setTypeface( chartRenderer.astrologTypeface );
    			chartRenderer.paint.setTextSize( dastro_size );
    			chartRenderer.paint.setStyle( Paint.Style.FILL );
    			chartRenderer.setColorFromHex(dglyph_colors[1]);
    			chartRenderer.canvas.drawText( "abcdefghijklmnopqrstuv".substring( dastro_val, dastro_val + 1 ), ( float ) dpxf_planet, ( float ) dpyf_planet, chartRenderer.paint ); 
    			chartRenderer.paint.setStyle( Paint.Style.STROKE );
    			chartRenderer.setColorFromHex(dglyph_colors[0]);
    			chartRenderer.canvas.drawText( "abcdefghijklmnopqrstuv".substring( dastro_val, dastro_val + 1 ), ( float ) dpxf_planet, ( float ) dpyf_planet, chartRenderer.paint );
    		}

    		dradius_wheel = ( float ) chartRenderer.width * 20 / 100;
    		// Label radii are 33.3% and 34% of width; the axis reaches 25% of width.
    		float dr_house_label = 333.0F * chartRenderer.width / 1000;
    		float dr_house_label_far = 340.0F * chartRenderer.width / 1000;
    		float drad_sign2 = ( float ) 25 * chartRenderer.width / 100;
    		String daxis_color = "#15ffec";
    		String dsign_ray_color = "#40e0d0";
    		double cur_dalpha = 0.0;
    		double dspan = 0.0;
    		double dmid_alpha;
    		double dlabel_x, dlabel_y;
    	    double djx_apex, djy_apex;
    	    // House boundaries start at π and advance by the previous house's span. For example,
    	    // cusps[11]=350 and cusps[0]=20 give 20-350+360 = 30 degrees.
    	    for ( int djj = 0; djj < 12; djj++ ) {
    	        if ( djj == 0 ) {
    	        	cur_dalpha = Math.PI;
    	        }
    	        else {
    	        	cur_dalpha = dspan * Math.PI / 180.0 + cur_dalpha;
    	        }

    	        djx_apex = Math.cos( cur_dalpha ) * dradius_wheel + cdx_center;
    	        djy_apex = dradius_wheel * - Math.sin( cur_dalpha ) + cdy_center;
    	        // Houses 0, 3, 6 and 9 get thick cyan axis lines from the rim to 25% of width. The
    	        // other houses get a thin pointer from the rim to 21.1% of width in "#40e0d0".
    	        if ( djj != 0 && djj != 3 && djj != 6 && djj != 9 ) {
    	        	// Position des signes en bandeau
    	        	double dr_ray = chartRenderer.width * 211.0F / 1000;
    	        	double rx0 = Math.cos( cur_dalpha ) * dr_ray + cdx_center; 
    	        	double ry0 = dr_ray * - Math.sin( cur_dalpha ) + cdy_center; 
    	        	// Tracé des petites lignes pour les signes
    	        	chartRenderer.drawSignPointer( cur_dalpha, djx_apex, djy_apex, rx0, ry0, dsign_ray_color, false );
    	        } else {
    	        	// Position des axes et autres en pinceaux colorés.
    	        	double dr_axis = drad_sign2;
    	        	double px0 = Math.cos( cur_dalpha ) * dr_axis + cdx_center; 
    	        	double py0 = dr_axis * - Math.sin( cur_dalpha ) + cdy_center; 

    	        	chartRenderer.setColorFromHex(daxis_color); // Cyan 
    	        	// Width 3 stays on the shared paint until the aspect loop sets 1.5.
    	        	chartRenderer.paint.setStrokeWidth( 3 );
    	        	chartRenderer.paint.setStyle( Paint.Style.STROKE );
    	        	chartRenderer.canvas.drawLine( (float) djx_apex, ( float ) djy_apex, ( float ) px0, ( float ) py0, chartRenderer.paint );
    	        	if ( djj == 0 ) {
    	        		// Only house 0 gets an extra pointer, from the axis end back to 95% of
    	        		// that radius, drawn with the last flag true.
    	        		double dr_pointer = 95.0F * drad_sign2 / 100;
    	        		double dpointer_x = Math.cos( cur_dalpha ) * dr_pointer + cdx_center; 
    	        		double dpointer_y = dr_pointer * - Math.sin( cur_dalpha ) + cdy_center; 

    	        		// Tracé ligne...
    	        		chartRenderer.drawSignPointer( cur_dalpha, px0, py0, dpointer_x, dpointer_y, daxis_color, true );	
    	        	}
    	        }
    	        if ( djj == 11 ) {
    	        	dspan = chartRenderer.chartData.cusps[0] - chartRenderer.chartData.cusps[11];
    	        } else {
    	        	dspan = chartRenderer.chartData.cusps[djj+1] - chartRenderer.chartData.cusps[djj];
    	        }
    	        if ( dspan < 0.0 ) {
    	        	dspan = dspan + 360.0;
    	        }
    	        // Milieu de la maison
    	        dmid_alpha = dspan / 2 * Math.PI / 180.0 + cur_dalpha;
    	        if( dmid_alpha > 2 * Math.PI ) {
    	        	dmid_alpha = dmid_alpha - 2 * Math.PI;
    	        }
    			float dr_label = dr_house_label;
    	        // Houses 0-5 use the farther label radius: 367.2 against 359.64 at width 1080.
    	        if ( djj < 6 ) {
    				dr_label = dr_house_label_far;
    	        }
    	        dlabel_x = Math.cos( dmid_alpha ) * dr_label + cdx_center; 
    	        dlabel_y = dr_label * - Math.sin( dmid_alpha ) + cdy_center;
    	        // CENTER alignment also stays in effect for the title, which is drawn at x =
    	        // width/2 later.
    	        chartRenderer.paint.setTextAlign( Paint.Align.CENTER );
    	        chartRenderer.paint.setTypeface( chartRenderer.centuryTypeface );
    	        chartRenderer.paint.setTextSize( dfont_size );
    	        chartRenderer.setColorFromHex("#aaaaaa");
    	        // houseNames must hold at least 12 entries.
    	        chartRenderer.canvas.drawText( chartRenderer.houseNames[djj], ( float ) dlabel_x, ( float ) dlabel_y, chartRenderer.paint );
    	    }
            chartRenderer.paint.setStyle( Paint.Style.STROKE );
            // Tracé des aspects entre les dix premiers astres
            for ( int dk = 0; dk < chartRenderer.chartData.aspects.count; dk++ ) {
                // Each aspect is read as [body1, body2, type]. Type 1 is skipped, and only bodies
                // 0-9 are drawn, joined on the inner circle at their true positions. Types 2, 6,
                // 10, 11 and 12 are solid green; every other type is red, dashed 5 on and 12 off.
                int[] daspect = chartRenderer.chartData.aspects.getAspect( dk );
                int daspect_type = daspect[2];
                if ( daspect_type != 1 ) {
                    int dplanet1 = daspect[0];
                    int dplanet2 = daspect[1];
                    if ( dplanet1 <= 9 && dplanet2 <= 9 ) {
                        String dcolor;
                        int dline_style;
                        if ( daspect_type != 2 && daspect_type != 6 && daspect_type != 10 && daspect_type != 11 && daspect_type != 12 ) {
                            dcolor = "#ff0000";
                            dline_style = 2;
                        } else {
                            dcolor = "#008000";
                            dline_style = 1;
                        }
                        double dangle1 = chartRenderer.chartData.positions[ dplanet1 ] * Math.PI / 180.0 - dasc_rad + Math.PI;
                        double dx1 = Math.cos( dangle1 ) * dradius_inner + cdx_center;
                        double dy1 = - Math.sin( dangle1 ) * dradius_inner + cdy_center;
                        double dangle2 = chartRenderer.chartData.positions[ dplanet2 ] * Math.PI / 180.0 - dasc_rad + Math.PI;
                        double dx2 = Math.cos( dangle2 ) * dradius_inner + cdx_center;
                        double dy2 = - Math.sin( dangle2 ) * dradius_inner + cdy_center;
                        chartRenderer.setColorFromHex(dcolor);
                        chartRenderer.paint.setStrokeWidth( 1.5F );
                        // The path effect stays on the shared paint until a solid aspect, or the
                        // end of the loop, clears it.
                        if ( dline_style == 1 ) {
                            chartRenderer.paint.setStyle( Paint.Style.STROKE );
                            chartRenderer.paint.setPathEffect( null );
                        } else if ( dline_style == 3 ) {
                            chartRenderer.paint.setPathEffect( new DashPathEffect( new float[] { 5.0F, 5.0F }, 0.0F ) );
                        } else if ( dline_style == 2 ) {
                            chartRenderer.paint.setPathEffect( new DashPathEffect( new float[] { 5.0F, 12.0F }, 0.0F ) );
                        }
                        chartRenderer.canvas.drawLine( ( float ) dx1, ( float ) dy1, ( float ) dx2, ( float ) dy2, chartRenderer.paint );
                    }
                }
            }
            chartRenderer.paint.setPathEffect( null );
            // Locale.ENGLISH keeps digits and formatting independent of the device locale. %02d
            // pads day, month, hour and minute, so 5 prints as 05. Natal name, date and time come
            // first, then the revolution month and year.
            String dtitle = String.format(Locale.ENGLISH,
                    "%s - %02d/%02d/%d at %02dH%02d' - R\u00e9volution lunaire: %02d/%d", chartRenderer.chartData.firstName,
                    chartRenderer.chartData.day, chartRenderer.chartData.month, chartRenderer.chartData.year,
                    chartRenderer.chartData.hour, chartRenderer.chartData.minute,
                    chartRenderer.wheelData.month, chartRenderer.wheelData.year);
            // Integer arithmetic: 1080/42 = 25, and the baseline sits at height − 12 because 25/2
            // truncates.
            int dtitle_size = (int) ( chartRenderer.width / 42 );
            float dtitle_y = chartRenderer.height - dtitle_size / 2;
            chartRenderer.paint.setTypeface( chartRenderer.centuryTypeface );
            chartRenderer.paint.setTextSize( dtitle_size );
            chartRenderer.paint.setStyle( Paint.Style.FILL );
            // The title is filled and then stroked in the same color.
            chartRenderer.paint.setColor( Color.rgb( 176, 196, 222 ) );
            chartRenderer.canvas.drawText( dtitle, chartRenderer.width / 2, dtitle_y, chartRenderer.paint );
            chartRenderer.paint.setStyle( Paint.Style.STROKE );
            chartRenderer.canvas.drawText( dtitle, chartRenderer.width / 2, dtitle_y, chartRenderer.paint );
            // Called last on the same canvas, so anything it draws lands over everything above.
            chartRenderer.drawChart(bitmapCanvas, width, height);
        } else { // RS
            ChartWheelRenderer rsRenderer = new ChartWheelRenderer(app);
            rsRenderer.natalChart = natalData;
            rsRenderer.revolutionChart = revolutionData;
            rsRenderer.assets = assetManager;
            // The outer ring is drawn second, on top of the wheel.
            rsRenderer.drawRevolutionWheel(bitmapCanvas, width, height);
            rsRenderer.drawOuterRing(bitmapCanvas, width, height);
        } 
		// The listener and the view share one ZoomState, so touch changes reach the view through
		// that state.
		ZoomTouchListener touchListener = new ZoomTouchListener();
		touchListener.zoomState = zoomState;
        zoomView = findViewById(R.id.zoomcarte);
        zoomView.setZoomState(zoomState);
        zoomView.setImage(bitmap);
        zoomView.setOnTouchListener(touchListener);
        // Reset after the image is set, so the view starts unpanned at zoom 1.0 before observers
        // are notified.
        zoomState.resetPanX();
        zoomState.resetPanY();
        zoomState.setZoom(1.0F);        
        zoomState.notifyObservers();
    }
    
    /**
     * Returns 0 for anything Integer.parseInt rejects, including null: "07" gives 7, "" gives 0,
     * and "3.5" gives 0.
     */
    public static int parseIntOrZero(String text) {
    	int value;
    	try {
    		value = Integer.parseInt(text);
    	} catch (Exception e) {
        	value = 0;
        }
    	return value;
    }

    @Override
    public final void onBackPressed() {
        // The launching intent is reused as the result with returnCode 9. On API 26 and above, the
        // URI read/write grant flags are removed first so the result does not carry them back.
        final Intent intent = getIntent();
        intent.putExtra("returnCode", 9);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    	}
    	setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onDestroy() {
    	super.onDestroy();
        // The bitmap must not be drawn after recycle. Detaching the listener and observers drops
        // their references to this view and state.
        bitmap.recycle();
        zoomView.setOnTouchListener(null);
        zoomState.deleteObservers();
    }
}
