/*
 * Checks GeoActivity, the screen that asks where a solar return is cast. A helper reaches it as
 * the app does: it stores a Paris subject, starts MainActivity and picks the solar return item in
 * the drawer. It then answers the age screen by hand and builds the place screen from the intent
 * MainActivity starts next. One test takes the birthplace with the offsets of the return date; the
 * other enters a place through the country, region and city cascade and checks the errors OK shows
 * along the way.
 */
package online.dalvalor.atelier;

import static online.dalvalor.atelier.Coordonnees2Test.pick;
import static online.dalvalor.atelier.Coordonnees2Test.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeoActivityTest {

    /** The place screen as a solar return opens it, once the age (34, so 2024) is chosen. */
    private GeoActivity openForReturn() {
        Context context = RuntimeEnvironment.getApplication();
        long id = Coordonnees2Test.storeParis(context);
        context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Valide", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity MainActivity started during setup, so the next intent read is the
        // one the menu item starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_rs));
        Intent toAge = shadowOf(main).getNextStartedActivity();
        // Stands in for the age screen's answer: returnCode 7 with age 34, year 2024 and the
        // subject's id makes MainActivity move on to the place screen.
        shadowOf(main).receiveResult(toAge, Activity.RESULT_OK, new Intent().putExtra("returnCode", 7)
                .putExtra("age", 34).putExtra("annee", 2024).putExtra("id_user", id));
        Intent toGeo = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GeoActivity.class, toGeo).setup().get();
    }

    @Test
    public void birthplaceBoxReturnsTheBirthplaceWithTheOffsetsOfTheReturnDate() {
        GeoActivity geo = openForReturn();
        // The question names the return's date and time.
        assertEquals("Location géographique le 15/06/2024 à 14H30' ?",
                ((TextView) geo.findViewById(R.id.infogeo_rs)).getText().toString());
        // The box copies the stored birthplace into the fields; the region field holds the
        // department number.
        geo.chkOld.performClick();
        assertEquals("Paris", geo.textViewVille.getText().toString());
        assertEquals("75", geo.textViewRegion.getText().toString());
        geo.boutonOK.performClick();
        Intent result = shadowOf(geo).getResultIntent();
        // OK answers with returnCode 15, the place and its coordinates, and the offsets for the
        // return date with the flipped sign: in June, Paris gets -1 for standard time and -1 for
        // summer time.
        assertEquals(15, result.getIntExtra("returnCode", 0));
        assertEquals("Paris", result.getStringExtra("ville"));
        assertEquals(48.8566, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-1.0, result.getDoubleExtra("dif_dtu", 0), 1e-9);
        assertEquals(-1.0, result.getDoubleExtra("dif_ete", 0), 1e-9);
    }

    @Test
    public void okChecksCountryAndCityThenReturnsTheChosenPlace() {
        Coordonnees2Test.addMonaco();
        GeoActivity geo = openForReturn();
        geo.boutonOK.performClick();
        // With no country chosen, OK only shows err_pays_rs.
        assertEquals(text(R.string.err_pays_rs), ShadowToast.getTextOfLatestToast());
        pick(geo.textViewPays, "Monaco");       // the first city list is empty
        // Switching countries changes the fields that follow: France brings the region field, and
        // the United States its state field.
        pick(geo.textViewPays, "France");
        assertEquals(View.VISIBLE, geo.textViewRegion.getVisibility());
        pick(geo.textViewRegion, "13 Bouches-du-Rhône");
        pick(geo.textViewPays, "États-Unis");   // the state field gets its own suggestions
        pick(geo.textViewEtat, "Californie");
        pick(geo.textViewPays, "Japon");
        geo.boutonOK.performClick();
        // With a country but no city, OK shows err_ville_rs.
        assertEquals(text(R.string.err_ville_rs), ShadowToast.getTextOfLatestToast());
        pick(geo.textViewVille, "Tokyo");
        geo.boutonOK.performClick();
        Intent result = shadowOf(geo).getResultIntent();
        // Tokyo returns its country code and longitude, a standard offset of -9 and no summer
        // offset. The default of -1 given to getDoubleExtra makes a missing value fail instead of
        // passing as 0.
        assertEquals("JP", result.getStringExtra("code_pays"));
        assertEquals(139.6503, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(-9.0, result.getDoubleExtra("dif_dtu", 0), 1e-9);
        assertEquals(0.0, result.getDoubleExtra("dif_ete", -1), 1e-9);
    }
}
