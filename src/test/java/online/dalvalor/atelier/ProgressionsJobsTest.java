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
        RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE)
                .edit().putInt("type_domification", 2).commit();
        return Subjects.start(Subjects.marie());
    }

    /** Clicks the drawer item, checks the extras sent and builds the page. */
    static Intent drawer(MainActivity main, int itemId) {
        main.onNavigationItemSelected(main.navMenu.findItem(itemId));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type_domification", 0));
        assertEquals(main.userId, next.getLongExtra("id_user", 0));
        return next;
    }

    private static PageProgressions open(int itemId, int type) {
        Intent next = drawer(startWithSubject(), itemId);
        assertEquals(type, next.getIntExtra("type_progression", 0));
        return Robolectric.buildActivity(PageProgressions.class, next).setup().get();
    }

    private static PageProgressions.ProgressionsBridge bridge(PageProgressions page, String asset) {
        WebView web = page.findViewById(R.id.web_tech);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        return (PageProgressions.ProgressionsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    @Test
    public void secondaryProgressionsShowTableAndEventsAndPrint() {
        PageProgressions page = open(R.id.id_prog, 1);
        assertEquals("Progressions secondaires", page.getTitle().toString());
        PageProgressions.ProgressionsBridge bridge = bridge(page, "progressions.html");
        assertTrue(bridge.getHtml(1).contains("<caption>Progressions secondaires de Marie depuis la naissance"));
        assertTrue(bridge.getHtml(1).contains("<th>84</th>"));
        // The Sun 1°03' past its natal place: a conjunction with the orb 2° of orbes3.txt.
        assertTrue(bridge.getHtml(2).startsWith("<b>1<sup>ère</sup> année</b>  : Soleil conjonction Soleil (27°23’31” in Taureau/26°20’54” in Taureau)<br/>"
                + "<b>1<sup>ère</sup> année</b>  : Lune transit en Poissons<br/>"));
        shadowOf(page).clickMenuItem(R.id.print);
        assertEquals("file:///android_asset/progressions.html", shadowOf((WebView) page.findViewById(R.id.web_tech)).getLastLoadedUrl());
    }

    @Test
    public void symbolicProgressionsShowTableAndEvents() {
        PageProgressions.ProgressionsBridge bridge = bridge(open(R.id.id_prog_symb, 2), "progressions.html");
        assertTrue(bridge.getHtml(1).contains("<caption>Progressions symbolique de Marie"));
        assertTrue(bridge.getHtml(2).contains("<b>2<sup>nd</sup> year \u27bc</b> "));
    }

    @Test
    public void converseProgressionsShowTableAndEvents() {
        PageProgressions.ProgressionsBridge bridge = bridge(open(R.id.id_prog_conv, 3), "progressions.html");
        assertTrue(bridge.getHtml(1).contains("<th>84</th>"));
        assertTrue(bridge.getHtml(2).startsWith("<b>1<sup>ère</sup> année</b> : Mercure devient rétrograde à 07°56"));
    }

    @Test
    public void profectionsShowEachAgeAndItsDatedAspects() {
        PageProgressions page = open(R.id.id_profection, 4);
        String html = bridge(page, "profections.html").getProfections();
        String[] signes = page.getResources().getStringArray(R.array.signes);
        String[] maisons = page.getResources().getStringArray(R.array.maisons);
        double asc = page.chart.ratios[0];
        // Age 1: the Ascendant itself, in sector I; age 2: 30° further, the sector found from the cusps.
        assertTrue(html.startsWith("<a name='PROF1'></a><h3 class='tete' onclick='Voir(1)'>◇ 1991: <b>1 an ➠</b> "
                + PageProgressions.formatDegrees(asc) + " " + signes[(int) (asc / 30)] + " (en secteur I natal)</h3>"
                + "<ul class='subinfo' id='liste1' style='display:none'><li><b>17/05/1990</b>: Direction de la profection en conjonction avec Ascendant"));
        double asc2 = (asc + 30) % 360;
        assertTrue(html.contains("<b>2 ans ➠</b> " + PageProgressions.formatDegrees(asc2) + " " + signes[(int) (asc2 / 30)]
                + " (en secteur " + maisons[progressions.ProgressionReport.findHouse(asc2, page.chart.ratios)] + " natal)"));
        assertTrue(html.contains("id='liste84'"));
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        MenuItem prof = menu.findItem(R.id.prof);
        page.onOptionsItemSelected(prof);
        WebView web = page.findViewById(R.id.web_tech);
        assertEquals("javascript:Information()", shadowOf(web).getLastLoadedUrl());
        assertFalse(prof.isVisible());
        shadowOf(page).clickMenuItem(R.id.print);
        assertEquals("javascript:prepareToPrint()", shadowOf(web).getLastLoadedUrl());
    }
}
