/*
 * Routes three kinds of callback to a target held as Object, and each path casts target on entry.
 * As a navigation listener, kind 0 steps a CalculAstro year, kind 1 steps or picks the transit
 * date of a CarteActive, and any other kind steps an Ephemerides month and rebuilds its HTML. As
 * an activity-result callback, it writes MainActivity's export XML to the document the user
 * picked. As a purchases listener, it passes subscription purchases to a BillingDataSource.
 */
package app.listeners;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import com.google.android.material.navigation.NavigationBarView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import online.dalvalor.atelier.CalculAstro;
import online.dalvalor.atelier.CarteActive;
import online.dalvalor.atelier.Ephemerides;
import online.dalvalor.atelier.MainActivity;
import online.dalvalor.atelier.R;
import online.dalvalor.billing.BillingDataSource;

/**
 * Each instance serves one role. The menu handler uses kind to pick the target's type,
 * onActivityResult expects a MainActivity target and onQueryPurchasesResponse expects a BillingDataSource one. A target
 * of any other type fails with ClassCastException.
 */
public final class DispatchListener implements NavigationBarView.OnItemSelectedListener, ActivityResultCallback, PurchasesResponseListener {
	// kind : 0 = CalculAstro, 1 = CarteActive, sinon Ephemerides (menu)
	public final int kind;
	/**
	 * Held as Object; each handler casts it to the type it needs.
	 */
	public final Object target;

