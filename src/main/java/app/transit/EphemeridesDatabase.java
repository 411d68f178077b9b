/*
 * Wraps the bundled ephemerides.sqlite database in a SqliteAssetHelper created from the given
 * application.
 */
package app.transit;

import android.app.Application;

import app.database.SqliteAssetHelper;

public final class EphemeridesDatabase extends SqliteAssetHelper {
    public EphemeridesDatabase(Application application) {
        super(application, "ephemerides.sqlite");
    }
}
