/*
 * Opens a subject's note from the MainActivity drawer and checks how PageNote saves it. The
 * subject and its running MainActivity come from SubjectListsTest helpers. Every open() reuses the
 * first drawer intent, so several screens in one test edit the same subject's note. storedText()
 * reads the notes table directly, so each save path (OK insert, OK update, no edits, back then
 * abandon, back then save) is checked against what was actually written.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;
import notes.Note;
import notes.NotesDbHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: the subject's note, opened from the drawer (deleting it with the subject: SubjectListsTest). */
@RunWith(RobolectricTestRunner.class)
public class PageNoteTest {
    /**
     * Supplies the application, stores subjects and starts MainActivity on one of them.
     */
    private final SubjectListsTest subjects = new SubjectListsTest();
    private MainActivity main;
    private Intent toNote;

    private PageNote open() {
        // Only the first call stores the subject and captures the drawer intent; later calls reuse
        // both.
        if (main == null) {
            main = subjects.main(subjects.store("Durand", "Léa"));
            toNote = SubjectListsTest.drawer(main, R.id.id_note);
        }
        // Each build gets its own copy of the intent, so nothing an earlier screen does to its
        // intent reaches the next one.
        return Robolectric.buildActivity(PageNote.class, new Intent(toNote)).setup().get();
    }

    private static void write(PageNote page, String title, String text) {
        ((EditText) page.findViewById(R.id.titre_note)).setText(title);
        ((EditText) page.findViewById(R.id.texte_note)).setText(text);
    }

    /**
     * Gives the number of rows stored for this subject as type_user 1, plus " title:text" of the
     * first row when there is one, for example "1 Titre:Premier texte" or just "0".
     */
    private String storedText() {
        SQLiteDatabase db = new NotesDbHelper(subjects.APP).getReadableDatabase();
        Cursor cursor = db.query("notes", new String[]{"titre", "texte"}, "type_user=1 AND id_user=?",
                new String[]{String.valueOf(main.userId)}, null, null, null);
        // Both Note objects read the same current row, the first one.
        String text = cursor.getCount() + (cursor.moveToFirst() ? " " + new Note(cursor).title + ":" + new Note(cursor).text : "");
        cursor.close();
        db.close();
        return text;
    }

    @Test
    public void noteOfAFamousPersonIsHeadedWithThatPerson() {
        subjects.store("Durand", "Léa");
        // These committed values make MainActivity start on entry 1 of subject type 2, not on the
        // stored subject, as the extras checked below show.
        subjects.APP.getSharedPreferences("online.dalvalor.atelier.prefs", 0).edit()
                .putBoolean("Valide", true).putLong("no_user", 1).putInt("type_natif", 2).commit();
        MainActivity hugo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity started during launch, so the next one read is the note screen.
        while (shadowOf(hugo).getNextStartedActivity() != null) { }
        Intent note = SubjectListsTest.drawer(hugo, R.id.id_note);
        assertEquals(2, note.getIntExtra("type_user", 0));
        assertEquals("Victor né(e) le 26/02/1802 à 22H30'", note.getStringExtra("info"));
    }

    @Test
    public void noteOpensWithTheSubjectAndItsSunAndAscendantSigns() {
        PageNote page = open();
        int sol = toNote.getIntExtra("sol", -1);
        int asc = toNote.getIntExtra("asc", -1);
        // Sign index is longitude / 30 truncated, for example 113° gives 3.
        assertEquals((int) (main.chartData.positions[0] / 30), sol);
        assertEquals((int) (main.chartData.cusps[0] / 30), asc);
        String[] signes = subjects.APP.getResources().getStringArray(R.array.signes);
        assertEquals("Léa né(e) le 14/07/1985 à 09H45'\n" + signes[sol] + " ascendant " + signes[asc],
                ((TextView) page.findViewById(R.id.rub_title)).getText().toString());
    }

    @Test
    public void noteWithoutSubjectShowsErrNote() {
        // Starts with subject id 0. Choosing the note then only shows the err_note toast.
        MainActivity empty = subjects.main(0);
        SubjectListsTest.drawer(empty, R.id.id_note);
        assertEquals(subjects.APP.getString(R.string.err_note), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okInsertsTheNoteThenUpdatesItAndCloses() {
        PageNote page = open();
        write(page, "Titre", "Premier texte");
        page.findViewById(R.id.bt_ok).performClick();
        assertTrue(page.isFinishing());
        // OK finishes with returnCode 60.
        assertEquals(60, shadowOf(page).getResultIntent().getIntExtra("returnCode", 0));
        assertEquals("1 Titre:Premier texte", storedText());

        // The second screen loads the stored note. OK then updates that row, so the count stays at
        // 1.
        page = open();
        assertEquals("Premier texte", ((EditText) page.findViewById(R.id.texte_note)).getText().toString());
        write(page, "Titre", "Second texte");
        page.findViewById(R.id.bt_ok).performClick();
        assertEquals("1 Titre:Second texte", storedText());
    }

    @Test
    public void okWithoutEditsStoresNothing() {
        PageNote page = open();
        // Nothing typed: OK still closes the screen but writes no row.
        page.findViewById(R.id.bt_ok).performClick();
        assertTrue(page.isFinishing());
        assertEquals("0", storedText());
    }

    private PageNote backWithEdits() {
        PageNote page = open();
        write(page, "Titre", "Texte");
        // With unsaved edits, back opens the confirm dialog and leaves the screen open.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(subjects.APP.getString(R.string.abandonner_note),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        return page;
    }

    @Test
    public void backThenAbandonLeavesWithoutSaving() {
        PageNote page = backWithEdits();
        // The remove button abandons the edits and closes without writing.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_bt_remove).performClick();
        assertTrue(page.isFinishing());
        assertEquals("0", storedText());
    }

    @Test
    public void backThenSaveSavesAndLeaves() {
        PageNote page = backWithEdits();
        // The close button saves the edits, then leaves.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_bt_fermer).performClick();
        assertTrue(page.isFinishing());
        assertEquals("1 Titre:Texte", storedText());
    }
}
