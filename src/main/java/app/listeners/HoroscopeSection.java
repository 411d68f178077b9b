/*
 * Scans the fifteen chart points for named multi-aspect patterns and writes one HTML fragment that
 * lists each pattern found under a heading. The constructor fixes the point index order and loads
 * the aspect labels. buildFigures then walks every increasing pair, triple or quadruple of point
 * indices, asks chart.aspects.findAspect for the integer aspect code of each pair, and appends a
 * list item when all of a pattern's codes match. The helper builders return an HTML fragment or
 * null (the apex searches return an index or -1), and formatAspectLabel and formatDegree render
 * indices either as font glyphs (notation 1) or as French text. The only state kept between calls
 * is figuresHtml, which is set at the end of a successful buildFigures.
 */
package app.listeners;

import android.content.Context;

import java.util.Locale;

import online.dalvalor.atelier.R;

/**
 * Analyse et construction de la section figures géométriques remarquables.
 */
public final class HoroscopeSection {

    /**
     * Every lookup goes through this object: positions and cusps for longitudes, cuspSigns for the
     * element tests, and aspects.findAspect for pair codes. buildFigures checks it for null, but
     * the other public methods dereference it directly, so calling them on a null chart throws.
     */
    public final ChartData chart;
    /**
     * Indexed 0..14 in the order set in the constructor. The glyph string "abcdefghijklmMO" used
     * in notation 1 also has 15 characters, so charAt(idx) covers the same indices.
     */
    public final String[] planetNames;
    /**
     * Indexed by (int)(longitude / 30), so the 12 entries cover sign indices 0..11.
     */
    public final String[] signNames;
    /**
     * Read as aspectNames[code - 1], so code 3 reads element 2. The resource array must hold at
     * least as many entries as the largest code passed to formatAspectLabel, which is 11 in this
     * class.
     */
    public final String[] aspectNames;

    /** HTML final des figures — rempli après buildFigures(). */
    public String figuresHtml = null;

    /**
     * The Context is used only to read the string array below and is not kept.
     */
    public HoroscopeSection(Context ctx, ChartData chart) {
        this.chart       = chart;
        // This order is the point index used throughout the class. Points 0..12 take their
        // longitude from chart.positions, and 13 (Ascendant) and 14 (Milieu du Ciel) take it from
        // chart.cusps.
        this.planetNames = new String[]{
            "le Soleil","la Lune","Mercure","Vénus","Mars","Jupiter",
            "Saturne","Uranus","Neptune","Pluton","Noeud lunaire",
            "Part de Fortune","Lune noire","Ascendant","Milieu du Ciel" };
        // Index 0 here is the first member of each sign set tested by isFire, getElement and
        // getModality, so this order must match those sets.
        this.signNames   = new String[]{
            "Bélier","Taureau","Gémeaux","Cancer","Lion","Vierge",
            "Balance","Scorpion","Sagittaire","Capricorne","Verseau","Poissons" };
        // The aspect labels come from the app resources rather than a literal, so their text can
        // differ from the literal French used in the figure builders.
        this.aspectNames = ctx.getResources().getStringArray(R.array.aspects_planetes);
    }

    // ─────────────────────────────────────────────────────────────────
    // Point d'entrée
    // ─────────────────────────────────────────────────────────────────

