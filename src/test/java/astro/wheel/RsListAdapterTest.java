/*
 * Builds RsSummary items from a MatrixCursor laid out like the saved solar returns table, then
 * checks the three texts RsListAdapter puts into each row view and the item id it reports. The
 * year handed to the adapter sets the year of life shown. The two rows cover a time with
 * separators and one without, and a place with a state and one without.
 */
package astro.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import online.dalvalor.atelier.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of the saved solar returns' list (ListeRS). */
@RunWith(RobolectricTestRunner.class)
public class RsListAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheYearOfLifeTheDateAndTimeAndThePlace() {
        Context app = RuntimeEnvironment.getApplication();
        MatrixCursor cursor = new MatrixCursor(new String[]{"id_user", "date_rs", "heure_rs", "pays", "etat", "ville", "id"});
        cursor.addRow(new Object[]{1, "2026-05-17", "07:05:00", "France", "Rhône", "Lyon", 4});
        // This row uses the four-digit time and an empty state, so the place line must leave out
        // the parentheses.
        cursor.addRow(new Object[]{1, "1991-05-17", "2340", "France", "", "Paris", 5});
        ArrayList<RsSummary> returns = new ArrayList<>();
        while (cursor.moveToNext()) {
            returns.add(new RsSummary(cursor));
        }
        cursor.close();
        // Age counts from 1991, so 2026 gives 2026 − 1991 + 1 = 36. The year 1991 itself is the
        // first year and takes its own ordinal form.
        RsListAdapter adapter = new RsListAdapter(app, returns, 1991);
        View later = adapter.getView(0, null, new ListView(app));
        assertEquals(" ➽ 36° années", text(later, R.id.age_rs));
        assertEquals("Révolution solaire du 17/05/2026 - 07H05'", text(later, R.id.date_rs));
        assertEquals(" - Localisation : Lyon (Rhône) - France", text(later, R.id.geo_rs));
        View first = adapter.getView(1, null, new ListView(app));
        assertEquals(" ➽ 1ère année", text(first, R.id.age_rs));
        assertEquals("Révolution solaire du 17/05/1991 - 23H40'", text(first, R.id.date_rs));
        assertEquals(" - Localisation : Paris - France", text(first, R.id.geo_rs));
        // The item id comes from the cursor's id column (5 for the second row), not from the
        // position.
        assertEquals(5, adapter.getItemId(1));
    }
}
