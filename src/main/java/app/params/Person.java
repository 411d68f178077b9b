/*
 * Builds a display summary of one person row from a cursor: the id, quality label, names with the
 * stored entity replaced, sex, and a birth date rewritten as day/month/year text. The cursor must
 * hold the id, qualite, nom, prenom, sexe and date_naissance columns, or getColumnIndexOrThrow
 * throws.
 */
package app.params;

import android.database.Cursor;

public final class Person {
    public long id;
    public String quality;
    public String firstName;
    public String lastName;
    public String sex;
    public String birthDate;

    public Person(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        this.quality = cursor.getString(cursor.getColumnIndexOrThrow("qualite"));
        lastName = cursor.getString(cursor.getColumnIndexOrThrow("nom"));
        // The stored entity &#146; is shown as a typographic apostrophe, in both name fields.
        lastName = lastName.replace("&#146;","’");

        firstName = cursor.getString(cursor.getColumnIndexOrThrow("prenom"));
        firstName = firstName.replace("&#146;","’");

        this.sex = cursor.getString(cursor.getColumnIndexOrThrow("sexe"));
        // Example: "2001-12-25" becomes "25/12/2001"; any date shorter than ten characters gives
        // an empty string, and the characters at the separator positions are not checked.
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date_naissance"));
        // yyyy-mm-dd becomes dd/mm/yyyy
        if(date.length()>=10)
            birthDate = date.substring(8,10) + "/" + date.substring(5,7) + "/" + date.substring(0,4);
        else
            birthDate = "";
    }
}
