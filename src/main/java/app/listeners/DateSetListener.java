/*
 * Receives the date chosen in the transit date picker, stores it in the CarteActive day, month and
 * year fields, writes it as the date item's title and asks the page to refresh the transits.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import java.util.Locale;

import online.dalvalor.atelier.CarteActive;
import online.dalvalor.atelier.R;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	public final CarteActive carteActive;

	public DateSetListener(CarteActive carteActive) {
		this.carteActive = carteActive;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month,
								int dayOfMonth) {
		carteActive.currentDay = dayOfMonth;
		// DatePicker months run from 0 to 11, while currentMonth is kept from 1 to 12, hence the
		// +1.
		carteActive.currentMonth = month + 1;
		carteActive.currentYear = year;
		Menu menu = carteActive.transitNav.getMenu();
		MenuItem dateItem = menu.findItem(R.id.action_date);
		String date = String.format(Locale.FRENCH, "%02d-%02d-%d",
									carteActive.currentDay,
									carteActive.currentMonth,
									carteActive.currentYear);
		dateItem.setTitle(date);
		// The page is asked to refresh only after the new date is stored and shown.
		carteActive.webView.loadUrl("javascript:UpdateTransit()");
	}
}
