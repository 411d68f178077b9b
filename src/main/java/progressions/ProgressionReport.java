/*
 * Builds an HTML report of symbolic progressions for one birth chart, in which every body moves
 * forward one degree per year of life. The constructor reads orb widths from shared preferences
 * and sign names from resources. On its first call, render fills an 84-by-13 table of progressed
 * longitudes, then formats it either as a table of positions or as a dated list of events. For
 * events, render first writes colon-separated records joined by "|" and then parses them back, so
 * the writer and reader formats must change together. The static helpers locate houses, format
 * longitudes and parse integers for both steps.
 */
package progressions;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.ChartData;

import online.dalvalor.atelier.R;

import aspects.AspectTables;

/**
 * One instance caches the progressed table for its chart, so repeated render calls with different
 * kinds share a single computation.
 */
public final class ProgressionReport {

    /**
     * Orb widths in whole degrees, one per aspect angle tested in render's progressed-to-natal
     * loop, in the order 0, 60, 90, 120, 150, 180, 72, 144, 135, 45 and 30 degrees; render reads
     * entries 0 to 10, so at least 11 are needed.
     */
    public final int[] orbs;
    /**
     * Indexed by the 30-degree band of a longitude, so 0° to under 30° reads entry 0 and 95.5°
     * reads entry 3.
     */
    public final String[] signNames;

    /* progressions */
    public final ChartData chart;
    /**
     * Row is years since birth (0 to 83), column is body index 0 to 12; null until the first
     * render call fills it.
     */
    public double[][] positions;
    public final Context context;
    /**
     * Set by render once positions is filled; it is never cleared, so the table is built once per
     * instance.
     */
    public boolean computed;

    public ProgressionReport(Application context, ChartData chart) {
        this.chart = chart;
        this.context = context;
        this.computed = false;
        SharedPreferences cfg = context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
        // A missing setting yields the empty default, which fails the length test below and falls
        // back to the built-in orbs.
        String orbSetting = cfg.getString("orbes4", "");
        // A setting of 20 characters or fewer falls back to eleven orbs of 1 degree each.
        if (orbSetting != null && orbSetting.length() > 20) {
            // The array length follows the number of fields, so a setting with fewer than 11
            // fields gives render too few orbs.
            String[] orbFields = orbSetting.split(":");
            if (orbFields.length > 0) {
                orbs = new int[orbFields.length];
                for (int i = 0; i < orbFields.length; i++) {
                    // A field that is not a whole number becomes 0, and an orb of 0 switches that
                    // aspect off in render.
                    orbs[i] = parseIntOrZero(orbFields[i]);
                }
            } else {
                // by default
                orbs = new int[11];
                for (int i = 0; i < 11; i++) {
                    orbs[i] = 1;
                }
            }
        } else {
            // Same default as above: eleven orbs, each 1 degree wide.
            orbs = new int[11];
            for (int i = 0; i < 11; i++) {
                orbs[i] = 1;
            }
        }
        this.signNames = context.getResources().getStringArray(R.array.signes);
    }

