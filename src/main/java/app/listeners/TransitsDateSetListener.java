package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

import online.dalvalor.atelier.TransitsSpecifiques;

/**
 * A which of 1 writes the first date, and any other value writes the second.
 */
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

        TransitsSpecifiques transitsSpecifiques = this.transits;
        if (this.which == 1) {
            transitsSpecifiques.day1 = day;
            // DatePicker months run from 0, so they are stored plus 1.
            transitsSpecifiques.month1 = month + 1;
            transitsSpecifiques.year1 = year;
            // Day comes first here, in the default locale: day 7, month 3 gives "07/03/" followed
            // by the year.
            date = String.format(Locale.getDefault(), "%02d/%02d/%d", transitsSpecifiques.day1, transitsSpecifiques.month1, transitsSpecifiques.year1);
            // The flag is raised before setText and lowered only after refreshField. Focus
            // listeners on these fields ignore changes during that span.
            transitsSpecifiques.updatingText = true;
            transitsSpecifiques.dateField1.setText(date);
            editText = transitsSpecifiques.dateField1;
        } else {
            transitsSpecifiques.day2 = day;
            transitsSpecifiques.month2 = month + 1;
            transitsSpecifiques.year2 = year;
            date = String.format(Locale.getDefault(), "%02d/%02d/%d", transitsSpecifiques.day2, transitsSpecifiques.month2, transitsSpecifiques.year2);
            transitsSpecifiques.updatingText = true;
            transitsSpecifiques.dateField2.setText(date);
            editText = transitsSpecifiques.dateField2;
        }
        transits.refreshField(editText);
        transits.updatingText = false;
    }
}
