/*
 * Opens the primary-directions page from the drawer and waits for its background thread. It then
 * checks the report's heading, a known first event, the item count and the print hook. A second
 * subject checks that each body is directed from its own natal longitude and that none reaches its
 * own opposition within the period shown. The subject setup and drawer helpers come from
 * ProgressionsJobsTest, so the house system and subject id checks there apply here too.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drawer item id_direction: PageDirections runs DirectionCalculator's thread, then shows directions.html. */
@RunWith(RobolectricTestRunner.class)
public class PageDirectionsTest {

    /** Opens the drawer item and waits for DirectionCalculator's thread to hand the report over. */
    private static PageDirections open(MainActivity main) throws InterruptedException {
        // drawer() also asserts the house system and subject id carried by the intent.
        PageDirections page = Robolectric.buildActivity(PageDirections.class,
                ProgressionsJobsTest.drawer(main, R.id.id_direction)).setup().get();
        long start = System.currentTimeMillis();
        // Polls the thread's finished flag every 20 ms for at most 60 s. If time runs out, the
        // assertions below fail and the run does not hang.
        while (!page.calcThread.finished && System.currentTimeMillis() - start < 60000) {
            Thread.sleep(20);
        }
        // The thread hands its result to the UI through the main looper, so idling runs that
        // handover before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void primaryDirectionsAreComputedShownAndPrinted() throws Exception {
        MainActivity main = ProgressionsJobsTest.startWithSubject();
        PageDirections page = open(main);
        // The progress view being gone shows the handover has run.
        assertEquals(View.GONE, page.findViewById(R.id.progres).getVisibility());
        WebView web = page.findViewById(R.id.web_tech);
        assertEquals("file:///android_asset/directions.html", shadowOf(web).getLastLoadedUrl());
        PageDirections.JsBridge bridge = (PageDirections.JsBridge) shadowOf(web).getJavascriptInterface("Android");
        assertEquals("Directions primaires", bridge.getTitre());
        String html = bridge.getHtml();
        assertTrue(html.startsWith("<a name='topdir'></a><h2>Directions primaire de Marie</h2>"));
        // First year 1990: from June (step 1 after May), the Sun directed at birth meets its natal place.
        assertTrue(html.contains("<h4 class='lst' onclick='Voir(1)'>\u27bc 1990</h4></td></tr><tr id=\"tbl1\" style=\"display:none\">"
                + "<td><table cellspacing='0' cellpadding='1' border='0' width='100%'><tr><td width='18%'>JUIN</td><td width='82%'>"
                + "<b>Soleil</b> conjonction avec <b>Soleil</b> radix"));
        // Splitting on the month cell gives one piece more than there are cells, so getMaxItems
        // must equal the number of listed events.
        assertEquals(html.split("<td width='18%'>").length - 1, bridge.getMaxItems());
        shadowOf(page).clickMenuItem(R.id.print);
        // Print does not reload the page; it calls the page's own prepareToPrint().
        assertEquals("javascript:prepareToPrint()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void eachPlanetIsDirectedFromItsNatalPlace() throws Exception {
        PageDirections page = open(ProgressionsJobsTest.startWithSubject(Subjects.keiko()));
        String html = ((PageDirections.JsBridge) shadowOf((WebView) page.findViewById(R.id.web_tech))
                .getJavascriptInterface("Android")).getHtml();
        // Natal Sun 0°34' Leo: one month on, the directed Sun stands 5' further.
        assertTrue(html.contains("<td width='18%'>AOÛT</td><td width='82%'><b>Soleil</b> conjonction avec <b>Soleil</b> radix (à 00°39' Lion)"));
        // Directed about 1° a year, no planet comes opposite its own natal place in 84 years.
        for (String planet : page.getResources().getStringArray(R.array.planetes)) {
            // The planet name is the failure message, so a failing run names the body.
            assertFalse(planet, html.contains("<b>" + planet + "</b> opposition avec <b>" + planet + "</b> radix"));
        }
    }
}
