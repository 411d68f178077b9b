/*
 * Computes a table of planet positions for 84 consecutive days, counting back one day at a time
 * from the chart date, and turns it into either an HTML table or a French HTML list of dated
 * events. The constructor reads the orb widths from shared preferences and loads the sign names.
 * render fills progressions on its first call, sets computed, and reuses the table on later calls.
 * For the event list, render first writes each event as a colon-separated record ending in "|". It
 * then splits that text back into records and picks the sentence template by the number of fields
 * in each record.
 */
package app.progressions;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;

import online.dalvalor.atelier.R;

/**
 * Holds one chart, the orb settings and the cached 84-row position table. Every field is public
 * and mutable state is not guarded, so render and the fields are meant for one thread at a time.
 */
public final class ProgressionReport {
    /**
     * Orb widths in degrees, used only for aspects between a progressed planet and a natal one.
     * The index follows the order of the angle tests in render: 0→0°, 1→60°, 2→90°, 3→120°,
     * 4→150°, 5→180°, 6→72°, 7→144°, 8→135°, 9→45°, 10→30°. The tests use strict less-than, so an
     * orb of 0 never matches. Indices 5 to 10 are also gated by an explicit > 0 check.
     */
    public final int[] orbs;
    /**
     * Sign names loaded from resources and indexed by sign number, where the sign number is
     * longitude / 30. Used by formatPosition and by the sign-change sentences.
     */
    public final String[] signes;


