/*
 * Takes a date picked in a dialog and stores it as the start date (which == 1) or the end date
 * (any other value) of a PrmGenerique screen (mode 0) or a PrmTransit screen (any other mode). The
 * picker counts months from 0, so month + 1 is stored. The matching field then shows the date as
 * day/month/year, and the screen's onDateFieldChanged receives that field. updatingText is true
 * while the text is written.
 */
package app.listeners;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import online.dalvalor.atelier.PrmGenerique;
import online.dalvalor.atelier.PrmTransit;

public final class PrmDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final int mode;
    public final Activity activity;
    public final int which;

    public PrmDateSetListener(Activity activity, int which, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        String date;
        TextView textView;

        switch (this.mode) {
            case 0:
                PrmGenerique prmGenerique = (PrmGenerique) this.activity;
                EditText editText;
                if (this.which == 1) {
                    prmGenerique.startDay = day;
                    prmGenerique.startMonth = month+1;
                    prmGenerique.startYear = year;
                    // Day comes first and both it and the month are padded to two digits: day 7,
                    // month 3 gives "07/03/" followed by the year.
                    date = String.format(Locale.FRENCH,"%02d/%02d/%d", prmGenerique.startDay, prmGenerique.startMonth, prmGenerique.startYear);
                    // The flag is true around setText, so code that checks it can tell that the
                    // change came from the picker and not from typing.
                    prmGenerique.updatingText = true;
                    prmGenerique.dateField1.setText(date);
                    prmGenerique.updatingText = false;
                    editText = prmGenerique.dateField1;
                } else {
                    prmGenerique.endDay = day;
                    prmGenerique.endMonth = month+1;
                    prmGenerique.endYear = year;
                    date = String.format(Locale.FRENCH,"%02d/%02d/%d", prmGenerique.endDay, prmGenerique.endMonth, prmGenerique.endYear);
                    prmGenerique.updatingText = true;
                    prmGenerique.dateField2.setText(date);
                    prmGenerique.updatingText = false;
                    editText = prmGenerique.dateField2;
                }
                // Called after the flag is cleared, so the screen handles this as a normal date
                // change.
                prmGenerique.onDateFieldChanged(editText);
                break;
            default:
                PrmTransit prmTransit = (PrmTransit) this.activity;
                if (this.which == 1) {
                    prmTransit.startDay = day;
                    prmTransit.startMonth = month + 1;
                    prmTransit.startYear = year;
                    // Locale.FRENCH keeps the digits ASCII whatever the device locale is.
                    date = String.format(Locale.FRENCH,"%02d/%02d/%d", prmTransit.startDay, prmTransit.startMonth, prmTransit.startYear);
                    prmTransit.updatingText = true;
                    textView = prmTransit.dateField1;
                } else {
                    prmTransit.endDay = day;
                    prmTransit.endMonth = month + 1;
                    prmTransit.endYear = year;
                    date = String.format(Locale.FRENCH,"%02d/%02d/%d", prmTransit.endDay, prmTransit.endMonth, prmTransit.endYear);
                    prmTransit.updatingText = true;
                    textView = prmTransit.dateField2;
                }
                textView.setText(date);
                // In this branch the flag is set before the field is chosen and cleared after one
                // shared setText.
                prmTransit.updatingText = false;
                prmTransit.onDateFieldChanged(textView);
                break;
        }
    }
}
