/*
 * Holds one row of the rl table with coordinates, time offsets, and the stored date and time split
 * into numbers, and offers static helpers that count or delete a user's rows. countEntries also
 * creates the table when its query reports the table missing. Each helper opens its own
 * RlDatabaseHelper.
 */
package app.almanac;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import online.dalvalor.atelier.MainActivity;

public final class FullLocationEntry {
    public long id;
    public long userId;

    public double latitude;
    public double longitude;
    public double summerOffset;
    public double utcOffset;

    public String countryCode;
    public String stateCode;

    public int second = 0;
    public int minute = 0;
    public int hour = 0;
    public int year = 0;
    public int month = 0;
    public int day = 0;

    public String dstRule;
    public String country;
    public String city;
    public String date;
    public String time; // attention : 0700 au lieu de 07n00 ou 0700Z
    public String state;

    /**
     * Strings start empty rather than null and every number at zero.
     */
    public FullLocationEntry() {
        country = city = state = "";
        countryCode = stateCode = dstRule = "";

        userId = id = 0;

        date = time = "";

        latitude = longitude = summerOffset = utcOffset = 0.0;
    }

    /**
     * Columns are read by name, and getColumnIndexOrThrow throws IllegalArgumentException when one
     * is absent. Coordinates and offsets are read as text and parsed, so a null or non-numeric
     * value throws.
     */
    public FullLocationEntry(Cursor cursor) {
        userId = cursor.getLong(cursor.getColumnIndexOrThrow("id_user"));
        id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        date = cursor.getString(cursor.getColumnIndexOrThrow("date_rl"));
        time = cursor.getString(cursor.getColumnIndexOrThrow("heure_rl"));
        country = cursor.getString(cursor.getColumnIndexOrThrow("pays"));
        state = cursor.getString(cursor.getColumnIndexOrThrow("etat"));
        city = cursor.getString(cursor.getColumnIndexOrThrow("ville"));

        countryCode = cursor.getString(cursor.getColumnIndexOrThrow("code_pays"));
        stateCode = cursor.getString(cursor.getColumnIndexOrThrow("code_etat"));

        dstRule = cursor.getString(cursor.getColumnIndexOrThrow("dst"));

        latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
        longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));

        utcOffset = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("dtu")));
        summerOffset = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("ete")));

        // date is read as YYYY-MM-DD at positions 0–3, 5–6 and 8–9; a string shorter than 10
        // leaves year, month and day at 0, and an unparsable part gives 0.
        if (date.length() >= 10) {
            year = parseIntOrZero(date.substring(0, 4));
            if (date.length() >= 7)
                month = parseIntOrZero(date.substring(5, 7));
            if (date.length() >= 10)
                day = parseIntOrZero(date.substring(8, 10));
        }

        // Only a four-character HHMM time is split, so "0705" gives 7 h 5 min; any other length
        // leaves hour and minute at 0.
        if (time.length() == 4) {
            if (time.length() > 2)
                hour = parseIntOrZero(time.substring(0, 2));

            if (time.length() >= 4)
                minute = parseIntOrZero(time.substring(2, 4));

            if (time.length() >= 6)
                second = parseIntOrZero(time.substring(4, 6));
        }
    }

    /**
     * Counts userId's rows by querying them and taking the cursor's row count; a failed query
     * gives 0.
     */
    public static int countEntries(Context context, long userId) {

        int result = 0;

        SQLiteOpenHelper helper = new RlDatabaseHelper(context);

        SQLiteDatabase db = helper.getReadableDatabase();

        String selection = String.format(Locale.FRANCE, "id_user = %d", userId);

        Cursor c = null;
        try {
            c = db.query("rl", new String[]{"date_rl", "heure_rl", "pays", "etat", "ville", "dst", "code_pays", "code_etat", "latitude", "longitude", "dtu", "ete", "id"}, selection, null, null, null, null);
        } catch (SQLiteException se) {
            final String msg = se.getMessage();
            db.close();
            helper.close();

            // The first 17 characters, the whole phrase "no such table: rl", are compared ignoring
            // case; on a match the table is created with the same statement as
            // RlDatabaseHelper.onCreate, and 0 is returned either way.
            if (msg.regionMatches(true, 0, "no such table: rl", 0, 17)) {

                helper = new RlDatabaseHelper(context);

                db = helper.getReadableDatabase();

                db.execSQL("CREATE TABLE `rl` ( `id_user` INTEGER, `date_rl` VARCHAR(10), `heure_rl` VARCHAR(4), `max_days` INTEGER(2), `pays` VARCHAR(32), `etat` VARCHAR(32), `ville` VARCHAR(32), `code_pays` VARCHAR(3), `code_etat` VARCHAR(3), `dst` VARCHAR(7), `latitude` REAL, `longitude` REAL, `dtu` REAL, `ete` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT);");

                db.close();
                helper.close();

            }
            return result;
        }

        if (c == null) return result;

        result = c.getCount();
        c.close();

        helper.close();
        db.close();

        return result;
    }

    public static void deleteUserEntries(MainActivity mainActivity, long id) {
        RlDatabaseHelper helper = new RlDatabaseHelper(mainActivity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row with this user id, passed as a bound argument.
        db.delete("rl", "id_user=?", new String[]{String.format(Locale.ENGLISH, "%d", id)});
        db.close();
        helper.close();
    }

    /**
     * Any text Integer.parseInt rejects, null included, gives 0, so 0 also stands for a missing or
     * malformed value.
     */
    public static int parseIntOrZero(String string) {
        int value = 0;
        try {
            value = Integer.parseInt(string);
        } catch (Exception ignored) {
        }
        return value;
    }
}
