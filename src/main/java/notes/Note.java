/*
 * Reads a note's title and text from a cursor and writes notes through NotesDbHelper. insertNote
 * stamps the creation and modification times with the current time. updateNote rewrites the title,
 * text and modification time of every row for the type and user. hasNotes tells whether such a row
 * exists. Each method opens and closes its own database.
 */
package notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row of the "notes" table, plus helpers that insert, update and look up the note of a
 * (type_user, id_user) pair.
 */
public final class Note {

    public String title;
    public String text;

    public Note(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndexOrThrow("titre"));
        text = cursor.getString(cursor.getColumnIndexOrThrow("texte"));
    }

    private static String now() {
        // The English locale keeps ASCII digits and the time is in the default time zone; this
        // fixed-width text sorts in time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static void insertNote(Context context, int typeUser, long idUser, String title, String text) {
        NotesDbHelper dbHelper = new NotesDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One timestamp fills both columns, so a new note's creation and modification times are
        // equal.
        String date = now();
        ContentValues values = new ContentValues();
        values.put("type_user", typeUser);
        values.put("id_user", idUser);
        values.put("date_creation", date);
        values.put("date_modification", date);
        values.put("titre", title);
        values.put("texte", text);
        // insert does not look for an existing row of the same pair, so each call adds a row.
        db.insert("notes", null, values);
        db.close();
        dbHelper.close();
    }

    public static void updateNote(Context context, int typeUser, long idUser, String title, String text) {
        NotesDbHelper dbHelper = new NotesDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date_modification", now());
        values.put("titre", title);
        values.put("texte", text);
        // Changes every row of the pair; when no row matches, nothing changes and no row is
        // created.
        db.update("notes", values, "type_user=? AND id_user=?",
                new String[]{String.valueOf(typeUser), String.valueOf(idUser)});
        db.close();
        dbHelper.close();
    }

    public static boolean hasNotes(int typeUser, long idUser, Context context) {
        NotesDbHelper dbHelper = new NotesDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only the id column is fetched, because only the number of rows matters.
        Cursor cursor = db.query("notes", new String[]{"id"}, "type_user=? AND id_user=?",
                new String[]{String.valueOf(typeUser), String.valueOf(idUser)}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        db.close();
        dbHelper.close();
        return found;
    }
}
