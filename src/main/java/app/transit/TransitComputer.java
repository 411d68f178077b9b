/*
 * Scans a date range of an ephemerides table and reports, as HTML, when planets stand in angular
 * aspect to a natal chart. All inputs (dates, step, flags, column names, chart) and all outputs
 * (HTML strings, transit list, counters, open-transit fields) live on the shared
 * NatalTransitThread. Each pass of the loop builds a date string, reads that date's row and either
 * tracks one planet's aspect to its own natal place as start/end spans (detailed mode) or lists
 * every aspect between selected current planets and natal points for that day. After the day is
 * handled the date advances by dayStep, rolling month and year, and a new year posts a
 * YearNotifier. The loop ends after the end date or on cancellation, and then "ok" is posted to
 * the main looper.
 */
package app.transit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

/**
* Runner for computing transits of planets.
*/
public final class TransitComputer implements Runnable
{
  /**
   * Shared state object: this runner both reads its settings from it and writes its results back
   * into it, so it must not be reused by two runs at once.
   */
  public final NatalTransitThread thread;

  public TransitComputer(NatalTransitThread thread)
  {
    this.thread=thread;
  }

  /**
   * Walks from the start date to the end date, inclusive, by dayStep days. It compares each
   * day's positions in the ephemerides table with the chart, and writes its HTML and transits onto
   * the thread. It ends with "ok" on the main looper, whether the range finished or was cancelled.
   */
  @Override
  public final void run()
  {
      String sql;
      Cursor cursor;
      String endDate;
      String date;
      int currentAspect;
      double posP1,posP2,diffa;
      int[]planetsA,aspectsA,planetsB;
      String cols[];
      // Caps how many aspects one day can collect in non-detailed mode, and so sizes the three
      // parallel arrays below.
      final int MAX_ASPECTS = 12;
      int aspectCount, step;
      boolean isLeapYear,detailed;
      NatalTransitThread.Transit currentTransit;

      // Current date being walked, kept as separate day, month and year values rather than a
      // calendar object.
      int jour = thread.startDay;
      int mois = thread.startMonth;
      int annee = thread.startYear;
      // Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not. It is recomputed only when
      // the year changes.
      isLeapYear = (((annee%4 == 0) && (annee%100 !=0)) || (annee%400 == 0));
      detailed=thread.detailed;

      // Same zero-padded layout as each day's date, so String.compareTo orders them as dates while
      // both years have the same number of digits, e.g. "20240316" sorts after "20240315".
      endDate = String.format(Locale.ENGLISH, "%d%02d%02d", thread.endYear, thread.endMonth, thread.endDay);

      planetsA=new int[MAX_ASPECTS];
      aspectsA=new int[MAX_ASPECTS];
      planetsB=new int[MAX_ASPECTS];
      // In non-detailed mode the three arrays hold, at one shared index, the natal point, the
      // current planet and the aspect code of each hit for the day.
      if (!detailed)
      {
        //Initialisation des tables d'aspects
        for (int j=0;j<MAX_ASPECTS;j++)
        {
          planetsA[j]=0;
          aspectsA[j]=0;
          planetsB[j]=0;
        }
        cols=new String[11];
      }
      else
      {
        // Detailed mode gathers Transit spans into a new list and reads only the selected planet's
        // column each day.
        thread.transits=new ArrayList<>();
        cols=new String[1];
      }
      if (!detailed)
      {
        // Holds one day's positions read from the table, overwritten on every date that has a row.
        thread.planetPositions=new double[11];
      }

      SQLiteDatabase db =thread.database.getReadableDatabase();
      final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      //Début des calculs des transits
      qb.setTables("ephemerides");
      do
      {
        // Read on every pass, so the step is taken from the thread each day instead of once at the
        // start.
        step=thread.dayStep;
        // date du jour
        date = String.format(Locale.ENGLISH, "%d%02d%02d", annee, mois, jour);
        // Stops on the first date after the end date, so the end date itself is still read.
        if (endDate.compareTo(date)<0)
        {
          // Both the helper and the readable database are closed before the HTML is finished;
          // nothing queries after this point.
          thread.database.close();
          db.close();

          if (detailed)
          {
            // Detailed output is built only here, from the spans completed during the walk; a span
            // still open on the last day has no end date and is not in the list.
            thread.htmlSummary="<ul class='cfgephe'>";
            thread.htmlDetails="<ul class='cfgephe'>";
            for (int i=0;i<thread.transits.size();i++)
            {
              currentTransit=thread.transits.get(i);
              thread.htmlSummary=thread.htmlSummary+String.format(Locale.ENGLISH,"<li>From %02d-%02d-%d till %02d-%02d-%d", currentTransit.fromDay, currentTransit.fromMonth, currentTransit.fromYear, currentTransit.toDay, currentTransit.toMonth, currentTransit.toYear);
              // One character is taken by index for the planet and one for the aspect; aspect
              // codes start at 1, hence the shift by one. The same planet is printed on both sides
              // because detailed mode compares a planet with its own natal place.
              thread.htmlSummary=thread.htmlSummary+String.format(Locale.ENGLISH," <span class='astro'>%s %s %s</span></li>", "abcdefghijklmMO".substring(thread.selectedPlanet, thread.selectedPlanet + 1), "rstuvwxyz{|}".substring(currentTransit.aspect - 1, currentTransit.aspect), "abcdefghijklmMO".substring(thread.selectedPlanet, thread.selectedPlanet + 1));
              // Three phrasings: a span within one month gives "In March 2024", one crossing years
              // names both months and years, and one within a year names both months and the year
              // once.
              if ((currentTransit.fromMonth == currentTransit.toMonth) && (currentTransit.fromYear == currentTransit.toYear))
              {
                thread.htmlDetails=thread.htmlDetails+String.format(Locale.ENGLISH,"<li>In %s %d \u27bd %s %s %s</li>", thread.monthNames[currentTransit.fromMonth - 1], currentTransit.fromYear, thread.planetNames[thread.selectedPlanet], thread.aspectNames[currentTransit.aspect - 1], thread.planetNames[thread.selectedPlanet]);
              }
              else if (currentTransit.fromYear != currentTransit.toYear)
              {
                thread.htmlDetails=thread.htmlDetails+String.format(Locale.ENGLISH,"<li>From %s %d till %s %d \u27bd %s %s %s</li>", thread.monthNames[currentTransit.fromMonth - 1], currentTransit.fromYear, thread.monthNames[currentTransit.toMonth - 1], currentTransit.toYear, thread.planetNames[thread.selectedPlanet], thread.aspectNames[currentTransit.aspect - 1], thread.planetNames[thread.selectedPlanet]);
              }
              else
              {
                thread.htmlDetails=thread.htmlDetails+String.format(Locale.ENGLISH,"<li>From %s till %s %d \u27bd %s %s %s</li>", thread.monthNames[currentTransit.fromMonth - 1], thread.monthNames[currentTransit.toMonth - 1], currentTransit.fromYear, thread.planetNames[thread.selectedPlanet], thread.aspectNames[currentTransit.aspect - 1], thread.planetNames[thread.selectedPlanet]);
              }
            }
            thread.htmlSummary=thread.htmlSummary+"</ul>";
            thread.htmlDetails=thread.htmlDetails+"</ul>";
          }
          else
          {
            // With no reported days the opening "<ul>" is removed from both strings instead of
            // closing an empty list.
            if (thread.transitCount == 0)
            {
                thread.htmlSummary = thread.htmlSummary.replace("<ul>", "");
                thread.htmlDetails = thread.htmlDetails.replace("<ul>", "");
            }
            else
            {
              thread.htmlSummary = thread.htmlSummary + "</ul>";
              thread.htmlDetails = thread.htmlDetails + "</ul>";
            }
          }
          break;
        }
        // The date string holds only digits, so it is placed directly in the selection.
        sql = String.format(Locale.ENGLISH, "date='%s'", date);
        if (detailed)
        {
            cols[0]=thread.planetColumns[thread.selectedPlanet];
        }
        else
        {
          // Non-detailed mode queries every planet column; the array allocated earlier is replaced
          // by the thread's column array.
          cols=thread.planetColumns;
        }
        cursor = qb.query(db, cols, sql, null, null, null, null);
        // A date with no row is skipped: no positions, no aspect change and no HTML for that day.
        if (cursor.moveToFirst())
        {
          if (detailed)
            {
                posP1 = cursor.getDouble(cursor.getColumnIndexOrThrow(cols[0]));
                // Difference of absolute longitudes; values above 355 wrap, so natal 358 and
                // current 2 give 356, then 4.
                diffa = Math.abs(Math.abs(thread.natalChart.positions[thread.selectedPlanet]) - Math.abs(posP1));
                if (diffa > 355d)
                    diffa = Math.abs(360 - diffa);
                // Codes: 1 conjunction, 2 sextile, 3 square, 4 trine, 5 quincunx, 6 opposition, 7
                // to 11 minor aspects checked only when minorAspects is set, 0 none. Each match
                // allows 0.5 degrees. Both 60 and 300 are tested because differences up to 355 are
                // not folded, e.g. 10 and 310 give 300, a sextile.
                if (diffa < 0.5)
                    currentAspect = 1;
                else if (Math.abs(diffa - 60) < 0.5 || Math.abs(diffa - 300) < 0.5)
                        currentAspect = 2;
                    else if (Math.abs(diffa + 90) < 0.5 || Math.abs(diffa + 270) < 0.5 || Math.abs(diffa - 90) < 0.5 || Math.abs(diffa - 270) < 0.5)
                            currentAspect = 3;
                        else if (Math.abs(diffa - 120) < 0.5 || Math.abs(diffa - 240) < 0.5)
                                currentAspect = 4;
                            else if (Math.abs(diffa - 150) < 0.5 || Math.abs(diffa - 210) < 0.5)
                                    currentAspect = 5;
                                else if (Math.abs(diffa - 180) < 0.5)
                                        currentAspect = 6;
                                    else if (thread.minorAspects && (Math.abs(diffa - 72) < 0.5 || Math.abs(diffa - 288) < 0.5))
                                            currentAspect = 8;
                                        else if (thread.minorAspects && (Math.abs(diffa - 144) < 0.5 || Math.abs(diffa - 216) < 0.5))
                                                currentAspect = 9;
                                            else if (thread.minorAspects && (Math.abs(diffa - 135) < 0.5 || Math.abs(diffa - 225) < 0.5))
                                                    currentAspect = 7;
                                                else if (thread.minorAspects && (Math.abs(diffa - 30) < 0.5 || Math.abs(diffa - 330) < 0.5))
                                                        currentAspect = 10;
                                                    else if (thread.minorAspects && (Math.abs(diffa - 45) < 0.5 || Math.abs(diffa - 315) < 0.5))
                                                            currentAspect = 11;
                                                        else currentAspect = 0;
                // The open span lives on the thread across days. A start is recorded only when
                // coming from 0, so going straight from one aspect to another keeps the first
                // aspect and its start date.
                if (currentAspect != thread.lastAspect)
                {
                  if ((thread.lastAspect == 0) && (currentAspect != 0))
                  //if an aspect starts on this day
                  {
                      thread.transitDay = jour;
                      thread.transitMonth = mois;
                      thread.transitYear = annee;
                      thread.lastAspect = currentAspect;
                  }
                  else if (currentAspect == 0)
                    //if last aspect ends
                      {
                          // The span ends on the first day found with no aspect, so its end date
                          // is the day after the last matching day, give or take the step.
                          currentTransit = new NatalTransitThread.Transit(thread.transitDay, thread.transitMonth, thread.transitYear, jour, mois, annee, thread.lastAspect);
                          thread.transits.add(currentTransit);
                          //Initialisation des variables de travail
                          thread.lastAspect = 0;
                          thread.transitYear = 0;
                          thread.transitMonth = 0;
                          thread.transitDay = 0;
                      }
                }
            }
            else
            {
              //Lecture des positions du jour
              for (int iP=0;iP<thread.planetColumns.length;iP++)
              {
                // Column order fixes the index into planetPositions, so index iP here matches the
                // iP tested against selectedPlanets below.
                thread.planetPositions[iP]=cursor.getDouble(cursor.getColumnIndexOrThrow(thread.planetColumns[iP]));
              }
              //Initialisation des variables de travail
              aspectCount = 0;
              //On parcourt tous les éléments
              for (int i=0;i<=14;i++)
              {
               for (int iP=0;iP<=9;iP++)
                {
                  //Si la planete n'est pas sélectionnée on l'ignore
                  if (!(thread.selectedPlanets[iP])) continue;
                  // Natal points: indexes 0 to 9 are chart planets, 13 is the first cusp and 14
                  // the tenth cusp, and 10 to 12 are skipped. The index itself is stored, so it
                  // also picks the glyph and name later.
                  if (i<10)
                  {
                    posP1=Math.abs(thread.natalChart.positions[i]);
                    posP2=thread.planetPositions[iP];
                  }
                  else
                  {
                    if (i==13)
                    {
                      posP1=Math.abs(thread.natalChart.cusps[0]);
                      posP2=thread.planetPositions[iP];
                    }
                    else if (i==14)
                    {
                      posP1=Math.abs(thread.natalChart.cusps[9]);
                      posP2=thread.planetPositions[iP];
                    }
                    else
                    {
                      continue;
                    }
                  }
                  // Same wrap rule as detailed mode; only the current position's sign is dropped
                  // here, the natal one was dropped above.
                  diffa=Math.abs(posP1-Math.abs(posP2));
                  if (diffa > 355d) diffa=Math.abs(360-diffa);
                  //conjonction
                  if (diffa < 0.5)
                  {
                      // Each match fills one slot in all three arrays and advances the count, so
                      // the arrays stay aligned by index.
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 1;
                      aspectCount += 1;
                  }
                  else
                    //sextiles
                  if ((Math.abs(diffa - 60)<0.5) || (Math.abs(diffa - 300)<0.5))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 2;
                      aspectCount += 1;
                  }
                else
                    //carrés
                  if ((Math.abs(diffa + 90)<0.5) || (Math.abs(diffa + 270)<0.5) || (Math.abs(diffa - 90)<0.5) || (Math.abs(diffa - 270)<0.5))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 3;
                      aspectCount += 1;
                  }
                else
                    //trigones
                  if ((Math.abs(diffa - 120)<0.5) || (Math.abs(diffa - 240)<0.5))
                  {
                    planetsA[aspectCount] = i;
                    planetsB[aspectCount] = iP;
                    aspectsA[aspectCount] = 4;
                    aspectCount += 1;
                  }
                else
                    //Aspect quinconce
                  if ((Math.abs(diffa - 150)<0.5) || (Math.abs(diffa - 210)<0.5))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 5;
                      aspectCount += 1;
                  }
                else
                    //oppositions
                  if (Math.abs(diffa - 180)<0.5)
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 6;
                      aspectCount += 1;
                  }
                else
                    //Aspect quintile
                  if (thread.minorAspects && ((Math.abs(diffa - 72)<0.5) || (Math.abs(diffa - 288)<0.5)))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 8;
                      aspectCount += 1;
                  }
                else
                    //Aspect bi-quintile
                  if (thread.minorAspects && ((Math.abs(diffa - 144)<0.5) || (Math.abs(diffa - 216)<0.5)))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 9;
                      aspectCount += 1;
                  }
                else
                    //Aspect sesqui-carres
                  if (thread.minorAspects && ((Math.abs(diffa - 135)<0.5) || (Math.abs(diffa - 225)<0.5)))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 7;
                      aspectCount += 1;
                  }
                else
                    //Aspect semi-sextile
                if (thread.minorAspects && ((Math.abs(diffa - 30)<0.5) || (Math.abs(diffa - 330)<0.5)))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 10;
                      aspectCount += 1;
                  }
                else
                    //Aspect semi-carré
                if (thread.minorAspects && ((Math.abs(diffa - 45)<0.5) || (Math.abs(diffa - 315)<0.5)))
                  {
                      planetsA[aspectCount] = i;
                      planetsB[aspectCount] = iP;
                      aspectsA[aspectCount] = 11;
                      aspectCount += 1;
                  }
                // Full tables end the scan, so aspectCount never passes MAX_ASPECTS and later pairs are
                // dropped.
                if (aspectCount == MAX_ASPECTS) break;
              }
              // Leaves the outer loop too once the tables are full.
              if (aspectCount == MAX_ASPECTS) break;
            }
            // A day is reported only with at least minAspects hits; with minAspects 0 every day
            // that has a row is reported, even with no aspects.
            if (aspectCount >= thread.minAspects)
            {
              // The count numbers each reported day, giving unique anchor and list ids in the
              // details HTML.
              thread.transitCount += 1;
              //created summary
              thread.htmlSummary=thread.htmlSummary+String.format(Locale.ENGLISH,"<li>%02d-%02d-%d (%d)", mois, jour, annee, aspectCount);
              // The summary line is month first: 5 March 2024 with 3 hits gives "03-05-2024 (3)".
              // The details entry opens a hidden nested list whose id the Afficher handler
              // receives as the day number.
              thread.htmlDetails=thread.htmlDetails+String.format(Locale.ENGLISH,"<a name='transit%d'></a><li class='fleche' id='pri%d' onclick=\"Afficher(%d, this)\">%s %d (%d aspects)<ul id='dte%d' style='display:none'>",
                      thread.transitCount, thread.transitCount, thread.transitCount, thread.monthNames[mois - 1].toUpperCase(Locale.ENGLISH), annee, aspectCount, thread.transitCount);
              for (int i=0;i<aspectCount;i++)
              {
                  // Every entry but the last is followed by " -" in the summary; the details lines
                  // are the same in both branches.
                  if (i < aspectCount-1)
                  {
                      thread.htmlSummary = thread.htmlSummary + String.format(Locale.ENGLISH, " <span class='astro'>%s&nbsp;%s&nbsp;%s</span> -", "abcdefghijklmMO".substring(planetsB[i], planetsB[i] + 1), "rstuvwxyz{|}".substring(aspectsA[i] - 1, aspectsA[i]), "abcdefghijklmMO".substring(planetsA[i], planetsA[i] + 1));
                      thread.htmlDetails = thread.htmlDetails + String.format(Locale.ENGLISH, "<li>%s %s %s (radix)</li>", thread.planetNames[planetsB[i]], thread.aspectNames[aspectsA[i] - 1], thread.planetNames[planetsA[i]]);
                  }
                  else
                  {
                      thread.htmlSummary = thread.htmlSummary + String.format(Locale.ENGLISH, " <span class='astro'>%s&nbsp;%s&nbsp;%s</span>", "abcdefghijklmMO".substring(planetsB[i], planetsB[i] + 1), "rstuvwxyz{|}".substring(aspectsA[i] - 1, aspectsA[i]), "abcdefghijklmMO".substring(planetsA[i], planetsA[i] + 1));
                      // Current planet, then aspect name, then natal point, marked as radix.
                      thread.htmlDetails = thread.htmlDetails + String.format(Locale.ENGLISH, "<li>%s %s %s (radix)</li>", thread.planetNames[planetsB[i]], thread.aspectNames[aspectsA[i] - 1], thread.planetNames[planetsA[i]]);
                  }
              }
              thread.htmlSummary=thread.htmlSummary+"</li>";
              thread.htmlDetails=thread.htmlDetails+"</ul></li>";
            }
          }
        }
        cursor.close();
        // Advances from the day just handled, whether or not it had a row.
        jour=jour+step;
        // February allows one more day in leap years. Example: 27 Feb 2023 plus 3 gives 30, above
        // 28, so the date becomes 2 March. Only one month boundary is crossed per step.
        if (!((jour <=thread.daysInMonth[mois-1]) || ((mois==2) && (jour <=(thread.daysInMonth[mois-1]+ (isLeapYear?1:0))))))
        {
          if (mois==2) jour=jour-(thread.daysInMonth[mois-1]+(isLeapYear?1:0));
          else jour=jour-thread.daysInMonth[mois-1];
          mois += 1;
          if (mois>12)
          {
            mois -= 12;
            annee += 1;
            isLeapYear=(((annee%4 == 0) && (annee%100 !=0)) || (annee%400 == 0));
            // Posted to the main looper so the listener is told of each new year on the UI thread
            // while this runner keeps working.
            new Handler(Looper.getMainLooper()).post(new YearNotifier(thread, annee));
          }
        }
      }while (!thread.cancelled);
    // Reached after the end-date break or on cancellation, which is checked only once a whole day
    // is done; either way the listener gets the same message.
    new Handler(Looper.getMainLooper()).post(new Runnable(){
      @Override
      public final void run(){
        // Completion, including after cancellation, is reported through the error callback with
        // the text "ok".
        thread.listener.error("ok");
      }
    });
  }

}