    /**
     * Builds the symbolic progressions report: kind 1 gives the table of positions
     * for the first 84 years, kind 2 the list of events; any other kind gives "".
     */
    public final String render(int kind) {
        // Collects the event lines for kind 2; kind 1 returns its own builder.
        StringBuilder ret = new StringBuilder(128);
        final int[] monthLengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // The table depends only on chart, so later changes to chart's positions are not seen once
        // computed is true.
        if (!computed) {

            // on initialisation en mode "progressions"
            // load the orbs table
            ArrayList<AspectTables.Aspect> aspects;
            new ChartData();
            // Every row of the "orbes" table is read into an Aspect, and both cursor and database
            // are closed before the positions are built.
            SQLiteDatabase db = (new AspectTables(context)).openHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] selectColumns = {"aspect", "p1", "p2", "orbe"};
            Cursor cursor;
            qb.setTables("orbes"); // table name
            cursor = qb.query(db, selectColumns, "", null, null, null, null);

            aspects = new ArrayList<>();
            while (cursor.moveToNext()) {
                int p1 = cursor.getInt(cursor.getColumnIndexOrThrow("p1"));
                int p2 = cursor.getInt(cursor.getColumnIndexOrThrow("p2"));
                int orb = cursor.getInt(cursor.getColumnIndexOrThrow("orbe"));
                int aspect = cursor.getInt(cursor.getColumnIndexOrThrow("aspect"));
                AspectTables.Aspect theAspect = new AspectTables.Aspect(aspect, p1, p2, orb);
                aspects.add(theAspect);
            }
            cursor.close();
            db.close();
            // Date trackers start at the birth date and move forward one day per row below.
            int jour = chart.day;
            int mois = chart.month;
            int annee = chart.year;
            boolean bisex = false;
            // Gregorian leap rule: a year divisible by 4 is leap, unless it is divisible by 100
            // and not by 400.
            if ((annee % 4 == 0) && ((annee % 100 != 0) || (annee % 400 == 0))) {
                bisex = true;
            }

            // one degree per year, for 84 years
            positions = new double[84][13];
            for (int i = 0; i < 84; i++) {
                for (int j = 0; j < 13; j++) {
                    // Column j of row i is the natal longitude plus i degrees, so each row is one
                    // more year of life.
                    double p = chart.positions[j];
                    p += (double) i;
                    // Only values at 360 or above are wrapped. For example, 355.5 at i = 10 gives
                    // 365.5 and then 5.5. A negative natal value gains i and is not wrapped, so it
                    // keeps its sign in early rows.
                    while (p >= 360) {
                        p = p - 360;
                    }
                    positions[i][j] = p;
                }
                // This advances the day/month/year one day per row, using monthLengths for month lengths
                // plus one day in a leap February. mois must stay within 1 to 12, or monthLengths throws.
                jour++;
                int k = monthLengths[mois - 1];
                if (mois == 2) {
                    k = k + (bisex ? 1 : 0);
                }
                if (jour > k) {
                    jour -= k;
                    mois++;
                    if (mois > 12) {
                        mois -= 12;
                        annee++;
                        if ((annee % 4 == 0) && ((annee % 100 != 0) || (annee % 400 == 0))) {
                            bisex = true;
                        }
                    }
                }
            }
            computed = true;
        }

