/*
 * Checks which entry form MainActivity opens when it starts on an empty database: Coordonnees2 by
 * default, and Coordonnees once type_formulaire is 1.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts MainActivity, checks that its layout holds the web_tech view, and returns the first
     * activity it started.
     */
    private Intent startAndGetNext() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.web_tech));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyDatabaseOpensTheDefaultEntryForm() {
        Intent next = startAndGetNext();
        assertEquals(Coordonnees2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void formTypeOneOpensTheFirstEntryForm() {
        // Stored before the start, so MainActivity reads it during setup.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE)
                .edit().putInt("type_formulaire", 1).commit();
        Intent next = startAndGetNext();
        assertEquals(Coordonnees.class.getName(), next.getComponent().getClassName());
    }
}
