/*
 * Lists every row of the users table, newest id first, and returns the one the user taps. onCreate
 * reads all rows into Birth objects and hands them to BirthListAdapter. onItemClick saves the
 * chosen row in shared preferences and puts it in the result intent with returnCode 2. The back
 * key instead returns id -100 with the returnCode taken from the "type_retour" extra.
 */
package online.dalvalor.atelier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.listeners.BirthListAdapter;
import app.user.Birth;
import app.user.UserDatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ListeNatifs extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ListView natifList;

    /**
     * Read from the "type_retour" extra, 0 when absent. It is sent back as returnCode only when
     * the user leaves with the back key.
     */
    public int returnType = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.liste_natifs);

        Intent i = getIntent();
        // returnCode = 2 sera envoyé si il y a une sélection de natif

        long id_natif = i.getLongExtra("id_user", 0);

        returnType = i.getIntExtra("type_retour", 0);


// Creation de la liste
         ArrayList<Birth> natifs = new ArrayList<>();


        UserDatabaseHelper userDatabaseHelper;

        userDatabaseHelper = new UserDatabaseHelper(this);

        SQLiteDatabase userDatabase = userDatabaseHelper.getReadableDatabase();


        Cursor cursor;
        String[] fields = new String[]{
                "id",
                "nom",
                "prenom",
                "date_naissance",
                "heure_naissance",
                "pasdheure",
                "sexe",
                "pays",
                "etat",
                "ville"
        };
        // With no selection every row is read, and ordering by id DESC puts the highest id first.
        cursor = userDatabase.query("users",
                fields,
                null,
                null,
                null,
                null,
                "id DESC");


// iterate through all entries
        while (cursor.moveToNext()) {
            Birth user = new Birth(cursor);

            natifs.add(user);
        }

        // The cursor, database and helper are closed once all rows have been turned into Birth
        // objects.
        cursor.close();
        userDatabase.close();
        userDatabaseHelper.close();

        int nb_natifs = natifs.size();

        Log.i("ListeNatifs", "id_natif " + id_natif + "  achat true type_retour " + returnType + "   nb_natifs = " + nb_natifs);

        natifList = findViewById(R.id.listNatif);


        // Adapter qui remplit la listView avec les natifs
        BirthListAdapter adapter = new BirthListAdapter(this, natifs);

        //On attribut à notre listView l'adapter que l'on vient de créer
        natifList.setAdapter(adapter);

        natifList.setOnItemClickListener(this);
    }


    @Override
    public final void onItemClick(AdapterView<?> a, View v, int position, long id) {

        // The row is taken from the list's adapter, so the position follows the order the list was
        // built in.
        Birth item = (Birth) natifList.getAdapter().getItem(position);
        String nom = item.lastName;
        String prenom = item.firstName;
        String date_naissance = item.birthDate;
        long id_natif = item.id;

        v.setSelected(true);

        SharedPreferences prefs = this.getSharedPreferences(
                "online.dalvalor.atelier.prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        // Saved as fields joined by colons; for example, id 12 ends the string with ":12".
        // type_natif 1 marks a user row, where ListeNotorietes writes 2.
        editor.putString("natif", nom + ":" + prenom + ":" + date_naissance + ":" + id_natif);
        editor.putInt("type_natif", 1);


        editor.apply();

// preparation du Intent de retour
        Intent intent = getIntent();
        intent.putExtra("nom", nom);
        intent.putExtra("prenom", prenom);
        intent.putExtra("date_naissance", date_naissance);
        intent.putExtra("id", id_natif);
        intent.putExtra("type_natif", 1);
        intent.putExtra("returnCode", 2);

        // On Android O and later, the URI grant flags are cleared from the reused intent before it
        // is set as the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        setResult(RESULT_OK, intent);

        finish();
    }


    @Override
    public final void onBackPressed() {
        Log.i("ListeNatifs", "onBackPressed()");


        Intent intent = getIntent();

// preparation du Intent de retour
        intent.putExtra("id", -100L);
        intent.putExtra("returnCode", returnType);

        setResult(RESULT_OK, intent);

        finish();

        Log.i("ListeNatifs", "onBackPressed()");


        super.onBackPressed();
    }

}
