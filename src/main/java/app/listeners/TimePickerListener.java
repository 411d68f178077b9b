/*
 * Copies the time chosen in a TimePickerDialog into the Coordonnees hour and minute fields and
 * shows it as HH:MM.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

import online.dalvalor.atelier.Coordonnees;

public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final Coordonnees coordonnees;

    public TimePickerListener(Coordonnees coordonnees) {
        this.coordonnees = coordonnees;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        coordonnees.hour = hourOfDay;
        coordonnees.minute = minute;
        // Two digits each, so 9 and 5 show as "09:05".
        coordonnees.timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, coordonnees.minute));
    }
}
