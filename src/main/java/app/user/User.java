/*
 * Mirrors one row of the users table and splits its birth date and time into integer parts. Static
 * methods count the rows or load one row by id. Instance methods insert or update the row using
 * the columns built by toContentValues. Each database method opens its own UserDatabaseHelper and
 * closes it before returning, so no connection is kept between calls. update relies on the id that
 * insert assigned or that was read from a cursor.
 */
package app.user;


import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class User
{
    public boolean unknownTime;
    public String dstRule;
    public String city;
    public String state;
    public String country;
    public String gender;
    public String firstName;
    public String lastName;
    public String countryCode;
    public String stateCode;
    public String birthTime;
    public String birthDate;
    public double utcOffset;
    public double summerOffset;
    public double longitude;
    public double latitude;
    public int birthMinute;
    public int birthHour;
    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public long id;

    /**
     * Rewrites every column of the row whose id equals this.id. If no row has that id, nothing
     * changes.
     */
    public final void update(Context context)
    {
        String where = new StringBuilder("id=").append(this.id).toString();
        SQLiteOpenHelper dbHelper = new UserDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("users", this.toContentValues(), where, null);
        Log.i("User:", "update OK");
        db.close();
        dbHelper.close();
    }

    /**
     * Reads the current cursor row. Latitude, longitude and both offsets are fetched as text and
     * parsed, so a null or non-numeric value throws instead of defaulting.
     */
    public User(Cursor cursor)
    {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("nom"));
        this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("prenom"));
        this.gender = cursor.getString(cursor.getColumnIndexOrThrow("sexe"));
        this.birthDate = cursor.getString(cursor.getColumnIndexOrThrow("date_naissance"));
        this.birthTime = cursor.getString(cursor.getColumnIndexOrThrow("heure_naissance"));
        this.unknownTime = cursor.getInt(cursor.getColumnIndexOrThrow("pasdheure")) != 0;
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
        // A date of at least ten characters, for example "1990-07-14", gives year 1990, month 7
        // and day 14, and any non-numeric piece becomes 0. Shorter dates zero all three parts.
        if (this.birthDate.length() >= 10) {
            if (this.birthDate.length() >= 4) {
                this.birthYear = parseIntOrZero(this.birthDate.substring(0, 4));
                if (this.birthDate.length() >= 7) {
                    this.birthMonth = parseIntOrZero(this.birthDate.substring(5, 7));
                }
                if (this.birthDate.length() >= 10) {
                    this.birthDay = parseIntOrZero(this.birthDate.substring(8, 10));
                }
            }
        } else {
            this.birthDay = 0;
            this.birthMonth = 0;
            this.birthYear = 0;
        }
        // Only a four-character "HHMM" time is split, so "0930" gives hour 9 and minute 30. Any
        // other length, including the empty time of an unknown-time row, gives 0 and 0.
        if (this.birthTime.length() == 4) {
            if (this.birthTime.length() > 2) {
                this.birthHour = parseIntOrZero(this.birthTime.substring(0, 2));
            }
            if (this.birthTime.length() >= 4) {
                this.birthMinute = parseIntOrZero(this.birthTime.substring(2, 4));
            }
        } else {
            this.birthMinute = 0;
            this.birthHour = 0;
        }
    }

    /**
     * Starts with empty strings and zero numbers. id stays 0 until insert assigns one.
     */
    public User()
    {
        this.dstRule = "";
        this.city = "";
        this.state = "";
        this.country = "";
        this.gender = "";
        this.firstName = "";
        this.lastName = "";
        this.countryCode = "";
        this.stateCode = "";
        this.birthTime = "";
        this.birthDate = "";
        this.utcOffset = 0.0;
        this.summerOffset = 0.0;
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.unknownTime = false;
    }

    /**
     * Gets the count by querying every row and reading the cursor size.
     */
    public static int countUsers(Context context)
    {
        SQLiteOpenHelper dbHelper = new UserDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM users", null);
        int count = cursor.getCount();
        cursor.close();
        dbHelper.close();
        return count;
    }

    /**
     * Returns null when no row has this id. The column list covers every column the cursor
     * constructor reads.
     */
    public static User findById(Context context, long id)
    {
        SQLiteOpenHelper dbHelper = new UserDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        User user = null;
        String selection = "id = " + id;
        Cursor cursor = db.query("users", new String[]{
            "nom","prenom","sexe","date_naissance","heure_naissance","pasdheure","pays","etat","ville","dst","code_pays","code_etat","latitude","longitude","dtu","ete","id"
        }, selection, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            user = new User(cursor);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return user;
    }

    /**
     * Any parse failure, including null, yields 0. For example, "07" gives 7 and "ab" gives 0.
     */
    public static int parseIntOrZero(String value)
    {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Leaves out id, so insert lets AUTOINCREMENT pick one and update keeps the existing key.
     */
    public final ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("nom", this.lastName);
        // A null first name is stored as "", because SQLite treats NULLs as distinct in UNIQUE
        // (nom, prenom), which would let same-named duplicates through.
        String firstName = this.firstName != null ? this.firstName : "";
        values.put("prenom", firstName);
        values.put("sexe", this.gender);
        values.put("date_naissance", this.birthDate);
        values.put("heure_naissance", this.birthTime);
        // Stored as 1 or 0, which the cursor constructors read back with getInt != 0.
        values.put("pasdheure", this.unknownTime);
        values.put("pays", this.country);
        values.put("etat", this.state);
        values.put("ville", this.city);
        values.put("code_pays", this.countryCode);
        values.put("code_etat", this.stateCode);
        values.put("dst", this.dstRule);
        values.put("latitude", this.latitude);
        values.put("longitude", this.longitude);
        values.put("dtu", this.utcOffset);
        values.put("ete", this.summerOffset);
        return values;
    }

    public final long insert(Context context)
    {
        SQLiteOpenHelper dbHelper = new UserDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // db.insert returns the new row id, or -1 on failure. Because of ON CONFLICT REPLACE,
        // inserting an existing name pair deletes the old row, and this returns a fresh id.
        this.id = db.insert("users", null, this.toContentValues());
        db.close();
        dbHelper.close();
        Log.i("User:", "insert OK");
        return this.id;
    }
}
