/*
 * Holds the inputs, lookup tables and working state for one transit computation as public fields.
 * TransitPageBuilder reads the dates, indexes and longitude from them and writes back the aspect
 * list, its count and the two HTML pages. The constructor creates the ephemerides helper and loads
 * month and aspect names from resources.
 */
package app.transit;

import android.app.Application;
import android.os.HandlerThread;

import java.util.ArrayList;

import app.listeners.MessageSink;
import app.listeners.TransitsCallback;

import online.dalvalor.atelier.R;

public final class TransitThread extends HandlerThread {

    public final EphemeridesDatabase database;
    public final int planetIndex;
    public final int otherPlanetIndex;
    public final int startDay;
    public final int startMonth;
    public final int startYear;
    public final int endDay;
    public final int endMonth;
    public final int endYear;
    /**
     * Non-leap month lengths, indexed by month minus one; the builder adds February's extra day.
     */
    public final int[] monthLengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public final String[] monthNames;
    public final String[] aspectNames;
    public final int pageWidth;
    public final boolean includeMinor;
    public final String title;
    /**
     * Glyph page built by the builder; secondaryHtml holds the text page that shares the same
     * head.
     */
    public String primaryHtml;
    public String secondaryHtml;
    public int transitCount;
    public final MessageSink<String>  callback;
    public ArrayList<AspectPeriod> transits;
    /**
     * Fixed longitude in degrees that each sampled planet position is compared with.
     */
    public double longitude;
    /**
     * Code of the open aspect period, or 0 when none is open; the aspectStart fields hold that
     * period's first date and are 0 when none is open.
     */
    public int currentAspect;
    public int aspectStartDay, aspectStartYear, aspectStartMonth;
    /**
     * Table column names in planetIndex order; only indexes 0 to 10 have a column.
     */
    public static final String[] planetColumns = {"soleil", "lune", "mercure", "venus", "mars", "jupiter", "saturne", "uranus", "neptune", "pluton", "noeud"};
    /**
     * Names for 25 points: 0 to 12 are bodies and points, and 13 to 24 are the twelve house cusps
     * from Ascendant to house XII.
     */
    public static final String[] pointNames = {"Soleil", "Lune", "Mercure", "Vénus", "Mars", "Jupiter", "Saturne", "Uranus", "Neptune", "Pluton", "Noeud nord", "Part de fortune", "Lune noire", "Ascendant", "Pte maison II", "Pte maison III", "Fond du ciel", "Pt maison V", "Pt maison VI", "Descendant", "Pt maison VIII", "Pte maison IX", " Milieu du ciel", "Pte maison XI", "Pte maison XII"};

    public TransitThread(Application application, int day, int month, int year, int day2, int month2, int year2, int planetIndex, int otherPlanetIndex, double longitude, boolean includeMinor, String title, int pageWidth, TransitsCallback callback) {
        super("transit");
        this.callback = callback;
        startDay = day;
        startMonth = month;
        startYear = year;
        endDay = day2;
        endMonth = month2;
        endYear = year2;
        this.otherPlanetIndex = otherPlanetIndex;
        this.planetIndex = planetIndex;
        this.pageWidth = pageWidth;
        this.longitude = longitude;
        this.title = title;
        this.includeMinor = includeMinor;
        database = new EphemeridesDatabase(application);
        monthNames = application.getResources().getStringArray(R.array.mois);
        aspectNames = application.getResources().getStringArray(R.array.aspects_planetes);
        currentAspect = 0;
        aspectStartDay = 0;
        aspectStartYear = 0;
        aspectStartMonth = 0;
    }

    public final class AspectPeriod {
        /**
         * Start is the first sample found inside the aspect, and end is the first sample found
         * outside it. aspectIndex runs from 1 to 11 and indexes aspectNames at aspectIndex minus
         * one.
         */
        public AspectPeriod(int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear, int aspectIndex) {
            this.startDay = startDay;
            this.startMonth = startMonth;
            this.startYear = startYear;
            this.endDay = endDay;
            this.endMonth = endMonth;
            this.endYear = endYear;
            this.aspectIndex = aspectIndex;

        }

        public int startDay;
        public int endDay;
        public int startMonth;
        public int endMonth;
        public int startYear;
        public int endYear;
        public int aspectIndex;
    }
}
