/*
 * Lets the user enter or edit a person's name, gender, birth date, birth time and birth place,
 * checks the entries, stores them as a User and returns a summary to the calling activity.
 * onCreate reads the intent extras and, when an id is passed, fills the form from a stored User
 * (type 1) or Notoriety (type 2); it then wires the listeners and the country suggestions. The
 * listeners are built with this activity, so they can read and set its public fields.
 * setupStateSuggestions and setupCitySuggestions refill the autocomplete lists from GeoRepository
 * using countryCode and stateCode. On back, validateForm, the offset computation, saveRecord and
 * setResult run in that order, and the two instance-state methods carry the same fields across
 * recreation.
 */
package online.dalvalor.atelier;

import forms.FormState;

import app.user.User;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.ActionClickListener;
import app.listeners.CoordonneesItemClickListener;
import app.listeners.CoordonneesFocusListener;
import app.listeners.CoordonneesTimeFocusListener;
import app.listeners.ClickHandler;
import app.listeners.ItemClickHandler;
import app.listeners.CheckedChangeHandler;


import app.calc.GeoRepository;

import app.params.Notoriety;

/**
 * validateForm reads the two names and the unknown-time box from their widgets; every other value
 * it checks, and everything saveRecord stores, comes from the public fields below, so a field must
 * change whenever its widget does.
 */
public class Coordonnees extends Activity {
	public Context appContext;	
	/**
	 * Birth place coordinates, taken from the stored record in onCreate and replaced by geoData's
	 * values when validateForm resolves the city.
	 */
	public double latitude, longitude;
	/**
	 * Taken from the stored record in onCreate, or from geoData.fixedOffset and variableOffset in
	 * onBackPressed, then copied into the User by saveRecord.
	 */
	public double utcOffset;
	public double summerOffset;
	public String dstRule;
	/**
	 * hour and minute are -1 when a stored birth time is not four characters long; saveRecord
	 * clamps negatives to 0 before formatting.
	 */
	public int hour;
	public int minute;
	/**
	 * day, month and year start at 0, and validateForm rejects the form while any of them is still
	 * 0.
	 */
	public int day;
	public int month;
	public int year;
	public EditText dateField;
	public EditText timeField;
	public EditText firstNameField;
	public EditText lastNameField;
	public String firstName;
	public String lastName;
	/**
	 * Set false in onCreate and read back from saved state; when true, validateForm requires a
	 * state name or code.
	 */
	public Boolean withState;
	public String stateCode;	
	public String countryCode;	
	public String sex;
	public String cityName;
	public String countryName;
	public String stateName;
	public AutoCompleteTextView countryInput;
	public AutoCompleteTextView cityInput;
	public AutoCompleteTextView stateInput;
	public AutoCompleteTextView departmentInput;
	/**
	 * loaded is 1 only while onCreate copies a stored record into the widgets and is 0 again
	 * before onCreate ends; language defaults to 1 and is passed to GeoRepository for the place
	 * lists.
	 */
	public int loaded, language;	
	/**
	 * From the type_natif extra: 1 loads a User, 2 a Notoriety, and any other value leaves the
	 * form empty.
	 */
	public int natifType;
	public String birthDate;
	public RadioGroup genderGroup;
	public ArrayAdapter<String> cityNamesAdapter;
	public ArrayAdapter<String> stateAdapter;
	public String[] countryList;
	public Button okButton;
	public GeoRepository geoData;
	/**
	 * Editor for the app's private preferences, used for the update_geo marker and for the natif
	 * key written on back.
	 */
	public SharedPreferences.Editor tinyEditor;
	/**
	 * 0 means a new record: saveRecord then inserts and keeps the returned id; any other value
	 * makes it update the row with this id.
	 */
	public long recordId;
	public final static int INIT = 0x00;

	/**
	 * Set to 1 in onCreate; onSaveInstanceState writes no form data while it is 1.
	 */
	public int formState;
	/**
	 * Number of stored users, read once in onCreate; 0 shows the policy message and selects the
	 * saving branch of onBackPressed.
	 */
	public int userCount;	
	
	/**
	 * Stays null until setupCitySuggestions gets a non-empty list; whether it is null selects the
	 * branch in that method.
	 */
	public ArrayList<String> cityList;
	public CheckBox unknownTimeBox;
	
