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
    public WebView webView;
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
    /**
     * Builds the natal chart of a User (type_natif 1) or a Notoriety (any other value), then
     * renders two HTML parts for progressionType 1 to 3, or the profections for any other value,
     * and loads the page that reads them through the "Android" bridge.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressions);
        final Intent intent = getIntent();
        final Application appState = getApplication();
        int domif, natif;
        long id_user;
        setTitle(intent.getStringExtra("title"));
        // Domification
        domif=intent.getIntExtra("type_domification",1);
        // Type de progressions
        progressionType =intent.getIntExtra("type_progression",1);
        // Natif ou astre
        natif=intent.getIntExtra("type_natif",1);
        // ID du compte concerné
        id_user=intent.getLongExtra("id_user",1);
        setTitle(title =intent.getStringExtra("title"));
        // Récupération des mesures de l'écran
        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Width in dp, truncated: 1080 px at density 2.625 gives 411.
        screenWidth =(int)(metrics.widthPixels /metrics.density );
        // Génération des progressions
        final ChartCalculator calc=new ChartCalculator(this);
        calc.computeHouses = true;
        calc.computePlanets = true;
        calc.computeExtras = true;
        if (natif==1) {
            final User user= User.findById(this,id_user);
            calc.calculate(user.birthDay,user.birthMonth,user.birthYear,user.birthHour,user.birthMinute,user.latitude, user.longitude,user.utcOffset,user.daylightOffset,domif,user.unknownTime);
            calc.chart.dateText =user.gender;
            calc.chart.label =user.lastName;
            calc.chart.countryName =user.firstName;
            calc.chart.timeText =user.country;
            calc.chart.cityName =user.city;
        } else {
            final Notoriety user= Notoriety.loadById(this,id_user);
            calc.calculate(user.day,user.month,user.year,user.hour,user.minute,user.latitude,user.longitude,user.utcOffset,user.summerTime,domif,user.unknownTime);
            calc.chart.dateText =user.sex;
            calc.chart.label =user.lastName;
            calc.chart.countryName =user.firstName;
            calc.chart.timeText =user.country;
            calc.chart.cityName =user.city;
        }
        chart =calc.chart;
        // Each report type renders both parts, selected with 1 and 2.
        if (progressionType ==1) {
            final ProgressionReport c=new ProgressionReport(appState,chart);
            firstHtml =c.render(1);
            secondHtml =c.render(2);
        } else if (progressionType ==2) {
            final progressions.ProgressionReport c=new progressions.ProgressionReport(appState,chart);
            firstHtml =c.render(1);
            secondHtml =c.render(2);
        } else if (progressionType ==3) {
            final app.progressions.ProgressionReport c=new app.progressions.ProgressionReport(appState,chart);
            firstHtml =c.render(1);
            secondHtml =c.render(2);
        } else {
            // Liste des constituants
            final String[] planetes = appState.getResources().getStringArray(R.array.planetes);
            final String[] signes=appState.getResources().getStringArray(R.array.signes);
            final String[] maisons=appState.getResources().getStringArray(R.array.maisons);
            final String[] aspects=appState.getResources().getStringArray(R.array.aspects_planetes);
            // Profections
            int pro_deb;
            // Years 0 to 83, shown as ages 1 to 84.
            final int pro_fin=84;
            int jours_an;
            final DateCursor date_aspect=new DateCursor();
            final StringBuilder prof_export=new StringBuilder();
            for (pro_deb=0;pro_deb<pro_fin;pro_deb++) {
                // Angle
                double pro_ecliptique=(chart.ratios[0]+ pro_deb*30d)%360;
                final int indexD=progressions.ProgressionReport.findHouse(pro_ecliptique, chart.ratios);
                // Sign index 0 to 11, while ratios[0] stays in [0, 360).
                final int indexSigne=(int)(pro_ecliptique/30d);
                final String ageTitle;
                // Singular "an" for the first year only. Each year appends an anchor PROF<n>, a
                // heading whose onclick calls Voir(n), and a hidden list liste<n> (n = pro_deb+1),
                // closed after the day loop.
                if (pro_deb>0) {
                    ageTitle=String.format(Locale.ENGLISH,"<b>%d ans ➠</b> %s %s (en secteur %s natal)",pro_deb+1, formatDegrees(pro_ecliptique), signes[indexSigne],maisons[indexD]);
                } else {
                    ageTitle=String.format(Locale.ENGLISH,"<b>%d an ➠</b> %s %s (en secteur %s natal)",pro_deb+1, formatDegrees(pro_ecliptique), signes[indexSigne],maisons[indexD]);
                }
                // Construction du titre
                prof_export.append(String.format(Locale.ENGLISH, "<a name='PROF%d'></a>"
                        + "<h3 class='tete' onclick='Voir(%d)'>◇ %d: %s</h3>"
                        + "<ul class='subinfo' id='liste%d' style='display:none'>",
                        pro_deb+1,pro_deb+1,chart.aspectIndex+pro_deb+1,ageTitle,pro_deb+1));
                // Calcul des dates et des aspects
                // Nombre de jours dans l'année
                if (((chart.aspectIndex+pro_deb)%4==0 && (chart.aspectIndex+pro_deb)%100!=0)||(chart.aspectIndex+pro_deb)%400==0 ) {
                    // Gregorian leap rule on aspectIndex+pro_deb: 2024 and 2000 give 366, 1900
                    // gives 365.
                    jours_an=366;
                } else {
                    jours_an=365;
                }
                int jj;
                // Samples every third day, 0 to 363 in both 365- and 366-day years (122 samples).
                for (jj=0;jj<jours_an;jj+=3) { // Tous les 3 jours
                    // Angle progressé
                    double progression;
                    // The point makes a full turn over the year: with 365 days it moves about
                    // 0.986° per day, so day 90 adds about 88.8°.
                    progression=360d/jours_an;
                    progression=pro_ecliptique+progression*jj;
                    // Both terms are below 360, so one subtraction is enough.
                    if (progression > 360) {
                        progression-=360;
                    }
                    // Rebuilt for each sampled day, so the same body and aspect can be listed
                    // again on a later day.
                    final List<String> liste=new ArrayList<>();
                    // Aspect ?
                    double valeur;
                    // Bodies 0 to 9 use positions[p1], 13 uses ratios[0] and 14 uses ratios[9].
                    // The names come from planetes[p1].
                    for (int p1=0; p1<=14; p1++){
                        if (p1==10 || p1==12 || p1==11) {
                            // Les indices 10 à 12 sont ignorés
                            continue;
                        } else if (p1<13) {
                            valeur=progression-chart.positions[p1];
                        } else if (p1==13) {
                            valeur=progression-chart.ratios[0];
                        } else if (p1==14) {
                            valeur=progression-chart.ratios[9];
                        } else {
                            continue;
                        }
                        int aspect=0;
                        // Brings the difference into [0, 360) when both angles lie in that range.
                        if (valeur<0) {
                            valeur+=360;
                        }
                        // Each window is ±0.5° around the aspect angle and its mirror (360 minus
                        // the angle). The windows do not overlap, so at most one matches: 90.3
                        // gives 3, 240.2 gives 4. Codes 1 to 11 index aspects[aspect-1].
                        if (valeur<=0.5||valeur>=359.5) { // Orbe = 0,5°
                            aspect=1;
                        }
                        if ((valeur>=179.5&&valeur<=180.5)) {
                            aspect=6;
                        }
                        if ((valeur>=89.5&&valeur<=90.5)||(valeur>=269.5&&valeur<=270.5)) {
                            aspect=3;
                        }
                        if ((valeur>=119.5&&valeur<=120.5)||(valeur>=239.5&&valeur<=240.5)) {
                            aspect=4;
                        }
                        if ((valeur>=59.5&&valeur<=60.5)||(valeur>=299.5&&valeur<=300.5)) {
                            aspect=2;
                        }
                        if ((valeur>29.5&&valeur<30.5)||(valeur>329.5&&valeur<330.5)) {
                            aspect=10;
                        }
                        if ((valeur>44.5&&valeur<45.5)||(valeur>314.5&&valeur<315.5)) {
                            aspect=11;
                        }
                        if ((valeur>149.5&&valeur<150.5)||(valeur>209.5&&valeur<210.5)) {
                            aspect=5;
                        }
                        if ((valeur>134.5&&valeur<135.5)||(valeur>224.5&&valeur<225.5)) {
                            aspect=7;
                        }
                        if ((valeur>71.5&&valeur<72.5)||(valeur>287.5&&valeur<288.5)) {
                            aspect=8;
                        }
                        if ((valeur>143.5&&valeur<144.5)||(valeur>215.5&&valeur<216.5)) {
                            aspect=9;
                        }
                        // The date starts from houseCusp, planetIndex and aspectIndex+pro_deb,
                        // then moves forward jj days. It is printed as dd/mm/yyyy in the default
                        // locale.
                        if (aspect>0) {
                            // Recherche de la date correspondante
                            date_aspect.setDate(chart.houseCusp,chart.planetIndex,chart.aspectIndex+pro_deb);
                            date_aspect.advance(jj);
                            final String d=String.format(Locale.getDefault(),"%02d/%02d/%d",date_aspect.day,date_aspect.month, date_aspect.year);
                            final int indexSigneP=(int)(progression/30f);
                            final int indexDP=progressions.ProgressionReport.findHouse(progression,chart.ratios);
                            // The key has the form "body:aspect", such as "4:3".
                            final String signeProg=String.format(Locale.ENGLISH,"%d:%d",p1,aspect);
                            boolean recrire=true;
                            if (liste.size()>0) {
                                for (int nb=0;nb<liste.size();nb++) {
                                    final String gap=liste.get(nb);
                                    if (signeProg.equals(gap)) {
                                        recrire=false;
                                        break;
                                    }
                                }
                                if (recrire) {
                                    liste.add(signeProg);
                                    prof_export.append(String.format(Locale.ENGLISH, "<li><b>%s</b>: Direction de la profection en %s avec %s (à %s %s en maison %s)</li>",
                                            d, aspects[aspect-1], planetes[p1], formatDegrees(progression),signes[indexSigneP],maisons[indexDP]));
                                }
                            } else {
                                liste.add(String.format(Locale.ENGLISH, "%d:%d",p1,aspect));
                                prof_export.append(String.format(Locale.ENGLISH, "<li><b>%s</b>: Direction de la profection en %s avec %s (à %s %s en maison %s)</li>",
                                        d, aspects[aspect-1], planetes[p1], formatDegrees(progression),signes[indexSigneP],maisons[indexDP]));
                            }
                        }
                    }
                }
                // Closes this year's hidden list.
                prof_export.append("</ul>");
            }
            // Only the second part is filled here, and firstHtml stays null. The profections page
            // reads it through getProfections.
            secondHtml =prof_export.toString();
        }
        webView =(WebView) findViewById(R.id.web_tech);
        final TextView progres=(TextView) findViewById(R.id.progres);
        // All content is computed synchronously above, so the progress text is never needed here.
        progres.setVisibility(View.GONE);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        final String src_page;
        // Types 1 to 3 use the progressions page and every other type uses the profections page.
        if (progressionType <=3 ) {
            src_page="file:///android_asset/progressions.html";
        } else {
            src_page="file:///android_asset/profections.html";
        }
        final ProgressionsBridge wa=new ProgressionsBridge();
        // Registered before loadUrl because an interface only becomes visible to scripts on the
        // next page load.
        webView.addJavascriptInterface(wa, "Android");
        webView.loadUrl(src_page);
        webView.setVisibility(View.VISIBLE);
        // Fades in over 1.5 s. The listener does nothing at the end.
        webView.setAlpha(0f);
        webView.animate()
                .alpha(1f)
                .setDuration(1500)
                .setListener(new AnimationEndListener());
    }
    /** Degrés et minutes dans le signe, tronqués : 45.5 donne 15°30'. */
    public static String formatDegrees(final double degrees) {
        return String.format(Locale.ENGLISH, "%02d°%02d'", ((int) degrees) % 30, (int) ((degrees - Math.floor(degrees)) * 60));
    }
    // Fonction de création du menu
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater;
        // Type 4 gets the profection menu and every other type gets the print menu.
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
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Action sur le prof
        if (item.getItemId() == R.id.prof) {
            // Runs the page's Information() once, then hides the item so it cannot be triggered
            // again.
            webView.loadUrl("javascript:Information()");
            item.setEnabled(false);
            item.setVisible(false);
        }
        // Affichage de la page dans une boite d'impression native
        if (item.getItemId() == R.id.print) {
            final WebView buildWeb =(WebView) findViewById(R.id.web_tech);
            // The profections page gets a chance to rearrange itself before the print adapter is
            // built.
            if (progressionType == 4) {
                buildWeb.loadUrl("javascript:prepareToPrint()");
            }
            // Accès à la fonction d'impression native
            final PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
            // The job is named as "title (country)".
            final String jobName = title + " (" + chart.countryName + ")";
            buildWeb.createPrintDocumentAdapter();
            // From Lollipop on, the adapter takes the title as the document name.
            final PrintDocumentAdapter printAdapter=Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?buildWeb.createPrintDocumentAdapter(title): buildWeb.createPrintDocumentAdapter();
            printManager.print(jobName,printAdapter,new PrintAttributes.Builder().build());
        }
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
            // Called from JavaScript on a WebView background thread, not the UI thread.
            return secondHtml;
        }
        /** Récupération de la largeur utile pour l'affichage des tableaux.
         *
         * @return largeur de l'écran (dp).
         */
        @JavascriptInterface
        public int getWidth() {
            return screenWidth;
        }
        /** Appel des progressions au sein de la page Web.
         *
         * @return progressions.
         */
        @JavascriptInterface
        public String getHtml(final int selection) {
            // 1 selects the first part, 2 the second, and anything else gives an empty string.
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
