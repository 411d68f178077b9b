package app.params;

import android.content.Context;

import database.DatabaseHelper;

public final class NotorietesDatabaseHelper extends DatabaseHelper {
    public NotorietesDatabaseHelper(Context context) {
        // Every instance opens the file notorietes4.db.
        super(context, "notorietes4.db");
        String path = context.getApplicationInfo().dataDir;
    }
}
