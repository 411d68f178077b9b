/*
 * Decodes a colon-separated birth record from the launching intent, computes a natal chart with
 * ChartCalculator, and shows it in a WebView loading one of two bundled HTML pages chosen by the
 * chart type extra. The page's JavaScript reads data back through the WebBridge registered as
 * "Android": screen size in dp, the person fields, planet positions, retrograde flags, house cusps
 * and aspects, each as a separator-joined string. The bridge also writes into the activity: the
 * transit date, the progression year and which year arrows are shown. Printing and the back key
 * both call the page's setResultat first, and the printing flag keeps the first back press after a
 * print inside the activity. Every field the getters read is set in onCreate before loadUrl.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;
import java.util.Locale;

import app.listeners.CarteMenuListener;
import app.listeners.ChartCalculator;
import app.listeners.DispatchListener;
import app.listeners.MenuTitleUpdater;
import app.listeners.PrintAdapterWrapper;

/**
 * Affiche la carte dans une WebView.
 *
 * @see WebView
 */
public class CarteActive extends AppCompatActivity {
    /**
     * Chart bar, handled by CarteMenuListener in mode 0; the transit bar goes to DispatchListener
     * with code 1 and the year bar to CarteMenuListener in mode 1.
     */
    public BottomNavigationView chartNav;   // Menu carte
    public BottomNavigationView transitNav;   // Menu transit
    public BottomNavigationView yearNav;     // Menu années
    /**
     * Year-bar arrows; onCreate shows and enables both, and WebBridge.InterdireBouton later hides
     * one or restores both at the page's request.
     */
    public MenuItem backItem, nextItem;

    public final static int NO_RESULT = 0;
    public WebView webView;
    /**
     * Birth date and time from fields 0 to 4; text that does not parse as an integer becomes 0
     * through parseIntOrZero.
     */
    public int birthDay, birthMonth, birthYear;
    public int birthHour, birthMinute;
    /**
     * Transit date, set to today in onCreate with a 1-based month, then replaced by whatever the
     * page sends through setDateTransit; getCurrentDate returns it as day:month:year.
     */
    public int currentYear, currentMonth, currentDay;
    /**
     * Empty text gives 0.0, but non-empty text that is not a number makes Double.parseDouble throw
     * and onCreate fail.
     */
    public double latitude, longitude;
    public double timeZone, dstOffset;
    /**
     * Last non-negative year received from setProgAnnee, also handed to MenuTitleUpdater on the UI
     * thread.
     */
    public int progressYear;
    public String personName, gender;
    /**
     * Pipe-joined aspect triples built once in onCreate and returned unchanged by getAspects.
     */
    public String aspects;
    public String pageUrl;
    /**
     * Screen size in density-independent pixels: for instance 1080 px wide at density 3.0 gives
     * 360.
     */
    public int screenWidth, screenHeight;
    public ChartCalculator calculator;
    /**
     * Limits the toast from the page's message() call to one per activity instance.
     */
    public boolean toastShown;
    /**
     * Set when a print job starts; the next back press only clears it instead of leaving the
     * activity.
     */
    public boolean printing;

