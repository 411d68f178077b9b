/*
 * Collects a person's birth details (name, gender, date, time, country, optional state or French
 * department, and city) in an Android form, and prefills it from a stored User or Notoriety record
 * when the launching intent carries a positive id. onCreate attaches listener objects from
 * app.listeners to the views; those listeners are given this activity and can use its public
 * fields and its public methods such as setupDeptList, setupCityList and showError. When the
 * activity has no stored users and nativeType is 1, back press runs validateForm, which checks the
 * fields in order and resolves coordinates through GeoRepository; it then computes offsets, saves
 * the User with saveNatal and returns a result intent. When users already exist, back press
 * returns an empty result whose id is -1. Form values survive recreation through
 * onSaveInstanceState and onRestoreInstanceState, under short French keys.
 */
package online.dalvalor.atelier;

import forms.FormState;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.GeoRepository;
import app.listeners.ActionClickListener;
import app.listeners.CheckedChangeHandler;
import app.listeners.CityItemClickListener;
import app.listeners.ClickHandler;
import app.listeners.CoordonneesTimeFocusListener;
import app.listeners.DayKeyListener;
import app.listeners.MonthKeyListener;
import app.listeners.SuggestionClickListener;
import app.params.Notoriety;
import app.user.User;

import java.util.ArrayList;
import java.util.Locale;


/**
 * Keeps the form's current values in public fields, because the listener objects it creates
 * receive the activity itself and validateForm, saveNatal and the state callbacks all share these
 * fields.
 */