	public DispatchListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		switch (kind) {
			case 0:
				CalculAstro calculAstro = (CalculAstro) target;
				int id = item.getItemId();
				if (id == R.id.action_back) {
					calculAstro.year--;
				} else if (id == R.id.action_next) {
					calculAstro.year++;
				} else {
					return false;
				}
				// Runs for both back and next after year has changed, so the rendered table
				// matches the new year.
				calculAstro.renderEphemeris();
				break;
			case 1:
				CarteActive carteActive = (CarteActive) target;
				// Days per month for a non-leap year; February's 29th day is added through the
				// leap-year test.
				final int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
				int id1 = item.getItemId();
				if (id1 == R.id.action_retour) {
					carteActive.transitNav.setVisibility(View.GONE);
					carteActive.chartNav.setVisibility(View.VISIBLE);
					carteActive.webView.loadUrl(carteActive.pageUrl);
				} else if (id1 == R.id.action_back) {
					carteActive.currentDay--;
					if (carteActive.currentDay < 1) {
						// Gregorian rule: a year divisible by 4 is leap, except centuries not
						// divisible by 400, so 2000 is leap and 1900 is not.
						boolean leapYear = carteActive.currentYear % 4 == 0 && (carteActive.currentYear % 100 != 0 || carteActive.currentYear % 400 == 0);
						carteActive.currentMonth--;
						if (carteActive.currentMonth < 1) {
							carteActive.currentMonth = 12;
							carteActive.currentYear--;
						}
						// Example: 1 March 2024 steps to day 0, month becomes 2, and 2024 is leap,
						// so the date becomes 29-02-2024. The leap test uses the year before any
						// decrement, and the year only changes when leaving January, which never
						// lands on February.
						if (carteActive.currentMonth == 2) {
							if (leapYear) {
								carteActive.currentDay = monthDays[carteActive.currentMonth - 1] + 1;
							} else {
								carteActive.currentDay = monthDays[carteActive.currentMonth - 1];
							}
						} else {
							carteActive.currentDay = monthDays[carteActive.currentMonth - 1];
						}
					}
					Menu menu = carteActive.transitNav.getMenu();
					MenuItem dateItem = menu.findItem(R.id.action_date);
					String date = String.format(Locale.FRENCH, "%02d-%02d-%d", carteActive.currentDay, carteActive.currentMonth, carteActive.currentYear);
					dateItem.setTitle(date);
					carteActive.webView.loadUrl("javascript:UpdateTransit()");
				} else if (id1 == R.id.action_date) {
					// All three fields still at 0 means no date has been set yet, so today's date
					// is used.
					if (carteActive.currentDay == 0 && carteActive.currentMonth == 0 && carteActive.currentYear == 0) {
						Calendar c = Calendar.getInstance();
						carteActive.currentDay = c.get(Calendar.DAY_OF_MONTH);
						carteActive.currentMonth = c.get(Calendar.MONTH) + 1;
						carteActive.currentYear = c.get(Calendar.YEAR);
					}
					// The picker takes a 0-based month, so currentMonth is reduced by one; the
					// chosen date comes back through DateSetListener.
					DatePickerDialog datePicker = new DatePickerDialog(carteActive, new DateSetListener(carteActive), carteActive.currentYear, carteActive.currentMonth - 1, carteActive.currentDay);
					final Calendar c = Calendar.getInstance();
					datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
					// Calendar.set keeps the current time of day, and the picker's final range
					// runs from 1 January 1600 to 1 January 2100.
					c.set(1600, Calendar.JANUARY, 1);
					datePicker.getDatePicker().setMinDate(c.getTimeInMillis());
					c.set(2100, Calendar.JANUARY, 1);
					datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
					// If any field is not positive, the picker is set to today instead.
					if (carteActive.currentDay > 0 && carteActive.currentMonth > 0 && carteActive.currentYear > 0) {
						datePicker.getDatePicker().updateDate(carteActive.currentYear, carteActive.currentMonth - 1, carteActive.currentDay);
					} else {
						Calendar cal = Calendar.getInstance();
						int ans = cal.get(Calendar.YEAR);
						int mois = cal.get(Calendar.MONTH) + 1;
						int jour = cal.get(Calendar.DAY_OF_MONTH);
						datePicker.getDatePicker().updateDate(ans, mois - 1, jour);
					}
					datePicker.show();
					// The title shows the date held before the dialog closes; the picked date
					// updates it later in DateSetListener.
					Menu menu = carteActive.transitNav.getMenu();
					MenuItem dateItem = menu.findItem(R.id.action_date);
					String date = String.format(Locale.FRENCH, "%02d-%02d-%d", carteActive.currentDay, carteActive.currentMonth, carteActive.currentYear);
					dateItem.setTitle(date);
				} else if (id1 == R.id.action_next) {
					carteActive.currentDay++;
					boolean leapYear = carteActive.currentYear % 4 == 0 && (carteActive.currentYear % 100 != 0 || carteActive.currentYear % 400 == 0);
					// February ends at 28, or 29 in a leap year: from 28-02-2023, next gives
					// 01-03-2023, while from 28-02-2024 it gives 29-02-2024.
					if (carteActive.currentMonth == 2 && carteActive.currentDay > monthDays[carteActive.currentMonth - 1] + (leapYear ? 1 : 0)) {
						carteActive.currentDay = 1;
						carteActive.currentMonth++;
					} else if (carteActive.currentMonth != 2 && carteActive.currentDay > monthDays[carteActive.currentMonth - 1]) {
						carteActive.currentDay = 1;
						carteActive.currentMonth++;
						// Only this branch wraps the year, since leaving February never passes
						// December: 31-12-2024 becomes 01-01-2025.
						if (carteActive.currentMonth > 12) {
							carteActive.currentMonth = 1;
							carteActive.currentYear++;
						}
					}
					Menu menu = carteActive.transitNav.getMenu();
					MenuItem dateItem = menu.findItem(R.id.action_date);

					String date = String.format(Locale.FRENCH, "%02d-%02d-%d", carteActive.currentDay, carteActive.currentMonth, carteActive.currentYear);
					dateItem.setTitle(date);
					carteActive.webView.loadUrl("javascript:UpdateTransit()");
				} else {
					return false;
				}
				break;
			default:
				Ephemerides ephemerides = (Ephemerides) target;
				int id2 = item.getItemId();
				if (id2 == R.id.action_back) {
					ephemerides.month--;
					// Going back from January gives month 12 of the previous year.
					if (ephemerides.month < 1) {
						ephemerides.month = 12;
						ephemerides.year--;
					}
				} else if (id2 == R.id.action_next) {
					ephemerides.month++;
					if (ephemerides.month > 12) {
						// From 12, month becomes 13, and subtracting 12 gives 1, with the year
						// advanced.
						ephemerides.month -= 12;
						ephemerides.year++;
					}
				} else {
					return false;
				}
				// The ephemeris HTML is rebuilt from the new month, year and stored screen width
				// before the page is reloaded.
				ephemerides.html = ephemerides.chart.buildEphemerides(ephemerides.month, ephemerides.year, ephemerides.screenWidth);
				ephemerides.reloadPage();
				break;
		}
		return true;
	}

	@Override
	public final void onActivityResult(Object result) {
		// This path needs a MainActivity target, and the result is cast to ActivityResult.
		MainActivity mainActivity = (MainActivity) target;
		ActivityResult r = (ActivityResult) result;
		// A cancelled picker or a result without data writes nothing.
		if (r.getResultCode() == Activity.RESULT_OK) {
			Intent resultData = r.getData();
			if (resultData != null) {
				Uri uri = resultData.getData();
				// Opens the picked document in write mode; try-with-resources closes the
				// descriptor even if writing fails.
				try (ParcelFileDescriptor pfd = mainActivity.getContentResolver().
							openFileDescriptor(uri, "w")) {
					if (pfd != null) {
						FileOutputStream fileOutputStream =
								new FileOutputStream(pfd.getFileDescriptor());
						// exportXml is encoded with the platform default charset.
						fileOutputStream.write(mainActivity.exportXml.getBytes());
						fileOutputStream.close();
						pfd.close();
						// The dialog reports how many entries were exported and the document's URI
						// path.
						mainActivity.showMessageDialog("Les données de " + mainActivity.exportedCount + " natifs ont été enregistrées dans le fichiers " + uri.getPath(),
								Boolean.FALSE, 0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
		BillingDataSource b = (BillingDataSource) target;
		// 0 is the billing library's OK response code; any other code logs the debug message and
		// skips processing.
		if (billingResult.getResponseCode() != 0) {
			Log.e("BILLING", "Problem getting subscriptions: " + billingResult.getDebugMessage());
		} else {
			// A successful query passes the purchase list together with the data source's
			// subscription SKUs.
			b.processPurchases(purchases, b.subscriptionSkus);
		}
	}
}