    /**
     * Analyse les configurations géométriques remarquables de la carte.
     * Stocke le résultat HTML dans figuresHtml.
     *
     * @param notation 1 = symboles astrologiques (police astro3), autre valeur = texte en français
     * @return false si aucune carte n'est disponible, true sinon
     */
    public final boolean buildFigures(int notation) {
        // The builder is created before the null check. On a null chart the method returns false
        // and figuresHtml is not touched, so it keeps whatever an earlier call stored.
        StringBuilder html = new StringBuilder();
        if (chart == null) return false;

        // The heading and the table share the number 15 (Voir(15) and id tech15), and the table
        // starts hidden with display:none.
        html.append("<h2 class='titre' onclick='Voir(15)'>➢ Configurations géométriques remarquables</h2>");
        html.append("<table id='tech15' style='display:none' cellspacing='0' cellpadding='5' border='0' width='100%'>");
        html.append("<tr><td><table cellspacing='0' cellpadding='0' border='0' class='center'><tr><td>");

        // Counts every list item appended by any section. It is used only to decide whether to add
        // the empty message at the end.
        int figureCount = 0;
        html.append("<ul class='figure'>");

        // ── GRANDS CARRÉS ─────────────────────────────────────────────
        int[] lastSquare = null;
        // These four loops visit every 4-point subset of 0..14 exactly once in ascending order,
        // which is 1365 sets. The three isGrandCarre tries cover the three ways of splitting four
        // points into two opposed pairs: a–c with b–d, a–d with b–c, and a–b with c–d.
        for (int a = 0; a <= 11; a++)
        for (int b = a + 1; b <= 12; b++)
        for (int c = b + 1; c <= 13; c++)
        for (int d = c + 1; d <= 14; d++) {
            // The loops give the points in index order; q holds them in the cycle order that
            // isGrandCarre tests, where the opposition of a sits third.
            int[] q = isGrandCarre(a, b, c, d) ? new int[]{a, b, c, d}
                    : isGrandCarre(a, b, d, c) ? new int[]{a, b, d, c}
                    : isGrandCarre(a, c, b, d) ? new int[]{a, c, b, d} : null;
            // The set is skipped when none of the three pairings gives four squares and two
            // oppositions.
            if (q == null) continue;
            // Modalities come from longitudes through getModality and feed the all-same test
            // below.
            int modA = getModality(a), modB = getModality(b),
                modC = getModality(c), modD = getModality(d);
            // With count 4, matchesFigure is true only when all four members of lastSquare are
            // among a, b, c and d. lastSquare stores the loop order rather than the cycle order in
            // q, and matchesFigure does not depend on order.
            if (lastSquare != null && matchesFigure(lastSquare, 4, a, b, c, d)) continue;
            lastSquare = new int[]{a, b, c, d};
            String item;
            // The labels follow the cycle in q: the four sides use code 3 and the two diagonals
            // use code 6. Each label therefore names a pair that isGrandCarre actually tested.
            String r12 = formatAspectLabel(q[0], q[1], 3, notation);
            String r23 = formatAspectLabel(q[1], q[2], 3, notation);
            String r34 = formatAspectLabel(q[2], q[3], 3, notation);
            String r41 = formatAspectLabel(q[3], q[0], 3, notation);
            String o13  = formatAspectLabel(q[0], q[2], 6, notation);
            String o24  = formatAspectLabel(q[1], q[3], 6, notation);
            String modName = "";
            // The modality name is added only when all four points share it. getModality returns
            // 0, 1 or 2, so modA indexes the three names.
            if (modA == modB && modA == modC && modA == modD) {
                String[] modalityNames = {"CARDINAUX", "FIXES", "MUTABLES"};
                modName = modalityNames[modA];
                item = "<li>GRAND CARRÉ EN SIGNES " + modName + "<ul class='cfg'>";
            } else if (notation == 1) {
                item = "<li>GRAND CARRÉ<ul class='cfg'>";
            } else {
                item = "<li>GRAND CARRÉ (4 carrés)<ul class='cfg'>";
            }
            // In notation 1 each line gets class astro3, the symbol font named in the method
            // javadoc, because formatAspectLabel then returns glyph characters.
            if (notation == 1) {
                item += "<li class='astro3'>" + r12 + "</li><li class='astro3'>" + r23 + "</li>"
                    + "<li class='astro3'>" + r34 + "</li><li class='astro3'>" + r41 + "</li>"
                    + "<li class='astro3'>" + o13 + "</li><li class='astro3'>" + o24 + "</li></ul></li>";
            } else {
                item += "<li>" + r12 + "</li><li>" + r23 + "</li>"
                    + "<li>" + r34 + "</li><li>" + r41 + "</li>"
                    + "<li>" + o13 + "</li><li>" + o24 + "</li></ul></li>";
            }
            // Each grand carré becomes one <li> that holds six sub-items: four squares, then two
            // oppositions.
            html.append(item);
            figureCount++;
        }

        // ── CARRÉS EN T ───────────────────────────────────────────────
        for (int t1 = 0; t1 <= 12; t1++)
        for (int t2 = t1 + 1; t2 <= 13; t2++)
        for (int t3 = t2 + 1; t3 <= 14; t3++) {
            // le Noeud lunaire (10) n'est jamais pris comme point central
            if (t2 == 10) continue;
            // buildSquareT tests the three ways a triple can form two squares and one opposition.
            // It returns a complete <li> or null.
            String t = buildSquareT(t1, t2, t3, notation);
            if (t == null) continue;
            // Drops a T-square whose three points all belong to the grand carré in lastSquare.
            // lastSquare is replaced by each new grand carré, so only the most recent one is
            // compared.
            if (lastSquare != null && matchesFigure(lastSquare, 4, t1, t2, t3, -1)) continue;
            // T-squares are appended after all grand carrés, so only the last grand carré found
            // takes part in the filter above.
            html.append(t);
            figureCount++;
        }

        // ── GRANDS RECTANGLES ─────────────────────────────────────────
        for (int p = 0; p <= 11; p++)
        for (int o = p + 1; o <= 12; o++) {
            // The outer pair must be a sextile (code 2), and p2 starts above o. The four indices
            // are therefore found only when, taken in index order p < o < p2 < o2, the sides run
            // sextile, trine, sextile, trine.
            if (chart.aspects.findAspect(p, o) == 2) {
                for (int p2 = o + 1; p2 <= 13; p2++)
                for (int o2 = p2 + 1; o2 <= 14; o2++) {
                    // Only the four sides are looked up. The two diagonals p–p2 and o–o2 are not
                    // queried and are printed with code 6 below.
                    if (chart.aspects.findAspect(o, p2) == 4
                     && chart.aspects.findAspect(p2, o2) == 2
                     && chart.aspects.findAspect(o2, p) == 4) {
                        // ca..cd follow the sides in the order they were tested, and d1 and d2 are
                        // the two diagonals.
                        String ca = formatAspectLabel(p, o, 2, notation),
                               cb = formatAspectLabel(o, p2, 4, notation),
                               cc = formatAspectLabel(p2, o2, 2, notation),
                               cd = formatAspectLabel(o2, p, 4, notation),
                               d1 = formatAspectLabel(p, p2, 6, notation),
                               d2 = formatAspectLabel(o, o2, 6, notation);
                        // Each rectangle is built in its own builder and appended whole, so a
                        // figure is never left half-written in html.
                        StringBuilder rect = new StringBuilder();
                        rect.append("<li>GRAND RECTANGLE<ul class='cfg'>");
                        if (notation == 1) {
                            rect.append("<li class='astro3'>").append(ca).append("</li>")
                                .append("<li class='astro3'>").append(cb).append("</li>")
                                .append("<li class='astro3'>").append(cc).append("</li>")
                                .append("<li class='astro3'>").append(cd).append("</li>")
                                .append("<li class='astro3'>").append(d1).append("</li>")
                                .append("<li class='astro3'>").append(d2).append("</li>");
                        } else {
                            rect.append("<li>").append(ca).append("</li>")
                                .append("<li>").append(cb).append("</li>")
                                .append("<li>").append(cc).append("</li>")
                                .append("<li>").append(cd).append("</li>")
                                .append("<li>").append(d1).append("</li>")
                                .append("<li>").append(d2).append("</li>");
                        }
                        rect.append("</ul></li>");
                        html.append(rect.toString());
                        figureCount++;
                    }
                }
            }
        }

        // ── FIGURE DU PAPILLON ────────────────────────────────────────
        for (int bp = 0; bp <= 11; bp++)
        for (int bp1 = bp + 1; bp1 <= 12; bp1++) {
            // A first pair that is not a square (code 3) skips both inner loops, which prunes most
            // of the 4-point search early.
            if (chart.aspects.findAspect(bp, bp1) != 3) continue;
            for (int bp2 = bp1 + 1; bp2 <= 13; bp2++)
            for (int bp3 = bp2 + 1; bp3 <= 14; bp3++) {
                // The butterfly needs two squares, bp–bp1 and bp2–bp3, joined by trines bp–bp2 and
                // bp1–bp3, and a code 10 aspect between bp1 and bp2. Each test exits on its first
                // failure.
                if (chart.aspects.findAspect(bp2, bp3) != 3) continue;
                if (chart.aspects.findAspect(bp, bp2) != 4) continue;
                if (chart.aspects.findAspect(bp1, bp3) != 4) continue;
                if (chart.aspects.findAspect(bp1, bp2) != 10) continue;
                // The five labels use the same pairs and codes as the five tests above, so the
                // list shows exactly what matched.
                String p1 = formatAspectLabel(bp, bp1, 3, notation),
                       p2 = formatAspectLabel(bp2, bp3, 3, notation),
                       p3 = formatAspectLabel(bp, bp2, 4, notation),
                       p4 = formatAspectLabel(bp1, bp3, 4, notation),
                       s  = formatAspectLabel(bp1, bp2, 10, notation);
                StringBuilder pap = new StringBuilder();
                pap.append("<li>FIGURE DU PAPILLON<ul class='cfg'>");
                if (notation == 1) {
                    pap.append("<li class='astro3'>").append(p1).append("</li>")
                       .append("<li class='astro3'>").append(p2).append("</li>")
                       .append("<li class='astro3'>").append(p3).append("</li>")
                       .append("<li class='astro3'>").append(p4).append("</li>")
                       .append("<li class='astro3'>").append(s).append("</li>");
                } else {
                    pap.append("<li>").append(p1).append("</li>")
                       .append("<li>").append(p2).append("</li>")
                       .append("<li>").append(p3).append("</li>")
                       .append("<li>").append(p4).append("</li>")
                       .append("<li>").append(s).append("</li>");
                }
                pap.append("</ul></li>");
                html.append(pap.toString());
                figureCount++;
            }
        }

        // ── FIGURE DU BATEAU ──────────────────────────────────────────
        for (int b1 = 0; b1 <= 11; b1++)
        for (int b2 = b1 + 1; b2 <= 12; b2++)
        for (int b3 = b2 + 1; b3 <= 13; b3++)
        for (int b4 = b3 + 1; b4 <= 14; b4++) {
            // Unlike the butterfly and kite, all six tests sit in the innermost loop, so each of
            // the 1365 sets makes at least one lookup. The pattern is a chain b1–b2–b3–b4 of
            // sextiles, with trines that skip one point and an opposition (code 6) between the two
            // ends.
            if (chart.aspects.findAspect(b1, b2) != 2) continue;
            if (chart.aspects.findAspect(b2, b3) != 2) continue;
            if (chart.aspects.findAspect(b3, b4) != 2) continue;
            if (chart.aspects.findAspect(b1, b3) != 4) continue;
            if (chart.aspects.findAspect(b2, b4) != 4) continue;
            if (chart.aspects.findAspect(b1, b4) != 6) continue;
            // c1 and c2 are the trines that skip one point, and s is the opposition between the
            // ends.
            String c12 = formatAspectLabel(b1, b2, 2, notation),
                   c23 = formatAspectLabel(b2, b3, 2, notation),
                   c34 = formatAspectLabel(b3, b4, 2, notation),
                   c1   = formatAspectLabel(b1, b3, 4, notation),
                   c2   = formatAspectLabel(b2, b4, 4, notation),
                   s    = formatAspectLabel(b1, b4, 6, notation);
            StringBuilder bat = new StringBuilder();
            bat.append("<li>FIGURE DU BATEAU<ul class='cfg'>");
            if (notation == 1) {
                bat.append("<li class='astro3'>").append(c12).append("</li>")
                   .append("<li class='astro3'>").append(c23).append("</li>")
                   .append("<li class='astro3'>").append(c34).append("</li>")
                   .append("<li class='astro3'>").append(c1).append("</li>")
                   .append("<li class='astro3'>").append(c2).append("</li>")
                   .append("<li class='astro3'>").append(s).append("</li>");
            } else {
                bat.append("<li>").append(c12).append("</li>")
                   .append("<li>").append(c23).append("</li>")
                   .append("<li>").append(c34).append("</li>")
                   .append("<li>").append(c1).append("</li>")
                   .append("<li>").append(c2).append("</li>")
                   .append("<li>").append(s).append("</li>");
            }
            bat.append("</ul></li>");
            html.append(bat.toString());
            figureCount++;
        }

        // ── FIGURE DU CERF-VOLANT ─────────────────────────────────────
        for (int k1 = 0; k1 <= 11; k1++)
        for (int k2 = k1 + 1; k2 <= 12; k2++) {
            // The kite needs k1 opposed to k2, mutual trines among k2, k3 and k4, and k1 sextile
            // to both k3 and k4. k1 must hold the lowest index of the four. The trine triple is
            // also reported again by the grand trigone section when all three of its indices are
            // at most 13.
            if (chart.aspects.findAspect(k1, k2) != 6) continue;
            for (int k3 = k2 + 1; k3 <= 13; k3++)
            for (int k4 = k3 + 1; k4 <= 14; k4++) {
                if (chart.aspects.findAspect(k2, k3) != 4) continue;
                if (chart.aspects.findAspect(k2, k4) != 4) continue;
                if (chart.aspects.findAspect(k3, k4) != 4) continue;
                if (chart.aspects.findAspect(k1, k4) != 2) continue;
                if (chart.aspects.findAspect(k1, k3) != 2) continue;
                String r1 = formatAspectLabel(k1, k2, 6, notation),
                       r2 = formatAspectLabel(k2, k3, 4, notation),
                       r3 = formatAspectLabel(k2, k4, 4, notation),
                       r4 = formatAspectLabel(k3, k4, 4, notation),
                       r5 = formatAspectLabel(k1, k3, 2, notation),
                       r6 = formatAspectLabel(k1, k4, 2, notation);
                StringBuilder ker = new StringBuilder();
                ker.append("<li>FIGURE DU CERF-VOLANT<ul class='cfg'>");
                if (notation == 1) {
                    ker.append("<li class='astro3'>").append(r1).append("</li>")
                       .append("<li class='astro3'>").append(r2).append("</li>")
                       .append("<li class='astro3'>").append(r3).append("</li>")
                       .append("<li class='astro3'>").append(r4).append("</li>")
                       .append("<li class='astro3'>").append(r5).append("</li>")
                       .append("<li class='astro3'>").append(r6).append("</li>");
                } else {
                    ker.append("<li>").append(r1).append("</li>")
                       .append("<li>").append(r2).append("</li>")
                       .append("<li>").append(r3).append("</li>")
                       .append("<li>").append(r4).append("</li>")
                       .append("<li>").append(r5).append("</li>")
                       .append("<li>").append(r6).append("</li>");
                }
                ker.append("</ul></li>");
                html.append(ker.toString());
                figureCount++;
            }
        }

        // ── FIGURE DU TRAPEZE ─────────────────────────────────────────
        for (int t1 = 0; t1 <= 11; t1++)
        for (int t2 = t1 + 1; t2 <= 12; t2++) {
            // The trapèze needs t1–t2 sextile, t2–t3 square, t3–t4 trine and t1–t4 square, with
            // the diagonals t1–t3 and t2–t4 both coded 5.
            if (chart.aspects.findAspect(t1, t2) != 2) continue;
            for (int t3 = t2 + 1; t3 <= 13; t3++)
            for (int t4 = t3 + 1; t4 <= 14; t4++) {
                if (chart.aspects.findAspect(t2, t3) != 3) continue;
                if (chart.aspects.findAspect(t3, t4) != 4) continue;
                if (chart.aspects.findAspect(t1, t4) != 3) continue;
                if (chart.aspects.findAspect(t1, t3) != 5) continue;
                if (chart.aspects.findAspect(t2, t4) != 5) continue;
                String tr1 = formatAspectLabel(t1, t2, 2, notation),
                       tr2 = formatAspectLabel(t2, t3, 3, notation),
                       tr3 = formatAspectLabel(t3, t4, 4, notation),
                       tr4 = formatAspectLabel(t1, t4, 3, notation),
                       tr5 = formatAspectLabel(t1, t3, 5, notation),
                       tr6 = formatAspectLabel(t2, t4, 5, notation);
                StringBuilder trap = new StringBuilder();
                trap.append("<li>FIGURE DU TRAPEZE<ul class='cfg'>");
                if (notation == 1) {
                    trap.append("<li class='astro3'>").append(tr1).append("</li>")
                        .append("<li class='astro3'>").append(tr2).append("</li>")
                        .append("<li class='astro3'>").append(tr3).append("</li>")
                        .append("<li class='astro3'>").append(tr4).append("</li>")
                        .append("<li class='astro3'>").append(tr5).append("</li>")
                        .append("<li class='astro3'>").append(tr6).append("</li>");
                } else {
                    trap.append("<li>").append(tr1).append("</li>")
                        .append("<li>").append(tr2).append("</li>")
                        .append("<li>").append(tr3).append("</li>")
                        .append("<li>").append(tr4).append("</li>")
                        .append("<li>").append(tr5).append("</li>")
                        .append("<li>").append(tr6).append("</li>");
                }
                trap.append("</ul></li>");
                html.append(trap.toString());
                figureCount++;
            }
        }

        // ── GRANDS TRIGONES ───────────────────────────────────────────
        // Le troisième point s'arrête à l'Ascendant (13).
        for (int e1 = 0; e1 <= 12; e1++)
        for (int e2 = e1 + 1; e2 <= 13; e2++)
        for (int e3 = e2 + 1; e3 <= 13; e3++) {
            // The three sides must all be trines (code 4), and each test exits as soon as one pair
            // fails.
            if (chart.aspects.findAspect(e1, e2) != 4) continue;
            if (chart.aspects.findAspect(e2, e3) != 4) continue;
            if (chart.aspects.findAspect(e3, e1) != 4) continue;
            String elementLabel;
            // The single-element tests use isFire and the other predicates, which read
            // chart.cuspSigns for the Ascendant. The mixed fallback uses getElement, which reads
            // the Ascendant's longitude from chart.cusps instead. The four same-element branches
            // differ only in their title.
            if (isFire(e1) && isFire(e2) && isFire(e3)) {
                elementLabel = "<li>GRAND TRIGONE EN SIGNE DE FEU";
                if (notation == 1) {
                    elementLabel += "<ul class='cfg'><li class='astro3'>"
                        + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                } else {
                    elementLabel += "<ul class='cfg'><li>" + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                }
            } else if (isEarth(e1) && isEarth(e2) && isEarth(e3)) {
                elementLabel = "<li>GRAND TRIGONE EN SIGNE DE TERRE";
                if (notation == 1) {
                    elementLabel += "<ul class='cfg'><li class='astro3'>"
                        + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                } else {
                    elementLabel += "<ul class='cfg'><li>" + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                }
            } else if (isAir(e1) && isAir(e2) && isAir(e3)) {
                elementLabel = "<li>GRAND TRIGONE EN SIGNE D'AIR";
                if (notation == 1) {
                    elementLabel += "<ul class='cfg'><li class='astro3'>"
                        + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                } else {
                    elementLabel += "<ul class='cfg'><li>" + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                }
            } else if (isWater(e1) && isWater(e2) && isWater(e3)) {
                elementLabel = "<li>GRAND TRIGONE EN SIGNE D'EAU";
                if (notation == 1) {
                    elementLabel += "<ul class='cfg'><li class='astro3'>"
                        + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                } else {
                    elementLabel += "<ul class='cfg'><li>" + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                }
            } else {
                // Mixed elements are named point by point in index order, for example "(FEU, AIR,
                // EAU)".
                elementLabel = "<li>GRAND TRIGONE (" + getElement(e1) + ", " + getElement(e2)
                    + ", " + getElement(e3) + ")";
                if (notation == 1) {
                    elementLabel += "<ul class='cfg'><li class='astro3'>"
                        + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                } else {
                    elementLabel += "<ul class='cfg'><li>" + formatAspectLabel(e1, e2, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e2, e3, 4, notation) + "</li>"
                        + "<li>" + formatAspectLabel(e3, e1, 4, notation) + "</li></ul></li>";
                }
            }
            // Each branch has already closed both the inner <ul> and the outer <li>, so the item
            // is appended as is.
            html.append(elementLabel);
            figureCount++;
        }

        // ── YOD ───────────────────────────────────────────────────────
        int[] lastYod = null;
        for (int y1 = 0; y1 <= 12; y1++)
        for (int y2 = y1 + 1; y2 <= 13; y2++)
        for (int y3 = y2 + 1; y3 <= 14; y3++) {
            // yodFigure returns only the sub-list with its apex line, or null, so the title is
            // written here.
            String yodStr = yodFigure(y1, y2, y3, notation);
            if (yodStr == null) continue;
            // lastYod holds only the last accepted yod. The array is allocated once and then
            // overwritten in place.
            if (lastYod != null && matchesFigure(lastYod, 3, y1, y2, y3, -1)) continue;
            if (lastYod == null) lastYod = new int[3];
            lastYod[0] = y1; lastYod[1] = y2; lastYod[2] = y3;
            // The opening <li> and title come from this line, and the rest of the item comes from
            // yodStr.
            html.append("<li>YOD (2 quinconces + 1 sextile)").append(yodStr);
            figureCount++;
        }

        // ── PETIT/GRAND DOIGT DE DIEU ─────────────────────────────────
        for (int pg1 = 0; pg1 <= 12; pg1++)
        for (int pg2 = pg1 + 1; pg2 <= 13; pg2++)
        for (int pg3 = pg2 + 1; pg3 <= 14; pg3++) {
            // One builder needs two code 8 pairs and one code 9 pair, and the other needs the
            // reverse. findAspect gives one code per pair, so at most one of the two can match a
            // given triple.
            String quint = buildQuintileFigure(pg1, pg2, pg3, notation);
            if (quint != null) {
                // As with the yod, the builder supplies only the sub-list, so the title is
                // prefixed here.
                html.append("<li>PETIT DOIGT DE DIEU (2 quintiles + 1 biquintile)").append(quint);
                figureCount++;
            }
            String biquint = buildBiQuintileFigure(pg1, pg2, pg3, notation);
            if (biquint != null) {
                html.append("<li>GRAND DOIGT DE DIEU (2 bi-quintiles + 1 quintile)").append(biquint);
                figureCount++;
            }
        }

        // ── PETIT TRIANGLE-SEXTILE ────────────────────────────────────
        for (int s1 = 0; s1 < 13; s1++)
        for (int s2 = s1 + 1; s2 <= 14; s2++) {
            // s1 stops at 12, but s2 can reach 14, so the Milieu du Ciel can sit at one end of the
            // sextile.
            if (chart.aspects.findAspect(s1, s2) == 2) {
                // findSextileApex returns the lowest index below 14 that is code 10 to both ends.
                // Only one triangle is listed per sextile pair, even when several points qualify.
                int s3 = findSextileApex(s1, s2);
                if (s3 < 0) continue;
                StringBuilder sextile = new StringBuilder();
                if (notation == 1) {
                    sextile.append("<li>PETIT TRIANGLE-SEXTILE (1 sextile + 2 demi-sextiles) :<ul class='cfg'>");
                    // Notation 1 writes bare point glyphs joined by fixed separator characters,
                    // with no degrees, instead of calling formatAspectLabel.
                    sextile.append("<li class='astro3'>").append("abcdefghijklmMO".charAt(s1)).append(" s ").append("abcdefghijklmMO".charAt(s2)).append("</li>");
                    sextile.append("<li class='astro3'>").append("abcdefghijklmMO".charAt(s1)).append(" { ").append("abcdefghijklmMO".charAt(s3)).append("</li>");
                    sextile.append("<li class='astro3'>").append("abcdefghijklmMO".charAt(s2)).append(" { ").append("abcdefghijklmMO".charAt(s3));
                } else {
                    sextile.append("<li>PETIT TRIANGLE-SEXTILE (1 sextile + 2 demi-sextiles) :<ul class='cfg'>");
                    // Text mode names the aspects with literal French words rather than
                    // aspectNames entries.
                    sextile.append("<li>Sextile entre ").append(planetNames[s1]).append(" et ").append(planetNames[s2]).append("</li>");
                    sextile.append("<li>Demi-sextile entre ").append(planetNames[s1]).append(" et ").append(planetNames[s3]).append("</li>");
                    sextile.append("<li>Demi-sextile entre ").append(planetNames[s2]).append(" et ").append(planetNames[s3]);
                }
                // This closes the last item, which both branches left open, then the sub-list and
                // the figure.
                sextile.append("</li></ul></li>");
                html.append(sextile.toString());
                figureCount++;
            }
        }

        // ── PETIT TRIANGLE-CARRÉ ──────────────────────────────────────
        for (int sq1 = 0; sq1 < 13; sq1++)
        for (int sq2 = sq1 + 1; sq2 <= 14; sq2++) {
            // The base pair must be a square (code 3). The apex must then be code 11 to both ends,
            // which the method comment calls demi-carré.
            if (chart.aspects.findAspect(sq1, sq2) == 3) {
                // findQuincunxApex uses the same upward scan as findSextileApex but tests code 11,
                // so index 14 is never the apex here either.
                int sq3 = findQuincunxApex(sq1, sq2);
                if (sq3 < 0) continue;
                if (notation == 1) {
                    html.append("<li>PETIT TRIANGLE-CARRÉ (1 carré + 2 demi-carrés) :").append("<ul class='cfg'>");
                    html.append("<li class='astro3'>").append(formatAspectLabel(sq1, sq2, 3, notation)).append("</li>");
                    html.append("<li class='astro3'>").append(formatAspectLabel(sq1, sq3, 11, notation)).append("</li>");
                    html.append("<li class='astro3'>").append(formatAspectLabel(sq2, sq3, 11, notation)).append("</li>");
                    // The apex line shows only the point glyph, with no degree or sign.
                    html.append("<li>APEX ➼ <span class='astro3'>").append("abcdefghijklmMO".charAt(sq3)).append("</span></li>");
                } else {
                    html.append("<li>PETIT TRIANGLE-CARRÉ (1 carré + 2 demi-carrés) :<ul class='cfg'><li>");
                    html.append("Carré entre ").append(planetNames[sq1]).append(" et ").append(planetNames[sq2]).append("</li>");
                    html.append("<li>Demi-carré entre ").append(planetNames[sq1]).append(" et ").append(planetNames[sq3]).append("</li>");
                    html.append("<li>Demi-carré entre ").append(planetNames[sq2]).append(" et ").append(planetNames[sq3]).append("</li>");
                    html.append("<li>APEX ➼ ").append(planetNames[sq3]).append("</li>");
                }
                // Both branches leave the sub-list open, and this closes it together with the
                // figure item.
                html.append("</ul></li>");
                figureCount++;
            }
        }

        // The message is written only when no section appended anything.
        if (figureCount == 0)
            html.append("<li>Aucune figure géométrique remarquable.</li>");

        // Ferme la table HTML et enregistre
        figuresHtml = html.toString() + "</ul>"
            + "</td></tr></table></td></tr></table>";

        // true means figuresHtml now holds a fresh fragment, including the case where no figure
        // was found.
        return true;
    }

