/*
 * Opens AgeActivity with the birth day, month and year and a return type in the intent, then
 * checks the list of years it offers. Type 1 hides years that already hold a stored solar return,
 * and type 2 hides years that hold twelve lunar returns. Rows are written into the matching
 * database before the activity starts, because the list is built during setup. A tap ends the
 * activity with the chosen year and age in the result intent.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import app.almanac.RlDatabaseHelper;
import app.listeners.AgeItem;
import astro.wheel.RsDatabaseHelper;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The year picker of a new return, for a subject (id 7) born on 17 May 1990. */
@RunWith(RobolectricTestRunner.class)
public class AgeActivityTest {

    private static AgeActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgeActivity.class).putExtra("jour", 17)
                .putExtra("mois", 5).putExtra("annee", 1990).putExtra("type", type).putExtra("type_natif", 1)
                .putExtra("id_user", 7L).putExtra("prenom", "Marie");
        // setup runs create, start and resume, so the list is filled by the time this returns.
        return Robolectric.buildActivity(AgeActivity.class, intent).setup().get();
    }

    private static String title(AgeActivity age, int row) {
        return ((AgeItem) age.ageList.getItemAtPosition(row)).title;
    }

    private static ContentValues row(String column, String date) {
        ContentValues values = new ContentValues();
        values.put("id_user", 7);
        values.put(column, date);
        return values;
    }

    @Test
    public void yearsWithASolarReturnAreHiddenAndTheListOpensAtThisYear() {
        try (RsDatabaseHelper helper = new RsDatabaseHelper(RuntimeEnvironment.getApplication())) {
            // A solar return is stored for the subject in 2000, so that year must be missing from
            // the list.
            helper.getWritableDatabase().insert("rs", null, row("date_rs", "2000-05-17"));
        }
        AgeActivity age = open(1);
        assertEquals(82, age.ageList.getCount());
        // Row 0 is the year after birth, labelled 1991 − 1990 + 1 = 2.
        assertEquals("2° année - 17-05-1991", title(age, 0));
        // Row 9 would be 2000, but that year is hidden, so it shows 2001, labelled 2001 − 1990 + 1
        // = 12.
        assertEquals("12° année - 17-05-2001", title(age, 9));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // selectedIndex is static and points at the row for the current year, which is where the
        // list opens.
        assertEquals(String.format("%d° année - 17-05-%d", thisYear - 1989, thisYear), title(age, AgeActivity.selectedIndex));
    }

    @Test
    public void yearsWithTwelveLunarReturnsAreHidden() {
        try (RlDatabaseHelper helper = new RlDatabaseHelper(RuntimeEnvironment.getApplication())) {
            for (int month = 1; month <= 12; month++) {
                // One lunar return in each month of 2001 fills that year.
                helper.getWritableDatabase().insert("rl", null, row("date_rl", String.format("2001-%02d-10", month)));
            }
        }
        AgeActivity age = open(2);
        assertEquals(82, age.ageList.getCount());
        // Lunar rows show only the year. 2001 is hidden, so row 9 is 2000, labelled 11, and row 10
        // jumps to 2002.
        assertEquals("11° année - 2000", title(age, 9));
        assertEquals("13° année - 2002", title(age, 10));
    }

    @Test
    public void aTappedRowGivesItsOwnYearAndAge() {
        AgeActivity age = open(1);
        // With nothing hidden, row 59 is 1991 + 59 = 2050, and the age sent back is 2050 − 1990 +
        // 1 = 61, the same as the row's label.
        age.ageList.performItemClick(null, 59, age.ageList.getItemIdAtPosition(59));
        Intent result = shadowOf(age).getResultIntent();
        assertEquals(2050, result.getIntExtra("annee", 0));
        assertEquals(61, result.getIntExtra("age", 0));
        assertEquals(7, result.getIntExtra("returnCode", 0));
    }
}
