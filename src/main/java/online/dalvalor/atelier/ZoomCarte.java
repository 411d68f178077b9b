/*
 * Builds a square sky-chart bitmap from a colon-separated data extra, shows it in a zoomable view
 * and offers to print it. onCreate parses the fields and runs ChartCalculator once. It then paints
 * onto one Canvas through a ChartRenderer whose single Paint is reconfigured for each layer:
 * background rings, spokes, zodiac glyphs, planet marks, houses, aspects and a caption. Planet,
 * house and aspect angles are measured from the first cusp, which is drawn at π, on the horizontal
 * at the left. The finished bitmap is shared with the zoom view and the print action, and
 * onDestroy recycles it.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.ChartRenderer;

import online.dalvalor.zoom.ImageZoomView;

/**
 * Activity whose public fields are filled in onCreate and read later: the print item and onDestroy
 * both rely on mapBitmap, zoomView and zoomState having been set there.
 */
public class ZoomCarte extends AppCompatActivity{

    /**
     * Square ARGB_8888 image of the whole chart, with each side equal to the shorter screen
     * dimension.
     */
    public Bitmap mapBitmap;
    public online.dalvalor.zoom.ZoomState zoomState;
    public ImageZoomView zoomView;

    /**
     * Name field from the data extra, reused in the print job title and written into the
     * calculated chart.
     */
    public String chartName;