public class Coordonnees2 extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public AutoCompleteTextView cityField;
    public Button okButton;
    /**
     * Application context set in onCreate; it is used for record lookups, for saving, and as the
     * temporary parent when showError inflates its layout.
     */
    public Context appContext;
    /**
     * One adapter is shared by the department field and the state field; setupDeptList creates it
     * on its first call and afterwards clears and refills it.
     */
    public ArrayAdapter<String> stateAdapter;
    public ArrayAdapter<String> cityAdapter;
    public EditText lastNameEdit;
    public EditText firstNameEdit;
    public EditText dayEdit;
    /**
     * Set only by saveNatal, as year-month-day with dashes (for example 1985-03-07), and sent back
     * as date_naissance.
     */
    public String birthDateText;
    /**
     * Starts empty in onCreate, and validateForm refuses the form while it is empty; in this class
     * only onRestoreInstanceState assigns it.
     */
    public String gender;
    public String countryName;
    public double latitude;
    public double longitude;
    /**
     * Read from the "lg" extra only when the intent also has "id_user", otherwise 1; it is passed
     * to GeoRepository for the country, state and city lookups.
     */
    public int language;
    /**
     * 0 means a new entry, so saveNatal inserts and keeps the returned id; a positive value
     * prefills the form in onCreate and makes saveNatal update that record.
     */
    public long nativeId;
    public String lastName;
    public String firstName;
    public String countryCode;
    public String stateName;
    public String cityName;
    public String stateCode;
    public String dstRule;
    /**
     * Date and time parts parsed from the record or the edit fields; during prefill hour and
     * minute become -1 when the stored time is not exactly four characters.
     */
    public int day;
    public int month;
    public int year;
    /**
     * Filled from the stored record during prefill, or from geoRepository.fixedOffset and
     * variableOffset just before saving.
     */
    public double utcOffset;
    public int hour;
    public int minute;
    public CheckBox noTimeCheckBox;
    public double summerOffset;
    public EditText monthEdit;
    public EditText yearEdit;
    public EditText hourEdit;
    public EditText minuteEdit;
    public AutoCompleteTextView countryField;

    public AutoCompleteTextView deptField;
    public AutoCompleteTextView stateField;
    public RadioGroup genderGroup;
    /**
     * Raw list of city names for the current country and state; null means no non-empty list has
     * been loaded yet, which setupCityList uses to choose its branch.
     */
    public ArrayList cityList;
    public GeoRepository geoRepository;
    /**
     * 1 prefills from a User and enables saving on back press, 2 prefills from a Notoriety record,
     * and any other value skips prefill.
     */
    public int nativeType;
    /**
     * Count of stored users taken in onCreate; zero shows the policy dialog and lets back press
     * save, and a positive count turns back press into a cancel.
     */
    public int userCount;
    /**
     * The value 1 set in onCreate makes onSaveInstanceState skip every form key;
     * onRestoreInstanceState replaces it with the entry of FormState.values() at the saved index.
     */
    public int formState;
    public String[] countries;

    /**
     * When true, validateForm also demands a state; it starts false and onRestoreInstanceState
     * reads it back, with false when the key is absent.
     */
    public Boolean withState;
    public SharedPreferences.Editor prefsEditor;

    /**
     * called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, because those lookups depend
        // on it.
        super.onCreate(savedInstanceState);
        // While formState stays 1, onSaveInstanceState writes none of the form keys, so a restore
        // then finds only defaults (0 or null).
        formState = 1;
        setContentView(R.layout.coordonnees2);
        appContext = getApplicationContext();
        // Adapters start null so that the first setupDeptList or setupCityList call builds them
        // and attaches them to their fields.
        nativeId = 0;
        stateAdapter = null;
        cityAdapter = null;
        noTimeCheckBox = findViewById(R.id.nodob);
        withState = false;

        Intent intent = getIntent();
        // The language extra is honoured only together with "id_user"; an intent carrying "lg"
        // alone still gets language 1.
        if (intent.hasExtra("id_user"))
            language = intent.getIntExtra("lg", 1);
        else language = 1;
        if (intent.hasExtra("id_user"))
            nativeId = intent.getLongExtra("id_user", 0);
        nativeType = intent.getIntExtra("type_natif", 0);
        final SharedPreferences prefs = getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        dayEdit = findViewById(R.id.jour);
        monthEdit = findViewById(R.id.mois);
        yearEdit = findViewById(R.id.annee);
        hourEdit = findViewById(R.id.heure);
        minuteEdit = findViewById(R.id.minute);
        firstNameEdit = findViewById(R.id.prenom);
        lastNameEdit = findViewById(R.id.nom);
        countryField = findViewById(R.id.pays);
        cityField = findViewById(R.id.ville);
        deptField = findViewById(R.id.dept);
        stateField = findViewById(R.id.etat);

        // Empty strings rather than null are needed because validateForm, setupDeptList and the
        // restore code call length() and compareTo() on these fields.
        stateCode = "";
        countryCode = "";
        gender = "";
        cityName = "";
        stateName = "";
        countryName = "";
        firstName = "";
        lastName = "";
        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;
        // Taken before the prefill and the listeners, because the policy dialog at the end of
        // onCreate and onBackPressed both depend on it.
        userCount = User.countUsers(this);
        geoRepository = new GeoRepository(this, language);

        // One-time reset: on a fresh install the counter reads 0, the geo database files are
        // deleted and 1 is stored, so every later launch skips the deletion.
        int updateGeo = prefs.getInt("update_geo", 0);
        if (updateGeo < 1) {
            geoRepository.deleteDatabaseFiles();
            prefsEditor.putInt("update_geo", updateGeo + 1);
            prefsEditor.apply();
        }

        genderGroup = findViewById(R.id.Genre);

        // The same listener classes serve several fields, and the integer tells each instance
        // which field it handles; for example DayKeyListener gets 0 for day, 1 for year and 2 for
        // minute.
        genderGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));
        dayEdit.setOnKeyListener(new DayKeyListener(this, 0));
        monthEdit.setOnKeyListener(new MonthKeyListener(this, 0));
        yearEdit.setOnKeyListener(new DayKeyListener(this, 1));
        hourEdit.setOnKeyListener(new MonthKeyListener(this, 1));
        minuteEdit.setOnKeyListener(new DayKeyListener(this, 2));
        noTimeCheckBox.setOnClickListener(new ClickHandler(1, this));

        //Get the InputMethodManager
        if (nativeId == 0) {
            final InputMethodManager imm
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(noTimeCheckBox, InputMethodManager.SHOW_FORCED);
        } else if (nativeId > 0) {
            // the form is only completed once the city of the native is known
            boolean cityFound = false;
            if (nativeType == 1) {
                User user = User.findById(appContext, nativeId);
                if (user != null) {
                    firstNameEdit.setText(user.firstName);
                    lastNameEdit.setText(user.lastName);
                    // A null gender becomes "H", and any value other than "F" checks the masculine
                    // button; only "F" selects feminine.
                    if (user.gender == null) user.gender = "H";
                    if (user.gender.length() > 0) {
                        genderGroup = findViewById(R.id.Genre);

                        if (user.gender.compareTo("F") == 0)
                            genderGroup.check(R.id.radio_feminin);
                        else genderGroup.check(R.id.radio_masculin);
                    }
                    // Parsing uses fixed positions, so "1985-03-07" (length 10) gives year 1985,
                    // month 3 and day 7; length 8 or 9 gives month and year with day 0, and a
                    // shorter string gives all zeros.
                    day = (user.birthDate.length() == 10) ? User.parseIntOrZero(user.birthDate.substring(8, 10)) : 0;
                    month = (user.birthDate.length() >= 8) ? User.parseIntOrZero(user.birthDate.substring(5, 7)) : 0;
                    year = (user.birthDate.length() >= 8) ? User.parseIntOrZero(user.birthDate.substring(0, 4)) : 0;
                    // birthTime is read as four digits HHmm, so "0930" gives hour 9 and minute 30;
                    // any other length gives -1 for both.
                    hour = (user.birthTime.length() == 4) ? User.parseIntOrZero(user.birthTime.substring(0, 2)) : -1;
                    minute = (user.birthTime.length() == 4) ? User.parseIntOrZero(user.birthTime.substring(2, 4)) : -1;
                    // %02d pads to two digits, so day 7 shows as "07" while a four-digit year is
                    // unchanged.
                    dayEdit.setText(String.format(Locale.FRENCH, "%02d", day));
                    monthEdit.setText(String.format(Locale.FRENCH, "%02d", month));
                    yearEdit.setText(String.format(Locale.FRENCH, "%02d", year));
                    // With an unknown time the hour field is disabled and the checkbox ticked, and
                    // the hour and minute fields stay empty; only the hour field is disabled in
                    // this branch.
                    if (user.unknownTime) {
                        hourEdit.setEnabled(false);
                        noTimeCheckBox.setChecked(true);
                    } else {
                        hourEdit.setText(String.format(Locale.FRENCH, "%02d", hour));
                        minuteEdit.setText(String.format(Locale.FRENCH, "%02d", minute));
                    }
                    // State and city are only looked at when a country is stored, so a record
                    // without a country leaves them all blank and cityFound false.
                    if (user.country.length() > 0) {
                        countryName = user.country;
                        countryField.setText(countryName);
                        countryCode = user.countryCode;
                        if ((user.state.length() > 0) || (user.stateCode.length() > 0)) {
                            // France uses the department field, which shows the code and the name
                            // joined by a space; other countries use the state field, which shows
                            // the name alone.
                            if (user.countryCode.compareTo("FR") == 0) {
                                // affichage liste deparmements
                                TextView label = findViewById(R.id.dept_naissance);
                                label.setVisibility(View.VISIBLE);
                                // set label country
                                label = findViewById(R.id.info_pays);
                                label.setText(getText(R.string.info_geo2).toString());
                                deptField.setVisibility(View.VISIBLE);
                                // stateCode and stateName are copied only when both are present;
                                // with only one present, the field is shown but left empty.
                                if ((user.stateCode.length() > 0) && (user.state.length() > 0)) {
                                    deptField.setText(String.format(Locale.ENGLISH, "%s %s", user.stateCode, user.state));
                                    stateCode = user.stateCode;
                                    stateName = user.state;
                                }
                            } else {
                                // show label state
                                TextView label = findViewById(R.id.etat_naissance);
                                label.setVisibility(View.VISIBLE);
                                // show edit text state
                                stateField.setVisibility(View.VISIBLE);
                                // set label country
                                label = findViewById(R.id.info_pays);
                                label.setText(getText(R.string.info_geo).toString());
                                if ((user.stateCode.length() > 0) && (user.state.length() > 0)) {
                                    stateField.setText(user.state);
                                    stateCode = user.stateCode;
                                    stateName = user.state;
                                }
                            }
                            // setupDeptList repeats the country-specific visibility and then loads
                            // the state list for countryCode into the shared adapter.
                            setupDeptList();
                        }
                        // set list city if defined
                        if (user.city.length() > 0) {
                            cityField.setText(user.city);
                            cityName = user.city;
                            latitude = user.latitude;
                            longitude = user.longitude;
                            dstRule = user.dstRule;
                            utcOffset = user.utcOffset;
                            summerOffset = user.summerOffset;
                            cityFound = true;
                        }
                    }
                }
            } else if (nativeType == 2) {
                // Mirrors the User branch, using Notoriety.parseIntSafe; an unknown time disables
                // both the hour and minute fields here.
                Notoriety notoriety = Notoriety.loadById(this, nativeId);
                firstNameEdit.setText(notoriety.firstName);
                lastNameEdit.setText(notoriety.lastName);
                if (notoriety.sex == null) notoriety.sex = "H";
                if (notoriety.sex.length() > 0) {
                    genderGroup = findViewById(R.id.Genre);

                    if (notoriety.sex.compareTo("F") == 0)
                        genderGroup.check(R.id.radio_feminin);
                    else genderGroup.check(R.id.radio_masculin);
                }
                // Same fixed-position date parsing as the User branch: "1985-03-07" gives day 7,
                // month 3 and year 1985.
                day = (notoriety.birthDate.length() == 10) ? Notoriety.parseIntSafe(notoriety.birthDate.substring(8, 10)) : 0;
                month = (notoriety.birthDate.length() >= 8) ? Notoriety.parseIntSafe(notoriety.birthDate.substring(5, 7)) : 0;
                year = (notoriety.birthDate.length() >= 8) ? Notoriety.parseIntSafe(notoriety.birthDate.substring(0, 4)) : 0;
                dayEdit.setText(String.format(Locale.FRENCH, "%02d", day));
                monthEdit.setText(String.format(Locale.FRENCH, "%02d", month));
                yearEdit.setText(String.format(Locale.FRENCH, "%02d", year));

                hour = (notoriety.birthTime.length() == 4) ? Notoriety.parseIntSafe(notoriety.birthTime.substring(0, 2)) : -1;
                minute = (notoriety.birthTime.length() == 4) ? Notoriety.parseIntSafe(notoriety.birthTime.substring(2, 4)) : -1;

                if (notoriety.unknownTime) {
                    hourEdit.setEnabled(false);
                    minuteEdit.setEnabled(false);
                    noTimeCheckBox.setChecked(true);
                } else {
                    hourEdit.setText(String.format(Locale.FRENCH, "%02d", hour));
                    minuteEdit.setText(String.format(Locale.FRENCH, "%02d", minute));
                }
                // As in the User branch, state and city are handled only when a country is stored.
                if (notoriety.country.length() > 0) {
                    countryName = notoriety.country;
                    countryField.setText(countryName);
                    countryCode = notoriety.countryCode;
                    if ((notoriety.state.length() > 0) || (notoriety.stateCode.length() > 0)) {
                        if (notoriety.countryCode.compareTo("FR") == 0) {
                            // affichage liste deparmements
                            TextView label = findViewById(R.id.dept_naissance);
                            label.setVisibility(View.VISIBLE);
                            // set label country
                            label = findViewById(R.id.info_pays);
                            label.setText(getText(R.string.info_geo2).toString());
                            deptField.setVisibility(View.VISIBLE);
                            if ((notoriety.stateCode.length() > 0) && (notoriety.state.length() > 0)) {
                                deptField.setText(String.format(Locale.ENGLISH, "%s %s", notoriety.stateCode, notoriety.state));
                                stateCode = notoriety.stateCode;
                                stateName = notoriety.state;
                            }
                        } else {
                            // show label state
                            TextView label = findViewById(R.id.etat_naissance);
                            label.setVisibility(View.VISIBLE);
                            // set label country
                            label = findViewById(R.id.info_pays);
                            label.setText(getText(R.string.info_geo).toString());
                            // show edit text state
                            stateField.setVisibility(View.VISIBLE);
                            if ((notoriety.stateCode.length() > 0) && (notoriety.state.length() > 0)) {
                                stateField.setText(notoriety.state);
                                stateCode = notoriety.stateCode;
                                stateName = notoriety.state;
                            }
                        }
                        setupDeptList();
                    }
                    // set list city if defined
                    if (notoriety.city.length() > 0) {
                        cityField.setText(notoriety.city);
                        cityName = notoriety.city;
                        latitude = notoriety.latitude;
                        longitude = notoriety.longitude;
                        dstRule = notoriety.dstRule;
                        utcOffset = notoriety.utcOffset;
                        summerOffset = notoriety.summerOffset;
                        cityFound = true;
                    }
                }
            }
            // A known city shows the OK button, hides the keyboard if a view has focus, and loads
            // the city suggestions for the stored country and state.
            if (cityFound) {
                okButton = findViewById(R.id.button_ok);
                okButton.setVisibility(View.VISIBLE);

                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                setupCityList();
            }
        }


        // The OK button listener is attached on every path, whether the form was prefilled or not.
        okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener(new ActionClickListener(4, this));
        // Country suggestions start after one typed character; selecting one goes to
        // CityItemClickListener mode 0, and focus changes go to CoordonneesTimeFocusListener mode
        // 1.
        countries = GeoRepository.listCountries(this, language);

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries);
        countryField.setAdapter(countryAdapter);
        countryField.setThreshold(1); // number of characters before the suggestions start
        countryField.setOnFocusChangeListener(new CoordonneesTimeFocusListener(this, 1));
        countryField.setOnItemClickListener(new CityItemClickListener(this, 0));
        // With no stored users yet, the policy text is shown in the dialog as soon as the form
        // opens.
        if (userCount == 0)
        {
            showError(getText(R.string.policy).toString());
        }
    }

    /**
     * Checks the fields in a fixed order: name, first name, gender, date, time, country, state and
     * city. At the first failure it shows an error, focuses the field and returns false. On
     * success it has uppercased the name and copied dstRule, latitude and longitude from
     * geoRepository.
     */
    public final boolean validateForm()


    {
        lastName = lastNameEdit.getText().toString();
        if (lastName.length() == 0) {
            showError(getText(R.string.err_nom).toString());
            lastNameEdit.requestFocus();
            return false;
        }
        // Uppercasing uses the device locale, so the saved name depends on locale rules for some
        // letters.
        lastName = lastName.toUpperCase(Locale.getDefault());

        firstName = firstNameEdit.getText().toString();
        if (firstName.length() == 0) {
            showError(getText(R.string.err_prenom).toString());
            firstNameEdit.requestFocus();
            return false;
        }
        if (gender.length() == 0) {
            showError(getText(R.string.err_genre).toString());
            return false;
        }
        // parseIntSafe turns an empty or non-numeric field into 0, so a blank day, month or year
        // fails the zero check just below.
        day = parseIntSafe(dayEdit.getText().toString());
        month = parseIntSafe(monthEdit.getText().toString());
        year = parseIntSafe(yearEdit.getText().toString());
        hour = parseIntSafe(hourEdit.getText().toString());
        minute = parseIntSafe(minuteEdit.getText().toString());
        if ((day == 0) ||
                (month == 0) ||
                (year == 0)) {
            showError(getText(R.string.err_date).toString());
            dayEdit.requestFocus();
            return false;
        }
        // Accepts years 1600 to 2200 inclusive; 1599 and 2201 are refused.
        if ((year < 1600) || (year > 2200)) {
            showError(getText(R.string.err_date2).toString());
            dayEdit.requestFocus();
            return false;
        }

        // The month range check must come before the table lookup, because monthLengths[month - 1]
        // needs a month from 1 to 12.
        if ((month < 1) || (month > 12) || (day < 1)) {
            showError(getText(R.string.err_date).toString());
            dayEdit.requestFocus();
            return false;
        } else {
            int[] monthLengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            // test du nombre de jours du mois
            boolean leapYear = (((year % 4) == 0) && ((year % 100) != 0)) || ((year % 400) == 0);
            int monthLength = monthLengths[month - 1];
            if (month == 2) monthLength += leapYear ? 1 : 0; // si annee bissextile le mois de fevrier a 29 jours
            if (day > monthLength) {
                showError(getText(R.string.err_date).toString());
                dayEdit.requestFocus();
                return false;
            }
        }
        // Requires a time unless the checkbox is ticked; both parts at or below 0 fail, so 00:00
        // is refused while 00:15 or 09:00 passes.
        if ((hour <= 0) && (minute <= 0) && (!noTimeCheckBox.isChecked())) {
            showError(getText(R.string.err_heure).toString());
            hourEdit.requestFocus();
            return false;
        }
        // A typed country name is not enough; countryCode must also be set, which this class does
        // only from a stored record or a restore.
        if ((countryName.length() == 0) || (countryCode.length() == 0)) {
            showError(getText(R.string.err_pays).toString());
            countryField.requestFocus();
            return false;
        }
        // A missing state fails only when withState is true and both the state name and code are
        // empty.
        if ((withState) && (stateName.length() == 0) && (stateCode.length() == 0)) {
            showError(getText(R.string.err_etat).toString());
            stateField.requestFocus();
            return false;
        }
        if (cityName.length() == 0) {
            showError(getText(R.string.err_ville).toString());
            cityField.requestFocus();
            return false;
        }
        // The city must be found for the country and state codes; loadCity's results are then read
        // from the repository's public fields.
        if (!geoRepository.loadCity(countryCode, stateCode, cityName)) {
            showError(getText(R.string.err_geo).toString());
            cityField.requestFocus();
            return false;
        }
        dstRule = geoRepository.dstRule;
        latitude = geoRepository.latitude;
        longitude = geoRepository.longitude;
        return true;
    }


    /**
     * Any exception gives 0, so null, an empty string, letters or a number outside the int range
     * all return 0, while "-5" returns -5.
     */
    public final int parseIntSafe(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Three cases: with nativeType 1 and no stored users it validates, saves and returns the
     * entered native; with stored users it returns an empty result; otherwise back press does
     * nothing.
     */
    @Override
    public final void onBackPressed() {
        if ((nativeType == 1) && (userCount == 0))
        {
            // controle des zones saisies
            if (!validateForm()) return;
            // The second argument is year, month, day and hour run together, so 7 March 1985 at 9
            // h gives "1985030709"; the fixed and variable offsets are read from the repository
            // afterwards.
            geoRepository.computeOffset(dstRule, String.format(Locale.ENGLISH, "%d%02d%02d%02d", year, month, day, hour), longitude);
            utcOffset = geoRepository.fixedOffset;
            summerOffset = geoRepository.variableOffset;

            // Saving comes before building the key, so that a new entry's inserted id is already
            // in nativeId when the key is formatted.
            saveNatal();
            // Key of last name, first name, date and id, for example "A:B:19850307:12", stored
            // under "natif" in the shared preferences.
            String natifKey = String.format(Locale.ENGLISH, "%s:%s:%d%02d%02d:%d", lastName, firstName, year, month, day, nativeId);
            prefsEditor.putString("natif", natifKey);
            prefsEditor.apply();
            Intent intent = new Intent();
            intent.putExtra("nom", lastName);
            intent.putExtra("prenom", firstName);
            intent.putExtra("date_naissance", birthDateText);
            intent.putExtra("sexe", gender);
            intent.putExtra("type_natif", nativeType);
            intent.putExtra("id", nativeId);

            intent.putExtra("returnCode", 1);
            // From API 26 on, removes the read and write URI grant flags from the result intent
            // before it is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            setResult(RESULT_OK, intent);
            finish();

        } else if (userCount > 0) // abandon de la saisie dans le cas ou il n'y a au moins 1 natif
        {
            // A cancel result: empty name, first name, date and gender with id -1, so the caller
            // receives no entered native.
            Intent intent = new Intent();
            intent.putExtra("nom", "");
            intent.putExtra("prenom", "");
            intent.putExtra("date_naissance", "");
            intent.putExtra("sexe", "");
            intent.putExtra("type_natif", nativeType);
            intent.putExtra("id", -1);
            intent.putExtra("returnCode", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            setResult(RESULT_OK, intent);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Restores only values that were actually saved; empty strings and non-positive numbers leave
     * the defaults set in onCreate or the prefill in place.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which then selects the first entry of
        // FormState.values().
        int stateOrdinal = savedInstanceState.getInt("formulaire");
        int[] formStates = FormState.values();
        formState = formStates[stateOrdinal];
        String savedLastName = savedInstanceState.getString("nom");
        if ((savedLastName != null) && (savedLastName.length() > 0)) {
            lastName = savedLastName;
            lastNameEdit.setText(savedLastName);
        }
        String savedFirstName = savedInstanceState.getString("prenom");
        if ((savedFirstName != null) && (savedFirstName.length() > 0)) {
            firstName = savedFirstName;
            firstNameEdit.setText(savedFirstName);
        }
        String savedGender = savedInstanceState.getString("sexe");
        if ((savedGender != null) && (savedGender.length() > 0)) {
            gender = savedGender;
            genderGroup = findViewById(R.id.Genre);

            if (gender.compareTo("F") == 0)
                genderGroup.check(R.id.radio_feminin);
            else genderGroup.check(R.id.radio_masculin);
        }
        // Only positive numbers are restored, so a saved 0 or -1 keeps the current value; the date
        // fields are rewritten only when day, month and year are all positive.
        int savedNumber = savedInstanceState.getInt("J");
        if (savedNumber > 0) day = savedNumber;
        savedNumber = savedInstanceState.getInt("M");
        if (savedNumber > 0) month = savedNumber;
        savedNumber = savedInstanceState.getInt("A");
        if (savedNumber > 0) year = savedNumber;
        if ((day > 0) && (month > 0) && (year > 0)) {
            dayEdit.setText(String.format(Locale.FRENCH, "%02d", day));
            monthEdit.setText(String.format(Locale.FRENCH, "%02d", month));
            yearEdit.setText(String.format(Locale.FRENCH, "%02d", year));
        }


        savedNumber = savedInstanceState.getInt("HE");
        if (savedNumber > 0) hour = savedNumber;
        savedNumber = savedInstanceState.getInt("MI");
        if (savedNumber > 0) minute = savedNumber;
        // The time fields are rewritten when either part is positive, so 9:00 shows as "09" and
        // "00".
        if ((hour > 0) || (minute > 0)) {
            hourEdit.setText(String.format(Locale.FRENCH, "%02d", hour));
            minuteEdit.setText(String.format(Locale.FRENCH, "%02d", minute));
        }
        String savedCountry = savedInstanceState.getString("pays");
        if ((savedCountry != null) && (savedCountry.length() > 0)) {
            countryName = savedCountry;
            // The country code is read only together with a non-empty country name; otherwise it
            // keeps its previous value, which is "" from onCreate.
            countryCode = savedInstanceState.getString("code_pays");
            countryField.setText(countryName);

        }
        withState = savedInstanceState.getBoolean("avec_etat");
        String savedPlace = savedInstanceState.getString("etat");
        if ((savedPlace != null) && (savedPlace.length() > 0)) {
            stateName = savedPlace;
            stateField.setText(savedPlace);
            stateCode = savedInstanceState.getString("code_etat");
            // With a saved state, France shows the department field holding only the code, and
            // other countries show the state field holding the name.
            if (countryCode.compareTo("FR") == 0) {
                // affichage liste deparmements
                TextView label = findViewById(R.id.dept_naissance);
                label.setVisibility(View.VISIBLE);
                // set label country
                label = findViewById(R.id.info_pays);
                label.setText(getText(R.string.info_geo2).toString());
                deptField.setVisibility(View.VISIBLE);
                deptField.setText(stateCode);
            } else {
                // show label state
                TextView label = findViewById(R.id.etat_naissance);
                label.setVisibility(View.VISIBLE);
                // set label country
                label = findViewById(R.id.info_pays);
                label.setText(getText(R.string.info_geo).toString());
                // show edit text state
                stateField = findViewById(R.id.etat);
                stateField.setVisibility(View.VISIBLE);
                stateField.setText(stateName);
            }
        } else {
            // With a state required but none saved, the state list is reloaded and the method
            // returns early, so the city is not restored.
            if (withState) {
                setupDeptList();
                return;
            }
        }

        // A saved city is put back as text; without one, the city suggestions are reloaded for the
        // restored country and state.
        savedPlace = savedInstanceState.getString("ville");
        if ((savedPlace != null) && (savedPlace.length() > 0)) {
            cityName = savedPlace;
            cityField.setText(cityName);
        } else // setup liste ville
        {
            setupCityList();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes every key that onRestoreInstanceState reads, plus the id; FormState.ordinal turns
        // formState into the index that the restore looks up again.
        if (formState != 1) {
            savedInstanceState.putInt("formulaire", FormState.ordinal(formState));
            savedInstanceState.putString("nom", lastName);
            savedInstanceState.putString("prenom", firstName);
            savedInstanceState.putString("sexe", gender);
            savedInstanceState.putInt("J", day);
            savedInstanceState.putInt("M", month);
            savedInstanceState.putInt("A", year);
            savedInstanceState.putInt("HE", hour);
            savedInstanceState.putInt("MI", minute);
            savedInstanceState.putString("pays", countryName);
            savedInstanceState.putString("code_pays", countryCode);
            savedInstanceState.putBoolean("avec_etat", withState);
            savedInstanceState.putString("etat", stateName);
            savedInstanceState.putString("code_etat", stateCode);
            savedInstanceState.putString("ville", cityName);
            savedInstanceState.putLong("id", nativeId);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows msg in a dialog built from R.layout.dialog, with the uppercased app name in the title.
     * The remove button is hidden, and the close button is given the dialog through ClickHandler
     * mode 2.
     */
    public final void showError(String msg)
    {
        // set title
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String title = getResources().getString(R.string.app_name).toUpperCase(Locale.getDefault());
        alertDialogBuilder.setTitle(title + " " + "(V. Sirius.117)");
        // The temporary LinearLayout only gives the inflated view its layout parameters, since it
        // is inflated with attachToRoot false.
        LinearLayout tempLayout = new LinearLayout(appContext);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog, tempLayout, false);

        // set the custom layout
        alertDialogBuilder.setView(layout);

        TextView text = layout.findViewById(R.id.dialog_message);
        text.setText(msg);

        Button button = layout.findViewById(R.id.id_bt_remove);
        button.setVisibility(View.GONE);
        // The dialog must be created before the close button is wired, because the click handler
        // needs the dialog instance.
        final Dialog alertDialog = alertDialogBuilder.create();
        button = layout.findViewById(R.id.id_bt_fermer);
        button.setOnClickListener(new ClickHandler(2, alertDialog));
        alertDialog.show();
    }

    /**
     * Sets the hour field's background from a color resource id, using the theme-aware getColor
     * from API 23 and the single-argument form below that.
     */
    public final void setHourBackground(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.heure).setBackgroundColor(getResources().getColor(id, appContext.getTheme()));
        } else findViewById(R.id.heure).setBackgroundColor(getResources().getColor(id));
    }

    /**
     * Shows the field for the current country and loads its state list into the shared adapter.
     * France gets the department field with SuggestionClickListener mode 1; any other country gets
     * the state field with CityItemClickListener mode 1. Suggestions appear after one character.
     */
    public final void setupDeptList() {

        if (countryCode.compareTo("FR") == 0) {
            TextView label = findViewById(R.id.dept_naissance);
            label.setVisibility(View.VISIBLE);

            // set label country
            label = findViewById(R.id.info_pays);
            label.setText(getText(R.string.info_geo2).toString());
            deptField.setVisibility(View.VISIBLE);
            deptField.requestFocus();
            // The repository is recreated here if missing; the non-French branch below uses it
            // without this check.
            if (geoRepository == null) geoRepository = new GeoRepository(appContext, language);
            ArrayList list_departement = geoRepository.listStates(countryCode);
            // The first call creates the adapter from the list; later calls clear it and add each
            // name, then attach it to the field again.
            if (stateAdapter == null) {
                stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list_departement);
                deptField.setAdapter(stateAdapter);
            } else {
                stateAdapter.clear();
                for (int i = 0; i < list_departement.size(); i++)
                    stateAdapter.add((String) list_departement.get(i));
                stateAdapter.setNotifyOnChange(true);
                deptField.setAdapter(stateAdapter);
            }
            deptField.setThreshold(1);
            deptField.requestFocus();
            deptField.setOnItemClickListener(new SuggestionClickListener(this, 1));

        } else {
            TextView label = findViewById(R.id.etat_naissance);
            label.setVisibility(View.VISIBLE);

            // set label country
            label = findViewById(R.id.info_pays);
            label.setText(getText(R.string.info_geo).toString());

            // show edit text state
            stateField = findViewById(R.id.etat);
            stateField.setVisibility(View.VISIBLE);
            stateField.setFocusable(true);
            // The same shared adapter is refilled with this country's states, so switching between
            // France and another country reuses one adapter instance.
            ArrayList stateNames = geoRepository.listStates(countryCode);
            if (stateAdapter == null) {
                stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stateNames);
                stateField.setAdapter(stateAdapter);
            } else {
                stateAdapter.clear();
                for (int i = 0; i < stateNames.size(); i++)
                    stateAdapter.add((String) stateNames.get(i));
                stateAdapter.setNotifyOnChange(true);
                stateField.setAdapter(stateAdapter);
            }
            stateField.setThreshold(1);
            stateField.requestFocus();
            stateField.setOnItemClickListener(new CityItemClickListener(this, 1));
        }
    }

    /**
     * Loads the city names for countryCode and stateCode into the city field's suggestions, which
     * appear after two characters.
     */
    public final void setupCityList() {
        // First load: a null or empty result leaves cityList null, so the next call takes this
        // branch again; only a non-empty list sets the adapter, the threshold and the item
        // listener.
        if (cityList == null) {
            cityList = GeoRepository.listCities(this, countryCode, stateCode);
            if ((cityList != null) && (!cityList.isEmpty()))
            {
                if (cityAdapter == null) {
                    cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList);
                    cityField.setAdapter(cityAdapter);
                } else {

                    cityAdapter.clear();
                    for (int i = 0; i < cityList.size(); i++)
                        cityAdapter.add((String) cityList.get(i));
                    cityAdapter.setNotifyOnChange(true);
                }
                cityField.setThreshold(2);
                cityField.setOnItemClickListener(new SuggestionClickListener(this, 0));

            } else cityList = null;
        } else // for if cityList != null
        {
            // Later loads refill the existing adapter in place; the threshold and listener already
            // set on the first load stay in effect.
            cityList = GeoRepository.listCities(this, countryCode, stateCode);
            if (cityAdapter == null) {
                cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList);
                cityField.setAdapter(cityAdapter);
            } else {
                cityAdapter.clear();
                for (int i = 0; i < cityList.size(); i++)
                    cityAdapter.add((String) cityList.get(i));
                cityAdapter.setNotifyOnChange(true);
            }

        }
    }

    /**
     * Sauvegarde du natif
     */
    public final void saveNatal() {
        // Builds a User from the form fields. The date is formatted as year-month-day with dashes
        // (1985-03-07), and it is kept in birthDateText for the result intent. The time is four
        // digits, so 9:30 becomes "0930".
        User user = new User();
        user.lastName = lastName;
        user.firstName = firstName;
        user.gender = gender;
        user.unknownTime = noTimeCheckBox.isChecked();
        user.birthDate = birthDateText = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
        user.birthTime = String.format(Locale.ENGLISH, "%02d%02d", hour, minute);
        user.latitude = latitude;
        user.longitude = longitude;
        user.utcOffset = utcOffset;
        user.summerOffset = summerOffset;
        user.dstRule = dstRule;
        user.country = countryName;
        user.countryCode = countryCode;
        user.stateCode = stateCode;
        user.state = stateName;
        user.city = cityName;
        // A new entry is inserted and its returned id is kept in nativeId, so a second save
        // updates that record instead of inserting another one.
        if (nativeId == 0) {
            nativeId = user.insert(appContext);
        } else {
            // si c'est une mise a jour
            user.id = nativeId;
            user.update(appContext);
        }
    }


}
