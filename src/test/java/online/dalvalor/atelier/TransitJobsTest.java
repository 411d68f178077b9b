/*
 * Drives the transit features as a user would. It starts MainActivity with a stored subject, picks
 * a drawer item and builds the form from the intent MainActivity started. It then fills and
 * confirms the form and hands its result back to MainActivity, which starts PageTransits. Because
 * the computation updates the screen through the main looper, the tests poll that looper until the
 * status view is gone and then inspect the WebView, its JavaScript bridge and the summary. Other
 * cases cover Back stopping the work, the form keeping its settings, the specific-transit checks
 * and report, and a specific transit for a famous person.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import app.user.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The transit jobs from the drawer: remarkable transits, generic transits, a specific transit, print and Back. */
@RunWith(RobolectricTestRunner.class)
public class TransitJobsTest {

    /**
     * The subject's birth date, 21/03/1970, is the start date every form and title below is
     * expected to show.
     */
    private static MainActivity startWithSubject() {
        User user = new User();
        user.lastName = "Martin"; user.firstName = "Paul"; user.gender = "M";
        user.birthDate = "1970-03-21"; user.birthTime = "0815";
        user.country = "France"; user.city = "Paris"; user.latitude = 48.85; user.longitude = 2.35;
        user.utcOffset = -1; user.summerOffset = 0;
        return Subjects.start(user);
    }

    /** Runs the main looper until the status view is gone, the end of the computation. */
    private static void waitUntilGone(TextView status) throws InterruptedException {
        // This waits at most 600 passes of 50 ms, about 30 seconds. Each pass idles the looper so
        // posted updates run, and the assertion after the loop fails the test instead of letting
        // it hang.
        for (int i = 0; i < 600 && status.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, status.getVisibility());
    }

    private static void pickEndDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so (1972, 2, 5) is shown as 05/03/1972 and
        // (2000, 0, 1) as 01/01/2000.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the specific transit's compute button and returns the toast it shows. */
    private static CharSequence compute(TransitsSpecifiques screen) {
        screen.findViewById(R.id.ts_calcul).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen reports a rejected input as a toast, and its text is the one compared with
        // the err_spe strings.
        return ShadowToast.getTextOfLatestToast();
    }

    private static PageTransits openPage(MainActivity main, Intent toForm, Intent result) {
        // This plays the form's result back into MainActivity, which must then start PageTransits
        // with house system 1.
        shadowOf(main).receiveResult(toForm, Activity.RESULT_OK, result);
        Intent toPage = shadowOf(main).getNextStartedActivity();
        assertEquals(PageTransits.class.getName(), toPage.getComponent().getClassName());
        assertEquals(1, toPage.getIntExtra("type_domification", 0));
        return Robolectric.buildActivity(PageTransits.class, toPage).setup().get();
    }

