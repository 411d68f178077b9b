/*
 * Holds one person's name, gender, birth place, birth date and birth time, either all empty or
 * read from the current row of a cursor over the users table. The date is reformatted for display,
 * and the time is blanked when the row marks it as unknown.
 */
package app.user;

import android.database.Cursor;

public final class Birth
{
    public String gender;
    public final String city;
    public final String state;
    public final String country;
    public final boolean unknownTime;
    public String lastName;
    public String firstName;
    public String birthDate;
    public String birthTime;
    public long id;

    public Birth()
    {
        this.gender = "";
        this.city = "";
        this.state = "";
        this.country = "";
        this.lastName = "";
        this.firstName = "";
        this.birthDate = "";
        this.id = 0L;
        this.unknownTime = false;
    }

    /**
     * The cursor must already sit on a row, and each named column must exist or
     * getColumnIndexOrThrow throws.
     */
    public Birth(Cursor cursor)
    {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("nom"));
        this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("prenom"));
        this.gender = cursor.getString(cursor.getColumnIndexOrThrow("sexe"));
        this.country = cursor.getString(cursor.getColumnIndexOrThrow("pays"));
        this.state = cursor.getString(cursor.getColumnIndexOrThrow("etat"));
        this.city = cursor.getString(cursor.getColumnIndexOrThrow("ville"));
        String dateStr = cursor.getString(cursor.getColumnIndexOrThrow("date_naissance"));
        // The stored date is year-first, for example "1990-07-14", which becomes "14/07/1990".
        // Anything shorter than ten characters becomes an empty string.
        if (dateStr.length() >= 10) {
            this.birthDate = dateStr.substring(8, 10) + "/" + dateStr.substring(5, 7) + "/" + dateStr.substring(0, 4);
        } else {
            this.birthDate = "";
        }
        // A nonzero pasdheure means the time is unknown, so heure_naissance is not read at all.
        this.unknownTime = cursor.getInt(cursor.getColumnIndexOrThrow("pasdheure")) != 0;
        if (this.unknownTime) {
            this.birthTime = "";
        } else {
            this.birthTime = cursor.getString(cursor.getColumnIndexOrThrow("heure_naissance"));
        }
    }
}
