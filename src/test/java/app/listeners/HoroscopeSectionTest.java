/*
 * Drives HoroscopeSection.buildFigures with hand-set aspect tables and checks figuresHtml for
 * titles, point lists and glyphs. figures starts from an empty ChartData, so every position is 0°
 * and only the given triples exist. The notation argument picks the output: 2 writes names such as
 * le Soleil, and 1 writes glyph letters in astro3 markup. Which figure appears depends only on the
 * codes between points. For example, four code-3 pairs plus two code-6 pairs make the grand cross.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The geometric configurations of the technique page's section 15 (HoroscopeSection). */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeSectionTest {

    /** Figures found among points whose aspects are given as {a, b, code} triples; all bodies at 0° Bélier. */
    private static String figures(int notation, int[]... aspects) {
        ChartData chart = new ChartData();
        for (int[] aspect : aspects) chart.aspects.setAspect(aspect[0], aspect[1], aspect[2]);
        HoroscopeSection section = new HoroscopeSection(RuntimeEnvironment.getApplication(), chart);
        // buildFigures must return true even when nothing is found, as the empty case shows.
        assertTrue(section.buildFigures(notation));
        return section.figuresHtml;
    }

    private static int[] a(int p, int q, int code) {
        return new int[] {p, q, code};
    }

    @Test
    public void eachConfigurationIsFoundFromItsAspects() {
        // With no aspects at all, only the fallback sentence appears.
        assertTrue(figures(2).contains("Aucune figure géométrique remarquable."));
        String grandCross = figures(2, a(0, 1, 3), a(1, 2, 3), a(2, 3, 3), a(0, 3, 3), a(0, 2, 6), a(1, 3, 6));
        assertTrue(grandCross.contains("GRAND CARRÉ EN SIGNES CARDINAUX"));
        // A grand cross contains T-squares, but they must not be listed again on their own.
        assertFalse("its T-squares are not repeated", grandCross.contains("CARRÉ EN T"));
        // With the code-6 pairs given first, pair 0–1 must still be written as an opposition.
        String opposedFirst = figures(2, a(0, 1, 6), a(2, 3, 6), a(0, 2, 3), a(1, 2, 3), a(1, 3, 3), a(0, 3, 3));
        assertTrue(opposedFirst.contains("<li>le Soleil ( 0°00' Bélier) opposition la Lune ( 0°00' Bélier)</li>"));
        assertTrue(figures(2, a(0, 1, 3), a(1, 2, 3), a(0, 2, 6)).contains("CARRÉ EN T"));
        assertTrue(figures(2, a(0, 1, 2), a(1, 2, 4), a(2, 3, 2), a(0, 3, 4)).contains("GRAND RECTANGLE"));
        assertTrue(figures(2, a(0, 1, 3), a(2, 3, 3), a(0, 2, 4), a(1, 3, 4), a(1, 2, 10)).contains("FIGURE DU PAPILLON"));
        assertTrue(figures(2, a(0, 1, 2), a(1, 2, 2), a(2, 3, 2), a(0, 2, 4), a(1, 3, 4), a(0, 3, 6)).contains("FIGURE DU BATEAU"));
        assertTrue(figures(2, a(0, 1, 6), a(1, 2, 4), a(1, 3, 4), a(2, 3, 4), a(0, 3, 2), a(0, 2, 2)).contains("FIGURE DU CERF-VOLANT"));
        assertTrue(figures(2, a(0, 1, 2), a(1, 2, 3), a(2, 3, 4), a(0, 3, 3), a(0, 2, 5), a(1, 3, 5)).contains("FIGURE DU TRAPEZE"));
        assertTrue(figures(2, a(0, 1, 4), a(1, 2, 4), a(0, 2, 4)).contains("GRAND TRIGONE EN SIGNE DE FEU"));
        // Code 8 twice with one code 9 gives the small finger; code 9 twice gives the great one.
        assertTrue(figures(2, a(0, 1, 8), a(1, 2, 9), a(0, 2, 8)).contains("PETIT DOIGT DE DIEU"));
        assertTrue(figures(2, a(0, 1, 8), a(1, 2, 9), a(0, 2, 9)).contains("GRAND DOIGT DE DIEU"));
    }

    @Test
    public void mixedElementsNameEachElement() {
        ChartData chart = new ChartData();
        // 40° lies in the second sign while the other two stay at 0°, so the trigone's elements
        // differ.
        chart.positions[2] = 40; // Mercure in Taureau
        for (int[] aspect : new int[][] {a(0, 1, 4), a(1, 2, 4), a(0, 2, 4)}) chart.aspects.setAspect(aspect[0], aspect[1], aspect[2]);
        HoroscopeSection section = new HoroscopeSection(RuntimeEnvironment.getApplication(), chart);
        section.buildFigures(2);
        assertTrue(section.figuresHtml.contains("GRAND TRIGONE (FEU, FEU, TERRE)"));
    }

    @Test
    public void theYodApexIsThePointOfBothQuincunxes() {
        // The apex is the point shared by both code-5 aspects, wherever it sits in the triples.
        assertTrue(figures(2, a(0, 1, 5), a(1, 2, 5), a(0, 2, 2)).contains("APEX ➼ <b>la Lune</b>"));
        assertTrue(figures(2, a(0, 1, 5), a(0, 2, 5), a(1, 2, 2)).contains("APEX ➼ <b>le Soleil</b>"));
        assertTrue(figures(2, a(0, 2, 5), a(1, 2, 5), a(0, 1, 2)).contains("APEX ➼ <b>Mercure</b>"));
        // Notation 1 prints the apex as glyph c in astro3 markup.
        assertTrue(figures(1, a(0, 2, 5), a(1, 2, 5), a(0, 1, 2)).contains("APEX ➼ <b class='astro3'>c</b>"));
    }

    @Test
    public void smallSextileTriangleIsOneSextileAndTwoSemiSextiles() {
        String text = figures(2, a(0, 1, 2), a(0, 2, 10), a(1, 2, 10));
        assertTrue(text.contains("PETIT TRIANGLE-SEXTILE"));
        assertTrue(text.contains("<li>Sextile entre le Soleil et la Lune</li>"));
        String glyphs = figures(1, a(0, 1, 2), a(0, 2, 10), a(1, 2, 10));
        // Each glyph line reads point, aspect, point: s for code 2, { for code 10.
        assertTrue(glyphs.contains("<li class='astro3'>a s b</li><li class='astro3'>a { c</li><li class='astro3'>b { c</li>"));
    }

    @Test
    public void smallSquareTriangleNamesEachPointOnce() {
        String glyphs = figures(1, a(0, 1, 3), a(0, 2, 11), a(1, 2, 11));
        assertTrue(glyphs.contains("PETIT TRIANGLE-CARRÉ"));
        // Each of the three points is named once in the line.
        assertTrue(glyphs.contains("&nbsp;t&nbsp;b&nbsp; 0°00'&nbsp;A</li>"));
    }

    @Test
    public void glyphsFollowTheAspectCodes() {
        HoroscopeSection section = new HoroscopeSection(RuntimeEnvironment.getApplication(), new ChartData());
        StringBuilder glyphs = new StringBuilder();
        // The fourth &nbsp;-separated piece is the aspect glyph; codes 1 to 12 must map to r
        // through }.
        for (int code = 1; code <= 12; code++) glyphs.append(section.formatAspectLabel(0, 1, code, 1).split("&nbsp;")[3]);
        assertEquals("rstuvwxyz{|}", glyphs.toString());
    }
}