    // ─────────────────────────────────────────────────────────────────
    // Constructions de figures spécialisées
    // ─────────────────────────────────────────────────────────────────

    /** Construit le texte d'une figure Carré-en-T. */
    public final String buildSquareT(int a, int b, int c, int notation) {
        // carré (a,b), carré (b,c), opposition (a,c) : sommet b
        if (chart.aspects.findAspect(a, b) == 3 && chart.aspects.findAspect(b, c) == 3
         && chart.aspects.findAspect(a, c) == 6) {
            // First arrangement: a–b and b–c are squares and a–c is the opposition, so b is the
            // apex. In notation 1 the apex line shows its glyph.
            if (notation == 1)
                return "<li>CARRÉ EN T<ul class='cfg'><li class='astro3'>"
                    + formatAspectLabel(a, b, 3, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(b, c, 3, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(a, c, 6, notation) + "</li>"
                    + "<li>APEX ➼ <span class='astro3'>" + "abcdefghijklmMO".charAt(b) + "</span></li></ul></li>";
            // Text mode uses aspectNames[2] and aspectNames[5], the same entries formatAspectLabel
            // reads for codes 3 and 6. It names the points without degrees.
            return "<li>CARRÉ EN T<ul class='cfg'><li>" + planetNames[a] + " " + aspectNames[2] + " " + planetNames[b]
                + "<li>" + planetNames[b] + " " + aspectNames[2] + " " + planetNames[c]
                + "<li>" + planetNames[a] + " " + aspectNames[5] + " " + planetNames[c]
                + "<li>SOMMET DU CARRÉ EN T ➼ " + planetNames[b] + "</li></ul></li>";
        }
        // carré (a,b), opposition (b,c), carré (a,c) : sommet a
        if (chart.aspects.findAspect(a, b) == 3 && chart.aspects.findAspect(b, c) == 6
         && chart.aspects.findAspect(a, c) == 3) {
            // Second arrangement: a squares both b and c, and b–c is the opposition, so a is the
            // apex.
            if (notation == 1)
                return "<li>CARRÉ EN T<ul class='cfg'><li class='astro3'>"
                    + formatAspectLabel(a, b, 3, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(b, c, 6, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(a, c, 3, notation) + "</li>"
                    + "<li>APEX ➼ <span class='astro3'>" + "abcdefghijklmMO".charAt(a) + "</span></li></ul></li>";
            // The lines list the two squares from a first, then the b–c opposition.
            return "<li>CARRÉ EN T<ul class='cfg'><li>" + planetNames[a] + " " + aspectNames[2] + " " + planetNames[b]
                + "<li>" + planetNames[a] + " " + aspectNames[2] + " " + planetNames[c]
                + "<li>" + planetNames[b] + " " + aspectNames[5] + " " + planetNames[c]
                + "<li>SOMMET DU CARRÉ EN T ➼ " + planetNames[a] + "</li></ul></li>";
        }
        // opposition (a,b), carré (b,c), carré (a,c) : sommet c
        if (chart.aspects.findAspect(a, b) == 6 && chart.aspects.findAspect(b, c) == 3
         && chart.aspects.findAspect(a, c) == 3) {
            // Third arrangement: the opposition is a–b and both square c, so c is the apex.
            if (notation == 1)
                return "<li>CARRÉ EN T<ul class='cfg'><li class='astro3'>"
                    + formatAspectLabel(a, b, 6, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(b, c, 3, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(a, c, 3, notation) + "</li>"
                    + "<li>APEX ➼ <span class='astro3'>" + "abcdefghijklmMO".charAt(c) + "</span></li></ul></li>";
            // The squares are listed as a–c and b–c, then the a–b opposition.
            return "<li>CARRÉ EN T<ul class='cfg'><li>" + planetNames[a] + " " + aspectNames[2] + " " + planetNames[c]
                + "<li>" + planetNames[b] + " " + aspectNames[2] + " " + planetNames[c]
                + "<li>" + planetNames[a] + " " + aspectNames[5] + " " + planetNames[b]
                + "<li>SOMMET DU CARRÉ EN T ➼ " + planetNames[c] + "</li></ul></li>";
        }
        // null tells buildFigures to skip the triple. The first matching arrangement wins, but
        // with one code per pair only one can match.
        return null;
    }

    /** Petit doigt de Dieu : 2 quintiles + 1 biquintile (ou variantes). */
    public final String buildQuintileFigure(int a, int b, int c, int notation) {
        // The three codes are read once and reused. Both notation branches test the same three
        // patterns and differ only in their output.
        int asp12 = chart.aspects.findAspect(a, b),
            asp23 = chart.aspects.findAspect(b, c),
            asp13 = chart.aspects.findAspect(a, c);
        if (notation == 1) {
            // Here a is quintile (code 8) to both b and c, and b–c is bi-quintile (code 9), so a
            // is the apex.
            if (asp12 == 8 && asp23 == 9 && asp13 == 8)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 8, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(b, c, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(a, c, 8, notation) + "</li><li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(a) + "</b></li></ul>";
            // Here c is quintile to both a and b, and a–b is bi-quintile, so c is the apex.
            if (asp12 == 9 && asp13 == 8 && asp23 == 8)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(a, c, 8, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(b, c, 8, notation) + "</li><li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(c) + "</b></li></ul>";
            // Here b is quintile to both a and c, and a–c is bi-quintile, so b is the apex.
            if (asp13 == 9 && asp23 == 8 && asp12 == 8)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, c, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(b, c, 8, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(a, b, 8, notation) + "</li><li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(b) + "</b></li></ul>";
        } else {
            // These are the same three tests as above, written as French text with point names
            // only.
            if (asp12 == 8 && asp23 == 9 && asp13 == 8)
                return "<ul class='cfg'><li>" + planetNames[a] + " quintile " + planetNames[b]
                    + "</li><li>" + planetNames[b] + " bi-quintile " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " quintile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[a] + "</b></li></ul>";
            if (asp12 == 9 && asp13 == 8 && asp23 == 8)
                return "<ul class='cfg'><li>" + planetNames[a] + " bi-quintile " + planetNames[b]
                    + "</li><li>" + planetNames[a] + " quintile " + planetNames[c]
                    + "</li><li>" + planetNames[b] + " quintile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[c] + "</b></li></ul>";
            if (asp13 == 9 && asp23 == 8 && asp12 == 8)
                return "<ul class='cfg'><li>" + planetNames[a] + " bi-quintile " + planetNames[c]
                    + "</li><li>" + planetNames[b] + " quintile " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " quintile " + planetNames[b]
                    + "</li><li>APEX ➼ <b>" + planetNames[b] + "</b></li></ul>";
        }
        // null when no point is quintile to both others, or when the pair between them is not code
        // 9.
        return null;
    }

    /** Grand doigt de Dieu : 2 bi-quintiles + 1 quintile (ou variantes). */
    public final String buildBiQuintileFigure(int a, int b, int c, int notation) {
        // This mirrors buildQuintileFigure: the apex is the point that is bi-quintile (code 9) to
        // both others, and the remaining pair must be quintile (code 8).
        int asp12 = chart.aspects.findAspect(a, b),
            asp23 = chart.aspects.findAspect(b, c),
            asp13 = chart.aspects.findAspect(a, c);
        if (notation == 1) {
            // Here a–c and b–c are code 9 and a–b is code 8, so c is the apex.
            if (asp12 == 8 && asp23 == 9 && asp13 == 9)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 8, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(b, c, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(a, c, 9, notation) + "</li><li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(c) + "</b></li></ul>";
            // Here a–b and b–c are code 9 and a–c is code 8, so b is the apex.
            if (asp12 == 9 && asp23 == 9 && asp13 == 8)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(b, c, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(a, c, 8, notation) + "</li><li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(b) + "</b></li></ul>";
            // Here a–b and a–c are code 9 and b–c is code 8, so a is the apex.
            if (asp12 == 9 && asp23 == 8 && asp13 == 9)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 9, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(b, c, 8, notation) + "</li><li class='astro3'>"
                    + formatAspectLabel(a, c, 9, notation) + "</li><li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(a) + "</b></li></ul>";
        } else {
            // These are the same three tests in text form, with the apex named in bold.
            if (asp12 == 8 && asp23 == 9 && asp13 == 9)
                return "<ul class='cfg'><li>" + planetNames[a] + " quintile " + planetNames[b]
                    + "</li><li>" + planetNames[b] + " bi-quintile " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " bi-quintile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[c] + "</b></li></ul>";
            if (asp12 == 9 && asp23 == 9 && asp13 == 8)
                return "<ul class='cfg'><li>" + planetNames[a] + " bi-quintile " + planetNames[b]
                    + "</li><li>" + planetNames[b] + " bi-quintile " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " quintile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[b] + "</b></li></ul>";
            if (asp12 == 9 && asp23 == 8 && asp13 == 9)
                return "<ul class='cfg'><li>" + planetNames[a] + " bi-quintile " + planetNames[b]
                    + "</li><li>" + planetNames[b] + " quintile " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " bi-quintile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[a] + "</b></li></ul>";
        }
        // null when no point is code 9 to both others.
        return null;
    }

    /** YOD : 2 quinconces + 1 sextile. */
    public final String yodFigure(int a, int b, int c, int notation) {
        // The apex is the point that is quinconce (code 5) to both others, and those two must be
        // sextile (code 2). Each test calls findAspect again rather than caching the codes.
        if (notation == 1) {
            // Here a–b and b–c are quinconces and a–c is the sextile, so b is the apex.
            if (chart.aspects.findAspect(a, b) == 5 && chart.aspects.findAspect(b, c) == 5
             && chart.aspects.findAspect(a, c) == 2)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 5, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(b, c, 5, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(a, c, 2, notation) + "</li>"
                    + "<li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(b) + "</b></li></ul>";
            // Here a–b and a–c are quinconces and b–c is the sextile, so a is the apex.
            if (chart.aspects.findAspect(a, b) == 5 && chart.aspects.findAspect(a, c) == 5
             && chart.aspects.findAspect(b, c) == 2)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, b, 5, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(a, c, 5, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(b, c, 2, notation) + "</li>"
                    + "<li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(a) + "</b></li></ul>";
            // Here a–c and b–c are quinconces and a–b is the sextile, so c is the apex.
            if (chart.aspects.findAspect(a, c) == 5 && chart.aspects.findAspect(b, c) == 5
             && chart.aspects.findAspect(a, b) == 2)
                return "<ul class='cfg'><li class='astro3'>" + formatAspectLabel(a, c, 5, notation) + "</li>"
                    + "<li class='astro3'>" + formatAspectLabel(b, c, 5, notation) + "</li>"
                        + "<li class='astro3'>" + formatAspectLabel(a, b, 2, notation) + "</li>"
                    + "<li>APEX ➼ <b class='astro3'>" + "abcdefghijklmMO".charAt(c) + "</b></li></ul>";
        } else {
            // These are the same three tests in text form.
            if (chart.aspects.findAspect(a, b) == 5 && chart.aspects.findAspect(b, c) == 5
             && chart.aspects.findAspect(a, c) == 2)
                return "<ul class='cfg'><li>" + planetNames[a] + " quinconce " + planetNames[b]
                    + "</li><li>" + planetNames[b] + " quinconce " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " sextile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[b] + "</b></li></ul>";
            if (chart.aspects.findAspect(a, b) == 5 && chart.aspects.findAspect(a, c) == 5
             && chart.aspects.findAspect(b, c) == 2)
                return "<ul class='cfg'><li>" + planetNames[a] + " quinconce " + planetNames[b]
                    + "</li><li>" + planetNames[a] + " quinconce " + planetNames[c]
                    + "</li><li>" + planetNames[b] + " sextile " + planetNames[c]
                    + "</li><li>APEX ➼ <b>" + planetNames[a] + "</b></li></ul>";
            if (chart.aspects.findAspect(a, c) == 5 && chart.aspects.findAspect(b, c) == 5
             && chart.aspects.findAspect(a, b) == 2)
                return "<ul class='cfg'><li>" + planetNames[a] + " quinconce " + planetNames[c]
                    + "</li><li>" + planetNames[b] + " quinconce " + planetNames[c]
                    + "</li><li>" + planetNames[a] + " sextile " + planetNames[b]
                    + "</li><li>APEX ➼ <b>" + planetNames[c] + "</b></li></ul>";
        }
        // null when no point of the triple is quinconce to both others.
        return null;
    }

    /** Trouve le sommet d'un petit triangle-sextile (aspect 10 = demi-sextile). */
    public final int findSextileApex(int a, int b) {
        // The scan runs upward and stops at the first match, and k < 14 keeps the Milieu du Ciel
        // (14) out of the search. For example, if points 3 and 7 both qualify, 3 is returned.
        for (int k = 0; k < 14; k++) {
            // The base points are excluded, so a point is never its own apex.
            if (k != a && k != b
             && chart.aspects.findAspect(a, k) == 10
             && chart.aspects.findAspect(b, k) == 10) return k;
        }
        // -1 means no apex, and the caller skips the pair when the result is negative.
        return -1;
    }

    /** Trouve le sommet d'un petit triangle-carré (aspect 11 = demi-carré). */
    public final int findQuincunxApex(int a, int b) {
        // The same upward scan tests code 11 (demi-carré in the method comment) to both base
        // points. Index 14 is again never returned, and the lowest qualifying index wins.
        for (int k = 0; k < 14; k++) {
            if (k != a && k != b
             && chart.aspects.findAspect(a, k) == 11
             && chart.aspects.findAspect(b, k) == 11) return k;
        }
        // -1 means no apex, and buildFigures then skips the square pair.
        return -1;
    }

    // ─────────────────────────────────────────────────────────────────
    // Utilitaires de la section
    // ─────────────────────────────────────────────────────────────────

    public final boolean isGrandCarre(int a, int b, int c, int d) {
        // The arguments are read as a cycle a→b→c→d→a with squares on each side and oppositions on
        // the diagonals a–c and b–d. The result depends on argument order, so the caller tries
        // three orders.
        return chart.aspects.findAspect(a, b) == 3 && chart.aspects.findAspect(b, c) == 3
            && chart.aspects.findAspect(c, d) == 3 && chart.aspects.findAspect(d, a) == 3
            && chart.aspects.findAspect(a, c) == 6 && chart.aspects.findAspect(b, d) == 6;
    }

    /** Vérifie si deux figures contiennent les mêmes planètes impliquées. */
    public static boolean matchesFigure(int[] fig1, int count1, int i, int j, int k, int l) {
        // count2 is the number of real indices given, assuming -1 appears only in the trailing
        // positions. For example, (2, 5, -1, -1) gives 4, then 3, then 2.
        int count2 = (l == -1) ? 3 : 4;
        if (k == -1) count2--;
        if (j == -1) count2--;
        // A -1 argument matches no entry, because point indices are never negative.
        int common = 0;
        // Only the first count1 entries of fig1 are scanned, so a 3-element array can be passed
        // with count1 3.
        for (int m = 0; m < count1; m++) {
            if (fig1[m] == i || fig1[m] == j || fig1[m] == k || fig1[m] == l)
                common++;
        }
        // With distinct values this is true when every given index appears in fig1. For example,
        // fig1 {1,4,7,10} with (1,4,7,-1) gives count2 3 and common 3, so true, while (1,4,8,-1)
        // gives common 2, so false.
        return count2 == common;
    }

    /** Returns "FEU", "TERRE", "AIR" or "EAU" for planet/angle index. */
    public final String getElement(int idx) {
        // The Midheaven reads chart.cusps[9], the Ascendant reads chart.cusps[0], and every other
        // point reads chart.positions.
        double pos = (idx == 14) ? chart.cusps[9]
                : (idx == 13) ? chart.cusps[0]
                : chart.positions[idx];
        // The cast truncates. A longitude of 48.5 gives 1.616, so sign index 1 and "TERRE".
        int signIdx = (int)(pos / 30);
        if (signIdx == 0 || signIdx == 4  || signIdx == 8)  return "FEU";
        if (signIdx == 1 || signIdx == 5  || signIdx == 9)  return "TERRE";
        if (signIdx == 2 || signIdx == 6  || signIdx == 10) return "AIR";
        // This fallback covers 3, 7 and 11, and also any index outside 0..11, which is also
        // reported as "EAU".
        return "EAU";
    }

    /** Returns modality 0=cardinal, 1=fixed, 2=mutable for planet/angle index. */
    public final int getModality(int idx) {
        // The longitude sources are the same as in getElement and formatDegree.
        double pos;
        if (idx == 14)      pos = chart.cusps[9];    // Mid-Heaven
        else if (idx == 13) pos = chart.cusps[0];    // Ascendant
        else                pos = chart.positions[idx];
        // Truncation as in getElement. For example, a longitude of 100 gives sign index 3, so 0
        // (cardinal).
        int signIdx = (int)(pos / 30);
        // The cardinal signs are indices 0, 3, 6 and 9, which are spaced three apart.
        if (signIdx == 0 || signIdx == 3 || signIdx == 6 || signIdx == 9)  return 0;
        // The fixed signs are indices 1, 4, 7 and 10.
        if (signIdx == 1 || signIdx == 4 || signIdx == 7 || signIdx == 10) return 1;
        // The fallback 2 covers 2, 5, 8 and 11, and any out-of-range index. The grand carré code
        // depends on the result staying within 0..2.
        return 2;
    }

    public final boolean isAir(int idx) {
        // For 13 and 14 the sign index is taken as stored in chart.cuspSigns[0] and [9]. Other
        // points derive it from their longitude divided by 30. isWater, isFire and isEarth repeat
        // the same lookup.
        int s = (idx == 14) ? chart.cuspSigns[9]
              : (idx == 13) ? chart.cuspSigns[0]
              : (int)(chart.positions[idx] / 30);
        // The air sign indices are 2, 6 and 10, the same set getElement maps to "AIR".
        return s == 2 || s == 6 || s == 10;
    }

    /**
     * The sign index is taken as in isAir.
     */
    public final boolean isWater(int idx) {
        int s = (idx == 14) ? chart.cuspSigns[9]
              : (idx == 13) ? chart.cuspSigns[0]
              : (int)(chart.positions[idx] / 30);
        // The water sign indices are 3, 7 and 11. Unlike getElement, an out-of-range index gives
        // false here.
        return s == 3 || s == 7 || s == 11;
    }

    /**
     * The sign index is taken as in isAir.
     */
    public final boolean isFire(int idx) {
        int s = (idx == 14) ? chart.cuspSigns[9]
              : (idx == 13) ? chart.cuspSigns[0]
              : (int)(chart.positions[idx] / 30);
        // The fire sign indices are 0, 4 and 8.
        return s == 0 || s == 4 || s == 8;
    }

    /**
     * The sign index is taken as in isAir.
     */
    public final boolean isEarth(int idx) {
        int s = (idx == 14) ? chart.cuspSigns[9]
              : (idx == 13) ? chart.cuspSigns[0]
              : (int)(chart.positions[idx] / 30);
        // The earth sign indices are 1, 5 and 9.
        return s == 1 || s == 5 || s == 9;
    }

    // ─────────────────────────────────────────────────────────────────
    // Formatage
    // ─────────────────────────────────────────────────────────────────

    /**
     * Formate un aspect entre deux points pour l'affichage dans les figures :
     * symboles (police astro3) si notation vaut 1, texte sinon.
     */
    public final String formatAspectLabel(int p1, int p2, int aspect, int notation) {
        // Notation 1 places one character from the aspect glyph string at index aspect - 1 between
        // two degree strings. The string has 13 characters, so codes 1..13 are accepted. The
        // &nbsp; separators keep the three parts on one line.
        if (notation == 1) {
            return formatDegree(p1, notation)
                 + "&nbsp;" + "rstuvwxyz{|}x".charAt(aspect - 1)
                 + "&nbsp;" + formatDegree(p2, notation);
        }
        // Text mode reads aspectNames[aspect - 1]. For example, code 3 reads element 2, the same
        // entry buildSquareT uses for its squares.
        return formatDegree(p1, notation) + " "
             + aspectNames[aspect - 1]
             + " " + formatDegree(p2, notation);
    }

    /**
     * Formate la position d'un point pour l'affichage.
     * notation 1 : glyphe, degré, minutes et glyphe du signe
     * autre valeur : "le Soleil (18°32' Bélier)"
     */
    public final String formatDegree(int idx, int notation) {
        // pos is a longitude in degrees. Points 13 and 14 read chart.cusps and the others read
        // chart.positions. Example: pos 48.5 gives deg 48, degRel 18, sign 1 and min 30, so the
        // text reads "18°30' Taureau". pos must stay in [0, 360) so that sign stays within 0..11
        // for signNames.
        double pos = (idx == 14) ? chart.cusps[9]
                   : (idx == 13) ? chart.cusps[0]
                   : chart.positions[idx];
        // deg truncates toward zero, and degRel keeps the degree within the sign. For example,
        // 48.5 gives 48, then 18.
        int deg    = (int) pos;
        int degRel = deg % 30;
        // sign is used directly as an index into signNames and the sign glyph string.
        int sign   = (int)(pos / 30);
        // Minutes are truncated, not rounded. For example, 10.999 gives 59 and never reaches 60.
        int min    = (int) ((pos - Math.floor(pos)) * 60);
        // Notation 1 writes the point glyph, the degree and minutes, then the sign glyph.
        if (notation == 1) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale. %2d pads degrees
            // with a space (5 gives " 5"), and %02d pads minutes with a zero (5 gives "05").
            return String.format(Locale.ENGLISH,
                "%s&nbsp;%2d°%02d'&nbsp;%s",
                "abcdefghijklmMO".charAt(idx), degRel, min,
                "ABCDEFGHIJKLM".charAt(sign));
        }
        // Text mode yields, for example, "le Soleil (18°32' Bélier)", using the same degree and
        // minute fields as the glyph form.
        return String.format(Locale.ENGLISH,
            "%s (%2d°%02d' %s)", planetNames[idx], degRel, min, signNames[sign]);
    }
}
