/*
 * Drives the solar-return workflow from MainActivity's drawer under Robolectric. A drawer item
 * starts AgeActivity, and the picked year goes back through MainActivity. A hand-built birthplace
 * reply follows, and MainActivity then opens TechniqueRs. Each helper builds the next screen from
 * the intent MainActivity started and feeds that screen's result intent back through
 * receiveResult, so the calls must follow the order in which MainActivity starts the screens. The
 * tests check the page HTML read through the WebView's JavaScript bridge, the count of saved
 * entries, the rows of the saved list, and the print and zoom menu items.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import app.user.User;
import astro.wheel.SolarReturnEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Solar returns (issue 15) from the drawer, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SolarReturnJobsTest {

    /** Stores Marie, born in Lyon on 17 May 1990 at 14:30 (UTC+2), behind a granted licence, and starts the app. */
    static MainActivity startWithSubject() {
        // Unlike the Subjects presets, this subject carries state, state code and dst rule, and
        // uses the same coordinates that placeOfBirth hands back, so the place of the return
        // matches the stored birthplace.
        User user = new User();
        user.lastName = "Dupont"; user.firstName = "Marie"; user.gender = "F";
        user.birthDate = "1990-05-17"; user.birthTime = "1430";
        user.country = "France"; user.countryCode = "FR"; user.state = "Rhône"; user.stateCode = "69";
        user.city = "Lyon"; user.dstRule = "FRA1"; user.latitude = 45.764; user.longitude = 4.8357;
        // Offsets are hours added to local time to reach UT: -1 plus -1 takes 14:30 local to 12:30
        // UT, the UTC+2 of the doc comment.
        user.utcOffset = -1; user.summerOffset = -1;
        // Subjects.start also drains the intents MainActivity started at launch, so the next
        // getNextStartedActivity belongs to the test.
        return Subjects.start(user);
    }

    /**
     * Goes through the same listener a drawer tap uses and returns the intent it started, or null
     * if it started none.
     */
    static Intent drawer(MainActivity main, int itemId) {
        main.onNavigationItemSelected(main.navMenu.findItem(itemId));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Hands the screen's result to MainActivity and returns the screen it opens next. */
    static Intent next(MainActivity main, Intent started, Activity screen) {
        // The original started intent must be passed so the result reaches the pending request;
        // the screen must already have set its result, for instance by a tap.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The result GeoActivity gives (ClickHandler case 4) for the place of birth, handed back by hand: the
     * offsets are those of France (UTC+1, summer time -1 more) in the convention of ChartCalculator.
     */
    static Intent placeOfBirth(MainActivity main, Intent toGeo, double summer) {
        // returnCode is 15 when type_rev is 1 or absent and 19 otherwise; J, M and A are copied
        // from the request, so MainActivity gets back the day it asked about.
        Intent place = new Intent().putExtra("returnCode", toGeo.getIntExtra("type_rev", 1) == 1 ? 15 : 19)
                .putExtra("J", toGeo.getIntExtra("J", 0)).putExtra("M", toGeo.getIntExtra("M", 0))
                .putExtra("A", toGeo.getIntExtra("A", 0)).putExtra("latitude", 45.764).putExtra("longitude", 4.8357)
                .putExtra("dif_dtu", -1.0).putExtra("dif_ete", summer).putExtra("pays", "France").putExtra("etat", "Rhône")
                .putExtra("ville", "Lyon").putExtra("code_pays", "FR").putExtra("code_etat", "69").putExtra("dst", "FRA1");
        // Matched to the toGeo request, as in next.
        shadowOf(main).receiveResult(toGeo, Activity.RESULT_OK, place);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks the first row whose AgeItem title ends with the year's digits; if no row matches,
     * nothing is clicked and AgeActivity sets no pick.
     */
    static void tapYear(AgeActivity age, int year) {
        ListView years = age.findViewById(R.id.liste_ages);
        for (int row = 0; row < years.getCount(); row++) {
            if (((app.listeners.AgeItem) years.getItemAtPosition(row)).title.endsWith(String.valueOf(year))) {
                // A null view is enough, since the item-click listener works from the position and
                // id.
                years.performItemClick(null, row, years.getItemIdAtPosition(row));
                return;
            }
        }
    }

    /**
     * AgeActivity is built from the drawer's intent, 2026 is picked and the pick goes back to
     * MainActivity. The request it then starts gets the birthplace reply with summer -1, for a 17
     * May date, and that reply yields the TechniqueRs intent.
     */
    private static TechniqueRs newReturn(MainActivity main, Intent toAge) {
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, toAge).setup().get();
        tapYear(age, 2026);
        Intent toRs = placeOfBirth(main, next(main, toAge, age), -1);
        return Robolectric.buildActivity(TechniqueRs.class, toRs).setup().get();
    }

    /**
     * Reads the HTML the same way the loaded page does, through the object registered as
     * "Android"; the call is made by reflection on whatever class that object has.
     */
    static String html(Activity screen) throws Exception {
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.web_tech)).getJavascriptInterface("Android");
        return (String) bridge.getClass().getMethod("getHtml").invoke(bridge);
    }

    @Test
    public void newReturnFromTheDrawerIsComputedShownAndSaved() throws Exception {
        MainActivity main = startWithSubject();
        TechniqueRs rs = newReturn(main, drawer(main, R.id.id_rs));
        assertEquals("file:///android_asset/technique_rs1.html",
                shadowOf((WebView) rs.findViewById(R.id.web_tech)).getLastLoadedUrl());
        // The HTML itself is the failure message, so a mismatch shows the whole page.
        assertTrue(html(rs), html(rs).contains("<b>Révolution en date du 17 mai 2026 à "));
        assertTrue(html(rs).contains("CET (UTC+1)</li><li>Heure d'été : -1.0</li></ul></blockquote><h3>"));
        // The first position of the return must equal the natal one to within 0.003.
        assertEquals(rs.natal.positions[0], rs.revolution.positions[0], 0.003);
        // Computing the return saves exactly one entry for the shown subject.
        assertEquals(1, SolarReturnEntry.countEntries(main, main.userId));
    }

    @Test
    public void savedReturnsAreListedReopenedAndTheBarAsksForANewOne() throws Exception {
        MainActivity main = startWithSubject();
        TechniqueRs computed = newReturn(main, drawer(main, R.id.id_rs));
        // Once a return is saved, the same drawer item opens ListeRS instead of AgeActivity.
        Intent toList = drawer(main, R.id.id_rs);
        ListeRS list = Robolectric.buildActivity(ListeRS.class, toList).setup().get();
        assertEquals("Marie", list.getTitle());
        // Row 0 is the only saved return, the one just computed.
        View row = list.revList.getAdapter().getView(0, null, list.revList);
        assertEquals(" ➽ 37° années", ((TextView) row.findViewById(R.id.age_rs)).getText().toString());
        // The time of the return is read back from the computed object, zero-padded as the row
        // writes it.
        assertEquals(String.format("Révolution solaire du 17/05/2026 - %02dH%02d'", computed.revolution.hour,
                computed.revolution.minute), ((TextView) row.findViewById(R.id.date_rs)).getText().toString());
        assertEquals(" - Localisation : Lyon (Rhône) - France", ((TextView) row.findViewById(R.id.geo_rs)).getText().toString());
        list.revList.performItemClick(row, 0, list.revList.getItemIdAtPosition(0));
        // Tapping the row answers MainActivity, which reopens TechniqueRs; an identical page shows
        // that the saved entry restores everything the page displays.
        TechniqueRs reopened = Robolectric.buildActivity(TechniqueRs.class, next(main, toList, list)).setup().get();
        assertEquals(html(computed), html(reopened));

        // A fresh ListeRS is built from the same intent because the first one has already set its
        // result.
        list = Robolectric.buildActivity(ListeRS.class, toList).setup().get();
        Menu bar = ((BottomNavigationView) list.findViewById(R.id.new_rev)).getMenu();
        // The bottom bar's first item asks for a new return, which leads back to AgeActivity.
        bar.performIdentifierAction(bar.getItem(0).getItemId(), 0);
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, next(main, toList, list)).setup().get();
        assertEquals(82, age.ageList.getCount());
    }

    @Test
    public void theReturnIsPrintedAndItsChartZoomed() throws Exception {
        MainActivity main = startWithSubject();
        TechniqueRs rs = newReturn(main, drawer(main, R.id.id_rs));
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(rs).clickMenuItem(R.id.print));
        assertTrue(shadowOf(rs).clickMenuItem(R.id.carte_rs));
        Intent toZoom = shadowOf(rs).getNextStartedActivity();
        // The zoom request carries type_rev 1, the value for which placeOfBirth answers 15.
        assertEquals(1, toZoom.getIntExtra("type_rev", 0));
        ZoomRS zoom = Robolectric.buildActivity(ZoomRS.class, toZoom).setup().get();
        // A positive width shows that ZoomRS drew the chart into its bitmap during setup.
        assertTrue(zoom.bitmap.getWidth() > 0);
    }
}
