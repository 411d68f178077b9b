/*
 * Opens CarteActive the way MainActivity does, from a drawer item or, when given 0, from the
 * floating button, and checks its WebView page and the bars around it. The page and the activity
 * talk both ways: the test calls WebBridge methods as the page's script would, and reads the
 * javascript: URLs the activity loads to drive the page. Bridge calls that change menu items are
 * posted to the main looper, so the looper is idled before those items are read.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The active chart (issue 17): drawer id_carte / id_carte2 and the FAB open CarteActive. */
@RunWith(RobolectricTestRunner.class)
public class CarteActiveTest {

    private static CarteActive open(int drawerItem) {
        MainActivity main = Subjects.start(Subjects.marie());
        // 0 stands for the floating action button, and any other value for a drawer item.
        if (drawerItem == 0) main.findViewById(R.id.fab).performClick();
        else main.onNavigationItemSelected(main.navMenu.findItem(drawerItem));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CarteActive.class, intent).setup().get();
    }

    private static CarteActive.WebBridge bridge(CarteActive chart) {
        return (CarteActive.WebBridge) shadowOf(chart.webView).getJavascriptInterface("Android");
    }

    private static String lastUrl(CarteActive chart) {
        return shadowOf(chart.webView).getLastLoadedUrl();
    }

    @Test
    public void natalChartGivesThePageTheWheel() {
        CarteActive chart = open(R.id.id_carte);
        assertEquals("file:///android_asset/Cartes/index.html", lastUrl(chart));
        CarteActive.WebBridge page = bridge(chart);
        assertEquals("Marie", page.getPrenom());
        // 17 May 1990 12:30 UT: the Sun at 26°20' Taurus; Saturn ... Pluto and the node retrograde.
        assertEquals(56.33, Double.parseDouble(page.getPosition().split(":")[0].replace(',', '.')), 0.1);
        // One flag per position, thirteen in all, with 1 marking a retrograde body.
        assertEquals("0:0:0:0:0:0:1:1:1:1:1:0:0", page.getRetro());
        assertEquals(13, page.getPosition().split(":").length);
        assertEquals(12, page.getMS().split(":").length);
        // Aspects are triples of integers joined by pipes.
        assertTrue(page.getAspects().matches("\\d+:\\d+:\\d+(\\|\\d+:\\d+:\\d+)*"));
        assertEquals("file:///android_asset/Cartes2/index.html", lastUrl(open(R.id.id_carte2)));
        // The floating button opens the same chart, titled with the id_carte string.
        assertEquals(getString(R.string.id_carte), open(0).getTitle());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void transitsStepTheDateOfThePage() {
        CarteActive chart = open(R.id.id_carte);
        // The transit item tells the page to switch mode and swaps the chart bar for the transit
        // bar.
        chart.chartNav.setSelectedItemId(R.id.action_transit);
        assertEquals("javascript:Transits()", lastUrl(chart));
        assertEquals(View.VISIBLE, chart.transitNav.getVisibility());
        bridge(chart).setDateTransit(31, 12, 2025);
        // Next adds one day to the date the page set, carrying over both the month end and the
        // year end: 31-12-2025 becomes 1-1-2026. The new date goes back to the page through
        // UpdateTransit.
        chart.transitNav.setSelectedItemId(R.id.action_next);
        assertEquals("1:1:2026", bridge(chart).getCurrentDate());
        assertEquals("01-01-2026", chart.transitNav.getMenu().findItem(R.id.action_date).getTitle().toString());
        assertEquals("javascript:UpdateTransit()", lastUrl(chart));
        chart.transitNav.setSelectedItemId(R.id.action_retour);
        // Back returns to the saved page URL and brings back the chart bar.
        assertEquals(chart.pageUrl, lastUrl(chart));
        assertEquals(View.VISIBLE, chart.chartNav.getVisibility());
    }

    @Test
    public void progressionsShowTheAgeTheyReport() {
        CarteActive chart = open(R.id.id_carte);
        chart.chartNav.setSelectedItemId(R.id.action_conv);
        assertEquals("javascript:Progressions(3)", lastUrl(chart));
        // The page reports the age it shows. The titles, one year below and one above, are set
        // through the main looper.
        bridge(chart).setProgAnnee(36);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35 ans", chart.backItem.getTitle().toString());
        assertEquals("37 ans", chart.nextItem.getTitle().toString());
        // Back asks the page for the year before and lowers progressYear by one.
        chart.yearNav.setSelectedItemId(R.id.action_back);
        assertEquals("javascript:UpdateProgressions(-1)", lastUrl(chart));
        assertEquals(35, chart.progressYear);
    }

    @Test
    public void printTellsThePageAndBackEndsOnlyThePrintMode() {
        CarteActive chart = open(R.id.id_carte);
        shadowOf(chart).clickMenuItem(R.id.print);
        assertEquals("javascript:setResultat(1)", lastUrl(chart));
        // The first back only leaves print mode, and the second one finishes the activity.
        chart.onBackPressed();
        assertFalse(chart.isFinishing());
        chart.onBackPressed();
        assertTrue(chart.isFinishing());
    }

    @Test
    public void theCarteItemOpensTheMenuThatPrints() {
        CarteActive chart = open(R.id.id_carte);
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(chart);
        // onCreateOptionsMenu fills the menu the test passes in, and print sits in the submenu of
        // its single carte item.
        chart.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        android.view.MenuItem print = menu.findItem(R.id.carte).getSubMenu().findItem(R.id.print);
        assertTrue(chart.onOptionsItemSelected(print));
        assertEquals("javascript:setResultat(1)", lastUrl(chart));
    }

    @Test
    public void pageHidesTheButtonAtTheEndOfItsRange() {
        CarteActive chart = open(R.id.id_carte);
        // 1 hides next but keeps back. After 2 and then 0, both are shown, so 0 brings back both
        // buttons.
        bridge(chart).InterdireBouton(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chart.nextItem.isVisible());
        assertTrue(chart.backItem.isVisible());
        bridge(chart).InterdireBouton(2);
        bridge(chart).InterdireBouton(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chart.nextItem.isVisible() && chart.backItem.isVisible());
    }
}
