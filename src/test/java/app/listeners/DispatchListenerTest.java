/*
 * Launches CarteActive with a colon-separated chart extra, then drives its transit bar's next
 * action to check the day rollover. next sets the current day, month and year directly, selects
 * action_next and reads the fields back. Each call therefore relies on the selection listener
 * updating them synchronously. The cases cover month end, leap and common February, and year end.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import online.dalvalor.atelier.CarteActive;
import online.dalvalor.atelier.R;

/** The transit bar of the active chart steps one day; only February gets the leap day. */
@RunWith(RobolectricTestRunner.class)
public class DispatchListenerTest {

    private static String next(CarteActive chart, int day, int month, int year) {
        chart.currentDay = day;
        chart.currentMonth = month;
        chart.currentYear = year;
        chart.transitNav.setSelectedItemId(R.id.action_next);
        return chart.currentDay + "/" + chart.currentMonth + "/" + chart.currentYear;
    }

    @Test
    public void nextDayAddsTheLeapDayToFebruaryOnly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarteActive.class)
                .putExtra("data", "1:1:2000:12:0:0:48.85:2.35:-1:0:Paul:M:1:0");
        // setup takes the activity through create, start and resume, so transitNav exists before
        // next is called.
        CarteActive chart = Robolectric.buildActivity(CarteActive.class, intent).setup().get();
        assertEquals("1/2/2024", next(chart, 31, 1, 2024));
        assertEquals("29/2/2024", next(chart, 28, 2, 2024));
        assertEquals("1/3/2024", next(chart, 29, 2, 2024));
        assertEquals("1/3/2023", next(chart, 28, 2, 2023));
        assertEquals("1/1/2025", next(chart, 31, 12, 2024));
    }
}