    @Test
    public void transitsFromTheDrawerListTheDaysAndPrint() throws Exception {
        MainActivity main = startWithSubject();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_transit));
        Intent toForm = shadowOf(main).getNextStartedActivity();
        PrmTransit form = Robolectric.buildActivity(PrmTransit.class, toForm).setup().get();
        assertEquals("21/03/1970", form.dateField1.getText().toString());
        pickEndDate(form.dateField2, 1972, 2, 5);
        assertEquals("05/03/1972", form.dateField2.getText().toString());
        form.aspectBar.setProgress(2);
        form.findViewById(R.id.prm_ok).performClick();
        Intent result = shadowOf(form).getResultIntent();
        // Return code 6 marks ordinary transits. The generic form answers 23, with the chosen
        // planet in "planete".
        assertEquals(6, result.getIntExtra("returnCode", 0));
        PageTransits page = openPage(main, toForm, result);
        waitUntilGone(page.progressText);
        // The status keeps the last year it computed, which is the chosen end year.
        assertEquals("Computing transits of year 1972", page.progressText.getText().toString());
        WebView web = page.findViewById(R.id.web_tech);
        assertEquals("file:///android_asset/transits.html", shadowOf(web).getLastLoadedUrl());
        // The page reads its lists through the object registered under "Android"; part 1 is a list
        // and part 2 carries the Afficher click handlers.
        PageTransits.TransitsBridge bridge = (PageTransits.TransitsBridge) shadowOf(web).getJavascriptInterface("Android");
        assertTrue(bridge.getHtml(1).startsWith("<ul><li>"));
        assertTrue(bridge.getHtml(2).contains("onclick=\"Afficher(1, this)\""));
        assertEquals(3, main.prefs.getInt("mf", 0));
        shadowOf(page).clickMenuItem(R.id.print);
        // Printing runs prepareToPrint() inside the loaded page rather than printing from Java.
        assertEquals("javascript:prepareToPrint()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void genericTransitsFromTheDrawerListThePeriods() throws Exception {
        MainActivity main = startWithSubject();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_generique));
        Intent toForm = shadowOf(main).getNextStartedActivity();
        PrmGenerique form = Robolectric.buildActivity(PrmGenerique.class, toForm).setup().get();
        pickEndDate(form.dateField2, 2000, 0, 1);
        assertEquals("01/01/2000", form.dateField2.getText().toString());
        form.findViewById(R.id.gen_saturne).performClick();
        form.findViewById(R.id.gen_ok).performClick();
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(23, result.getIntExtra("returnCode", 0));
        // The Saturn button sets planete to 7.
        assertEquals(7, result.getIntExtra("planete", 0));
        PageTransits page = openPage(main, toForm, result);
        waitUntilGone(page.progressText);
        assertTrue(page.title.startsWith("Transits génériques de Saturne entre 21/03/1970"));
        assertTrue(page.transitThread.htmlSummary.contains("<li>From "));
    }

    @Test
    public void backStopsTheComputation() throws Exception {
        MainActivity main = startWithSubject();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_transit));
        Intent toForm = shadowOf(main).getNextStartedActivity();
        PrmTransit form = Robolectric.buildActivity(PrmTransit.class, toForm).setup().get();
        // These settings differ from the defaults, so the second form can show whether they were
        // kept.
        form.stepBar.setProgress(2);
        form.aspectBar.setProgress(3);
        form.findViewById(R.id.minor_asp).performClick();
        form.findViewById(R.id.prm_soleil).performClick();
        form.findViewById(R.id.prm_ok).performClick();
        PageTransits page = openPage(main, toForm, shadowOf(form).getResultIntent());
        // Back is pressed straight after the page starts, so the loop must end with the thread
        // marked cancelled.
        page.onBackPressed();
        waitUntilGone(page.progressText);
        assertTrue(page.isFinishing());
        assertTrue(page.transitThread.cancelled);
        // The comparison works as text because the prefix is the same and years have four digits.
        // Any year before 2054, the default end, shows the run stopped early.
        assertTrue(page.progressText.getText().toString().compareTo("Computing transits of year 2054") < 0);
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_transit));
        PrmTransit nextForm = Robolectric.buildActivity(PrmTransit.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, nextForm.stepBar.getProgress());
        assertEquals(3, nextForm.aspectBar.getProgress());
        assertTrue(((CheckBox) nextForm.findViewById(R.id.minor_asp)).isChecked());
        assertTrue(((CheckBox) nextForm.findViewById(R.id.prm_soleil)).isChecked());
    }

    @Test
    public void aSpecificTransitFromTheDrawerShowsItsReport() throws Exception {
        MainActivity main = startWithSubject();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_transit_specifique));
        Intent toScreen = shadowOf(main).getNextStartedActivity();
        TransitsSpecifiques screen = Robolectric.buildActivity(TransitsSpecifiques.class, toScreen).setup().get();
        // 2054 is also the end year the Back test expects the run to stop short of.
        assertEquals(2054, screen.endYear);
        // The checks come in order: a start day of 0 gives err_spe1. A valid day with nothing
        // chosen gives err_spe3, and a planet without a point gives err_spe4.
        screen.startDay = 0;
        assertEquals(screen.getString(R.string.err_spe1), compute(screen));
        screen.startDay = 21;
        assertEquals(screen.getString(R.string.err_spe3), compute(screen));
        ListView planets = screen.findViewById(R.id.ts_planetes);
        // Item 6 of the planet list and item 13 of the point list make the report "Saturne sur
        // Ascendant", as the title checked below shows.
        planets.performItemClick(planets.getAdapter().getView(6, null, planets), 6, 6);
        assertEquals(screen.getString(R.string.err_spe4), compute(screen));
        ListView points = screen.findViewById(R.id.ts_points);
        points.performItemClick(points.getAdapter().getView(13, null, points), 13, 13);
        // Moving the end year to 1975 keeps the run short.
        screen.endYear = 1975;
        screen.findViewById(R.id.ts_calcul).performClick();
        // Starting the run hides the parameters before any result arrives.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_prm).getVisibility());
        waitUntilGone(screen.statusText);
        assertEquals("Computing transits of 1975", screen.statusText.getText().toString());
        assertEquals("Transit de Saturne sur Ascendant<br/>entre le 21/03/1970 et le 21/03/1975", screen.title);
        // The report is given to the result view as data with a base URL, not loaded from a file.
        String page = shadowOf(screen.resultView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("tech_"));
        assertTrue(page.contains("<li>From "));
    }

    @Test
    public void aSpecificTransitOfAFamousPersonEndsFromThatPerson() {
        MainActivity main = startWithSubject();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_notorietes));
        // Return code 3 with id 1 picks famous person 1, whose birth date then replaces the
        // subject's in the specific-transit intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("returnCode", 3).putExtra("id", 1L));
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_transit_specifique));
        Intent toScreen = shadowOf(main).getNextStartedActivity();
        // The day, month and year extras are joined without zero padding, giving 26/2/1886.
        assertEquals("26/2/1886", toScreen.getIntExtra("jf", 0) + "/" + toScreen.getIntExtra("mf", 0) + "/" + toScreen.getIntExtra("af", 0));
    }
}