    /**
     * Takes the orbs from the preference "orbes3" when its text is longer than 20 characters.
     * Otherwise it fills eleven entries with 1.
     */
    public ProgressionReport(Application application, ChartData chart) {
        this.chart = chart;
        this.context = application;
        this.computed = false;

        // The stored value is a colon-separated list of integers. Any field that does not parse
        // becomes an orb of 0 through parseIntOrZero, and 0 switches that angle off.
        final String orbSetting = context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).getString("orbes3", "");
        if (orbSetting != null && orbSetting.length() > 20) {
            String[] orbFields = orbSetting.split(":");
            if (orbFields.length > 0) {
                orbs = new int[orbFields.length];
                for (int i = 0; i < orbFields.length; i++) {
                    orbs[i] = parseIntOrZero(orbFields[i]);
                }
            }
            else {
                orbs = new int[11];
                for (int i = 0; i < 11; i++) {
                    orbs[i] = 1;
                }
            }
        }
        else {
            orbs = new int[11];
            for (int i = 0; i < 11; i++) {
                orbs[i] = 1;
            }
        }
        signes = context.getResources().getStringArray(R.array.signes);
    }



    public final ChartData chart;
    public double[][] progressions; // Contient les degrés des progressions secondaires 84 ans (0 à 83)

    /**
     * Once true, render skips the 84 calculator calls and reads progressions as it is. Setting it
     * back to false forces the table to be rebuilt on the next render.
     */
    public boolean computed;
    public final Context context;


    /**
     * interp 1 returns an HTML table of positions. interp 2 returns the event list as HTML lines
     * separated by <br/>. Any other value returns an empty string, but only after the table has
     * been computed if it was not already.
     */
    public final String render(final int interp) {
        StringBuilder out;
        if (!computed) {
            final int[] jour_mois = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

            ChartCalculator calculator = new ChartCalculator(context);

            int i;
            double[] positions;
            int day = chart.day;
            int month = chart.month;
            int year = chart.year;
            int heure = chart.hour;
            int minutes = chart.minute;
            // The birth chart gives calculator its offsets and place, so each row is cast in local time.
            calculator.calculate(day, month, year, heure, minutes, chart.latitude, chart.longitude, chart.utcOffset, chart.dstOffset, 1, false);

            // Vérification des années bissextiles
            boolean isLeapYear = !((year % 400 != 0) && ((year % 4 != 0) || (year % 100 == 0)));
            // Row i holds the 13 values planetPositions returns for the date i days before the
            // chart date, i from 0 to 83. The sign of a value is kept: case 2 reads a negative
            // value on planets 2 to 9 as retrograde, and every reader takes the absolute value as
            // the longitude.
            progressions = new double[84][13];

            for (i = 0; i < 84; i++) {
                // The date passed here is the stepped date, not the chart date. planetPositions
                // must return at least 13 values, because the copy reads exactly that many into
                // row i.
                positions = calculator.planetPositions(day, month, year, heure, minutes);
                System.arraycopy(positions, 0, progressions[i], 0, 13);
                // Steps back one day. When the day drops below 1, the month becomes the previous
                // one and the day becomes that month's length. For example, from 1 March in a leap
                // year: k is 2, prev is 1, and day becomes 28 + 1 = 29 with month 2. From 1
                // January: k is 0, so year goes down, k becomes 12, and the date becomes 31
                // December.
                day--;
                int k = month - 1;
                final int njours_mois = jour_mois[k];
                if (day < 1) {
                    if (k < 1) {
                        year--;
                        k = 12;
                        // The leap flag is only recomputed when the year changes. It matters only
                        // when stepping into February (k == 2), so it must reflect the year
                        // currently being stepped through.
                        isLeapYear = !((year % 400 != 0) && ((year % 4 != 0) || (year % 100 == 0)));
                    }
                    final int prev = k - 1;
                    day = (k == 2) ? jour_mois[prev] + ((isLeapYear) ? 1 : 0) : jour_mois[prev];
                    month = k;
                }
            }

            computed = true;
        }

        // Case 1 reads only columns 0 to 9 of each row. Case 2 reads columns 0 to 9 and 12, and
        // skips 10 and 11.
        switch (interp) {
            case 1:
                out = new StringBuilder("<table cellspacing='0' cellpadding='5' border='0' align='center'>");
                out.append(String.format(Locale.ENGLISH, "<caption>Progressions secondaires de %s depuis la naissance jusqu'\u00e0 84 ans</caption>",
                        chart.firstName));
                out.append("<tr><th>Age</th><th class='astro'>a</th><th class='astro'>b</th>" +
                        "<th class='astro'>c</th><th class='astro'>d</th><th class='astro'>e</th>" +
                        "<th class='astro'>f</th><th class='astro'>g</th><th class='astro'>h</th>" +
                        "<th class='astro'>i</th><th class='astro'>j</th></tr>");
                // One letter per sign, picked by sign number in the same way signes is indexed.
                final String signGlyphs = "ABCDEFGHIJKLMNO"; // local
                for (int m = 0; m < 84; m++) {
                    // Rows alternate between the CSS classes even and odd. Row m is labelled age m
                    // + 1, so the chart date itself appears as age 1.
                    out.append((m % 2 == 0) ? "<tr class='even'>" : "<tr class='odd'>");
                    out.append(String.format(Locale.ENGLISH, "<th>%d</th>", m + 1));
                    for (int n = 0; n < 10; n++) {
                        double degrees = progressions[m][n];
                        if (degrees < 0) {
                            degrees = 0 - degrees;
                        }
                        // sign is the sign index, 0 to 11 for a longitude below 360. For example,
                        // 95.5 gives sign 3, 5° within the sign and 30 minutes, followed by the
                        // letter at index 3 of signGlyphs.
                        int sign = (int) (degrees / 30);
                        // The minutes are the fractional degree times 60, truncated rather than
                        // rounded. For example, 95.99 gives 59 minutes.
                        final int minutes = (int) ((degrees - ((int) degrees)) * 60); // int
                        out.append(String.format(Locale.ENGLISH, "<th class='astro2' nowrap>%s</th>",
                                String.format(Locale.ENGLISH, "%02d\u00b0%02d'%s",
                                        (int) (degrees - sign * 30.0), minutes, signGlyphs.charAt(sign))));
                    }
                    out.append("</tr>");
                }
                out.append("</table>");
                return out.toString();

            case 2:
                // These arrays hold the last reported state for each planet index. A record is
                // written only when the state read from a later row differs from the stored one,
                // and the stored state is then updated.
                final int[] retrograde = new int[13];
                final int[] signs = new int[13];
                final int[] houses = new int[13];
                final int[][] aspects_progressives_natales = new int[13][13];
                final int[][] aspects_progressifs = new int[13][13];
                for (int p = 0; p < 13; p++) {
                    retrograde[p] = 0;
                }
                StringBuilder resultat = new StringBuilder();
                // planètes rétrogrades à la naissance
                for (int p = 2; p < 10; p++) {
                    if (chart.retrograde[p] != 0) {
                        retrograde[p] = 1;
                    }
                }
                // maisons et signes natals de départ
                for (int p = 0; p < 13; p++) {
                    // When chart.unknownTime is set, houses are not tracked. houses holds -1, no house
                    // records are written, and aspect records carry 1000 in place of a house.
                    if (chart.unknownTime) {
                        houses[p] = -1;
                    }
                    else {
                        houses[p] = chart.housePositions[p];
                    }
                    // The starting sign comes from the natal longitude. A progressed planet
                    // therefore produces a sign record on the first row where its sign differs
                    // from the natal one.
                    signs[p] = (int) (chart.positions[p] / 30.0);
                }
                // aspects natals de départ
                for (int p1 = 0; p1 < 10; p1++) {
                    for (int p2 = p1 + 1; p2 <= 12; p2++) {
                        int natal = Math.abs(chart.aspects.findAspect(p1, p2));
                        if (natal > 0) {
                            aspects_progressives_natales[p1][p2] = natal;
                            aspects_progressives_natales[p2][p1] = natal;
                            aspects_progressifs[p1][p2] = natal;
                        }
                        else {
                            aspects_progressives_natales[p1][p2] = 0;
                            aspects_progressifs[p1][p2] = 0;
                        }
                    }
                }
                // Rows 1 to 83 are scanned. Row 0 is not compared, because the natal arrays above
                // stand for the starting state. The row index is written as the age field of every
                // record.
                for (int day = 1; day < 84; day++) {
                    for (int planete = 0; planete < 13; planete++) {
                        if (planete == 10 || planete == 11) {
                            continue;
                        }
                        double position = progressions[day][planete];
                        // A negative value marks retrograde motion. A change from direct writes an
                        // R record, and a change from retrograde writes a D record. A value of
                        // exactly 0 leaves the stored state unchanged.
                        if (planete > 1 && planete < 10) // vérification déplacement direct / rétrograde des planètes
                        {
                            if (position < 0)  // si le degré est négatif
                            {
                                position = 0 - position;
                                if (retrograde[planete] == 0) {
                                    resultat.append(String.format(Locale.ENGLISH, "%d:%d:R:%f|", day, planete, position));
                                    retrograde[planete] = 1;
                                }
                            }
                            else if (position > 0) {
                                if (retrograde[planete] == 1) {
                                    resultat.append(String.format(Locale.ENGLISH, "%d:%d:D:%f|", day, planete, position));
                                    retrograde[planete] = 0;
                                }
                            }
                        }
                        else {
                            if (position < 0) {
                                position = 0 - position;
                            }
                        }
                        int currentSign = (int) (position / 30.0d);
                        if (currentSign != signs[planete])
                        {
                            // Sauvegarder le transit en signe
                            resultat.append(String.format(Locale.ENGLISH, "%d:%d:%d:%f|", day, planete, 10000 + ((int) (position / 30)), position));
                            signs[planete] = currentSign;
                        }
                        if (!chart.unknownTime) {
                            // Déplacement d'une planète à travers les maisons, uniquement si l'on connaît l'heure de naissance !
                            final int currentHouse = houseIndex(position, chart.cusps);
                            if (currentHouse != houses[planete]) {
                                resultat.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%f|", day, planete, currentHouse + 1000, position));
                                houses[planete] = currentHouse;
                            }
                        }
                        // Planète progressive / Planète natale.
                        final int[] tableau_aspects = {1, 2, 3, 4, 5, 6, 8, 9, 7, 11, 10};
                        for (int np = 0; np < 10; np++) {
                            // A planet is compared with its own natal position only for indices 0
                            // to 4. Indices 5 to 9 skip their own natal point.
                            if (np <= 4 || planete != np) {
                                int aspect = 0;
                                // Both longitudes lie in 0 to 360, so after adding 360 to a
                                // negative value, d lies in the range 0 to 360. For example, a
                                // progressed 100.5 against a natal 40 gives d = 60.5. That matches
                                // the 60° test when orbs[1] is 1, giving aspect 2 and record code
                                // 102.
                                double d = position - chart.positions[np];
                                if (d < 0) {
                                    d = d + 360;
                                }
                                // The first matching test wins. With wide orbs the order decides:
                                // if orbs[1] and orbs[2] are both 20, a d of 75 is within both the
                                // 60° and 90° windows and is reported as 60°.
                                if (d < orbs[0] || d > 360 - orbs[0]) {
                                    aspect = tableau_aspects[0];
                                }
                                else if (Math.abs(d - 60) < orbs[1] || Math.abs(d - 300) < orbs[1]) {
                                    aspect = tableau_aspects[1];
                                }
                                else if ((Math.abs(d - 90) < orbs[2]) || (Math.abs(d - 270) < orbs[2])) {
                                    aspect = tableau_aspects[2];
                                }
                                else if ((Math.abs(d - 120) < orbs[3]) || (Math.abs(d - 240) < orbs[3])) {
                                    aspect = tableau_aspects[3];
                                }
                                else if ((planete != 1 && Math.abs(d - 150) < orbs[4]) || (planete != 1 && Math.abs(d - 210) < orbs[4])) {
                                    aspect = tableau_aspects[4];
                                }
                                else if (orbs[5] > 0 && (planete != 1 && Math.abs(d - 180) < orbs[5])) {
                                    aspect = tableau_aspects[5];
                                }
                                else if (orbs[6] > 0 && planete != 1 && (Math.abs(d - 72) < orbs[6] || Math.abs(d - 288) < orbs[6])) {
                                    aspect = tableau_aspects[6];
                                }
                                else if (orbs[7] > 0 && planete != 1 && (Math.abs(d - 144) < orbs[7] || Math.abs(d - 216) < orbs[7])) {
                                    aspect = tableau_aspects[7];
                                }
                                else if (orbs[8] > 0 && planete != 1 && (Math.abs(d - 135) < orbs[8] || Math.abs(d - 225) < orbs[8])) {
                                    aspect = tableau_aspects[8];
                                }
                                else if (orbs[9] > 0 && planete != 1 && (Math.abs(d - 45) < orbs[9] || Math.abs(d - 315) < orbs[9])) {
                                    aspect = tableau_aspects[9];
                                }
                                else if (orbs[10] > 0 && planete != 1 && (Math.abs(d - 30) < orbs[10] || Math.abs(d - 330) < orbs[10])) {
                                    aspect = tableau_aspects[10];
                                }
                                // When no aspect is found, the stored aspect is not cleared. The
                                // same aspect forming again later is therefore reported only after
                                // a different aspect has been recorded for that pair in between.
                                if (aspect > 0 && aspect != aspects_progressives_natales[planete][np]) {
                                    resultat.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%f:%f|",
                                            day, planete, aspect + 100, np,
                                            position, chart.positions[np]));
                                    aspects_progressives_natales[planete][np] = aspect; // sauvegarde le dernier aspect avec cette planète
                                }
                            }
                        }


                        // Aspects entre planètes progressives
                        for (int p2 = planete + 1; p2 < 10; p2++) {
                            if (planete != p2) {
                                int aspect = 0;
                                final int test = Math.abs(chart.aspects.findAspect(planete, p2));
                                // For planet index 1, a pair that has a natal aspect is examined
                                // only when that aspect is code 1, 3 or 6. A pair with no natal
                                // aspect is always examined.
                                if (test > 0) {
                                    if (planete == 1)  // planète 1 : on ignore les paires dont l'aspect natal n'est pas 1, 3 ou 6
                                    {
                                        if (test != 1 && test != 3 && test != 6) {
                                            continue;
                                        }
                                    }
                                }
                                double otherPosition = progressions[day][p2];
                                if (otherPosition < 0) {
                                    otherPosition = 0 - otherPosition;
                                }
                                double diff = position - otherPosition;
                                if (diff < 0) {
                                    diff = diff + 360;
                                }
                                // The orb here is a fixed 1° and does not come from orbs. The six
                                // windows do not overlap, so at most one of these separate if
                                // statements sets aspect.
                                if (diff < 1 || diff > 359) {
                                    aspect = tableau_aspects[0];
                                }
                                if (Math.abs(diff - 90) < 1 || Math.abs(diff - 270) < 1) {
                                    aspect = tableau_aspects[2];
                                }
                                if (Math.abs(diff - 60) < 1 || Math.abs(diff - 300) < 1) {
                                    aspect = tableau_aspects[1];
                                }
                                if (Math.abs(diff - 120) < 1 || Math.abs(diff - 240) < 1) {
                                    aspect = tableau_aspects[3];
                                }
                                if (Math.abs(diff - 150) < 1 || Math.abs(diff - 210) < 1) {
                                    aspect = tableau_aspects[4];
                                }
                                if (Math.abs(diff - 180) < 1) {
                                    aspect = tableau_aspects[5];
                                }
                                // aspect différent du dernier : sauvegarder avec l'âge
                                if (aspect > 0 && aspect != aspects_progressifs[planete][p2]) {
                                    int house;
                                    int otherHouse;
                                    int houseCode; // la maison progressive
                                    // Without a birth time, the house codes are written as 1000.
                                    // The 7-field renderer subtracts 1000 to get 0 and leaves out
                                    // the house, and the 8-field renderer requires codes above
                                    // 1000.
                                    if (chart.unknownTime) {
                                        // En localisation anglaise, pas de virgule, que des points ... et pas de chaine "maison"
                                        resultat.append((aspect == 1) ? String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|",
                                                day, planete, p2, 100 + aspect, 1000,
                                                position, otherPosition) : String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|",
                                                day, planete, p2, 100 + aspect, 1000, 1000,
                                                position, otherPosition));
                                        aspects_progressifs[planete][p2] = aspect;
                                    }
                                    else {
                                        // The house is written as index + 1001, giving 1001 to
                                        // 1012. The 7-field renderer subtracts 1000 and then 1,
                                        // and the 8-field renderer subtracts 1001. Both read
                                        // houseNames at the 0-based house index.
                                        house = houseIndex(position, chart.cusps);  // maison de planète1
                                        if (aspect == 1) {
                                            houseCode = house + 1001;
                                            resultat.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|",
                                                    day, planete, p2, 100 + aspect,
                                                    houseCode, position, otherPosition));
                                            aspects_progressifs[planete][p2] = aspect;
                                            // The conjunction record is complete at this point.
                                            // continue moves on to the next partner, so the second
                                            // house is not computed.
                                            continue;
                                        }
                                        otherHouse = houseIndex(otherPosition, chart.cusps);
                                        houseCode = otherHouse + 1001;
                                        resultat.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|",
                                                day, planete, p2, 100 + aspect,
                                                house + 1001, houseCode, position, otherPosition));
                                        aspects_progressifs[planete][p2] = aspect;
                                    }
                                }
                            }
                        }
                    }
                }
                final String interpretation = resultat.toString();

                // Any comma in the record text becomes a dot, because Double.parseDouble below
                // only accepts a dot as the decimal separator.
                final String chaine = interpretation.replaceAll(",", ".");

                // String.split drops trailing empty strings, so the final "|" does not add a
                // record. An empty result gives one empty record, which matches no case and is
                // skipped.
                final String[] fin = new StringBuilder(chaine).toString().split("\\|");

                out = new StringBuilder();
                for (final String s : fin) {
                    // The field count selects the template. 4 fields covers direct, retrograde,
                    // house and sign changes. 6 is progressed to natal, 7 is a progressed-pair
                    // conjunction, and 8 is any other progressed-pair aspect.
                    final String[] champschaine = s.split(":");
                    String ptransits = "";
                    String ligne;
                    final String[] planetNames = context.getResources().getStringArray(R.array.planetes);
                    final String[] houseNames = context.getResources().getStringArray(R.array.maisons);
                    final String[] aspects_pl = context.getResources().getStringArray(R.array.aspects_planetes);

                    // l'age > 0
                    final int age = parseIntOrZero(champschaine[0]);
                    String note;
                    if (age > 1) {
                        note = String.format(Locale.FRENCH, "<b>%02d ans</b> : ", age);
                    }
                    else {
                        note = "<b>1<sup>\u00e8re</sup> ann\u00e9e</b> : ";
                    }

                    switch (champschaine.length) {
                        // direct / rétrograde, changements de maison et de signe
                        case 4:
                            final int planete = parseIntOrZero(champschaine[1]);
                            final int num_trs;
                            if (!champschaine[2].equals("D")) {
                                if (champschaine[2].equals("R"))
                                {
                                    final double rd = Double.parseDouble(champschaine[3]);
                                    ptransits = note + String.format(Locale.FRENCH, "%s devient r\u00e9trograde \u00e0 %s.", planetNames[planete], formatPosition(rd));
                                }
                                else {
                                    // The numeric third field holds either a house code (1000 and
                                    // up) or a sign code (10000 and up). A value in neither range
                                    // leaves ptransits empty.
                                    num_trs = parseIntOrZero(champschaine[2]);
                                    if (num_trs >= 1000 && num_trs < 1013) {
                                        double degre = Double.parseDouble(champschaine[3]);
                                        ptransits = note + String.format(Locale.FRENCH, "%s progresse \u00e0 la pointe de la maison %s (%s)", planetNames[planete],
                                                houseNames[num_trs - 1000], formatPosition(degre));
                                    }
                                    else if (num_trs >= 10000 && num_trs < 10013) // déplacement des planètes par signe
                                    {
                                        // Planet index 1 uses the "transit" wording. Every other
                                        // planet is described as progressing to 0° of the new
                                        // sign.
                                        ptransits = note + ((planete == 1) ?
                                                String.format(Locale.FRENCH, "%s transit en %s", planetNames[planete], signes[num_trs - 10000]) :
                                                String.format(Locale.FRENCH, "%s progresse \u00e0 0\u00b0 %s", planetNames[planete], signes[num_trs - 10000]));
                                    }
                                }
                            } else {
                                final double rd = Double.parseDouble(champschaine[3]);
                                ptransits = note + String.format(Locale.FRENCH, "%s devient direct(e) \u00e0 %s.", planetNames[planete], formatPosition(rd));
                            }
                            break;
                        case 6:  // aspects planète progressive / planète natale
                            final int planet = parseIntOrZero(champschaine[1]);
                            final int natalPlanet = parseIntOrZero(champschaine[3]);
                            final int aspectCode = parseIntOrZero(champschaine[2]);
                            final double degre_ma1 = Double.parseDouble(champschaine[4]);
                            final double degre_ma2 = Double.parseDouble(champschaine[5]);
                            // Accepts the aspect code in either field 2 or field 3. The writer
                            // above puts it in field 2. A record with neither yields an empty
                            // line, which is then skipped.
                            if (aspectCode > 100 && aspectCode < 112) {
                                ligne = note + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[planet], aspects_pl[aspectCode - 101],
                                        planetNames[natalPlanet], formatPosition(degre_ma1), formatPosition(degre_ma2));
                            }
                            else if ((natalPlanet > 100 && natalPlanet < 112)) {
                                ligne = note + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[planet], aspects_pl[natalPlanet - 101],
                                        planetNames[aspectCode], formatPosition(degre_ma1), formatPosition(degre_ma2));
                            }
                            else {
                                ligne = "";
                            }
                            ptransits = ligne;
                            break;
                        case 7:  // aspects entre planètes progressives
                            final int planet1 = parseIntOrZero(champschaine[1]);
                            final int planet2 = parseIntOrZero(champschaine[2]);
                            final int conjunctionCode = parseIntOrZero(champschaine[3]);
                            final int maison = parseIntOrZero(champschaine[4]) - 1000;
                            final double degre1 = Double.parseDouble(champschaine[5]);
                            final double degre2 = Double.parseDouble(champschaine[6]);
                            // For example, a field of 1004 gives maison 4 and the name at
                            // houseNames[3], matching a houseIndex result of 3 written as 3 +
                            // 1001. A field of 1000 gives 0, and no house is shown.
                            if (maison > 0) {
                                ligne = note + String.format(Locale.FRENCH, "%s %s %s en maison %s (%s/%s)", planetNames[planet1],
                                        aspects_pl[conjunctionCode - 101], planetNames[planet2],
                                        houseNames[maison - 1], formatPosition(degre1), formatPosition(degre2));
                            }
                            else {
                                ligne = note + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[planet1],
                                        aspects_pl[conjunctionCode - 101], planetNames[planet2], formatPosition(degre1), formatPosition(degre2));
                            }
                            ptransits = ligne;
                            break;
                        case 8: // aspects entre planètes progressives avec les deux maisons
                            final int planete2 = parseIntOrZero(champschaine[1]);
                            int pairAspectCode = parseIntOrZero(champschaine[3]);
                            final int houseCode1 = parseIntOrZero(champschaine[4]);
                            final int houseCode2 = parseIntOrZero(champschaine[5]);
                            double position1 = Double.parseDouble(champschaine[6]);
                            double position2 = Double.parseDouble(champschaine[7]);
                            ligne = note + String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planetNames[planete2], aspects_pl[pairAspectCode - 101], planetNames[parseIntOrZero(champschaine[2])],
                                    formatPosition(position1), formatPosition(position2));
                            // Houses are added only when both codes are above 1000. The 1000
                            // placeholders written without a birth time therefore print the aspect
                            // alone.
                            if (houseCode1 > 1000 && houseCode2 > 1000) {
                                ligne += String.format(Locale.FRENCH, " (Maison %s / Maison %s)", houseNames[houseCode1 - 1001], houseNames[houseCode2 - 1001]);
                            }
                            ptransits = ligne;
                            break;
                    }
                    // Records that produced no text are dropped. Every kept line is followed by
                    // <br/>.
                    if (ptransits != null && ptransits.length() > 0) {
                        out.append(ptransits);
                        out.append("<br/>");
                    }
                }
                break;
            default:
                return "";
        }
        return out.toString();
    }


    // trouve la maison correspondant à un degré d'après les cuspides
    public static int houseIndex(final double degrees, final double[] cusps) {
        for (int i = 0; i < 12; i++) {
            final double r1 = cusps[i];
            final double r2;
            if (i == 11) {
                r2 = cusps[0];
            }
            else {
                r2 = cusps[i + 1];
            }
            if (r1 < r2) {
                if (degrees >= r1 && degrees < r2) {
                    return i;
                }
            }
            else {
                if ((degrees >= r1) || (degrees < r2)) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * Any text that Integer.parseInt rejects, including null and "", yields 0. Callers therefore
     * read a missing or non-numeric field as index or code 0.
     */
    public static int parseIntOrZero(final String number) {
        int result;
        try {
            result = Integer.parseInt(number);
        } catch (final Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Expects a longitude from 0 up to but not including 360, because the sign name comes from
     * signes[longitude / 30]. Callers pass absolute values. For example, 95.75 gives sign 3 with
     * "05°45'00"". The seconds come from the part of a degree left after whole minutes, multiplied
     * by 3600.
     */
    public final String formatPosition(final double longitude) {
        final int sign = (int)(longitude / 30);
        final double fraction = longitude - ((int) (longitude));
        final int minutes = (int) (fraction * 60);
        // minutes / 60. is floating-point division, so remainder is the part of a degree left
        // after whole minutes. Both minutes and seconds are truncated rather than rounded.
        final double remainder = (fraction - minutes / 60.);

        // The degree, minute and second numbers are formatted with English locale rules and placed
        // before "in" and the sign name taken from signes.
        return String.format(Locale.ENGLISH, "%02d\u00b0%02d\u2019%02d\u201d in %s",
                (int) (longitude - sign * 30),
                minutes,
                (int) (remainder * 3600),
                signes[sign]);
    }
}
