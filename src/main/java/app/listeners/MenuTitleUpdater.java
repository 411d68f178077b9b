/*
 * Runnable that sets the year bar's back and next items for a given age. Each item is either
 * enabled with an "%d ans" title and tooltip for the neighbouring year or disabled at the ends,
 * and nothing happens when yearNav is null.
 */
package app.listeners;

import android.os.Build;
import android.view.MenuItem;

import java.util.Locale;

import androidx.core.view.MenuItemCompat;
import online.dalvalor.atelier.CarteActive;
import online.dalvalor.atelier.R;

public final class MenuTitleUpdater implements Runnable {
	public final CarteActive activity;
	public final int age;

	public MenuTitleUpdater(CarteActive activity, int age) {
		this.activity = activity;
		this.age = age;
	}

	@Override
	public final void run() {
		if (activity.yearNav != null) {
			MenuItem previous = activity.yearNav.getMenu()
					.findItem(R.id.action_back);
			// The next item is looked up only inside this block, so a missing back item leaves
			// next untouched too.
			if (previous != null) {
				// Example: age 1 disables back and titles next "2 ans"; age 100 titles back "99
				// ans" and disables next.
				if (age > 1) {
					previous.setEnabled(true);
					previous.setTitle(String.format(Locale.FRENCH,
							"%d ans", age - 1));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						MenuItemCompat.setTooltipText(previous, String.format(
								Locale.FRENCH,
								"%d ans", age - 1));
					}
				}
				else previous.setEnabled(false);
				MenuItem next = activity.yearNav.getMenu()
										.findItem(R.id.action_next);
				if (next != null) {
					if (age < 100) {
						next.setEnabled(true);
						next.setTitle(String.format(Locale.FRENCH,
								"%d ans", age + 1));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(next, String.format(
									Locale.FRENCH,
									"%d ans", age + 1));
						}
					} else next.setEnabled(false);
				}
			}
		}
	}
}
