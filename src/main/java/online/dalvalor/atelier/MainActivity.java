/*
 * Runs the main screen: it draws the selected person's chart in a WebView and opens sub-screens,
 * nearly all through one activity-result launcher. onCreate restores preferences (house system,
 * section visibility and order, form type, selected person) and copies orb tables from assets into
 * preferences. It then starts the license check and either asks for a first person or calls
 * loadTechnique. Each sub-screen answers with a "returnCode" extra, and the callback registered in
 * the constructor switches on it to change the selected person, save choices or chain to the next
 * screen, carrying state in fields such as userId, natifType, age and returnYear. loadTechnique
 * turns the person into ChartData with ChartCalculator and into HTML with ChartHtml, and
 * technique.html reads that HTML through JsBridge.
 */
package online.dalvalor.atelier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationMenuCallback;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.almanac.FullLocationEntry;
import callback.ImportFileCallback;
import licensing.LicenseClient;
import licensing.LicenseListener;
import licensing.LicensePolicy;
import licensing.SaltedObfuscator;
import app.listeners.AncienAchatsThread;
import app.listeners.ActionClickListener;
import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.ChartHtml;
import app.listeners.ClickHandler;
import app.listeners.DialogDismissListener;
import app.listeners.ImportExportClickListener;
import app.listeners.PrintAdapterWrapper;
import app.listeners.DispatchListener;
import app.listeners.ResultHandler;
import app.listeners.UserOptionsClickListener;
import app.params.Notoriety;
import app.user.User;
import astro.wheel.SolarReturnEntry;

