/*
 * Serves a database that ships as an app asset. Both getters first make sure a copy of the asset
 * exists at the database path, then let SQLiteOpenHelper open that file as usual. The copy is made
 * once. After that the file on disk is used as it is, and onCreate and onUpgrade add nothing to
 * it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database shipped in the app's assets. On first open the asset of the same name
 * is copied into the databases folder, then that copy is opened like any other database.
 */
public class SqliteAssetHelper extends SQLiteOpenHelper
{
    private final Context context;
    private final String name;

    public SqliteAssetHelper(Context context, String name)
    {
        super(context, name, null, 1);
        this.context = context;
        this.name = name;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        // The copy must be in place before super opens the path; otherwise the helper would create
        // an empty database there.
        copyFromAssets();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        copyFromAssets();
        return super.getWritableDatabase();
    }

    private void copyFromAssets()
    {
        File file = context.getDatabasePath(name);
        // An existing file is never replaced, so a newer asset is not picked up once a copy
        // exists.
        if (file.exists()) return;
        // The databases folder may not exist yet on a fresh install, and FileOutputStream does not
        // create parent folders.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            // The partial file is removed so the exists check does not accept it on the next open.
            // The caller then gets an unchecked exception.
            file.delete();
            throw new RuntimeException("Asset database " + name + " cannot be copied", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
