/*
 * Builds a natal chart for a stored user or a notable person, then shows either progression
 * reports or a year-by-year profection list in a WebView loaded from app assets. onCreate reads
 * the intent extras and computes the chart with ChartCalculator. It then fills firstHtml and
 * secondHtml, either from one of three report classes or from its own profection loop. The page
 * pulls that HTML and the screen width in dp through the ProgressionsBridge, which is exposed to
 * JavaScript as "Android". Menu choices call JavaScript in the loaded page or hand the WebView to
 * the print service, reusing the title and chart set in onCreate.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import astro.wheel.DateCursor;
import app.params.Notoriety;
import app.user.User;
import app.progression.ProgressionReport;

/** Cette activité affiche les progressions et les profections. */
public class PageProgressions extends AppCompatActivity {
    /**
     * Shared by onCreate, which loads it, and onOptionsItemSelected, which runs JavaScript in it.
     */
    public WebView webView;
    /**
     * Set once in onCreate; its firstName is read again when naming a print job.
     */
    public ChartData chart;
    /** Titre. */
    public String title;
    /** Premier contenu HTML. */
    public String firstHtml;
    /** Second contenu HTML (ou les profections). */
    public String secondHtml;
    /** Largeur disponible de l'écran. */
    public int screenWidth;
    /** Type d'analyse. */
    public int progressionType;
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(final Bundle savedInstanceState) {
        // All the chart and HTML work below runs on the UI thread; the profection branch runs 84
        // years of 122 steps over 12 bodies before the page is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressions);
        final Intent intent = getIntent();
        final Application application = getApplication();
        int houseSystem, natalType;
        long userId;
        setTitle(intent.getStringExtra("title"));
        // Domification
        houseSystem=intent.getIntExtra("type_domification",1);
        // Type de progressions
        progressionType =intent.getIntExtra("type_progression",1);
        // Natif ou astre
        natalType=intent.getIntExtra("type_natif",1);
        // ID du compte concerné
        userId=intent.getLongExtra("id_user",1);
        // Keeps the title in a field as well, since the print job name and the print adapter both
        // reuse it.
        setTitle(title =intent.getStringExtra("title"));
        // Récupération des mesures de l'écran
        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Width in density-independent pixels, truncated: 1080 px at density 2.625 gives 411.
        screenWidth =(int)(metrics.widthPixels /metrics.density );
        // Génération des progressions
        final ChartCalculator calc=new ChartCalculator(this);
        // Houses, planets and the extra points are all enabled; the profection loop reads both
        // chart.cusps and chart.positions.
        calc.computeHouses = true;
        calc.computePlanets = true;
        calc.computeExtras = true;
        // natalType 1, also the default, loads a User; any other value loads a Notoriety, which
        // has its own field names; both copy name, sex and place into the chart.
        if (natalType==1) {
            final User user= User.findById(this,userId);
            calc.calculate(user.birthDay,user.birthMonth,user.birthYear,user.birthHour,user.birthMinute,user.latitude, user.longitude,user.utcOffset,user.summerOffset,houseSystem,user.unknownTime);
            calc.chart.sex =user.gender;
            calc.chart.lastName =user.lastName;
            calc.chart.firstName =user.firstName;
            calc.chart.country =user.country;
            calc.chart.city =user.city;
        } else {
            final Notoriety user= Notoriety.loadById(this,userId);
            calc.calculate(user.day,user.month,user.year,user.hour,user.minute,user.latitude,user.longitude,user.utcOffset,user.summerOffset,houseSystem,user.unknownTime);
            calc.chart.sex =user.sex;
            calc.chart.lastName =user.lastName;
            calc.chart.firstName =user.firstName;
            calc.chart.country =user.country;
            calc.chart.city =user.city;
        }
        chart =calc.chart;
        // Types 1, 2 and 3 each use a different ProgressionReport class with the same render(1)
        // and render(2) pair; any other value builds profections and leaves firstHtml null.
        if (progressionType ==1) {
            final ProgressionReport report=new ProgressionReport(application,chart);
            firstHtml =report.render(1);
            secondHtml =report.render(2);
        } else if (progressionType ==2) {
            final progressions.ProgressionReport report=new progressions.ProgressionReport(application,chart);
            firstHtml =report.render(1);
            secondHtml =report.render(2);
        } else if (progressionType ==3) {
            final app.progressions.ProgressionReport report=new app.progressions.ProgressionReport(application,chart);
            firstHtml =report.render(1);
            secondHtml =report.render(2);
        } else {
            // Liste des constituants
            final String[] planetNames = application.getResources().getStringArray(R.array.planetes);
            // The arrays are indexed by the loop below: planetNames by body index, signNames by
            // sign 0 to 11, houseNames by the result of findHouse, and aspectNames by aspect code
            // minus one.
            final String[] signNames=application.getResources().getStringArray(R.array.signes);
            final String[] houseNames=application.getResources().getStringArray(R.array.maisons);
            final String[] aspectNames=application.getResources().getStringArray(R.array.aspects_planetes);
            // Profections
            int yearIndex;
            // One entry for each age from 1 to 84.
            final int yearCount=84;
            int daysInYear;
            // A single cursor is reused for every hit; setDate resets it before each advance.
            final DateCursor dateCursor=new DateCursor();
            final StringBuilder profections=new StringBuilder();
            for (yearIndex=0;yearIndex<yearCount;yearIndex++) {
                // Angle
                double profectionLongitude=(chart.cusps[0]+ yearIndex*30d)%360;
                // Houses are always found with progressions.ProgressionReport.findHouse, whatever
                // the value of progressionType.
                final int house=progressions.ProgressionReport.findHouse(profectionLongitude, chart.cusps);
                // Sign index 0 to 11, while cusps[0] stays in [0, 360).
                final int sign=(int)(profectionLongitude/30d);
                final String ageTitle;
                // Singular "an" for the first year only. Each year appends an anchor PROF<n>, a
                // heading whose onclick calls Voir(n), and a hidden list liste<n> (n = yearIndex+1),
                // closed after the day loop.
                if (yearIndex>0) {
                    ageTitle=String.format(Locale.ENGLISH,"<b>%d ans ➠</b> %s %s (en secteur %s natal)",yearIndex+1, formatDegrees(profectionLongitude), signNames[sign],houseNames[house]);
                } else {
                    ageTitle=String.format(Locale.ENGLISH,"<b>%d an ➠</b> %s %s (en secteur %s natal)",yearIndex+1, formatDegrees(profectionLongitude), signNames[sign],houseNames[house]);
                }
                // Construction du titre
                profections.append(String.format(Locale.ENGLISH, "<a name='PROF%d'></a>"
                        + "<h3 class='tete' onclick='Voir(%d)'>◇ %d: %s</h3>"
                        + "<ul class='subinfo' id='liste%d' style='display:none'>",
                        yearIndex+1,yearIndex+1,chart.year+yearIndex+1,ageTitle,yearIndex+1));
                // Calcul des dates et des aspects
                // Nombre de jours dans l'année
                if (((chart.year+yearIndex)%4==0 && (chart.year+yearIndex)%100!=0)||(chart.year+yearIndex)%400==0 ) {
                    // Gregorian leap rule on year+yearIndex: 2024 and 2000 give 366, 1900
                    // gives 365.
                    daysInYear=366;
                } else {
                    daysInYear=365;
                }
                int dayOffset;
                // Offsets run 0, 3, … 363, which gives 122 steps in both 365-day and 366-day
                // years.
                for (dayOffset=0;dayOffset<daysInYear;dayOffset+=3) { // Tous les 3 jours
                    // Angle progressé
                    double progression;
                    progression=360d/daysInYear;
                    // A full 360° is spread over the year: with 365 days, offset 30 adds about
                    // 29.59°, so a point at 350 becomes 379.59 and is wrapped to 19.59 below.
                    progression=profectionLongitude+progression*dayOffset;
                    // One subtraction is enough because the sum stays below 720.
                    if (progression > 360) {
                        progression-=360;
                    }
                    // Created anew for each 3-day step, so keys are only compared within one step;
                    // the same body and aspect can be listed again on later steps.
                    final List<String> seenKeys=new ArrayList<>();
                    // Aspect ?
                    double distance;
                    // Bodies 0 to 9 use positions[p1], 13 uses cusps[0] and 14 uses cusps[9].
                    // The names come from planetNames[p1].
                    for (int p1=0; p1<=14; p1++){
                        if (p1==10 || p1==12 || p1==11) {
                            // Les indices 10 à 12 sont ignorés
                            continue;
                        } else if (p1<13) {
                            distance=progression-chart.positions[p1];
                        } else if (p1==13) {
                            distance=progression-chart.cusps[0];
                        } else if (p1==14) {
                            distance=progression-chart.cusps[9];
                        } else {
                            continue;
                        }
                        int aspect=0;
                        // Brings the difference into [0, 360): a progression of 10 against a body
                        // at 350 gives -340, and then 20.
                        if (distance<0) {
                            distance+=360;
                        }
                        // Each window is ±0.5° around the aspect angle and its mirror (360 minus
                        // the angle). The windows do not overlap, so at most one matches: 90.3
                        // gives 3, 240.2 gives 4. Codes 1 to 11 index aspectNames[aspect-1].
                        if (distance<=0.5||distance>=359.5) { // Orbe = 0,5°
                            aspect=1;
                        }
                        if ((distance>=179.5&&distance<=180.5)) {
                            aspect=6;
                        }
                        if ((distance>=89.5&&distance<=90.5)||(distance>=269.5&&distance<=270.5)) {
                            aspect=3;
                        }
                        if ((distance>=119.5&&distance<=120.5)||(distance>=239.5&&distance<=240.5)) {
                            aspect=4;
                        }
                        if ((distance>=59.5&&distance<=60.5)||(distance>=299.5&&distance<=300.5)) {
                            aspect=2;
                        }
                        if ((distance>29.5&&distance<30.5)||(distance>329.5&&distance<330.5)) {
                            aspect=10;
                        }
                        if ((distance>44.5&&distance<45.5)||(distance>314.5&&distance<315.5)) {
                            aspect=11;
                        }
                        if ((distance>149.5&&distance<150.5)||(distance>209.5&&distance<210.5)) {
                            aspect=5;
                        }
                        if ((distance>134.5&&distance<135.5)||(distance>224.5&&distance<225.5)) {
                            aspect=7;
                        }
                        if ((distance>71.5&&distance<72.5)||(distance>287.5&&distance<288.5)) {
                            aspect=8;
                        }
                        if ((distance>143.5&&distance<144.5)||(distance>215.5&&distance<216.5)) {
                            aspect=9;
                        }
                        // The date starts from day, month and year+yearIndex,
                        // then moves forward dayOffset days. It is printed as dd/mm/yyyy in the default
                        // locale.
                        if (aspect>0) {
                            // Recherche de la date correspondante
                            dateCursor.setDate(chart.day,chart.month,chart.year+yearIndex);
                            dateCursor.advance(dayOffset);
                            final String date=String.format(Locale.getDefault(),"%02d/%02d/%d",dateCursor.day,dateCursor.month, dateCursor.year);
                            // Sign and house of the moving point itself, not of the aspected body.
                            final int progressedSign=(int)(progression/30f);
                            final int progressedHouse=progressions.ProgressionReport.findHouse(progression,chart.cusps);
                            // Key of body and aspect code, for example "3:6" for body 3 in aspect
                            // 6.
                            final String key=String.format(Locale.ENGLISH,"%d:%d",p1,aspect);
                            boolean isNew=true;
                            // Both branches record the key and append the same list item; the size
                            // test only skips the scan when the list is empty.
                            if (seenKeys.size()>0) {
                                for (int nb=0;nb<seenKeys.size();nb++) {
                                    final String seenKey=seenKeys.get(nb);
                                    if (key.equals(seenKey)) {
                                        isNew=false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    seenKeys.add(key);
                                    profections.append(String.format(Locale.ENGLISH, "<li><b>%s</b>: Direction de la profection en %s avec %s (à %s %s en maison %s)</li>",
                                            date, aspectNames[aspect-1], planetNames[p1], formatDegrees(progression),signNames[progressedSign],houseNames[progressedHouse]));
                                }
                            } else {
                                seenKeys.add(String.format(Locale.ENGLISH, "%d:%d",p1,aspect));
                                profections.append(String.format(Locale.ENGLISH, "<li><b>%s</b>: Direction de la profection en %s avec %s (à %s %s en maison %s)</li>",
                                        date, aspectNames[aspect-1], planetNames[p1], formatDegrees(progression),signNames[progressedSign],houseNames[progressedHouse]));
                            }
                        }
                    }
                }
                // Closes the hidden list opened in the heading, even when no aspect was found that
                // year.
                profections.append("</ul>");
            }
            // The profections go to secondHtml, which both getProfections and getHtml(2) return.
            secondHtml =profections.toString();
        }
        webView = findViewById(R.id.web_tech);
        final TextView progressView=findViewById(R.id.progres);
        // The progress text is hidden at once, since all the HTML is already built when the page
        // loads.
        progressView.setVisibility(View.GONE);
        // The cache and history are cleared before JavaScript is turned on and the page is loaded.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        final String pageUrl;
        // Types up to 3 load the progressions page; any other type loads the profections page.
        if (progressionType <=3 ) {
            pageUrl="file:///android_asset/progressions.html";
        } else {
            pageUrl="file:///android_asset/profections.html";
        }
        final ProgressionsBridge bridge=new ProgressionsBridge();
        // Registered before loadUrl, because a WebView makes an added interface visible to scripts
        // only from the next page load.
        webView.addJavascriptInterface(bridge, "Android");
        webView.loadUrl(pageUrl);
        webView.setVisibility(View.VISIBLE);
        // The view starts fully transparent and fades in over 1500 ms.
        webView.setAlpha(0f);
        webView.animate()
                .alpha(1f)
                .setDuration(1500)
                .setListener(new AnimationEndListener());
    }
    /** Degrés et minutes dans le signe, tronqués : 45.5 donne 15°30'. */
    public static String formatDegrees(final double degrees) {
        // Minutes come only from the fractional part, and degrees within the sign use % 30 on the
        // truncated value: 5.25 gives 05°15'.
        return String.format(Locale.ENGLISH, "%02d°%02d'", ((int) degrees) % 30, (int) ((degrees - Math.floor(degrees)) * 60));
    }
    // Fonction de création du menu
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater;
        // Type 4 gets the profection menu; every other type gets the print menu.
        if (progressionType !=4) {
            inflater=getMenuInflater();
            inflater.inflate(R.menu.imprimer, menu);
        } else {
            inflater=getMenuInflater();
            inflater.inflate(R.menu.profection, menu);
        }
        return true;
    }
    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning true keeps the menu displayed.
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Action sur le prof
        if (item.getItemId() == R.id.prof) {
            // Runs the page's Information() function, then disables and hides the item so that it
            // cannot be chosen again from this menu.
            webView.loadUrl("javascript:Information()");
            item.setEnabled(false);
            item.setVisible(false);
        }
        // Affichage de la page dans une boite d'impression native
        if (item.getItemId() == R.id.print) {
            // This is the same view as the webView field, looked up again by its id.
            final WebView printView = findViewById(R.id.web_tech);
            if (progressionType == 4) {
                // Only the profection page is asked to run prepareToPrint() before printing.
                printView.loadUrl("javascript:prepareToPrint()");
            }
            // Accès à la fonction d'impression native
            final PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
            // The job is named as "title (first name)".
            final String jobName = title + " (" + chart.firstName + ")";
            printView.createPrintDocumentAdapter();
            // From Lollipop the adapter gets the title as its document name; older versions use
            // the form without an argument.
            final PrintDocumentAdapter printAdapter=Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?printView.createPrintDocumentAdapter(title): printView.createPrintDocumentAdapter();
            printManager.print(jobName,printAdapter,new PrintAttributes.Builder().build());
        }
        // Returns true for any item, so no selection is passed on to the superclass.
        return true;
    }
    /** Fonctions appelées par JavaScript. */
    public final class ProgressionsBridge {
        /** Appel des profections au sein de la page Web.
         *
         * @return profections.
         */
        @JavascriptInterface
        public String getProfections() {
            // The same string that getHtml(2) returns.
            return secondHtml;
        }
        /** Récupération de la largeur utile pour l'affichage des tableaux.
         *
         * @return largeur de l'écran (dp).
         */
        @JavascriptInterface
        public int getWidth() {
            // Computed once in onCreate.
            return screenWidth;
        }
        /** Appel des progressions au sein de la page Web.
         *
         * @return progressions.
         */
        @JavascriptInterface
        public String getHtml(final int selection) {
            // Selections other than 1 and 2 give an empty string; in profection mode, 1 gives null
            // because firstHtml is never set.
            if (selection==1) {
                return firstHtml;
            } else if (selection==2) {
                return secondHtml;
            } else {
                return "";
            }
        }
    }
}