        // Kind 1 returns a finished table and does not use ret.
        if (kind == 1) {
            // processus symbolique
            StringBuilder out1 = new StringBuilder(1024 * 4);
            out1.append("<table cellspacing='0' cellpadding='4' border='0' align='center'>");
            out1.append(String.format(Locale.ENGLISH, "<caption>Progressions symbolique de %s de sa naissance à ses 84 ans</caption>", chart.firstName));
            // The header has ten body columns, matching the j < 10 loop below, so bodies 10 to 12
            // are left out of the table.
            out1.append("<tr><th>Age</th><th class='astro'>a</th><th class='astro'>b</th><th class='astro'>c</th><th class='astro'>d</th><th class='astro'>e</th><th class='astro'>f</th><th class='astro'>g</th><th class='astro'>h</th><th class='astro'>i</th><th class='astro'>j</th></tr>");
            for (int i = 0; i < 84; i++) {
                // Rows alternate between the even and odd classes, starting with even at age 1.
                if ((i % 2) == 0) {
                    out1.append("<tr class='even'>");
                } else {
                    out1.append("<tr class='odd'>");
                }
                // Row i is labelled i + 1, so the birth row 0 is shown as age 1.
                out1.append(String.format(Locale.ENGLISH, "<th>%d</th>", i + 1));
                for (int j = 0; j < 10; j++) {
                    out1.append(String.format(Locale.ENGLISH, "<th class='astro2' nowrap>%s</th>", formatDegreesSign(positions[i][j])));
                }
                out1.append("</tr>");
            }
            out1.append("</table>");
            return out1.toString();
        }
        if (kind == 2) {
            // Per-body state for kind 2: direct tracks retrograde status, signe holds the last
            // sign index and maison the last house. natalAspects holds the last aspect to each
            // natal body, and aspectsMP the last aspect between two progressed bodies.
            int[] direct = new int[13];
            int[] signe = new int[13];
            int[] maison = new int[13];
            int[][] natalAspects = new int[13][13];
            int[][] aspectsMP = new int[13][13];
            for (int i = 0; i < 13; i++) {
                direct[i] = 0;
            }
            // succession des position
            StringBuilder out2 = new StringBuilder();
            // Bodies 2 to 9 that are retrograde at birth start in state 1, and all others start at
            // 0.
            for (int j = 2; j < 10; j++) {
                if (chart.retrograde[j] != 0) {
                    // planette retrograde
                    direct[j] = 1;
                }
            }
            for (int j = 0; j < 13; j++) {
                // When chart.unknownTime is set, house tracking is off. maison stays -1 and no
                // house changes are emitted.
                if (chart.unknownTime) {
                    maison[j] = -1;
                } else {
                    maison[j] = chart.housePositions[j];
                }
                // Natal sign index from 0 to 11, so the first sign change reported is the first
                // one after birth.
                signe[j] = (int) (chart.positions[j] / 30);

            }
            // Natal aspects among the first ten bodies are seeded into both tables, and into
            // natalAspects in both orders, so that only aspects forming after birth are reported. The
            // sign of findAspect is dropped.
            for (int j = 0; j < 10; j++) {
                // ne tient compte que des aspects au PN
                for (int k = j + 1; k <= 12; k++) {
                    int majeur = this.chart.aspects.findAspect(j, k);
                    if (majeur < 0) {
                        majeur = -majeur;
                    }
                    if (majeur > 0) {
                        natalAspects[j][k] = majeur;
                        natalAspects[k][j] = majeur;
                        // pour les aspects majeurs progresse*theme
                        aspectsMP[j][k] = majeur;
                    } else {
                        natalAspects[j][k] = 0;
                        aspectsMP[j][k] = 0;
                    }
                }
            }

            // Row 0 is the birth itself, which the seeded state already describes, so events start
            // at year 1.
            for (int i = 1; i < 84; i++) {
                for (int j = 0; j < 13; j++) {
                    // bodies 10 and 11 are skipped
                    if (j == 10 || j == 11) {
                        continue;
                    }
                    double position = positions[i][j];
                    // For bodies 2 to 9, a negative value is read as retrograde. The first
                    // negative row emits an R record if the body was direct at birth. The first
                    // positive row after a retrograde birth emits a D record. Setting state to 49
                    // or 48 takes it out of 0 and 1, so each record appears at most once.
                    if (j > 1 && j < 10) {
                        if (position < 0) {
                            position = -position;
                            if (direct[j] == 0) {
                                out2.append(String.format(Locale.ENGLISH, "%d:%d:R:%f|", i, j, position));
                                direct[j] = 49;
                            }
                        } else if (position > 0 && direct[j] == 1) {
                            out2.append(String.format(Locale.ENGLISH, "%d:%d:D:%f|", i, j, position));
                            direct[j] = 48;
                        }
                    } else {
                        // Other bodies have no retrograde tracking, and their sign is simply
                        // dropped.
                        if (position < 0) {
                            position = -position;
                        }
                    }
                    // Sign index of the progressed longitude: 30 degrees per sign, so 95.5 gives
                    // 3.
                    int s = (int) (position / 30);
                    if (s != signe[j]) {
                        // The cast binds before the division, so this equals s for non-negative
                        // position. The 10000 offset keeps sign codes apart from house codes (1000+)
                        // and aspect codes (100+) in the same field. For example, 95.5° gives
                        // 10003.
                        out2.append(String.format(Locale.ENGLISH, "%d:%d:%d:%f|", i, j, (10000) + ((int) position / 30), position));
                        signe[j] = s;
                    }
                    // With an unknown birth time, house changes are never emitted and maison stays
                    // at -1.
                    if (!chart.unknownTime) {
                        int maisonInter;
                        // The record's first field is padded to two digits, which parseIntOrZero
                        // still reads as the year, so "05" gives 5.
                        maisonInter = findHouse(position, chart.cusps);
                        if (maisonInter != maison[j]) {
                            out2.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%f|", i, j, maisonInter + 1000, position));
                            maison[j] = maisonInter;
                        }
                    }
                    // aspect progresse * theme
                    for (int k = 0; k < 10; k++) {
                        if ((k > 4) && (j == k)) {
                            continue;
                        }
                        // toutes les planetes par rapport a mon theme de naissance
                        double diff = position - this.chart.positions[k];
                        if (diff < 0) {
                            diff += 360;
                        }
                        int majeurintermediaire = 0;
                        // The first match wins. orbs[0..10] map to codes 1,2,3,4,5,6,8,9,7,11,10,
                        // and each code indexes aspectList[code-1]. An orb of 0 never matches,
                        // because diff lies in [0, 360). Body 1 can only get codes 1 to 4.
                        if (diff < orbs[0] || diff > 360 - orbs[0]) {
                            majeurintermediaire = 1;
                        } else if (Math.abs(diff - 60) < orbs[1] || Math.abs(diff - 300) < orbs[1]) {
                            majeurintermediaire = 2;
                        } else if (Math.abs(diff - 90) < orbs[2] || Math.abs(diff - 270) < orbs[2]) {
                            majeurintermediaire = 3;
                        } else if (Math.abs(diff - 120) < orbs[3] || Math.abs(diff - 240) < orbs[3]) {
                            majeurintermediaire = 4;
                        } else if (j != 1 && (Math.abs(diff - 150) < orbs[4] || Math.abs(diff - 210) < orbs[4])) {
                            majeurintermediaire = 5;
                        } else if (orbs[5] > 0 && j != 1 && Math.abs(diff - 180) < orbs[5]) {
                            majeurintermediaire = 6;
                        } else if (orbs[6] > 0 && j != 1 && (Math.abs(diff - 72) < orbs[6] || Math.abs(diff - 288) < orbs[6])) {
                            majeurintermediaire = 8;
                        } else if (orbs[7] > 0 && j != 1 && (Math.abs(diff - 144) < orbs[7] || Math.abs(diff - 216) < orbs[7])) {
                            majeurintermediaire = 9;
                        } else if (orbs[8] > 0 && j != 1 && (Math.abs(diff - 135) < orbs[8] || Math.abs(diff - 225) < orbs[8])) {
                            majeurintermediaire = 7;
                        } else if (orbs[9] > 0 && j != 1 && (Math.abs(diff - 45) < orbs[9] || Math.abs(diff - 315) < orbs[9])) {
                            majeurintermediaire = 11;
                        } else if (orbs[10] > 0 && j != 1 && (Math.abs(diff - 30) < orbs[10] || Math.abs(diff - 330) < orbs[10])) {
                            majeurintermediaire = 10;
                        }

                        // Emits a six-field record with the code offset by 100, read by the
                        // reader's six-field branch. A row with no aspect leaves the stored code
                        // unchanged, so the same aspect forming again after a gap is not reported
                        // again.
                        if (majeurintermediaire > 0 && majeurintermediaire != natalAspects[j][k]) {
                            out2.append(
                                    String.format(
                                            Locale.ENGLISH,
                                            "%02d:%d:%d:%d:%f:%f|",
                                            i,
                                            j,
                                            100 + majeurintermediaire,
                                            k,
                                            position,
                                            this.chart.positions[k]
                                    )
                            );
                            natalAspects[j][k] = majeurintermediaire;
                        }
                    }

                    // aspect
                    // progresse * progresse
                    int l;
                    // Each pair of progressed bodies 0 to 9 is visited once, with the lower index
                    // first. Pairs that include body 12 or the skipped bodies 10 and 11 are never
                    // tested.
                    for (l = j + 1; l < 10; l++) {
                        if (j == l) {
                            continue;
                        }
                        // A one-element list, so the inner loop runs once per pair, with other
                        // equal to l.
                        int[] interit = {l};
                        int aspectInit = this.chart.aspects.findAspect(j, l);
                        if (aspectInit < 0) {
                            aspectInit = -aspectInit;
                        }
                        // For body 1, a pair that had a natal aspect is skipped unless that
                        // aspect's code is 1, 3 or 6.
                        if (aspectInit > 0 && j == 1 && aspectInit != 1 && aspectInit != 3 && aspectInit != 6) {
                            continue;
                        }

                        for (int other : interit) {
                            double otherPosition = positions[i][other];
                            int majeurintermediaire = 0;
                            if (otherPosition < 0) {
                                otherPosition = -otherPosition;
                            }
                            // Both bodies gain the same i degrees each year, so for two
                            // non-negative positions this diff equals their birth separation
                            // modulo 360 in every row.
                            double diff = position - otherPosition;
                            if (diff < 0) {
                                diff += 360;
                            }
                            // Orbs here are fixed at 1 degree, and only codes 1 to 5 are tested.
                            // Later tests would overwrite earlier ones, but 1-degree windows
                            // around these angles cannot overlap, so at most one test matches.
                            if (diff < 1 || diff > 359) {
                                majeurintermediaire = 1;
                            }
                            if (Math.abs(diff - 90) < 1 || Math.abs(diff - 270) < 1) {
                                majeurintermediaire = 3;
                            }
                            if (Math.abs(diff - 60) < 1 || Math.abs(diff - 300) < 1) {
                                majeurintermediaire = 2;
                            }
                            if (Math.abs(diff - 120) < 1 || Math.abs(diff - 240) < 1) {
                                majeurintermediaire = 4;
                            }
                            if (Math.abs(diff - 150) < 1 || Math.abs(diff - 210) < 1) {
                                majeurintermediaire = 5;
                            }

                            // aspectsMP was seeded with natal aspects, so a pair whose aspect
                            // already existed at birth is reported only if it changes to a
                            // different code.
                            if (majeurintermediaire > 0 && majeurintermediaire != aspectsMP[j][other]) {
                                // When chart.unknownTime is set, both house fields carry a plain
                                // 1000. The reader turns this into house 0 and prints no house.
                                if (chart.unknownTime) {
                                    if (majeurintermediaire == 1) {
                                        out2.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|", i, j, other, majeurintermediaire + 100, 1000, position, otherPosition));
                                    } else {
                                        out2.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|", i, j, other, majeurintermediaire + 100, 1000, 1000, position, otherPosition));

                                    }
                                    aspectsMP[j][other] = majeurintermediaire;
                                } else {
                                    // Houses are offset by 1001, so house 0 becomes 1001, and 1000
                                    // is left to mean "no house".
                                    int house1 = findHouse(position, chart.cusps);
                                    // A conjunction record carries one house field and has 7
                                    // fields; other aspects carry two and have 8. The reader picks
                                    // its branch by this count.
                                    if (majeurintermediaire == 1) {
                                        out2.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|", i, j, other, majeurintermediaire + 100, house1 + 1001, position, otherPosition));
                                    } else {
                                        int house2 = findHouse(otherPosition, chart.cusps);
                                        out2.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|", i, j, other, majeurintermediaire + 100, house1 + 1001, house2 + 1001, position, otherPosition));
                                    }
                                    aspectsMP[j][other] = majeurintermediaire;
                                }
                            }

                        }
                    }
                }
            }

            // Any comma becomes a dot so that Double.parseDouble can read the numbers.
            // String.split drops the trailing empty piece, and an empty buffer gives one empty
            // record, which yields no line.
            String data = out2.toString().replaceAll(",", ".");
            String[] res = data.split("\\|");

            // turn each event record into a line of text
            for (String eventActu : res) {
                // The field count selects the format: 4 for retrograde, direct, sign and house
                // records; 6 for progressed-to-natal aspects; 7 for progressed conjunctions; 8 for
                // other progressed aspects.
                String[] donnees = eventActu.split(":");
                int planetActu, endroitActu;
                int aspectActu = 0;
                double degActu = 0, degActu2 = 0;
                String[] planetNames = context.getResources().getStringArray(R.array.planetes);
                String[] maisons = context.getResources().getStringArray(R.array.maisons);
                String[] aspectList = context.getResources().getStringArray(R.array.aspects_planetes);
                // The first field is the row index i, which is shown as the year of life.
                final int annee = parseIntOrZero(donnees[0]);
                String line;
                StringBuilder prefixe;
                // Years 1 to 3 get their own suffix, and every other year uses "th".
                String prefix = String.format(Locale.ENGLISH, "<b>%d<sup>th</sup> year \u27bc</b> ", annee);
                if (annee == 1) {
                    prefix = "<b>1<sup>st</sup> year \u27bc</b> ";
                } else if (annee == 2) {
                    prefix = "<b>2<sup>nd</sup> year \u27bc</b> ";
                } else if (annee == 3) {
                    prefix = "<b>3<sup>rd</sup> year \u27bc</b> ";
                }
                if (donnees.length == 4) {
                    //  progression simple
                    planetActu = parseIntOrZero(donnees[1]);
                    // D records produce an empty line, which the final check drops.
                    if (!donnees[2].equals("D")) {
                        if (donnees[2].equals("R")) {
                            degActu = Double.parseDouble(donnees[3]);
                            prefixe = new StringBuilder(prefix);
                            line = String.format(Locale.ENGLISH, "%s becomes retrograde at %s.", planetNames[planetActu], formatLongitude(degActu));
                            prefixe.append(line);
                            line = prefixe.toString();
                        } else {
                            endroitActu = parseIntOrZero(donnees[2]);
                            // Codes 1000 to 1012 are house records, and the index into maisons is
                            // the house number 0 to 11 from findHouse.
                            if (endroitActu >= 1000 && endroitActu < 1013) {
                                degActu = Double.parseDouble(donnees[3]);
                                prefixe = new StringBuilder(prefix);
                                line = String.format(Locale.FRENCH, "%s progresse à la pointe de la maison %s (%s)", planetNames[planetActu], maisons[endroitActu - 1000], formatLongitude(degActu));
                                prefixe.append(line);
                                line = prefixe.toString();
                            } else if (endroitActu >= 10000 && endroitActu < 10013) {
                                prefixe = new StringBuilder(prefix);
                                if (planetActu == 1) {
                                    line = String.format(Locale.FRENCH, "%s transit en %s", planetNames[planetActu], signNames[endroitActu - 10000]);
                                } else {
                                    line = String.format(Locale.FRENCH, "%s progresse à 0° %s", planetNames[planetActu], signNames[endroitActu - 10000]);
                                }
                                prefixe.append(line);
                                line = prefixe.toString();
                            } else {
                                // ignorable
                                line = null;
                            }
                        }
                    } else {
                        degActu = Double.parseDouble(donnees[3]);
                        // the "becomes direct" line is built but not shown
                        String.format(Locale.ENGLISH, "%s becomes direct at %s.", planetNames[planetActu], formatLongitude(degActu));
                        line = "";
                    }
                } else if (donnees.length == 6) {
                    planetActu = parseIntOrZero(donnees[1]);
                    aspectActu = parseIntOrZero(donnees[2]);
                    endroitActu = parseIntOrZero(donnees[3]);
                    degActu = Double.parseDouble(donnees[4]);
                    degActu2 = Double.parseDouble(donnees[5]);
                    // Aspect codes 101 to 111 select aspectList entries 0 to 10. The next branch
                    // reads a record whose second and third fields are swapped.
                    if (aspectActu > 100 && aspectActu < 112) {
                        prefixe = new StringBuilder(prefix);
                        line = String
                                .format(Locale.ENGLISH, "%s %s %s (%s/%s)",
                                        planetNames[planetActu],
                                        aspectList[aspectActu - 101],
                                        planetNames[endroitActu],
                                        formatLongitude(degActu),
                                        formatLongitude(degActu2)
                                );
                        prefixe.append(line);
                        line = prefixe.toString();
                    } else if (endroitActu > 100 && endroitActu < 112) {
                        prefixe = new StringBuilder(prefix);
                        line = String
                                .format(Locale.ENGLISH, "%s %s %s (%s/%s)",
                                        planetNames[planetActu],
                                        aspectList[endroitActu - 101],
                                        planetNames[aspectActu],
                                        formatLongitude(degActu),
                                        formatLongitude(degActu2)
                                );
                        prefixe.append(line);
                        line = prefixe.toString();
                    } else {
                        // ignorable
                        line = null;
                    }
                } else if (donnees.length == 7) {
                    planetActu = parseIntOrZero(donnees[1]);
                    endroitActu = parseIntOrZero(donnees[2]);
                    aspectActu = parseIntOrZero(donnees[3]);
                    int maisonActu = parseIntOrZero(donnees[4]) - 1000;
                    degActu = Double.parseDouble(donnees[5]);
                    degActu2 = Double.parseDouble(donnees[6]);
                    prefixe = new StringBuilder(prefix);
                    if (maisonActu > 0) {
                        line = String.format(Locale.FRENCH, "%s %s %s en maison %s (%s/%s)",
                                planetNames[planetActu],
                                aspectList[aspectActu - 101],
                                planetNames[endroitActu],
                                maisons[maisonActu - 1],
                                formatLongitude(degActu),
                                formatLongitude(degActu2));
                    } else {
                        line = String.format(Locale.FRENCH, "%s %s %s (%s/%s)",
                                planetNames[planetActu],
                                aspectList[aspectActu - 101],
                                planetNames[endroitActu],
                                formatLongitude(degActu),
                                formatLongitude(degActu2));
                    }
                    prefixe.append(line);
                    line = prefixe.toString();
                } else if (donnees.length == 8) {
                    planetActu = parseIntOrZero(donnees[1]);
                    // Field 2 is the other progressed body and field 3 the aspect code, the
                    // reverse of the six-field order.
                    aspectActu = parseIntOrZero(donnees[3]);
                    endroitActu = parseIntOrZero(donnees[2]);
                    int houseCode1 = parseIntOrZero(donnees[4]);
                    int houseCode2 = parseIntOrZero(donnees[5]);
                    degActu = Double.parseDouble(donnees[6]);
                    degActu2 = Double.parseDouble(donnees[7]);
                    line = new StringBuilder(prefix)
                            .append(String.format(Locale.ENGLISH, "%s %s %s (%s/%s)",
                                    planetNames[planetActu],
                                    aspectList[aspectActu - 101],
                                    planetNames[endroitActu],
                                    formatLongitude(degActu),
                                    formatLongitude(degActu2)))
                            .toString();
                    // Both fields are house codes offset by 1001 (1000 = no house).
                    if (houseCode1 > 1000 && houseCode2 > 1000) {
                        line = new StringBuilder(line)
                                .append(String.format(Locale.FRENCH, " (Maison %s / Maison %s)", maisons[houseCode1 - 1001],
                                        maisons[houseCode2 - 1001]))
                                .toString();
                    }
                } else {
                    line = null;
                }

                // Null and empty lines are both skipped, and each kept line ends with a break tag.
                if (line != null && line.length() > 0) {
                    ret.append(line);
                    ret.append("<br/>");
                }
            }

        }

