/*
 * Robolectric tests of the lunar-return screen: one test stores a subject in the local database
 * and starts TechniqueRl with a return's date and place as extras, then checks the chart and HTML
 * it builds. The other starts the screen with ids that match no stored row and checks how it gives
 * up. setup() runs create, start and resume, so the work is done before any assertion.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.user.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lunar return's chart is computed at the local time of its place; a missing return or subject. */
@RunWith(RobolectricTestRunner.class)
public class TechniqueRlTest {

    @Test
    public void theChartTakesTheLocalTimeOfTheReturnAndItsZoneIsNamed() {
        Context app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.lastName = "Dupont"; user.firstName = "Marie"; user.gender = "F";
        user.birthDate = "1990-05-17"; user.birthTime = "1430";
        // Offsets are hours added to local time to reach UT, so Lyon's UTC+1 is stored as -1, just
        // as New York's UTC-5 is passed below as dtu_rl 5.0.
        user.latitude = 45.764; user.longitude = 4.8357; user.utcOffset = -1; user.summerOffset = -1;
        long id = user.insert(app);
        // New York (UTC-5), from the date DateRl lists as 08/03/2024 - 13H29 (GMT).
        Intent intent = new Intent(app, TechniqueRl.class).putExtra("J", 8).putExtra("M", 3).putExtra("A", 2024)
                .putExtra("latitude_rl", 40.71).putExtra("longitude_rl", -74.0).putExtra("dtu_rl", 5.0)
                .putExtra("ete_rl", 0.0).putExtra("type_natif", 1).putExtra("id_user", id);
        TechniqueRl rl = Robolectric.buildActivity(TechniqueRl.class, intent).setup().get();
        // Index 1 is the body a lunar return is defined by, so the return chart must put it within
        // 0.05° of the natal one.
        assertEquals(rl.natalChart.positions[1], rl.revolutionChart.positions[1], 0.05);
        // With dtu_rl 5.0, 08H29 local plus 5 hours gives the 13H29 GMT shown alongside it.
        assertTrue(rl.html, rl.html.contains("à 08H29' (heure locale) ou 13H29' (GMT)"));
        assertTrue(rl.html.contains("Fuseau horaire: EST - Eastern Standard Time (UTC-5)</li>"));
    }

    @Test
    public void aMissingReturnClosesTheScreenAndAMissingSubjectLeavesNothingToPrintOrDraw() {
        Context app = RuntimeEnvironment.getApplication();
        // No stored return has id 99, so the screen is expected to finish at once.
        assertTrue(Robolectric.buildActivity(TechniqueRl.class, new Intent(app, TechniqueRl.class).putExtra("id_rl", 99L)).setup().get().isFinishing());
        Intent intent = new Intent(app, TechniqueRl.class).putExtra("type_natif", 1).putExtra("id_user", 99L);
        TechniqueRl rl = Robolectric.buildActivity(TechniqueRl.class, intent).setup().get();
        // clickMenuItem gives false when the activity does not handle the item, which is what
        // happens here with no subject loaded.
        assertFalse(shadowOf(rl).clickMenuItem(R.id.print));
        assertFalse(shadowOf(rl).clickMenuItem(R.id.carte_rl));
    }
}
