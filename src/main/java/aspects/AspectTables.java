/*
 * Creates and seeds the orb database the first time it is opened. onCreate builds the orbes table
 * and inserts, for every point pair and aspect code, the default orb of that aspect. Callers reach
 * the database through openHelper, which is this same helper. The version is 1 and onUpgrade is
 * empty, so a version change would leave the seeded rows as they are.
 */
package aspects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The orb table orbes(aspect, p1, p2, orbe): one whole-degree orb per aspect code 1..11 and pair
 * p1 < p2 of the points 0..14 (13 Ascendant, 14 Midheaven). Orbes edits it, ChartCalculator and the
 * progression reports read it.
 */
public class AspectTables extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "orbes.db";
    private static final int DATABASE_VERSION = 1;
    /** Default orb of aspect codes 1..11 (index 0 unused). */
    private static final int[] DEFAULT_ORBS = {0, 8, 5, 7, 7, 3, 8, 2, 2, 2, 2, 2};

    /** The helper the callers open the table through. */
    public final SQLiteOpenHelper openHelper = this;

    /** One row of the table. */
    public static final class Aspect {
        public final int aspect;
        public final int p1;
        public final int p2;
        public final int orb;

        public Aspect(int aspect, int p1, int p2, int orb) {
            this.aspect = aspect;
            this.p1 = p1;
            this.p2 = p2;
            this.orb = orb;
        }
    }

    public AspectTables(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure here leaves no
        // half-filled table.
        db.execSQL("CREATE TABLE orbes (aspect INTEGER, p1 INTEGER, p2 INTEGER, orbe INTEGER)");
        // One compiled statement is rebound and executed for every row, instead of building new
        // SQL text for each insert.
        SQLiteStatement insert = db.compileStatement("INSERT INTO orbes (aspect, p1, p2, orbe) VALUES (?, ?, ?, ?)");
        // Rows go in by pair, then by aspect, so a pair's rows come back in aspect order.
        for (int p1 = 0; p1 <= 14; p1++) {
            // p2 starts at p1 + 1, so only pairs with p1 < p2 are stored. That gives 105 pairs of
            // the 15 points, each with 11 aspects, for 1155 rows.
            for (int p2 = p1 + 1; p2 <= 14; p2++) {
                for (int aspect = 1; aspect <= 11; aspect++) {
                    insert.bindLong(1, aspect);
                    insert.bindLong(2, p1);
                    insert.bindLong(3, p2);
                    // Example: aspect 2 gets DEFAULT_ORBS[2] = 5 for every pair, and aspect 1 gets
                    // 8.
                    insert.bindLong(4, DEFAULT_ORBS[aspect]);
                    insert.executeInsert();
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
