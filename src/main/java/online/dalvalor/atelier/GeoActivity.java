/*
 * Builds a location-entry form for the date and origin place passed in the launching intent's
 * extras. onCreate copies those extras into public fields and shows the zero-padded date in a
 * prompt. It fills the country field from GeoRepository.listCountries for the chosen language and
 * attaches ClickHandler, ActionClickListener and GeoItemClickListener, each given this activity.
 * refreshCities loads cities for whatever paysCode and etatCode hold when it is called, so those
 * fields must be set first. onSaveInstanceState writes FormState.ordinal of typeFormulaire
 * together with the fields that match its value.
 */
package online.dalvalor.atelier;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.GeoRepository;
import app.listeners.ActionClickListener;
import app.listeners.ClickHandler;
import app.listeners.GeoItemClickListener;
import app.listeners.GeoSuggestionClickListener;

import forms.FormState;

import java.util.ArrayList;
import java.util.Locale;

public class GeoActivity extends AppCompatActivity {

    public static final int DEFAULT_TYPE = 0;

    public Context appContext;


    public GeoRepository geoDatabase;
    public InputMethodManager inputMethodManager;

    /**
     * Set to 1 in onCreate. onSaveInstanceState stores nothing of its own while it is 1, and for
     * 2, 3 and 4 adds the country, state or city fields in turn.
     */
    public int typeFormulaire;


    /**
     * Both start null in onCreate. The country field gets a local adapter there instead, and
     * citiesAdapter is created by refreshCities on its first non-empty list and refilled on later
     * calls.
     */
    public ArrayAdapter<String> countriesAdapter;
    public ArrayAdapter<String> citiesAdapter;

    public AutoCompleteTextView textViewPays;
    public AutoCompleteTextView textViewVille;
    public AutoCompleteTextView textViewRegion;
    public AutoCompleteTextView textViewEtat;

    public String etatCode;
    public String paysCode;
    public String ville;
    public String etat;
    public String pays;
    /**
     * Null means no city list is loaded yet, which sends refreshCities into its first-time branch.
     */
    public ArrayList<String> listeVilles;
    public boolean useOriginPlace;
    public Button boutonOK;
    public CheckBox chkOld;

    public int typeNatif;
    public int typeRevo;
    public int language;



    // Date initiale
    public int jour, mois, an, he, mi;

    // location initiale
    public String paysOrig, etatOrig, villeOrig, dstOrig, etatCodeOrig, paysCodeOrig;
    public double longOrig, latiOrig;