        // Empty for any kind other than 1 or 2, and for kind 2 when no event was recorded.
        return ret.toString();
    }

    /**
     * Finding the house of a degree
     */
    public static int findHouse(double degree, double[] cusps) {
        // House h runs from cusps[h] up to, but not including, the next cusp, and house 11 closes
        // on cusps[0]. cusps needs at least 12 entries.
        for (int houseNumber = 0; houseNumber < 12; houseNumber++) {
            final double cuspStart = cusps[houseNumber];
            double cuspEnd = cusps[houseNumber == 11 ? 0 : houseNumber + 1];
            // When a span crosses 0°, for example a cusp at 330 followed by one at 10, the else
            // branch matches both 350 and 5.
            if (cuspStart < cuspEnd) {
                if (degree >= cuspStart && degree < cuspEnd) {
                    return houseNumber;
                }
            } else {
                if (degree >= cuspStart || degree < cuspEnd) {
                    return houseNumber;
                }
            }
        }
        // by default
        return 0;
    }

    public final String formatLongitude(double d) {
        // Truncates toward zero, so signIndex runs from 0 to 11 for d in [0, 360).
        int signIndex = (int) (d / 30);
        d -= 30.0 * signIndex;
        int degrees = (int) d;
        d -= degrees;
        // Each step removes the whole part and scales the rest. For example, 95.5 gives sign 3,
        // then 5 degrees, 30 minutes and 0 seconds.
        int minutes = (int) (d * 60);
        d -= (double) minutes / 60.0;
        int seconds = (int) (d * 3600);
        return String.format(Locale.ENGLISH, "%02d°%02d’%02d” in %s",
                degrees, minutes, seconds, signNames[signIndex]);
    }

    public static String formatDegreesSign(double degrees) {
        // The sign is dropped first, so a retrograde value prints the same as its magnitude.
        if (degrees < 0) {
            degrees = -degrees;
        }
        int signIndex = (int) (degrees / 30);
        degrees -= 30.0 * signIndex;
        int degreesInt = (int) degrees;
        int minutes = (int) ((degrees - degreesInt) * 60);
        // One letter per 30-degree band taken from the string, so 95.5 prints as "05°30'D". Only
        // the first twelve letters are reached for values below 360.
        return String.format(Locale.ENGLISH, "%02d°%02d'%s", degreesInt, minutes, "ABCDEFGHIJKLMNO".charAt(signIndex));
    }

    public static int parseIntOrZero(final String value) {
        int ret;
        try {
            // Any failure returns 0, including null, "" and letters such as "R"; leading zeros
            // parse normally, so "05" gives 5.
            ret = Integer.parseInt(value);
        } catch (Exception ignored) {
            ret = 0;
        }
        return ret;
    }
}
