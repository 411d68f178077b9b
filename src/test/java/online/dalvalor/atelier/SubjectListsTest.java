/*
 * Exercises the subject lists opened from MainActivity's drawer (ListeNatifs for stored subjects,
 * ListeNotorietes for famous people), the delete dialog, and XML export and import through
 * document intents. Each test stores users in the application database and writes the prefs
 * MainActivity reads at start. It then builds the started screens and hands their results back
 * with receiveResult. Dialog checks read only the latest dialog, so each check must follow the
 * action that opened it. Some tests change the default Locale to show that numbers and ids are
 * written the same way under any locale.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.almanac.FullLocationEntry;
import app.almanac.RlDatabaseHelper;
import app.user.User;
import app.user.UserDatabaseHelper;
import astro.wheel.RsDatabaseHelper;
import astro.wheel.SolarReturnEntry;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import notes.Note;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: the lists of subjects and famous people, delete, export and import, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SubjectListsTest {
    /**
     * The Robolectric application; the helpers and database helpers in the tests all share it.
     */
    final Context APP = RuntimeEnvironment.getApplication();

    /**
     * Inserts a Lyon-born user that differs from the others only by name, and returns the id from
     * insert.
     */
    long store(String lastName, String firstName) {
        User user = new User();
        user.lastName = lastName;
        user.firstName = firstName;
        user.gender = "H";
        user.birthDate = "1985-07-14";
        user.birthTime = "0945";
        user.country = "France";
        user.state = "Rhône";
        user.city = "Lyon";
        user.dstRule = "FRA1";
        user.latitude = 45.764;
        user.longitude = 4.8357;
        // As in Subjects, these are hours added to local time to reach UT.
        user.utcOffset = -1;
        user.summerOffset = -1;
        return user.insert(APP);
    }

    /** The main screen past the licence check, showing the subject of that id. */
    MainActivity main(long shownId) {
        // Same set-up as Subjects.start, but the test chooses the shown id, including 0 for none;
        // "Valide" true passes the licence check and type_natif 1 means a stored subject.
        APP.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Valide", true).putLong("no_user", shownId).putInt("type_natif", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every intent started at launch, so later reads see only what the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    static Intent drawer(MainActivity main, int id) {
        main.onNavigationItemSelected(main.navMenu.findItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the most recent dialog.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // Passes id 0, so the list's click handling has to work from the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void peopleListShowsNewestFirstAndATapShowsThatSubject() {
        long first = store("Martin", "Paul");
        long second = store("Durand", "Léa");
        MainActivity main = main(first);
        Intent toList = drawer(main, R.id.id_base_donnees);
        ListeNatifs list = Robolectric.buildActivity(ListeNatifs.class, toList).setup().get();
        ListView rows = list.findViewById(R.id.listNatif);
        // Row 0 is the later insert: the list is newest first, with the first name before the last
        // name.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Léa Durand", text(row, R.id.noms));
        // The date is written dd/MM/yyyy, and "0945" is written 09H45.
        assertEquals("14/07/1985 - 09H45", text(row, R.id.dob));
        assertEquals("Lyon (Rhône) - France", text(row, R.id.geo));
        try (UserDatabaseHelper helper = new UserDatabaseHelper(APP)) {
            // Marks the first subject as having no known birth time directly in SQL; a new
            // ListeNatifs is then built to read the change.
            helper.getWritableDatabase().execSQL("UPDATE users SET pasdheure=1 WHERE id=" + first);
        }
        list = Robolectric.buildActivity(ListeNatifs.class, toList).setup().get();
        rows = list.findViewById(R.id.listNatif);
        // The first subject is now row 1, and "(heure inconnue)" replaces its time.
        assertEquals("14/07/1985 (heure inconnue)", text(rows.getAdapter().getView(1, null, rows), R.id.dob));

        tap(rows, 0);
        // A row tap answers returnCode 2; on receiving it, MainActivity switches to that subject's
        // id and data.
        assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("returnCode", 0));
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(second, main.userId);
        assertEquals("Durand", main.currentNatal.lastName);
    }

    @Test
    public void backFromThePeopleListChangesNothing() {
        long first = store("Martin", "Paul");
        store("Durand", "Léa");
        MainActivity main = main(first);
        Intent toList = drawer(main, R.id.id_base_donnees);
        ListeNatifs list = Robolectric.buildActivity(ListeNatifs.class, toList).setup().get();
        list.onBackPressed();
        // Back answers id -100, and MainActivity then keeps its current subject.
        assertEquals(-100L, shadowOf(list).getResultIntent().getLongExtra("id", 0));
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(first, main.userId);
        assertEquals("Martin", main.currentNatal.lastName);
    }

    @Test
    public void famousPeopleFilterByCategoryAndATapShowsThatPerson() {
        MainActivity main = main(store("Martin", "Paul"));
        Intent toList = drawer(main, R.id.id_notorietes);
        ListeNotorietes list = Robolectric.buildActivity(ListeNotorietes.class, toList).setup().get();
        // The title carries the row count, 8 here.
        assertEquals("Notoriétés (8)", text(list.getWindow().getDecorView(), R.id.title_liste));
        ListView rows = list.findViewById(R.id.listNatif);
        assertEquals("Jeanne d’Arc", text(rows.getAdapter().getView(6, null, rows), R.id.noms));

        // RoboMenu lets the test fill the options menu and pick from it without a toolbar.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // Picking item 13 filters the list down to one row and updates the count in the title.
        assertEquals("Écrivains", menu.getItem(13).getTitle().toString());
        list.onOptionsItemSelected(menu.getItem(13));
        assertEquals("Écrivains (1)", text(list.getWindow().getDecorView(), R.id.title_liste));

        // After filtering, row 0 is the only writer.
        tap(rows, 0);
        // A famous person answers returnCode 3; MainActivity then sets natifType 2, loads that
        // person into currentNotoriete, and hides delete and edit.
        assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("returnCode", 0));
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(2, main.natifType);
        assertEquals("Hugo", main.currentNotoriete.lastName);
        assertTrue(main.techHtml.contains("Besançon"));
        assertFalse(main.navMenu.findItem(R.id.id_supprimer).isVisible());
        assertFalse(main.navMenu.findItem(R.id.id_modifier).isVisible());
    }

    @Test
    public void deleteRemovesTheSubjectWithItsReturnsAndNoteThenOpensTheList() {
        store("Martin", "Paul");
        long id = store("Durand", "Léa");
        // Links one rs row and one rl row to the subject by id_user and adds a note of type 1, so
        // the delete must clear all three stores as well as the user.
        ContentValues link = new ContentValues();
        link.put("id_user", id);
        try (RsDatabaseHelper rs = new RsDatabaseHelper(APP); RlDatabaseHelper rl = new RlDatabaseHelper(APP)) {
            rs.getWritableDatabase().insert("rs", null, link);
            rl.getWritableDatabase().insert("rl", null, link);
        }
        Note.insertNote(APP, 1, id, "Titre", "Texte");
        MainActivity main = main(id);

        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_supprimer));
        // NOMS becomes "first last"; because a note exists, confirme_note is added on a new line.
        assertEquals(APP.getString(R.string.confirme_sup).replace("NOMS", "Léa Durand") + APP.getString(R.string.confirme_sup2)
                + "\n" + APP.getString(R.string.confirme_note), dialogText());
        // Set after the dialog is built, so the delete runs under a locale whose default number
        // formatting has non-ASCII digits and must still match the rows by id.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));     // a device whose digits are not ASCII
        ShadowDialog.getLatestDialog().findViewById(R.id.id_bt_remove).performClick();

        assertEquals(null, User.findById(APP, id));
        assertEquals(0, SolarReturnEntry.countEntries(APP, id));
        assertEquals(0, FullLocationEntry.countEntries(APP, id));
        assertFalse(Note.hasNotes(1, id, APP));
        // After the delete, MainActivity opens ListeNatifs.
        assertEquals(ListeNatifs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countingReturnsWithoutTheirTableCreatesIt() {
        try (RlDatabaseHelper helper = new RlDatabaseHelper(APP)) {
            // With the rl table dropped, countEntries must answer 0 instead of failing and leave a
            // table that accepts inserts.
            helper.getWritableDatabase().execSQL("DROP TABLE rl");
        }
        assertEquals(0, FullLocationEntry.countEntries(APP, 1));
        ContentValues link = new ContentValues();
        link.put("id_user", 1);
        try (RlDatabaseHelper helper = new RlDatabaseHelper(APP)) {
            assertTrue(helper.getWritableDatabase().insert("rl", null, link) > 0);
        }
    }

    @Test
    public void exportWritesEscapedXmlWithDecimalPointsToTheCreatedDocument() throws Exception {
        // The French locale formats decimals with commas, but the export must still write
        // 45.764000 and -1.00.
        Locale.setDefault(Locale.FRANCE);
        // The apostrophe has to come out as &apos; inside the single-quoted attribute.
        MainActivity main = main(store("D'Artagnan", "Charles"));
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.id_export));
        assertEquals(APP.getString(R.string.info_export), dialogText());
        // Confirming the info dialog starts ACTION_CREATE_DOCUMENT; the file is written only after
        // a URI comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("naissances", create.getStringExtra(Intent.EXTRA_TITLE));

        File file = File.createTempFile("naissances", ".xml");
        // A file URI is returned as the created document, and MainActivity writes the XML through
        // it.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Latitude is written with six decimals and dtu with two.
        assertTrue(xml.contains("nom='D&apos;Artagnan'") && xml.contains("latitude='45.764000'") && xml.contains("dtu='-1.00'"));
        // The message gives the number of subjects written and the path of the returned URI.
        assertEquals("Les données de 1 natifs ont été enregistrées dans le fichiers " + file.getPath(), dialogText());
    }

    @Test
    public void exportWithNoSubjectShowsTheError() {
        // No user is stored and id 0 is shown, so the export has nothing to write; err_export is
        // followed by an empty error detail.
        MainActivity main = main(0);
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.id_export));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok).performClick();
        assertEquals(APP.getString(R.string.err_export) + "\nErreur : ", dialogText());
    }

    /**
     * Plays the import flow with one subject already stored, so the first imported subject is
     * expected at id 2.
     */
    private MainActivity importFile(String xml) throws Exception {
        MainActivity main = main(store("Martin", "Paul"));
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.id_import));
        assertEquals(APP.getString(R.string.info_import), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The picker is a chooser, and its result carries the file URI.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File file = File.createTempFile("naissances", ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return main;
    }

    @Test
    public void importStoresTheSubjectsOfThePickedFile() throws Exception {
        // The file's id='7' is not kept: the subject is then found under the next database id.
        importFile("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<users>\n\t<User id='7' nom='D&apos;Artagnan' prenom='Charles'"
                + " sexe='H' date_naissance='1611-01-01' heure_naissance='1200' pasdheure='false' pays='France' etat='Gers'"
                + " ville='Lupiac' code_pays='FR' code_etat='32' dst='FRA1' longitude='0.180000' latitude='43.680000'"
                + " dtu='-0.01' ete='0.00' />\n</users>\n");
        // The message says naissances.xml, even though the temporary file has a generated name.
        assertEquals("1 fiches ont été restaurées depuis le fichier de données XML (naissances.xml).", dialogText());
        User imported = User.findById(APP, 2);
        assertEquals("D'Artagnan", imported.lastName);
        // '43.680000' is read back as 43.68.
        assertEquals(43.68, imported.latitude, 1e-9);
    }

    @Test
    public void importOfAnUnreadableFileShowsTheError() throws Exception {
        // The bare apostrophe ends the attribute early, so the XML is malformed and the import
        // reports the file as unreadable.
        importFile("<users><User nom='D'Artagnan' /></users>");
        assertTrue(dialogText().startsWith("Le fichier de données XML (naissances.xml) est illisible"));
    }
}
