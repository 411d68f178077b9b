/*
 * Shows the rl rows stored for one user and hands a new id back to the caller. onCreate reads the
 * user id and title from the extras, and binds the bottom navigation to NavSelectionListener and
 * list taps to ItemClickDispatcher, both given this activity. Android runs onCreate before
 * onResume, which needs userId and revList. onResume reloads on every resume in two steps: a query
 * for the matching ids, then one query per id whose row becomes a SimpleLocationEntry for
 * EntryAdapter. finishWithNewId ends the activity with that id under "id_rl" and returnCode 18.
 */
package online.dalvalor.atelier;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.almanac.EntryAdapter;
import app.almanac.RlDatabaseHelper;
import app.almanac.SimpleLocationEntry;
import app.listeners.ItemClickDispatcher;

import navigation.NavSelectionListener;

public class ListeRL extends AppCompatActivity {

    public static final int DEFAULT_NONE = 0;

    /**
     * Read once in onCreate from "id_user", 0 when absent, and used in every query of onResume.
     */
    public long userId;

    public ListView revList;
    /**
     * Replaced with the freshly loaded list on each resume.
     */
    public ArrayList<SimpleLocationEntry> revs;


    @Override
    public final void onResume() {
        super.onResume();



        ArrayList<SimpleLocationEntry> revs = new ArrayList<>();


        RlDatabaseHelper rlDatabaseHelper;

        SQLiteDatabase eventDatabase;


        long[] rlIds = null;


// ouverture de la base de donnees
        rlDatabaseHelper = new RlDatabaseHelper(this);
        eventDatabase = rlDatabaseHelper.getReadableDatabase();

        // Get cursor over all entries matching the user ID
        Cursor cursor;
        String[] columns = new String[]{"id"};


        // userId is a long, so the concatenation always yields a plain numeric condition.
        String selection = "id_user = " + userId;
        cursor = eventDatabase.query("rl",
                columns,
                selection,
                null,
                null,
                null,
                null);

        if (cursor != null) {
// Read all rls
            int rlCount = cursor.getCount();

            // With no matching row, rlIds stays null and the adapter gets an empty list.
            if (rlCount != 0) {
// iterate through all entries
                rlIds = new long[rlCount];
                // index fills rlIds in cursor order, one slot per counted row.
                int index = 0;
                while (cursor.moveToNext()) {

                    // The id is read as text and parsed to a long; parseLong throws on a value
                    // that is not a whole number.
                    String idText = cursor.getString(cursor.getColumnIndexOrThrow("id"));

                    rlIds[index] = Long.parseLong(idText);
                    index++;
                }
            }
            cursor.close();
            eventDatabase.close();
            rlDatabaseHelper.close();
        }

        // aucune entrée : la liste reste vide
        if (rlIds != null) {
            // The first database and helper were closed after the id query, so each id opens them
            // again. The lookup repeats the id_user condition alongside the id.
            for (long rlId : rlIds) {
                rlDatabaseHelper = new RlDatabaseHelper(this);
                eventDatabase = rlDatabaseHelper.getReadableDatabase();

                String[] fields = new String[]{
                        "id_user",
                        "date_rl",
                        "heure_rl",
                        "pays",
                        "etat",
                        "ville",
                        "dst",
                        "code_pays",
                        "code_etat",
                        "latitude",
                        "longitude",
                        "dtu",
                        "ete",
                        "id"
                };

                selection = "id_user = " + userId + " AND id = " + rlId;

                Cursor entryCursor = eventDatabase.query("rl",
                        fields,
                        selection,
                        null,
                        null,
                        null,
                        null);


                SimpleLocationEntry rev;
                if (entryCursor == null) {
                    rev = null;
                }
                else {

                    if (entryCursor.moveToFirst()) {

                        rev = new SimpleLocationEntry(entryCursor);
                    }
                    else {
                        rev = null;
                    }
                    entryCursor.close();
                    eventDatabase.close();
                    rlDatabaseHelper.close();
                }
                // A null entry is still added when the row is missing, so revs keeps the same
                // length and order as rlIds.
                revs.add(rev);
            }
        }


        this.revs = revs;

        EntryAdapter adapter = new EntryAdapter(this, revs);

//Associer a la ListView l'adaptateur
        revList.setAdapter(adapter);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        setContentView(R.layout.liste_revolutions);


        BottomNavigationView navigation = findViewById(R.id.new_rev);
        // The navigation listener gets 1 and the list dispatcher below also gets 1, where ListeRS
        // passes 2 to both.
        navigation.setOnItemSelectedListener(new NavSelectionListener(1, this));


        getApplication();


// Recuperation utilisateur

        Intent i = getIntent();
        Bundle extras = i.getExtras();


        userId = extras.getLong("id_user", 0);

        int nb_rev = extras.getInt("nb_rev", 0);
        int typeNatif = extras.getInt("type_natif", 1);

        String title = extras.getString("prenom");

        setTitle(title);


        revList = findViewById(R.id.old_rev);

        revList.setOnItemClickListener(new ItemClickDispatcher(this, 1));
    }


    /**
     * Builds a new result intent instead of reusing the launching one, so only id_rl and
     * returnCode 18 are returned.
     */
    public final void finishWithNewId(long id) {

        Intent intent = new Intent();

        Log.i("LISTERL", "Nouveau() fin id = " + id);

        intent.putExtra("id_rl", id);
        intent.putExtra("returnCode", 18);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        setResult(RESULT_OK, intent);


        finish();
    }

}
