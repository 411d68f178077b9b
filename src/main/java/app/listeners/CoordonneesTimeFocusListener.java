/*
 * Handles focus changes for one of three fields, chosen by kind. Kind 0 opens a time picker on a
 * Coordonnees screen when its field gains focus. Kind 1 checks the typed country on a Coordonnees2
 * screen when its field loses focus, and clears text that matches no country. Any other kind opens
 * the second date picker of a TransitsSpecifiques screen. As in the date listener, the activity is
 * cast to whichever type the kind expects.
 */
package app.listeners;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.Coordonnees2;
import online.dalvalor.atelier.R;
import online.dalvalor.atelier.TransitsSpecifiques;

public final class CoordonneesTimeFocusListener implements View.OnFocusChangeListener {

    public final int kind;
    public final Activity activity;

    public CoordonneesTimeFocusListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                Coordonnees c = (Coordonnees) this.activity;
                if (hasFocus) {
                    if (c.loaded == 0) {
                        c.hideKeyboard();
                        // The last argument, false, makes the dialog use a 12-hour display. The
                        // picked time goes to TimePickerListener.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(c, new TimePickerListener(c), c.hour, c.minute, false);
                        if (c.hour > 0 || c.minute > 0) {
                            timePickerDialog.updateTime(c.hour, c.minute);
                        }
                        timePickerDialog.show();
                    }
                }
                break;
            case 1:
                Coordonnees2 c2 = (Coordonnees2) this.activity;
                if (!hasFocus) {
                    String pays = c2.countryField.getText().toString();
                    // Text under three characters is left alone. Longer text passes if it is a
                    // case-sensitive prefix of a listed country, or equals a shorter entry.
                    if (pays.length() >= 3) {
                        // accept any known country that starts with the typed text
                        for (String elem : c2.countries) {
                            if (pays.compareTo(elem.substring(0, Math.min(pays.length(), elem.length()))) == 0) {
                                return;
                            }
                        }
                        if (pays.length() > 2) {
                            Context context = c2.getBaseContext();
                            Toast.makeText(context, c2.getText(R.string.err_pays2), Toast.LENGTH_SHORT).show();
                        }
                        // Unmatched text is erased after the error toast.
                        c2.countryField.setText("");
                    }
                }
                break;
            default:
                // ignored while the date text is being set programmatically
                TransitsSpecifiques transitsSpecifiques = (TransitsSpecifiques) this.activity;
                if (!transitsSpecifiques.updatingText) {
                    if (hasFocus) {
                        transitsSpecifiques.refreshField(transitsSpecifiques.dateField2);
                        transitsSpecifiques.showDatePicker(2);
                    }
                }
                break;
        }
    }
}
