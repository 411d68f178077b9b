/*
 * Builds a natal chart, then runs a transit search on a NatalTransitThread and shows its HTML in a
 * WebView once the search reports completion. onCreate turns intent extras into a period, a step,
 * an aspect count and an 11-entry planet flag array, in either the normal mode or a generic
 * single-planet mode. The thread reports through a MessageSink: info updates the progress text,
 * and error loads the transits page. That page then reads the thread's summary and details, the
 * title, the width and the item count through TransitsBridge. Back sets the thread's cancel flag,
 * and the print menu hands the WebView to the print service.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.MessageSink;
import app.params.Notoriety;
import app.user.User;
import app.transit.TransitComputer;
import app.transit.NatalTransitThread;

/** Cette activité affiche les transits. */
public class PageTransits extends AppCompatActivity {
    /**
     * Declared as a float but holds a truncated dp value; getWidth casts it back to int.
     */
    public float screenWidth;
    public ChartData chart;
    /**
     * Set by getHtml to the last selection fetched and reported by getType; it is 0 until then.
     */
    public int htmlType;
    public String title;
    /**
     * Stays 0 until the thread reports completion, then holds its transitCount.
     */
    public int maxItems;
    /**
     * One-based planet index, read only in generic mode; otherwise it stays 0.
     */
    public int planet;
    public WebView webView;
    /**
     * Created in onCreate; onBackPressed and the bridge both read it.
     */
    public NatalTransitThread transitThread;
    public TextView progressText;
    /**
     * Read from "nb_asp", with a default of 6, only outside generic mode; in generic mode the
     * default 0 is passed to the thread.
     */
    public int aspectCount;
    @Override
    /** Fonction appelée lors de l'appui sur le bouton back de l'appareil Android. */
    public final void onBackPressed() {
        // Suspension du process en cours
        transitThread.cancelled=true;
        super.onBackPressed();
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressions);
        final Intent intent = getIntent();
        final Application application = getApplication();
        int houseSystem, natalType, jd, md, ad, jf, mf, af, pas;
        long userId;
        // Eleven flags, indexed like planet minus one; all start false.
        final boolean[] planetFlags=new boolean[11];
        boolean generique, minor=false;
        // Domification
        houseSystem=intent.getIntExtra("type_domification",1);
        // Sujet
        natalType=intent.getIntExtra("type_natif",1);
        // ID du compte concerné
        userId=intent.getLongExtra("id_user",1);
        // Paramètres pour les transits
        // Période
        jd=intent.getIntExtra("jd",0);
        md=intent.getIntExtra("md",0);
        ad=intent.getIntExtra("ad",0);
        jf=intent.getIntExtra("jf",0);
        mf=intent.getIntExtra("mf",0);
        af=intent.getIntExtra("af",0);
        // Mode "transits générique"
        generique=intent.getBooleanExtra("generique", false);
        // Pas
        pas=intent.getIntExtra("pas", 10);
        // Planètes &astres
        if (!generique) {
            aspectCount=intent.getIntExtra("nb_asp", 6);
            final String flagText = intent.getStringExtra("planetes");
            // A colon-separated list in which any entry other than "0" sets the flag at its
            // position: "1:0:1" sets entries 0 and 2, and positions beyond the list stay false.
            final String flags[] = flagText.split(":");
            for (int v = 0; v < flags.length; v++) {
                planetFlags[v] = !flags[v].equals("0");
            }
        } else {
            planet =intent.getIntExtra("planete",0);
            for (int v = 0; v < 11; v++) {
                // Only the chosen planet is set, counting from one: planete 1 sets index 0.
                if (v == planet -1) {
                    planetFlags[v] = true;
                } else {
                    planetFlags[v] = false;
                }
            }
        }
        // Transits formes ou conjonctions remarquables ?
        minor=intent.getBooleanExtra("minor", false);
        // Orbe
        intent.getDoubleExtra("orbe", 0);
        if (!generique) {
            title =String.format(Locale.FRENCH, "Configurations de transits planétaires remarquables entre %s et %s", formatDate(jd, md,ad), formatDate(jf, mf, af));
        } else {
            // Indexed by planet minus one, the same index used for the flags.
            final String planetNames[]={"Soleil", "Lune","Mercure","Vénus","Mars","Jupiter","Saturne","Uranus","Neptune","Pluton","Noeud lunaire","Part de fortune","Lune noire"};
            title =String.format(Locale.FRENCH, "Transits génériques de %s entre %s et %s",planetNames[planet -1],formatDate(jd, md,ad), formatDate(jf, mf, af));
        }
        // Récupération des mesures de l'écran
        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // The same truncated dp width as on the progressions screen.
        screenWidth =(int)(metrics.widthPixels /metrics.density );
        // Génération des progressions & transits
        final ChartCalculator calc=new ChartCalculator(this);
        calc.computeHouses = true;
        calc.computePlanets = true;
        calc.computeExtras = true;
        if (natalType==1) {
            final User user= User.findById(this, userId);
            calc.calculate(user.birthDay, user.birthMonth, user.birthYear, user.birthHour, user.birthMinute, user.latitude, user.longitude, user.utcOffset, user.summerOffset, houseSystem, user.unknownTime);
            calc.chart.sex =user.gender;
            calc.chart.lastName =user.lastName;
            calc.chart.firstName =user.firstName;
            calc.chart.country =user.country;
            calc.chart.city =user.city;
        } else {
            final Notoriety user= Notoriety.loadById(this, userId);
            calc.calculate(user.day, user.month, user.year, user.hour, user.minute, user.latitude, user.longitude, user.utcOffset, user.summerOffset, houseSystem, user.unknownTime);
            calc.chart.sex =user.sex;
            calc.chart.lastName =user.lastName;
            calc.chart.firstName =user.firstName;
            calc.chart.country =user.country;
            calc.chart.city =user.city;
        }
        chart =calc.chart;
        webView = findViewById(R.id.web_tech);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        progressText = findViewById(R.id.progres);
        // Once the thread finishes, error("ok") hides the progress text, keeps transitCount for
        // getMaxItems and loads the transits page. info shows its intermediate messages.
        transitThread =new NatalTransitThread(application,jd,md,ad,jf,mf,af,planetFlags,pas,aspectCount,chart,generique,minor,new MessageSink<String>() {
            @Override
            public final void error(final String message) {
                progressText.setVisibility(View.GONE);
                maxItems=transitThread.transitCount;
                webView.loadUrl("file:///android_asset/transits.html");
                webView.setVisibility(View.VISIBLE);
            }
            @Override
            public final void info(final String message) {
                progressText.setText(message);
            }
        });
        // The thread is started only if it is not already running, before a Handler is made on its
        // looper.
        if (!transitThread.isAlive()) {
            transitThread.start();
        }
        // The Handler posts the TransitComputer to the thread's looper, so the search runs on that
        // thread and not on the UI thread.
        new Handler(transitThread.getLooper()).post(new TransitComputer(transitThread));
        final TransitsBridge bridge=new TransitsBridge();
        // The page is only loaded in error("ok"), so this interface is present when it loads.
        webView.addJavascriptInterface(bridge, "Android");
    }
    /** Fonctions appelées par JavaScript. */
    public final class TransitsBridge {
        /** Appel des transits au sein de la page Web.
         */
        @JavascriptInterface
        public String getHtml(final int selection) {
            // Records the selection so getType can tell the page which part it fetched last; other
            // values give an empty string and leave htmlType unchanged.
            if (selection==1) {
                htmlType =1;
                return transitThread.htmlSummary;
            } else if (selection==2) {
                htmlType =2;
                return transitThread.htmlDetails;
            } else {
                return "";
            }
        }
        @JavascriptInterface
        public String getTitre() {
            // The title built in onCreate from the mode, the planet and the period.
            return title;
        }
        @JavascriptInterface
        public int getType() {
            return htmlType;
        }
        @JavascriptInterface
        public int getWidth() {
            return (int) screenWidth;
        }
        @JavascriptInterface
        public int getMaxItems() {
            // Returns 0 if asked before the search has finished.
            return maxItems;
        }
    }
    /** Formatage du texte indiquant la date.
     *
     * @param j: le jour.
     * @param m: le mois.
     * @param a: l'année.
     * @return le texte contenant la date.
     */
    public static String formatDate(final int j, final int m, final int a) {
        // Day and month are padded to two digits and the year is not padded: day 5 and month 3
        // give "05/03/" followed by the year.
        return String.format(Locale.ENGLISH, "%02d/%02d/%d",j,m,a);
    }
    // Fonction de création du menu
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.imprimer, menu);
        return true;
    }
    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Affichage de la page dans une boite d'impression native
        if (item.getItemId() == R.id.print) {
            final WebView printView = findViewById(R.id.web_tech);
            // Unlike the progressions screen, this one always runs prepareToPrint() before the
            // adapter is created.
            printView.loadUrl("javascript:prepareToPrint()");
            // Accès à la fonction d'impression native
            final PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
            // The job is named "title (first name)", using the chart's first name.
            final String jobName = title + " (" + chart.firstName + ")";
            printView.createPrintDocumentAdapter();
            final PrintDocumentAdapter printAdapter=Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?printView.createPrintDocumentAdapter(title): printView.createPrintDocumentAdapter();
            printManager.print(jobName,printAdapter,new PrintAttributes.Builder().build());
        }
        // Returns true for any item, so no selection is passed on to the superclass.
        return true;
    }
}
