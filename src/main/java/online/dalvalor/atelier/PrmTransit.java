/*
 * Parameter form for the remarkable transits. onCreate fills the two dates from the intent extras
 * jd, md, ad and jf, mf, af. It checks the planet boxes from the colon-separated "planetes" flags
 * and sets the step and aspect bars from pas and nb_asp. It sets minor aspects from minor and
 * wires OK to ClickHandler kind 7. The six date ints are the form's state: showDatePicker opens on
 * them and onDateFieldChanged writes them back from the field text.
 */
package online.dalvalor.atelier;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.listeners.ClickHandler;
import app.listeners.PrmDateSetListener;

/**
 * Parameters of the remarkable transits: period, transiting planets, day step, minimum number of
 * aspects per day and minor aspects. OK (ClickHandler) returns returnCode 6.
 */
public class PrmTransit extends AppCompatActivity {
    public int startDay, startMonth, startYear, endDay, endMonth, endYear;
    public EditText dateField1, dateField2;
    public boolean updatingText;
    /** One CheckBox per ephemeris column: Soleil … Pluton, Nœud. */
    public final int[] planetBoxIds = {R.id.prm_soleil, R.id.prm_lune, R.id.prm_mercure, R.id.prm_venus, R.id.prm_mars,
            R.id.prm_jupiter, R.id.prm_saturne, R.id.prm_uranus, R.id.prm_neptune, R.id.prm_pluton, R.id.prm_noeud};
    public SeekBar stepBar;
    public SeekBar aspectBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prm_transit);
        setTitle(R.string.titre_prm_transit);
        Intent intent = getIntent();
        // A missing date extra gives 0, so its field shows "00/00/0".
        startDay = intent.getIntExtra("jd", 0);
        startMonth = intent.getIntExtra("md", 0);
        startYear = intent.getIntExtra("ad", 0);
        endDay = intent.getIntExtra("jf", 0);
        endMonth = intent.getIntExtra("mf", 0);
        endYear = intent.getIntExtra("af", 0);

        dateField1 = findViewById(R.id.prm_date1);
        dateField2 = findViewById(R.id.prm_date2);
        dateField1.setText(String.format(Locale.FRENCH, "%02d/%02d/%d", startDay, startMonth, startYear));
        dateField2.setText(String.format(Locale.FRENCH, "%02d/%02d/%d", endDay, endMonth, endYear));
        dateField1.setOnClickListener(v -> showDatePicker(1));
        dateField2.setOnClickListener(v -> showDatePicker(2));

        // The planetes extra must be present: getStringExtra returns null when it is missing, and
        // split then throws NullPointerException.
        String[] flags = intent.getStringExtra("planetes").split(":");
        // Example: "1:0:1" checks Soleil and Mercure and unchecks Lune. Boxes beyond the last flag
        // keep their layout state, and any flag other than "0" checks its box.
        for (int i = 0; i < planetBoxIds.length && i < flags.length; i++) {
            ((CheckBox) findViewById(planetBoxIds[i])).setChecked(!flags[i].equals("0"));
        }
        stepBar = findViewById(R.id.prm_pas);
        // The defaults 10 and 6 apply when pas or nb_asp is absent; SeekBar clamps the progress to
        // its own range.
        stepBar.setProgress(intent.getIntExtra("pas", 10));
        aspectBar = findViewById(R.id.prm_nb_asp);
        aspectBar.setProgress(intent.getIntExtra("nb_asp", 6));
        ((CheckBox) findViewById(R.id.minor_asp)).setChecked(intent.getBooleanExtra("minor", false));
        // Unlike the ClickHandler kind 6 of PrmGenerique, this form's OK uses kind 7.
        findViewById(R.id.prm_ok).setOnClickListener(new ClickHandler(7, this));
    }

    /** Opens the date picker of field 1 or 2 on the date it holds. */
    public final void showDatePicker(int which) {
        int day = which == 1 ? startDay : endDay;
        int month = which == 1 ? startMonth : endMonth;
        int year = which == 1 ? startYear : endYear;
        // Months passed to the picker count from 0; PrmDateSetListener gets the field number and 1
        // as its third argument.
        new DatePickerDialog(this, new PrmDateSetListener(this, which, 1), year, month - 1, day).show();
    }

    /** Reads the date of a field back into its ints, as dd/MM/yyyy. */
    public final void onDateFieldChanged(TextView field) {
        // A text without exactly three '/' parts is ignored; a non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        String[] parts = field.getText().toString().split("/");
        if (parts.length != 3) return;
        // The fields are compared by identity, so any field other than dateField1 updates the end
        // date.
        if (field == dateField1) {
            startDay = Integer.parseInt(parts[0]);
            startMonth = Integer.parseInt(parts[1]);
            startYear = Integer.parseInt(parts[2]);
        } else {
            endDay = Integer.parseInt(parts[0]);
            endMonth = Integer.parseInt(parts[1]);
            endYear = Integer.parseInt(parts[2]);
        }
    }
}
