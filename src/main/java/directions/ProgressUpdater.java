package directions;

import java.util.Locale;

public final class ProgressUpdater implements Runnable {
    public final Integer value;
    public final DirectionCalculator calc;

    public ProgressUpdater(DirectionCalculator calculator, Integer value) {
        this.value = value;
        this.calc = calculator;
    }

    /**
     * Runs on the main looper, posted by postProgress, because statusView may only be changed from
     * the UI thread.
     */
    @Override public final void run() {
        DirectionCalculator tmp = this.calc;
        Integer v = this.value;

        String text;
        // Codes below 12 are planet indexes, 100000 and up carry a percent (100042 shows 42%), and
        // anything else is a month number plus 1000.
        if (v<12) {
            text = String.format(Locale.ENGLISH, "Calcul des directions de %s ...", tmp.planetNames[v]);
        }
        else if (v>=100000) {
            // evite le rafraichissement si on en est toujours au meme pourcentage
            if ((v - 100000) == tmp.lastPercent) return;
            text = String.format(Locale.ENGLISH,"Organisation des données - %d%% ...", v - 100000);
            tmp.lastPercent = (long) (v - 100000);
        }
        else {
            text = String.format(Locale.ENGLISH, "Calcul des directions du mois #%d ...", v - 1000);
        }

        tmp.statusView.setText(text);
    }

}
