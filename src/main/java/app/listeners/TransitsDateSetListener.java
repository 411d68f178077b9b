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
            transitsSpecifiques.startDay = day;
            // DatePicker months run from 0, so they are stored plus 1.
            transitsSpecifiques.startMonth = month + 1;
            transitsSpecifiques.startYear = year;
            // Day comes first here, in the default locale: day 7, month 3 gives "07/03/" followed
            // by the year.
            date = String.format(Locale.getDefault(), "%02d/%02d/%d", transitsSpecifiques.startDay, transitsSpecifiques.startMonth, transitsSpecifiques.startYear);
            // The flag is raised before setText and lowered only after refreshField. Focus
            // listeners on these fields ignore changes during that span.
            transitsSpecifiques.updatingText = true;
            transitsSpecifiques.dateField1.setText(date);
            editText = transitsSpecifiques.dateField1;
        } else {
            transitsSpecifiques.endDay = day;
            transitsSpecifiques.endMonth = month + 1;
            transitsSpecifiques.endYear = year;
            date = String.format(Locale.getDefault(), "%02d/%02d/%d", transitsSpecifiques.endDay, transitsSpecifiques.endMonth, transitsSpecifiques.endYear);
            transitsSpecifiques.updatingText = true;
            transitsSpecifiques.dateField2.setText(date);
            editText = transitsSpecifiques.dateField2;
        }
        transits.refreshField(editText);
        transits.updatingText = false;
    }
}
