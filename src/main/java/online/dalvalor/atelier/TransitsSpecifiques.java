/*
 * Picks one transiting planet and one natal point and a period, then reports the transits between
 * them. onCreate computes the natal chart of either a User or a Notoriety with the house system
 * from the prefs, fills the two date fields and the two single-choice lists, and hangs listeners
 * on them. The listeners work back through the public fields (dates, choices, transitThread) and
 * the helpers formatDate, refreshField and showDatePicker. The compute button starts
 * TransitThread, and onDestroy quits it if it is still running.
 */
package online.dalvalor.atelier;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Locale;

import app.listeners.ActionClickListener;
import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.CoordonneesFocusListener;
import app.listeners.CoordonneesTimeFocusListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.ItemClickHandler;
import app.listeners.TransitsDateSetListener;
import app.params.Notoriety;
import app.transit.TransitThread;
import app.user.User;

/**
 * One transiting planet (ephemeris column 0..10) to one natal point (0..12 bodies, 13..24 house
 * cusps) over a period. The compute button (ActionClickListener) runs TransitThread with
 * TransitsCallback, which shows the report in resultView.
 */
public class TransitsSpecifiques extends AppCompatActivity {
    /** Transiting bodies in ephemeris column order (TransitThread.planetColumns). */
    public static final String[] PLANET_NAMES = Arrays.copyOf(TransitThread.pointNames, 11);
    /** Natal points in TransitThread.pointNames order. */
    public static final String[] POINT_NAMES = TransitThread.pointNames;

    /**
     * Start and end of the period; months run 1..12, which is why showDatePicker subtracts one.
     */
    public int startDay, startMonth, startYear, endDay, endMonth, endYear;
    public EditText dateField1, dateField2;
    public boolean updatingText;
    /**
     * Stays -1 until a list choice sets it, and -1 matches no list row because rows start at 0.
     */
    public int transitingPlanet = -1;
    public int natalPoint = -1;
    public boolean includeMinorAspects;
    public String title;
    public ChartData natalChart;
    /**
     * Null until a computation starts; onDestroy only quits it when it is set.
     */
    public TransitThread transitThread;
    public TextView statusText;
    public WebView resultView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transits_specifiques);
        setTitle(R.string.titre_transits_specifiques);
        Intent intent = getIntent();
        // Type 1 loads a User, and any other value loads a Notoriety by the same id.
        int natalType = intent.getIntExtra("type_natif", 1);
        long userId = intent.getLongExtra("id_user", 1);
        // Period bounds missing from the intent read as 0.
        startDay = intent.getIntExtra("jd", 0);
        startMonth = intent.getIntExtra("md", 0);
        startYear = intent.getIntExtra("ad", 0);
        endDay = intent.getIntExtra("jf", 0);
        endMonth = intent.getIntExtra("mf", 0);
        endYear = intent.getIntExtra("af", 0);

        // Natal chart as PageTransits computes it; the house system is the one saved in the prefs.
        int houseSystem = getSharedPreferences("online.dalvalor.atelier.prefs", MODE_PRIVATE).getInt("type_domification", 1);
        ChartCalculator calculator = new ChartCalculator(this);
        // Houses are computed as well as planets, because natal points 13..24 are house cusps.
        calculator.computeHouses = true;
        calculator.computePlanets = true;
        calculator.computeExtras = true;
        if (natalType == 1) {
            User user = User.findById(this, userId);
            // The unknown-time flag is passed on so the calculator can handle a birth without a
            // known hour.
            calculator.calculate(user.birthDay, user.birthMonth, user.birthYear, user.birthHour, user.birthMinute, user.latitude, user.longitude, user.utcOffset, user.summerOffset, houseSystem, user.unknownTime);
        } else {
            Notoriety user = Notoriety.loadById(this, userId);
            calculator.calculate(user.day, user.month, user.year, user.hour, user.minute, user.latitude, user.longitude, user.utcOffset, user.summerOffset, houseSystem, user.unknownTime);
        }
        // Kept for the transit computation, which compares transiting positions against this
        // chart.
        natalChart = calculator.chart;

        dateField1 = findViewById(R.id.ts_date1);
        dateField2 = findViewById(R.id.ts_date2);
        dateField1.setText(formatDate(startDay, startMonth, startYear));
        dateField2.setText(formatDate(endDay, endMonth, endYear));
        dateField1.setOnFocusChangeListener(new CoordonneesFocusListener(this, 2));
        // Each date field has its own focus listener, both built with mode 2.
        dateField2.setOnFocusChangeListener(new CoordonneesTimeFocusListener(this, 2));

        ListView planets = findViewById(R.id.ts_planetes);
        planets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, PLANET_NAMES));
        // Single choice keeps one planet highlighted; the click listeners record which one.
        planets.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        planets.setOnItemClickListener(new ItemClickDispatcher(this, 3));
        ListView points = findViewById(R.id.ts_points);
        points.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, POINT_NAMES));
        points.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        points.setOnItemClickListener(new ItemClickHandler(this, 1));
        findViewById(R.id.ts_calcul).setOnClickListener(new ActionClickListener(10, this));

        statusText = findViewById(R.id.ts_status);
        resultView = findViewById(R.id.ts_resultat);
    }

    /** "dd/MM/yyyy", as PageTransits.formatDate. */
    public final String formatDate(int d, int m, int y) {
        // Day 5 and month 3 give "05/03/" followed by the year, which %d leaves unpadded.
        return String.format(Locale.ENGLISH, "%02d/%02d/%d", d, m, y);
    }

    /** Writes the field's date from the ints and hides the keyboard. */
    public final void refreshField(EditText field) {
        // Compared by identity: any field other than dateField1 is given the end date.
        if (field == dateField1) {
            field.setText(formatDate(startDay, startMonth, startYear));
        } else {
            field.setText(formatDate(endDay, endMonth, endYear));
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    /** Opens the date picker of field 1 or 2 on the date it holds. */
    public final void showDatePicker(int which) {
        int day = which == 1 ? startDay : endDay;
        int month = which == 1 ? startMonth : endMonth;
        int year = which == 1 ? startYear : endYear;
        // DatePickerDialog counts months from 0, so a stored month 3 opens the picker on its index
        // 2.
        new DatePickerDialog(this, new TransitsDateSetListener(this, which), year, month - 1, day).show();
    }

    @Override
    public final void onDestroy() {
        // TransitPageBuilder has no cancel flag: the thread's looper is ended with the screen.
        if (transitThread != null) {
            transitThread.quit();
        }
        super.onDestroy();
    }
}
