/*
 * Moves focus through the Coordonnees2 date and time fields as the user types. Kind 0 serves the
 * day field, kind 1 the year, and any other kind the minute. MonthKeyListener covers month and
 * hour, so the order is day, month, year, hour, minute, country. On each key release the field's
 * text is parsed into the matching Coordonnees2 value. The key is consumed and focus moves only on
 * Enter or when the text reaches its full width.
 */
package app.listeners;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import online.dalvalor.atelier.Coordonnees2;

public final class DayKeyListener implements View.OnKeyListener
{
    public final int kind;
    public final Coordonnees2 coordonnees;

    // Enter or a complete entry moves the focus to the next field
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event)
    {
        boolean result;
        switch (kind)
        {
            case 0 ->
            {
                result = false;
                // A key press returns false and does nothing; only the release is handled.
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    Log.i("COORDONNEES", "keyCode = " + keyCode);
                    result = false;

                    String jour = coordonnees.dayEdit.getText().toString();
                    // Parsed on every release, so day follows partial input too, such as "1"
                    // before "12".
                    coordonnees.day = coordonnees.parseIntSafe(jour);
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Log.i("COORDONNEES", "TAB");
                        result = true;
                    }
                    else
                    {
                        // break leaves the switch with result still false, so the key is not
                        // consumed and focus stays put: "1" stays, "12" moves to the month field.
                        if (jour.length()!=2)
                        {
                            break;
                        }

                        Log.i("COORDONNEES", "jour ["+jour+"] J = "+coordonnees.day);
                        if (jour.length()!=2)
                            break;
                    }
                    coordonnees.monthEdit.requestFocus();
                    result = true;
                }
            }
            case 1 ->
            {
                result = false;
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
					String annee = coordonnees.yearEdit.getText().toString();
					coordonnees.year = coordonnees.parseIntSafe(annee);
                    result = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Log.i("COORDONNEES", "TAB");
                        result = true;
                    }
                    else
                    {
                        Log.i("COORDONNEES", "jour [" + annee + "] J = " + coordonnees.day);
                        // The year needs four characters; "1985", for instance, moves focus to the
                        // hour field.
                        if (annee.length()!=4)
                        {
                            break;
                        }
                    }
                    coordonnees.hourEdit.requestFocus();
                    result = true;
                }
            }
            default ->
            {
                result = false;
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
					String minute = coordonnees.minuteEdit.getText().toString();
					coordonnees.minute = coordonnees.parseIntSafe(minute);
                    result = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Log.i("COORDONNEES", "TAB");
                        result = true;
                    }
                    else
                    {
                        // Two characters such as "05" move focus on to the country field.
                        if (minute.length()!=2)
                        {
                            break;
                        }
                    }
                    coordonnees.countryField.requestFocus();
                    result = true;
                }
            }
        }
        return result;
    }

    public DayKeyListener(Coordonnees2 coordonnees, int kind)
    {
        this.kind = kind;
        this.coordonnees = coordonnees;
    }
}
