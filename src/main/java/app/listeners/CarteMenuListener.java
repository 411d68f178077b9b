/*
 * Handles taps on two bottom navigation bars of a CarteActive screen, chosen by kind: kind 0
 * serves the chart bar, and any other value serves the year bar used while progressions are shown.
 * Chart-bar actions hide chartNav, show transitNav or yearNav, call a JavaScript function in the
 * activity's WebView and show a short toast. Year-bar actions move progressYear down or up by one,
 * keep the back and next items' titles and tooltips in step with it, and ask the page to redraw.
 * The return action restores chartNav and reloads pageUrl. All state lives in the shared
 * CarteActive fields.
 */
package app.listeners;

import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import androidx.core.view.MenuItemCompat;
import online.dalvalor.atelier.CarteActive;
import online.dalvalor.atelier.R;

public final class CarteMenuListener implements com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener {
	/**
	 * Activity whose public fields this listener reads and writes: the navigation bars, the
	 * WebView, the date and progression counters, and the back and next items.
	 */
	public final CarteActive carteActive;
	/**
	 * 0 selects the chart-bar handler; every other value falls to the year-bar handler in the
	 * default branch.
	 */
	public final int kind;

	public CarteMenuListener(CarteActive carteActive, int kind) {
		this.carteActive = carteActive;
		this.kind = kind;
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		switch (kind) {
			case 0:
				int id0 = item.getItemId();
				// Transits switch to the transit bar, whose date item shows the current date as
				// its title.
				if (id0 == R.id.action_transit) {
					carteActive.chartNav.setVisibility(View.GONE);
					carteActive.transitNav.setVisibility(View.VISIBLE);
					carteActive.webView.loadUrl("javascript:Transits()");
					Menu menu = carteActive.transitNav.getMenu();
					MenuItem dateItem = menu.findItem(R.id.action_date);
					// Day and month are zero-padded, so 5 March 2024 becomes "05-03-2024".
					String date = String.format(Locale.FRENCH, "%02d-%02d-%d", carteActive.currentDay, carteActive.currentMonth, carteActive.currentYear);
					dateItem.setTitle(date);
					Toast.makeText(carteActive.getBaseContext(), carteActive.getText(R.string.title_transits), Toast.LENGTH_SHORT).show();
				} else if (id0 == R.id.action_prog) {
					carteActive.chartNav.setVisibility(View.GONE);
					carteActive.yearNav.setVisibility(View.VISIBLE);
					// The number passed to Progressions picks the variant: 1 here, and 2 and 3 for
					// the next two actions, each with its own toast title.
					carteActive.webView.loadUrl("javascript:Progressions(1)");
					Toast.makeText(carteActive.getBaseContext(), carteActive.getText(R.string.title_prog), Toast.LENGTH_SHORT).show();
					carteActive.yearNav.setVisibility(View.VISIBLE);
				} else if (id0 == R.id.action_symb) {
					carteActive.chartNav.setVisibility(View.GONE);
					carteActive.yearNav.setVisibility(View.VISIBLE);
					carteActive.webView.loadUrl("javascript:Progressions(2)");
					Toast.makeText(carteActive.getBaseContext(), carteActive.getText(R.string.title_prog2), Toast.LENGTH_SHORT).show();
				} else if (id0 == R.id.action_conv) {
					carteActive.chartNav.setVisibility(View.GONE);
					carteActive.yearNav.setVisibility(View.VISIBLE);
					carteActive.webView.loadUrl("javascript:Progressions(3)");
					Toast.makeText(carteActive.getBaseContext(), carteActive.getText(R.string.title_prog3), Toast.LENGTH_SHORT).show();
				} else {
					// Returning false tells the navigation bar the item was not handled, so it is
					// not shown as selected.
					return false;
				}
				break;
			default:
				int id1 = item.getItemId();
				// Leaves the year bar and reloads the chart page.
				if (id1 == R.id.action_retour) {
					carteActive.yearNav.setVisibility(View.GONE);
					carteActive.chartNav.setVisibility(View.VISIBLE);
					carteActive.webView.loadUrl(carteActive.pageUrl);
				} else if (id1 == R.id.action_back) {
					// progressYear is decremented first, and every title below is computed from
					// the new value.
					carteActive.progressYear--;
					// Re-shows a next item that the next branch hid once progressYear passed 98.
					if (carteActive.nextItem.isEnabled() == false && carteActive.progressYear < 100) {
						carteActive.nextItem.setEnabled(true);
						carteActive.nextItem.setVisible(true);
						String tooltip = String.format(Locale.FRENCH, "%d ans", carteActive.progressYear + 1);
						carteActive.nextItem.setTitle(tooltip);
						// Tooltips are set only on Android 8.0 (API 26) and later; titles are set
						// on every version.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(carteActive.nextItem, tooltip);
						}
					}
					if (carteActive.progressYear > 1) {
						item.setEnabled(true);
						String title;
						// Singular "an" is used only when the back target is one year:
						// progressYear 3 steps to 2, giving back "1 an" and next "3 ans".
						if (carteActive.progressYear == 2)
							title = String.format(Locale.FRENCH, "%d an", carteActive.progressYear - 1);
						else
							title = String.format(Locale.FRENCH, "%d ans", carteActive.progressYear - 1);
						item.setTitle(title);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(item, title);
						}
						item.setEnabled(true);
					} else {
						// At progressYear 1 or below there is no earlier year, so the back item is
						// disabled, blanked and hidden until the next branch turns it back on.
						item.setEnabled(false);
						item.setTitle("");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(item, null);
						}
						item.setVisible(false);
					}
					// Below 99 the next item offers progressYear + 1; at 99 or more it is disabled
					// and blanked.
					if (carteActive.progressYear < 99) {
						carteActive.nextItem.setEnabled(true);
						String nextTitle = String.format(Locale.FRENCH, "%d ans", carteActive.progressYear + 1);
						carteActive.nextItem.setTitle(nextTitle);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(carteActive.nextItem, nextTitle);
						}
					} else {
						carteActive.nextItem.setEnabled(false);
						carteActive.nextItem.setTitle("");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(carteActive.nextItem, null);
						}
					}
					// The sign tells the page which way to step, matching the change just made to
					// progressYear.
					carteActive.webView.loadUrl("javascript:UpdateProgressions(-1)");
				} else if (id1 == R.id.action_next) {
					// Going forward always makes a previous year available, so a disabled back
					// item is re-enabled and shown.
					carteActive.progressYear++;
					if (carteActive.backItem.isEnabled() == false) {
						carteActive.backItem.setEnabled(true);
						carteActive.backItem.setVisible(true);
					}
					// From 98, a tap gives 99, which is past 98, so the next item is blanked,
					// disabled and hidden and no further forward step is offered.
					if (carteActive.progressYear > 98) {
						item.setTitle("");
						item.setEnabled(false);
						item.setVisible(false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(item, null);
						}
					} else {
						String title = String.format(Locale.FRENCH, "%d ans", carteActive.progressYear + 1);
						item.setTitle(title);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MenuItemCompat.setTooltipText(item, title);
						}
					}
					// Same singular rule as the back branch: progressYear 2 gives "1 an", and 5
					// gives "4 ans".
					String backTitle = carteActive.progressYear == 2 ? String.format(Locale.FRENCH, "%d an", carteActive.progressYear - 1)
							: String.format(Locale.FRENCH, "%d ans", carteActive.progressYear - 1);
					carteActive.backItem.setTitle(backTitle);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						MenuItemCompat.setTooltipText(carteActive.backItem, backTitle);
					}
					carteActive.webView.loadUrl("javascript:UpdateProgressions(+1)");
				} else {
					return false;
				}
				break;
		}
		// True marks the item as handled and selected in the bar.
		return true;
	}
}
