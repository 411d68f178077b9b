/*
 * Checks DateRl's list of lunar return dates for 2024 against an independent recomputation of the
 * Moon at each listed instant.
 */
package online.dalvalor.atelier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.listeners.ChartCalculator;
import app.user.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lunar returns of one year, for the subject MainActivity sends. */
@RunWith(RobolectricTestRunner.class)
public class DateRlTest {

    /**
     * Inserts a subject born in Lyon and returns its row id; utcOffset -1 uses the same flipped
     * sign as the entry forms.
     */
    private static long subject(String lastName, String date, String time) {
        User user = new User();
        user.lastName = lastName; user.firstName = "Paul"; user.gender = "H"; user.birthDate = date; user.birthTime = time;
        user.country = "France"; user.city = "Lyon"; user.latitude = 45.764; user.longitude = 4.8357; user.utcOffset = -1;
        return user.insert(RuntimeEnvironment.getApplication());
    }

    @Test(timeout = 60000)
    public void theReturnsOfTheYearAreListedForANatalMoonInEarlyAries() {
        Context app = RuntimeEnvironment.getApplication();
        // A second subject is stored first, so the screen must load the one named by id_user and
        // not just the first row.
        subject("Autre", "1990-05-17", "1430");
        long id = subject("Martin", "1985-01-26", "1200");   // natal Moon at 7.4°
        Intent intent = new Intent(app, DateRl.class).putExtra("annee_rl", 2024).putExtra("id_user", id).putExtra("type_natif", 1);
        DateRl dates = Robolectric.buildActivity(DateRl.class, intent).setup().get();
        assertEquals("Révolutions lunaires de l'année 2024", ((TextView) dates.findViewById(R.id.title_liste)).getText().toString());
        int shown = 0;
        // Only visible buttons hold a date. Each date string is yyyyMMdd and each time HHmm, read
        // by the substrings below. calculate gets zero offsets, so the instant is taken as GMT,
        // and the Moon (positions[1]) must match the natal Moon within 0.1 degree.
        for (int i = 0; i < 14; i++) {
            if (dates.findViewById(DateRl.RL_BUTTON_IDS[i]).getVisibility() == View.VISIBLE) {
                String day = dates.date_rl_string[i];
                String time = dates.time_rl_string[i];
                ChartCalculator moon = new ChartCalculator(app);
                moon.computeHouses = moon.computePlanets = true;
                moon.calculate(Integer.parseInt(day.substring(6)), Integer.parseInt(day.substring(4, 6)), Integer.parseInt(day.substring(0, 4)),
                        Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2)), 0, 0, 0, 0, 1, false);
                assertEquals(day + time, dates.chartData.positions[1], moon.chart.positions[1], 0.1);
                shown++;
            }
        }
        // A year holds thirteen or fourteen returns, so at least thirteen buttons must show, and
        // the natal Moon itself must be the 7.4 degrees noted above.
        assertTrue(shown >= 13);
        assertEquals(7.4, dates.chartData.positions[1], 0.1);
    }
}
