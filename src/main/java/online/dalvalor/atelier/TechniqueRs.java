/*
 * Computes a solar return ("revolution") chart for a stored user or a notoriety record and shows
 * it as an HTML report in a WebView. onCreate takes the place, the offsets and, for a stored
 * revolution, the date, either from a row of table "rs" or from intent extras, and then calls
 * computeRevolution. That method builds the natal chart and, for a new revolution, searches for
 * the moment the Sun returns to its natal longitude. It then computes the revolution chart, places
 * planets and cusps in both house sets and writes the report into the html field. The page loaded
 * afterwards reads html and screenWidth back through JsBridge, and the menu either prints that
 * page or opens ZoomRS with both charts encoded as colon-separated strings.
 */
package online.dalvalor.atelier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.SwitchCallback;
import app.listeners.ChartData;

import astro.wheel.SolarReturnEntry;
import astro.wheel.RsDatabaseHelper;

import app.user.User;
import app.params.Notoriety;
import astro.wheel.DateCursor;
import app.listeners.AstroMath;

public class TechniqueRs extends AppCompatActivity {

    public static final int NO_FLAG = 0;

    public Application application;

    public final ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Place fields copied from the stored row or from the extras, and written back when a new
     * revolution is saved.
     */
    public String country, state, city, countryCode, stateCode, dst, html;
    /**
     * age is the number of years after birth for which the return is searched, and a value of 0 or
     * less leaves the computed date at all zeros. natalType 1 reads the subject with
     * User.findById, and any other value reads it with Notoriety.loadById.
     */
    public int age, birthYear, natalType, domificationType;
    /**
     * Index of the natal house (0 to 11) that contains each revolution cusp, filled by
     * computeRevolution.
     */
    public int[] natalHouseOfCusp;
    /**
     * Index of the natal house that contains each revolution planet, for planets 0 to 12.
     */
    public int[] natalHouseOfPlanet;
    /**
     * revolutionId is positive for a revolution read from or inserted into "rs", 0 while a new one
     * is being computed, and -1 for one that was computed but not stored. userId selects the
     * subject.
     */
    public long revolutionId, userId;
    /**
     * Screen width in density-independent pixels. It picks the page layout and is handed to the
     * page.
     */
    public int screenWidth;

    public ChartData natal = new ChartData();
    /**
     * Holds the revolution's place, offsets and date as calculation inputs, and is then replaced
     * by the computed revolution chart.
     */
    public ChartData revolution = new ChartData();
    /**
     * Display names indexed by planet, sign, house and aspect, loaded from string arrays in
     * onCreate.
     */
    public String[] planetNames;
    public String[] signNames;
    public String[] houseNames;
    public String[] aspectNames;
    /**
     * The revolution row: read from "rs" in onCreate, or filled and inserted by computeRevolution.
     * onCreate sets it to null when no stored row matches.
     */
    public SolarReturnEntry returnEntry = new SolarReturnEntry();
    public Notoriety notoriety;
    /**
     * Set by computeRevolution only when natalType is 1; notoriety is set only in the other case.
     */
    public User natalChart;

