/*
 * Passes the name notorietes4.db to its SqliteAssetHelper base and adds nothing else.
 */
package app.params;

import android.content.Context;

import app.database.SqliteAssetHelper;

public final class NotorietesDatabaseHelper extends SqliteAssetHelper {
    public NotorietesDatabaseHelper(Context context) {
        super(context, "notorietes4.db");
    }
}
