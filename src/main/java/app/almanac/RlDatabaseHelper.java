/*
 * Opens the version 1 database file Rl.db and creates its single rl table the first time the file
 * is opened.
 */
package app.almanac;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RlDatabaseHelper extends SQLiteOpenHelper {

    public RlDatabaseHelper(Context c) {
        super(c, "Rl.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `rl` ( `id_user` INTEGER, `date_rl` VARCHAR(10), `heure_rl` VARCHAR(4), `max_days` INTEGER(2), `pays` VARCHAR(32), `etat` VARCHAR(32), `ville` VARCHAR(32), `code_pays` VARCHAR(3), `code_etat` VARCHAR(3), `dst` VARCHAR(7), `latitude` REAL, `longitude` REAL, `dtu` REAL, `ete` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
        // An upgrade only counts the version number up and leaves the schema unchanged.
        while (version < newVersion) {
            version++;
        }
    }
}
