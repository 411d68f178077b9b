/*
 * Runs on the main thread and turns a progress code into status text: codes below 12 index
 * planetNames, codes from 100000 carry a percentage offset by 100000, and any other code is shown
 * as a month number offset by 1000.
 */
package directions;

import java.util.Locale;

public final class ProgressUpdater implements Runnable {
    public final Integer code;
    public final DirectionCalculator calculator;

    public ProgressUpdater(DirectionCalculator calculator, Integer code) {
        this.code = code;
        this.calculator = calculator;
    }

    @Override public final void run() {
        String text;
        if (code<12) {
            text = String.format(Locale.ENGLISH, "Calcul des directions de %s ...", calculator.planetNames[code]);
        }
        else if (code>=100000) {
            // evite le rafraichissement si on en est toujours au meme pourcentage
            if ((code - 100000) == calculator.lastPercent) return;
            text = String.format(Locale.ENGLISH,"Organisation des données - %d%% ...", code - 100000);
            calculator.lastPercent = code - 100000;
        }
        else {
            // For example, code 1003 is shown as month #3.
            text = String.format(Locale.ENGLISH, "Calcul des directions du mois #%d ...", code - 1000);
        }

        calculator.statusView.setText(text);
    }

}
