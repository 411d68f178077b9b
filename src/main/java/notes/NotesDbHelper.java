/*
 * Creates notes.db the first time it is opened. The notes table holds the type and user ids,
 * creation and modification times as text, the title, the text and an autoincrement id. The schema
 * has no unique constraint on the pair. With version 1 and an empty onUpgrade, an existing table
 * is left unchanged.
 */
package notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "notes.db", which holds the "notes" table: one note per (type_user, id_user).
 */
public final class NotesDbHelper extends SQLiteOpenHelper {

    public NotesDbHelper(Context context) {
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE `notes` ("
                        + " `type_user` INTEGER,"
                        + " `id_user` INTEGER,"
                        + " `date_creation` TEXT,"
                        + " `date_modification` TEXT,"
                        + " `titre` TEXT,"
                        + " `texte` TEXT,"
                        + " `id` INTEGER PRIMARY KEY AUTOINCREMENT"
                        + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
