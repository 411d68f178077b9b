/*
 * Reads rs rows from RsDatabaseHelper for the user named in the intent and hands an id back to the
 * caller. onCreate must run first: it reads userId, year and the title, and binds the bottom
 * navigation and list taps to listeners given this activity and the value 2. onResume reloads on
 * every resume, first collecting the matching ids, then reading each row by id into an RsSummary.
 * finishWithNewRs ends the activity with the id under "id_rs", an "info_age" value and returnCode
 * 14.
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

import app.listeners.ItemClickDispatcher;

import astro.wheel.RsDatabaseHelper;
import astro.wheel.RsListAdapter;
import astro.wheel.RsSummary;

import navigation.NavSelectionListener;

/**
 * Lists the rs entries stored for one user. The year passed in by the caller goes to RsListAdapter.
 */
public class ListeRS extends AppCompatActivity {

    public static final int DEFAULT_ZERO = 0;

    /**
     * Set in onCreate from "id_user", 0 when absent, and used in every query of onResume.
     */
    public long userId;

    public ListView revList;
    /**
     * Replaced on each resume by the list just loaded.
     */
    public ArrayList<RsSummary> revs;
    public int year;


    @Override
    public final void onResume() {
        super.onResume();



        ArrayList<RsSummary> revs = new ArrayList<>();


        RsDatabaseHelper rsDatabaseHelper;

        SQLiteDatabase eventDatabase;


        long[] rsIds = null;


// ouverture de la base de donnees
        rsDatabaseHelper = new RsDatabaseHelper(this);
        eventDatabase = rsDatabaseHelper.getReadableDatabase();

        // Get cursor over all RevSol matching the user ID
        Cursor cursor;
        // id_user is fetched only to be logged next to each id.
        String[] columns = new String[]{"id", "id_user"};


        // userId is a long, so the concatenated condition is always numeric. There is no ORDER
        // BY, so rows come in SQLite's own order.
        String selection = "id_user = " + userId;
        cursor = eventDatabase.query("rs",
                columns,
                selection,
                null,
                null,
                null,
                null);

        if (cursor != null) {
// Read all rs
            int rsCount = cursor.getCount();

            // With no matching row, rsIds stays null and RsListAdapter gets an empty list.
            if (rsCount != 0) {
// iterate through all entries
                rsIds = new long[rsCount];
                int index = 0;
                while (cursor.moveToNext()) {


                    // Unlike ListeRL, the id is read directly as a long rather than parsed from
                    // text.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));

                    rsIds[index] = id;
                    long rowUserId = cursor.getLong(cursor.getColumnIndexOrThrow("id_user"));
                    Log.i("REVS", "id = " + id + " id_u " + rowUserId + " id_user " + userId);

                    index++;
                }
            }
            cursor.close();
            eventDatabase.close();
            rsDatabaseHelper.close();
        }

        // aucune entrée : la liste reste vide
        if (rsIds != null) {
            // Each id reopens the helper and database that were closed after the id query. The
            // lookup checks id_user as well as id.
            for (long rsId : rsIds) {
                rsDatabaseHelper = new RsDatabaseHelper(this);
                eventDatabase = rsDatabaseHelper.getReadableDatabase();

                String[] fields = new String[]{
                        "id_user",
                        "date_rs",
                        "heure_rs",
                        "pays",
                        "etat",
                        "ville",
                        "id"
                };

                selection = "id_user = " + userId + " AND id = " + rsId;

                Cursor entryCursor = eventDatabase.query("rs",
                        fields,
                        selection,
                        null,
                        null,
                        null,
                        null);


                RsSummary rev;
                if (entryCursor == null) {
                    rev = null;
                }
                else {

                    if (entryCursor.moveToFirst()) {
                        // Built from the first matching row only; a missing row yields null
                        // instead.
                        rev = new RsSummary(entryCursor);
                    }
                    else {
                        rev = null;
                    }
                    entryCursor.close();
                    eventDatabase.close();
                    rsDatabaseHelper.close();
                }
                // Null entries are added too, which keeps revs aligned one to one with rsIds.
                revs.add(rev);
            }
        }


        this.revs = revs;

        RsListAdapter adapter = new RsListAdapter(this, revs, year);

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
        // Both this listener and the ItemClickDispatcher below get 2, where ListeRL passes 1.
        navigation.setOnItemSelectedListener(new NavSelectionListener(2, this));


        getApplication();


// Recuperation utilisateur

        Intent i = getIntent();


        userId = i.getLongExtra("id_user", 0);

        // The year sent as "An" is handed to RsListAdapter, and is 0 when absent.
        year = i.getIntExtra("An", 0);
        int nb_rev = i.getIntExtra("nb_rev", 0);
        int typeNatif = i.getIntExtra("type_natif", 1);

        String title = i.getStringExtra("prenom");

        setTitle(title);


        revList = findViewById(R.id.old_rev);

        revList.setOnItemClickListener(new ItemClickDispatcher(this, 2));
    }


    /**
     * A new intent is returned rather than the launching one. info_age is "NewRS" only for id -1
     * and an empty string otherwise; for example, id 7 gives "".
     */
    public final void finishWithNewRs(long id) {

        Intent intent = new Intent();

        Log.i("LISTERS", "Nouveau() fin id = " + id);

        intent.putExtra("id_rs", id);

        intent.putExtra("info_age", (id == -1) ? "NewRS" : "");
        intent.putExtra("returnCode", 14);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        setResult(RESULT_OK, intent);


        finish();
    }


}
