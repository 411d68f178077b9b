/*
 * Holds the parameters and the running state of a natal transit computation on a HandlerThread
 * named "transits". The constructor copies the period, the planet flags, the day step and the
 * options, opens an EphemeridesDatabase and loads the month, aspect and planet names from the
 * application resources. It then sets the working fields: selectedPlanet, transitCount, the
 * open-transit markers and the two HTML strings. These fields, the transits list and
 * planetPositions are public, so they carry both working state and results. Transit records one
 * aspect over a span of two dates.
 */
package app.transit;

import android.app.Application;
import android.os.HandlerThread;

import java.util.ArrayList;

import app.listeners.ChartData;
import app.listeners.MessageSink;

import online.dalvalor.atelier.R;

/**
* Transit computation in background.
*/
public final class NatalTransitThread extends HandlerThread
{
	/**
	 * Set from outside; the computer checks it once per day step.
	 */
	public boolean cancelled;
	public final EphemeridesDatabase database;
	public final String[] monthNames;
	public final String[] aspectNames;
	public final String[] planetNames;
	
	public final MessageSink<String> listener;

	public final int startDay, startMonth, startYear;
	public final int endDay, endMonth, endYear;
	public final int minAspects;
	public final boolean detailed;
	public final int dayStep;
	public final ChartData natalChart;
	/**
	 * The constructor scans these flags, and in detailed mode their last true index becomes
	 * selectedPlanet.
	 */
	public final boolean[] selectedPlanets;
	public final boolean minorAspects;
	/**
	 * February holds 28; the leap day is added where dates are stepped.
	 */
	public final int[]daysInMonth={31,28,31,30,31,30,31,31,30,31,30,31};
	/**
	 * Column names in the ephemerides table; their index order is the order of planetPositions.
	 */
	public final String[]planetColumns={ "soleil", "lune", "mercure", "venus", "mars", "jupiter", "saturne", "uranus", "neptune", "pluton", "noeud"};

	//Parcours des ephemerides
	public int selectedPlanet;
	/**
	 * Counts listed days in compact mode and numbers their HTML ids.
	 */
	public int transitCount;
	//Variables utilisees pour le traitement en detaille
	public int lastAspect,transitDay,transitMonth,transitYear;
	//Variables utilisees pour le traitement en compact
	public double []planetPositions;
	//Result
	public String htmlSummary, htmlDetails;
	/**
	 * Created only in detailed mode; null otherwise.
	 */
	public ArrayList<Transit> transits;

    public NatalTransitThread(Application application, int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear,
                          boolean[] selectedPlanets, int dayStep, int minAspects, ChartData natalChart, boolean detailed, boolean minorAspects, MessageSink<String> listener)
    {
      // Names the thread "transits"; as a HandlerThread it runs its own looper once it is started.
      super("transits");

      this.listener=listener;
      cancelled=false;
      this.startDay = startDay;
      this.startMonth = startMonth;
      this.startYear = startYear;
      this.endDay = endDay;
      this.endMonth = endMonth;
      this.endYear = endYear;
      this.minAspects = minAspects;
      this.dayStep = dayStep;
      this.natalChart = natalChart;
      this.detailed = detailed;
      this.selectedPlanets = selectedPlanets;
      this.minorAspects = minorAspects;
      // Compact numbering starts from zero for each thread.
      transitCount = 0;
      database = new EphemeridesDatabase(application);
      monthNames = application.getResources().getStringArray(R.array.mois);
      aspectNames = application.getResources().getStringArray(R.array.aspects_planetes);
      // The names are looked up once here from the application resources, so the running thread
      // reads them from these arrays.
      planetNames = application.getResources().getStringArray(R.array.planetes);
      // In detailed mode the last selected index wins; otherwise selectedPlanet stays 0.
      for (int p = 0; p < selectedPlanets.length; p += 1)
      {
        // Example: flags {true, false, true} in detailed mode give selectedPlanet 2; with detailed
        // false the loop changes nothing.
        if (selectedPlanets[p] && detailed)
        {
          selectedPlanet = p;
        }
      }
      // Compact mode opens the list here, and the computer later closes or strips it. Detailed
      // mode builds the whole list at the end.
      htmlSummary = detailed ? "" : "<ul>";
      // Both strings start as the same value, "" or "<ul>". Strings are immutable, so a later
      // append to one leaves the other unchanged.
      htmlDetails = htmlSummary;
      // lastAspect 0 means no detailed transit is open.
      lastAspect = 0;
      // The transit start day, month and year are all reset to zero together with lastAspect.
      transitDay = 0;
      transitYear = 0;
      transitMonth = 0;
    }

	/**
	 * One entry of the detailed list: aspect code aspect, from the "from" day, month and year to
	 * the "to" day, month and year. The fields are not final, so an entry can still be changed
	 * after it is stored.
	 */
	public static final class Transit{
    public int fromDay, fromMonth, fromYear;
    public int toDay, toMonth, toYear;
    public int aspect;

    public Transit(int fromDay, int fromMonth, int fromYear, int toDay, int toMonth, int toYear, int aspect) {
      this.fromDay=fromDay;
      this.fromMonth=fromMonth;
      this.fromYear=fromYear;
      this.toDay=toDay;
      this.toMonth=toMonth;
      this.toYear=toYear;
      this.aspect=aspect;
    }
	}
}