    @SuppressLint("AddJavascriptInterface")
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.carte_active);
        Application context;
        int type, houseSystem, unknownTime;
        String chartString;

        context = getApplication();
        Intent intent = getIntent();
        // Type de carte.
        type = intent.getIntExtra("type_carte", 1);
        // Données sous forme de chaîne.
        chartString = intent.getStringExtra("data");

        // Décodage des données
        String[] fields = chartString.replaceAll(",", ".").split(":");

        // The data string is colon-separated, and commas become dots first so decimals written
        // with a comma still parse. This also turns any comma in the name or gender into a dot.
        // Index 5 is skipped. At least 14 fields are required, or indexing throws.
        birthDay = parseIntOrZero(fields[0]);
        birthMonth = parseIntOrZero(fields[1]);
        birthYear = parseIntOrZero(fields[2]);
        birthHour = parseIntOrZero(fields[3]);
        birthMinute = parseIntOrZero(fields[4]);

        printing = false;
        toastShown = false;

        // Now
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DATE);

        // Only an empty field falls back to 0.0; commas were already turned into dots, so "48,85"
        // parses as 48.85.
        if (fields[6].length() > 0)
            latitude = Double.parseDouble(fields[6]);
        else latitude = 0.0;
        if (fields[7].length() > 0)
            longitude = Double.parseDouble(fields[7]);
        else longitude = 0.0;
        if (fields[8].length() > 0)
            timeZone = Double.parseDouble(fields[8]);
        else timeZone = 0.0;
        if (fields[9].length() > 0)
            dstOffset = Double.parseDouble(fields[9]);
        else dstOffset = 0.0;

        // Name and gender stay as text; they are set on the computed chart and sent to the page
        // through getPerso.
        personName = fields[10];
        gender = fields[11];
        // House system code and unknown-time flag; non-numeric text gives 0.
        houseSystem = parseIntOrZero(fields[12]);
        unknownTime = parseIntOrZero(fields[13]);

        // Type 1 selects the first title and the Cartes page; any other value selects the second
        // title and Cartes2. A missing extra counts as 1.
        setTitle(getString((type == 1) ? R.string.id_carte : R.string.id_carte2));
        // Activation du menu de bas d'écran.
        chartNav = findViewById(R.id.nav_carte);
        chartNav.setOnItemSelectedListener(new CarteMenuListener(this, 0));

        if (type == 1) {
            pageUrl = "file:///android_asset/Cartes/index.html";
        }
        else {
            pageUrl = "file:///android_asset/Cartes2/index.html";
        }

        transitNav = findViewById(R.id.nav_transit);
        transitNav.setOnItemSelectedListener(new DispatchListener(1, this));
        yearNav = findViewById(R.id.nav_annees);
        backItem = yearNav.getMenu().findItem(R.id.action_back);
        nextItem = yearNav.getMenu().findItem(R.id.action_next);
        // Both year arrows start visible and enabled; InterdireBouton may hide one once the page
        // runs.
        backItem.setEnabled(true);
        backItem.setVisible(true);
        nextItem.setEnabled(true);
        nextItem.setVisible(true);
        yearNav.setOnItemSelectedListener(new CarteMenuListener(this, 1));

        // Dividing by density turns raw pixels into dp, the unit the page receives from getWidth
        // and getHeight.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = CarteActive.this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenWidth = (int) ((float) (screenWidth) / metrics.density);
        screenHeight = CarteActive.this.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        screenHeight = (int) ((float) (screenHeight) / metrics.density);
        // The compute flags must be set before calculate: houses and planets on, extras off.
        calculator = new ChartCalculator(context);
        calculator.computeHouses = calculator.computePlanets = true;
        calculator.computeExtras = false;
        // Any positive unknown-time field counts as true.
        calculator.calculate(birthDay, birthMonth, birthYear, birthHour, birthMinute, latitude, longitude, timeZone, dstOffset, houseSystem, unknownTime>0);
        // Set after calculate, so getPrenom reads the name from the chart rather than from
        // personName.
        calculator.chart.firstName = personName;
        calculator.chart.sex = gender;
        aspects = "";
        StringBuilder aspectsText = new StringBuilder();
        // Only the first count entries are read; a null entry is skipped and adds no separator.
        // Each kept aspect gives three integers, e.g. {2, 5, 90} becomes "2:5:90", joined to the
        // next by '|'. With no aspects the string stays empty.
        for (int i = 0; i < calculator.chart.aspects.count; i++) {
            int []aspect = calculator.chart.aspects.getAspect(i);

            if (aspect != null) {
                if (aspectsText.length() > 0)
                    aspectsText.append("|");
                aspectsText.append(String.format(Locale.FRENCH, "%d:%d:%d", aspect[0], aspect[1], aspect[2]));
            }
        }
        aspects = aspectsText.toString();

        // Cache and history are cleared before the first load, so the page and its scripts come
        // fresh from the assets.
        webView = findViewById(R.id.web_transits);
        webView.clearCache(true);
        webView.clearHistory();

        // Without JavaScript the page could not call the bridge at all.
        webView.getSettings().setJavaScriptEnabled(true);

        if (type == 1)
            pageUrl = "file:///android_asset/Cartes/index.html";
        else
            pageUrl = "file:///android_asset/Cartes2/index.html";

        // Registered before loadUrl so the interface is present when the page loads.
        WebBridge bridge = new WebBridge();
        // Chargement du graphique et son interaction avec l'utilisateur.
        webView.addJavascriptInterface(bridge, "Android");
        // Pinch zoom is allowed while the on-screen zoom buttons stay hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Mis en chargement de la carte.
        webView.loadUrl(pageUrl);
        // The view starts transparent and fades in over 1.5 seconds; the listener's end callback
        // does nothing.
        webView.setVisibility(View.VISIBLE);
        webView.setAlpha(0.0f);
        webView.animate().alpha(1.0f).
                setDuration(1500).setListener(new CarteActiveFadeListener());
    }

    /**
     * Returning true shows the inflated menu, which holds the print item handled below.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.carte_active, menu);
        return true;
    }

    // Handle action bar item clicks here.
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The page is told setResultat(1) and printing is set, so the next back press is absorbed
        // instead of closing the activity.
        if (item.getItemId() == R.id.print) {
            PrintAttributes printAttrs;
            PrintDocumentAdapter printDocAdapter;

            webView.loadUrl("javascript:setResultat(1)");
            printing = true;
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // On API 21 and later the job name also names the printed document; older versions
            // build the adapter without one.
            String jobName = "Natal Chart of " + personName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                printDocAdapter = webView.createPrintDocumentAdapter(jobName);
            else
                printDocAdapter = webView.createPrintDocumentAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                printAttrs = new PrintAttributes.Builder().build();
            else
                printAttrs = new PrintAttributes.Builder().build();
            // The adapter goes to PrintManager wrapped with the WebView; returning true marks the
            // item handled, and any other item returns false.
            printManager.print(jobName, new PrintAdapterWrapper(printDocAdapter, webView), printAttrs);
            return true;
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        // The page gets setResultat(0) on every back press, including the one that only clears the
        // printing flag.
        webView.loadUrl("javascript:setResultat(0)");
        if (printing)
            printing = false;
        else   super.onBackPressed();
    }

    /**
     * Any text Integer.parseInt rejects, including null, empty or "12.5", yields 0, so a malformed
     * integer field does not throw.
     */
    public final int parseIntOrZero(String string) {
        int result = 0;
        try {
            result = Integer.parseInt(string);
        } catch (Exception e) {
        }
        return result;
    }

    /*
     * Interface appelée depuis le JavaScript de la carte.
     */
    public final class WebBridge {
        /**
         * Called on the page's JavaScript thread, so menu changes are posted to the UI thread. 1
         * hides and disables the next arrow, 2 the back arrow, 0 restores both; hiding one leaves
         * the other as it was, and other values change nothing.
         */
        @JavascriptInterface
        public void InterdireBouton(int i) {
            runOnUiThread(() -> {
            MenuItem back, next;
            if (i == 1) {
                next = yearNav.getMenu().findItem(R.id.action_next);
                next.setEnabled(false);
                next.setVisible(false);
            }
            else if (i == 2) {
                back = yearNav.getMenu().findItem(R.id.action_back);
                back.setEnabled(false);
                back.setVisible(false);
            }
            else if (i == 0) {
                back = yearNav.getMenu().findItem(R.id.action_back);
                back.setEnabled(true);
                back.setVisible(true);
                next = yearNav.getMenu().findItem(R.id.action_next);
                next.setEnabled(true);
                next.setVisible(true);
            }
            });
        }

        /**
         * Width and height in dp, as computed in onCreate.
         */
        @JavascriptInterface
        public int getWidth() {
            return screenWidth;
        }

        @JavascriptInterface
        public int getHeight() {
            return screenHeight;
        }

        @JavascriptInterface
        public String getPrenom() {
            return calculator.chart.firstName;
        }

        /**
         * Only stores the three values; nothing is validated or redrawn.
         */
        @JavascriptInterface
        public void setDateTransit(int day, int month, int year) {
            currentDay = day;
            currentMonth = month;
            currentYear = year;
        }

        @JavascriptInterface
        public String getAspects() {
            return aspects;
        }

        /**
         * Eleven fields in a fixed order: name, gender, five birth integers, then latitude,
         * longitude, time zone and DST offset with six decimals each, so 2.5 becomes "2.500000" or
         * "2,500000" depending on locale.
         */
        @JavascriptInterface
        public String getPerso() {
            // The default locale decides the decimal separator of the four %f values. A ':' inside
            // the name or gender would shift every following field.
            return String.format(Locale.getDefault(), "%s:%s:%d:%d:%d:%d:%d:%f:%f:%f:%f", personName, gender, birthDay, birthMonth, birthYear,
                    birthHour, birthMinute, latitude, longitude, timeZone, dstOffset);
        }

        /**
         * Loops over positions.length and reads retrograde at the same index, so retrograde must
         * be at least as long as positions.
         */
        @JavascriptInterface
        public String getRetro() {
            StringBuilder r = new StringBuilder();
            // One flag per body sent by getPosition. A nonzero
            // entry gives "1", otherwise "0".
            for (int i = 0; i < calculator.chart.positions.length; i++) {
                if (i > 0) r.append(":");
                r.append((calculator.chart.retrograde[i] != 0) ? "1" : "0");
            }
            return r.toString();
        }

        /**
         * Each position gets four decimals in the French locale, hence a comma separator:
         * 123.45678 becomes "123,4568"; entries are joined by ':'.
         */
        @JavascriptInterface
        public String getPosition() {
            StringBuilder res = new StringBuilder();

            for (int i = 0; i < calculator.chart.positions.length; i++) {
                if (i > 0) res.append(":");
                res.append(String.format(Locale.FRENCH, "%.4f", calculator.chart.positions[i]));
            }
            return res.toString();
        }

        /**
         * Day first and unpadded, e.g. day 5, month 3 give "5:3:" followed by the year.
         */
        @JavascriptInterface
        public String getCurrentDate() {
            return String.format(Locale.FRENCH, "%d:%d:%d", currentDay, currentMonth, currentYear);
        }

        /**
         * House cusps in the same comma-decimal, colon-joined format as getPosition.
         */
        @JavascriptInterface
        public String getMS() {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < calculator.chart.cusps.length; i++) {
                if (i > 0)
                    result.append(":");
                result.append(String.format(Locale.FRENCH, "%.4f", calculator.chart.cusps[i]));
            }
            return result.toString();
        }

        /**
         * Negative years are ignored; otherwise the year is stored and the title update is posted
         * to the UI thread, since bridge calls arrive on another thread.
         */
        @JavascriptInterface
        public void setProgAnnee(int year) {
            if (year < 0)
                return;
            progressYear = year;
            runOnUiThread(new MenuTitleUpdater(CarteActive.this, progressYear));
        }

        /**
         * Shows the message the first time the page calls this; later calls return at once.
         */
        @JavascriptInterface
        public void message() {
            if (toastShown) return;
            CharSequence text;
            text = getText(R.string.message_carte);
            Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
            toastShown = true;
        }
    }
}
