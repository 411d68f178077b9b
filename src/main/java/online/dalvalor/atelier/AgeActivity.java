/*
 * Lets the user pick a year of life after birth, listing the years from birthYear + 1 and hiding
 * those already stored for the user. onCreate reads the birth date, type and user id from the
 * extras, shows a header when a first name is given, and loads the stored years into knownYears.
 * Type 1 reads years from the date_rs column of table rs; other types keep each year that has at
 * least 12 rows in table rl. onResume then builds the AgeItem rows and preselects the current
 * year. Back returns -1 for age and year with returnCode 7 or 8.
 */
package online.dalvalor.atelier;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.listeners.AgeItem;
import app.listeners.AgeAdapter;
import app.listeners.ItemClickDispatcher;
import app.almanac.RlDatabaseHelper;
import astro.wheel.RsDatabaseHelper;
import astro.wheel.SolarReturnEntry;

public class AgeActivity extends AppCompatActivity {
	
	public ListView ageList;
	public long userId;
	public int birthDay;
    public int birthMonth;
    public int birthYear;
    public int currentYear;
	public int listType;
	public int[] knownYears;
	public static int selectedIndex = 0;


	
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState); 

		setContentView(R.layout.liste_age);

		Context ctx = getApplicationContext();

		Resources res = ctx.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		
		Intent intent = getIntent();
           Bundle extras = intent.getExtras();


		
		Context context = getApplicationContext();

		// Extras must be present; getInt yields 0 for any missing key.
		birthDay = extras.getInt("jour");
		birthMonth = extras.getInt("mois");
		birthYear = extras.getInt("annee");
		listType = extras.getInt("type");
		int nativeType = extras.getInt("type_natif");
		userId = extras.getLong("id_user");

		
        String firstName = extras.getString("prenom");
        // A null name is treated as empty, so the header is set only when a first name is given.
        if (firstName==null) firstName = "";
        if (firstName.length() > 0) {
            String prefix = context.getResources().getString(R.string.info_liste_age);
            String extension = String.format(Locale.ENGLISH, " de %s né(e) le %02d-%02d-%d", firstName, birthDay, birthMonth, birthYear);
            String message = new StringBuilder(prefix).append(extension).toString();
            TextView infoView = findViewById(R.id.info_age);
            infoView.setText(message);
        }

        // Twelve times seven gives the 84 candidate years scanned in the non-rs branch.
        int length = 12;

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);


		currentYear = year;

        if (listType == 1) {

			RsDatabaseHelper dbHelper = new RsDatabaseHelper(this);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String selection = "id_user = " + userId;
			String[] columns = {"id", "date_rs"};
			Cursor cursor = db.query("rs", columns, selection, null, null, null, null);
			// The loop body runs at most once because both paths break. With no rows, knownYears
			// stays null, which onResume treats as no stored years.
			while (cursor != null) {
				int count = cursor.getCount();
				if (count == 0) break;
				int[] dates = new int[count];
				int i = 0;
				while (cursor.moveToNext()) {
					int index = cursor.getColumnIndexOrThrow("date_rs");
					// The first four characters of date_rs are taken as the year, so a value
					// shorter than four characters throws here.
					String v = cursor.getString(index).substring(0, 4);
					dates[i] = SolarReturnEntry.parseIntOrZero(v);
					i++;

				}
				knownYears = dates;
                break;
			}
			if (cursor != null) cursor.close();
			db.close();
			dbHelper.close();

		}
		else {
			int candidateYear = this.birthYear;
			RlDatabaseHelper dbHelper = new RlDatabaseHelper(this);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Unfilled slots stay 0; since candidate years start at birthYear + 1, a 0 only
			// matters for a zero or negative birth year.
			int[] dates = new int[length * 7];
			int i = 0;
			// Years birthYear + 1 through birthYear + 84 are tried, and a year counts as stored
			// only when at least 12 rl rows have a date_rl beginning with it.
			for (int z = 1; z <= length * 7; z++) {
				candidateYear +=1;
				String query = "SELECT date_rl from rl where id_user = " + userId + " AND  date_rl like '" + candidateYear + "%'";
				Cursor cursor = db.rawQuery(query, null);
				boolean ok = false;
				if (cursor != null) {
					int count = cursor.getCount();
					// The cursor is closed right after its count is read, since only the count is
					// needed.
					cursor.close();
					ok = count >= 12;
				}
				if (ok) dates[i++] = candidateYear;
			}
			db.close();
			dbHelper.close();
			knownYears = dates;

		}


		ageList = findViewById(R.id.liste_ages);
		ageList.setOnItemClickListener(new ItemClickDispatcher(this, 0));

	}
	
	@Override
	public final void onBackPressed() {
		Intent result = new Intent();
        result.putExtra("age", -1);
		result.putExtra("annee", -1);
		result.putExtra("id_user", userId);
		// Type 1 answers with returnCode 7 and every other type with 8; age and year set to -1
		// mark that no year was chosen.
		result.putExtra("returnCode", (listType == 1) ? 7 : 8);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			result.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			result.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		setResult(android.app.Activity.RESULT_OK, result);
		finish();
		
	}
	
	@Override
	public final void onResume() {
		super.onResume();

        int year = currentYear;
        int day = birthDay;
        int month = birthMonth;
        int referenceYear = birthYear;
		// The loop stops before referenceYear + 84, so it covers birthYear + 1 through birthYear +
		// 83. ageNumber starts at 2, so birthYear + 1 is labelled "2° année".
		int count = 84;
        int[] knownDates = knownYears;
		int typeIndex = listType;

			ArrayList<AgeItem> data = new ArrayList<>();
			int ageNumber = 2;
			int y = referenceYear + 1;

        // positionIndex advances for hidden years as well, so it tracks the offset from birth
        // rather than the row in the list.
        int positionIndex = 1;
		while (y < referenceYear + count) {
			boolean exists = false;
			// cas d'un pb de lecture de la bd
			if (knownDates == null) exists = false;
				else {
					for (int k = 0; k < knownDates.length; k++) {
						exists = knownDates[k] == y;
						if (exists) break;
					}
				}

				if (!exists) {
					String label = "";
					// Type 1 labels include the birthday: ageNumber 2, day 5, month 3 and year
					// 1991 give "2° année - 05-03-1991".
					if (typeIndex == 1) {
						label = String.format(Locale.ENGLISH, "%d° année - %02d-%02d-%d", ageNumber, day, month, y);
					} else label = String.format(Locale.ENGLISH, "%d° année - %d", ageNumber, y);
					AgeItem item = new AgeItem(ageNumber, positionIndex, label);
					data.add(item);

				} 
				// If five rows were added and the current year is the fifth, the size is 5 and the
				// index is 4. If the current year is hidden after four rows, the index is 4, which
				// is the next shown year.
				if (y == year) {
					// selectedIndex is static, so it keeps an earlier value when the current year
					// falls outside the range. It is the 0-based row among the shown years.
					selectedIndex =  exists ? data.size() : data.size() - 1;
				}
			ageNumber++;
			y++;
			positionIndex++;
		}
			
		AgeAdapter adapter = new AgeAdapter(this, data);
		ageList.setAdapter(adapter); 
		ageList.setSelection(selectedIndex);
		return;
	}


    
}
