/*
 * Stores a picked date as the start date (which == 1) or the end date (any other value) of a
 * TransitsSpecifiques screen, adding 1 to the picker's 0-based month. It writes the date into the
 * matching field with day and month padded to two digits, then refreshes that field. updatingText
 * stays true until after the refresh, so the focus handlers that check it do not reopen a picker
 * meanwhile.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

import online.dalvalor.atelier.TransitsSpecifiques;

public final class TransitsDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final int which;
    public final TransitsSpecifiques transits;

    public TransitsDateSetListener(TransitsSpecifiques transits, int which) {
        this.which = which;
        this.transits = transits;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        String date;
        EditText editText;

        if (this.which == 1) {
            transits.startDay = day;
            transits.startMonth = month + 1;
            transits.startYear = year;
            // The device's default locale sets the digits, so the text can differ from the screens
            // that format with Locale.FRENCH.
            date = String.format(Locale.getDefault(), "%02d/%02d/%d", transits.startDay, transits.startMonth, transits.startYear);
            transits.updatingText = true;
            transits.dateField1.setText(date);
            editText = transits.dateField1;
        } else {
            transits.endDay = day;
            transits.endMonth = month + 1;
            transits.endYear = year;
            date = String.format(Locale.getDefault(), "%02d/%02d/%d", transits.endDay, transits.endMonth, transits.endYear);
            transits.updatingText = true;
            transits.dateField2.setText(date);
            editText = transits.dateField2;
        }
        transits.refreshField(editText);
        // Cleared only after refreshField returns. Clearing it earlier would let a focus change
        // during the refresh open the date picker again.
        transits.updatingText = false;
    }
}
