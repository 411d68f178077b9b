/*
 * Opens the computation screens from MainActivity's options menu for a started subject, then
 * checks the tables the pages get through their JavaScript bridge. option returns the intent
 * MainActivity would start, and year2024 adds the year extra Ac and builds CalculAstro from it.
 * Tables are read by calling getHtml on the bridge and counting row tags. The sky chart test swaps
 * in a canvas shadow that records fill colours, so ZoomCarte's drawing can be checked without
 * looking at pixels.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Ingresses, new moons, their sky chart and the monthly ephemerides (issue 18), from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class CalculAstroTest {

    private static Intent option(int item) {
        MainActivity main = Subjects.start(Subjects.marie());
        // clickMenuItem runs the menu handler, which only queues the next activity. Nothing opens
        // until the test builds it.
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    private static CalculAstro year2024(int item) {
        return Robolectric.buildActivity(CalculAstro.class, option(item).putExtra("Ac", 2024)).setup().get();
    }

    private static String html(WebView web) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge's type isn't named here, so getHtml is called by reflection.
        return (String) bridge.getClass().getMethod("getHtml").invoke(bridge);
    }

    @Test
    public void ingressesOfTheYear() throws Exception {
        CalculAstro page = year2024(R.id.id_ingres);
        assertEquals("file:///android_asset/ingres_nl.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Ingrès solaires 2024", page.getTitle().toString());
        String table = html(page.webView);
        // Splitting on <tr gives one more piece than there are rows, hence the minus one.
        assertEquals(13, table.split("<tr").length - 1);
        // March equinox 2024: 20 March 03:06 UT; December solstice 2024: 21 December 09:20 UT.
        assertTrue(table.contains("Carte(20,3,2024,3,"));
        assertTrue(table.contains("Carte(21,12,2024,9,"));
        // (?s) lets the dot match across line breaks. No time may roll over to 24 hours or 60
        // minutes, and no day may be 0.
        assertFalse(table.matches("(?s).*(- 24H|H60'|Carte\\(0,).*"));
        ((BottomNavigationView) page.findViewById(R.id.nav_annees)).setSelectedItemId(R.id.action_next);
        assertEquals("Ingrès solaires 2025", page.getTitle().toString());
    }

    @Test
    public void newMoonsOfTheYear() throws Exception {
        CalculAstro page = year2024(R.id.id_ingres);
        shadowOf(page).clickMenuItem(R.id.nl);
        String table = html(page.webView);
        assertEquals("Nouvelles lunes 2024", page.getTitle().toString());
        assertEquals(13, table.split("<tr").length - 1);
        // 11 January 2024 11:57 UT at 20°44' Capricorn; 9 February 22:59 UT with a fast Moon.
        assertTrue(table.matches("(?s).*Carte\\(11,1,2024,1[12],.*20°4[45]' Capricorne.*"));
        assertTrue(table.matches("(?s).*Carte\\(9,2,2024,2[23],.*"));
        // 30 March 2052 18:29 UT, with the Sun at 10° Aries when the Moon is still behind 0°.
        page = Robolectric.buildActivity(CalculAstro.class, option(R.id.id_ingres).putExtra("Ac", 2052)).setup().get();
        shadowOf(page).clickMenuItem(R.id.nl);
        assertTrue(html(page.webView).contains("Carte(30,3,2052,18,29,4)"));
    }

    /** Keeps the fill colour of each text the wheel draws. */
    @Implements(Canvas.class)
    public static class FilledTexts extends ShadowLegacyCanvas {
        /**
         * The map is static, so colours from every canvas in the test pile up. Only fill-style
         * draws are kept, and a text drawn twice keeps its last colour.
         */
        static final Map<String, Integer> colours = new HashMap<>();
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            if (paint.getStyle() == Paint.Style.FILL) colours.put(text, paint.getColor());
        }
    }

    @Test
    @Config(shadows = FilledTexts.class)
    public void rowOpensTheSkyChart() throws Exception {
        CalculAstro page = Robolectric.buildActivity(CalculAstro.class, option(R.id.id_nl)).setup().get();
        ((CalculAstro.JsBridge) shadowOf(page.webView).getJavascriptInterface("Android")).Carte(11, 1, 2024, 11, 57, 1);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("11:1:2024:11:57:0:::::Nouvelle Lune:H:1:0", intent.getStringExtra("data"));
        // Building ZoomCarte draws the wheel on the shadowed canvas, which fills the colour map
        // checked below.
        ZoomCarte chart = Robolectric.buildActivity(ZoomCarte.class, intent).setup().get();
        assertEquals("Carte du Ciel", chart.getTitle().toString());
        assertTrue(FilledTexts.colours.containsKey("Nouvelle Lune - 11/01/2024 - 11:57"));
        assertEquals(0xffffff00, (int) FilledTexts.colours.get("b"));   // the Moon's glyph in its own yellow
        assertNotNull(chart.zoomView);
        // clickMenuItem returns true only when the print item was handled.
        assertTrue(shadowOf(chart).clickMenuItem(R.id.print));
    }

    @Test
    public void monthlyEphemerides() throws Exception {
        Intent intent = option(R.id.id_mois).putExtra("M", 2).putExtra("A", 2024);
        Ephemerides page = Robolectric.buildActivity(Ephemerides.class, intent).setup().get();
        assertEquals("file:///android_asset/ephemerides.html", shadowOf(page.webView).getLastLoadedUrl());
        // Month 2 of 2024 has 29 days and gives 29 + 1 = 30 row tags. The next month has 31 days
        // and gives 31 + 1 = 32, so there is one row per day plus one more.
        assertEquals(30, html(page.webView).split("<tr").length - 1);
        ((BottomNavigationView) page.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_next);
        assertTrue(page.getTitle().toString().endsWith(" 2024"));
        assertEquals(32, html(page.webView).split("<tr").length - 1);
    }
}