    /**
     * Parses, calculates and draws in one pass; the zoom view gets its listener and image only
     * after the bitmap is fully painted.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom);

        Intent intent = getIntent();
        Application application = getApplication();

        setTitle(intent.getStringExtra("title"));
        intent.getIntExtra("type_carte", 1);
        String data = intent.getStringExtra("data");
        // Commas become dots before the split so decimal-comma values such as "48,85" parse as
        // 48.85; fields are then split on colons, and indices up to 13 are read, so at least 14
        // fields are required.
        String[] valeurs = data.replaceAll(",", ".").split(":");

        // Integer fields fall back to 0 through parseIntOrZero when they are empty or not whole
        // numbers, so "14.5" gives 0.
        int day = parseIntOrZero(valeurs[0]);
        int month = parseIntOrZero(valeurs[1]);
        int year = parseIntOrZero(valeurs[2]);
        int hour = parseIntOrZero(valeurs[3]);
        int minute = parseIntOrZero(valeurs[4]);
        parseIntOrZero(valeurs[5]);

        setTitle("Carte du Ciel");

        double latitude = 0.0D;
        double longitude = 0.0D;
        double utcOffset = 0.0D;
        double summerOffset = 0.0D;
        // Empty coordinate and offset fields keep 0.0, while non-empty ones must be valid decimals
        // or Double.parseDouble throws.
        if (valeurs[6].length() > 0) {
            latitude = Double.parseDouble(valeurs[6]);
        }
        if (valeurs[7].length() > 0) {
            longitude = Double.parseDouble(valeurs[7]);
        }
        if (valeurs[8].length() > 0) {
            utcOffset = Double.parseDouble(valeurs[8]);
        }
        if (valeurs[9].length() > 0) {
            summerOffset = Double.parseDouble(valeurs[9]);
        }
        chartName = valeurs[10];
        String gender = valeurs[11];
        int houseSystem = parseIntOrZero(valeurs[12]);
        // Any value above 0 in field 13 marks the time as unknown; 0, negatives and unparsable
        // text mean the time is known.
        boolean unknownTime = parseIntOrZero(valeurs[13]) > 0;

        // taille de la grande carte
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        // The shorter side of the display is used so the square bitmap fits either orientation; a
        // 1080 × 2340 screen gives 1080.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int dimension;
        if (width > height) {
            dimension = height;
        } else {
            dimension = width;
        }
        float grande_carte_taille_px = dimension;
        // AssetManager
        AssetManager assetManager = getAssets();
        // zoom
        this.zoomState = new online.dalvalor.zoom.ZoomState();
        // bitmap
        this.mapBitmap = Bitmap.createBitmap((int) grande_carte_taille_px,
                (int) grande_carte_taille_px, Bitmap.Config.ARGB_8888);
        // canvas
        Canvas canvas = new Canvas(this.mapBitmap);
        // Calculateur
        ChartCalculator chartCalculator = new ChartCalculator(application);
        // Planets and houses are requested and extras are not; the flags are set before
        // calculate() so they apply to this single run.
        chartCalculator.computePlanets = true;
        chartCalculator.computeHouses = true;
        chartCalculator.computeExtras = false;
        chartCalculator.calculate(day, month, year, hour, minute, latitude, longitude, utcOffset,
                summerOffset, houseSystem, unknownTime);

        // The result object is read only after calculate(); the chartName and gender from the
        // extras replace whatever it held.
        ChartData chart = chartCalculator.chart;
        chart.firstName = this.chartName;
        chart.sex = gender;

        ChartRenderer renderer = new ChartRenderer();
        // parametres globaux
        renderer.chart = chart;
        renderer.assetManager = assetManager;
        // century.ttf is kept locally for house numerals and the caption, while the renderer's
        // symbolTypeface from astrolog.ttf supplies every sign and planet glyph.
        Typeface centuryTypeface = Typeface.createFromAsset(assetManager, "fonts/century.ttf");
        renderer.symbolTypeface = Typeface.createFromAsset(renderer.assetManager, "fonts/astrolog.ttf");

        // calcul de l'angle de depart
        double ascendant = chart.cusps[0];
        // The first cusp is converted from degrees to radians and used as the chart's rotation;
        // cusps[0] = 90 gives π/2.
        double angle_de_depart = ascendant * Math.PI / 180.0D;
        // initialisations pour le tracage de la carte du ciel
        renderer.canvas = canvas;
        // The same Paint serves every drawing step, so each layer must set its own style, colour,
        // typeface and stroke, or it inherits whatever the previous layer left.
        renderer.paint = new Paint();
        renderer.paint.setAntiAlias(true);
        renderer.paint.setStyle(Paint.Style.STROKE);
        renderer.paint.setARGB(255, 255, 255, 255);

        RectF rectf = new RectF(0.0f, 0.0f, grande_carte_taille_px,
                grande_carte_taille_px);
        // fond de la carte
        renderer.paint.setStyle(Paint.Style.FILL);
        // Fills the whole bitmap with the dark background, then outlines it in grey with the same
        // rectangle.
        renderer.setColorFromHex("#222c3c");
        renderer.canvas.drawRect(rectf, renderer.paint);
        // fond bord de la carte
        renderer.paint.setStyle(Paint.Style.STROKE);
        renderer.setColorFromHex("#444");
        renderer.canvas.drawRect(rectf, renderer.paint);
        // de signes du zodiaque
        int taille_signes_zodiaque = (int) (70.0F * grande_carte_taille_px / 1000.0F);
        // de planetes
        int taille_planetes = (int) (50.0F * grande_carte_taille_px / 1000.0F);
        // numeros des maisons
        int taille_legende_petit = (int) (grande_carte_taille_px / 40.0F);
        // bord carte
        float roundRadius = 6.0F * grande_carte_taille_px / 1000.0F;
        // The sizes above scale with the bitmap side as if it were 1000 px: at 1080 px, sign
        // glyphs are 75 px, planet glyphs 54 px, house numerals 27 px and the corner radius 6.48.
        renderer.paint.setStyle(Paint.Style.STROKE);
        renderer.setColorFromHex("#444");
        renderer.canvas.drawRoundRect(rectf, roundRadius, roundRadius, renderer.paint);
        // taille bord circulaire de la carte
        float rayon_grand_cercle_graduations = (25.0F * grande_carte_taille_px / 100.0F);
        // taille partie centrale de la carte
        float rayon_cercle_central = (14.0F * grande_carte_taille_px / 100.0F);
        // dessin du background
        float grande_carte_X = grande_carte_taille_px / 2.0F;
        // Both centre coordinates are equal because the bitmap is square, which is why later calls
        // pass grande_carte_X for y as well.
        float grande_carte_Y = grande_carte_X;
        // construction du background de la carte dans un contour double
        renderer.drawTwoToneCircle(grande_carte_X, grande_carte_X,
                rayon_grand_cercle_graduations, "#6db2ff", "#000000");
        // disque interne
        renderer.drawTwoToneCircle(grande_carte_X, grande_carte_X,
                rayon_grand_cercle_graduations, "#003252", "#6db2ff");
        // disque central
        renderer.paint.setStyle(Paint.Style.FILL);
        // The central disc is 14 % of the side (about 151 px at 1080, inside a 270 px ring). The
        // spoke calls that follow step by π/6 (30°), π/36 (5°) and π/18 (10°) from
        // angle_de_depart, giving sign divisions and two tick scales just inside the disc's edge.
        renderer.setColorFromHex("#6db2ff");
        renderer.canvas.drawCircle(grande_carte_X, grande_carte_X,
                rayon_cercle_central, renderer.paint);

        // dessin des rayons dans la partie centrale de la carte
        renderer.paint.setStyle(Paint.Style.STROKE);
        // rayons entre le cercle central et le grand cercle
        renderer.drawSpokes(grande_carte_X, grande_carte_Y,
                rayon_cercle_central, rayon_grand_cercle_graduations, 0.5235987755982988D, angle_de_depart);
        // construction de l'anneau central autour du petit cercle central (1)
        renderer.drawSpokes(
                grande_carte_X,
                grande_carte_Y,
                rayon_cercle_central,
                rayon_cercle_central - rayon_cercle_central / 20.0F,
                0.08726646259971647D,
                angle_de_depart);
        // construction de l'anneau interne autour du petit cercle (2)
        renderer.drawSpokes(
                grande_carte_X,
                grande_carte_Y,
                rayon_cercle_central,
                rayon_cercle_central - rayon_cercle_central / 12.0F,
                0.17453292519943295D,
                angle_de_depart);

        // affichage des symboles des signes du zodiaque
        float rayon_cercles_lettres = rayon_grand_cercle_graduations - (rayon_grand_cercle_graduations - rayon_cercle_central)
                * 67.0F / 100.0F;
        // The letter radius sits 67 % of the way from the outer ring toward the central disc,
        // about 270 − 118.8 × 0.67 ≈ 190 px at 1080. compteur_signes counts signs, wraps after 11,
        // and is reused later as a planet index.
        int compteur_signes = 0;

        for (int signe = 0; signe < 12; signe++) {
            // Sign 0 sits at angle_de_depart plus 152° (2.6529 rad), and each following sign is
            // 30° further back; with angle_de_depart = 0, sign 3 lands at 152 − 90 = 62°.
            double angle_lettre = angle_de_depart + 2.6529004630313806D - signe
                    * 0.5235987755982988D;
            if (angle_lettre < 0.0D) {
                angle_lettre += 6.283185307179586D;
            }

            // calcul position du texte des signes zodiacaux
            double x = grande_carte_X
                    + rayon_cercles_lettres
                    * Math.cos(angle_lettre);
            // drawText uses (x, y) as the start of the text baseline, so the glyph extends right
            // and up from the computed point, not around it.
            double y = grande_carte_X
                    + rayon_cercles_lettres
                    * Math.sin(angle_lettre);
            // rotation du texte
            int rotation_texte = (int) chart.cusps[0] - 100 - signe * 30;
            // The raw rotation can fall outside 0–360 on either side, and one correction each way
            // is enough. For example, cusps[0] = 40 and sign 5 give 40 − 100 − 150 = −210, which
            // becomes 150.
            if (rotation_texte > 360) {
                rotation_texte -= 360;
            }
            if (rotation_texte < 0) {
                rotation_texte += 360;
            }
            // Each glyph is drawn twice at the same spot, a dark stroke and then a light fill,
            // inside save/restore so the rotation affects only this glyph.
            renderer.paint.setTypeface(renderer.symbolTypeface);
            renderer.paint.setTextSize(taille_signes_zodiaque);
            renderer.setColorFromHex("#252525");
            renderer.canvas.save();
            renderer.canvas.rotate(rotation_texte, (float) x, (float) y);
            // contour puis remplissage du symbole
            renderer.paint.setStyle(Paint.Style.STROKE);
            // The sign number picks one character of the symbol-font string; only the first 12
            // characters are ever reached.
            renderer.canvas.drawText("ABCDEFGHIJKLMNOP".substring(signe, signe + 1), (float) x, (float) y,
                    renderer.paint);
            renderer.paint.setStyle(Paint.Style.FILL);
            renderer.setColorFromHex("#f9d999");
            renderer.canvas.drawText("ABCDEFGHIJKLMNOP".substring(signe, signe + 1), (float) x, (float) y,
                    renderer.paint);
            renderer.canvas.restore();

            compteur_signes++;
            if (compteur_signes > 11) {
                compteur_signes = compteur_signes - 12;
            }
        }

        // positions des trois cercles principaux autour du dessin pour cusps et
        // planetes
        double rayon_des_marques = grande_carte_taille_px * 28.0F / 100.0F;
        // Planet layout radii: true-position marks run from the outer ring (25 %) to 28 %,
        // connectors run on to 33 %, and glyphs sit at 37 % of the side.
        double rayon_des_cercles_des_signes = 33.0F * grande_carte_taille_px / 100.0F;
        double rayon_des_cercles_des_maisons = 37.0F * grande_carte_taille_px / 100.0F;
        // calcul des positions pour les cusps
        int centre = (int) grande_carte_X;

        // Fill and shadow colours per planet, both read with the same planet index.
        String[] planetes_couleurs = { "#ffd700", "#ffff00", "#c0c0c0", "#add8e6", "#ff0000", "#ffd700", "#f0ffff",
                "#40e0d0", "#ff00ff", "#98fb98", "#f0e68c", "#ff69b4", "#ffe4b5" };

        String[] planetes_couleurs_ombre = { "#c7b037", "#bbbb43", "#484848", "#2e6b88", "#b54949", "#b9a745",
                "#90eef6", "#75aba6", "#996599", "#b9d9b9", "#cbc8b1", "#ca9eb4", "#e2cfb0" };

        // copie des positions des planetes et de leurs index
        int maxi = chart.positions.length;
        int total = chart.positions.length;
        // Working copies: the spreading step below moves only renderer.longitudes, and chart.positions keeps
        // the true longitude for the radial marks.
        for (int l = 0; l < total; l++) {
            renderer.longitudes[l] = chart.positions[l];
            // pointIndices starts as the identity and is then reordered so that pointIndices[m] is
            // the planet with the m-th smallest longitude; the renderer arrays must hold at least
            // positions.length entries.
            renderer.pointIndices[l] = l;
        }
        // tri des index par position
        for (int m = 0; m < maxi - 1; m++) {
            for (int n = m + 1; n < maxi; n++) {
                // Exchange sort on indices, ascending by longitude. Positions {200, 15, 90} first
                // swap to order 1, 0, 2 and then to 1, 2, 0.
                if (renderer.longitudes[renderer.pointIndices[m]] > renderer.longitudes[renderer.pointIndices[n]]) {
                    int tmp = renderer.pointIndices[m];
                    renderer.pointIndices[m] = renderer.pointIndices[n];
                    renderer.pointIndices[n] = tmp;
                }
            }
        }
        // ecarte les planetes trop proches les unes des autres
        double ecart_min = 7.0D;
        // Glyphs closer than 7° in sorted order are pushed apart, and only renderer.longitudes
        // changes. precedent is the gap to the earlier point and is 0 for the first pair, so that
        // pair always splits evenly.
        double precedent = 0;

        for (int m = 0; m < maxi - 1; m++) {
            double ecart = renderer.longitudes[renderer.pointIndices[m + 1]] - renderer.longitudes[renderer.pointIndices[m]];
            if (m == 0) {
                precedent = 0;
            } else {
                precedent = renderer.longitudes[renderer.pointIndices[m]] - renderer.longitudes[renderer.pointIndices[m - 1]];
            }

            // With more than 14° free before, only the current point moves back: in 80°, 100°,
            // 103°, the 100° point becomes 93°. Otherwise both move apart, so 100° and 103° become
            // 96.5° and 106.5°.
            if (ecart >= 0.0D && ecart < ecart_min) {
                if (precedent > 2 * ecart_min) {
                    // assez de place avant : on recule seulement la planete courante
                    renderer.longitudes[renderer.pointIndices[m]] = renderer.longitudes[renderer.pointIndices[m]] - ecart_min;
                } else {
                    renderer.longitudes[renderer.pointIndices[m]] = renderer.longitudes[renderer.pointIndices[m]] - ecart_min / 2.0D;
                    renderer.longitudes[renderer.pointIndices[m + 1]] = renderer.longitudes[renderer.pointIndices[m + 1]] + ecart_min / 2.0D;
                    // After an even split the scan resumes from the start, since moving both
                    // points can bring them within 7° of their other neighbours.
                    m = 0;
                }
            } else if (ecart < 0.0D) {
                // A negative gap means an earlier shift pushed a point past its successor, so the
                // successor is set 7° after it to restore the order.
                renderer.longitudes[renderer.pointIndices[m + 1]] = renderer.longitudes[renderer.pointIndices[m]] + ecart_min;
            }
        }
        // description: position des planetes et affichage des lignes de boussole
        for (int m = 0; m < total; m++) {
            // The radial mark uses the true longitude; subtracting the ascendant and adding π puts
            // the ascendant on the left. With an ascendant of 90°, a planet at 120° is drawn at
            // 30° + 180° = 210°.
            double angle = chart.positions[renderer.pointIndices[m]]
                    * Math.PI / 180.0D - angle_de_depart + Math.PI;
            if (angle < 0.0D) {
                angle += 6.283185307179586D;
            }
            while (angle > 6.283185307179586D) {
                angle -= 6.283185307179586D;
            }
            // trait de la position reelle de la planete
            float debut_X = (float) (centre + rayon_grand_cercle_graduations
                    * Math.cos(angle));
            // Subtracting the sine flips the Canvas's downward y axis, so larger longitudes run
            // counterclockwise on screen.
            float debut_Y = (float) (centre - rayon_grand_cercle_graduations
                    * Math.sin(angle));
            float fin_X = (float) (centre + rayon_des_marques
                    * Math.cos(angle));
            float fin_Y = (float) (centre - rayon_des_marques
                    * Math.sin(angle));
            renderer.paint.setStyle(Paint.Style.STROKE);
            renderer.setColorFromHex("#6db2ff");
            renderer.canvas.drawLine(debut_X, debut_Y, fin_X, fin_Y,
                    renderer.paint);
            // cusps
            angle = renderer.longitudes[renderer.pointIndices[m]] * Math.PI / 180.0D
                            - angle_de_depart + Math.PI;
            // This angle uses the spread longitude, so the connector from the mark's end bends
            // from the true position over to where the glyph was moved.
            if (angle < 0.0D) {
                angle += 6.283185307179586D;
            }
            while (angle > 6.283185307179586D) {
                angle -= 6.283185307179586D;
            }
            float signe_X = (float) (centre + rayon_des_cercles_des_signes
                    * Math.cos(angle));
            float signe_Y = (float) (centre - rayon_des_cercles_des_signes
                    * Math.sin(angle));
            float fin2_X = (float) (centre + rayon_des_cercles_des_maisons
                    * Math.cos(angle));
            float fin2_Y = (float) (centre - rayon_des_cercles_des_maisons
                    * Math.sin(angle));
            renderer.canvas.drawLine(fin_X, fin_Y, signe_X, signe_Y,
                    renderer.paint);
            // The glyph and both colours follow the planet's own index. Both arrays hold 13
            // entries, so more positions than that go out of bounds.
            compteur_signes = renderer.pointIndices[m];
            // on dessine le caractere
            renderer.paint.setTypeface(renderer.symbolTypeface);
            // The glyph is filled in the planet colour and then stroked on top in its shadow
            // colour, at the same point and size.
            renderer.paint.setTextSize(taille_planetes);
            renderer.paint.setStyle(Paint.Style.FILL);
            renderer.setColorFromHex(planetes_couleurs[compteur_signes]);
            renderer.canvas.drawText("abcdefghijklmnopqrstuv".substring(compteur_signes, compteur_signes + 1),
                    fin2_X, fin2_Y, renderer.paint);
            renderer.paint.setStyle(Paint.Style.STROKE);
            renderer.setColorFromHex(planetes_couleurs_ombre[compteur_signes]);
            renderer.canvas.drawText("abcdefghijklmnopqrstuv".substring(compteur_signes, compteur_signes + 1),
                    fin2_X, fin2_Y, renderer.paint);
        }
        // pas de maisons si l'heure est inconnue
        if (!chart.unknownTime) {
            // description: dessin des maisons
            float rayon_axes = grande_carte_taille_px * 34.0F / 100.0F;
            // House radii: cardinal axes reach 34 % of the side, ordinary house ticks end at 27 %,
            // and numerals sit at 44 %.
            float debut_de_maisons = grande_carte_taille_px * 27.0F / 100.0F;
            float position_texte_maisons = grande_carte_taille_px * 44.0F / 100.0F;
            // description:- calcul des positions et dessin des lignes de maisons
            double largeur_maison = 0.0D;
            // angle_signes accumulates house widths starting from π, so each cusp line is placed
            // by summing widths rather than from its own longitude.
            double angle_signes = 0.0d;
            // maisons
            String[] numero_maisons = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII" };

            for (int maison = 0; maison < 12; maison++) {

                // description de la ligne d'attaque d'une maison
                if (maison == 0) {
                    // la premiere maison part de la ligne horizontale
                    angle_signes = Math.PI;
                } else {
                    // The start of house n is the start of house n−1 plus that house's width,
                    // which is computed at the end of the previous pass; swapping these steps
                    // would misplace every line.
                    angle_signes = largeur_maison * Math.PI / 180.0D + angle_signes;
                }
                double angle_ligne = angle_signes;
                double debut_X = grande_carte_X + rayon_grand_cercle_graduations
                        * Math.cos(angle_ligne);
                double debut_Y = grande_carte_X - rayon_grand_cercle_graduations
                        * Math.sin(angle_ligne);
                // Houses I, IV, VII and X get thick red axes from the outer ring to 34 %; the
                // other houses get a turquoise tick drawn with drawTriangle.
                if (maison == 0 || maison == 3 || maison == 6 || maison == 9)
                { // lignes cardinales (epaisses en rouge)
                    double fin_X = grande_carte_X + rayon_axes
                            * Math.cos(angle_ligne);
                    double fin_Y = grande_carte_X - rayon_axes
                            * Math.sin(angle_ligne);
                    // trace la ligne
                    renderer.setColorFromHex("#b22222");
                    // The 3 px stroke width stays on the shared Paint after this loop, and the
                    // aspect loop sets its own width.
                    renderer.paint.setStrokeWidth(3.0F);
                    renderer.paint.setStyle(Paint.Style.STROKE);
                    renderer.canvas.drawLine((float) debut_X, (float) debut_Y, (float) fin_X, (float) fin_Y,
                            renderer.paint);
                    // trait supplementaire pour la premiere maison
                    if (maison == 0) {
                        double rayon_symbole = 95.0F * rayon_axes / 100.0F;
                        double symbole_X = grande_carte_X + rayon_symbole
                                * Math.cos(angle_ligne);
                        double symbole_Y = grande_carte_X - rayon_symbole
                                * Math.sin(angle_ligne);
                        renderer.drawTriangle(angle_ligne, fin_X, fin_Y, symbole_X, symbole_Y, "#b22222", true);
                    }
                } else // lignes des maisons
                {
                    double fin_X = grande_carte_X + debut_de_maisons
                            * Math.cos(angle_ligne);
                    double fin_Y = grande_carte_X - debut_de_maisons
                            * Math.sin(angle_ligne);
                    // trace la ligne
                    renderer.drawTriangle(angle_ligne, debut_X, debut_Y, fin_X, fin_Y, "#40e0d0", false);
                }
                // largeur de la maison
                if (maison == 11) {
                    // The last house closes on cusps[0]. A negative difference is brought into
                    // 0–360: cusps[11] = 330 and cusps[0] = 10 give −320, which becomes 40°.
                    largeur_maison = chart.cusps[0] - chart.cusps[11];
                } else {
                    largeur_maison = chart.cusps[maison + 1] - chart.cusps[maison];
                }
                if (largeur_maison < 0.0D) {
                    // valeur positive de l'angle
                    largeur_maison = 360.0D + largeur_maison;
                }

                // numero au milieu de la maison
                double angle_texte = largeur_maison
                        / 2.0D * Math.PI / 180.0D + angle_signes;
                float texte_X = (float) (grande_carte_X + position_texte_maisons
                        * Math.cos(angle_texte));
                float texte_Y = (float) (grande_carte_X - position_texte_maisons
                        * Math.sin(angle_texte));
                // on dessine le caractere
                renderer.paint.setTypeface(centuryTypeface);
                renderer.paint.setTextSize(taille_legende_petit);
                renderer.setColorFromHex("#aaaaaa");
                renderer.canvas.drawText(numero_maisons[maison], texte_X, texte_Y,
                        renderer.paint);
            }
        }
        // dessin des aspects
        renderer.paint.setStyle(Paint.Style.STROKE);
        // Each aspect is used as an int triple: two planet indices into chart.positions, then the
        // aspect type.
        for (int index_aspect = 0; index_aspect < chart.aspects.count; index_aspect++) {
            int aspect[] = chart.aspects.getAspect(index_aspect);
            int type_aspect = aspect[2];
            // les aspects de type 1 ne sont pas dessines
            if (type_aspect != 1) {
                int planete_index_1 = aspect[0];
                int planete_index_2 = aspect[1];
                if (planete_index_1 <= 9 && planete_index_2 <= 9){
                    int style_trait = 2;
                    String couleur = "#ff0000"; // rouge, trait pointille
                    if (type_aspect == 2 || type_aspect == 6 || type_aspect == 10 || type_aspect == 11 || type_aspect == 12){
                        couleur = "#008000"; // vert, trait plein
                        style_trait = 1;
                    }
                    double angle_1 = chart.positions[planete_index_1] * Math.PI / 180.0D - angle_de_depart + Math.PI;
                    double cos_1 = Math.cos(angle_1);
                    // Both ends lie on the edge of the central disc at the true longitudes,
                    // rotated by the ascendant in the same way as the planet marks.
                    float aspect_debut_X = (float) (grande_carte_X + rayon_cercle_central * cos_1);
                    double sin_1 = Math.sin(angle_1);
                    float aspect_debut_Y = (float) (grande_carte_X - rayon_cercle_central * sin_1);
                    double angle_2 = chart.positions[planete_index_2]  * Math.PI / 180.0D - angle_de_depart + Math.PI;
                    double cos_2 = Math.cos(angle_2);
                    float aspect_fin_X = (float) (grande_carte_X + rayon_cercle_central * cos_2);
                    double sin_2 = Math.sin(angle_2);
                    float aspect_fin_Y = (float) (grande_carte_X - rayon_cercle_central * sin_2);
                    renderer.setColorFromHex(couleur);
                    renderer.paint.setStrokeWidth(1.5F);
                    // trace la ligne
                    if (style_trait == 1) {
                        // trait plein
                        renderer.paint.setStyle(Paint.Style.STROKE);
                        renderer.paint.setPathEffect(null);
                    } else if (style_trait == 3) {
                        // trait pointille plein
                        renderer.paint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
                    } else if (style_trait == 2) {
                        // trait pointille
                        renderer.paint.setPathEffect(new DashPathEffect(new float[] { 5, 12 }, 0));
                    }
                    // The dash effect stays on the Paint from one aspect to the next; solid lines
                    // clear it explicitly, and it is cleared again before the caption.
                    renderer.canvas.drawLine(aspect_debut_X, aspect_debut_Y, aspect_fin_X, aspect_fin_Y, renderer.paint);
                }
        }
        }

        // ajout des informations a la fin
        renderer.paint.setPathEffect(null);
        // The caption leaves out the hour when the time is unknown; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        String info = "";
        if (chart.unknownTime) {
            info = String.format(Locale.ENGLISH, "%s - %02d/%02d/%d (unknow time)",
                    chart.firstName, chart.day, chart.month, chart.year);
        } else {
            info = String.format(Locale.ENGLISH, "%s - %02d/%02d/%d - %02d:%02d",
                    chart.firstName, chart.day, chart.month,
                       chart.year, chart.hour,
                       chart.minute);
        }
        int taille_texte_info = (int) (grande_carte_taille_px / 29.0F);
        // Text size is side/29, and the baseline sits half a text size above the bottom; at 1080
        // px the size is 37 and info_Y = 1080 − 18 = 1062 after integer division.
        float info_Y = grande_carte_taille_px - (float) (taille_texte_info / 2);
        renderer.paint.setTypeface(centuryTypeface);
        renderer.paint.setTextSize(taille_texte_info);
        renderer.paint.setStyle(Paint.Style.FILL);
        renderer.paint.setColor(Color.WHITE);
        // The measured text width is centred in the bitmap; a caption wider than the bitmap gets a
        // negative x and is clipped on both sides.
        float info_X = (grande_carte_taille_px
                - renderer.paint.measureText(info, 0, info.length())) / 2.0F;
        renderer.canvas.drawText(info, info_X, info_Y, renderer.paint);
        // dessin du contour du texte
        renderer.paint.setStyle(Paint.Style.STROKE);
        // The same white is stroked over the fill, which thickens the caption's outline.
        renderer.canvas.drawText(info, info_X, info_Y, renderer.paint);

        // The listener and the view share one ZoomState; pan and zoom are reset to scale 1, and
        // then observers are notified of that reset state.
        online.dalvalor.zoom.ZoomTouchListener zoomTouchListener = new online.dalvalor.zoom.ZoomTouchListener();
        zoomTouchListener.zoomState = this.zoomState;
        this.zoomView = this.findViewById(R.id.zoomcarte);
        this.zoomView.setZoomState(this.zoomState);
        this.zoomView.setImage(this.mapBitmap);
        this.zoomView.setOnTouchListener(zoomTouchListener);
        this.zoomState.resetPanX();
        this.zoomState.resetPanY();
        this.zoomState.setZoom(1.0f);
        this.zoomState.notifyObservers();
    }

    /**
     * Any exception, including one from a null string or from text like "7.5", yields 0, so
     * missing or malformed integer fields do not abort parsing.
     */
    public final int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the print menu; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.imprimer, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the print item acts: the bitmap is scaled to fit the page and titled with the chart
        // name. Every item returns true, marking it as handled.
        if (item.getItemId() == R.id.print) {
            PrintHelper printer = new PrintHelper(this);
            printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            String title="Carte du Ciel ("+chartName+")";
            if (this.mapBitmap != null) {
                printer.printBitmap(title, this.mapBitmap);
            }
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled first, so neither the zoom view nor a print request may draw it
        // afterwards. Detaching the listener and removing observers drops the remaining links to
        // zoomState.
        this.mapBitmap.recycle();
        this.zoomView.setOnTouchListener(null);
        this.zoomState.deleteObservers();
    }

    @Override
    public final void onBackPressed() {
        Intent intent = getIntent();
        // The result extras are put on the launch intent, which is then returned.
        intent.putExtra("last_choice", 10);
        intent.putExtra("returnCode", 1);
        // Intent.removeFlags exists only from API 26, hence the version check; the returned intent
        // keeps its other flags and extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // setResult runs before finish so the caller receives RESULT_OK along with last_choice 10
        // and returnCode 1.
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}
