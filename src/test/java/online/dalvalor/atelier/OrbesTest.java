/*
 * Drives the Orbes activity through MainActivity's options menu and calls its "Android" JavaScript
 * bridge directly, the way the loaded page's script would. The bridge reads orbs as
 * colon-separated strings for each planet pair and writes them back. The tests check that a new
 * ChartCalculator sees saved orbs, that the selected pair survives recreation, and that leaving
 * takes two back presses. They also cover the large-screen page, the sector orb kept in shared
 * preferences and how it moves a body into another house, and the forecast orb strings written at
 * first start.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import app.listeners.ChartCalculator;
import app.user.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrbesTest {
    /**
     * The application context, the same one the activities use, so the preferences and strings
     * read through it are the ones the code under test wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts MainActivity, picks the options item and follows it into Orbes. */
    private ActivityController<Orbes> open(int item) {
        // setup() runs create, start and resume, so the start-up work of MainActivity is done
        // before the menu is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the one activity MainActivity starts on its own, so the intent read after the
        // click is the one the menu item started.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Orbes gets the exact intent the menu built, so its extras decide which page and mode it
        // opens in.
        return Robolectric.buildActivity(Orbes.class, intent).setup();
    }

    private static Orbes.JsBridge bridge(Orbes orbes) {
        // The page script reaches the bridge by the name "Android", and the shadow WebView hands
        // back the same object, so calls on it stand in for the page's JavaScript.
        return (Orbes.JsBridge) shadowOf((WebView) orbes.findViewById(R.id.web_orbes)).getJavascriptInterface("Android");
    }

    private int sunMoonAspect() {
        // A new calculator is built on every call so that it picks up orbs saved just before; the
        // test relies on it reading them at construction or calculation.
        ChartCalculator calculator = new ChartCalculator(context);
        calculator.computeHouses = calculator.computePlanets = true;
        calculator.calculate(1, 6, 1990, 12, 0, 48.85, 2.35, -1, -1, 1, false);
        // Returns the aspect found between bodies 0 and 1, which is 0 when none falls within the
        // orb.
        return calculator.chart.aspects.findAspect(0, 1);
    }

    @Test
    public void aspectOrbsAreShownSavedUsedAndRestored() {
        ActivityController<Orbes> controller = open(R.id.id_orbe_aspects);
        Orbes orbes = controller.get();
        assertEquals("file:///android_asset/orbes.html", shadowOf((WebView) orbes.findViewById(R.id.web_orbes)).getLastLoadedUrl());
        // Eleven values for pair (0, 1), one per aspect in aspect order.
        assertEquals("8:5:7:7:3:8:2:2:2:2:2", bridge(orbes).getValAsp(0, 1));
        bridge(orbes).saveOrbes(0, 1, "0:0:0:0:0:0:0:0:0:0:0");
        // With every orb at 0 no separation can qualify, so no aspect is found.
        assertEquals(0, sunMoonAspect());
        bridge(orbes).saveOrbes(0, 1, "180:180:180:180:180:180:180:180:180:180:180");
        // At 180 every orb covers any separation between two longitudes, which is at most 180°, so
        // some aspect is always found.
        assertTrue(sunMoonAspect() > 0);

        // Reading pair (2, 3) makes it the current pair, which the saved instance state has to
        // carry across recreate().
        bridge(orbes).getValAsp(2, 3);
        controller.recreate();
        orbes = controller.get();
        // The Restore call is posted, so the main looper is idled before the last loaded URL is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:Restore()", shadowOf((WebView) orbes.findViewById(R.id.web_orbes)).getLastLoadedUrl());
        assertEquals(3, bridge(orbes).getP2());

        // Marks the screen as modified. The first back press then only shows the quit toast, and
        // the second one finishes with returnCode 1.
        bridge(orbes).Modification(1);
        orbes.onBackPressed();
        assertEquals(context.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
        assertFalse(orbes.isFinishing());
        orbes.onBackPressed();
        assertTrue(orbes.isFinishing());
        assertEquals(1, shadowOf(orbes).getResultIntent().getIntExtra("returnCode", 0));
    }

    @Test
    public void pairOrbsComeInAspectOrder() {
        Orbes orbes = open(R.id.id_orbe_aspects).get();
        // Rows stored out of aspect order still read back, and save back, by aspect.
        android.database.sqlite.SQLiteDatabase db = orbes.dbHelper.openHelper.getWritableDatabase();
        db.delete("orbes", "p1=0 AND p2=2 AND aspect=1", null);
        db.execSQL("INSERT INTO orbes (aspect, p1, p2, orbe) VALUES (1, 0, 2, 9)");
        // The 9 shows up in the first slot, the one for aspect 1, even though its row was inserted
        // after the others. Reads sort by aspect and not by row order.
        assertEquals("9:5:7:7:3:8:2:2:2:2:2", bridge(orbes).getValAsp(0, 2));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void aLargeScreenShowsTheOrbsByAspect() {
        Orbes orbes = open(R.id.id_orbe_aspects).get();
        // The w1280dp qualifier makes the activity load the by-aspect page orbes2.html in place of
        // orbes.html.
        assertEquals("file:///android_asset/orbes2.html", shadowOf((WebView) orbes.findViewById(R.id.web_orbes)).getLastLoadedUrl());
        // Entries are p1:p2:orb, separated by "|", all for aspect 1.
        bridge(orbes).setOrbes(1, "0:1:9|13:14:4");
        // The pair just saved comes first, followed by pair (0, 2) still at its stored default of
        // 8.
        assertTrue(bridge(orbes).getOrbes(1).startsWith("0:1:9|0:2:8|"));
    }

    @Test
    public void sectorOrbIsSavedAndTheScreenCloses() {
        Orbes orbes = open(R.id.id_orbe_ms).get();
        assertEquals("file:///android_asset/secteur.html", shadowOf((WebView) orbes.findViewById(R.id.web_orbes)).getLastLoadedUrl());
        // Sector type 2 with value 5 goes into the preferences below, and the screen finishes on
        // its own.
        bridge(orbes).setSecteur(2, "5");
        SharedPreferences prefs = context.getSharedPreferences("online.dalvalor.atelier.prefs", 0);
        assertEquals(2, prefs.getInt("type_secteur", 0));
        assertEquals(5, prefs.getInt("val_secteur", 0));
        assertTrue(orbes.isFinishing());
    }

    /** The house the technique page gives Uranus, from its row of the positions table. */
    private static String uranusHouse(MainActivity main) {
        // Group 2 is the house numeral in the first "Maison" cell after Uranus. The optional
        // marker lets the row match whether or not the body is retrograde.
        java.util.regex.Matcher row = java.util.regex.Pattern.compile("Uranus( Ⓡ)?</td>.*?Maison (\\w+)</td>")
                .matcher(((MainActivity.JsBridge) shadowOf(main.webView).getJavascriptInterface("Android")).getHtml());
        assertTrue(row.find());
        return row.group(2);
    }

    @Test
    public void aFixedSectorOrbPutsABodyJustBeforeACuspInThatHouse() {
        // Lucien, Bordeaux 03/11/1978 06H15 (UTC+1), Placidus: Uranus 3.97° before the second cusp.
        User lucien = Subjects.marie();
        lucien.firstName = "Lucien"; lucien.gender = "H"; lucien.birthDate = "1978-11-03"; lucien.birthTime = "0615";
        lucien.city = "Bordeaux"; lucien.latitude = 44.8378; lucien.longitude = -0.5792; lucien.summerOffset = 0;
        MainActivity main = Subjects.start(lucien);
        // Without a sector orb the body is still in house I.
        assertEquals("I", uranusHouse(main));
        shadowOf(main).clickMenuItem(R.id.id_orbe_ms);
        // A fixed orb of 5 exceeds the 3.97° gap to the second cusp, so a freshly started
        // MainActivity recasts the chart with the body counted in house II.
        bridge(Robolectric.buildActivity(Orbes.class, shadowOf(main).getNextStartedActivity()).setup().get()).setSecteur(2, "5");
        assertEquals("II", uranusHouse(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void forecastOrbsAreCopiedAtFirstStart() {
        // One start is enough to copy the five forecast orb strings into preferences.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = context.getSharedPreferences("online.dalvalor.atelier.prefs", 0);
        for (int i = 1; i <= 5; i++) {
            // A missing key gives "", which splits into a single field, so the length check below
            // fails.
            String[] orbs = prefs.getString("orbes" + i, "").split(":");
            assertTrue(orbs.length >= 11);
            // parseInt throws on any non-integer field, which fails the test.
            for (String orb : orbs) Integer.parseInt(orb);
        }
        assertEquals("2:1:2:2:1:2:1:1:1:1:1", prefs.getString("orbes3", ""));
    }
}
