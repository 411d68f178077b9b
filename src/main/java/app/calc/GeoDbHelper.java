package app.calc;

import android.content.Context;

import app.database.SqliteAssetHelper;

/*
 *  Provides a SQLiteDatabase object for the local database "geographie3.sqlite"
 *
 *  Classe destinée à initialiser et à fournir un SQLiteDatabase pour accéder à des
 *   données gérées localement
 */

public final class GeoDbHelper extends SqliteAssetHelper {
    public final Context appContext;

    /**
     * Opens geographie3.sqlite through SqliteAssetHelper. appContext is kept so GeoRepository
     * can reach the database paths.
     */
    public GeoDbHelper( Context context) {
        super( context, "geographie3.sqlite");
        appContext = context;
    }
}
