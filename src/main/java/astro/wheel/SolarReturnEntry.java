/*
 * Maps a row of the rs table to fields. The Cursor constructor reads each column by name, parses
 * the four real columns from their text and splits the date and time text into ints; the
 * no-argument constructor gives an empty entry. countEntries opens a new helper, queries one
 * user's rows and returns their number. If the table is missing it creates the table and returns
 * 0. deleteUserEntries removes a user's rows the same way. Both close their database before
 * returning, so no connection is kept between calls.
 */
package astro.wheel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import online.dalvalor.atelier.MainActivity;

/**
 * A full "rs" row with place, coordinates and time offsets, plus helpers that count and delete a
 * user's rows.
 */
public final class SolarReturnEntry {

    public double latitude;
    public double longitude;
    public String countryCode;
    public String stateCode;
    public String dateText;
    public double utcOffset;
    public String country;
    public String dstRule;
    public String state;
    public String city;
    public int minute;
    public int hour;
    public int year;
    public int month;
    public int day;
    public String timeText;
    public int second;
    public double summerOffset;
    public long id;
    public long userId;

    /**
     * The cursor must be on a row and carry every column read here; getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one.
     */
    public SolarReturnEntry(Cursor cursor) {      // Standard constructor

        // enregistrement courant du curseur
        userId      = cursor.getLong(cursor.getColumnIndexOrThrow("id_user"));
        id          = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        dateText    = cursor.getString(cursor.getColumnIndexOrThrow("date_rs"));
        timeText    = cursor.getString(cursor.getColumnIndexOrThrow("heure_rs"));
        country     = cursor.getString(cursor.getColumnIndexOrThrow("pays"));
        state       = cursor.getString(cursor.getColumnIndexOrThrow("etat"));
        city        = cursor.getString(cursor.getColumnIndexOrThrow("ville"));
        countryCode = cursor.getString(cursor.getColumnIndexOrThrow("code_pays"));
        stateCode   = cursor.getString(cursor.getColumnIndexOrThrow("code_etat"));
        dstRule         = cursor.getString(cursor.getColumnIndexOrThrow("dst"));
        // These four values are read as text and parsed. A NULL value makes parseDouble throw, so
        // the columns must be filled.
        latitude    = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
        longitude   = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
        utcOffset     = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("dtu")));
        summerOffset     = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("ete")));

        // extract date data
        if (dateText.length() >= 10) {
            // The text must be ten characters or longer: year from offsets 0..4, month from 5..7,
            // day from 8..10, as in YYYY-MM-DD. Shorter text leaves all three at 0, and a
            // non-numeric part gives 0 through parseIntOrZero.
            year = parseIntOrZero(dateText.substring(0, 4));
            if (dateText.length() >= 7) {
                month = parseIntOrZero(dateText.substring(5, 7));
            } else {
                month = 0;
            }
            if (dateText.length() >= 10) {
                day = parseIntOrZero(dateText.substring(8, 10));
            } else {
                day = 0;
            }
        }

        // extract time data
        if (timeText.length() >= 4) {
            // Time text shorter than four characters leaves hour and minute at 0. Example: "1430"
            // gives hour 14 and minute 30, and "143015" also gives second 15.
            hour = parseIntOrZero(timeText.substring(0, 2));
            minute = parseIntOrZero(timeText.substring(2, 4));
            // Seconds are read only from a six-character "HHMMSS" time. Otherwise second keeps 0.
            if (timeText.length() == 6) {
                second = parseIntOrZero(timeText.substring(4, 6));
            }
        }
    }

    public SolarReturnEntry() {                   // Default constructor

        // Every text field starts as "" rather than null, so length checks and string calls on a
        // new entry do not throw.
        userId = 0;
        id = 0;
        city = "";
        state = "";
        country = "";
        countryCode = "";
        stateCode = "";
        dstRule = "";
        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;
        second = 0;
        timeText = "";
        dateText = "";
        utcOffset = 0;
        summerOffset = 0;
        longitude = 0;
        latitude = 0;
    }

    /**
     * Returns 0 for any parse failure, null included. A leading sign is accepted, so "-5" gives
     * -5.
     */
    public static int parseIntOrZero(final String value) {

        try {
            // Example: "08" gives 8, and "ab", "" or a null value give 0, because every exception
            // is caught.
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Counts the user's rows in "rs". It returns 0 when the query fails.
     */
    public static int countEntries(Context context, long id) {

        // Stays 0 on every failure path, so a failure cannot be told apart from a user with no
        // rows.
        int count = 0;
        // Opening through RsDatabaseHelper runs its onCreate when the file does not exist yet.
        SQLiteOpenHelper dbHelper = new RsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The English locale keeps the id in ASCII digits inside the SQL text.
        String where = String.format(Locale.ENGLISH,"id_user = %d",id);
        Cursor cursorRsList;
        try {
            // Only getCount is used, so the column list matters only in that each column must
            // exist; otherwise the query throws SQLiteException.
            cursorRsList = db.query(
                    "rs",
                    new String[]{
                            "date_rs",
                            "heure_rs",
                            "pays",
                            "etat",
                            "ville",
                            "dst",
                            "code_pays",
                            "code_etat",
                            "latitude",
                            "longitude",
                            "dtu",
                            "ete",
                            "id",
                    },
                    where,null,null,null,null
            );
        } catch (SQLiteException e) {
            // The failed connection is closed before recovery, so the block below works on a fresh
            // helper.
            db.close();
            dbHelper.close();
            // create the table when it is missing
            if (e.getMessage().regionMatches(true, 0, "no such table: rs", 0, 17)) {
                // The check above compares the first 17 characters, exactly the length of "no such
                // table: rs", ignoring case. Any other message skips this block, and the method
                // still returns 0.
                dbHelper = new RsDatabaseHelper(context);
                db = dbHelper.getReadableDatabase();
                // Repeats the schema of RsDatabaseHelper.onCreate, so both ways of creating the
                // table give the same columns.
                db.execSQL(
                        "CREATE TABLE `rs` ("
                                + " `id_user` INTEGER,"
                                + " `date_rs` VARCHAR(10),"
                                + " `heure_rs` VARCHAR(4),"
                                + " `pays` VARCHAR(32),"
                                + " `etat` VARCHAR(32),"
                                + " `ville` VARCHAR(32),"
                                + " `code_pays` VARCHAR(3),"
                                + " `code_etat` VARCHAR(3),"
                                + " `dst` VARCHAR(7),"
                                + " `latitude` REAL,"
                                + " `longitude` REAL,"
                                + " `dtu` REAL,"
                                + " `ete` REAL,"
                                + " `id` INTEGER PRIMARY KEY AUTOINCREMENT"
                                + ");");
                db.close();
                dbHelper.close();
            }
            // A table created just now holds no rows, so 0 is the right count.
            return count;
        }
        // A null cursor counts as no rows.
        if (cursorRsList == null) { dbHelper.close(); return count; }
        // getCount reads the result to its end, so the number covers every matching row.
        count = cursorRsList.getCount();
        cursorRsList.close();

        // The helper and the database are both closed before returning.
        dbHelper.close();
        db.close();
        return count;
    }

    /**
     * Deletes every "rs" row of the given user. The id is passed as a bound argument.
     */
    public static void deleteUserEntries(MainActivity mainActivity, long id) {

        // getWritableDatabase also creates the file and table when they do not exist yet.
        SQLiteOpenHelper dbHelper = new RsDatabaseHelper(mainActivity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Revolutions Solaires
        db.delete(
                "rs",
                "id_user=?",
                new String[]{String.format(Locale.ENGLISH,"%d",id)}
        );
        // The database and helper are closed after each call, so no connection is kept between
        // calls.
        db.close();
        dbHelper.close();
    }
}
