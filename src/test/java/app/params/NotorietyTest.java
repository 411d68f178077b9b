/*
 * Round-trips a Notoriety record through its store: it loads record 1, changes its birth-time
 * string and unknown-time flag, saves, and reloads. The reloaded hour comes from the four-digit
 * birthTime, so 0600 reads as 6. The category text must come back with the record.
 */
package app.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotorietyTest {

    @Test
    public void savedFamousPersonIsReadBackWithItsCategory() {
        Context context = RuntimeEnvironment.getApplication();
        Notoriety hugo = Notoriety.loadById(context, 1);
        assertEquals(22, hugo.hour);
        hugo.birthTime = "0600";
        hugo.unknownTime = true;
        hugo.save(context);

        Notoriety saved = Notoriety.loadById(context, 1);
        assertEquals(6, saved.hour);
        assertTrue(saved.unknownTime);
        assertEquals("Écrivains", saved.quality);
    }
}
