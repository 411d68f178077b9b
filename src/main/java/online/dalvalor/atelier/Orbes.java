/*
 * Hosts a WebView page that edits orb values stored in the "orbes" table, or sector settings
 * stored in shared preferences, and exposes JsBridge to that page as "Android". onCreate picks the
 * page from the launch extra "type" and from the screen size in dp, and the page then does its
 * reads and writes through the bridge. The bridge and the activity share p1, p2, lastAspect and
 * modified. Bridge calls set these fields, onSaveInstanceState and onRestoreInstanceState carry
 * them across recreation, and onBackPressed reads modified to decide whether to leave. Bridge
 * methods run on a WebView background thread, so these fields are volatile to keep them visible
 * across threads.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.PostedAction;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import aspects.AspectTables;

public class Orbes extends AppCompatActivity {
    public Context context;
    public SharedPreferences prefs;
    public AspectTables dbHelper;
    public int width;
    public int type;
    /**
     * Set by the page through Modification. getValAsp, resetPlanetes and the first back press with
     * unsaved changes clear it.
     */
    public volatile boolean modified;
    /**
     * p1 and p2 are the pair last queried by getValAsp, and 0 means no pair is selected.
     * restoreTask is posted only when both are positive.
     */
    public volatile int p1;
    public volatile int p2;
    /**
     * Holds the colon-joined orb string from the last getValAsp, or "" once cleared. It is saved
     * under the key "val_orbes".
     */
    public volatile String lastAspect;
    public Handler handler;
    /**
     * Posted on the main-looper handler from onRestoreInstanceState.
     */
    public final PostedAction restoreTask = new PostedAction(4, this);

    /**
     * One instance is registered in onCreate before the page loads. Each annotated method becomes
     * callable from the page's JavaScript.
     */
    public final class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public int getTypeSecteur() {
            return Orbes.this.prefs.getInt("type_secteur", 1);
        }

        @JavascriptInterface
        public int getValSecteur() {
            return Orbes.this.prefs.getInt("val_secteur", 0);
        }

        /**
         * Stores the sector type and value, then ends the activity with RESULT_OK and returnCode
         * 1. A non-numeric orbe stores 0, so "12" stores 12 and "abc" stores 0.
         */
        @JavascriptInterface
        public void setSecteur(int sectorType, String orbe) {
            SharedPreferences.Editor editor = Orbes.this.prefs.edit();
            editor.putInt("type_secteur", sectorType);
            int sectorValue = 0;

            try {
                sectorValue = Integer.parseInt(orbe);
            } catch (Exception e) {
            }

            editor.putInt("val_secteur", sectorValue);
            editor.apply();
            Intent output = new Intent();
            // Echoes the launch type, so the caller can tell which page produced the result.
            output.putExtra("type", Orbes.this.type);
            output.putExtra("returnCode", 1);
            // On API 26 and above, the result intent drops its URI grant flags before it is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            Orbes.this.setResult(RESULT_OK, output);
            Orbes.this.finish();
        }

        /**
         * Reads the orbe column of every row matching p1 and p2, ordered by aspect, and joins the
         * values with ":". Orbs 6, 8 and 2 give "6:8:2", and no rows gives "". It also records the
         * pair and the result as the current selection and clears modified, so back leaves at once
         * until the page reports a change.
         */
        @JavascriptInterface
        public String getValAsp(int p1, int p2) {
            Orbes.this.p1 = p1;
            Orbes.this.p2 = p2;
            SQLiteDatabase db = Orbes.this.dbHelper.openHelper.getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] columns = new String[]{"orbe"};
            String where = String.format(Locale.FRENCH, "p1='%d' AND p2='%d'",
                    p1, p2);
            builder.setTables("orbes");
            Log.i("CONSOLE", "where [" + where + "]");
            StringBuilder orbes = new StringBuilder();
            Cursor cursor = builder.query(db, columns, where, null, null, null, "aspect");
            int i = 0;

            while(cursor.moveToNext()) {
                int orb = cursor.getInt(cursor.getColumnIndexOrThrow("orbe"));
                // The first value is written without a separator, and each later one is prefixed
                // with ":".
                if (i == 0) {
                    orbes = new StringBuilder(String.format(Locale.FRENCH, "%d", orb));
                } else {
                    orbes.append(String.format(Locale.FRENCH, ":%d", orb));
                }

                ++i;
            }

            cursor.close();
            db.close();
            Log.i("CONSOLE", "getValOrbes(" + p1 + ", " + p2 + " ==> data [" + orbes + "]");
            Orbes.this.lastAspect = orbes.toString();
            Orbes.this.modified = false;
            return Orbes.this.lastAspect;
        }

        @JavascriptInterface
        public int getWidth() {
            return Orbes.this.width;
        }

        @JavascriptInterface
        public int getP1() {
            return Orbes.this.p1;
        }

        @JavascriptInterface
        public int getP2() {
            return Orbes.this.p2;
        }

        @JavascriptInterface
        public String getLastAspect() {
            return Orbes.this.lastAspect;
        }

        /**
         * Clears the selection. Afterwards onRestoreInstanceState will not post restoreTask,
         * because p1 and p2 are 0.
         */
        @JavascriptInterface
        public void resetPlanetes() {
            Orbes.this.p1 = 0;
            Orbes.this.p2 = 0;
            Orbes.this.lastAspect = "";
            Orbes.this.modified = false;
        }

        /**
         * Only 1 sets modified; any other value clears it.
         */
        @JavascriptInterface
        public void Modification(int i) {
            Orbes.this.modified = i == 1;
        }

        /**
         * Splits valOrbes on ":" and writes the value at position i into the row with aspect i+1,
         * so the order must follow aspect numbering, as getValAsp returns it. With p1=3 and p2=4,
         * "6:x:2" sets aspects 1, 2 and 3 to 6, 0 and 2. Rows are only updated, never inserted.
         * The selection is then cleared, but modified is left as it is.
         */
        @JavascriptInterface
        public void saveOrbes(int p1, int p2, String valOrbes) {
            SQLiteDatabase db = Orbes.this.dbHelper.openHelper.getReadableDatabase();
            String[] orbes = valOrbes.split(":");

            for(int i = 0; i < orbes.length; ++i) {
                String where = String.format(Locale.ENGLISH, "aspect='%d' AND p1='%d' AND p2='%d'", i + 1, p1, p2);
                ContentValues values = new ContentValues();
                int val = 0;

                try {
                    val = Integer.parseInt(orbes[i]);
                } catch (Exception e) {
                }

                values.put("orbe", val);
                db.update("orbes", values, where, null);
            }

            db.close();
            Orbes.this.p1 = 0;
            Orbes.this.p2 = 0;
            Orbes.this.lastAspect = "";
        }

        /**
         * Takes "p1:p2:orbe" segments joined by "|", the format getOrbes returns, and updates row
         * (aspectId, p1, p2) for each one. With aspectId 2, "1:3:5|2:4:0" sets (2,1,3) to 5 and
         * (2,2,4) to 0. A missing or non-numeric third field stores 0, but the first two fields
         * must be present.
         */
        @JavascriptInterface
        public void setOrbes(int aspectId, String orbes) {
            SQLiteDatabase db = Orbes.this.dbHelper.openHelper.getWritableDatabase();
            String[] aspects = orbes.split("\\|");

            for (String aspect : aspects) {
                String[] orb = aspect.split(":");
                String where = "aspect=? AND p1=? AND p2=?";
                ContentValues values = new ContentValues();
                int val = 0;

                try {
                    val = Integer.parseInt(orb[2]);
                } catch (Exception e) {
                }

                values.put("orbe", val);
                db.update("orbes", values, where, new String[]{String.valueOf(aspectId), orb[0], orb[1]});
            }

            db.close();
        }

        /**
         * Returns every row for this aspect as "p1:p2:orbe" joined by "|", for example
         * "1:3:5|2:4:0", or "" when there are no rows. No ordering is requested.
         */
        @JavascriptInterface
        public String getOrbes(int aspect) {
            SQLiteDatabase db = Orbes.this.dbHelper.openHelper.getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] columns = new String[]{"p1", "p2", "orbe"};
            String where = "aspect='" + aspect + "'";
            builder.setTables("orbes");
            StringBuilder orbes = new StringBuilder();
            Cursor cursor = builder.query(db, columns, where, null, null, null, null);
            int i = 0;

            while(cursor.moveToNext()) {
                int p1 = cursor.getInt(cursor.getColumnIndexOrThrow("p1"));
                int p2 = cursor.getInt(cursor.getColumnIndexOrThrow("p2"));
                int aspOrbe = cursor.getInt(cursor.getColumnIndexOrThrow("orbe"));
                if (i > 0) {
                    orbes.append(String.format(Locale.ENGLISH, "|%d:%d:%d", p1, p2, aspOrbe));
                } else {
                    orbes.append(String.format(Locale.ENGLISH, "%d:%d:%d", p1, p2, aspOrbe));
                }

                ++i;
            }

            cursor.close();
            db.close();
            return orbes.toString();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared state first, so that a saved bundle read further down can overwrite
        // it.
        this.p2 = this.p1 = 0;
        this.lastAspect = "";
        this.modified = false;
        Context appContext = this.getApplicationContext();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        this.setContentView(R.layout.orbes);
        // Sizes are in dp; for example, 1080 px at density 2.625 gives 411. orbes.html is used
        // only when both width and height are at most 1000, and otherwise orbes2.html.
        this.width = (int)(metrics.widthPixels / metrics.density);
        int height = (int)(metrics.heightPixels / metrics.density);
        String pageUrl;
        if (this.width <= 1000 && height <= 1000) {
            pageUrl = "file:///android_asset/orbes.html";
        } else {
            pageUrl = "file:///android_asset/orbes2.html";
        }

        Log.i("CONSOLE", "largeur " + this.width + " hauteur " + height);
        this.context = this.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
        this.dbHelper = new AspectTables(this.context);
        Intent intent = this.getIntent();
        this.type = intent.getIntExtra("type", 1);
        // Type 2 selects secteur.html and type 1 keeps the size-based choice. Any other type
        // selects orbes_previsions.html, whatever the screen size.
        if (this.type == 2) {
            pageUrl = "file:///android_asset/secteur.html";
        } else if (this.type != 1) {
            pageUrl = "file:///android_asset/orbes_previsions.html";
        }

        this.prefs = this.context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
        WebView webView = this.findViewById(R.id.web_orbes);
        // Restoring here as well means the values are already set when the page first calls the
        // getters.
        if (savedInstanceState != null) {
            this.p1 = savedInstanceState.getInt("svP1", 0);
            this.p2 = savedInstanceState.getInt("svP2", 0);
            this.lastAspect = savedInstanceState.getString("val_orbes");
            Log.i("CONSOLE", "onCreate() svP1 = " + this.p1 + " svP2 = " + this.p2 + " val_orbes [" + this.lastAspect + "]");
        }

        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        Orbes.JsBridge bridge = new JsBridge();
        // Registered before loadUrl, so "Android" exists from the page's first load.
        webView.addJavascriptInterface(bridge, "Android");
        webView.loadUrl(pageUrl);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.p1 = savedInstanceState.getInt("svP1", 0);
        this.p2 = savedInstanceState.getInt("svP2", 0);
        this.lastAspect = savedInstanceState.getString("val_orbes");
        Log.i("CONSOLE", "Fin de onRestoreInstanceState() svP1 = " + this.p1 + " svP2 = " + this.p2 + " val_orbes [" + this.lastAspect + "]");
        // restoreTask is posted only for the type 1 page with a complete selection: both p1 and p2
        // positive and lastAspect not empty.
        if (this.type == 1 && this.p1 > 0 && this.p2 > 0 && this.lastAspect.length() > 0) {
            Log.i("CONSOLE", "on lance Restore()");
            this.handler.post(this.restoreTask);
        }

    }

    public void onBackPressed() {
        // With unsaved changes, the first press only clears the flag and shows a warning toast, so
        // the user must press again to leave.
        if (this.modified) {
            this.modified = false;
            Toast.makeText(this.getBaseContext(), this.context.getString(R.string.quit), Toast.LENGTH_LONG).show();
        } else {
            // Returns the launching intent with returnCode 1. setSecteur, by contrast, builds a
            // fresh intent that also carries type.
            Intent output = this.getIntent();
            output.putExtra("returnCode", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            this.setResult(RESULT_OK, output);
            this.finish();
            super.onBackPressed();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i("CONSOLE", "onSaveInstanteState() ");
        super.onSaveInstanceState(outState);
        // The keys svP1, svP2 and val_orbes must match the ones read back in onCreate and
        // onRestoreInstanceState.
        outState.putInt("svP1", this.p1);
        outState.putInt("svP2", this.p2);
        outState.putString("val_orbes", this.lastAspect);
        Log.i("CONSOLE", "Fin de onSaveInstanceState() svP1 = " + this.p1 + " svP2 = " + this.p2);
    }
}
