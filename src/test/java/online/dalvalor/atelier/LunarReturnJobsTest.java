/*
 * Follows a lunar return from the drawer to its saved chart, reusing the navigation helpers of
 * SolarReturnJobsTest. Each hop builds the next activity from the intent the previous one started,
 * and next() hands the answer back to MainActivity. The tests cover computing and saving a return,
 * listing and reopening it, asking for another one, the print and zoom menu items, and where the
 * wheel renderer puts a house label.
 */
package online.dalvalor.atelier;

import static online.dalvalor.atelier.SolarReturnJobsTest.drawer;
import static online.dalvalor.atelier.SolarReturnJobsTest.html;
import static online.dalvalor.atelier.SolarReturnJobsTest.next;
import static online.dalvalor.atelier.SolarReturnJobsTest.placeOfBirth;
import static online.dalvalor.atelier.SolarReturnJobsTest.startWithSubject;
import static online.dalvalor.atelier.SolarReturnJobsTest.tapYear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import app.almanac.FullLocationEntry;
import app.listeners.ChartData;
import astro.wheel.ChartWheelRendererTest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lunar returns (issue 16) from the drawer, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LunarReturnJobsTest {

    /** AgeActivity (type 2) → 2024 → DateRl → its fourth date (4 April 2024, 23:18 GMT, past midnight in Lyon) → GeoActivity → TechniqueRl. */
    private static TechniqueRl newReturn(MainActivity main, Intent toAge) {
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, toAge).setup().get();
        tapYear(age, 2024);
        Intent toDates = next(main, toAge, age);
        DateRl dates = Robolectric.buildActivity(DateRl.class, toDates).setup().get();
        // The fourth button shows its date in GMT; clicking it leads through the place screen,
        // answered by placeOfBirth, to TechniqueRl.
        assertEquals("04/04/2024 - 23H18", ((TextView) dates.findViewById(R.id.rl4)).getText().toString());
        dates.findViewById(R.id.rl4).performClick();
        Intent toRl = placeOfBirth(main, next(main, toDates, dates), 0);
        return Robolectric.buildActivity(TechniqueRl.class, toRl).setup().get();
    }

    @Test
    public void newReturnFromTheDrawerIsComputedShownAndSaved() throws Exception {
        MainActivity main = startWithSubject();
        TechniqueRl rl = newReturn(main, drawer(main, R.id.id_rl));
        // The text loads from the technique_rl1.html asset.
        assertEquals("file:///android_asset/technique_rl1.html",
                shadowOf((WebView) rl.findViewById(R.id.web_tech)).getLastLoadedUrl());
        // The local time is one hour after the GMT time, which carries the date over midnight into
        // 5 April.
        assertTrue(html(rl), html(rl).contains("<b>Révolution en date du 5 avril 2024 à 00H18' (heure locale) ou 23H18' (GMT)"));
        // The return Moon must sit within 0.05 degree of the natal Moon, and computing the return
        // saves exactly one entry for the subject.
        assertEquals(rl.natalChart.positions[1], rl.revolutionChart.positions[1], 0.05);
        assertEquals(1, FullLocationEntry.countEntries(main, main.userId));
    }

    @Test
    public void savedReturnsAreListedReopenedAndTheBarAsksForANewOne() throws Exception {
        MainActivity main = startWithSubject();
        TechniqueRl computed = newReturn(main, drawer(main, R.id.id_rl));
        // Once a return is saved, the same drawer item starts the list instead of the age screen.
        Intent toList = drawer(main, R.id.id_rl);
        ListeRL list = Robolectric.buildActivity(ListeRL.class, toList).setup().get();
        // Row 0 shows the saved return in local time, with the place as city (department) -
        // country.
        View row = list.revList.getAdapter().getView(0, null, list.revList);
        assertEquals("Révolution lunaire du 05/04/2024 - 00H18'", ((TextView) row.findViewById(R.id.date_rl)).getText().toString());
        assertEquals("Lieu : Lyon (Rhône) - France", ((TextView) row.findViewById(R.id.geo_rl)).getText().toString());
        // Clicking the row reopens the return, which must render the same HTML as when it was
        // computed.
        list.revList.performItemClick(row, 0, list.revList.getItemIdAtPosition(0));
        TechniqueRl reopened = Robolectric.buildActivity(TechniqueRl.class, next(main, toList, list)).setup().get();
        assertEquals(html(computed), html(reopened));

        // The list is built again from the same intent so its bottom bar can be used.
        list = Robolectric.buildActivity(ListeRL.class, toList).setup().get();
        Menu bar = ((BottomNavigationView) list.findViewById(R.id.new_rev)).getMenu();
        bar.performIdentifierAction(bar.getItem(0).getItemId(), 0);
        // The bar's first item asks for a new return, so the age screen opens with type 2.
        Intent toAge = next(main, toList, list);
        assertEquals(2, toAge.getIntExtra("type", 0));
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, toAge).setup().get();
        tapYear(age, 2024);
        DateRl dates = Robolectric.buildActivity(DateRl.class, next(main, toAge, age)).setup().get();
        // The fourth date, already saved, is no longer offered, while the third still is.
        assertEquals(View.GONE, dates.findViewById(R.id.rl4).getVisibility());
        assertEquals(View.VISIBLE, dates.findViewById(R.id.rl3).getVisibility());
    }

    @Test
    public void theReturnIsPrintedAndItsChartZoomed() {
        MainActivity main = startWithSubject();
        TechniqueRl rl = newReturn(main, drawer(main, R.id.id_rl));
        // Both menu items are handled. The chart item opens ZoomRS with type_rev 2, which must
        // draw a non-empty bitmap.
        assertTrue(shadowOf(rl).clickMenuItem(R.id.print));
        assertTrue(shadowOf(rl).clickMenuItem(R.id.carte_rl));
        Intent toZoom = shadowOf(rl).getNextStartedActivity();
        assertEquals(2, toZoom.getIntExtra("type_rev", 0));
        ZoomRS zoom = Robolectric.buildActivity(ZoomRS.class, toZoom).setup().get();
        assertTrue(zoom.bitmap.getWidth() > 0);
    }

    @Test
    public void theReturnsHouseLabelBelowTheCentreSitsOnTheOuterCircle() {
        // Draws the wheel on a 1000 by 1000 canvas with a natal ascendant of 350 degrees and
        // return cusps at 10, 40 and so on up to 340.
        app.almanac.ChartRenderer renderer = new app.almanac.ChartRenderer(RuntimeEnvironment.getApplication());
        renderer.assets = RuntimeEnvironment.getApplication().getAssets();
        renderer.chartData = new ChartData();
        renderer.chartData.cusps[0] = 350; // late natal ascendant, early return cusps: house I lies below the centre
        renderer.wheelData = new ChartData();
        for (int i = 0; i < 12; i++) renderer.wheelData.cusps[i] = 10 + 30 * i;
        float[] at = new float[2];
        renderer.drawChart(ChartWheelRendererTest.recording("I", at), 1000, 1000);
        assertEquals(470, Math.hypot(at[0] - 500, at[1] - 500), 1);
    }
}
