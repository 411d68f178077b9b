/*
 * Builds a yearly astronomy table as HTML and shows it in a WebView. When calendarType is 1, the
 * table lists the Sun's entry into each zodiac sign. When it is 2, it lists the year's new moons.
 * onCreate reads the year and table type from the launch intent and calls renderEphemeris, which
 * fills the shared html field. It then loads a bundled page that pulls html and the screen width
 * through the JsBridge registered as "Android". Clicking a row calls JsBridge.Carte, which
 * launches ZoomCarte through zoomLauncher. The options menu switches calendarType and renders
 * again.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.almanac.AstroDateCalculator;
import app.listeners.AstroMath;
import app.listeners.DispatchListener;
import app.listeners.SwitchCallback;

import java.util.Locale;

public class CalculAstro extends AppCompatActivity
{
    public static final int DEFAULT_MODE = 0;

    /**
     * calendarType 1 selects ingresses, 2 selects new moons, and any other value yields an empty
     * table. year is the calendar year the table covers.
     */
    public int calendarType, screenWidthDp, domificationType, year;
    public WebView webView;
    /**
     * Rebuilt on every renderEphemeris call and returned to the page by JsBridge.getHtml, so it
     * must be set before the page loads.
     */
    public String html;
    /**
     * Keeps the map hint toast to one showing per render cycle. onCreateOptionsMenu resets it.
     */
    public boolean toastShown;
    /**
     * A fresh instance is created and registered on every render.
     */
    public JsBridge bridge;

    /**
     * Final because it is assigned once in the constructor, before the activity starts, as the
     * activity result API requires.
     */
    public final ActivityResultLauncher zoomLauncher;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Width in density-independent pixels, passed to the page by getWidth. For example, 1080
        // px at density 2.625 gives 411.
        screenWidthDp = (int) (metrics.widthPixels / metrics.density);

        setContentView(R.layout.ingres);
        getApplicationContext();
        BottomNavigationView navigation = findViewById(R.id.nav_annees);
        navigation.setOnItemSelectedListener(new DispatchListener(DEFAULT_MODE, this));

        Intent intent = getIntent();
        // A missing "Ac" extra leaves year at 0. A missing "type" extra leaves calendarType 0,
        // which renders an empty table.
        year = intent.getIntExtra("Ac", 0);
        calendarType = intent.getIntExtra("type", 0);
        // Used only when building the chart data string in JsBridge.Carte.
        domificationType = intent.getIntExtra("type_domification", 1);
        intent.getIntExtra("lg", 0);
        String title = getResources().getString(R.string.last_year);
        navigation.getMenu().findItem(R.id.action_back).setTitle(title);
        title = getResources().getString(R.string.next_year);
        navigation.getMenu().findItem(R.id.action_next).setTitle(title);

        webView = findViewById(R.id.web_ephe);
        getFilesDir().getAbsolutePath();
        renderEphemeris();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.ingres_nl, menu);
        MenuItem menuItem;

        // Only calendarType 1 checks the ingress item. Every other value, including 0, checks the
        // new moon item.
        if (calendarType == 1)
        menuItem = menu.findItem(R.id.ingres);
        else
        menuItem = menu.findItem(R.id.nl);

        // Resetting here lets the next renderEphemeris show the map hint toast again.
        toastShown = false;
        menuItem.setChecked(true);

        String title = getResources().getString(R.string.ingres);
        menu.findItem(R.id.ingres).setTitle(title);
        title = getResources().getString(R.string.nl);
        menu.findItem(R.id.nl).setTitle(title);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        // Each item sets calendarType and rebuilds the table at once. The superclass result is
        // returned for every item.
        if (itemId == R.id.ingres)
        {
            calendarType = 1;
            renderEphemeris();
        }
        else if (itemId == R.id.nl)
        {
            calendarType = 2;
            renderEphemeris();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void renderEphemeris()
    {
        int day, month, currentYear, hour, minute, second;
        String signs[];
        String months[];
        // Index 0 is a placeholder, so month numbers 1 to 12 index these arrays directly.
        int daysPerMonth[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        int daysPerMonthLeap[] = { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // Row 0 holds common years and row 1 leap years. Every AstroMath.leapYear result used
        // below selects the row, so it must be 0 or 1.
        int daysPerMonthByLeap[][] = new int[][]{daysPerMonth, daysPerMonthLeap};
        html = "";

        if (calendarType == 1)
        {
            signs = getResources().getStringArray(R.array.signes);
            months = getResources().getStringArray(R.array.mois);
            StringBuilder table = new StringBuilder();
            table.append("<table cellspacing='0' cellpadding='6' border='1' borderColor='lightblue' align='center'>");
            String title = getResources().getString(R.string.ingres);
            String inWord = getResources().getString(R.string.en);
            table.append(String.format(Locale.ENGLISH, "<caption style='font-size:150%%; font-weight:600; padding-bottom:20px'>%s %s %d</caption>", title, inWord, year));

            // The six Carte arguments are day, month, year, hour, minute and sign index. The first
            // cell shows the sign name and its letter from the astro span; the second shows the
            // date with hour and minute.
            String rowFormat = "<tr class='lnk' onclick=\"Carte(%d,%d,%d,%d,%d,%d)\"><td>0\u00B0 %s <span class='astro'>(0\u00B0%s)</span></td><td>%s - %02dH%02d'</td></tr>";
            double longitudeStart;

            // Thirteen rows: 270° in December of the previous year, then 300° and 330° in January
            // and February, 0° to 240° from April to December, and 270° again in December of this
            // year.
            for (int ingress = 0; ingress < 13; ingress++)
            {
                // mois de départ de la recherche et longitude du début de signe recherchée
                switch (ingress)
                {
                    // Cases 0 and 12 both look for 270° from the 18th of December, one in the
                    // previous year and one in this year, so the table opens and closes on the
                    // same crossing.
                    case 0:
                        month = 12;
                        currentYear = year - 1;
                        longitudeStart = 270;
                        break;

                    case 1:
                        month = 1;
                        currentYear = year;
                        longitudeStart = 300;
                        break;

                    case 2:
                        month = 2;
                        currentYear = year;
                        longitudeStart = 330;
                        break;

                    case 12:
                        month = 12;
                        currentYear = year;
                        longitudeStart = 270;
                        break;
                    // For ingress 3 to 11 the search starts in month ingress + 1 at 30 × (ingress
                    // − 3) degrees. For example, ingress 5 starts on the 18th of June looking for
                    // 60°. A target already passed gives a negative difference, and the stepping
                    // below moves back in time.
                    default:
                        currentYear = year;
                        longitudeStart = 30 * (ingress - 3);
                        month = ingress + 1;
                }

                // Recomputed whenever the search crosses a year, because it picks the month-length
                // row used by every rollover below.
                int leapIndex = AstroMath.leapYear(currentYear);
                AstroMath.sunLongitude(AstroMath.julianDay(18, month, currentYear, 0, 0, 0));

                // Each search starts at midnight on the 18th. Every pass evaluates the Sun and
                // moves the time by a step sized from the remaining difference, using the Sun's
                // motion of about 1° per day.
                day = 18;
                hour = 0;
                minute = 0;
                second = 0;
                while (true) // calcul la longitude à la date indiquée
                {
                    double sunLongitude = AstroMath.sunLongitude(AstroMath.julianDay(day, month, currentYear, hour, minute, second));
                    // vérifier la différence entre la longitude et la longitude du début de signe
                    double longitudeDifference = longitudeStart - sunLongitude;
                    // C'est nécessaire, à cause que par exemple "longitudeStart" = 0 et la longitude = 359,9933333
                    if (longitudeStart <= 60 && sunLongitude > 300)
                    longitudeDifference += 360;
                    // 0.0015° is about two minutes of solar motion (0.0015 × 1440 ≈ 2.2), so the
                    // row time is accurate to a few minutes.
                    if (Math.abs(longitudeDifference) < 0.0015)
                    {
                        // Ceil is used because the match may fall just below the boundary. For
                        // example, 329.9991 becomes 330, sign 11, where floor would give 10.
                        // 359.9995 becomes 360, which wraps to sign 0.
                        int sign = (int) Math.ceil(sunLongitude);
                        if (sign >= 360)
                        sign -= 360;
                        sign = sign / 30; // l'index du signe
                        String dateText = String.format(Locale.getDefault(), "%d %s %d", day, months[month - 1], currentYear);
                        // The letter string has thirteen characters, but sign is at most 11 here,
                        // so only the first twelve are reachable.
                        table.append(String.format(Locale.getDefault(), rowFormat, day, month, currentYear, hour, minute,
                            sign, signs[sign], "ABCDEFGHIJKLM".charAt(sign), dateText, hour, minute));
                        break;
                    }

                    // The step sizes follow the band the difference falls in: whole days above 1°,
                    // hours between 1/24° and 1°, seconds at or below 0.01°, and minutes in
                    // between. The seconds band is tested before the minutes band, so the minutes
                    // branch only sees differences above 0.01°.
                    if (Math.abs(longitudeDifference) > 1.0)
                    {
                        // One degree is about one day. For example, a difference of 25.3 from day
                        // 18 of January gives day 43, which the loop below turns into February 12.
                        day = day + (int) longitudeDifference;
                        // The day count carries into later months. leapIndex is refreshed whenever the
                        // year changes, because it selects the row used for month lengths.
                        while (day > daysPerMonthByLeap[leapIndex][month])
                        {
                            day = day - daysPerMonthByLeap[leapIndex][month]; // on décompte le nombre de jours du mois
                            month++; // augmente le mois
                            if (month > 12)
                            {
                                month = month - 12; //ramène à janvier
                                currentYear++; // augmente l'année
                                leapIndex = AstroMath.leapYear(currentYear); // année bissextile?
                            }
                        }

                        // Handles backward steps when the difference is negative. For example, day
                        // 18 with a difference of −28 gives −10, which borrows from month lengths
                        // until day is at least 1.
                        while (day < 1)
                        {
                            day = day + daysPerMonthByLeap[leapIndex][month];
                            month--;
                            if (month < 1)
                            {
                                month = month + 12;
                                currentYear--;
                                leapIndex = AstroMath.leapYear(currentYear);
                            }
                        }
                    }
                    else if (Math.abs(longitudeDifference) < 1 && Math.abs(longitudeDifference) > 1 / 24.0) // > 1h
                    {
                        // A degree is about 24 hours. For example, 0.5 adds 12 hours, and −0.3
                        // gives (int)(−7.2) = −7, which wraps to hour 17 of the previous day.
                        hour += (int) (longitudeDifference * 24); // partie entière ajoutée en heure
                        if (hour < 0)
                        {
                            hour += 24;
                            day--;
                            if (day < 1)
                            {
                                month--;
                                if (month < 1)
                                {
                                    month += 12;
                                    currentYear--;
                                    leapIndex = AstroMath.leapYear(currentYear);
                                }
                                day += daysPerMonthByLeap[leapIndex][month];
                            }
                        }
                        else if (hour >= 24)
                        {
                            hour -= 24;
                            day++;
                            if (day > daysPerMonthByLeap[leapIndex][month])
                            {
                                day -= daysPerMonthByLeap[leapIndex][month];
                                month++;
                                if (month > 12)
                                {
                                    month -= 12;
                                    currentYear++;
                                    leapIndex = AstroMath.leapYear(currentYear);
                                }
                            }
                        }
                    }
                    else if (Math.abs(longitudeDifference) <= 0.01)
                    {
                        // A degree is about 86400 seconds. For example, 0.005 adds 432 seconds,
                        // and the loops carry that into 7 minutes 12 seconds.
                        second += (int) (longitudeDifference * 24 * 3600);
                        while (second >= 60)
                        {
                            second -= 60;
                            minute++;
                            if (minute >= 60)
                            {
                                minute -= 60;
                                hour++;
                                if (hour >= 24)
                                {
                                    hour -= 24;
                                    day++;
                                    if (day > daysPerMonthByLeap[leapIndex][month])
                                    {
                                        day -= daysPerMonthByLeap[leapIndex][month];
                                        month++;
                                        if (month > 12)
                                        {
                                            month -= 12;
                                            currentYear++;
                                            leapIndex = AstroMath.leapYear(currentYear);
                                        }
                                    }
                                }
                            }
                        }

                        while (second < 0)
                        {
                            second += 60;
                            minute--;
                            if (minute < 0)
                            {
                                minute += 60;
                                hour--;
                                if (hour < 0)
                                {
                                    hour += 24;
                                    day--;
                                    if (day < 1)
                                    {
                                        month--;
                                        if (month < 1)
                                        {
                                            month += 12;
                                            currentYear--;
                                            leapIndex = AstroMath.leapYear(currentYear);
                                        }
                                        day += daysPerMonthByLeap[leapIndex][month];
                                    }
                                }
                            }
                        }
                    }
                    else if (Math.abs(longitudeDifference) <= 1/24.0)
                    {
                        // A degree is about 1440 minutes. For example, 0.02 adds 28 minutes. A
                        // single carry suffices because this band is at most 1/24°, about 60
                        // minutes.
                        minute += (int) (longitudeDifference * 24 * 60);
                        if (minute >= 60)
                        {
                            minute -= 60;
                            hour++;
                            if (hour >= 24)
                            {
                                day++;
                                hour -= 24;
                                if (day > daysPerMonthByLeap[leapIndex][month])
                                {
                                    day -= daysPerMonthByLeap[leapIndex][month];
                                    month++;
                                    if (month > 12)
                                    {
                                        month -= 12;
                                        currentYear++;
                                        leapIndex = AstroMath.leapYear(currentYear);
                                    }
                                }
                            }
                        }

                        if (minute < 0)
                        {
                            minute += 60;
                            hour--;
                            if (hour < 0)
                            {
                                hour += 24;
                                day--;
                                if (day < 1)
                                {
                                    day += daysPerMonthByLeap[leapIndex][month];
                                    month--;
                                    if (month < 1)
                                    {
                                        month += 12;
                                        currentYear--;
                                        leapIndex = AstroMath.leapYear(currentYear);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Rows are appended in search order, so the table runs from the previous December
            // crossing to this December's.
            table.append("</table>");
            html = table.toString();
            title = getResources().getString(R.string.ingres);
            setTitle(String.format(Locale.ENGLISH, "%s %d", title, year));
        }
        else if (calendarType ==2)
        {
            String rowFormat;
            signs = getResources().getStringArray(R.array.signes);
            months = getResources().getStringArray(R.array.mois);
            StringBuilder table = new StringBuilder();

            table.append("<table cellspacing='0' cellpadding='6' border='1' borderColor='lightblue' align='center'>");
            String sep = getResources().getString(R.string.sep);
            String title = getResources().getString(R.string.nl);
            String inWord = getResources().getString(R.string.en);
            rowFormat = "<tr class='lnk' onclick=\"Carte(%d,%d,%d,%d,%d,%d)\"><td>%02d\u00B0%02d' %s <span class='astro'>(%02d\u00B0%02d'%s)</span></td><td>%s - %02d%s%02d'</td></tr>";
            table.append(String.format(Locale.ENGLISH, "<caption style='font-size:150%%; font-weight:600; padding-bottom:20px'>%s %s %d</caption>", title, inWord, year));

            // Used only for the 20-day jump after each new moon, starting from the table year and
            // refreshed when that jump crosses a year.
            int leapIndex = AstroMath.leapYear(year);
            // Counts emitted rows. The outer loop stops at 15, above the 12 or 13 new moons a year
            // can hold, so the loop normally ends by break search.
            int count = 0;
            day = 1;
            month = 1;
            currentYear = year;
            // Each outer pass searches forward from day, month and currentYear at midnight for the
            // next Sun–Moon meeting.
            search:
            while (count < 15)
            {
                // Recomputed on each pass because the previous pass may have moved currentYear.
                int stepLeapIndex = AstroMath.leapYear(currentYear);
                hour = 0;
                minute = 0;
                second = 0;
                while (true)
                {
                    // jours écoulés depuis le 01/01/2000 à midi, en millénaires
                    double t = (AstroDateCalculator.toJulianDay(day, month, currentYear) + 365.0 + (second / 3600.0 + (minute / 60.0 + hour)) / 24.0
                        - (AstroDateCalculator.toJulianDay(1, 1, 2000) + 365.0 + 0.5)) / 365250.0;
                    // calcul de l'obliquite
                    double obliquity = 8.789672e-06 * t * t * t + (0.4090928041454 - 0.0022696552 * t - 2.8604007e-07 * t * t);
                    // Angles here are in radians. The rate of about 6283 per millennium is roughly
                    // one turn per year. The value is not reduced, because only sines and the
                    // half-angle tangent of results derived from it are used.
                    double meanLongitude = 3.6942802e-07 * t * t * t + t * 0.00053001819 * t + (6283.319663 * t + 4.89506296759);
                    double k = 7.3831e-05 * t * t * t + t * 0.000281128 * t + (-0.003740816 - 0.004793106 * t);
                    double jp = 3.2299e-05 * t * t * t + (0.016284477 - 0.001532379 * t - 0.000720171 * t * t);
                    // Perihelion is recovered as atan(jp / k) and eccentricity as jp divided by
                    // its sine. When that sine is negative the quotient is negative, which the
                    // next lines turn positive.
                    double perihelion = Math.atan(jp / k);
                    double eccentricity = jp / Math.sin(perihelion); // excentricité
                    if (eccentricity < 0.0)
                    eccentricity = -eccentricity;
                    double meanAnomaly = meanLongitude - perihelion; // anomalie moyenne
                    // Fixed-point iteration E = M + e·sin E. With e near 0.017, each pass shrinks
                    // the error by about that factor, so five passes are far below the match
                    // tolerance.
                    double anomaly = meanAnomaly;
                    // équation de Kepler
                    for (int iterations = 1; iterations <= 5; iterations++)
                    anomaly = Math.sin(anomaly) * eccentricity + meanAnomaly;
                    double anomalyFactor = Math.sqrt((eccentricity + 1.0) / (1.0 - eccentricity));
                    // Uses tan(v/2) = √((1+e)/(1−e))·tan(E/2). The atan result doubled lies in
                    // (−π, π), and adding a perihelion from (−π/2, π/2) keeps the sum within
                    // (−3π/2, 3π/2).
                    double trueLongitude = Math.atan(Math.tan(anomaly / 2.0) * anomalyFactor) * 2.0 + perihelion;
                    // déclinaison et ascension droite, non utilisées
                    Math.asin(Math.sin(trueLongitude) * Math.sin(obliquity));
                    Math.atan(Math.tan(trueLongitude) * Math.cos(obliquity));
                    Math.cos(trueLongitude);
                    Math.cos(anomaly);
                    Math.cos(trueLongitude);
                    Math.sin(trueLongitude);

                    // on ramene l'angle a une valeur entre 0 et 2*PI
                    if (trueLongitude < 0.0)
                    trueLongitude += 6.283185307179586;
                    // From that range, one add or one subtract of 2π is enough to land in [0, 2π].
                    if (trueLongitude > 6.283185307179586)
                    trueLongitude -= 6.283185307179586;

                    // mise en °
                    double sunLongitude = trueLongitude * 180.0 / Math.PI;

                    // Calcul de la longitude de la Lune
                    double meanRatio = t * 10.0; // en siècles
                    // meanRatio is in Julian centuries, as the existing comment says. The five
                    // arguments below are radian polynomials in it.
                    double meanRatioSquared = meanRatio * meanRatio;
                    // These match the usual lunar series arguments: d1 is the mean elongation, d
                    // the argument of latitude, lp the Moon's mean anomaly, r the Sun's mean
                    // anomaly, and l1 the Moon's mean longitude.
                    double d1 = 7771.377144 * meanRatio + 5.19846674 - 2.8509468e-05 * meanRatioSquared;
                    double d = 8433.466157 * meanRatio + 1.627905233 - 5.9453671e-05 * meanRatioSquared;
                    double lp = 0.00015696909 * meanRatioSquared + (8328.691424 * meanRatio + 2.355555898);
                    double r = 628.3019549 * meanRatio + 6.240060126 - 2.7198047e-06 * meanRatioSquared;
                    double l1 = 8399.709112 * meanRatio + 3.810344426 - meanRatioSquared * 2.3209485e-05;

                    // longitude du périgée, non utilisée
                    double perigee = l1 - lp
                        - Math.sin((413335.0 * meanRatio + 101.0) * Math.PI / 180.0) * 0.27052603405912107
                        - Math.sin((326.0 - 63864.0 * meanRatio) * Math.PI / 180.0) * 0.16755160819145562
                        - Math.sin((477199.0 * meanRatio + 135.0) * Math.PI / 180.0) * 0.047123889803846894;
                    perigee = Math.sin((349472.0 * meanRatio + 67.0) * Math.PI / 180.0) * 0.04537856055185257 + perigee;
                    perigee = Math.sin((826671.0 * meanRatio + 201.0) * Math.PI / 180.0) * 0.03665191429188092 + perigee;
                    perigee = (Math.sin((meanRatio * 1.367733E06 + 11.0) * Math.PI / 180.0) * 0.02617993877991494
                        + perigee) * 180.0 / Math.PI - 180.0;

                    while (perigee > 360)
                    perigee -= 360;

                    while (perigee < 0)
                    perigee += 360;

                    // Adds periodic terms to the mean longitude l1. Coefficients are in radians;
                    // for example, 0.10975981 rad is about 6.29°.
                    double moonLongitude = Math.sin(lp) * 0.10975981 + l1;
                    double lp2 = lp * 2.0;
                    moonLongitude = Math.sin(lp2) * 0.003728314 + moonLongitude;
                    double lp3 = lp * 3.0;
                    moonLongitude = Math.sin(lp3) * 0.0001751147 + moonLongitude;
                    double d2 = d1 * 2.0;
                    moonLongitude = Math.sin(d2) * 0.0114895994 + moonLongitude - Math.sin(r) * 0.0032390886
                        - Math.sin(d1) * 0.00060674432;
                    double d2lp = d2 - lp;
                    moonLongitude = Math.sin(d2lp) * 0.02223564 + moonLongitude;
                    double f2 = d * 2.0;
                    moonLongitude = Math.sin(d2lp - r) * 0.00099852225
                        + Math.sin(d2 - lp2) * 0.0010261566 + moonLongitude - Math.sin(f2) * 0.0019955415;
                    double d2plp = d2 + lp;
                    moonLongitude = Math.sin(d2 - f2) * 0.0002674717
                        + Math.sin(lp - r) * 0.00071602132
                        + Math.sin(d2 - r) * 0.00080066979 + Math.sin(d2plp) * 0.00093059986 + moonLongitude
                        - Math.sin(lp + r) * 0.00053169516;
                    double f2lp = f2 + lp;
                    moonLongitude = moonLongitude - Math.sin(f2lp) * 0.00021865097 - Math.sin(f2 - lp) * 0.00019164684;
                    double d4 = d1 * 4.0;
                    moonLongitude = Math.sin(d4 - lp2) * 0.00014917716 + Math.sin(d4 - lp) * 0.00018631389 + moonLongitude
                        - Math.sin(d2lp + r) * 0.00013802645 - Math.sin(d2 + r) * 0.0001183915
                        - Math.sin(d1 - lp) * 9.0223826e-05;
                    moonLongitude = Math.sin(d2plp - r) * 7.0685834e-05 + Math.sin(d1 + lp) * 8.7363425e-05 + moonLongitude;
                    moonLongitude = Math.sin(d4) * 6.7389101e-05 + Math.sin(d2 + lp2) * 6.9764688e-05 + moonLongitude;
                    // Java's % keeps the sign of the dividend, so the result lies in (−360°, 360°)
                    // after conversion and may be negative.
                    moonLongitude = (Math.sin(d2 - lp3) * 6.394692e-05 - Math.sin(d2 - f2lp) * 4.5427041e-05 + moonLongitude)
                        % 6.283185307179586 * 180.0 / Math.PI;

                    while (moonLongitude > 360)
                    moonLongitude -= 360;

                    // For example, a negative remainder of −0.1 rad gives −5.73°, which becomes
                    // 354.27°.
                    while (moonLongitude < 0)
                    moonLongitude += 360;

                    // A new moon is where the Moon's and Sun's longitudes meet. The two
                    // corrections keep the difference small across 0°. For example, Moon 2 and Sun
                    // 358 gives -356 + 360 = 4, and Sun 2 and Moon 358 gives 360 - 356 = 4.
                    // They reach 30° on either side of 0°, past the 16° below which days stop.
                    double moonSunDifference = moonLongitude - sunLongitude;
                    if (moonLongitude < 30 && sunLongitude > 330) // vers la fin des signes
                    moonSunDifference += 360;

                    if (sunLongitude < 30 && moonLongitude > 330) // vers le début des signes
                    moonSunDifference = 360 - moonSunDifference;

                    // At about 0.5° per hour of relative motion, 0.0025° is roughly 18 seconds.
                    if (Math.abs(moonSunDifference) < 0.0025)
                    {
                        // For example, a Sun at 285.75° gives sign 9, 15 degrees and 45 arc
                        // minutes.
                        int sign = (int) (sunLongitude / 30);
                        int degrees = (int) (sunLongitude % 30);
                        int arcMinutes = (int) ((sunLongitude - Math.floor(sunLongitude)) * 60);
                        // A meeting that falls in the next year ends the table without adding a
                        // row.
                        if (currentYear > year)
                        break search;

                        String dateText = String.format(Locale.getDefault(), "%d %s %d", day, months[month - 1], currentYear);
                        // The sixth Carte argument here is the running row number, not the sign
                        // index used in the ingress table. count grows only here, so the 15 limit
                        // counts rows.
                        table.append(String.format(Locale.getDefault(), rowFormat, day, month, currentYear, hour, minute, ++count, degrees, arcMinutes, signs[sign], degrees, arcMinutes, "ABCDEFGHIJKLMNOP".charAt(sign), dateText, hour, sep, minute));

                        // la prochaine nouvelle lune est cherchée 20 jours plus tard
                        day += 20;
                        // This rollover uses the local tables selected by leapIndex, not the table used
                        // for the per-step rollover further down.
                        while (day > daysPerMonthByLeap[leapIndex][month])
                        {
                            day -= daysPerMonthByLeap[leapIndex][month]; // on décompte le nombre de jours de fin de mois
                            month++;
                            if (month == 13)
                            {
                                month = 1;
                                currentYear++;
                                leapIndex = AstroMath.leapYear(currentYear);
                            }
                        }

                        // New moons are about 29.5 days apart. If the 20-day jump already passes
                        // the year's end, the next meeting is also in the next year, so the search
                        // stops without scanning for it.
                        if (currentYear > year)
                        break search;

                        // Restarting the outer loop resets the time to midnight on the new day and
                        // refreshes stepLeapIndex.
                        continue search;
                    }

                    // Every step moves forward in time, so the scan relies on the difference
                    // shrinking toward the next meeting. At about 0.5° per hour of relative
                    // motion, 4 hours is about 2° and 20 minutes about 0.17°. A day is at most
                    // about 14.5°, so whole days are stepped only beyond 16°.
                    if (Math.abs(moonSunDifference) > 16)
                    day++;
                    else if (Math.abs(moonSunDifference) > 6)
                    hour += 4;
                    else if (Math.abs(moonSunDifference) > 1)
                    minute += 20;
                    else if (Math.abs(moonSunDifference) > 0.5)
                    minute += 4;
                    else if (Math.abs(moonSunDifference) > 0.01)
                    second += 30;
                    else if (Math.abs(moonSunDifference) > 0.0025)
                    second += 5;

                    // A single carry is enough at each level because every step adds less than the
                    // unit it carries into. For example, at most 59 + 30 seconds or 23 + 4 hours.
                    if (second >= 60)
                    {
                        second -= 60;
                        minute++;
                    }

                    if (minute >= 60)
                    {
                        minute -= 60;
                        hour++;
                    }
                    if (hour >= 24)
                    {
                        hour -= 24;
                        day++;
                    }

                    // stepLeapIndex is refreshed whenever the year changes, because it selects the
                    // month-length row here.
                    if (day > daysPerMonthByLeap[stepLeapIndex][month])
                    {
                        // jours par mois
                        day -= daysPerMonthByLeap[stepLeapIndex][month];
                        month++;
                        if (month > 12)
                        {
                            month -= 12;
                            currentYear++;
                            stepLeapIndex = AstroMath.leapYear(currentYear);
                        }
                    }
                }
            }
            table.append("</table>");
            html = table.toString();
            title = getResources().getString(R.string.nl);
            setTitle(String.format(Locale.ENGLISH, "%s %d", title, year));
        }

        else
        html = "";

        // The WebView is reset and reconfigured on every render, so switching tables starts from a
        // clean page.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, "Android");
        // Registering the new bridge under the same name "Android" replaces the earlier
        // registration. The loadUrl that follows makes it visible to the page.
        bridge = new JsBridge();
        webView.addJavascriptInterface(bridge, "Android");
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Both table types load the same asset. Only the html returned by getHtml differs.
        if (calendarType == 1)
        {
            webView.loadUrl("file:///android_asset/ingres_nl.html");
        }
        else
        {
            webView.loadUrl("file:///android_asset/ingres_nl.html");
        }

        // Shown once until onCreateOptionsMenu resets the flag.
        if (!toastShown)
        {
            Toast.makeText(this, getText(R.string.voir_carte), Toast.LENGTH_SHORT).show();
            toastShown = true;
        }
    }

    /**
     * registerForActivityResult must be called before the activity reaches the started state.
     * Calling it in the constructor satisfies that and lets the launcher field be final.
     */
    public CalculAstro()
    {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        zoomLauncher = registerForActivityResult(contract, new SwitchCallback(0));
    }

    @Override
    public final void onBackPressed()
    {
        Intent intent = getIntent();
        intent.putExtra("bye", 1);
        // The caller receives result code 1 and the launch intent carrying the extra "bye" = 1.
        setResult(1, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Called from the page's JavaScript through the name "Android". Its methods read the enclosing
     * activity's fields as they stand at call time.
     */
    public final class JsBridge
    {
        @JavascriptInterface
        public String getHtml()
        {
            // Returns whatever the last renderEphemeris built, or an empty string for an unknown
            // calendarType.
            return html;
        }

        @JavascriptInterface
        public int getWidth()
        {
            return screenWidthDp;
        }

        @JavascriptInterface
        public void Carte(int day, int month, int year, int hour, int minute, int index)
        {
            // Indexed by calendarType − 1, so only types 1 and 2 are valid. Those are the only
            // types whose tables contain clickable rows.
            String[] calendarNames = {"Ingres", "Nouvelle Lune"};
            // Fields are colon-separated. For example, day 5, month 3, hour 10, minute 6 and
            // domification 1 give "5:3:<year>:10:6:0:::::Ingres:H:1:0". The index argument is not
            // used.
            String data = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:0:::::%s:H:%d:0", day, month, year, hour, minute, calendarNames[CalculAstro.this.calendarType - 1], domificationType);
            Intent intent = new Intent(CalculAstro.this, ZoomCarte.class);

            intent.putExtra("type_carte", 1);
            intent.putExtra("data", data);

            // ZoomCarte receives chart type 1 and the data string. Its result goes to the callback
            // registered in the constructor.
            zoomLauncher.launch(intent);
        }
    }
}
