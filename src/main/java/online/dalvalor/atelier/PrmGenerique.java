/*
 * Parameter form for the generic transits. onCreate reads the period from the intent extras jd,
 * md, ad and jf, mf, af, shows both dates as dd/MM/yyyy, and wires each date field to a picker.
 * Each planet button goes to ActionClickListener kind 9 and OK goes to ClickHandler kind 6. The
 * six date ints are the form's state: showDatePicker opens on them and onDateFieldChanged writes
 * them back from the field text. saveState stores selection under planete_generique.
 */
package online.dalvalor.atelier;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.listeners.ActionClickListener;
import app.listeners.ClickHandler;
import app.listeners.PrmDateSetListener;

/**
 * Parameters of the generic transits: period, one slow planet (Mars … Pluton) and minor aspects.
 * OK (ClickHandler kind 6) returns returnCode 23.
 */
public class PrmGenerique extends AppCompatActivity {
    public int startDay, startMonth, startYear, endDay, endMonth, endYear;
    public EditText dateField1, dateField2;
    public boolean updatingText;
    /** RadioButtons Mars … Pluton, not in a RadioGroup: ActionClickListener kind 9 keeps one checked. */
    public final int[] planetButtonIds = {R.id.gen_mars, R.id.gen_jupiter, R.id.gen_saturne, R.id.gen_uranus, R.id.gen_neptune, R.id.gen_pluton};
    /** 0 when no planet is chosen, else button index + 5. */
    public int selection;
    /** Where the form keeps the planet chosen when it is accepted. */
    public SharedPreferences state;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prm_generique);
        setTitle(R.string.titre_prm_generique);
        // Opened in private mode; saveState writes to whichever preferences it is given, not
        // necessarily this one.
        state = getSharedPreferences("online.dalvalor.atelier.prefs", MODE_PRIVATE);
        Intent intent = getIntent();
        // A missing extra gives 0, so an empty intent shows "00/00/0" in both fields.
        startDay = intent.getIntExtra("jd", 0);
        startMonth = intent.getIntExtra("md", 0);
        startYear = intent.getIntExtra("ad", 0);
        endDay = intent.getIntExtra("jf", 0);
        endMonth = intent.getIntExtra("mf", 0);
        endYear = intent.getIntExtra("af", 0);

        dateField1 = findViewById(R.id.gen_date1);
        dateField2 = findViewById(R.id.gen_date2);
        // Single-digit days and months get a leading zero, so 5 and 3 show as 05 and 03; the year
        // has no padding.
        dateField1.setText(String.format(Locale.FRENCH, "%02d/%02d/%d", startDay, startMonth, startYear));
        dateField2.setText(String.format(Locale.FRENCH, "%02d/%02d/%d", endDay, endMonth, endYear));
        dateField1.setOnClickListener(v -> showDatePicker(1));
        dateField2.setOnClickListener(v -> showDatePicker(2));

        for (int id : planetButtonIds) {
            // Each planet button gets its own listener, all of kind 9.
            findViewById(id).setOnClickListener(new ActionClickListener(9, this));
        }
        findViewById(R.id.gen_ok).setOnClickListener(new ClickHandler(6, this));
    }

    /** Opens the date picker of field 1 or 2 on the date it holds. */
    public final void showDatePicker(int which) {
        // which 1 selects the start date; any other value selects the end date.
        int day = which == 1 ? startDay : endDay;
        int month = which == 1 ? startMonth : endMonth;
        int year = which == 1 ? startYear : endYear;
        // DatePickerDialog counts months from 0, hence month - 1. PrmDateSetListener gets the
        // field number, and 0 where PrmTransit passes 1.
        new DatePickerDialog(this, new PrmDateSetListener(this, which, 0), year, month - 1, day).show();
    }

    /** Reads the date of a field back into its ints, as dd/MM/yyyy. */
    public final void onDateFieldChanged(EditText field) {
        // A text that does not split into exactly three parts is ignored; a non-numeric part makes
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

    /** Keeps the planet chosen (selection) in the preferences. */
    public final void saveState(SharedPreferences prefs) {
        // apply writes to disk asynchronously; a selection of 0 is stored as no planet chosen.
        prefs.edit().putInt("planete_generique", selection).apply();
    }
}
