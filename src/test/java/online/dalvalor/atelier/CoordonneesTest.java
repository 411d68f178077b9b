/*
 * Drives the first birth-data entry form (Coordonnees) under Robolectric. The setup stores the
 * preferences that select this form. Each test then builds the activity, fills its widgets through
 * helpers from Coordonnees2Test, and reads back the validation message, the result intent or the
 * User row the form saved. The first test follows the route from MainActivity through the date and
 * time pickers and back; the second walks the validation order field by field; the third follows
 * the country, region and city cascade.
 */
package online.dalvalor.atelier;

import static online.dalvalor.atelier.Coordonnees2Test.message;
import static online.dalvalor.atelier.Coordonnees2Test.pick;
import static online.dalvalor.atelier.Coordonnees2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import app.user.User;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoordonneesTest {

    /**
     * Runs before every test: it marks the app as validated and sets type_formulaire to 1, which
     * makes MainActivity open Coordonnees instead of the default form (see MainActivityTest).
     * commit() writes synchronously, so the activity built next already sees both values.
     */
    @Before
    public void formTypeOne() {
        RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("Valide", true).putInt("type_formulaire", 1).commit();
    }

    /**
     * Builds the form through create, start and resume with the given intent, so its fields are
     * inflated and wired before the test touches them.
     */
    private Coordonnees form(Intent intent) {
        return Robolectric.buildActivity(Coordonnees.class, intent).setup().get();
    }

    @Test
    public void newSubjectWithTheDateAndTimePickers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity opens the entry form by itself on startup; reusing that exact intent keeps
        // the extras the form would get in the app.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Coordonnees.class.getName(), next.getComponent().getClassName());
        Coordonnees c = form(next);
        // The form shows its policy text as soon as it opens, before any input.
        assertEquals(text(R.string.policy), message());
        c.lastNameField.setText("Sato");
        c.firstNameField.setText("Ken");
        c.genderGroup.check(R.id.radio_masculin);
        // Giving the date field focus is what opens the DatePickerDialog. The dialog's month is
        // zero-based, so 0 is January and the field reads 15/01/1990. The looper is idled so the
        // posted callback fills the field before it is read; the time picker below works the same
        // way.
        c.dateField.getOnFocusChangeListener().onFocusChange(c.dateField, true);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15/01/1990", c.dateField.getText().toString());
        c.timeField.getOnFocusChangeListener().onFocusChange(c.timeField, true);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("14:30", c.timeField.getText().toString());
        pick(c.countryInput, "Japon");
        pick(c.cityInput, "Tokyo");
        c.okButton.performClick();

        // The saved user stores the date as yyyy-MM-dd and the time as four digits without a
        // colon. The offset has its sign flipped: Tokyo, nine hours ahead of UTC, is stored as -9.
        // Handing the result back to MainActivity makes it select the new subject.
        Intent result = shadowOf(c).getResultIntent();
        assertEquals(1, result.getIntExtra("returnCode", 0));
        long id = result.getLongExtra("id", 0);
        User user = User.findById(c, id);
        assertEquals("1990-01-15", user.birthDate);
        assertEquals("1430", user.birthTime);
        assertEquals(-9.0, user.utcOffset, 1e-9);
        assertEquals(0.0, user.summerOffset, 1e-9);
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, result);
        assertEquals(id, main.userId);
    }

    @Test
    public void eachFieldIsChecked() {
        Coordonnees c = form(new Intent().putExtra("type_natif", 1));
        // Each error key pairs with the step that clears it, so the form's check order is fixed:
        // name, first name, gender, date, time, country, state, city, then the geographic lookup.
        // Setting cityName by hand leaves no coordinates, which is why the last message is err_geo
        // and the last step does nothing.
        String[] expected = {"err_nom", "err_prenom", "err_genre", "err_date", "err_heure", "err_pays",
                "err_etat", "err_ville", "err_geo"};
        Runnable[] steps = {
                () -> c.lastNameField.setText("Sato"),
                () -> c.firstNameField.setText("Ken"),
                () -> c.sex = "H",              // as restored: the date field has not had the focus
                () -> { c.day = 4; c.month = 7; c.year = 1976; },
                () -> c.unknownTimeBox.performClick(),
                () -> pick(c.countryInput, "États-Unis"),
                () -> pick(c.stateInput, "New York"),
                () -> c.cityName = "Tokyo",
                () -> {}};
        for (int i = 0; i < expected.length; i++) {
            assertFalse(c.validateForm());
            // The first argument only labels a failure with the key; the comparison is between
            // that resource's text and the latest message shown.
            assertEquals(expected[i], text(c.getResources().getIdentifier(expected[i], "string", c.getPackageName())), message());
            steps[i].run();
        }
        // Picking the city from the list fills its coordinates, so OK now saves. The unknown-time
        // box stores 0000, and New York on 4 July 1976 is stored as 5 with a summer offset of -1.
        pick(c.cityInput, "New York");
        c.okButton.performClick();
        User user = User.findById(c, shadowOf(c).getResultIntent().getLongExtra("id", 0));
        assertEquals("0000", user.birthTime);     // unknown time
        assertEquals(5.0, user.utcOffset, 1e-9);
        assertEquals(-1.0, user.summerOffset, 1e-9);
    }

    @Test
    public void placeCascade() {
        Coordonnees2Test.addMonaco();
        Coordonnees c = form(new Intent().putExtra("type_natif", 1));
        pick(c.countryInput, "Monaco");         // the first city list is empty
        // A country that is not in the list is rejected when the field loses focus: a toast shows
        // err_pays2 and the field is emptied.
        c.countryInput.setText("Franse");
        c.countryInput.getOnFocusChangeListener().onFocusChange(c.countryInput, false);
        assertEquals(text(R.string.err_pays2), ShadowToast.getTextOfLatestToast());
        assertEquals("", c.countryInput.getText().toString());
        pick(c.countryInput, "France");
        // France adds the department field and changes the info line; the picked department keeps
        // only its number as stateCode.
        assertEquals(View.VISIBLE, c.departmentInput.getVisibility());
        assertEquals(text(R.string.info_geo2), ((android.widget.TextView) c.findViewById(R.id.info_pays)).getText().toString());
        pick(c.departmentInput, "69 Rhône");
        assertEquals("69", c.stateCode);
        pick(c.countryInput, "États-Unis");     // the state field gets its own suggestions
        assertEquals(View.VISIBLE, c.stateInput.getVisibility());
        pick(c.stateInput, "New York");
        // The OK button stays hidden until a city is picked.
        assertFalse(c.okButton.isShown());
        pick(c.cityInput, "New York");
        assertTrue(c.okButton.isShown());
    }
}