	/**
	 * Shows msg in a dialog inflated from R.layout.dialog and titled with the app name upper-cased
	 * in the default locale; the close button gets an ActionClickListener built with code 3 and
	 * the dialog.
	 */
	public final void showMessage(String msg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		String titleText = getResources().getString(R.string.app_name).toUpperCase(Locale.getDefault()) + " (V. Sirius.117)";
		alertBuilder.setTitle(titleText);
		LayoutInflater dialogInflater = getLayoutInflater();
		// Inflating against a throwaway LinearLayout with attachToRoot false gives the view layout
		// parameters without adding it to a parent; the dialog then takes the view through
		// setView.
		View dialogView = dialogInflater.inflate(R.layout.dialog, new LinearLayout(appContext), false);
		alertBuilder.setView(dialogView);
		TextView messageText = dialogView.findViewById(R.id.dialog_message);
		messageText.setText(msg);
		AlertDialog alertDialog = alertBuilder.create();
		
		Button closeButton = dialogView.findViewById(R.id.id_bt_fermer);
		closeButton.setOnClickListener(new ActionClickListener(3, alertDialog));
		
		alertDialog.show();		
	}
	
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    formState = 1;
	    setContentView(R.layout.coordonnees);
	    appContext = getApplicationContext();
	    
	    recordId = 0;	    
	    loaded = 0;
	    cityNamesAdapter = null;
	    stateAdapter = null;
	    unknownTimeBox = findViewById(R.id.nodob);	    
	    withState = false;
	    	    
	    Intent intentData = getIntent();
		// The lg extra is read only when an id_user extra is present, so a new entry always uses
		// language 1.
		if ( intentData.hasExtra("id_user") ) {
			language = intentData.getIntExtra("lg", 1);					
		} else {
			language = 1;
		}		

	    if ( intentData.hasExtra("id_user") )
	    	recordId = intentData.getLongExtra("id_user", 0L);
		
	    natifType = intentData.getIntExtra("type_natif", 0);		

	    // TinyDB
	    SharedPreferences tinyDb = getSharedPreferences("online.dalvalor.atelier.prefs", MODE_PRIVATE);

	    // Editor for tinyDB
	    tinyEditor = tinyDb.edit();
	    			    		    	
	    dateField = findViewById(R.id.date);
	    timeField = findViewById(R.id.heure);
	    firstNameField = findViewById(R.id.prenom);
	    lastNameField = (EditText)findViewById(R.id.nom);
		    
	    countryInput = findViewById(R.id.pays);
	    cityInput = findViewById(R.id.ville);
	    departmentInput = findViewById(R.id.dept);
	    stateInput = findViewById(R.id.etat);
	    stateCode = "";
	    countryCode = "";
		sex = "";
		cityName = "";
		stateName = "";
		countryName = "";
		firstName = "";
		lastName = "";
		minute = 0;
	    hour = 0;
	    month = 0;
	    day = 0;	    
	    year = 0;
	    userCount = User.countUsers(this);
	    geoData = new GeoRepository(this, language);
	    	    	    
	    // A marker below 2 makes GeoRepository delete its database files, and the marker is then
	    // stored as 3, so later launches skip the deletion.
	    if ( tinyDb.getInt("update_geo", 0) < 2 ) {
	    	geoData.deleteDatabaseFiles();	    	
	    	tinyEditor.putInt("update_geo", 3);
	    	tinyEditor.apply();
	    }
	    
