/*
 * Drives the subject form Coordonnees2 through its fields, its checks, the place cascade and
 * saving, then follows the results into MainActivity and the stores. pick types into an
 * autocomplete field and taps the matching suggestion, and message reads the text of the newest
 * message dialog. storeParis writes a complete subject and marks it in the preferences as the
 * current one. Every test runs with the Valide preference set to true first. Tests that start
 * MainActivity first empty the queue of activities it started, so the next intent read is the one
 * the test caused.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.user.User;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Coordonnees2Test {

    /** Types item into the field and taps it among the suggestions the field then shows. */
    static void pick(AutoCompleteTextView field, String item) {
        // Setting the text starts the filtering. Suggestions can arrive only after the looper
        // runs, so the adapter is polled.
        field.setText(item);
        ListAdapter adapter = field.getAdapter();
        ListView list = new ListView(field.getContext());
        // A throwaway ListView serves as the parent handed to the item click listener, as a real
        // dropdown would be.
        list.setAdapter(adapter);
        // Up to 100 rounds, each an idle plus a 10 ms sleep, about a second in all, before the
        // test fails.
        for (int wait = 0; wait < 100; wait++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // A null adapter counts as no suggestions yet, so the loop waits instead of throwing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                if (item.equals(adapter.getItem(i))) {
                    // The listener gets i as both position and id.
                    field.getOnItemClickListener().onItemClick(list, adapter.getView(i, null, list), i, i);
                    return;
                }
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        fail(item + " is not among the suggestions");
    }

    /** Text of the latest message dialog (a picker may open after it). */
    static String message() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search goes from newest to oldest, because a picker may be shown after the message.
        // The first dialog with a dialog_message view wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView text = shown.get(i).findViewById(R.id.dialog_message);
            if (text != null) return text.getText().toString();
        }
        // Gives null when no shown dialog has a message view.
        return null;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Before
    public void licence() {
        // commit writes the flag before any activity in the test reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("Valide", true).commit();
    }

    private Coordonnees2 form(Intent intent) {
        return Robolectric.buildActivity(Coordonnees2.class, intent).setup().get();
    }

    private void fillParis(Coordonnees2 c) {
        c.lastNameEdit.setText("Martin");
        c.firstNameEdit.setText("Claire");
        c.genderGroup.check(R.id.radio_feminin);
        c.dayEdit.setText("15");
        c.monthEdit.setText("06");
        c.yearEdit.setText("1990");
        c.hourEdit.setText("14");
        c.minuteEdit.setText("30");
        // Country, then department, then city: each choice fills the suggestions of the next
        // field, so the order matters.
        pick(c.countryField, "France");
        pick(c.deptField, "75 Paris");
        pick(c.cityField, "Paris");
    }

    @Test
    public void newSubjectIsStoredAndItsTechniquePageShown() {
        // With a current subject stored, MainActivity opens its main screen instead of the
        // first-run form.
        storeParis(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Empties the queue of activities started during setup, so the next read is the form.
        while (shadowOf(main.get()).getNextStartedActivity() != null) { }
        main.get().onNavigationItemSelected(main.get().navMenu.findItem(R.id.id_nouveau));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Coordonnees2.class.getName(), next.getComponent().getClassName());
        Coordonnees2 c = form(next);
        fillParis(c);
        c.firstNameEdit.setText("Jeanne");
        // OK shows only once the place cascade has reached a city.
        assertEquals(View.VISIBLE, c.okButton.getVisibility());
        c.okButton.performClick();

        Intent result = shadowOf(c).getResultIntent();
        assertEquals(1, result.getIntExtra("returnCode", 0));
        long id = result.getLongExtra("id", 0);
        User user = User.findById(c, id);
        // The last name is stored in upper case.
        assertEquals("MARTIN", user.lastName);
        // The date is stored as year-month-day and the time as four digits, both built from the
        // separate fields.
        assertEquals("1990-06-15", user.birthDate);
        assertEquals("1430", user.birthTime);
        // This June birth stores -1 in both offsets, while the December birth in the back-key test
        // stores 0 in the summer one.
        assertEquals(-1.0, user.utcOffset, 1e-9);
        assertEquals(-1.0, user.summerOffset, 1e-9);
        assertEquals(2.3522, user.longitude, 1e-9);

        // Delivering the result by hand makes MainActivity take the new id and load the technique
        // page.
        shadowOf(main.get()).receiveResult(next, Activity.RESULT_OK, result);
        assertEquals(id, main.get().userId);
        WebView web = main.get().findViewById(R.id.web_tech);
        assertEquals("file:///android_asset/technique.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void eachFieldIsChecked() {
        Coordonnees2 c = form(new Intent().putExtra("type_natif", 1));
        // validateForm stops at the first failing field, and each step corrects only that field,
        // so each round shows the next error. An empty date gives err_date, year 1599 gives
        // err_date2, and 29 February 1990 and month 13 each give err_date.
        String[] expected = {"err_nom", "err_prenom", "err_genre", "err_date", "err_date2", "err_date",
                "err_date", "err_heure", "err_pays", "err_etat", "err_ville", "err_geo"};
        Runnable[] steps = {
                () -> c.lastNameEdit.setText("Martin"),
                () -> c.firstNameEdit.setText("Claire"),
                () -> c.genderGroup.check(R.id.radio_feminin),
                () -> { c.dayEdit.setText("29"); c.monthEdit.setText("02"); c.yearEdit.setText("1599"); },
                () -> c.yearEdit.setText("1990"),   // 29 February of a common year
                () -> c.monthEdit.setText("13"),
                () -> c.monthEdit.setText("03"),
                () -> { c.hourEdit.setText("09"); c.minuteEdit.setText("05"); },
                () -> pick(c.countryField, "États-Unis"),
                () -> pick(c.stateField, "New York"),
                () -> c.cityName = "Lyon",          // a name that is not in the list of the state
                () -> {}};
        for (int i = 0; i < expected.length; i++) {
            assertFalse(c.validateForm());
            // The message is compared with the string resource of that name, found by name through
            // getIdentifier. The first argument only labels a failure.
            assertEquals(expected[i], text(c.getResources().getIdentifier(expected[i], "string", c.getPackageName())), message());
            steps[i].run();
        }
        // Ticking "no time" empties the hour, and unticking it puts 00 back.
        c.noTimeCheckBox.performClick();
        assertEquals("", c.hourEdit.getText().toString());
        c.noTimeCheckBox.performClick();
        assertEquals("00", c.hourEdit.getText().toString());
        // A city of the picked state lets the whole form pass.
        c.cityName = "New York";
        assertTrue(c.validateForm());
    }

    @Test
    public void firstRunBackKeepsTheFormUntilItIsValidThenSaves() {
        // With nothing stored, the first activity MainActivity starts is the form, which opens
        // with the policy message.
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        Coordonnees2 c = form(next);
        assertEquals(text(R.string.policy), message());
        // Back on a first-run form that is still invalid does not close it. It runs the checks and
        // shows the first error.
        c.onBackPressed();
        assertFalse(c.isFinishing());
        assertEquals(text(R.string.err_nom), message());
        fillParis(c);
        c.dayEdit.setText("15");
        // Moving the birth to December changes what is stored: 0 for the summer offset where the
        // June date stored -1.
        c.monthEdit.setText("12");
        // Back on a valid form saves and finishes, just as OK does.
        c.onBackPressed();
        assertTrue(c.isFinishing());
        long id = shadowOf(c).getResultIntent().getLongExtra("id", 0);
        User user = User.findById(c, id);
        assertEquals(-1.0, user.utcOffset, 1e-9);
        assertEquals(0.0, user.summerOffset, 1e-9);
        // The current subject is kept in the natif preference as last name, first name, birth date
        // as yyyyMMdd and id, joined by colons.
        assertEquals("MARTIN:Claire:19901215:" + id, c.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).getString("natif", ""));
    }

    @Test
    public void famousPersonOpensWithHerDateAndIsSavedWithHerPlace() {
        Coordonnees2 c = form(new Intent().putExtra("type_natif", 2).putExtra("id_user", 4L));     // Piaf, Paris
        // type_natif 2 reads the record with id 4 from the famous persons' store and fills the
        // form from it.
        assertEquals("19", c.dayEdit.getText().toString());
        c.firstNameEdit.setText("Edith");
        c.okButton.performClick();
        assertEquals(1, shadowOf(c).getResultIntent().getIntExtra("returnCode", 0));
        // The edit is saved back into that store, and the record keeps its coordinates.
        app.params.Notoriety saved = app.params.Notoriety.loadById(c, 4);
        assertEquals("Edith", saved.firstName);
        assertEquals(48.8566, saved.latitude, 1e-9);
        assertEquals(2.3522, saved.longitude, 1e-9);
    }

    /** Adds Monaco to the atlas as a country with neither states nor cities; call it before the screen starts. */
    static void addMonaco() {
        try (app.calc.GeoDbHelper helper = new app.calc.GeoDbHelper(RuntimeEnvironment.getApplication())) {
            helper.getWritableDatabase().execSQL("INSERT INTO pays VALUES ('Monaco', 1, 'MC', 0)");
        }
    }

    static long storeParis(Context context) {
        User user = new User();
        user.lastName = "MARTIN"; user.firstName = "Claire"; user.gender = "F";
        user.birthDate = "1990-06-15"; user.birthTime = "1430";
        user.country = "France"; user.countryCode = "FR"; user.state = "Paris"; user.stateCode = "75";
        user.city = "Paris"; user.dstRule = "FRA1"; user.latitude = 48.8566; user.longitude = 2.3522;
        user.utcOffset = -1; user.summerOffset = -1;
        long id = user.insert(context);
        // no_user and type_natif make this subject the one MainActivity opens at start.
        context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).edit()
                .putLong("no_user", id).putInt("type_natif", 1).commit();
        return id;
    }

    @Test
    public void editOpensTheFilledFormAndOffersToDeleteStoredReturns() {
        long id = storeParis(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // With no stored returns, the edit item opens the form filled from the stored subject.
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_modifier));
        Coordonnees2 c = form(shadowOf(main).getNextStartedActivity());
        assertEquals("MARTIN", c.lastNameEdit.getText().toString());
        assertEquals("15", c.dayEdit.getText().toString());
        // The department field shows code and name together, and the city field just its name.
        assertEquals("75 Paris", c.deptField.getText().toString());
        assertEquals("Paris", c.cityField.getText().toString());
        c.firstNameEdit.setText("Louise");
        c.okButton.performClick();
        // Editing keeps the same id and updates that row.
        assertEquals(id, shadowOf(c).getResultIntent().getLongExtra("id", 0));
        assertEquals("Louise", User.findById(c, id).firstName);

        // A bare solar return row for the subject is enough to make the edit item ask first.
        android.content.ContentValues rs = new android.content.ContentValues();
        rs.put("id_user", id);
        try (astro.wheel.RsDatabaseHelper helper = new astro.wheel.RsDatabaseHelper(main)) {
            helper.getWritableDatabase().insert("rs", null, rs);
        }
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_modifier));
        // This time no form starts. A dialog offers to delete the stored returns.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(text(R.string.sup_rs), message());
        // Confirming deletes them, and only then does the form open for the subject.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_bt_remove).performClick();
        assertEquals(0, astro.wheel.SolarReturnEntry.countEntries(main, id));
        assertEquals(id, shadowOf(main).getNextStartedActivity().getLongExtra("id_user", 0));
    }

    @Test
    public void placeCascade() {
        addMonaco();
        Coordonnees2 c = form(new Intent().putExtra("type_natif", 1));
        pick(c.countryField, "Monaco");         // the first city list is empty
        c.countryField.setText("Xyzland");
        // Losing focus on an unknown country shows a toast and clears the field.
        c.countryField.getOnFocusChangeListener().onFocusChange(c.countryField, false);
        assertEquals(text(R.string.err_pays2), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", c.countryField.getText().toString());

        pick(c.countryField, "France");
        assertEquals(View.VISIBLE, c.deptField.getVisibility());
        // Picking a department sets stateCode to the department's number.
        pick(c.deptField, "75 Paris");
        assertEquals("75", c.stateCode);
        pick(c.countryField, "États-Unis");     // the state field gets its own suggestions
        assertEquals(View.VISIBLE, c.stateField.getVisibility());
        assertEquals(text(R.string.info_geo), ((TextView) c.findViewById(R.id.info_pays)).getText().toString());
        pick(c.stateField, "Californie");
        assertEquals("CA", c.stateCode);
        // isShown is false because OK appears only after a city is picked.
        assertFalse(c.okButton.isShown());
        pick(c.cityField, "Los Angeles");
        assertEquals(View.VISIBLE, c.okButton.getVisibility());
        pick(c.countryField, "Japon");          // no states: straight to the cities
        // withState false means the city list comes straight from the country.
        assertFalse(c.withState);
        pick(c.cityField, "Osaka");
    }
}
