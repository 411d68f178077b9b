/*
 * Shows notorietes rows joined with their qualite name, lets the options menu narrow the list to
 * one qualite, and returns the tapped row. onCreate loads all rows into Person objects for
 * PersonListAdapter and puts the count in the title. onCreateOptionsMenu retitles menu items with
 * qualite names read in id order. onOptionsItemSelected matches the chosen item's title against
 * qualites.francais to reload the list. A tap stores the row in shared preferences with type_natif
 * 2 and returns it with returnCode 3, while the back key returns id -1 with returnCode 1.
 */
package online.dalvalor.atelier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.PersonListAdapter;
import app.params.NotorietesDatabaseHelper;
import app.params.Person;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ListeNotorietes extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ListView notorieteList;
    /**
     * Replaced by each filter; the title count comes from its size.
     */
    public ArrayList<Person> notorieteItems;
    /**
     * Row layout passed to every PersonListAdapter built in this activity.
     */
    public int rowLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.liste_notorietes);


        rowLayout = R.layout.row_notoriete;


        notorieteList = findViewById(R.id.listNatif);

//  Remplissage de la liste des notoriétés PAR DEFAUT


        // Creation de la liste des notoriétés
        ArrayList<Person> celebs = new ArrayList<>();


        NotorietesDatabaseHelper celebDatabaseHelper;


        celebDatabaseHelper = new NotorietesDatabaseHelper(this);
        SQLiteDatabase celebDatabase = celebDatabaseHelper.getReadableDatabase();

        // The WHERE join keeps only rows whose qualite_id matches a qualites row, and exposes
        // qualites.francais under the alias qualite.
        Cursor celebCursor = celebDatabase.rawQuery("SELECT notorietes.id, notorietes.nom, notorietes.prenom, notorietes.date_naissance, notorietes.sexe, qualites.francais as qualite FROM notorietes, qualites WHERE notorietes.qualite_id=qualites.id", null);

        // iterate through all entries
        while (celebCursor.moveToNext()) {
            Person celebrite = new Person(celebCursor);
            celebs.add(celebrite);
        }

        celebCursor.close();
        celebDatabase.close();
        celebDatabaseHelper.close();


        notorieteItems = celebs;
        int nb_celebs = notorieteItems.size();

        // Example: 12 rows give the notorietes string followed by " (12)".
        String txt_toolbar = getText(R.string.notorietes) + " (" + nb_celebs + ")";

        TextView titleView = findViewById(R.id.title_liste);
        titleView.setText(txt_toolbar);


        notorieteList.setAdapter(new PersonListAdapter(this, notorieteItems, rowLayout));


        notorieteList.setOnItemClickListener(this);
    }


    /**
     * Items are matched to qualites by position: the i-th menu item gets the i-th name in id
     * order. The loop runs a fixed 37 times, so the menu resource needs at least 37 items and the
     * table at least 37 rows.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notorietes, menu);

//Liste des qualités 
        ArrayList liste_qualites = new ArrayList<String>();

        int i;

        NotorietesDatabaseHelper celebDatabaseHelper;

        celebDatabaseHelper = new NotorietesDatabaseHelper(this);
        SQLiteDatabase celebDatabase = celebDatabaseHelper.getReadableDatabase();

        Cursor qualiteCursor = celebDatabase.rawQuery("SELECT francais from qualites order by id ASC", null);

        // iterate through all entries
        while (qualiteCursor.moveToNext()) {

            // getColumnIndexOrThrow throws when the column is absent instead of returning -1.
            String qualite = qualiteCursor.getString(qualiteCursor.getColumnIndexOrThrow("francais"));

            liste_qualites.add(qualite);
        }


        qualiteCursor.close();
        celebDatabase.close();

        for (i = 0; i < 37; i++) {
            MenuItem item = menu.getItem(i);

            String qual = liste_qualites.get(i).toString();
            Log.i("CONSOLE", "getItem(" + i + ") ==> " + qual);
            item.setTitle(qual);
        }


        return true;

    }


    @Override
    public final void onItemClick(AdapterView<?> a, View v, int position, long id) {

        Person item = (Person) notorieteList.getAdapter().getItem(position);
        String nom = item.lastName;
        String prenom = item.firstName;
        String date_naissance = item.birthDate;
        long id_notoriete = item.id;

        v.setSelected(true);

        SharedPreferences prefs = this.getSharedPreferences(
                "online.dalvalor.atelier.prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        // type_natif 2 marks a notoriete row, while ListeNatifs writes 1 for a user row.
        editor.putString("natif", nom + ":" + prenom + ":" + date_naissance + ":" + id_notoriete);
        editor.putInt("type_natif", 2);

        editor.apply();


// preparation du Intent de retour
        Intent intent = getIntent();
        intent.putExtra("nom", nom);
        intent.putExtra("prenom", prenom);
        intent.putExtra("date_naissance", date_naissance);
        intent.putExtra("id", id_notoriete);

        intent.putExtra("type_natif", 2);
        intent.putExtra("returnCode", 3);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        setResult(RESULT_OK, intent);

        finish();
    }


    /**
     * Only items with a positive id are treated as filters. Their title, set from a qualite name
     * by onCreateOptionsMenu, is bound as the ? argument, so the match is on that exact text. The
     * method returns true whatever the item.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        long id = item.getItemId();

        if (id > 0) {
            String titre_qualite = item.getTitle().toString();

            ArrayList<Person> celebs = new ArrayList<>();

            NotorietesDatabaseHelper celebDatabaseHelper;


            celebDatabaseHelper = new NotorietesDatabaseHelper(this);
            SQLiteDatabase celebDatabase = celebDatabaseHelper.getReadableDatabase();

            // Same join as in onCreate with an extra condition on the qualite name. The columns
            // are listed in another order but keep the same names.
            String query_notorietes = "SELECT notorietes.id, notorietes.nom, notorietes.prenom, notorietes.sexe, notorietes.date_naissance, qualites.francais as qualite FROM notorietes, qualites WHERE notorietes.qualite_id=qualites.id AND qualites.francais=?";
            Cursor celebCursor = celebDatabase.rawQuery(query_notorietes, new String[]{titre_qualite});

            // iterate through all entries
            while (celebCursor.moveToNext()) {
                Person celebrite = new Person(celebCursor);
                celebs.add(celebrite);

            }

            celebCursor.close();
            celebDatabase.close();
            celebDatabaseHelper.close();

            notorieteItems = celebs;


            // A fresh adapter replaces the old one instead of refilling it.
            notorieteList.setAdapter(new PersonListAdapter(this, notorieteItems, rowLayout));

            // The chosen item is checked, and the title shows its name and count, for example a
            // qualite with 4 rows gives its name followed by " (4)".
            item.setChecked(true);

            String title_toolbar = titre_qualite + " (" + notorieteItems.size() + ")";

            TextView titleView = findViewById(R.id.title_liste);
            titleView.setText(title_toolbar);
        }

        return true;

    }

    @Override
    public final void onBackPressed() {
        Intent intent = getIntent();

// preparation du Intent de retour
        intent.putExtra("id", -1);
        intent.putExtra("type_natif", 2);
        intent.putExtra("returnCode", 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        setResult(RESULT_OK, intent);

        finish();

        super.onBackPressed();
    }

}
