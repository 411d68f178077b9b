/*
 * Tests the four progression-style pages reached from the MainActivity drawer, and provides the
 * helpers other page tests share. startWithSubject commits house system 2 before MainActivity
 * starts. drawer() can then assert that this setting and the subject id travel in every intent it
 * returns. open() also checks the type_progression extra and builds PageProgressions from that
 * intent. bridge() checks which asset page loaded before handing back its JavaScript bridge, whose
 * getHtml(1) is the yearly table and getHtml(2) the event list.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Drawer items id_prog, id_prog_symb, id_prog_conv and id_profection, from MainActivity to the page and its print. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionsJobsTest {

    /** Marie, born 17/05/1990 14:30 in Lyon (UT+2), chosen house system 2, started behind a granted check. */
    static MainActivity startWithSubject() {
        return startWithSubject(Subjects.marie());
    }

    static MainActivity startWithSubject(app.user.User user) {
        // Committed rather than applied, so the value is on disk before MainActivity reads it on
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE)
                .edit().putInt("type_domification", 2).commit();
        return Subjects.start(user);
    }

    /** Clicks the drawer item, checks the extras sent and builds the page. */
    static Intent drawer(MainActivity main, int itemId) {
        // Calls the drawer handler directly with the real menu item, without opening the drawer.
        main.onNavigationItemSelected(main.navMenu.findItem(itemId));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Every drawer intent must carry the chosen house system and the current subject id.
        assertEquals(2, next.getIntExtra("type_domification", 0));
        assertEquals(main.userId, next.getLongExtra("id_user", 0));
        return next;
    }

    private static PageProgressions open(int itemId, int type) {
        return open(startWithSubject(), itemId, type);
    }

    private static PageProgressions open(MainActivity main, int itemId, int type) {
        Intent next = drawer(main, itemId);
        // type_progression picks the variant: 1 secondary, 2 symbolic, 3 converse, 4 profections.
        assertEquals(type, next.getIntExtra("type_progression", 0));
        return Robolectric.buildActivity(PageProgressions.class, next).setup().get();
    }

    private static PageProgressions.ProgressionsBridge bridge(PageProgressions page, String asset) {
        WebView web = page.findViewById(R.id.web_tech);
        // Checks the loaded asset first, so a wrong page fails here and not on a later HTML check.
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        return (PageProgressions.ProgressionsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    @Test
    public void secondaryProgressionsShowTableAndEventsAndPrint() {
        PageProgressions page = open(R.id.id_prog, 1);
        assertEquals("Progressions secondaires", page.getTitle().toString());
        PageProgressions.ProgressionsBridge bridge = bridge(page, "progressions.html");
        assertTrue(bridge.getHtml(1).contains("<caption>Progressions secondaires de Marie depuis la naissance"));
        // The table runs to age 84.
        assertTrue(bridge.getHtml(1).contains("<th>84</th>"));
        // The Sun 0°58' past its natal place: a conjunction with the orb 2° of orbes3.txt.
        assertTrue(bridge.getHtml(2).startsWith("<b>1<sup>ère</sup> année</b>  : Soleil conjonction Soleil (27°18’42” in Taureau/26°20’54” in Taureau)<br/>"
                + "<b>1<sup>ère</sup> année</b>  : Lune transit en Poissons<br/>"));
        shadowOf(page).clickMenuItem(R.id.print);
        // For this page, print reloads progressions.html instead of calling a script function.
        assertEquals("file:///android_asset/progressions.html", shadowOf((WebView) page.findViewById(R.id.web_tech)).getLastLoadedUrl());
    }

    @Test
    public void symbolicProgressionsShowTableAndEvents() {
        PageProgressions.ProgressionsBridge bridge = bridge(open(R.id.id_prog_symb, 2), "progressions.html");
        assertTrue(bridge.getHtml(1).contains("<caption>Progressions symbolique de Marie"));
        // The symbolic events are headed per year, with an arrow after the ordinal.
        assertTrue(bridge.getHtml(2).contains("<b>2<sup>nd</sup> year \u27bc</b> "));
    }

    @Test
    public void converseProgressionsShowTableAndEvents() {
        PageProgressions.ProgressionsBridge bridge = bridge(open(R.id.id_prog_conv, 3), "progressions.html");
        assertTrue(bridge.getHtml(1).contains("<th>84</th>"));
        // Mercury, direct at birth, was retrograde in the 24 days before it: both stations, each once.
        String events = bridge.getHtml(2);
        // split with limit -1 keeps trailing empty pieces, so n matches always give n + 1 pieces,
        // even at the end of the text. Exactly 1 means the event is listed once.
        assertEquals(1, events.split("<b>1<sup>ère</sup> année</b> : Mercure devient rétrograde à 07°56’34” in Taureau.", -1).length - 1);
        // split takes a regex, so the parentheses in "direct(e)" are escaped.
        assertEquals(1, events.split("<b>25 ans</b> : Mercure devient direct\\(e\\) à 17°30’39” in Taureau.", -1).length - 1);
    }

    @Test
    public void aSecondaryProgressionTurningRetrogradeThenDirectShowsBoth() {
        // Julien's Mercury stations retrograde 11 days after his birth and direct 20 days later.
        String events = bridge(open(startWithSubject(Subjects.julien()), R.id.id_prog, 1), "progressions.html").getHtml(2);
        // Same count of occurrences for a retrograde station and a direct station in secondary
        // progressions.
        assertEquals(1, events.split("<b>11 ans</b> : Mercure devient rétrograde à 14°59’06” in Sagittaire.", -1).length - 1);
        assertEquals(1, events.split("<b>31 ans</b> : Mercure devient direct\\(e\\) à 28°49’28” in Scorpion.", -1).length - 1);
    }

    @Test
    public void theBirthDayRowOfBothProgressionsIsTheNatalChart() {
        // Runs for secondary (1) and converse (3), whose first row must both equal the birth
        // chart.
        for (int[] item : new int[][] {{R.id.id_prog, 1}, {R.id.id_prog_conv, 3}}) {
            // Keiko, Tokyo UTC+9: her local time cast as UT would move the Moon by about 5°.
            PageProgressions page = open(startWithSubject(Subjects.keiko()), item[0], item[1]);
            StringBuilder natal = new StringBuilder("<th>1</th>");
            for (int j = 0; j < 10; j++) {
                double position = page.chart.positions[j];
                // Builds each expected cell from the chart: degree in sign, whole minutes, and
                // sign letter A to L from longitude / 30. For example 123.5° gives "03°30'E".
                // ENGLISH keeps the digits ASCII.
                natal.append(String.format(java.util.Locale.ENGLISH, "<th class='astro2' nowrap>%02d°%02d'%s</th>", (int) position % 30,
                        (int) ((position - (int) position) * 60), "ABCDEFGHIJKL".charAt((int) (position / 30))));
            }
            // The ten cells after "<th>1</th>" close the row, so they must be that row's complete
            // list of bodies.
            assertTrue(bridge(page, "progressions.html").getHtml(1).contains(natal + "</tr>"));
        }
    }

    @Test
    public void profectionsShowEachAgeAndItsDatedAspects() {
        PageProgressions page = open(R.id.id_profection, 4);
        String html = bridge(page, "profections.html").getProfections();
        String[] signes = page.getResources().getStringArray(R.array.signes);
        String[] maisons = page.getResources().getStringArray(R.array.maisons);
        double asc = page.chart.cusps[0];
        // Age 1: the Ascendant itself, in sector I; age 2: 30° further, the sector found from the cusps.
        assertTrue(html.startsWith("<a name='PROF1'></a><h3 class='tete' onclick='Voir(1)'>◇ 1991: <b>1 an ➠</b> "
                + PageProgressions.formatDegrees(asc) + " " + signes[(int) (asc / 30)] + " (en secteur I natal)</h3>"
                + "<ul class='subinfo' id='liste1' style='display:none'><li><b>17/05/1990</b>: Direction de la profection en conjonction avec Ascendant"));
        // Each year moves the profected point 30° on, wrapping at 360, so 345° becomes 15°.
        double asc2 = (asc + 30) % 360;
        // The sector comes from findHouse over the natal cusps, not from the sign.
        assertTrue(html.contains("<b>2 ans ➠</b> " + PageProgressions.formatDegrees(asc2) + " " + signes[(int) (asc2 / 30)]
                + " (en secteur " + maisons[progressions.ProgressionReport.findHouse(asc2, page.chart.cusps)] + " natal)"));
        // Ages run up to 84.
        assertTrue(html.contains("id='liste84'"));
        // The options menu is built by hand so the prof item can be selected and its visibility
        // read back.
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        MenuItem prof = menu.findItem(R.id.prof);
        page.onOptionsItemSelected(prof);
        WebView web = page.findViewById(R.id.web_tech);
        assertEquals("javascript:Information()", shadowOf(web).getLastLoadedUrl());
        // Selecting prof runs Information() on the page and hides the item.
        assertFalse(prof.isVisible());
        shadowOf(page).clickMenuItem(R.id.print);
        assertEquals("javascript:prepareToPrint()", shadowOf(web).getLastLoadedUrl());
    }
}
