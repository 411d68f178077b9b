/*
 * Partner of DayKeyListener for the Coordonnees2 date and time fields: kind 0 serves the month
 * field and any other kind the hour field. On each key release the text is parsed into month or
 * hour. Enter, or exactly two characters, consumes the key and moves focus: month to year, hour to
 * minute.
 */
package app.listeners;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import online.dalvalor.atelier.Coordonnees2;

public final class MonthKeyListener implements View.OnKeyListener
{
    public final int kind;
    public final Coordonnees2 coordonnees;

    // Enter or a complete entry moves the focus to the next field
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event)
    {
        boolean result ;
        switch (kind)
        {
            case 0 ->
            {
                result = false ;
                // A key press returns false and does nothing; only the release is handled.
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
					Log.i("COORDONNEES", "keyCode = " + keyCode);
					String mois = coordonnees.monthEdit.getText().toString();
					coordonnees.month = coordonnees.parseIntSafe(mois);
					result = false ;
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						Log.i("COORDONNEES", "TAB");
						result = true ;
					}
					else
					{
						Log.i("COORDONNEES", "mois [" + mois + "] M = " + coordonnees.month);
						// With any length other than two, break leaves result false, so the key
						// passes through and focus stays: "1" stays, "11" moves on.
						if (mois.length()!=2)
						{
							break;
						}
					}
					coordonnees.yearEdit.requestFocus();
					result = true ;
				}
            }
            default ->
			{
				result = false ;
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					String hour = coordonnees.hourEdit.getText().toString();
					coordonnees.hour = coordonnees.parseIntSafe(hour);
					result = false ;
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						Log.i("COORDONNEES", "TAB");
						result = true ;
					}
					else
					{
						// "07" moves focus to the minute field; a single digit keeps it on the
						// hour.
						if (hour.length()!=2)
						{
							break;
						}
					}
					coordonnees.minuteEdit.requestFocus();
					result = true ;
				}
			}
        }

        return result;
    }
    public MonthKeyListener(Coordonnees2 coordonnees, int kind)
    {
        this.kind = kind;
        this.coordonnees = coordonnees;
    }
}
