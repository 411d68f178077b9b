/*
 * Creates the solar return database the first time it is opened. The rs table holds the user id,
 * the date and time as text, place names and codes, the DST rule, coordinates, the two time
 * offsets and an autoincrement id. date_rs holds ten characters, which SolarReturnEntry reads as
 * year, month and day at offsets 0, 5 and 8. heure_rs holds four, read as hours and minutes.
 */
package astro.wheel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "Rs.db", which holds the "rs" table.
 */
public final class RsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each call builds a new helper; SolarReturnEntry creates and closes one per count or delete.
     */
    public RsDatabaseHelper(Context context) {
        // Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, "Rs.db", null, 1);
    }

    /**
     * Runs only when the database file does not exist yet. The table must match the one built in
     * SolarReturnEntry.countEntries.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Revolutions Solaires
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
                        + " `id` INTEGER"
                        + " PRIMARY KEY AUTOINCREMENT"
                        + ");"
        );
    }

    /**
     * Called when the stored version is lower than the one passed to the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion; version < newVersion; ++version) {
        }
    }
}
