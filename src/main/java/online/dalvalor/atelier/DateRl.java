/*
 * Lists the RL dates of one year as up to 14 buttons. onCreate first reads the dates already saved
 * for the user in the rl table as yyyymmdd keys, creating the table when the query reports it
 * missing. It then builds a natal chart from a User or a Notoriety record, chosen by the
 * type_natif extra, and asks AstroDateCalculator for successive dates from 15 January, stepping 27
 * or 28 days. Each new date gets a labelled button; dates already saved are hidden, the rest get a
 * ClickHandler, and date_rl_string and time_rl_string keep each button's keys by index.
 */
package online.dalvalor.atelier;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.ClickHandler;

import app.almanac.AstroDateCalculator;
import app.almanac.RlDatabaseHelper;
import app.params.Notoriety;
import app.user.User;
import astro.wheel.DateCursor;

/** Affiche les dates RL d'une année sous forme de boutons.
 *
 *@see android.content.Intent
*/
public class DateRl extends AppCompatActivity {

	/**
	 * At most 14 dates fit, since buttonCount indexes this array.
	 */
	public static final int[] RL_BUTTON_IDS = {
		R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5,
		R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9, R.id.rl10,
		R.id.rl11, R.id.rl12, R.id.rl13, R.id.rl14
	};
	/**
	 * Chart of the chosen person, filled in onCreate and passed to every computeDate call in the
	 * loop.
	 */
	public ChartData chartData;
	/**
	 * Indexed like RL_BUTTON_IDS: slot i holds button i's date as yyyymmdd and time as HHmm.
	 */
	public String date_rl_string[], time_rl_string[];
	/**
	 * Saved dates for this user and year as yyyymmdd keys, or null when the query failed or
	 * returned no row.
	 */
	public String existing_rl_date[];

