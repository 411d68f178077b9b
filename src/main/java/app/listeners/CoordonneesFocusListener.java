/*
 * Handles focus changes for one of three fields, chosen by kind. Kind 0 opens a date picker on a
 * Coordonnees screen when its field gains focus. Kind 1 checks the typed country on a Coordonnees
 * screen when its field loses focus. Any other kind opens the first date picker of a
 * TransitsSpecifiques screen. The activity is cast to the type that the kind expects, so pairing a
 * kind with another activity type throws ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.R;
import online.dalvalor.atelier.TransitsSpecifiques;

public final class CoordonneesFocusListener implements View.OnFocusChangeListener {

    public final int kind;
    public final Activity activity;

    public CoordonneesFocusListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                Coordonnees c = (Coordonnees) this.activity;
                if (hasFocus) {
                    // The picker opens only while loaded is 0.
                    if (c.loaded == 0) {
                        c.hideKeyboard();
                        // All three parts at zero means no date is set yet, so today's date is
                        // stored in the activity and the picker opens on today.
                        if (c.day == 0 && c.month == 0 && c.year == 0) {
                            Calendar cal = Calendar.getInstance();
                            c.day = cal.get(Calendar.DAY_OF_MONTH);
                            c.month = cal.get(Calendar.MONTH) + 1;
                            c.year = cal.get(Calendar.YEAR);
                        }
                        // The picker takes months counted from 0, hence month - 1.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(c,
                                new DatePickerListener(c),
                                c.year, c.month - 1, c.day
                        );

                        // The maximum date is now, so future dates cannot be picked. The minimum
                        // is 1 January 1600.
                        Calendar calMax = Calendar.getInstance();
                        datePickerDialog.getDatePicker().setMaxDate(calMax.getTimeInMillis());
                        Calendar calMin = Calendar.getInstance();
                        calMin.set(1600, Calendar.JANUARY, 1);
                        datePickerDialog.getDatePicker().setMinDate(calMin.getTimeInMillis());
                        // This also catches a date with only some parts set, or with negative
                        // parts, which the seeding above leaves alone. Such a date is replaced by
                        // today in the picker only, not in the activity.
                        if (!(c.day > 0 && c.month > 0 && c.year > 0)) {
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            datePickerDialog.getDatePicker().updateDate(year, month - 1, day);
                        } else {
                            datePickerDialog.getDatePicker().updateDate(c.year, c.month - 1, c.day);
                        }
                        datePickerDialog.show();
                    }
                }
                break;
            case 1:
                c = (Coordonnees) this.activity;
                if (!hasFocus) {

                    String pays = c.countryInput.getText().toString();
                    // Text under three characters is neither checked nor cleared.
                    if (pays.length() >= 3) {
                        // accept any known country that starts with the typed text
                        for (String elem : c.countryList) {
                            // The comparison is case-sensitive. "Fra" matches "France" because the
                            // first three characters are compared. When an entry is shorter than
                            // the typed text, the whole entry is compared, so only an exact match
                            // passes.
                            if (pays.compareTo(elem.substring(0, Math.min(pays.length(), elem.length()))) == 0) {
                                return;
                            }
                        }
                        if (pays.length() > 2) {
                            Context context = c.getBaseContext();
                            Toast.makeText(context, c.getText(R.string.err_pays2), Toast.LENGTH_SHORT).show();
                        }
                        // Text that matches no country is erased, so the field never keeps an
                        // unknown name.
                        c.countryInput.setText("");
                    }
                }
                break;
            default:
                TransitsSpecifiques t = (TransitsSpecifiques) this.activity;
                // No picker opens while updatingText is set, which TransitsDateSetListener does
                // while it rewrites and refreshes the date fields.
                if (!t.updatingText) {
                    if (hasFocus) {
                        t.refreshField(t.dateField1);
                        t.showDatePicker(1);
                    }
                }
                break;

        }
    }
}
