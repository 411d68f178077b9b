/*
 * Holds one row of the notorietes table with its quality label, and writes edited fields back to
 * that row. loadById joins notorietes with qualites, aliases qualites.francais as qualite, and
 * builds a Notoriety from the first matching row through the cursor constructor. That constructor
 * copies columns into fields and splits the text date and time into integer parts. save updates
 * the row by id with the text and coordinate fields. Each database call opens its own
 * NotorietesDatabaseHelper and closes the database before returning.
 */
package app.params;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public final class Notoriety {
    public long id;
    /**
     * Final and filled from the joined qualite column; save never writes it back, so it cannot be
     * changed through this class.
     */
    public final String quality;
    public String lastName;
    public String firstName;
    public String sex;

    /**
     * These defaults hold only for the blank instance; the cursor constructor overwrites them with
     * whatever the row contains.
     */
    public String birthDate = "";

    public String birthTime = "";
    public boolean unknownTime;

    public String country = "";
    public String state = "";
    public String city = "";
    public String countryCode = "";
    public String stateCode = "";
    public String dstRule;

    /**
     * Stored as text and parsed with Double.parseDouble in the cursor constructor; save puts them
     * back as doubles.
     */
    public double latitude = 0.0D;
    public double longitude = 0.0D;
    public double utcOffset = 0.0D;
    public double summerOffset = 0.0D;

    /**
     * Derived from birthDate and birthTime only in the cursor constructor. They stay 0 when the
     * text is too short or unparsable, and save does not write them, so changing them alone
     * changes nothing stored.
     */
    public int minute = 0;
    public int hour = 0;
    public int year = 0;
    public int month = 0;
    public int day = 0;

    /**
     * Every named column must be in the cursor, or getColumnIndexOrThrow throws
     * IllegalArgumentException; a non-numeric coordinate or offset text makes Double.parseDouble
     * throw NumberFormatException.
     */
    public Notoriety(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        // The qualite_id column must exist or this throws, but its value is kept in no field.
        cursor.getInt(cursor.getColumnIndexOrThrow("qualite_id"));
        this.quality = cursor.getString(cursor.getColumnIndexOrThrow("qualite"));
        lastName =cursor.getString(cursor.getColumnIndexOrThrow("nom"));
        // Only the last name has the typographic apostrophe turned into a plain one; the first
        // name is kept as stored.
        lastName = lastName.replace("’", "'");


        firstName = cursor.getString(cursor.getColumnIndexOrThrow("prenom"));
        this.sex = cursor.getString(cursor.getColumnIndexOrThrow("sexe"));

        this.birthDate = cursor.getString(cursor.getColumnIndexOrThrow("date_naissance"));
        this.birthTime = cursor.getString(cursor.getColumnIndexOrThrow("heure_naissance"));
        // Only the exact text "1" sets unknownTime; any other value gives false, which matches the
        // "1" or "0" that save writes.
        if (cursor.getString(cursor.getColumnIndexOrThrow("heure_inconnue")).equals("1"))
            this.unknownTime = true;
        else
            this.unknownTime = false;

        this.country = cursor.getString(cursor.getColumnIndexOrThrow("pays"));
        this.state = cursor.getString(cursor.getColumnIndexOrThrow("etat"));
        this.city = cursor.getString(cursor.getColumnIndexOrThrow("ville"));
        this.countryCode = cursor.getString(cursor.getColumnIndexOrThrow("code_pays"));
        this.stateCode = cursor.getString(cursor.getColumnIndexOrThrow("code_etat"));
        this.dstRule = cursor.getString(cursor.getColumnIndexOrThrow("dst"));
        this.latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
        this.longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
        this.utcOffset = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("dtu")));
        this.summerOffset = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("ete")));
        Log.i("Notoriete()", "id " + this.id + " " + this.lastName + ", " + this.firstName+ ", " + this.country+ ", " + this.countryCode + ", " + this.state + ", " + this.stateCode + ", " + this.city);

        String date = this.birthDate;
        Log.i("Notoriete(cursor):", "date [" + date + "] heure [" + this.birthTime + "]");
        // date is stored as yyyy-mm-dd
        if (date.length() >= 10) {
            this.year = parseIntSafe(date.substring(0, 4));
            if (date.length() >= 7)
                this.month = parseIntSafe(date.substring(5, 7));
            if (date.length() >= 10)
                this.day = parseIntSafe(date.substring(8, 10));
        }

        // time is stored as hhmm
        if (this.birthTime.length() == 4) {
            if (this.birthTime.length() > 2)
                this.hour = parseIntSafe(this.birthTime.substring(0, 2));
            if (this.birthTime.length() >= 4)
                this.minute = parseIntSafe(this.birthTime.substring(2, 4));
        }

    }

    /**
     * Blank instance: the text fields are empty, the numbers are 0 and dstRule is null.
     */
    public Notoriety() {
        this.quality = "";
        this.lastName = "";
        this.firstName = "";
        this.sex = "";
    }

    /**
     * Any exception from Integer.parseInt, such as for "ab" or null, gives 0, so a result of 0 can
     * mean either a real zero or unparsable text.
     */
    static public int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        }
        catch (Exception e) {

        }
        return 0;
    }

    /**
     * Updates the row whose id equals this.id; if no row matches, nothing changes and no error is
     * reported. quality and the integer date and time parts are not written.
     */
    public void save(Context context) {
        String whereClause = "id=" + id;
        NotorietesDatabaseHelper dbHelperNotorietes = new NotorietesDatabaseHelper(context);
        SQLiteDatabase dbNotorietes = dbHelperNotorietes.getWritableDatabase();
        ContentValues valuesNotorietes = new ContentValues();
        valuesNotorietes.put("nom", lastName);
        valuesNotorietes.put("prenom", firstName);
        valuesNotorietes.put("sexe", sex);
        valuesNotorietes.put("date_naissance", birthDate);
        valuesNotorietes.put("heure_naissance", birthTime);
        valuesNotorietes.put("heure_inconnue", unknownTime ? "1" : "0");
        valuesNotorietes.put("pays", country);
        valuesNotorietes.put("etat", state);
        valuesNotorietes.put("ville", city);
        valuesNotorietes.put("code_pays", countryCode);
        valuesNotorietes.put("code_etat", stateCode);
        valuesNotorietes.put("dst", dstRule);
        valuesNotorietes.put("latitude", latitude);
        valuesNotorietes.put("longitude", longitude);
        valuesNotorietes.put("dtu", utcOffset);
        valuesNotorietes.put("ete", summerOffset);
        // The id is already in the where clause, so no selection arguments are passed.
        dbNotorietes.update("notorietes", valuesNotorietes, whereClause, null);
        dbNotorietes.close();
    }

    /**
     * Returns null when no row matches, which also happens when the row's qualite_id has no match
     * in qualites, because the join needs both.
     */
    static public Notoriety loadById(Context context, long id) {
        NotorietesDatabaseHelper dbHelperNotorietes;
        SQLiteDatabase dbNotorietes;

        dbHelperNotorietes = new NotorietesDatabaseHelper(context);
        dbNotorietes = dbHelperNotorietes.getReadableDatabase();

        // Locale.ENGLISH keeps the digits of %d in ASCII whatever the device locale is; the
        // qualite alias supplies the column the cursor constructor reads.
        String sql = String.format(Locale.ENGLISH, "SELECT notorietes.*,qualites.francais as qualite FROM notorietes, qualites where notorietes.id='%d' AND qualites.id=notorietes.qualite_id", id);
        Notoriety notoriety = null;
        Log.i("NTORIETES", "sql [" + sql + "]");
        Cursor cursor = dbNotorietes.rawQuery(sql, null);
        // Only the first row is used; the cursor and database are closed on both the found and the
        // not-found path.
        if (cursor.moveToFirst())
            notoriety = new Notoriety(cursor);
        cursor.close();
        dbNotorietes.close();
        return notoriety;
    }

}
