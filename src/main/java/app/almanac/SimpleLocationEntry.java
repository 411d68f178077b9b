/*
 * Lighter form of an rl row used for display: the id, the place names, and the stored date and
 * time parsed into numbers.
 */
package app.almanac;

import android.database.Cursor;

public final class SimpleLocationEntry {
    public final long id;

    public String date;
    public String time;

    public int minute = 0;
    public int hour = 0;
    public int year = 0;
    public int month = 0;
    public int day = 0;

    public final String city;
    public final String state;
    public final String country;

    public SimpleLocationEntry(Cursor cursor) {
        // Reading id_user makes getColumnIndexOrThrow fail early when that column is absent; the
        // value itself is discarded.
        cursor.getLong(cursor.getColumnIndexOrThrow("id_user"));
        id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        date = cursor.getString(cursor.getColumnIndexOrThrow("date_rl"));
        time = cursor.getString(cursor.getColumnIndexOrThrow("heure_rl")); // attention : 0700 au lieu de 07n00 ou 0700Z
        country = cursor.getString(cursor.getColumnIndexOrThrow("pays"));
        state = cursor.getString(cursor.getColumnIndexOrThrow("etat"));
        city = cursor.getString(cursor.getColumnIndexOrThrow("ville"));

        // Parses YYYY-MM-DD at fixed positions; each part that is not a number stays 0 while the
        // others are still read, so a non-numeric month leaves month at 0 but year and day set.
        if (date.length() >= 10) {
            year = 0;
            try {
                year = Integer.parseInt(date.substring(0, 4));
            } catch (Exception ignored) {
            }

            if (date.length() >= 7) {
                month = 0;
                try {
                    month = Integer.parseInt(date.substring(5, 7));
                } catch (Exception ignored) {
                }
            }

            if (date.length() >= 10) {
                day = 0;
                try {
                    day = Integer.parseInt(date.substring(8, 10));
                } catch (Exception ignored) {
                }

            }
        }

        // The time is HHMM or HH:MM:SS: "0705" and "07:05:00" give 7 h 5 min.
        if (time.length() >= 4) {
            hour = 0;
            try {
                hour = Integer.parseInt(time.substring(0, 2));
            } catch (Exception ignored) {
            }
            minute = 0;
            try {
                // Colons are removed before the minutes are taken from characters 2–3, while the
                // hour reads the first two characters directly.
                minute = Integer.parseInt(time.replace(":", "").substring(2, 4));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Empty entry with id 0 and empty place names; date and time stay null.
     */
    public SimpleLocationEntry() {
        city = "";
        state = "";
        country = "";
        id = 0;
    }
}