    /**
     * The launcher is registered in the constructor, before the activity is created, because the
     * activity result API requires registration before the activity reaches the STARTED state.
     */
    public TechniqueRs() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        resultLauncher = registerForActivityResult(contract, new SwitchCallback(2));
    }

    /**
     * Exposed to page JavaScript as the object "Android", so the page can call getHtml and
     * getWidth. WebView calls these methods on a background thread, and they only read fields that
     * onCreate sets before the page is loaded. getHtml returns null when computeRevolution stopped
     * early.
     */
    public final class JsBridge {
        @JavascriptInterface
        public String getHtml() {return html;}
        @JavascriptInterface
        public int getWidth() {
            return screenWidth;}
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = this.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Dividing widthPixels by density converts the width to dp: 1080 px at density 2.625 gives
        // 411.
        screenWidth = (int) (metrics.widthPixels / metrics.density);
        setContentView(R.layout.technique_rs);
        application = getApplication();
        Intent intent = getIntent();
        String url;
        // These arrays need at least as many entries as the indices the report uses: 10 planets,
        // 12 signs, 12 houses and 11 aspects.
        planetNames = application.getResources().getStringArray(R.array.planetes);
        signNames = application.getResources().getStringArray(R.array.signes);
        houseNames = application.getResources().getStringArray(R.array.maisons);
        aspectNames = application.getResources().getStringArray(R.array.aspects_planetes);

        // Defaults to 0 when the extra is absent, which selects the new-revolution branch below.
        revolutionId = intent.getLongExtra("id_rs", 0);
        // Defaults to 1. It is passed only to the natal calculation, because the revolution chart
        // uses house system 1.
        domificationType = intent.getIntExtra("type_domification", 1);
        natalType = intent.getIntExtra("type_natif", 1);

        // A positive id loads a stored revolution from table "rs". Any other value is treated as a
        // new revolution built from the intent extras, and revolutionId is forced to 0 so
        // computeRevolution searches for the date.
        if (revolutionId > 0) {
            RsDatabaseHelper dbHelper = new RsDatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String where = "id" + " = " + revolutionId;
            // SolarReturnEntry(cursor) reads these columns, and only the first matching row is
            // used.
            Cursor cursor = db.query("rs", new String[]{"id_user", "date_rs", "heure_rs",
                            "pays", "etat", "ville", "dst", "code_pays", "code_etat", "latitude", "longitude", "dtu", "ete", "id"},
                    where, null, null, null, null);
            SolarReturnEntry storedEntry = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    storedEntry = new SolarReturnEntry(cursor);
                }
                cursor.close();
                db.close();
                dbHelper.close();
                if (storedEntry != null) {
                    // dateText is stored as year-month-day, the layout computeRevolution writes,
                    // so "2024-03-05" gives year 2024, month 3 and day 5. Shorter text leaves the
                    // entry's date fields unchanged.
                    if (storedEntry.dateText.length() >= 10) {
                        String[] date = storedEntry.dateText.split("-");
                        storedEntry.year = SolarReturnEntry.parseIntOrZero(date[0]);
                        storedEntry.day = SolarReturnEntry.parseIntOrZero(date[2]);
                        storedEntry.month = SolarReturnEntry.parseIntOrZero(date[1]);
                    }
                    // timeText is hh:mm:ss, as computeRevolution writes it, so "14:07:33" gives
                    // 14, 7 and 33.
                    if (storedEntry.timeText.length() >= 8) {
                        String[] time = storedEntry.timeText.split(":");
                        storedEntry.hour = SolarReturnEntry.parseIntOrZero(time[0]);
                        storedEntry.minute = SolarReturnEntry.parseIntOrZero(time[1]);
                        storedEntry.second = SolarReturnEntry.parseIntOrZero(time[2]);
                        if (storedEntry.second > 59) {
                            storedEntry.second = storedEntry.second % 59;
                        }
                    }
                }
            }
            // Null both when the cursor is null and when no row matched.
            returnEntry = storedEntry;
            // No stored row with that id: there is no revolution to show.
            if (returnEntry == null) {
                finish();
                return;
            }
            // Within this class ChartData fields carry the inputs of ChartCalculator.calculate.
            // The natal result is read the same way further down.
            revolution.latitude = returnEntry.latitude;
            revolution.longitude = returnEntry.longitude;
            revolution.utcOffset = returnEntry.utcOffset;
            revolution.dstOffset = returnEntry.summerOffset;
            revolution.year = returnEntry.year;
            revolution.month = returnEntry.month;
            revolution.day = returnEntry.day;
            revolution.hour = returnEntry.hour;
            revolution.minute = returnEntry.minute;
            // For a stored revolution, computeRevolution recomputes the age from the natal birth
            // date. revolutionId stays positive, so no search and no save take place.
            age = 0;
            birthYear = revolution.year;
            country = returnEntry.country;
            state = returnEntry.state;
            city = returnEntry.city;
            countryCode = returnEntry.countryCode;
            stateCode = returnEntry.stateCode;
            dst = returnEntry.dstRule;
        } else {
            // Negative ids are reset as well, so computeRevolution searches for the date and then
            // saves the result.
            revolutionId = 0;
            double latitude = intent.getDoubleExtra("latitude_rs", 0);
            double longitude = intent.getDoubleExtra("longitude_rs", 0);
            double dtu = intent.getDoubleExtra("dtu_rs", 0);
            double ete = intent.getDoubleExtra("ete_rs", 0);
            birthYear = intent.getIntExtra("annee_rs", 0);
            age = intent.getIntExtra("age_rs", 0);
            country = intent.getStringExtra("pays_rs");
            state = intent.getStringExtra("etat_rs");
            city = intent.getStringExtra("ville_rs");
            dst = intent.getStringExtra("dst_rs");
            countryCode = intent.getStringExtra("code_pays");
            stateCode = intent.getStringExtra("code_etat");
            // Only the place and the offsets are known at this point; computeRevolution fills in
            // the date.
            revolution.latitude = latitude;
            revolution.longitude = longitude;
            revolution.utcOffset = dtu;
            revolution.dstOffset = ete;
        }
        userId = intent.getLongExtra("id_user", 1);
        // Runs before the page is loaded, so html is in place on the page's first bridge call.
        // When it returns false, html stays null and the menu handler ignores every item.
        computeRevolution();
        this.getFilesDir().getAbsolutePath();

        final WebView webView = findViewById(R.id.web_tech);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);

        // Widths below 730 dp load technique_rs1.html, and wider screens load technique_rs.html.
        if (screenWidth < 730) {
            url="file:///android_asset/technique_rs1.html";
        } else {
            url = "file:///android_asset/technique_rs.html";
        }
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.loadUrl(url);

        webView.setVisibility(View.VISIBLE);
        // The view starts fully transparent and fades in over 1.5 s.
        webView.setAlpha(0f);
        // Start the animation
        webView.animate()
                .alpha(1f)
                .setDuration(1500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });

    }

    /**
     * Handles two items: print sends the WebView to PrintManager, and carte_rs opens ZoomRS. It
     * returns true only for those two items, and only once html exists.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Nothing was computed (the subject was not found): there is nothing to print or draw.
        if (html == null) {
            return false;
        }
        if (item.getItemId() == R.id.print) {
            WebView webView = findViewById(R.id.web_tech);
            // On choisit un nom de fichier
            PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
            String jobName = ("Carte de la révolution solaire de ") + natal.firstName;
            android.print.PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            // From API 21 the overload that takes the job name is used; earlier versions keep the
            // unnamed adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                printAdapter = webView.createPrintDocumentAdapter(jobName);
            }
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            return true;
        }
        if (item.getItemId() == R.id.carte_rs) {
            WebView webView = findViewById(R.id.web_tech);
            Toast.makeText(getBaseContext(), "Carte de la Révolution Solaire", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ZoomRS.class);
            // The natal string comes from whichever source computeRevolution loaded: natalChart
            // for type 1, notoriety otherwise.
            if (natalType == 1) {
                // Twelve fields: day, month, year, hour and minute, a fixed 0 for seconds,
                // latitude and longitude to 4 decimals, UTC and summer offsets to 2 decimals, then
                // first name and sex. Locale.ENGLISH keeps '.' as the decimal separator whatever
                // the device locale, giving for example
                // 5:6:1980:14:30:0:48.8566:2.3522:-1.00:0.00: followed by the name and the sex.
                intent.putExtra("perso", String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s",
                        natalChart.birthDay,natalChart.birthMonth,natalChart.birthYear,
                        natalChart.birthHour, natalChart.birthMinute,0,
                        natalChart.latitude, natalChart.longitude, natalChart.utcOffset, natalChart.summerOffset
                        , natalChart.firstName, natalChart.gender));
            } else {
                intent.putExtra("perso", String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s",
                        notoriety.day,notoriety.month,notoriety.year,
                        notoriety.hour, notoriety.minute,0,
                        notoriety.latitude, notoriety.longitude, notoriety.utcOffset, notoriety.summerOffset
                        , notoriety.firstName, notoriety.sex));
            }
            // Same field layout for the revolution chart, again with seconds fixed at 0.
            intent.putExtra("perso_rs", String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:0:%.4f:%.4f:%.2f:%.2f:%s:%s",
                    revolution.day, revolution.month,revolution.year,
                    revolution.hour, revolution.minute,
                    revolution.latitude, revolution.longitude, revolution.utcOffset, revolution.dstOffset,
                    revolution.firstName, revolution.sex));
            intent.putExtra("title", "Carte du Ciel");
            intent.putExtra("type_carte", 1);
            intent.putExtra("type_rev", 1);
            intent.putExtra("type_natif", natalType);
            intent.putExtra("type_domification", domificationType);
            // The result is delivered to the SwitchCallback(2) registered in the constructor.
            resultLauncher.launch(intent);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rs, menu);
        return true;
    }

    @Override
    public final void onBackPressed() {
        // The launching intent itself is returned as the result, carrying returnCode 16. From API
        // 26 its URI read and write grant flags are cleared first.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("returnCode", 16);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            resultIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
        super.onBackPressed();
    }
    /**
     * Gregorian month length for months 1 to 12. Table index 0 is a placeholder, so month 0
     * returns 0, and a month above 12 or below 0 throws. February gains a day in leap years: 2000
     * gives 29, 1900 gives 28 and 2024 gives 29.
     */
    public static int daysInMonth(int month, int year) {
        int isFebruary = 0, result;
        int[] daysInMonth = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean leapYear;
        leapYear = (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));
        if (month == 2) {
            isFebruary = 1;
        }
        result = daysInMonth[month] + (isFebruary * (leapYear ? 1 : 0));
        return (result);
    }

    /*******************************************************************************************
     * Computing the revolution
     * @return true if computing successfull, false otherwise
     *******************************************************************************************/

    public final boolean computeRevolution() {
        // The natal chart is always computed first, because its Sun longitude is the return
        // target. With revolutionId 0 the method searches for the return date from birthYear and
        // the natal day and month, then shifts it by the offsets. Otherwise it keeps the date set
        // in onCreate and derives the age. It then computes the revolution chart, the house
        // placements and the html report, and saves a new revolution. It returns false only when
        // natalType is 1 and the user is not found.
        int sign, day, month, second, hour, minute;
        double lonDegMinSec;
        // natal chart calculation
        ChartCalculator calculator = new ChartCalculator(application);
        // computeExtras is on for the natal chart only; the revolution calculator below turns it
        // off.
        calculator.computeHouses = true;
        calculator.computePlanets = true;
        calculator.computeExtras = true;
        if (natalType == 1) {
            natalChart = User.findById(this, userId);
            if (natalChart == null) {
                return false;
            }
            calculator.calculate(natalChart.birthDay,natalChart.birthMonth, natalChart.birthYear,
                    natalChart.birthHour, natalChart.birthMinute,
                    natalChart.latitude, natalChart.longitude,
                    natalChart.utcOffset, natalChart.summerOffset,
                    domificationType, natalChart.unknownTime);
            natal = calculator.chart;
            // firstName is set here so that the report heading and the print job name can show the
            // subject.
            natal.firstName = natalChart.firstName;
        } else {
            notoriety = Notoriety.loadById(this, userId);
            calculator.calculate(notoriety.day,notoriety.month, notoriety.year,
                    notoriety.hour, notoriety.minute,
                    notoriety.latitude, notoriety.longitude,
                    notoriety.utcOffset, notoriety.summerOffset,
                    domificationType, notoriety.unknownTime);
            natal = calculator.chart;
            natal.firstName = notoriety.firstName;
        }
        if (revolutionId == 0) {
            // For a new revolution, birthYear holds the "annee_rs" extra, the year in which the
            // search starts.
            int year = birthYear;
            day = natal.day;
            month = natal.month;
            // positions[0] is used as the natal Sun longitude, since it is compared with
            // AstroMath.sunLongitude below.
            double solarLongitudeTarget = natal.positions[0];
            boolean reachSolarLonTarget = false;
            if (age > 0) {
                double jd = 0;
                double sunLon = 0;
                // This steps back one day at a time from the birth day and month in the requested
                // year. It stops at the first day whose 0h Sun longitude is not above the natal
                // Sun longitude, so the solar return falls after that day's 0h.
                while (!reachSolarLonTarget) {
                    jd = AstroMath.julianDay(day, month, year, 0, 0, 0);
                    sunLon = AstroMath.sunLongitude(jd);
                    // IEEEremainder by 360 maps the difference into -180 to 180, so the test still
                    // works across 0° Aries. A Sun at 0.3° against a target of 359.8° gives 0.5,
                    // still ahead, while a Sun at 84.2° against 84.7° gives -0.5 and ends the
                    // loop.
                    if (Math.IEEEremainder(sunLon - solarLongitudeTarget, 360.0) > 0) {
                        // on va prendre la longitude solaire du jour précédent
                        --day;
                        // Borrowing: day 0 moves to the last day of the previous month, and month
                        // 0 becomes December of the previous year.
                        if (day == 0) {
                            --month;
                            if (month < 1) {
                                month = month + 12;
                                --year;
                            }
                            day = DateCursor.daysInMonth(month, year);
                        }
                    } else {
                        // j'ai le premier jour
                        reachSolarLonTarget = true;
                    }
                }
                // on connait le jour, il reste à trouver l'heure
                // le lendemain, ajusté si besoin
                int nextDay = day + 1;
                int nextMonth;
                int nextYear;
                // The day after the found day, with month and year rollover: 31 December 2023
                // gives 1 January 2024.
                int monthDays = DateCursor.daysInMonth(month, year);
                if (nextDay > monthDays) {
                    nextDay -= monthDays;
                    nextMonth = month + 1;
                    if (nextMonth > 12) {
                        nextMonth -= 12;
                        nextYear = year + 1;
                    } else {
                        nextYear = year;
                    }
                } else {
                    nextYear = year;
                    nextMonth = month;
                }
                double nextJd = AstroMath.julianDay(nextDay, nextMonth, nextYear, 0, 0, 0);
                // diff réelle entre les 2 jours
                double deltaSol = Math.IEEEremainder(AstroMath.sunLongitude(nextJd) - sunLon, 360.0);
                // deltaSol is the Sun's motion over the day, and fraction is how far the target
                // lies past the 0h position. Both pass through IEEEremainder, so a crossing of 0°
                // still gives small positive values.
                double fraction = Math.IEEEremainder(solarLongitudeTarget - sunLon, 360.0);
                AstroMath.sunLongitude(fraction / deltaSol * (nextJd - jd) + jd);
                // linear interpolation of the time of day, in seconds
                double secondsOfDay = fraction * 86400.0 / deltaSol;
                // The time assumes uniform motion over the day: a fraction of 0.25° with deltaSol
                // 1.0° gives 21600 s, which is 06:00:00. The cast binds to secondsOfDay before the
                // integer division.
                hour = (int) secondsOfDay / 3600;
                double remainder = secondsOfDay - hour * 3600;
                minute = (int) (remainder / 60.0);
                second = (int) (remainder - minute * 60);
                // An instant past the next day's 0h (the start day was already below the target)
                // belongs to that next day.
                if (hour > 23) {
                    hour -= 24;
                    day = nextDay;
                    month = nextMonth;
                    year = nextYear;
                }
                // Refinement loop: it steps the time by 5 seconds toward the target until the Sun
                // is within 0.0005° of it. The sign of the remainder sets the direction, and each
                // step carries or borrows through minute, hour, day, month and year.
                reachSolarLonTarget = false;
                while (!reachSolarLonTarget) {
                    jd = AstroMath.julianDay(day, month, year,hour, minute, second);
                    sunLon = AstroMath.sunLongitude(jd);
                    double step = Math.abs(Math.IEEEremainder(sunLon - solarLongitudeTarget, 360.0));
                    if (step > 0.0005) {
                        deltaSol = Math.IEEEremainder(solarLongitudeTarget - sunLon, 360.0);
                        if (deltaSol > 0) {
                            second += 5;
                        } else if (deltaSol < 0) {
                            second -= 5;
                        }
                        // Carry: 59 s plus 5 gives 4 s into the next minute, and overflow
                        // continues up to the next year.
                        if (second > 59) {
                            second -= 60;
                            ++minute;
                            if (minute > 59) {
                                minute -= 60;
                                ++hour;
                                if (hour > 23) {
                                    hour -= 24;
                                    ++day;
                                    int daysOfMonth = DateCursor.daysInMonth(month, year);
                                    if (day > daysOfMonth) {
                                        day -= daysOfMonth;
                                        ++month;
                                        if (month > 12) {
                                            month -= 12;
                                            ++year;
                                        }
                                    }
                                }
                            }
                        }
                        // Borrow: 2 s minus 5 gives 57 s of the previous minute. Day 0 takes the
                        // length of the previous month, which is December of the previous year
                        // when the month reaches 0.
                        if (second < 0) {
                            second += 60;
                            --minute;
                            if (minute < 0) {
                                minute += 60;
                                --hour;
                                if (hour < 0) {
                                    hour += 24;
                                    --day;
                                    if (day == 0) {
                                        --month;
                                        if (month == 0) {
                                            --year;
                                            month = 12;
                                        }
                                        day += DateCursor.daysInMonth(month, year);
                                    }
                                }
                            }
                        }
                    } else reachSolarLonTarget = true;
                }
            }  else {
                // Without a positive age, the date stays all zeros and the revolution chart is
                // computed at that date.
                year = 0; day = 0; month = 0; hour = 0; minute = 0;
            }
            // Only day through minute are stored in the revolution; the seconds found by the
            // search are not carried over.
            revolution.day = day;
            revolution.month = month;
            revolution.year = year;
            revolution.hour = hour;
            revolution.minute = minute;
            if (Math.abs(revolution.utcOffset) > 0 || Math.abs(revolution.dstOffset) > 0) {
                // The time is shifted by utcOffset + dstOffset in minutes, so -5.5 moves it by 5h30.
                // utcOffset = -1, which buildTimezoneInfo lists as UTC+1, turns 10h into 11h. The
                // blocks below carry an hour below 0 or above 23 into the previous or next day.
                revolution.minute -= (int) Math.round((revolution.utcOffset + revolution.dstOffset) * 60);
                // floorDiv and floorMod keep the minute within 0 to 59 for negative totals as
                // well. utcOffset -5.5 with minute 20 gives 350, so hour +5 and minute 50.
                // utcOffset 1 with minute 20 gives -40, so hour -1 and minute 20.
                revolution.hour += Math.floorDiv(revolution.minute, 60);
                revolution.minute = Math.floorMod(revolution.minute, 60);
                if (revolution.hour < 0) {
                    revolution.hour += 24;
                    --revolution.day;
                    if (revolution.day < 1) {
                        --revolution.month;
                        if (revolution.month < 1) {
                            revolution.month = 12;
                            --revolution.year;
                        }
                        // The last day of the previous month, taken from this class's daysInMonth.
                        revolution.day = daysInMonth(revolution.month, revolution.year);
                    }
                }
                if (revolution.hour > 23) {
                    revolution.hour -= 24;
                    ++revolution.day;
                    int monthLength = daysInMonth(revolution.month,revolution.year);
                    if (revolution.day > monthLength) {
                        revolution.day -= monthLength;
                        ++revolution.month;
                        if (revolution.month > 12) {
                            revolution.month = 1;
                            ++revolution.year;
                        }
                    }
                }
            }
        } else {
            // For a stored revolution, age is the difference in years, plus one when the
            // revolution falls in a later month, or in the birth month on or after the day before
            // the birthday. A birth on 15 June 1980 with a revolution on 14 June 2020 gives 41.
            age = revolution.year - natalChart.birthYear;
            if ((revolution.month > natalChart.birthMonth) ||
                    ((revolution.month == natalChart.birthMonth) && (revolution.day >= (natalChart.birthDay - 1)))) {
                age++;
            }
        }
        // computing the revolution chart at its date and place
        calculator = new ChartCalculator(application);
        // A new calculator is created, so no state from the natal calculation carries over.
        calculator.computeHouses = true;
        calculator.computePlanets = true;
        calculator.computeExtras = false;
        // The revolution chart always uses house system 1 and a known time, whatever
        // domificationType says.
        calculator.calculate(revolution.day,revolution.month, revolution.year,
                revolution.hour, revolution.minute,
                revolution.latitude, revolution.longitude, revolution.utcOffset, revolution.dstOffset,
                1, false);
        // revolution is replaced by the computed chart. From here its positions and cusps are
        // read, and its housePositions, planetsInHouse, cuspSigns, planetSigns and planetsInSign
        // are filled.
        revolution = calculator.chart;
        // Planet arrays have 15 slots and house arrays 12; the loops below use planets 0 to 12 and
        // houses 0 to 11.
        int[] revolutionHouseOfNatalPlanet = new int[15];
        int[] natalHouseCounts = new int[12];
        int[] revolutionHouseCounts = new int[12];
        natalHouseOfCusp = new int[12];
        natalHouseOfPlanet = new int[15];
        for (int i = 0; i <= 11; ++i) {
            natalHouseOfCusp[i] = 0; revolutionHouseOfNatalPlanet[i] = 0; natalHouseCounts[i] = 0; revolutionHouseCounts[i] = 0; natalHouseOfPlanet[i] = 0;
        }
        // Calculate natal planet house positions in the revolution houses
        for(int p = 0; p <= 12; p++) {
            // House m runs from cusp m to the next cusp, with cusp 11 wrapping to cusp 0. When the
            // next cusp is smaller, the house crosses 0°, so a planet belongs to it when it lies
            // below the next cusp or at or above the house's own cusp: cusps at 350° and 20° take
            // a planet at 5°. Equal cusps match nothing.
            double planetPos0 = natal.positions[p];
            for (int m = 0; m <= 11; ++m) {
                double cusp0 = revolution.cusps[m];
                double cusp1 = (m == 11) ? revolution.cusps[0] : revolution.cusps[m+1];
                if (cusp1 > cusp0) {
                    // normal range (e.g., cusp0=0° to cusp1=30°)
                    if (planetPos0 >= cusp0 && planetPos0 < cusp1) {
                        revolutionHouseOfNatalPlanet[p] = m;
                        ++revolutionHouseCounts[m];
                    }
                } else if (cusp1 < cusp0) {
                    // crossing 0°Ar (cusp1 < cusp0)
                    if (planetPos0 < cusp1 || planetPos0 >= cusp0) {
                        revolutionHouseOfNatalPlanet[p] = m;
                        ++revolutionHouseCounts[m];
                    }
                }
            }
        }
        // Calculate revolution planet house positions in the revolution and natal houses
        for(int p = 0; p <= 12; p++) {
            for (int m = 0; m <= 11; m++) {
                natalHouseCounts[m] = 0;
            }
            // Each revolution planet is tested against both house sets with the same half-open
            // ranges. The revolution houses fill housePositions and planetsInHouse, and the natal
            // houses fill natalHouseOfPlanet.
            double planetPos1 = revolution.positions[p];
            for(int n = 0; n <= 11; n++) {
                double cuspM0 = revolution.cusps[n];
                double cuspR0 = natal.cusps[n];
                double cuspM1 = (n == 11) ? revolution.cusps[0] : revolution.cusps[n+1];
                double cuspR1 = (n == 11) ? natal.cusps[0]: natal.cusps[n+1];
                // Check revolution houses
                if (cuspM1 > cuspM0) {
                    // normal range (e.g., cusp0=0° to cusp1=30°)
                    if (planetPos1 >= cuspM0 && planetPos1 < cuspM1) {
                        revolution.housePositions[p] = n;
                        ++revolution.planetsInHouse[n];
                    }
                } else if (cuspM1 < cuspM0) {
                    // crossing 0°Ar (cusp1 < cusp0)
                    if (planetPos1 < cuspM1 || planetPos1 >= cuspM0) {
                        revolution.housePositions[p] = n;
                        ++revolution.planetsInHouse[n];
                    }
                }
                // Check natal houses
                if (cuspR1 > cuspR0) {
                    // normal range (e.g., cusp0=0° to cusp1=30°)
                    if (planetPos1 >= cuspR0 && planetPos1 < cuspR1) {
                        natalHouseOfPlanet[p] = n;
                        ++natalHouseCounts[n];
                    }
                } else if (cuspR1 < cuspR0) {
                    // crossing 0°Ar (cusp1 < cusp0)
                    if (planetPos1 < cuspR1 || planetPos1 >= cuspR0) {
                        natalHouseOfPlanet[p] = n;
                        ++natalHouseCounts[n];
                    }
                }
            }
        }

        // sign of each revolution house cusp
        for (int i = 0; i <= 11; ++i) {
            // cuspSigns receives the sign index of each revolution cusp, 0 to 11. A cusp at 95°
            // gives 3.
            revolution.cuspSigns[i] = (int) (revolution.cusps[i] / 30);
        }
        // Calculate the natal house of each revolution cusp
        for (int i = 0; i <= 11; ++i) {
                // Same range test against the natal cusps, giving the natal house that each
                // revolution cusp falls in. If no house matches, the entry stays 0.
                for (int j = 0; j <= 11; ++j) {
                    double nextCusp = (j == 11) ? natal.cusps[0] : natal.cusps[j+1];
                    double cusp = natal.cusps[j];
                    double cuspLongitude = revolution.cusps[i];
                    // Normal case
                    if (cusp < nextCusp && (cuspLongitude >= cusp && cuspLongitude < nextCusp)) {
                        natalHouseOfCusp[i] = j;
                    }
                    // Wrap-around case
                    else if (cusp > nextCusp && (cuspLongitude >= cusp || cuspLongitude < nextCusp)) {
                        natalHouseOfCusp[i] = j;
                    }
                }
            }
        // signe par planète de la révolution.
        for (int i = 0; i <= 10; ++i) {
            // The sign index counts whole 30° sections, so 245° gives 8. A negative longitude is
            // mirrored before it indexes planetsInSign.
            sign = (int) (revolution.positions[i] / 30);
            if (sign < 0) sign = -sign;
            revolution.planetSigns[i] = sign;
            ++revolution.planetsInSign[sign];
        }

        // The report is assembled as one HTML string, which JsBridge.getHtml later returns to the
        // page.
        html = "<h1>" + "Données techniques de la Révolution solaire" + "<br/>" + "de " + natal.firstName + "</h1>";
        DateCursor dateCursor = new DateCursor();
        // DateCursor formats the natal date here and is then reused for the revolution date.
        dateCursor.setDate(natal.day, natal.month,natal.year);
        // Times print as hours, 'H', then minutes, for example 09H05'.
        String natalTime = String.format(Locale.getDefault(),"%02dH%02d\'",natal.hour, natal.minute);
        // Coordinate type 10 formats latitude with N or S, and type 11 formats longitude with E or
        // O. buildTimezoneInfo(1) reads the natal offsets, and buildTimezoneInfo(2) reads the
        // revolution's.
        html += "<h4 class='info_natif'><b>" + natal.firstName + " né(e) le " + dateCursor.formatDate() +
                " à " + natalTime  + "</b></h4>" + "<blockquote>"+ "Latitude : " + formatCoordinate(natal.latitude,10) +
                "<br/>Longitude : " + formatCoordinate(natal.longitude,11) + "<br/>" + buildTimezoneInfo(1) + "</blockquote>";
        dateCursor.setDate(revolution.day,revolution.month,revolution.year);
        String revolutionTime = String.format(Locale.getDefault(),"%02dH%02d\'",revolution.hour, revolution.minute);
        html += "<b>Révolution en date du " + dateCursor.formatDate() + " à " + revolutionTime + "</b>" + "<blockquote>"+
        "Latitude : " + formatCoordinate(revolution.latitude,10) +
                "<br/>Longitude : " + formatCoordinate(revolution.longitude,11) +
                "<br/>" + buildTimezoneInfo(2) + "</blockquote>";

        html += "<h3>Positions des planetes</h3>" + "<ul>";
        // Only planets 0 to 9 are listed, although the house placement covered planets 0 to 12.
        for (int i = 0; i <= 9; i++) {
            lonDegMinSec = revolution.positions[i];
            if (lonDegMinSec < 0) { lonDegMinSec = -lonDegMinSec; }
            // The planet's sign and its degree within the sign: 95.5° gives sign 3 and "05°30'".
            // Character i of planetGlyphs stands for the planet and character sign of signGlyphs for the sign
            // inside the 'astro' span.
            sign = (int) (lonDegMinSec / 30.);
            final String planetGlyphs = "abcdefghijklm";
            final String signGlyphs = "ABCDEFGHIJKL";
            // housePositions and natalHouseOfPlanet index houseNames directly, so each item shows
            // the revolution house first and then the natal house.
            html += "<li class='li1'>" + "<span class='astro'>" + planetGlyphs.charAt(i) + " "
                    + formatCoordinate(lonDegMinSec - (sign * 30.),3) + " " + signGlyphs.charAt(sign) +  "</span> " + houseNames[revolution.housePositions[i]] + "/"
                    + houseNames[natalHouseOfPlanet[i]] + " → " + planetNames[i] + " à " +
                    formatCoordinate(lonDegMinSec - (sign * 30.),3) + " en " + signNames[sign] + " en maison " +
                    houseNames[revolution.housePositions[i]] + " (" + houseNames[natalHouseOfPlanet[i]] + " natale)" +
                    "</li>";
        }
        html += "</ul>"
                + "<h3>Positions des maisons astrologiques</h3>"
                + "<ul>";
        for (int i = 0; i <= 11; i++) {
            lonDegMinSec = revolution.cusps[i];
            final String signGlyphs = "ABCDEFGHIJKL";
            // The sign index assumes a cusp from 0° up to but not including 360°, because
            // signGlyphs and signNames have 12 entries.
            sign = (int) (lonDegMinSec / 30.);
            html += "<li class='li2'>" + "Maison " + houseNames[i] + " <span class='astro'>" +
                    formatCoordinate(lonDegMinSec - (sign * 30.),3) + signGlyphs.charAt(sign) +
                    "</span> [" + signNames[sign] + "] en maison " + houseNames[natalHouseOfCusp[i]]
                    + " natale)" + "</li>";
        }
        html += "</ul>"
                + "<h3>Principaux aspects des planètes de la Révolution Solaire</h3>"
                + "<ul>";
        double delta;
        final String planetGlyphs = "abcdefghijklm";
        // Aspect code k selects character k-1 of aspectGlyphs and entry k-1 of aspectNames.
        // aspectType returns at most 11, so both need at least 11 entries.
        final String aspectGlyphs = "rstuvwxyz{|}";
        // Each unordered pair of planets 0 to 9 is visited once, with j starting after i.
        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j <= 9; ++j) {
                // aspectType returns 0 when there is no aspect, and nothing is listed in that
                // case.
                int k = aspectType(revolution.positions[i], revolution.positions[j]);
                if (k > 0) {
                    html += "<li class='li2'>"
                            + "<span class='astro'>" + planetGlyphs.charAt(i) + " "
                            + aspectGlyphs.charAt(k-1) + " " +
                            planetGlyphs.charAt(j) + "</span> (" + planetNames[i] + " " + aspectNames[k-1] + " " + planetNames[j] + " " + "[RS])" + "</li>";
                }
            }
        }
        html += "</ul>"
                + "<h3>Principaux aspects des planètes avec le radix (carte de naissance)</h3>"
                + "<ul>";
        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; ++j) {
                // Every revolution planet is checked against every natal planet from 0 to 9,
                // except the revolution Sun against the natal Sun, which coincide at a found
                // return.
                if (!((i == 0) && (j == i))) {
                    int k = aspectType(revolution.positions[i], natal.positions[j]);
                    if (k > 0) {
                        // α is the revolution longitude minus the natal longitude, folded into 0
                        // to 360: 10° against 300° gives 70°.
                        delta = revolution.positions[i] - natal.positions[j];
                        if (delta < 0.) { delta += 360.; }
                        html += "<li class='li2'>"
                                + "<span class='astro'>" + planetGlyphs.charAt(i) + " "
                                + aspectGlyphs.charAt(k-1) + " " +
                                planetGlyphs.charAt(j) + "</span> (" + planetNames[i] + " " + aspectNames[k-1] + " " + planetNames[j] + ")" +
                                "&nbsp;&nbsp; [α=" + formatCoordinate(delta,3) + "]</li>";
                    }
                }
            }
        }
        html +="</ul>";
        // Only a newly computed revolution is saved. For natalType 1 it is inserted into "rs" and
        // revolutionId takes the new row id, which SQLiteDatabase.insert returns as -1 on failure.
        // Other charts are not stored: revolutionId becomes -1 and a counter in preferences goes up.
        if (revolutionId == 0) {
            returnEntry.day = revolution.day;
            returnEntry.month = revolution.month;
            returnEntry.year = revolution.year;
            returnEntry.hour = revolution.hour;
            returnEntry.minute = revolution.minute;
            returnEntry.latitude = revolution.latitude;
            returnEntry.longitude = revolution.longitude;
            returnEntry.utcOffset = revolution.utcOffset;
            returnEntry.summerOffset = revolution.dstOffset;
            returnEntry.countryCode = countryCode;
            returnEntry.stateCode = stateCode;
            returnEntry.country = country;
            returnEntry.state = state;
            returnEntry.city = city;
            returnEntry.dstRule = dst;
            returnEntry.userId = userId;
            if (natalType == 1) {
                RsDatabaseHelper dbHelper = new RsDatabaseHelper(this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id_user", returnEntry.userId);
                // The date and time text use the layouts onCreate parses when the revolution is
                // reopened. "2024-03-05" has 10 characters and "14:07:33" has 8, which meets its
                // length checks.
                returnEntry.dateText = String.format(Locale.ENGLISH, "%d-%02d-%02d", returnEntry.year, returnEntry.month, returnEntry.day);
                values.put("date_rs", returnEntry.dateText);
                returnEntry.timeText = String.format(Locale.ENGLISH, "%02d:%02d:%02d", returnEntry.hour, returnEntry.minute, returnEntry.second);
                values.put("heure_rs", returnEntry.timeText);
                values.put("pays", returnEntry.country);
                values.put("etat", returnEntry.state);
                values.put("ville", returnEntry.city);
                values.put("code_pays", returnEntry.countryCode);
                values.put("code_etat", returnEntry.stateCode);
                values.put("dst", returnEntry.dstRule);
                values.put("latitude", returnEntry.latitude);
                values.put("longitude", returnEntry.longitude);
                values.put("dtu", returnEntry.utcOffset);
                values.put("ete", returnEntry.summerOffset);

                returnEntry.id = db.insert("rs", null, values);
                db.close();
                dbHelper.close();
                revolutionId = returnEntry.id;
            } else {
                revolutionId = -1;
                // Count the calculations in the preferences
                SharedPreferences preferences = getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
                // test_rs counts the revolutions computed for charts that are not stored. apply
                // writes the new value asynchronously.
                int calcCount = preferences.getInt("test_rs", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("test_rs", ++calcCount);
                editor.apply();
            }
        }
        return true;
    }

    /**
     * The value is truncated, not rounded, to whole degrees, minutes and seconds. 48.8566 gives
     * 48°51’23”. A negative value is mirrored and marked S for latitude or O for longitude.
     */
    public final String formatCoordinate(double lonDegMinSec, int coordType) {
        // hemisphere 1 selects the second label, S or O.
        int hemisphere = 0;
        if (lonDegMinSec < 0) {
            lonDegMinSec = -lonDegMinSec;
            hemisphere = 1;
        }
        int degrees = (int)lonDegMinSec;
        double fraction = lonDegMinSec - degrees;
        // Minutes and seconds come from the fractional degree. For 48.8566 the fraction 0.8566 is
        // 51.396 minutes, giving 51, and (0.8566 - 0.85) * 3600 = 23.76, giving 23.
        int minutes = (int) (fraction * 60);
        int arcSeconds = (int) ((fraction - minutes / 60.) * 3600);
        // Only types 10 and 11 show the hemisphere. Type 2 prints the three parts as a clock time,
        // type 3 drops the seconds, and any other type prints degrees, minutes and seconds.
        if (coordType == 10) {
            // Latitude
            String[] nso= {"N","S"};
            return String.format(Locale.ENGLISH,"%02d°%02d’%02d”(%s)",degrees,minutes,arcSeconds, nso[hemisphere]);
        } else if (coordType == 11) {
            // Longitude
            String[] eo= {"E","O"};
            return String.format(Locale.ENGLISH,"%02d°%02d’%02d”(%s)",degrees,minutes,arcSeconds, eo[hemisphere]);
        } else if (coordType == 2) {
            // format horaire
            return String.format(Locale.ENGLISH,"%02d:%02d:%02d",degrees,minutes,arcSeconds);
        } else if (coordType == 3) {
            // longitude planètes
            return String.format(Locale.ENGLISH,"%02d°%02d\'",degrees,minutes);
        } else {
            // longitude format UT
            return String.format(Locale.ENGLISH,"%02d°%02d’%02d”",degrees, minutes, arcSeconds);
        }
    }

    /**
     * For utcOffset at or below 0, the east table is indexed by -utcOffset, covering 0 to -14. For a
     * positive value, the west table (UTC-11 first) is indexed by 11 - utcOffset, and a value below 1
     * counts as GMT. Values outside the tables throw. A chartNum other than 1 or 2 returns null.
     */
    public final String buildTimezoneInfo(int chartNum) {
        // 15 timezones east of Greenwich
        final String[] eastTimeZones = {"GMT (UTC+0)", "CET (UTC+1)", "ETT (UTC+2)", "MSK (UTC+3)", "SAMT (UTC+4)", "YKT (UTC+5)", "OMST (UTC+6)",
                "KRAT (UTC+7)", "AWST (UTC+8)", "YAKT (UTC+9)", "AEST (UTC+10)", "SRET (UTC+11)", "PETT (UTC+12)",
                "UTC + 13", "UTC + 14"};
        // 11 timezones west of Greenwich
        final String[] westTimeZones = {"SST (Somoa Standard Time) - UTC - 11", "HST (Hawaii-Aleutian Standard Time) UTC - 10", "AKST (Alaska Standard Time) - UTC-9",
                "PST - Pacific Standard Time (UTC-8)", "MST - Mountain Standard Time (UTC-7)", "CST - Central Standard Time (UTC-6)",
                "EST - Eastern Standard Time (UTC-5)", "AST - Atlantic Standard Time (UTC-4)", "UTC - 3", "UTC - 2", "CVT (Cap Vert Time) CVT - 1"};
        StringBuilder formatted = null;
        if (chartNum == 1) {
            // utcOffset -1 gives CET (UTC+1). A value of -5.5 truncates to 5 and gives YKT
            // (UTC+5).
            if (natal.utcOffset <= 0) {
                formatted = new StringBuilder("<ul class='comp'><li>Fuseau horaire: ");
                formatted.append(eastTimeZones[(int) (-(natal.utcOffset))]);
            } else {
                formatted = new StringBuilder("<ul class='comp'><li>Fuseau horaire: ");
                // utcOffset 5 gives index 6, which is EST (UTC-5). A value of 0.5 counts as GMT.
                formatted.append(natal.utcOffset < 1 ? eastTimeZones[0] : westTimeZones[11 - (int) (natal.utcOffset)]);
            }
            // The summer offset is appended as the raw double, for example 1.0.
            formatted.append("</li><li>Heure d'été : ").append(natal.dstOffset).append("</li></ul>");
        } else if (chartNum == 2) {
            if (revolution.utcOffset <= 0) {
                formatted = new StringBuilder("<ul class='comp'><li>Fuseau horaire: ");
                formatted.append(eastTimeZones[(int) (-(revolution.utcOffset))]);
            } else {
                formatted = new StringBuilder("<ul class='comp'><li>Fuseau horaire: ");
                formatted.append(revolution.utcOffset < 1 ? eastTimeZones[0] : westTimeZones[11 - (int) (revolution.utcOffset)]);
            }
            formatted.append("</li><li>Heure d'été : ").append(revolution.dstOffset).append("</li></ul>");
        }
        if (formatted == null) {
            return null;
        } else {
            return formatted.toString();
        }
    }

    /**
     * Classifies the angle between two longitudes as an aspect code: 1 conjunction, 2 sextile, 3
     * square, 4 trine, 5 quinconce, 6 opposition, 7 quintile, 8 biquintile, 9 sesquiquadrate, 10
     * semi-sextile, 11 semi-square, and 0 for none. The ranges do not overlap, so the order of the
     * tests does not change the result.
     */
    public final int aspectType(double deg1, double deg2) {
        // deg1 - deg2 is raised by 360 until it is non-negative: 10° and 250° give 120°, which is
        // a trine.
        double distAspect =  deg1 - deg2;
        // Bring the difference to a non-negative angle
        while (distAspect < 0.) {
            distAspect += 360.;
        }

        // The orb is 4° either side for conjunction and opposition, 3° for square and trine, and
        // 1° inclusive for sextile. Quinconce allows strictly under 2°, and the other minor
        // aspects strictly under 1°.
        if (((distAspect <= 4.0) || (distAspect >= 356.0)))
            return 1;

        if (((distAspect >= 59.0) && (distAspect <= 61.0)) || ((distAspect >= 299.0) && (distAspect <= 301.0))) {
            // Sextile
            return 2;
        }

        if ((distAspect >= 176.) && (distAspect <= 184.)) {
            // Opposition
            return 6;
        }

        if (((distAspect >= 87.) && (distAspect <= 93.0)) || ((distAspect >= 267) && (distAspect <= 273.))) {
            // Quadrature
            return 3;
        }

        if (((distAspect >= 117.) && (distAspect <= 123.0)) || (distAspect >= 237) && (distAspect <= 243.)) {
            // Trine
            return 4;
        }

        if ((distAspect > 29.0 && distAspect < 31) || (distAspect > 329 && distAspect < 331)) {
            // Semi-sextile
            return 10;
        }

        if ((distAspect > 44 && distAspect < 46) || (distAspect > 314 && distAspect < 316)) {
            // Semi-square
            return 11;
        }

        if ((distAspect > 148.0 && distAspect < 152) || (distAspect > 208 && distAspect < 212)) {
            // Quinconce
            return 5;
        }

        if ((distAspect > 134.0 && distAspect < 136) || (distAspect > 224.0 && distAspect < 226)) {
            // Sesquiquadrate
            return 9;
        }

        if ((distAspect > 71 && distAspect < 73) || (distAspect > 287 && distAspect < 289)) {
            // Quintile
            return 7;
        }

        if ((distAspect > 143 && distAspect < 145) || (distAspect > 215 && distAspect < 217)) {
            // Biquintile
            return 8;
        }

        // Angles outside every range, such as 100°, give 0.
        return 0;

    }
}
