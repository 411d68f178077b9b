/*
 * Runs the choice made in a user-options dialog on the activity's current user, after closing that
 * dialog. Action 1 deletes the user's solar return, location and note records, then the users row,
 * and goes back to the natif list. Action 2 clears the solar return and location records and, for
 * natif type 1, opens the coordinates form chosen by formType for the same user. Action 3 calls
 * openCoordinates(false).
 */
package app.listeners;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import app.almanac.FullLocationEntry;
import notes.Note;
import notes.NotesDbHelper;
import app.user.UserDatabaseHelper;
import astro.wheel.SolarReturnEntry;
import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.Coordonnees2;
import online.dalvalor.atelier.MainActivity;

public final class UserOptionsClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public UserOptionsClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        activity.alertDialog.dismiss();
        if (action == 1) {
            // Each delete here is skipped when its count or check finds nothing for this user.
            if (SolarReturnEntry.countEntries(activity, activity.userId) > 0) {
                SolarReturnEntry.deleteUserEntries(activity, activity.userId);
            }
            if (FullLocationEntry.countEntries(activity, activity.userId) > 0) {
                FullLocationEntry.deleteUserEntries(activity, activity.userId);
            }
            if (Note.hasNotes(activity.natifType, activity.userId, activity)) {
                int natifType = activity.natifType;
                long userId = activity.userId;
                String[] whereArgs = new String[]{String.valueOf(natifType), String.valueOf(userId)};
                NotesDbHelper notesHelper = new NotesDbHelper(activity);
                SQLiteDatabase notesDatabase = notesHelper.getWritableDatabase();
                // Notes are matched on both user type and user id, passed as strings for the
                // placeholders.
                notesDatabase.delete("notes", "type_user= ? AND id_user= ?", whereArgs);
                notesDatabase.close();
                notesHelper.close();
            }
            String[] userArgs = new String[]{String.valueOf(activity.userId)};
            UserDatabaseHelper helper = new UserDatabaseHelper(activity);
            SQLiteDatabase db = helper.getReadableDatabase();
            // The users row goes last, after all records tied to its id.
            db.delete("users", "id= ?", userArgs);
            Log.i("User:", new StringBuilder("remove whereArg [").append(userArgs[0]).append("] whereClause [").append("id= ?").append("]").toString());
            db.close();
            helper.close();
            activity.openNatifList();
        } else if (action == 2) {
            // Deleted without the count checks used in action 1.
            SolarReturnEntry.deleteUserEntries(activity, activity.userId);
            FullLocationEntry.deleteUserEntries(activity, activity.userId);
            // For any other natif type, action 2 only deletes and opens nothing.
            if (activity.natifType == 1) {
                Intent coordinatesIntent;
                // formType 2 picks Coordonnees2 and any other value picks Coordonnees. Both get
                // the same extras, and the result comes back through resultLauncher.
                if (activity.formType == 2) {
                    coordinatesIntent = new Intent(activity, Coordonnees2.class);
                } else {
                    coordinatesIntent = new Intent(activity, Coordonnees.class);
                }
                coordinatesIntent.putExtra("type_natif", activity.natifType);
                coordinatesIntent.putExtra("type_domification", activity.domificationType);
                coordinatesIntent.putExtra("id_user", activity.userId);
                coordinatesIntent.putExtra("lg", 1);
                activity.resultLauncher.launch(coordinatesIntent);
            }
        } else if (action == 3) {
            activity.openCoordinates(false);
        }
    }
}
