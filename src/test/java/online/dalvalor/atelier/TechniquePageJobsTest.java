/*
 * Checks MainActivity's technique page: the HTML that the WebView reads through the "Android"
 * JavaScript bridge, and the menu, drawer, settings, print, star-list and back actions that
 * rebuild the page or drive it with javascript: URLs. Each test starts MainActivity through
 * start(), which stores a subject and the prefs read at launch. Results are read from the bridge,
 * from the WebView's last loaded URL and from shared prefs. The Settings screen runs as its own
 * activity, and its result intent is handed back with receiveResult.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.listeners.PrintAdapterWrapper;
import app.user.User;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 11: the technique page and the main screen, each job from its start. */
@RunWith(RobolectricTestRunner.class)
public class TechniquePageJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the prefs file MainActivity reads; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("online.dalvalor.atelier.prefs", 0);

    /** Stores a subject and the prefs MainActivity reads at start (licence granted), then starts it. */
    private MainActivity start(int natifType) {
        User user = new User();
        user.lastName = "Dupont";
        user.firstName = "Marie";
        user.gender = "F";
        user.birthDate = "1990-05-17";
        user.birthTime = "1430";
        user.country = "France";
        user.city = "Lyon";
        user.latitude = 45.75;
        user.longitude = 4.85;
        user.utcOffset = -1;
        user.summerOffset = -1;
        long id = user.insert(context);
        // For type 2, no_user is an id in the famous-people database, so the inserted user is
        // stored but not shown.
        if (natifType == 2) {
            id = 1; // Victor Hugo in notorietes4.db
        }
        prefs.edit().putBoolean("Valide", true).putLong("no_user", id).putInt("type_natif", natifType).commit();
        // Unlike Subjects.start, this leaves the launch intents queued; tests that wait for a
        // later intent drain one first.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity.JsBridge bridge(MainActivity main) {
        return (MainActivity.JsBridge) shadowOf(main.webView).getJavascriptInterface("Android");
    }

    private static String lastUrl(MainActivity main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    @Test
    public void techniquePageOfAStoredSubject() throws Exception {
        MainActivity main = start(1);
        assertEquals("file:///android_asset/technique.html", lastUrl(main));
        MainActivity.JsBridge android = bridge(main);
        String html = android.getHtml();
        // The header gives last name, then first name, "née" for gender F, the date, and the time
        // written 14H30’.
        assertTrue(html.contains("Dupont Marie née le 17/05/1990  14H30’<br/>Lyon (France)"));
        // Each of the fifteen sections needs both its Voir(n) toggle and its tech n container.
        for (int n = 1; n <= 15; n++) {
            assertTrue("section " + n, html.contains("onclick='Voir(" + n + ")'") && html.contains("id='tech" + n + "'"));
        }
        // Open states start at 0; a freshly started MainActivity reads back 1, so setOpenTech
        // keeps the value past the activity.
        assertEquals(0, android.getOpenTech(3));
        android.setOpenTech(3, 1);
        assertEquals(1, bridge(start(1)).getOpenTech(3));
        // Expend answers 0 with default settings and 1 once everything-open is ticked in Settings.
        assertEquals(0, android.Expend());
        // The page the WebView loads takes its HTML from the bridge and keeps each section's state.
        InputStream in = context.getAssets().open("technique.html");
        // The "\\A" delimiter makes the whole asset a single token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        for (String call : new String[] {"Android.getHtml()", "function Voir(n)", "Android.setOpenTech(n",
                "Android.getOpenTech(n)", "Android.Expend()", "function Imprimer()", "function setResultat(",
                "function Etoiles()", "Android.getEtoiles()", "function Technique()", "fonts/astrolog.ttf"}) {
            assertTrue(call, page.contains(call));
        }
    }

    @Test
    public void techniquePageOfAFamousPerson() {
        MainActivity main = start(2);
        assertTrue(bridge(main).getHtml().contains("Hugo Victor né le 26/02/1802"));
        assertFalse(main.navMenu.findItem(R.id.id_modifier).isVisible());
    }

    @Test
    public void houseSystemIsSavedTickedAndRecomputed() {
        MainActivity main = start(1);
        // Campanus saves type_domification 2, ticks its item and recomputes the page with that
        // house system.
        main.onOptionsItemSelected(main.optionsMenu.findItem(R.id.id_campanus));
        assertEquals(2, prefs.getInt("type_domification", 0));
        assertTrue(main.optionsMenu.findItem(R.id.id_campanus).isChecked());
        assertTrue(bridge(main).getHtml().contains("Domification : <b>Campanus</b>"));
    }

    @Test
    public void entryFormTypeIsSavedAndUsedForTheNextNewSubject() {
        MainActivity main = start(1);
        // The two form items are a pair of choices saved as type_formulaire 1 or 2, and id_nouveau
        // opens Coordonnees or Coordonnees2 to match.
        main.onOptionsItemSelected(main.optionsMenu.findItem(R.id.coordonnees1));
        assertEquals(1, prefs.getInt("type_formulaire", 0));
        assertFalse(main.optionsMenu.findItem(R.id.coordonnees2).isChecked());
        // Drains one launch intent, so the next read is the one id_nouveau starts.
        shadowOf(main).getNextStartedActivity();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_nouveau));
        assertEquals(Coordonnees.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // One tap on the other item of the pair switches back, ticked alone.
        main.onOptionsItemSelected(main.optionsMenu.findItem(R.id.coordonnees2));
        assertEquals(2, prefs.getInt("type_formulaire", 0));
        assertTrue(main.optionsMenu.findItem(R.id.coordonnees2).isChecked());
        assertFalse(main.optionsMenu.findItem(R.id.coordonnees1).isChecked());
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_nouveau));
        assertEquals(Coordonnees2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerUniversalTimeIsTheMomentOfTheChart() {
        // Victor Hugo, Besançon local mean time (dtu -0.4016): 22H30 local is 22H06 UT.
        assertTrue(bridge(start(2)).getHtml().contains("Temps Universel : 26/02/1802 22H06'"));
        // A whole-hour zone and summer time: Lyon 14H30 (UTC+2) is 12H30 UT.
        assertTrue(bridge(start(1)).getHtml().contains("Temps Universel : 17/05/1990 12H30'"));
    }

    @Test
    public void displaySettingsRebuildThePageWithFlagsThatFollowTheirSection() {
        MainActivity main = start(1);
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.id_edit);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        Settings settings = Robolectric.buildActivity(Settings.class, toSettings).setup().get();
        // Glyphs, everything open, "Aspects planétaires" moved to the top, "Longitudes" hidden.
        ((android.widget.RadioButton) settings.infoTypeGroup.getChildAt(0)).setChecked(true);
        settings.expandCheckBox.performClick();
        // After these two up moves, section 3 must come before section 2 in the page.
        settings.findViewById(settings.upButtonIds[2]).performClick();
        settings.findViewById(settings.upButtonIds[1]).performClick();
        // Unticking row 1 removes its section, so Voir(1) disappears.
        settings.rowCheckBoxes[1].setChecked(false);
        settings.findViewById(R.id.settings_apply).performClick();
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        String html = bridge(main).getHtml();
        assertFalse(html.contains("Voir(1)"));
        assertTrue(html.indexOf("Voir(3)") < html.indexOf("Voir(2)"));
        // Glyph display marks text with class 'astro'.
        assertTrue(html.contains("class='astro'"));
        assertEquals(1, bridge(main).Expend());
    }

    @Test
    public void printRunsImprimerAndMakesAJobThatEndsWithSetResultat() {
        MainActivity main = start(1);
        shadowOf(main).clickMenuItem(R.id.id_print);
        // The print item calls the page's Imprimer() by loading a javascript: URL.
        assertEquals("javascript:Imprimer()", lastUrl(main));
        // The print service calls onFinish when the job ends (a stand-in adapter for the WebView's).
        new PrintAdapterWrapper(new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback r, Bundle b) {
            }

            @Override
            public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {
            }
        }, main.webView).onFinish();
        // onFinish makes the WebView given to the wrapper load setResultat(0); only onFinish is
        // called here.
        assertEquals("javascript:setResultat(0)", lastUrl(main));
    }

    @Test
    public void fixedStarListAndBackToTheTechniquePage() {
        MainActivity main = start(1);
        shadowOf(main).clickMenuItem(R.id.id_list_stars);
        assertEquals("javascript:Etoiles()", lastUrl(main));
        // Each star entry is a list item giving name, sign and a value in parentheses.
        assertTrue(bridge(main).getEtoiles().contains("<li class='fleche'>Aldébaran - Taureau (0.87)</li>"));
        main.onBackPressed();
        // Back from the star list reloads Technique() and keeps the activity open.
        assertEquals("javascript:Technique()", lastUrl(main));
        assertFalse(main.isFinishing());
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void drawerDialogsPolicyInfoAndEmail() {
        MainActivity main = start(1);
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_policy));
        assertEquals(context.getText(R.string.policy).toString(), dialogText());
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_info));
        assertTrue(dialogText().contains("Date d'installation : "));
        // Without a purchase, the info dialog shows the install date and the days of use left.
        assertTrue(dialogText().contains("Il vous reste encore 15 jours d’utilisation"));
        // With purchased set, the dialog shows achat_ok2 filled with the stored date_achat.
        prefs.edit().putString("date_achat", "03/02/2025").commit();
        main.purchased = true;
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_info));
        assertEquals(context.getString(R.string.achat_ok2, "03/02/2025"), dialogText());
        shadowOf(main).getNextStartedActivity();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_email));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email item opens a chooser that wraps an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void fabIsShownOnceASubjectIsLoadedAndOpensTheChart() {
        // Built before start() stores anything, so no subject is shown and the fab stays GONE.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.fab).getVisibility());
        MainActivity main = start(1);
        View fab = main.findViewById(R.id.fab);
        // The fab is shown by work queued on the main looper, so the looper is run before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, fab.getVisibility());
        shadowOf(main).getNextStartedActivity();
        fab.performClick();
        // The fab opens CarteActive.
        assertEquals(CarteActive.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity main = start(1);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Back closes the open drawer instead of finishing the activity.
        main.onBackPressed();
        // The close slides; let it run to its end (Robolectric draws no frames).
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // computeScroll advances the drawer's slide, which drawn frames would otherwise drive.
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }
}