	@Override
	public final void onCreate(Bundle b)
	{
		super.onCreate(b);
		// Affichage du contenu
		setContentView(R.layout.liste_rl);
		Context context = getApplicationContext();
		Intent intent = getIntent();
		// Missing extras default to year 1, user id 1 and type 1.
		int returnYear = intent.getIntExtra("annee_rl", 1);
		long userId = intent.getLongExtra("id_user", 1);
		int natalType = intent.getIntExtra("type_natif", 1);

		{
			Cursor cursor = null;
			int rowCount;
			SQLiteOpenHelper databaseHelper = new RlDatabaseHelper(this);
			SQLiteDatabase database = databaseHelper.getReadableDatabase();
			// Matches rows whose stored date text starts with the year digits; the "%%" in the
			// format yields one literal '%', so year 1 gives '1%'.
			String query = String.format(Locale.FRANCE, "id_user='%d' AND date_rl like '%d%%'",
					userId, returnYear);

			try {
				// Returns are saved in the local time of their place; the GMT date is read back, as computed below.
				//noinspection ConstantConditions
				cursor = database.query("rl", new String[]{"date(date_rl || ' ' || heure_rl, ((dtu + ete) * 60) || ' minutes') AS date_rl"}, query,
						null, null, null, null);
			} catch (SQLiteException e) {
				// Only an error whose message starts with "no such table: rl" leads to creating
				// the table; in every caught case cursor stays null, so existing_rl_date ends up
				// null.
				if (e.getMessage().substring(0, 17).compareToIgnoreCase
						("no such table: rl") == 0 ) {
					SQLiteOpenHelper helperDatabase;
					helperDatabase = new RlDatabaseHelper(this);
					database = helperDatabase.getReadableDatabase();
					// Schema read by the query above: date_rl and heure_rl as text, and dtu and
					// ete as hour offsets that the query scales to minutes.
					String createTable =
							"CREATE TABLE `rl` ( "
							+ "`id_user` INTEGER, "
							+ "`date_rl` VARCHAR(10), "
							+ "`heure_rl` VARCHAR(4), "
							+ "`max_days` INTEGER(2), "
							+ "`pays` VARCHAR(32), "
							+ "`etat` VARCHAR(32), "
							+ "`ville` VARCHAR(32), "
							+ "`code_pays` VARCHAR(3), "
							+ "`code_etat` VARCHAR(3), "
							+ "`dst` VARCHAR(7), "
							+ "`latitude` REAL, "
							+ "`longitude` REAL, "
							+ "`dtu` REAL, "
							+ "`ete` REAL, "
							+ "`id` INTEGER PRIMARY KEY AUTOINCREMENT"
							+ ");";
					database.execSQL(createTable);
					database.close();
					helperDatabase.close();
				}
			}

			if (cursor == null) {
				existing_rl_date = null;
			}
			else {
				rowCount = cursor.getCount();
				if (rowCount == 0) {
					existing_rl_date = null;
				}
				else {
					int i = 0;
					existing_rl_date = new String[rowCount];
					while (cursor.moveToNext()) {
						String dateText, dateParts[];

						// Each value arrives as yyyy-mm-dd text from SQLite's date(); a missing or
						// non-numeric part becomes 0 instead of throwing.
						dateParts = cursor.getString(cursor.getColumnIndexOrThrow("date_rl")).split("-");
						int year, month, day;
						try {
							year = Integer.parseInt(dateParts[0]);
						} catch (Exception e) {
							year = 0;
						}
						try {
							day = Integer.parseInt(dateParts[2]);
						} catch (Exception e) {
							day = 0;
						}
						try {
							month = Integer.parseInt(dateParts[1]);
						} catch (Exception e) {
							month = 0;
						}

						// Zero-padded to match the keys built for computed dates: year 1, month 3,
						// day 7 give "10307".
						dateText = String.format(Locale.FRANCE, "%d%02d%02d",
								year, month, day);
						existing_rl_date[i++] = dateText;
					}
				}
				cursor.close();
			}
			database.close();
			databaseHelper.close();
		}

		// The title resource is a format string taking the year.
		String title = String.format(context.getString(R.string.title_liste_rl), returnYear);
		// Mis en place du titre de la page.
		TextView titleView = (findViewById(R.id.title_liste));
		titleView.setText(title);

		// Calcul des données natif.
		ChartCalculator calculator;
		// Houses, planets and extras are all requested before calculate.
		calculator = new ChartCalculator(context);
		calculator.computeHouses = calculator.computePlanets = true;
		calculator.computeExtras = true;

		// Vient du profil utilisateur.
		Log.i("CONSOLE", "id_user = " + userId);
		// Type 1 reads a User profile, any other value a Notoriety record; both pass house system
		// 0 and copy the identity fields onto the chart after calculating.
		if (natalType == 1) {
			User user = User.findById(this, userId);
			calculator.calculate(user.birthDay, user.birthMonth, user.birthYear,
					user.birthHour, user.birthMinute,
					user.latitude, user.longitude,
					user.utcOffset, user.summerOffset, 0, user.unknownTime);
			chartData = calculator.chart;
			chartData.sex = user.gender;
			chartData.lastName = user.lastName;
			chartData.firstName = user.firstName;
			chartData.country = user.country;
			chartData.city = user.city;
		}
		else {
			Notoriety notoriety = Notoriety.loadById(this, userId);
			calculator.calculate(notoriety.day, notoriety.month, notoriety.year,
					notoriety.hour, notoriety.minute,
					notoriety.latitude, notoriety.longitude, notoriety.utcOffset,
					notoriety.summerOffset, 0, notoriety.unknownTime);
			chartData = calculator.chart;
			chartData.sex = notoriety.sex;
			chartData.lastName = notoriety.lastName;
			chartData.firstName = notoriety.firstName;
			chartData.country = notoriety.country;
			chartData.city = notoriety.city;
		}
		
		int day, month, year;
		// The search starts on 15 January of the requested year; the cursor carries the start date
		// between iterations.
		DateCursor dateCursor = new DateCursor();
		month = 1;
		day = 15;
		year = returnYear;
		dateCursor.setDate(day, month, year);

		date_rl_string = new String[15];
		time_rl_string = new String[15];

		// Count of buttons filled so far, also the index of the next button and key slot.
		int buttonCount = 0;
		boolean inButtons, inDatabase;
		AstroDateCalculator rlCalculator = new AstroDateCalculator();
		// Avance de 28 ou 27 jours à chaque itération.
		for ( ; year < returnYear+1; )
		{
			int step;

			// computeDate fills year, month, day, hour and minute from the chart and the start
			// date; a result still in an earlier year only moves the start 28 days on.
			rlCalculator.computeDate(chartData, year, month, day);
			if (rlCalculator.year < returnYear)
			{
				step = 28;
			}
			else {
				String dateKey;

				dateKey = String.format(Locale.ENGLISH, "%d%02d%02d",
						rlCalculator.year, rlCalculator.month,
						rlCalculator.day);

				// A key already on a button means the search found the same date again: the cursor
				// restarts 27 days after that result, and the loop continues while still in the
				// year or stops.
				inButtons = false;
				if (buttonCount > 0) {
					for (int i = 0; i < buttonCount; i++) {
						if (dateKey.compareTo(date_rl_string[i]) == 0) {
							inButtons = true;
							break;
						}
					}
					
					if (inButtons) {
						step = 27;
						dateCursor.setDate(rlCalculator.day, rlCalculator.month, rlCalculator.year);
						dateCursor.advance(step);
						month = dateCursor.month;
						day = dateCursor.day;
						year = dateCursor.year;
						if (year == returnYear)
							continue;
						else break;
					}
				}
				// Vérifie si la date existe dans la base.
				inDatabase = false;
				if (existing_rl_date != null) {
					for (String string : existing_rl_date) {
						if (dateKey.compareTo(string) == 0) {
							inDatabase = true;
							break;
						}
					}
				}

				// Affiche la date dans le bouton.
				Button button;
				button = findViewById(RL_BUTTON_IDS[buttonCount]);
				button.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d - %02dH%02d",
						rlCalculator.day, rlCalculator.month, rlCalculator.year,
						rlCalculator.hour, rlCalculator.minute));
				if (inDatabase) {
					// Désactive le bouton si l'item existe déjà.
					button.setEnabled(false);
					button.setVisibility(View.GONE);
				}
				else {
					// Active le bouton si l'item n'existe pas.
					button.setOnClickListener(new ClickHandler(3, this));
				}

				// Stored whether the button is shown or hidden, so later iterations detect this
				// date as a repeat.
				date_rl_string[buttonCount] = String.format(Locale.ENGLISH, "%d%02d%02d",
						rlCalculator.year, rlCalculator.month, rlCalculator.day);
				time_rl_string[buttonCount] = String.format(Locale.ENGLISH, "%02d%02d",
						rlCalculator.hour, rlCalculator.minute);
				buttonCount++;

				step = 27;
			}

			// Ordinary steps advance from the start date given to computeDate, not from its
			// result; the loop ends once the cursor's year passes the requested year.
			dateCursor.advance(step);
			month = dateCursor.month;
			day = dateCursor.day;
			year = dateCursor.year;
		}
		
		// Unused buttons after the last filled one are hidden.
		for (int i = buttonCount; i < 14; i++) {
			Button button;
			button = findViewById(RL_BUTTON_IDS[i]);
			button.setVisibility(View.GONE);
		}
	}
}
