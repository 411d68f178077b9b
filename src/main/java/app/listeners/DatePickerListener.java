/*
 * Copies the date chosen in a DatePickerDialog into the Coordonnees form fields and shows it as
 * day/month/year.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

import online.dalvalor.atelier.Coordonnees;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final Coordonnees coordonnees;

    public DatePickerListener(Coordonnees coordonnees) {
        this.coordonnees = coordonnees;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        coordonnees.day = day;
        // The picker's month starts at 0, so picker month 2 is stored as 3; 7 March 1990 shows as
        // "07/03/1990".
        coordonnees.month = (month + 1);
        coordonnees.year = year;
        coordonnees.dateField.setText(String.format(Locale.FRENCH, "%02d/%02d/%d", day, coordonnees.month, coordonnees.year));
    }
}