    /**
     * Example: with typeFormulaire 3 the bundle gets FormState.ordinal(3) under "formulaire" plus
     * "etat" and "code_etat". With 1, only the superclass state is saved.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        if (typeFormulaire != 1) {
            int type = FormState.ordinal(typeFormulaire);

            savedInstanceState.putInt("formulaire", type);
            if (typeFormulaire == 2) {
                savedInstanceState.putString("pays", pays);
                savedInstanceState.putString("code_pays", paysCode);
            }
            if (typeFormulaire == 3) {
                savedInstanceState.putString("etat", etat);
                savedInstanceState.putString("code_etat", etatCode);
            }

            if (typeFormulaire == 4) {
                savedInstanceState.putString("ville", ville);
            }
        }

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }


    public double latitude;
    public double longitude;


    public double utcOffset, summerOffset;
    public String dstRule;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts at 1, so a save before any other value is assigned adds no form keys.
        typeFormulaire = 1;
        setContentView(R.layout.geo);
        appContext = getApplicationContext();

        citiesAdapter = null;
        countriesAdapter = null;

        useOriginPlace = false;

        Bundle extras = getIntent().getExtras();

        Log.i("CONSOLE", "Dans GeoActivity()");

        // Each of these defaults to 1 when the extra is absent. language is also handed to
        // GeoRepository, both for the repository instance and for the country list.
        typeNatif = extras.getInt("type_natif", 1);
        typeRevo = extras.getInt("type_rev", 1);

        this.language = extras.getInt("lg", 1);

        // Date initiale
        jour = extras.getInt("J", 0);
        mois = extras.getInt("M", 0);
        an = extras.getInt("A", 0);
        he = extras.getInt("HE", 0);
        mi = extras.getInt("MI", 0);

        Log.i("GeoActivity", "getActivity J " + jour + "/" + mois + "/" + an + " " + he + "h" + mi);

        // location initiale
        paysOrig = extras.getString("ori_pays", "");
        etatOrig = extras.getString("ori_etat", "");
        villeOrig = extras.getString("ori_ville", "");
        dstOrig = extras.getString("ori_dst", "");
        longOrig = extras.getDouble("ori_lon", 45.25);
        latiOrig = extras.getDouble("ori_lat", 0.0);

        paysCodeOrig = extras.getString("ori_code_pays", "");
        etatCodeOrig = extras.getString("ori_code_etat", "");

// Liste géographique des pays

        textViewPays = findViewById(R.id.pays);
        textViewVille = findViewById(R.id.ville);
        textViewRegion = findViewById(R.id.dept);
        textViewEtat = findViewById(R.id.etat);


        etatCode = "";
        paysCode = "";

        ville = "";
        etat = "";
        pays = "";

        // Day, month, hour and minute are zero-padded to two digits and the year is not; for
        // instance he 7 and mi 4 give "07H04'".
        String msg_info = "Location géographique le "
                + String.format(Locale.FRANCE, "%02d/%02d/%d à %02dH%02d'", jour, mois, an, he, mi) + " ?";

        TextView infoText = findViewById(R.id.infogeo_rs);
        infoText.setText(msg_info);

        Log.i("GeoActivity", "donnees " + paysOrig + " - " + etatOrig + " - " + villeOrig);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        boutonOK = findViewById(R.id.button_ok);
        chkOld = findViewById(R.id.id_chk_old);

        // Permet de cocher la lieu de natis
        if (paysOrig.length() != 0 && villeOrig.length() != 0) {


            chkOld.setOnClickListener(new ActionClickListener(5, this));
        }
        else {
            chkOld.setEnabled(false);
        }

        geoDatabase = new GeoRepository(this, language);
        boutonOK.setOnClickListener(new ClickHandler(4, this));


        String[] liste_pays = GeoRepository.listCountries(this, language);
        ArrayAdapter<String> adapterPays = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, liste_pays);
        textViewPays.setAdapter(adapterPays);
        // Threshold 1 shows country suggestions after the first typed character.
        textViewPays.setThreshold(1);

        textViewPays.setOnItemClickListener(new GeoItemClickListener(this, 0));

    }


    /**
     * Both paths share the same adapter logic. While listeVilles is null, the list is fetched and
     * the method returns early on an empty result; only on success are the threshold and the city
     * item listener set. Once a list exists, later calls refetch and refill the adapter but leave
     * the threshold and listener as they were.
     */
    public final void refreshCities() {
        if (listeVilles == null) {
            listeVilles = GeoRepository.listCities(this, paysCode, etatCode);
            // A null or empty result leaves the adapter and listeners as they were. After null,
            // or an empty list set back to null, the next call retries this branch.
            if (listeVilles == null || listeVilles.isEmpty()) {
                listeVilles = null;
                return;
            }
            if (citiesAdapter == null) {
                citiesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listeVilles);
                textViewVille.setAdapter(citiesAdapter);
            } else {

                // Refilling in place keeps the adapter already attached to textViewVille rather
                // than attaching a new one.
                citiesAdapter.clear();
                for (int i = 0; i < listeVilles.size(); i++) {
                    citiesAdapter.add(listeVilles.get(i));
                }
                citiesAdapter.setNotifyOnChange(true);
            }
            // City suggestions need two typed characters.
            textViewVille.setThreshold(2);

            textViewVille.setOnItemClickListener(new GeoSuggestionClickListener(this, 0));
        }

        else {
            // Reached only when a list is already loaded. The new result for the current paysCode
            // and etatCode replaces it.
            listeVilles = GeoRepository.listCities(this, paysCode, etatCode);
            if (citiesAdapter == null) {
                citiesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listeVilles);
                textViewVille.setAdapter(citiesAdapter);
            } else {

                citiesAdapter.clear();
                for (int i = 0; i < listeVilles.size(); i++) {
                    citiesAdapter.add(listeVilles.get(i));
                }
                citiesAdapter.setNotifyOnChange(true);
            }
        }

    }



}
