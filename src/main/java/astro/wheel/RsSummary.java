/*
 * Captures one row of a database cursor as a summary record: id and place columns are read as they
 * are, and the stored date and time strings are parsed into numeric fields. Parsing is
 * position-based and forgiving: a segment that fails to parse becomes 0, and strings shorter than
 * required leave the fields at their default of 0. The no-argument constructor builds an empty
 * record with blank place strings and null date and time text.
 */
package astro.wheel;

import android.database.Cursor;

public final class RsSummary {

    public final long id;
    public String dateText;
    public int minute;
    public int hour;
    public int year;
    public int month;
    public int day;
    public final String city;
    public final String state;
    public final String country;
    public String timeText;

    /**
     * Reads only the cursor's current row, so the cursor must already be positioned on a row;
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
     */
    public RsSummary(Cursor cursor) {             // Standard constructor

        // enregistrement courant du curseur
        long idUser = cursor.getLong(cursor.getColumnIndexOrThrow("id_user"));
        id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        dateText = cursor.getString(cursor.getColumnIndexOrThrow("date_rs"));
        timeText = cursor.getString(cursor.getColumnIndexOrThrow("heure_rs"));
        country = cursor.getString(cursor.getColumnIndexOrThrow("pays"));
        state = cursor.getString(cursor.getColumnIndexOrThrow("etat"));
        city = cursor.getString(cursor.getColumnIndexOrThrow("ville"));

        // extract date data
        if (dateText.length() >= 10) {
            String val;
            try {
                val = dateText.substring(0, 4);
                year = Integer.parseInt(val);
            } catch (Exception ignored) {
                year = 0;
            }
            if (dateText.length() >= 7) {
                try {
                    val = dateText.substring(5, 7);
                    month = Integer.parseInt(val);
                } catch (Exception ignored) {
                    month = 0;
                }
            } else {
                month = 0;
            }
            if (dateText.length() >= 10) {
                try {
                    val = dateText.substring(8, 10);
                    day = Integer.parseInt(val);
                } catch (Exception ignored) {
                    day = 0;
                }
            } else {
                day = 0;
            }
        }

        // extract time data
        if (timeText.length() >= 4) {
            String val;
            try {
                // The hour comes from the first two characters.
                val = timeText.substring(0, 2);
                hour = Integer.parseInt(val);
            } catch (Exception ignored) {
                hour = 0;
            }
            try {
                // Colons are removed before characters 2–3 are taken, so '14:05' and '1405' both
                // give minute 5.
                val = timeText.replace(":", "").substring(2, 4);
                minute = Integer.parseInt(val);
            } catch (Exception ignored) {
                minute = 0;
            }
        }
    }

    public RsSummary() {                          // Default constructor

        id = 0;
        city = "";
        state = "";
        country = "";
        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;
    }

}