/**
 * Also acts as the drawer's item listener; onCreate registers it on the navigation view.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
  // Salt for the license obfuscator
  public static final byte[] licenseSalt = {0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Menu ids of the eight house systems, indexed by domificationType minus one, so type 1 is the
   * first id and type 8 the last. onCreate resets any stored type of 0 or above 8 before
   * onCreateOptionsMenu indexes this array, and a house-system click maps its position j back to
   * type j + 1.
   */
  public static final int[] domificationIds = {R.id.id_placidius, R.id.id_campanus, R.id.id_regiomontanus,
      R.id.id_kock, R.id.id_porphyre, R.id.id_morinus, R.id.id_meridien, R.id.id_ms_egale};
  /**
   * Today's date as numbers, parsed once in onCreate and reused for default years, the install-age
   * and license-age checks, last_check stamps and isFutureDate.
   */
  public int todayDay;
  public int todayMonth;
  public int todayYear;
  public ChartCalculator chartCalculator;
  /**
   * Holds the count returned by User.countUsers rather than a license answer. A count of 0 in
   * onCreate marks the app validated and opens the coordinates form instead of drawing a chart.
   */
  public int licenseStatus;
  /**
   * Mirrors the "Valide" preference. LicenseCallback.allow sets it, and so does onCreate when no
   * person is stored. dontAllow clears it for any code other than 291.
   */
  public boolean validated;
  /**
   * The license client is built together with licenseCallback in onCreate, only when a check is
   * due. checkLicense needs both to be set, and onDestroy releases the client when there is one.
   */
  public LicenseClient licenseChecker;
  public LicenseCallback licenseCallback;
  public Application application;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  /**
   * Database id of the displayed person, saved as "no_user". A value of 0 means nobody is
   * selected, and in that case onCreate keeps the floating button hidden.
   */
  public long userId;
  /**
   * When this is 1, the chart uses currentNatal; any other value uses currentNotoriete. The result
   * handler sets it to 1 or 2 and saves it as "type_natif".
   */
  public int natifType;
  /**
   * House system from 1 to 8, saved as "type_domification" and passed to every chart calculation
   * and chart screen launched here.
   */
  public int domificationType;
  /**
   * Mirrors the "achat" preference. When true, the buy item is hidden and the install-age check in
   * onCreate is skipped.
   */
  public boolean purchased;
  /**
   * With 2, openCoordinates opens Coordonnees2; any other value opens Coordonnees. It is saved as
   * "type_formulaire", which defaults to 2.
   */
  public int formType;
  /**
   * Whole days between the stored install date and today. It is computed only while nothing is
   * purchased, and a value above 15 opens the purchase screen.
   */
  public int daysSinceInstall;
  public int exportedCount;
  /**
   * Saved as "expend" and handed to the page as 1 or 0 through JsBridge.Expend.
   */
  public boolean expanded;
  /**
   * Age and year of a solar return, both taken from the result with code 7 and sent on again with
   * code 15. The code 7 answer must therefore come before the code 15 answer for these values to
   * be filled.
   */
  public int age;
  public int returnYear;
  /**
   * Passed to ChartHtml.buildHeader and to Settings; read from "type_info", which defaults to 2.
   */
  public int infoType;
  /**
   * One visibility flag per entry of the display_key array. Each flag is read from the preference
   * named by its key and defaults to true.
   */
  public boolean[] displayFlags;
  /**
   * Section order for ChartHtml, with one index per display_key entry. It is stored as
   * colon-separated numbers under "display_order" and falls back to 0, 1, 2… when that string is
   * empty or has the wrong count.
   */
  public int[] displayOrder;
  /**
   * Drawer menu, taken in onCreate and used to show, hide, enable and tick drawer items.
   */
  public Menu navMenu;
  /**
   * Stays null until onCreateOptionsMenu runs; the handler for result code 50 reads it.
   */
  public Menu optionsMenu;
  /**
   * The person behind the current chart: currentNatal when natifType is 1, currentNotoriete
   * otherwise.
   */
  public User currentNatal;
  public Notoriety currentNotoriete;
  /**
   * Chart produced by the last reloading call to loadTechnique. A non-reloading call renders this
   * same chart again with new display settings.
   */
  public ChartData chartData;
  public WebView webView;
  public DisplayMetrics displayMetrics;
  public AlertDialog alertDialog;
  /**
   * HTML served to technique.html through JsBridge.getHtml and getEtoiles. Both stay null until a
   * chart is rendered, and starsHtml can also be built on demand from the star-list item.
   */
  public String techHtml;
  public String starsHtml;
  public String exportXml;
  /**
   * Set to 2 while the fixed-star list is shown and to 1 after the back button restores the chart
   * view. The back button leaves the screen only when this is not 2.
   */
  public int webMode;
  /**
   * Both launchers are registered in onCreate, with DispatchListener for export and
   * ImportFileCallback for import, before the activity is started, which result launchers require.
   */
  public ActivityResultLauncher exportLauncher;
  public ActivityResultLauncher importLauncher;

  /**
   * Registers the result callback in the constructor, so the final resultLauncher exists before
   * onCreate and before the activity starts, as registration requires. The screens opened with
   * this launcher report back through the callback.
   */
  public MainActivity()
  {
    this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback()
        {
          @Override
          public void onActivityResult(Object resultObj)
          {
            // The callback uses the raw type and receives an Object, which is cast back to
            // ActivityResult. Results without data, or with RESULT_CANCELED, are ignored.
            ActivityResult result = (ActivityResult) resultObj;
            Intent resultIntent;
            Intent nextIntent;
            int code;
            if (result.getData() != null && result.getResultCode() != RESULT_CANCELED)
            {
              resultIntent = result.getData();
              // The "returnCode" extra, defaulting to 0, picks one branch below. Nearly every
              // branch ends with a return, and a code that matches no branch does nothing.
              code = resultIntent.getIntExtra("returnCode", 0);
              // Code -5000 closes this activity, and code -1000 opens the warning screen with the
              // message that came back.
              if (code == -5000)
              {
                MainActivity.this.finish();
                return;
              }
              if (code == -1000)
              {
                nextIntent = new Intent(MainActivity.this, Avertissement.class);
                nextIntent.putExtra("message", resultIntent.getStringExtra("message"));
                MainActivity.this.startActivity(nextIntent);
                return;
              }
              // Code 1 means a person was saved in the coordinates form. An id of 0 or less leaves
              // nothing to load: with no stored person at all the form opens again, otherwise the
              // current chart stays.
              if (code == 1)
              {
                long id = resultIntent.getLongExtra("id", 0);
                if (id <= 0)
                {
                  // The variable code is reused here to hold the person count.
                  code = User.countUsers(MainActivity.this.application);
                  if (code != 0)
                  {
                    return;
                  }
                  MainActivity.this.natifType = 1;
                  MainActivity.this.openCoordinates(false);
                  return;
                }
                // If the lookup fails, an error toast appears. Then the form opens when no person
                // exists, or the person list opens when some do.
                MainActivity.this.currentNatal = User.findById(MainActivity.this.application, id);
                if(MainActivity.this.currentNatal == null)
                {
                  Toast.makeText(MainActivity.this.application, "Une erreur s'est produite!!!", Toast.LENGTH_SHORT).show();
                  code = User.countUsers(MainActivity.this.application);
                  if(code == 0)
                  {
                    MainActivity.this.natifType = 1;
                    MainActivity.this.openCoordinates(false);
                    return;
                  }
                  MainActivity.this.natifType = 1;
                  MainActivity.this.openNatifList();
                  return;
                }
                MainActivity.this.userId = id;
                // Coming back from a notoriety (type 2) shows the edit and delete items again
                // before natifType becomes 1.
                if(MainActivity.this.natifType == 2)
                {
                  MainActivity.this.setEditMenuEnabled(true);
                }
                MainActivity.this.natifType = 1;
                // The selection is saved so that onCreate restores it on the next launch, and
                // loadTechnique(true) then recomputes the chart for the new currentNatal.
                MainActivity.this.prefsEditor.putLong("no_user", id);
                MainActivity.this.prefsEditor.putInt("type_natif", MainActivity.this.natifType);
                MainActivity.this.prefsEditor.apply();
                MainActivity.this.prefsEditor.commit();
                MainActivity.this.loadTechnique(true);
                return;
              }
              // Code 50 means the purchase screen returned. The purchase flag is read back from
              // preferences: if it is set, the buy item is hidden and edit and delete appear;
              // otherwise the activity closes.
              if(code == 50)
              {
                MainActivity.this.purchased = MainActivity.this.prefs.getBoolean("achat", false);
                if(MainActivity.this.purchased == true)
                {
                  MainActivity.this.optionsMenu.findItem(R.id.id_buy).setEnabled(false);
                  MainActivity.this.optionsMenu.findItem(R.id.id_buy).setVisible(false);
                  MenuItem menuItem = MainActivity.this.navMenu.findItem(R.id.id_modifier);
                  menuItem.setVisible(true);
                  menuItem.setEnabled(true);
                  menuItem = MainActivity.this.navMenu.findItem(R.id.id_supprimer);
                  menuItem.setVisible(true);
                  menuItem.setEnabled(true);
                  return;
                }
                MainActivity.this.finish();
                return;
              }
              // Code 2 is a choice from the person list. The id defaults to 1; an id of -1 asks
              // for a new person, and -100 keeps the current chart as it is.
              if(code == 2)
              {
                if(MainActivity.this.natifType == 2)
                {
                  MainActivity.this.setEditMenuEnabled(true);
                }
                MainActivity.this.natifType = 1;
                long chosenId = resultIntent.getLongExtra("id", 1);
                if(chosenId == -1)
                {
                  MainActivity.this.openCoordinates(false);
                  return;
                }
                if(chosenId == -100)
                {
                  return;
                }
                MainActivity.this.userId = chosenId;
                MainActivity.this.currentNatal = User.findById(MainActivity.this.application, chosenId);
                // When the chosen id has no record, the previously stored "no_user" is loaded
                // again. If that one is gone too, the list opens, or the form opens when no person
                // is left.
                if(MainActivity.this.currentNatal == null)
                {
                  MainActivity.this.userId = MainActivity.this.prefs.getLong("no_user", 0);
                  MainActivity.this.currentNatal = User.findById(MainActivity.this.application, MainActivity.this.userId);
                  if(MainActivity.this.currentNatal != null)
                  {
                    MainActivity.this.prefsEditor.putInt("type_natif", MainActivity.this.natifType);
                    MainActivity.this.prefsEditor.putLong("no_user", MainActivity.this.userId);
                    MainActivity.this.prefsEditor.apply();
                    // After falling back to the stored person, the database item in the drawer is
                    // unticked.
                    NavigationView nv = MainActivity.this.findViewById(R.id.nav_view);
                    nv.getMenu().findItem(R.id.id_base_donnees).setChecked(false);
                    MainActivity.this.loadTechnique(true);
                    return;
                  }
                  int nbNatifs = User.countUsers(MainActivity.this.application);
                  if (nbNatifs != 0)
                  {
                    MainActivity.this.openNatifList();
                    return;
                  }
                  MainActivity.this.openCoordinates(false);
                  return;
                }
                MainActivity.this.prefsEditor.putInt("type_natif", MainActivity.this.natifType);
                MainActivity.this.prefsEditor.putLong("no_user", MainActivity.this.userId);
                MainActivity.this.prefsEditor.apply();
                MainActivity.this.loadTechnique(true);
                return;
              }
              // Code 3 means a notoriety was chosen. Edit and delete are hidden for type 2, and
              // the chart is reloaded and saved only when the record is found.
              if(code == 3)
              {
                if(MainActivity.this.natifType == 1)
                {
                  MainActivity.this.setEditMenuEnabled(false);
                }
                MainActivity.this.natifType = 2;
                MainActivity.this.userId = resultIntent.getLongExtra("id", 1);
                MainActivity.this.currentNotoriete = Notoriety.loadById(MainActivity.this.application, MainActivity.this.userId);
                if(MainActivity.this.currentNotoriete == null)
                {
                  return;
                }
                NavigationView nv = MainActivity.this.findViewById(R.id.nav_view);
                nv.getMenu().findItem(R.id.id_notorietes).setChecked(false);
                MainActivity.this.prefsEditor.putInt("type_natif", MainActivity.this.natifType);
                MainActivity.this.prefsEditor.putLong("no_user", MainActivity.this.userId);
                MainActivity.this.prefsEditor.apply();
                MainActivity.this.loadTechnique(true);
                return;
              }
              // Code 7 carries the age and year of a solar return, and a value of 0 or less for
              // either stops here. Otherwise GeoActivity opens with the birth day and month, the
              // return year, the birth time and the birth place as the starting place.
              if (code == 7)
              {
                MainActivity.this.age = resultIntent.getIntExtra("age", 0);
                MainActivity.this.returnYear = resultIntent.getIntExtra("annee", 0);
                MainActivity.this.userId = resultIntent.getLongExtra("id_user", 1);
                if (MainActivity.this.age <= 0 || MainActivity.this.returnYear <= 0)
                {
                  return;
                }
                Intent i = new Intent(MainActivity.this, GeoActivity.class);
                i.putExtra("type_natif", MainActivity.this.natifType);
                // type_rev 1 stands for a solar return; askLunarReturnPlace sends 2 to the same
                // screen.
                i.putExtra("type_rev", 1);
                boolean futur;
                if (MainActivity.this.natifType == 1)
                {
                  if (MainActivity.this.currentNatal == null)
                  {
                    return;
                  }
                  // futur compares today with the birthday in the return year, following
                  // isFutureDate's rule.
                  futur = MainActivity.this.isFutureDate(MainActivity.this.currentNatal.birthDay,
                          MainActivity.this.currentNatal.birthMonth, MainActivity.this.returnYear);
                  i.putExtra("J", MainActivity.this.currentNatal.birthDay);
                  i.putExtra("M", MainActivity.this.currentNatal.birthMonth);
                  i.putExtra("A", MainActivity.this.returnYear);
                  i.putExtra("HE", MainActivity.this.currentNatal.birthHour);
                  i.putExtra("MI", MainActivity.this.currentNatal.birthMinute);
                  i.putExtra("prenom", MainActivity.this.currentNatal.firstName);
                  i.putExtra("id_user", MainActivity.this.currentNatal.id);
                  i.putExtra("ori_pays", MainActivity.this.currentNatal.country);
                  i.putExtra("ori_etat", MainActivity.this.currentNatal.state);
                  i.putExtra("ori_ville", MainActivity.this.currentNatal.city);
                  i.putExtra("ori_dst", MainActivity.this.currentNatal.dstRule);
                  i.putExtra("ori_lon", MainActivity.this.currentNatal.longitude);
                  i.putExtra("ori_lat", MainActivity.this.currentNatal.latitude);
                  i.putExtra("ori_code_pays", MainActivity.this.currentNatal.countryCode);
                  i.putExtra("ori_code_etat", MainActivity.this.currentNatal.stateCode);
                } else
                {
                  if (MainActivity.this.currentNotoriete == null)
                  {
                    return;
                  }
                  futur = MainActivity.this.isFutureDate(MainActivity.this.currentNotoriete.day,
                          MainActivity.this.currentNotoriete.month, MainActivity.this.returnYear);
                  i.putExtra("J", MainActivity.this.currentNotoriete.day);
                  i.putExtra("M", MainActivity.this.currentNotoriete.month);
                  i.putExtra("A", MainActivity.this.returnYear);
                  i.putExtra("HE", MainActivity.this.currentNotoriete.hour);
                  i.putExtra("MI", MainActivity.this.currentNotoriete.minute);
                  i.putExtra("prenom", MainActivity.this.currentNotoriete.firstName);
                  i.putExtra("id_user", MainActivity.this.currentNotoriete.id);
                  i.putExtra("ori_pays", MainActivity.this.currentNotoriete.country);
                  i.putExtra("ori_etat", MainActivity.this.currentNotoriete.state);
                  i.putExtra("ori_ville", MainActivity.this.currentNotoriete.city);
                  i.putExtra("ori_dst", MainActivity.this.currentNotoriete.dstRule);
                  i.putExtra("ori_lon", MainActivity.this.currentNotoriete.longitude);
                  i.putExtra("ori_lat", MainActivity.this.currentNotoriete.latitude);
                  i.putExtra("ori_code_pays", MainActivity.this.currentNotoriete.countryCode);
                  i.putExtra("ori_code_etat", MainActivity.this.currentNotoriete.stateCode);
                }
                i.putExtra("futur", futur);
                MainActivity.this.resultLauncher.launch(i);
                return;
              }
              // Code 14 answers the solar return list and code 18 the lunar return list. An id of
              // -1 asks AgeActivity for a new return, with type 1 for solar and type 2 for lunar;
              // for code 14, a source of "NewRs" also asks for a new one. Any other id opens the
              // stored return in TechniqueRs or TechniqueRl with the current house system.
              if (code == 14|| code == 18)
              {
                long id_rl;
                if(code == 14)
                {
                  long id_rs = resultIntent.getLongExtra("id_rs", 0);
                  String source = resultIntent.getStringExtra("info_age");
                  if (id_rs != -1 && source.compareTo("NewRs") != 0)
                  {
                    nextIntent = new Intent(MainActivity.this, TechniqueRs.class);
                    nextIntent.putExtra("id_rs", id_rs);
                    nextIntent.putExtra("id_user", MainActivity.this.userId);
                    nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                    nextIntent.putExtra("type_domification", MainActivity.this.domificationType);
                  } else
                  {
                    MainActivity.this.userId = resultIntent.getLongExtra("id_user", MainActivity.this.userId);
                    nextIntent = new Intent(MainActivity.this, AgeActivity.class);
                    nextIntent.putExtra("jour", MainActivity.this.currentNatal.birthDay);
                    nextIntent.putExtra("mois", MainActivity.this.currentNatal.birthMonth);
                    nextIntent.putExtra("annee", MainActivity.this.currentNatal.birthYear);
                    nextIntent.putExtra("id_user", MainActivity.this.currentNatal.id);
                    nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                    nextIntent.putExtra("type", 1);
                    nextIntent.putExtra("prenom", MainActivity.this.currentNatal.firstName);
                  }
                  MainActivity.this.resultLauncher.launch(nextIntent);
                } else
                {
                  id_rl = resultIntent.getLongExtra("id_rl", 0);
                  if(id_rl == -1)
                  {
                    nextIntent = new Intent(MainActivity.this, AgeActivity.class);
                    nextIntent.putExtra("jour", MainActivity.this.currentNatal.birthDay);
                    nextIntent.putExtra("mois", MainActivity.this.currentNatal.birthMonth);
                    nextIntent.putExtra("annee", MainActivity.this.currentNatal.birthYear);
                    nextIntent.putExtra("id_user", MainActivity.this.currentNatal.id);
                    nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                    nextIntent.putExtra("type", 2);
                    nextIntent.putExtra("prenom", MainActivity.this.currentNatal.firstName);
                    MainActivity.this.resultLauncher.launch(nextIntent);
                  }
                  else
                  {
                    nextIntent = new Intent(MainActivity.this, TechniqueRl.class);
                    nextIntent.putExtra("id_rl", id_rl);
                    nextIntent.putExtra("id_user", MainActivity.this.userId);
                    nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                    nextIntent.putExtra("type_domification", MainActivity.this.domificationType);
                    MainActivity.this.resultLauncher.launch(nextIntent);
                  }
                }
                return;
              }

              // Code 8 carries the age and year of a lunar return, and -1 in either field stops
              // here. DateRl receives them together with today's year and the person's birth date.
              if(code == 8)
              {
                int age_rl;
                int annee_rl;
                age_rl = resultIntent.getIntExtra("age", 0);
                annee_rl = resultIntent.getIntExtra("annee", 0);
                if(age_rl == -1 || annee_rl == -1)
                {
                  return;
                }
                nextIntent = new Intent(MainActivity.this, DateRl.class);
                nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                nextIntent.putExtra("age_rl", age_rl);
                nextIntent.putExtra("annee_rl", annee_rl);
                nextIntent.putExtra("A", MainActivity.this.todayYear);
                if(MainActivity.this.natifType == 1)
                {
                  nextIntent.putExtra("jour", MainActivity.this.currentNatal.birthDay);
                  nextIntent.putExtra("mois", MainActivity.this.currentNatal.birthMonth);
                  // annee_rl has already been sent as "annee_rl", so reusing it here for the birth
                  // year, sent as "annee", leaves that earlier extra unchanged.
                  annee_rl = MainActivity.this.currentNatal.birthYear;
                }
                else
                {
                  nextIntent.putExtra("jour", MainActivity.this.currentNotoriete.day);
                  nextIntent.putExtra("mois", MainActivity.this.currentNotoriete.month);
                  annee_rl = MainActivity.this.currentNotoriete.year;
                }
                nextIntent.putExtra("annee", annee_rl);
                nextIntent.putExtra("id_user", MainActivity.this.userId);
                MainActivity.this.resultLauncher.launch(nextIntent);
                return;
              }

              // Code 19 is the place chosen for a lunar return. The date, time, coordinates, UTC
              // and summer offsets, place names and DST rule are renamed with an "_rl" suffix for
              // TechniqueRl, while the two code extras keep their names.
              if (code == 19)
              {
                double utcOffset;
                double summerOffset;
                double lat;
                double lon;
                int jr, mr, ar;
                int her, mir;
                String pays;
                String etat;
                String ville;
                String code_pays;
                String code_etat;
                String dst;
                // Missing number extras fall back to 0, and missing strings to null.
                utcOffset = resultIntent.getDoubleExtra("dif_dtu", 0);
                summerOffset = resultIntent.getDoubleExtra("dif_ete", 0);
                lat = resultIntent.getDoubleExtra("latitude", 0);
                lon = resultIntent.getDoubleExtra("longitude", 0);
                jr = resultIntent.getIntExtra("J", 0);
                mr = resultIntent.getIntExtra("M", 0);
                ar = resultIntent.getIntExtra("A", 0);
                her = resultIntent.getIntExtra("HE", 0);
                mir = resultIntent.getIntExtra("MI", 0);
                pays = resultIntent.getStringExtra("pays");
                etat = resultIntent.getStringExtra("etat");
                ville = resultIntent.getStringExtra("ville");
                code_pays = resultIntent.getStringExtra("code_pays");
                code_etat = resultIntent.getStringExtra("code_etat");
                dst = resultIntent.getStringExtra("dst");
                nextIntent = new Intent(MainActivity.this, TechniqueRl.class);
                nextIntent.putExtra("J", jr);
                nextIntent.putExtra("M", mr);
                nextIntent.putExtra("A", ar);
                nextIntent.putExtra("HE", her);
                nextIntent.putExtra("MI", mir);
                nextIntent.putExtra("latitude_rl", lat);
                nextIntent.putExtra("longitude_rl", lon);
                nextIntent.putExtra("dtu_rl", utcOffset);
                nextIntent.putExtra("ete_rl", summerOffset);
                nextIntent.putExtra("pays_rl", pays);
                nextIntent.putExtra("etat_rl", etat);
                nextIntent.putExtra("ville_rl", ville);
                nextIntent.putExtra("code_pays", code_pays);
                nextIntent.putExtra("code_etat", code_etat);
                nextIntent.putExtra("dst_rl", dst);
                nextIntent.putExtra("type_domification", MainActivity.this.domificationType);
                nextIntent.putExtra("id_user", MainActivity.this.userId);
                nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                MainActivity.this.resultLauncher.launch(nextIntent);
                return;
              }

              // Code 15 is the place chosen for a solar return. Its fields are renamed with an
              // "_rs" suffix for TechniqueRs and sent together with the age and returnYear kept
              // from code 7.
              if (code == 15)
              {
                double utcOffset;
                double summerOffset;
                double lat;
                double lon;
                int jr, mr, ar;
                int her, mir;
                String pays;
                String etat;
                String ville;
                String code_pays;
                String code_etat;
                String dst;
                utcOffset = resultIntent.getDoubleExtra("dif_dtu", 0);
                summerOffset = resultIntent.getDoubleExtra("dif_ete", 0);
                lat = resultIntent.getDoubleExtra("latitude", 0);
                lon = resultIntent.getDoubleExtra("longitude", 0);
                jr = resultIntent.getIntExtra("J", 0);
                mr = resultIntent.getIntExtra("M", 0);
                ar = resultIntent.getIntExtra("A", 0);
                her = resultIntent.getIntExtra("HE", 0);
                mir = resultIntent.getIntExtra("MI", 0);
                pays = resultIntent.getStringExtra("pays");
                etat = resultIntent.getStringExtra("etat");
                ville = resultIntent.getStringExtra("ville");
                code_pays = resultIntent.getStringExtra("code_pays");
                code_etat = resultIntent.getStringExtra("code_etat");
                dst = resultIntent.getStringExtra("dst");
                nextIntent = new Intent(MainActivity.this, TechniqueRs.class);
                nextIntent.putExtra("J", jr);
                nextIntent.putExtra("M", mr);
                nextIntent.putExtra("A", ar);
                nextIntent.putExtra("HE", her);
                nextIntent.putExtra("MI", mir);
                nextIntent.putExtra("latitude_rs", lat);
                nextIntent.putExtra("longitude_rs", lon);
                nextIntent.putExtra("dtu_rs", utcOffset);
                nextIntent.putExtra("ete_rs", summerOffset);
                nextIntent.putExtra("annee_rs", MainActivity.this.returnYear);
                nextIntent.putExtra("age_rs", MainActivity.this.age);
                nextIntent.putExtra("pays_rs", pays);
                nextIntent.putExtra("etat_rs", etat);
                nextIntent.putExtra("ville_rs", ville);
                nextIntent.putExtra("code_pays", code_pays);
                nextIntent.putExtra("code_etat", code_etat);
                nextIntent.putExtra("dst_rs", dst);
                nextIntent.putExtra("type_domification", MainActivity.this.domificationType);
                nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                nextIntent.putExtra("id_user", MainActivity.this.userId);
                MainActivity.this.resultLauncher.launch(nextIntent);
                return;
              }

              // Code 22 carries the date and time of a lunar return, which are used to ask for its
              // place.
              if(code == 22)
              {
                int day, month, year, hour, minute;
                day = resultIntent.getIntExtra("jr", 0);
                month = resultIntent.getIntExtra("mr", 0);
                year = resultIntent.getIntExtra("ar", 0);
                hour = resultIntent.getIntExtra("her", 0);
                minute = resultIntent.getIntExtra("mir", 0);
                askLunarReturnPlace(day, month, year, hour, minute);
                return;
              }
              // Code 23 is a transit search for one planet. Its settings are passed to
              // PageTransits with "generique" set to true and are not saved.
              if(code == 23)
              {
                int planete, jd, md, ad, jf, mf, af;
                int pas, nb_asp;
                double orbe;
                boolean minor;

                // Missing extras default to 0, false or 0.0.
                planete = resultIntent.getIntExtra("planete", 0);
                jd = resultIntent.getIntExtra("jd", 0);
                md = resultIntent.getIntExtra("md", 0);
                ad = resultIntent.getIntExtra("ad", 0);
                jf = resultIntent.getIntExtra("jf", 0);
                mf = resultIntent.getIntExtra("mf", 0);
                af = resultIntent.getIntExtra("af", 0);
                pas = resultIntent.getIntExtra("pas_jours", 0);
                nb_asp = resultIntent.getIntExtra("nb_asp", 0);
                minor = resultIntent.getBooleanExtra("minor", false);
                orbe = resultIntent.getDoubleExtra("orbe", 0);
                nextIntent = new Intent(MainActivity.this, PageTransits.class);
                nextIntent.putExtra("id_user", MainActivity.this.userId);
                nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                nextIntent.putExtra("jd", jd);
                nextIntent.putExtra("md", md);
                nextIntent.putExtra("ad", ad);
                nextIntent.putExtra("jf", jf);
                nextIntent.putExtra("mf", mf);
                nextIntent.putExtra("af", af);
                nextIntent.putExtra("generique", true);
                nextIntent.putExtra("type_domification", MainActivity.this.domificationType);
                nextIntent.putExtra("planete", planete);
                nextIntent.putExtra("pas", pas);
                nextIntent.putExtra("nb_asp", nb_asp);
                nextIntent.putExtra("minor", minor);
                nextIntent.putExtra("orbe", orbe);
                MainActivity.this.resultLauncher.launch(nextIntent);
                return;
              }

              // Code 25 means Settings returned. Info type, expansion and section flags are taken
              // from the result, and unless "modification" is false, loadTechnique(false) renders
              // the current chart again without recomputing it.
              if(code == 25)
              {
                MainActivity.this.infoType = resultIntent.getIntExtra("type_info", 1);
                MainActivity.this.expanded = resultIntent.getBooleanExtra("expend", false);
                MainActivity.this.displayFlags = resultIntent.getBooleanArrayExtra("display");
                // Settings saved the order of the sections as "i:j:…"; read it back as onCreate does.
                String[] numbers = MainActivity.this.prefs.getString("display_order", "").split(":");
                // The saved order is applied only when it has exactly one number per section;
                // otherwise the previous order stays.
                for (int i = 0; i < numbers.length && numbers.length == MainActivity.this.displayOrder.length; ++i)
                  MainActivity.this.displayOrder[i] = MainActivity.this.parseIntSafe(numbers[i]);
                boolean needReload = resultIntent.getBooleanExtra("modification", true);
                if(needReload)
                {
                  MainActivity.this.loadTechnique(false);
                }
                return;
              }

              // Code 6 is a transit search over a list of planets. Unlike code 23, each setting,
              // including the planet list, is also saved to preferences before PageTransits opens
              // with "generique" set to false.
              if(code == 6)
              {
                String planetes;
                int jd, md, ad, jf, mf, af;
                int pas, nb_asp;
                double orbe;
                boolean minor;
                planetes = resultIntent.getStringExtra("planetes");
                jd = resultIntent.getIntExtra("jd", 0);
                md = resultIntent.getIntExtra("md", 0);
                ad = resultIntent.getIntExtra("ad", 0);
                jf = resultIntent.getIntExtra("jf", 0);
                mf = resultIntent.getIntExtra("mf", 0);
                af = resultIntent.getIntExtra("af", 0);
                pas = resultIntent.getIntExtra("pas_jours", 0);
                nb_asp = resultIntent.getIntExtra("nb_asp", 0);
                minor = resultIntent.getBooleanExtra("minor", false);
                orbe = resultIntent.getDoubleExtra("orbe", 0);
                MainActivity.this.prefsEditor.putInt("jd", jd);
                MainActivity.this.prefsEditor.putInt("md", md);
                MainActivity.this.prefsEditor.putInt("ad", ad);
                MainActivity.this.prefsEditor.putInt("jf", jf);
                MainActivity.this.prefsEditor.putInt("mf", mf);
                MainActivity.this.prefsEditor.putInt("af", af);
                MainActivity.this.prefsEditor.putInt("pas_jours", pas);
                MainActivity.this.prefsEditor.putInt("nb_asp", nb_asp);
                MainActivity.this.prefsEditor.putFloat("orbe", (float) orbe);
                MainActivity.this.prefsEditor.putBoolean("minor", minor);
                if(orbe > 0) {
                  MainActivity.this.prefsEditor.putFloat("orbe", (float) orbe);
                }
                MainActivity.this.prefsEditor.putString("planetes_impliquees", planetes);
                MainActivity.this.prefsEditor.apply();
                MainActivity.this.prefsEditor.commit();
                nextIntent = new Intent(MainActivity.this, PageTransits.class);
                nextIntent.putExtra("id_user", MainActivity.this.userId);
                nextIntent.putExtra("type_natif", MainActivity.this.natifType);
                nextIntent.putExtra("jd", jd);
                nextIntent.putExtra("md", md);
                nextIntent.putExtra("ad", ad);
                nextIntent.putExtra("jf", jf);
                nextIntent.putExtra("mf", mf);
                nextIntent.putExtra("af", af);
                nextIntent.putExtra("generique", false);
                nextIntent.putExtra("type_domification", MainActivity.this.domificationType);
                nextIntent.putExtra("planetes", planetes);
                nextIntent.putExtra("pas", pas);
                nextIntent.putExtra("nb_asp", nb_asp);
                nextIntent.putExtra("minor", minor);
                nextIntent.putExtra("orbe", orbe);
                MainActivity.this.resultLauncher.launch(nextIntent);
                return;
              }

              // Code 100 closes the activity.
              if(code == 100)
              {
                MainActivity.this.finish();
              }
            }
          }
        }
    );
  }

  /**
   * Runs start-up in a fixed order: layout, preferences, today's date, permissions, first-run
   * dates, launchers, the install-age check, display settings, orb tables, selected person,
   * license, and finally the first chart or the coordinates form.
   */
  @SuppressLint("HardwareIds")
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // If the layout cannot be inflated, the error message is shown on the warning screen and
    // start-up stops here, leaving every later field unset.
    try
    {
      setContentView(R.layout.activity_main);
    }
    catch(Exception e)
    {
      String msg = e.getMessage();
      Intent i = new Intent(MainActivity.this, Avertissement.class);
      i.putExtra("message", msg);
      resultLauncher.launch(i);
      return;
    }
    // Display metrics are read once here, and JsBridge.getWidth uses them.
    displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
    String[] displayKeys =
            getResources().getStringArray(R.array.display_key);

    // application serves as the Context for lookups and toasts inside the result handler.
    application = this.getApplication();
    webView = findViewById(R.id.web_tech);
    // One preference file and one editor serve all of the activity's own writes.
    prefs = getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    validated = prefs.getBoolean("Valide", false);
    purchased = prefs.getBoolean("achat", false);
    formType = prefs.getInt("type_formulaire", 2);

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    NavigationView navigationView = findViewById(R.id.nav_view);
    Toolbar toolbar = findViewById(R.id.toolbar);
    getDelegate().setSupportActionBar(toolbar);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);

    navMenu = navigationView.getMenu();

    Calendar currentDateTime = Calendar.getInstance();
    SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.FRANCE);
    String dateTime = sdf.format(currentDateTime.getTime());
    // In the formatted string, positions 0-1 hold the day, 3-4 the month and 6-9 the year, and
    // parseIntSafe turns each slice into a number.
    todayDay = parseIntSafe(dateTime.substring(0, 2));
    todayMonth = parseIntSafe(dateTime.substring(3, 5));
    todayYear = parseIntSafe(dateTime.substring(6, 10));
    // Read access and write access are requested separately, with request codes 1 and 2.
    int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
    {
      String[] permissionRequest = {Manifest.permission.READ_EXTERNAL_STORAGE};
      ActivityCompat.requestPermissions(this, permissionRequest, 1);
    }
    int permissionCheck2 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck2 != PackageManager.PERMISSION_GRANTED)
    {
      String[] permissionRequest = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
      ActivityCompat.requestPermissions(this, permissionRequest, 2);
    }

    // date_achat is written only on a launch that finds it empty, in day/month/year form.
    String date_achat = prefs.getString("date_achat", "");
    if (date_achat.length() == 0)
    {
      date_achat = String.format(Locale.getDefault(), "%02d/%02d/%d", todayDay, todayMonth, todayYear);
      prefsEditor.putString("date_achat", date_achat);
      prefsEditor.apply();
    }
    // Both launchers are registered here, before the activity is started.
    exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DispatchListener(3, this));
    importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImportFileCallback(3, this));
    // installation is stored once as day, month and four-digit year with no separators. The parse
    // below relies on that eight-character layout: day 7 and month 3 give "0703", followed by the
    // year digits.
    String installation = prefs.getString("installation", "");
    if (installation.length() == 0)
    {
      installation = String.format(Locale.FRANCE, "%02d%02d%d", todayDay, todayMonth, todayYear);
      prefsEditor.putString("installation", installation);
      prefsEditor.apply();
      prefsEditor.commit();
    }
    else
    {
      if (!purchased)
      {
        int d = Integer.parseInt(installation.substring(0, 2));
        int m = Integer.parseInt(installation.substring(2, 4));
        int a = Integer.parseInt(installation.substring(4, 8));
        Calendar dateInstall = Calendar.getInstance();
        dateInstall.set(a, m - 1, d);
        Calendar dateToday = Calendar.getInstance();
        dateToday.set(todayYear, todayMonth - 1, todayDay);
        // Math.abs counts days in either direction, so a clock set before the install date also
        // adds days. Above 15 days, the purchase screen opens.
        long diff = Math.abs(dateToday.getTimeInMillis() - dateInstall.getTimeInMillis());
        daysSinceInstall = (int) TimeUnit.MILLISECONDS.toDays(diff);
        if (daysSinceInstall > 15)
        {
          Intent intent = new Intent(MainActivity.this, Achats.class);
          resultLauncher.launch(intent);
        }
      }
    }
    // A stored type of 0 or above 8 is reset to 1 and saved, since onCreateOptionsMenu indexes
    // domificationIds with the type minus one.
    domificationType = prefs.getInt("type_domification", 1);
    if(domificationType == 0 || domificationType > 8)
    {
      domificationType = 1;
      prefsEditor.putInt("type_domification", domificationType);
      prefsEditor.apply();
    }

    // Each section's flag is read from the preference named by its key and defaults to shown.
    displayFlags = new boolean[displayKeys.length];
    for (int i = 0; i < displayKeys.length; ++i)
    {
      displayFlags[i] = prefs.getBoolean(displayKeys[i], true);
    }
    infoType = prefs.getInt("type_info", 2);
    expanded = prefs.getBoolean("expend", false);
    displayOrder = new int[displayKeys.length];
    // An order string whose count differs from the number of keys is replaced by the plain order
    // 0, 1, 2…. For three keys, "2:0:1" is kept, but "2:0" is reset.
    String orderString = prefs.getString("display_order", "");
    if(orderString.length() > 0)
    {
      String[] numbers = orderString.split(":");
      if(numbers.length == displayKeys.length)
      {
        for(int i = 0; i < numbers.length; ++i)
        {
          displayOrder[i] = parseIntSafe(numbers[i]);
        }
      } else
      {
        for (int i = 0; i < displayKeys.length; ++i)
        {
          displayOrder[i] = i;
        }
      }
    } else {
      for (int i = 0; i < displayKeys.length; ++i)
      {
        displayOrder[i] = i;
      }
    }
    // The orb tables are copied from assets orbes1.txt to orbes5.txt into the preferences orbes1
    // to orbes5. This happens when the copy has not yet been done or when orbes3 is empty, and
    // each file's lines are joined without separators.
    boolean orbes_previsions = prefs.getBoolean("orbes_previsions", false);
    String prevs = prefs.getString("orbes3", "");
    if(!orbes_previsions || prevs.length() == 0)
    {
      for (int i = 1; i < 6; ++i)
      {
        String orbesName = String.format(Locale.ENGLISH, "orbes%d.txt", i);
        BufferedReader bfr = null;
        StringBuilder sb = new StringBuilder();
        try
        {
          bfr = new BufferedReader(new InputStreamReader(getAssets().open(orbesName), StandardCharsets.UTF_8));
          String ligne = null;
          while ((ligne = bfr.readLine()) != null)
          {
            sb.append(ligne);
          }
        } catch (IOException e)
        {
          e.printStackTrace();
        } finally
        {
          // A table is stored only when its file was opened. A file that fails partway through
          // still stores the lines read up to that point.
          if (bfr != null)
          {
            try {
              bfr.close();
              orbesName = String.format(Locale.ENGLISH, "orbes%d", i);
              prefsEditor.putString(orbesName, sb.toString());
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
      // The done flag is set even when some files could not be read.
      prefsEditor.putBoolean("orbes_previsions", true);
      prefsEditor.apply();
      prefsEditor.commit();
    }

    FloatingActionButton fab = findViewById(R.id.fab);
    fab.setOnClickListener(new ClickHandler(5, this));

    // A stored type of 2 hides edit and delete while a notoriety is shown.
    userId = prefs.getLong("no_user", 0);
    natifType = prefs.getInt("type_natif", 0);
    if (natifType == 2)
    {
      setEditMenuEnabled(false);
    }

    // With no stored person, the floating button stays hidden until loadTechnique shows it.
    if (userId == 0)
    {
      fab.hide();
    }
    // Sync the drawer indicator with the current drawer state
    toggle.syncState();

    navigationView.setNavigationItemSelectedListener(this);

    // The drawer header shows a fixed version label.
    View header = navigationView.getHeaderView(0);
    TextView versionText = header.findViewById(R.id.version);
    versionText.setText("Sirius.117");

    // When no person is stored, the app counts as validated, so a first launch skips the license
    // check and goes straight to the form.
    licenseStatus = User.countUsers(this);
    if(licenseStatus == 0)
    {
      validated = true;
    }

    // last_check starts as today's year, month and day digits; for example, month 3 and day 7 end
    // in "0307". An empty value, or "00000", is replaced.
    String lastCheck = prefs.getString("last_check", "");
    if (lastCheck.length() == 0 ||
            (lastCheck.length() == 5 && lastCheck.compareTo("00000") == 0))
    {
      lastCheck = String.format(Locale.ENGLISH, "%d%02d%02d", todayYear, todayMonth, todayDay);
      prefsEditor.putString("last_check", lastCheck);
      prefsEditor.apply();
    }
    if (!validated)
    {
      licenseCallback = new LicenseCallback();
      String deviceId = android.provider.Settings.Secure.getString(application.getContentResolver(),
              android.provider.Settings.Secure.ANDROID_ID);
      licenseChecker = new LicenseClient(MainActivity.this,
              new LicensePolicy(application,
                      new SaltedObfuscator(licenseSalt, application.getPackageName(), deviceId)));
      checkLicense();
    }
    else
    {
      licenseChecker = null;
    }
    if (lastCheck.length() == 0)
    {
      lastCheck = String.format(Locale.ENGLISH, "%d%02d%02d", todayYear, todayMonth, todayDay);
      prefsEditor.putString("last_check", lastCheck);
      prefsEditor.apply();
      prefsEditor.commit();
    }
    // With no person yet, the form opens instead of a chart. Otherwise the stored person is loaded
    // and drawn.
    if(licenseStatus == 0 && validated)
    {
      natifType = 1;
      openCoordinates(false);
    }
    else
    {
      // This calculator is replaced by a new one when loadTechnique reloads.
      chartCalculator = new ChartCalculator(this.application);
        chartCalculator.computeHouses = true;
        chartCalculator.computePlanets = true;
        chartCalculator.computeExtras = true;
        loadTechnique(true);
    }
    if (validated)
    {

      // last_check is read back as four year digits, then two month digits, then two day digits.
      int year = parseIntSafe(lastCheck.substring(0, 4));
      int month = parseIntSafe(lastCheck.substring(4, 6));
      int day = parseIntSafe(lastCheck.substring(6, 8));
      Calendar dateLastCheck = Calendar.getInstance();
      dateLastCheck.set(year, month - 1, day);
      Calendar dateToday = Calendar.getInstance();
      dateToday.set(todayYear, todayMonth - 1, todayDay);
      long diff = Math.abs(dateToday.getTimeInMillis() - dateLastCheck.getTimeInMillis());
      // More than 90 days since last_check rebuilds the license client and checks again. Both dates
      // are built with the same Calendar.set convention, so their difference is taken between like
      // values.
      if (TimeUnit.MILLISECONDS.toDays(diff) > 90)
      {
        // A new callback starts its 291 retry count from zero for this check.
        licenseCallback = new LicenseCallback();
        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        licenseChecker = new LicenseClient(MainActivity.this,
                new LicensePolicy(MainActivity.this,
                        new SaltedObfuscator(licenseSalt, MainActivity.this.getPackageName(), deviceId)));
        checkLicense();
      }
    }
    // While nothing is purchased and persons exist, AncienAchatsThread is constructed with the
    // preferences and a ResultHandler for this activity.
    if(!purchased && licenseStatus > 0)
    {
      new AncienAchatsThread(MainActivity.this, prefs, new ResultHandler(this));
    }
  }

  /**
   * Keeps the menu in optionsMenu and ticks the saved house system and form. Export and import are
   * disabled unless external storage is mounted and writable.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    optionsMenu = menu;
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    if (domificationType > 0 && domificationType <= 8) {
      menu.findItem(domificationIds[domificationType - 1]).setChecked(true);
    }
    if (formType == 1) {
      menu.findItem(R.id.coordonnees1).setChecked(true);
    } else if (formType == 2) {
      menu.findItem(R.id.coordonnees2).setChecked(true);
    }
    if (purchased) {
      menu.findItem(R.id.id_buy).setEnabled(false);
      menu.findItem(R.id.id_buy).setVisible(false);
    }
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
      menu.findItem(R.id.id_export).setEnabled(false);
      menu.findItem(R.id.id_import).setEnabled(false);
    }
    return true;
  }

  /**
   * Handles each action item and returns true for the ones it consumes. The two CalculAstro items
   * launch their screen and then fall through to the default handler.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();
    Intent i;
    // An id of 0 is reported as not handled.
    if (id == 0) {
      return false;
    }
    boolean changed = false;
    if (id == R.id.coordonnees1) {
      // The two form items act as a pair. Toggling either switches formType between 1 and 2; the
      // pair is ticked from formType and the change is saved further down, where both ids return.
      if (item.isChecked()) {
        item.setChecked(false);
        if (formType == 1) {
          changed = true;
          formType = 2;
        }
      } else {
        item.setChecked(true);
        if (formType == 2) {
          changed = true;
          formType = 1;
        }
      }
    } else if (id == R.id.coordonnees2) {
      if (!item.isChecked()) {
        item.setChecked(true);
        if (formType == 1) {
          changed = true;
          formType = 2;
        }
      } else {
        item.setChecked(false);
        if (formType == 2) {
          changed = true;
          formType = 1;
        }
      }
    }
    // First calls the page's Imprimer function, then sends the WebView's print adapter to the
    // print service under a job title built from the first name. Without currentNatal, nothing is
    // printed.
    if(id == R.id.id_print) {
      webView.loadUrl("javascript:Imprimer()");
      if(currentNatal != null) {
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        PrintAdapterWrapper printAdapter = new
                PrintAdapterWrapper(webView.createPrintDocumentAdapter(), webView);
        String jobName = "Données techniques de " + currentNatal.firstName;
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
      }
      return true;
    }
    if(id == R.id.id_buy)
    {
      i = new Intent(MainActivity.this, Achats.class);
      resultLauncher.launch(i);
      return true;
    }
    if(id == R.id.id_list_stars)
    {
      // The star list is built once and kept. The page's Etoiles function is then called, and
      // webMode 2 lets the back button return to the chart.
      if(starsHtml == null){
        ChartHtml chartHtml = new ChartHtml(getApplication());
        starsHtml = chartHtml.buildFixedStarsList();
      }
      ((WebView) findViewById(R.id.web_tech)).loadUrl("javascript:Etoiles()");
      webMode = 2;
      return true;
    }
    if(id == R.id.coordonnees1 || id == R.id.coordonnees2) {
      optionsMenu.findItem(R.id.coordonnees1).setChecked(formType == 1);
      optionsMenu.findItem(R.id.coordonnees2).setChecked(formType == 2);
      if (changed)
      {
        prefsEditor.putInt("type_formulaire", formType);
        prefsEditor.apply();
      }
      return true;
    }
    if (id == R.id.id_edit) {
      i = new Intent(MainActivity.this, Settings.class);
      i.putExtra("type_info", infoType);
      i.putExtra("display", displayFlags);
      resultLauncher.launch(i);
      return true;
    }
    // Export and import both ask for confirmation first; the listener receives code 2 for export
    // and code 1 for import.
    if (id == R.id.id_export) {
      String message = getText(R.string.info_export).toString();
      showConfirmDialog(2, message);
      return true;
    }
    if (id == R.id.id_import) {
      String message = getText(R.string.info_import).toString();
      showConfirmDialog(1, message);
      return true;
    }
    // A house-system item sets domificationType to its position plus one, ticks itself, saves the
    // choice and recomputes the chart.
    for (int j = 0; j < 8; ++j) {
      if (id == domificationIds[j]) {
        domificationType = j + 1;
        item.setChecked(true);
        prefsEditor.putInt("type_domification", domificationType);
        prefsEditor.apply();
        prefsEditor.commit();
        loadTechnique(true);
        return true;
      }
    }
    // Orbes opens with type 1 for the aspects item and type 2 for the id_orbe_ms item.
    if (id == R.id.id_orbe_aspects) {
      i = new Intent(MainActivity.this, Orbes.class);
      i.putExtra("type", 1);
      resultLauncher.launch(i);
      return true;
    }
    if (id == R.id.id_orbe_ms) {
      i = new Intent(MainActivity.this, Orbes.class);
      i.putExtra("type", 2);
      resultLauncher.launch(i);
      return true;
    }
    // Ephemerides opens for the current month and year.
    if (id == R.id.id_mois) {
      i = new Intent(MainActivity.this, Ephemerides.class);
      i.putExtra("M", todayMonth);
      i.putExtra("A", todayYear);
      i.putExtra("lg", 0);
      resultLauncher.launch(i);
      return true;
    }
    // Both CalculAstro items send the current year and house system and differ only in type, 1 or
    // 2.
    if (id == R.id.id_ingres) {
      i = new Intent(MainActivity.this, CalculAstro.class);
      i.putExtra("Ac", todayYear);
      i.putExtra("type", 1);
      i.putExtra("type_domification", domificationType);
      i.putExtra("lg", 0);
      resultLauncher.launch(i);
    } else if (id == R.id.id_nl) {
      i = new Intent(MainActivity.this, CalculAstro.class);
      i.putExtra("Ac", todayYear);
      i.putExtra("type", 2);
      i.putExtra("type_domification", domificationType);
      i.putExtra("lg", 0);
      resultLauncher.launch(i);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onNavigationItemSelected(MenuItem item) {
    // The drawer's handler is NavigationMenuCallback, which reads this activity as the listener.
    return new NavigationMenuCallback(findViewById(R.id.nav_view)).onMenuItemSelected(null, item);
  }

  /**
   * Shows and enables, or hides and disables, the drawer's edit and delete items together.
   */
  public final void setEditMenuEnabled(boolean enabled) {
    navMenu.findItem(R.id.id_modifier).setEnabled(enabled);
    navMenu.findItem(R.id.id_modifier).setVisible(enabled);
    navMenu.findItem(R.id.id_supprimer).setEnabled(enabled);
    navMenu.findItem(R.id.id_supprimer).setVisible(enabled);
  }

  /**
   * Returns 0 for any text that Integer.parseInt rejects, including null, empty or non-numeric
   * strings. For example, "07" gives 7 and "ab" gives 0.
   */
  public final int parseIntSafe(String valueString) {
    int val = 0;
    try {
      val = Integer.parseInt(valueString);
    } catch (Exception e) {
    }
    return val;
  }

  /**
   * Back first closes an open drawer, then leaves the star list for the chart, and only after that
   * leaves the activity.
   */
  @Override
  public final void onBackPressed()
  {
    final DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START))
    {
      drawer.closeDrawer(GravityCompat.START);
    }
    else
    {
      if(webMode == 2)
      {
        webView.loadUrl("javascript:Technique()");
        webMode = 1;
      }
      else
      {
        super.onBackPressed();
      }
    }
  }

  /**
   * Releases the license client when one was built.
   */
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    LicenseClient checker = licenseChecker;
    if (checker != null)
    {
      checker.onDestroy();
    }
  }

  /**
   * Packs the selected person into one colon-separated string of 14 fields for CarteActive: date,
   * time, a fixed 0, latitude and longitude with four decimals, UTC and summer offsets with two,
   * first name, sex, house system and 1 for an unknown birth time. Locale.ENGLISH keeps a dot as
   * the decimal mark, so latitude 48.85661 becomes "48.8566". Nothing opens if the matching person
   * is null.
   */
  public final void openCarte(int carte) {
    String data;
    int unknownTimeFlag;
    if (natifType == 1) {
      if (currentNatal == null) {
        return;
      }
      unknownTimeFlag = 0;
      if (currentNatal.unknownTime) {
        unknownTimeFlag = 1;
      }
      data = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s:%d:%d",
              currentNatal.birthDay,
              currentNatal.birthMonth,
              currentNatal.birthYear,
              currentNatal.birthHour,
              currentNatal.birthMinute,
              0,
              currentNatal.latitude,
              currentNatal.longitude,
              currentNatal.utcOffset,
              currentNatal.summerOffset,
              currentNatal.firstName,
              currentNatal.gender,
              domificationType,
              unknownTimeFlag);
    } else {
      if (currentNotoriete == null) {
        return;
      }
      unknownTimeFlag = 0;
      if (currentNotoriete.unknownTime) {
        unknownTimeFlag = 1;
      }
      data = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s:%d:%d",
              currentNotoriete.day,
              currentNotoriete.month,
              currentNotoriete.year,
              currentNotoriete.hour,
              currentNotoriete.minute,
              0,
              currentNotoriete.latitude,
              currentNotoriete.longitude,
              currentNotoriete.utcOffset,
              currentNotoriete.summerOffset,
              currentNotoriete.firstName,
              currentNotoriete.sex,
              domificationType,
              unknownTimeFlag);
    }
    Intent intent = new Intent(MainActivity.this, CarteActive.class);
    intent.putExtra("data", data);
    intent.putExtra("type_carte", carte);
    resultLauncher.launch(intent);
  }

  /**
   * Writes both dates as the year followed by a two-digit month and a two-digit day, so string
   * order follows date order for years with the same number of digits; for example, month 3 and
   * day 7 end in "0307". Returns true when today sorts after the given date, and false on that
   * same day or on any later one.
   */
  public final boolean isFutureDate(int day, int month, int year)
  {
    String natalDate = String.format(Locale.ENGLISH, "%d%02d%02d", year, month, day);
    String curDate = String.format(Locale.ENGLISH, "%d%02d%02d", todayYear, todayMonth, todayDay);
    return curDate.compareTo(natalDate) > 0;
  }

  /**
   * With reload, resolves the selected person (from preferences when none is loaded), recomputes
   * the chart and updates the drawer. Without reload, it renders the existing chartData again with
   * the current display settings. It returns without drawing when no person is stored, a lookup
   * fails, no chart exists yet or the header cannot be built.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public final void loadTechnique(boolean reload) {
    if (reload)
    {
      // A person who is already loaded is used as is, so callers change the person by setting
      // currentNatal or currentNotoriete before calling.
      if (currentNatal == null) {
        if (userId == 0) {
          userId = prefs.getLong("no_user", 0);
          natifType = prefs.getInt("type_natif", 1);
          if (userId <= 0) {
            return;
          }
        }
        if (natifType == 1) {
          currentNatal = User.findById(this, userId);
          if (currentNatal == null) {
            return;
          }
        } else {
          currentNotoriete = Notoriety.loadById(this, userId);
          if (currentNotoriete == null) {
            return;
          }
        }
      }

      // Each reload uses a new calculator with houses, planets and extras switched on, computed
      // with the current house system.
      chartCalculator = new ChartCalculator(application);
      chartCalculator.computeHouses = true;
      chartCalculator.computePlanets = true;
      chartCalculator.computeExtras = true;

      if (natifType == 1) {
        chartCalculator.calculate(currentNatal.birthDay, currentNatal.birthMonth, currentNatal.birthYear,
                currentNatal.birthHour, currentNatal.birthMinute,
                currentNatal.latitude, currentNatal.longitude,
                currentNatal.utcOffset, currentNatal.summerOffset,
                domificationType, currentNatal.unknownTime);
        chartData = chartCalculator.chart;
        chartData.sex = currentNatal.gender;
        chartData.lastName = currentNatal.lastName;
        chartData.firstName = currentNatal.firstName;
        chartData.country = currentNatal.country;
        chartData.city = currentNatal.city;
      } else {
        chartCalculator.calculate(currentNotoriete.day, currentNotoriete.month, currentNotoriete.year,
                currentNotoriete.hour, currentNotoriete.minute,
                currentNotoriete.latitude, currentNotoriete.longitude,
                currentNotoriete.utcOffset, currentNotoriete.summerOffset,
                domificationType, currentNotoriete.unknownTime);
        chartData = chartCalculator.chart;
        chartData.sex = currentNotoriete.sex;
        chartData.lastName = currentNotoriete.lastName;
        chartData.firstName = currentNotoriete.firstName;
        chartData.country = currentNotoriete.country;
        chartData.city = currentNotoriete.city;
      }
      chartData = chartCalculator.chart;
      ((FloatingActionButton) findViewById(R.id.fab)).show();
      // When the chart's unknownTime is set, the rs, rl and direction items are disabled; otherwise
      // they are enabled again.
      if (chartData.unknownTime) {
        navMenu.findItem(R.id.id_rs).setEnabled(false);
        navMenu.findItem(R.id.id_rl).setEnabled(false);
        navMenu.findItem(R.id.id_direction).setEnabled(false);
      } else {
        navMenu.findItem(R.id.id_rs).setEnabled(true);
        navMenu.findItem(R.id.id_rl).setEnabled(true);
        navMenu.findItem(R.id.id_direction).setEnabled(true);
      }
    }
    if(chartData == null){
      return;
    }
    ChartHtml chartHtml = new ChartHtml(getApplication(), displayMetrics, chartData, natifType,
            domificationType, displayFlags, displayOrder);
    techHtml = chartHtml.buildHeader(infoType);
    if (techHtml == null) {
      return;
    }
    // The page is loaded fresh from assets after cache and history are cleared. JsBridge is
    // exposed to the page's scripts under the name "Android", and the view then fades in from
    // transparent over 2500 ms.
    webView.clearCache(true);
    webView.clearHistory();
    webView.getSettings().setJavaScriptEnabled(true);
    final JsBridge jsBridge = new JsBridge(MainActivity.this.prefs);
    webView.addJavascriptInterface(jsBridge, "Android");
    webView.loadUrl("file:///android_asset/technique.html");
    webView.setVisibility(View.VISIBLE);
    webView.setAlpha(0.0f);
    webView.animate().alpha(1f).setDuration(2500).setListener(new AnimationEndListener());
    // The star list is rebuilt for each rendered chart.
    starsHtml = chartHtml.buildFixedStarsList();
  }

  /**
   * Requires licenseChecker and licenseCallback to be set. onCreate builds both before each call,
   * and dontAllow calls this again to retry with the same pair.
   */
  public final void checkLicense()
  {
    final LicenseClient checker = licenseChecker;
    final LicenseCallback callback = licenseCallback;
    checker.checkAccess(callback);
  }

  /**
   * Shows the popup layout. OK hands the code to ImportExportClickListener, and the other button
   * goes to ActionClickListener with the same dialog.
   */
  public final void showConfirmDialog(int code, String message){
    AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme);
    String title = getResources().getString(R.string.app_name);
    dlg.setTitle(title);
    LayoutInflater inflater = getLayoutInflater();
    // The throwaway LinearLayout supplies only layout parameters; nothing is attached to it.
    View layout = inflater.inflate(R.layout.popup, new LinearLayout(application), false);
    TextView texte = layout.findViewById(R.id.dialog_message);
    texte.setText(message);
    dlg.setView(layout);
    AlertDialog popup = dlg.create();
    Button ok = layout.findViewById(R.id.id_ok);
    ok.setOnClickListener(new ImportExportClickListener(this, code, popup));
    ok = layout.findViewById(R.id.id_ko);
    ok.setOnClickListener(new ActionClickListener(7, popup));
    popup.show();
  }

  /**
   * Stores the dialog in alertDialog. Without withRemove, the remove button is hidden and the
   * close button goes to DialogDismissListener. With it, the remove button goes to
   * UserOptionsClickListener and the close button becomes cancel. withRemove is unboxed by the
   * test, so null would throw.
   */
  public final void showMessageDialog(String message, Boolean withRemove, int actionCode) {
    AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme);
    String title = getResources().getString(R.string.app_name);
    dlg.setTitle(title);
    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog, new LinearLayout(application), false);
    TextView texte = layout.findViewById(R.id.dialog_message);
    texte.setText(message);
    dlg.setView(layout);
    alertDialog = dlg.create();
    if (!withRemove) {
      Button btRemove = layout.findViewById(R.id.id_bt_remove);
      btRemove.setVisibility(View.GONE);
      Button ok = layout.findViewById(R.id.id_bt_fermer);
      ok.setOnClickListener(new DialogDismissListener(this, actionCode));
    } else {
      Button btRemove = layout.findViewById(R.id.id_bt_remove);
      btRemove.setVisibility(View.VISIBLE);
      btRemove.setOnClickListener(new UserOptionsClickListener (this, actionCode));
      Button annuler = layout.findViewById(R.id.id_bt_fermer);
      annuler.setText(getString(R.string.bt_annuler));
      annuler.setOnClickListener(new ActionClickListener(6, this));
    }
    alertDialog.show();
  }

  /**
   * Opens the person list for type 1 with the current id.
   */
  public final void openNatifList() {
    Intent i = new Intent(MainActivity.this, ListeNatifs.class);
    i.putExtra("type_natif", 1);
    i.putExtra("id_user", userId);
    i.putExtra("achat", true);
    i.putExtra("type_retour", 2);
    resultLauncher.launch(i);
  }

  /**
   * Opens the form chosen by formType. In edit mode, a person with linked solar or lunar returns
   * is not opened; a dialog with a remove option names the linked kind instead. Otherwise the id
   * is passed so the form edits that person, and without edit no id is sent.
   */
  public final void openCoordinates(boolean edit) {
    Intent intent;
    // licenseStatus is refreshed with the current person count before the form opens.
    licenseStatus = User.countUsers(this);
    if (formType == 2) {
      intent = new Intent(MainActivity.this, Coordonnees2.class);
    } else {
      intent = new Intent(MainActivity.this, Coordonnees.class);
    }
    intent.putExtra("type_natif", natifType);
    intent.putExtra("type_domification", domificationType);
    intent.putExtra("lg", 1);
    if (edit) {
      navMenu.findItem(R.id.id_modifier).setChecked(true);
    }
    if (edit) {
      int nbRSLinked = SolarReturnEntry.countEntries(this, userId);
      int nbRLLinked = FullLocationEntry.countEntries(this, userId);
      if (nbRSLinked > 0 || nbRLLinked > 0) {
        String message = "";
        // The message names both kinds, only solar returns or only lunar returns, depending on
        // which counts are positive.
        if (nbRSLinked > 0 && nbRLLinked > 0) {
          message = getString(R.string.sup_rsrl);
        } else if (nbRSLinked > 0 && nbRLLinked == 0) {
          message = getString(R.string.sup_rs);
        } else if (nbRLLinked > 0 && nbRSLinked == 0) {
          message = getString(R.string.sup_rl);
        }
        showMessageDialog(message, true, 2);
        return;
      } else {
        intent.putExtra("id_user", userId);
      }
    }
    resultLauncher.launch(intent);
    navMenu.findItem(R.id.id_nouveau).setChecked(true);
  }

  /**
   * Assigned once in the constructor; screens opened with it report back to the handler registered
   * there.
   */
  public final ActivityResultLauncher resultLauncher;

  /**
   * Receives the license client's answers, and each method does nothing once the activity is
   * finishing.
   */
  public final class LicenseCallback implements LicenseListener
  {

    /**
     * Counts 291 answers over the life of this callback and is never reset, so at most four
     * rechecks happen before the warning.
     */
    public int retryCount = 0;

    @Override
    public void allow(final int reason)
    {
      if (isFinishing())
      {
        // Don't update UI if Activity is finishing.
        return;
      }
      // Saves the validation with today as last_check, so onCreate's next check comes only after
      // 90 more days.
      MainActivity.this.validated = true;
      prefsEditor.putBoolean("Valide", validated);
      prefsEditor.putString("last_check", String.format(Locale.ENGLISH, "%d%02d%02d", todayYear, todayMonth, todayDay));
      prefsEditor.commit();
      prefsEditor.apply();
    }

    @Override
    public void applicationError(final int errorCode)
    {
      if (isFinishing())
      {
        // Don't update UI if Activity is finishing.
        return;
      }
      // The error code is appended to the localized error text.
      String message = String.format(Locale.ENGLISH, "%s %d",
          getString(R.string.application_error), errorCode);
      Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dontAllow(final int errorCode)
    {
      if (isFinishing())
      {
        // Don't update UI if Activity is finishing.
        return;
      }
      MainActivity activity = MainActivity.this;
      // A 291 answer triggers a recheck while retryCount is 1 to 4. The fifth warns with retry
      // true and keeps validated. Any other code clears validated and warns with retry false.
      boolean retry = false;
      // Code 291 is checked again a few times before warning the user
      if (errorCode == 291)
      {
        retry = true;
        retryCount += 1;
        if (retryCount < 5)
        {
          checkLicense();
          return;
        }
      }
      else
      {
        activity.validated = false;
      }
      launchWarning(activity, retry);
    }
  }

  /**
   * <code>JavaScript</code> compatible class that other javascript programs can
   * interact with directly.
   */
  public final class JsBridge
  {
    /**
     * Its own editor works on the same preference file and stores the page's section open states.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    /**
     * Screen width in density-independent pixels, truncated: 1080 pixels at density 2.75 give 392.
     */
    @JavascriptInterface
    public int getWidth() {
      return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * Reads a section's state from "open" plus the id, for example "open3", and returns 0 when it
     * was never saved.
     */
    @JavascriptInterface
    public int getOpenTech(int id) {
      String key = "open" + id;
      return prefs.getInt(key, 0);
    }

    /**
     * Saves asynchronously with apply.
     */
    @JavascriptInterface
    public void setOpenTech(int id, int value) {
      String key = "open" + id;
      editor.putInt(key, value);
      editor.apply();
    }

    public JsBridge(SharedPreferences prf)
    {
      prefs = prf;
      editor = prefs.edit();
    }

    @JavascriptInterface
    public int Expend()
    {
      return expanded ? 1 : 0;
    }

    /**
     * Returns null until a star list has been built.
     */
    @JavascriptInterface
    public String getEtoiles()
    {
      return starsHtml;
    }

    /**
     * Returns null until loadTechnique has rendered a chart.
     */
    @JavascriptInterface
    public String getHtml()
    {
      return techHtml;
    }
  }

  /**
   * Opens the warning screen through the activity's launcher and tells it whether the license
   * check may be retried.
   */
  public static void launchWarning(MainActivity activity, boolean retryLicence) {
    Intent i = new Intent(activity, Avertissement.class);
    i.putExtra("flag_retry", retryLicence);
    activity.resultLauncher.launch(i);
  }

  /**
   * Opens GeoActivity for a lunar return (type_rev 2) with its date and time, the person's id and
   * name, and the birth place as the starting place. futur compares today with the return date,
   * and nothing opens when the matching person is null.
   */
  private void askLunarReturnPlace(int day, int month, int year, int hour, int minute){
    Intent i = new Intent(MainActivity.this, GeoActivity.class);
    i.putExtra("lg", 1);
    i.putExtra("type_natif", natifType);
    boolean futur;
    if(natifType == 1){
      if (currentNatal == null) {
        return;
      }
      futur = isFutureDate(day, month, year);
      i.putExtra("type_rev", 2);
      i.putExtra("J", day);
      i.putExtra("M", month);
      i.putExtra("A", year);
      i.putExtra("HE", hour);
      i.putExtra("MI", minute);
      i.putExtra("id_user", currentNatal.id);
      i.putExtra("prenom", currentNatal.firstName);
      i.putExtra("id_user", currentNatal.id);
      i.putExtra("ori_pays", currentNatal.country);
      i.putExtra("ori_etat", currentNatal.state);
      i.putExtra("ori_ville", currentNatal.city);
      i.putExtra("ori_dst", currentNatal.dstRule);
      i.putExtra("ori_lon", currentNatal.longitude);
      i.putExtra("ori_lat", currentNatal.latitude);
      i.putExtra("ori_code_pays", currentNatal.countryCode);
      i.putExtra("ori_code_etat", currentNatal.stateCode);
    } else {
      if (currentNotoriete == null) {
        return;
      }
      futur = isFutureDate(day, month, year);
      i.putExtra("type_rev", 2);
      i.putExtra("J", day);
      i.putExtra("M", month);
      i.putExtra("A", year);
      i.putExtra("HE", hour);
      i.putExtra("MI", minute);
      i.putExtra("id_user", currentNotoriete.id);
      i.putExtra("prenom", currentNotoriete.firstName);
      i.putExtra("id_user", currentNotoriete.id);
      i.putExtra("ori_pays", currentNotoriete.country);
      i.putExtra("ori_etat", currentNotoriete.state);
      i.putExtra("ori_ville", currentNotoriete.city);
      i.putExtra("ori_dst", currentNotoriete.dstRule);
      i.putExtra("ori_lon", currentNotoriete.longitude);
      i.putExtra("ori_lat", currentNotoriete.latitude);
      i.putExtra("ori_code_pays", currentNotoriete.countryCode);
      i.putExtra("ori_code_etat", currentNotoriete.stateCode);
    }
    i.putExtra("futur", futur);
    resultLauncher.launch(i);
  }


}