	    genderGroup = findViewById(R.id.Genre);
	    // Each listener gets this activity and an int code; the same listener classes are reused
	    // with other codes for other fields.
	    genderGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
	    dateField.setOnFocusChangeListener(new CoordonneesFocusListener(this, 0));
	    timeField.setOnFocusChangeListener(new CoordonneesTimeFocusListener(this, 0));
	    unknownTimeBox.setOnClickListener(new ActionClickListener(2, this));	    		
		// An id of 0 opens an empty form with the soft keyboard forced up; a positive id fills the
		// form from the record type named by natifType; a negative id leaves the form empty.
		if ( recordId == 0 ) {
			// Afficher le clavier Android
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMgr.showSoftInput(unknownTimeBox, InputMethodManager.SHOW_FORCED);	        			
		} else if ( recordId > 0 ) {
			if ( natifType == 1 ) {
				User dbUser = User.findById(appContext, recordId);
				// If no User is found the form stays empty, but recordId stays positive, so
				// saveRecord would update that id.
				if ( dbUser != null ) {
					loaded = 1;
					firstNameField.setText(dbUser.firstName);
					lastNameField.setText(dbUser.lastName);
					// A null gender is treated as H, which checks the masculine button; only F
					// checks the feminine one.
					if ( dbUser.gender == null )
						dbUser.gender = "H";
			    	if ( dbUser.gender.length() > 0  ) {
			    		genderGroup = findViewById(R.id.Genre);
			    		if ( dbUser.gender.compareTo("F") == 0 )
			    			genderGroup.check(R.id.radio_feminin);
			    		else
			    			genderGroup.check(R.id.radio_masculin);
			    	}
                    // Stored dates are yyyy-MM-dd and times HHmm: 1985-07-14 gives day 14, month 7
                    // and year 1985, and 0930 gives hour 9 and minute 30. A date of 8 or 9
                    // characters leaves day at 0, and a time that is not 4 long gives -1 for both
                    // parts.
                    day = dbUser.birthDate.length() == 10
                            ? User.parseIntOrZero(dbUser.birthDate.substring(8, 10)) : 0;
					month = dbUser.birthDate.length() >= 8
                            ? User.parseIntOrZero(dbUser.birthDate.substring(5, 7)) : 0;
					year = dbUser.birthDate.length() >= 8
                            ? User.parseIntOrZero(dbUser.birthDate.substring(0, 4)) : 0;
					hour = dbUser.birthTime.length() == 4
                            ? User.parseIntOrZero(dbUser.birthTime.substring(0, 2)) : -1;
					minute = dbUser.birthTime.length() == 4
                            ? User.parseIntOrZero(dbUser.birthTime.substring(2, 4)) : -1;
					dateField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month, year));
					// An unknown time disables the time field and ticks the box instead of showing
					// a time, so hour and minute can stay -1 here.
					if ( dbUser.unknownTime ) {
						timeField.setEnabled(false);
						unknownTimeBox.setChecked(true);
					} else {
						timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
					}
					if ( dbUser.country.length() > 0 ) {
						countryName = dbUser.country;
						countryInput.setText(countryName);
						countryCode = dbUser.countryCode;
					    // A stored state name or code shows the state row. FR uses the department
					    // field, with code and name joined by a space; other countries use the
					    // state field with the name only. In both cases the text, stateCode and
					    // stateName are set only when both the code and the name are present.
					    if ( dbUser.state.length() > 0 || dbUser.stateCode.length() > 0 ) {
					    	if ( dbUser.countryCode.compareTo("FR") == 0 ) {
					    		findViewById(R.id.dept_naissance).setVisibility(View.VISIBLE);
					    		departmentInput.setVisibility(View.VISIBLE);	
					    		((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo2).toString());
					    		if ( dbUser.stateCode.length() > 0 && dbUser.state.length() > 0 ) {
					    			departmentInput.setText(String.format(Locale.ENGLISH, "%s %s", dbUser.stateCode, dbUser.state));
					    			stateCode = dbUser.stateCode;
					    			stateName = dbUser.state;
					    		}
					    	} else {					    		
					    		findViewById(R.id.etat_naissance).setVisibility(View.VISIBLE);
					    		stateInput.setVisibility(View.VISIBLE);
					    		((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo).toString());
					    		if ( dbUser.stateCode.length() > 0 && dbUser.state.length() > 0 ) {
					    			stateInput.setText(dbUser.state);
					    			stateCode = dbUser.stateCode;
					    			stateName = dbUser.state;
					    		}
					    	}
					    	
							// Name of State
							setupStateSuggestions();
					    }													
					    // With a stored city the place is complete, so the OK button is shown, the
					    // keyboard is hidden and the cities for the stored country and state are
					    // loaded.
					    if ( dbUser.city.length() > 0 ) {
					    	cityInput.setText(dbUser.city);
					    	cityName = dbUser.city;
					    	latitude = dbUser.latitude;
					    	longitude = dbUser.longitude;
					    	// The place fields of the stored User fill the form's fields of the same names.
					    	dstRule = dbUser.dstRule;
					    	utcOffset = dbUser.utcOffset;
					    	summerOffset = dbUser.summerOffset;
					    	
					    	okButton = findViewById(R.id.button_ok);
				    		okButton.setVisibility(View.VISIBLE);
				    		
				    		hideKeyboard();
				    		
							// Name of Ville by main country
				    		setupCitySuggestions();
					    }	
					}
					// loaded returns to 0 whether or not the record had a place.
					loaded = 0;
				}			
			} else if ( natifType == 2 ) {
		        // Same filling steps as the User branch, using Notoriety.parseIntSafe for the
		        // numbers; for states outside FR the info_pays text is left unchanged.
		        Notoriety notoriety = Notoriety.loadById(this, recordId);
				loaded = 1;
				firstNameField.setText(notoriety.firstName);
				lastNameField.setText(notoriety.lastName);
				if ( notoriety.sex == null )
					notoriety.sex = "H";
		    	if ( notoriety.sex.length() > 0  ) {
		    		genderGroup = findViewById(R.id.Genre);
		    		if ( notoriety.sex.compareTo("F") == 0 )
		    			genderGroup.check(R.id.radio_feminin);
		    		else
		    			genderGroup.check(R.id.radio_masculin);
		    	}
		    	day = notoriety.birthDate.length() == 10 ? Notoriety.parseIntSafe(notoriety.birthDate.substring(8, 10)) : 0;
				month = notoriety.birthDate.length() >= 8 ? Notoriety.parseIntSafe(notoriety.birthDate.substring(5, 7)) : 0;
				year = notoriety.birthDate.length() >= 8 ? Notoriety.parseIntSafe(notoriety.birthDate.substring(0, 4)) : 0;
				hour = notoriety.birthTime.length() == 4 ? Notoriety.parseIntSafe(notoriety.birthTime.substring(0, 2)) : -1;
				minute = notoriety.birthTime.length() == 4 ? Notoriety.parseIntSafe(notoriety.birthTime.substring(2, 4)) : -1;
				dateField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month, year));
				if ( notoriety.unknownTime ) {
					timeField.setEnabled(false);
					unknownTimeBox.setChecked(true);
				} else {
					timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
				}
				if ( notoriety.country.length() > 0 ) {
					countryName = notoriety.country;
					countryInput.setText(countryName);
					countryCode = notoriety.countryCode;
				    if ( notoriety.state.length() > 0 || notoriety.stateCode.length() > 0 ) {
				    	if ( notoriety.countryCode.compareTo("FR") == 0 ) {
				    		findViewById(R.id.dept_naissance).setVisibility(View.VISIBLE);
				    		departmentInput.setVisibility(View.VISIBLE);
				    		((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo2).toString());
				    		if ( notoriety.stateCode.length() > 0 && notoriety.state.length() > 0 ) {
				    			departmentInput.setText(String.format(Locale.ENGLISH, "%s %s", notoriety.stateCode, notoriety.state));
				    			stateCode = notoriety.stateCode;
				    			stateName = notoriety.state;
				    		}
				    	} else {						    		
				    		findViewById(R.id.etat_naissance).setVisibility(View.VISIBLE);
				    		stateInput.setVisibility(View.VISIBLE);
				    		if ( notoriety.stateCode.length() > 0 && notoriety.state.length() > 0 ) {
				    			stateInput.setText(notoriety.state);
				    			stateCode = notoriety.stateCode;
				    			stateName = notoriety.state;
				    		}
				    	}

						// Name of State
						setupStateSuggestions();
				    }													
				    if ( notoriety.city.length() > 0 ) {
				    	cityInput.setText(notoriety.city);
				    	cityName = notoriety.city;
				    	latitude = notoriety.latitude;
				    	longitude = notoriety.longitude;
				    	// Notoriety keeps the place under the same field names.
				    	dstRule = notoriety.dstRule;
				    	utcOffset = notoriety.utcOffset;
				    	summerOffset = notoriety.summerOffset;					    
				    
				    	okButton = findViewById(R.id.button_ok);
			    		okButton.setVisibility(View.VISIBLE);
			    		
			    		hideKeyboard();
			    		
						// Name of Ville by main country
			    		setupCitySuggestions();
				    }
				}
				loaded = 0;
			}
		}
	    // The OK button is looked up again and gets its ClickHandler (code 0) in every case,
	    // whether or not it was made visible.
	    okButton = findViewById(R.id.button_ok);
	    okButton.setOnClickListener(new ClickHandler(0, this));
	    
	    // Country suggestions appear after one typed character; focus changes and picks go to
	    // listeners with code 1.
	    countryList = GeoRepository.listCountries(this, language);
	    ArrayAdapter<String> countryNames = new ArrayAdapter<String>(this,
	    		android.R.layout.simple_list_item_1,
	    		countryList);

	    // put the adapter to the input
	    countryInput.setAdapter(countryNames);
	    countryInput.setThreshold(1);
	    
	    countryInput.setOnFocusChangeListener(new CoordonneesFocusListener(this, 1));
		countryInput.setOnItemClickListener(new CoordonneesItemClickListener(this, 1));
		
		// With no stored users yet, the policy text is shown over the first screen.
		if ( userCount == 0 )
			showMessage(getText(R.string.policy).toString());	
	}
	
	/**
	 * The keyboard is hidden only if some view has focus, because the window token comes from that
	 * view.
	 */
	public final void hideKeyboard() {
		View view = this.getCurrentFocus();
	    if (view != null) {
	    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }		
	}

	// Ham doi mau background
	public final void setTimeBackground( int colorCode ) {
		// getColor(int, Theme) exists from API 23; older releases use the one-argument form.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )	
			findViewById(R.id.heure).setBackgroundColor(this.getResources().getColor(colorCode, appContext.getTheme()));
		else
			findViewById(R.id.heure).setBackgroundColor(this.getResources().getColor(colorCode));
		
		return;
	}
	
	/**
	 * Fills the state suggestions for countryCode from geoData.listStates. FR uses the department
	 * field with ItemClickHandler code 0, and other countries use the state field with
	 * CoordonneesItemClickListener code 2. Both share stateAdapter, which is created on first use
	 * and later cleared and refilled, so it moves to whichever field the current country needs.
	 */
	public final void setupStateSuggestions() {
		if ( countryCode.compareTo("FR") == 0 ) {			
			findViewById(R.id.dept_naissance).setVisibility(View.VISIBLE);
    		((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo2).toString());
    		departmentInput.setVisibility(View.VISIBLE);
    		departmentInput.requestFocus();
    		
			// Only this FR branch rebuilds geoData when it is null, using the application context.
			if ( geoData == null ) {
	    		geoData = new GeoRepository(appContext, language);
	    	}
			
			ArrayList<String> departmentList = geoData.listStates(countryCode);
			if ( stateAdapter == null ) {
				stateAdapter = new ArrayAdapter<String>(this,
			    android.R.layout.simple_list_item_1,
			    departmentList);

				// put the adapter to the input
				departmentInput.setAdapter(stateAdapter);
			} else {
				// Refilling item by item keeps the same adapter object; setAdapter is called again
				// so the field that is now visible uses it.
				stateAdapter.clear();
		    	for ( int i = 0; i < departmentList.size(); i++ ) {		    		
		    		stateAdapter.add(departmentList.get(i));
		    	}
		    	stateAdapter.setNotifyOnChange(true);
				departmentInput.setAdapter(stateAdapter);
			}
			// One typed character opens the department list.
			departmentInput.setThreshold(1);
			departmentInput.requestFocus();
			departmentInput.setOnItemClickListener(new ItemClickHandler(this, 0));
		} else {			
			findViewById(R.id.etat_naissance).setVisibility(View.VISIBLE);
			stateInput = findViewById(R.id.etat);
    		stateInput.setVisibility(View.VISIBLE);
    		((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo).toString());
    		stateInput.setFocusable(true);
			
    		ArrayList<String> stateNames = geoData.listStates(countryCode);
			if ( stateAdapter == null ) {
				stateAdapter = new ArrayAdapter<String>(this,
			    android.R.layout.simple_list_item_1,
			    stateNames);

				// put the adapter to the input
				stateInput.setAdapter(stateAdapter);
			} else {
				stateAdapter.clear();
		    	for ( int i = 0; i < stateNames.size(); i++ ) {		    		
		    		stateAdapter.add(stateNames.get(i));
		    	}
		    	stateAdapter.setNotifyOnChange(true);
				stateInput.setAdapter(stateAdapter);
			}
			stateInput.setThreshold(1);
			stateInput.requestFocus();			
			stateInput.setOnItemClickListener(new CoordonneesItemClickListener(this, 2));
		}
	}
	
	/**
	 * Loads the cities of countryCode and stateCode from GeoRepository into cityNamesAdapter for
	 * the city field; city suggestions need two typed characters, against one for country and
	 * state.
	 */
	public final void setupCitySuggestions() {
		// On the first call the adapter and the item listener are set only when the list is
		// non-empty. Later calls refill the adapter even with an empty list and do not set the
		// listener again.
		// An empty first list is dropped, so the next call is a first call again.
		if ( cityList == null ) {
			cityList = GeoRepository.listCities(this, countryCode, stateCode);
			if ( cityList != null && cityList.isEmpty() == false ) {
				if ( cityNamesAdapter == null ) {
					cityNamesAdapter = new ArrayAdapter<String>(this,
				    android.R.layout.simple_list_item_1,
				    cityList);

					// put the adapter to the input
					cityInput.setAdapter(cityNamesAdapter);
				} else {
					cityNamesAdapter.clear();
			    	for ( int i = 0; i < cityList.size(); i++ ) {		    		
			    		cityNamesAdapter.add(cityList.get(i));
			    	}
			    	cityNamesAdapter.setNotifyOnChange(true);
				}
				cityInput.setThreshold(2);
				
				cityInput.setOnItemClickListener(new CoordonneesItemClickListener(this, 0));
			} else cityList = null;
		} else {
			cityList = GeoRepository.listCities(this, countryCode, stateCode);
			if ( cityNamesAdapter == null ) {
				cityNamesAdapter = new ArrayAdapter<String>(this,
			    android.R.layout.simple_list_item_1,
			    cityList);

				// put the adapter to the input
				cityInput.setAdapter(cityNamesAdapter);
			} else {
				cityNamesAdapter.clear();
		    	for ( int i = 0; i < cityList.size(); i++ ) {		    		
		    		cityNamesAdapter.add(cityList.get(i));
		    	}
		    	cityNamesAdapter.setNotifyOnChange(true);
			}
		}
	}
	
	/**
	 * Copies the form fields into a new User, then inserts or updates it. birthDate is built as
	 * yyyy-MM-dd and kept in the field for the result intent. The time is HHmm with negatives
	 * clamped, so hour -1 and minute -1 give 0000, and 9:05 gives 0905.
	 */
	public final void saveRecord() {	
		User natif = new User();
		natif.lastName = lastName;
		natif.firstName = firstName;
		natif.gender = sex;
		natif.unknownTime = unknownTimeBox.isChecked();
		birthDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
		natif.birthDate = birthDate;
		natif.birthTime = String.format(Locale.ENGLISH, "%02d%02d", Math.max(hour, 0), Math.max(minute, 0));
		natif.latitude = latitude;
		natif.longitude = longitude;
		natif.utcOffset = utcOffset;
		natif.summerOffset = summerOffset;
		natif.dstRule = dstRule;
		natif.country = countryName;
		natif.countryCode = countryCode;
		natif.stateCode = stateCode;	
		natif.state = stateName;
		natif.city = cityName;							
		// An insert stores the returned id in recordId, so a second save of the same form updates
		// the row instead of inserting again.
		if ( recordId == 0 ) {		
			recordId = natif.insert(appContext);
		} else {
			natif.id = recordId;
			natif.update(appContext);
		}
	}	
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing its message and,
	 * except for gender, focusing the field at fault. The last name is upper-cased in the default
	 * locale before it is kept.
	 */
	public final boolean validateForm() {
		lastName = lastNameField.getText().toString(); 
		if ( lastName.length() == 0 ) {
		    showMessage(getText(R.string.err_nom).toString());		    
		    lastNameField.requestFocus();
		    return false;
		}
		lastName = lastName.toUpperCase(Locale.getDefault());
				
		firstName = firstNameField.getText().toString();
		if ( firstName.length() == 0 ) {				
		    showMessage(getText(R.string.err_prenom).toString());				    				
		    firstNameField.requestFocus();
		    return false;
		}
	    	    
	    // Gender is chosen with the radio group, so no field gets focus on this error.
	    if ( sex.length() == 0 ) {
	    	showMessage(getText(R.string.err_genre).toString());	    
		    return false;
	    }
	    	    
	    if ( day == 0 || month == 0 || year == 0 ) {			        
		    showMessage(getText(R.string.err_date).toString());		    		    
		    dateField.requestFocus();
		    return false;
	    }
	    //  Kiem tra gio sinh
		if ( ( hour == 0 && minute == 0 ) && !unknownTimeBox.isChecked() ) {
            showMessage(getText(R.string.err_heure).toString());
            timeField.requestFocus();
            return false;
        }
        if ( countryName.length() == 0 || countryCode.length() == 0 ) {
            showMessage(getText(R.string.err_pays).toString());
            countryInput.requestFocus();
            return false;
        }
        if ( withState ) {
            // When a state is required, either a name or a code is enough.
            if ( stateName.length() == 0 && stateCode.length() == 0 ) {
                showMessage(getText(R.string.err_etat).toString());
                stateInput.requestFocus();
                return false;
            }
        }
        if ( cityName.length() == 0 ) {
            showMessage(getText(R.string.err_ville).toString());
            cityInput.requestFocus();
            return false;
        }
        // The city must resolve against the chosen country and state codes. On success only
        // dstRule, latitude and longitude are refreshed; utcOffset and summerOffset keep their earlier
        // values.
        boolean ok = geoData.loadCity(countryCode, stateCode, cityName);
        if ( !ok ) {
            showMessage(getText(R.string.err_geo).toString());
            cityInput.requestFocus();
            return false;
        }
        dstRule = geoData.dstRule;
        latitude = geoData.latitude;
        longitude = geoData.longitude;
	    return true;
	}
	
	/**
	 * Back saves only when natifType is 1 and no user is stored yet. With users stored it returns
	 * an empty result with id -1. With no users and another type the press does nothing, so the
	 * screen stays open.
	 */
	@Override
	public final void onBackPressed() {
		if ( natifType == 1 && userCount == 0 ) {
			if ( !validateForm() )
				return;
			// The offset is computed from the date and hour as yyyyMMddHH, e.g. 14 July 1985 at 9
			// gives 1985071409, together with the dstRule and longitude just refreshed by
			// validateForm.
			geoData.computeOffset(dstRule, String.format(Locale.ENGLISH, "%d%02d%02d%02d", year, month, day, hour), longitude);
			utcOffset = geoData.fixedOffset;
			summerOffset = geoData.variableOffset;

			// The preference value is lastName:firstName:yyyyMMdd:recordId. It is written before
			// saveRecord, so for a new record it ends in :19850714:0 for a 14 July 1985 birth.
			String userKey = String.format(Locale.ENGLISH, "%s:%s:%d%02d%02d:%d",
					lastName, firstName, year, month, day, recordId);
			tinyEditor.putString("natif", userKey);
	    	tinyEditor.apply();

	    	saveRecord();
		    	
		    // The result carries the saved values and the id that saveRecord produced; returnCode
		    // 1 is set in both branches.
		    Intent returnIntent = new Intent();			
			returnIntent.putExtra("nom", lastName);
			returnIntent.putExtra("prenom", firstName);
			returnIntent.putExtra("date_naissance", birthDate);		
	    	returnIntent.putExtra("sexe", sex);
	    	returnIntent.putExtra("type_natif",  natifType);
	    	returnIntent.putExtra("id", recordId);
	    	
	    	// Result code for the calling activity
	    	returnIntent.putExtra("returnCode", 1);
	    	
	    	// Intent.removeFlags exists only from API 26, hence the version check before the URI
	    	// grant flags are cleared.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    		returnIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    	}
	    	setResult(Activity.RESULT_OK, returnIntent);
	    	finish();
		} else {
			// Blank strings and id -1 are returned in place of a saved person; finish and then
			// super.onBackPressed both run.
			if ( userCount > 0 ) {			
				Intent returnIntent = new Intent();
				returnIntent.putExtra("nom", "");
				returnIntent.putExtra("prenom", "");
				returnIntent.putExtra("date_naissance", "");
				returnIntent.putExtra("sexe", "");
		    	returnIntent.putExtra("type_natif",  natifType);
		    	returnIntent.putExtra("id", -1);
		    	
		    	// Result code for the calling activity
		    	returnIntent.putExtra("returnCode", 1);
		    	
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    		returnIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    	}
		    	setResult(Activity.RESULT_OK, returnIntent);
		    	
		    	finish();
				
				super.onBackPressed();
			}
		}
		
		return;
	}
	
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
	  // Only non-empty strings and positive numbers are restored, so a saved hour or minute of 0
	  // keeps the 0 set in onCreate.
	  super.onRestoreInstanceState(savedInstanceState);
	  // The saved code indexes FormState.values(). A missing "formulaire" key reads as 0, so
	  // index 0 is used.
	  formState = FormState.values()[savedInstanceState.getInt("formulaire")];
	  String data = savedInstanceState.getString("nom");
	  if ( data != null && data.length() > 0 ) {
		  lastName = data;
		  lastNameField.setText(data);
	  }
	  data = savedInstanceState.getString("prenom");
	  if ( data != null && data.length() > 0 ) {
		  firstName = data;
		  firstNameField.setText(data);
	  } 
	  data = savedInstanceState.getString("sexe");
	  if ( data != null && data.length() > 0 ) {
		  sex = data;
		  genderGroup = findViewById(R.id.Genre);
		  if ( sex.compareTo("F") == 0 )
			  genderGroup.check(R.id.radio_feminin);
		  else
			  genderGroup.check(R.id.radio_masculin);
	  }	  
	  int iData = savedInstanceState.getInt("J");
	  if ( iData > 0 )
		  day = iData;
	  iData = savedInstanceState.getInt("M");
	  if ( iData > 0 )
		  month = iData;
	  iData = savedInstanceState.getInt("A");
	  if ( iData > 0 )
		  year = iData;
	  // The date field is filled only when all three parts are positive; the time field is filled
	  // when either part is, so 00:30 is shown but 00:00 is not.
	  if ( day > 0 && month > 0 && year > 0 )
		  dateField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month, year));
	  iData = savedInstanceState.getInt("HE");
	  if ( iData > 0 )
		  hour = iData;
	  iData = savedInstanceState.getInt("MI");
	  if ( iData > 0 )
		  minute = iData;
	  if ( hour > 0 || minute > 0 )
		  timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
	  data = savedInstanceState.getString("pays");
	  if ( data != null && data.length() > 0 ) {
		  countryName = data;
		  // code_pays is read only when a country name was saved.
		  countryCode = savedInstanceState.getString("code_pays");
		  countryInput.setText(countryName);
	  }
	  withState = savedInstanceState.getBoolean("avec_etat");
	  data = savedInstanceState.getString("etat");
	  if ( data != null && data.length() > 0 ) {
		  stateName = data;
		  stateInput.setText(stateName);
		  stateCode = savedInstanceState.getString("code_etat");
		  // For FR the department field shows only the code here, while onCreate shows the code
		  // and the name.
		  if ( countryCode.compareTo("FR") == 0 ) {
		      findViewById(R.id.dept_naissance).setVisibility(View.VISIBLE);
		      ((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo2).toString());
		      departmentInput.setVisibility(View.VISIBLE);
		      departmentInput.setText(stateCode);
		    } else {
		      findViewById(R.id.etat_naissance).setVisibility(View.VISIBLE);
		      ((TextView)findViewById(R.id.info_pays)).setText(getText(R.string.info_geo).toString());
		      stateInput = findViewById(R.id.etat);
		      stateInput.setVisibility(View.VISIBLE);
		      stateInput.setText(stateName);
		    }	  
	  } else {
		  // With a state required but none saved, the state list is rebuilt and the method returns
		  // before the city is restored.
		  if ( withState ) {
			  setupStateSuggestions();
			  return;
		  }
	  }
	  data = savedInstanceState.getString("ville");
	  if ( data != null && data.length() > 0 ) {
		  cityName = data;
		  cityInput.setText(cityName);
	  } else {
		  // With no saved city, the city suggestions are loaded for the restored country and
		  // state.
		  setupCitySuggestions();
	  }
	}	  

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {			
		// Writes the fields under the keys that onRestoreInstanceState reads back, plus recordId
		// under id; the form state goes in as FormState.ordinal(formState).
		if ( formState != 1 ) {		
			// Save the form state
			savedInstanceState.putInt("formulaire", FormState.ordinal(formState));
			savedInstanceState.putString("nom", lastName);
			savedInstanceState.putString("prenom", firstName);
			savedInstanceState.putString("sexe", sex);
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
			savedInstanceState.putLong("id", recordId);
		} 
		
		super.onSaveInstanceState(savedInstanceState);
	}
}
