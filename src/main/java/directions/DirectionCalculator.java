/*
 * Runs as a named background HandlerThread that holds localized name arrays, a list of encoded
 * entries and progress state. aspectCode classifies the angular gap between two longitudes into a
 * numeric aspect code, and isFreeSlot checks whether a mover:target:aspect key already appears
 * among entries within five steps. formatDegrees renders a longitude as degrees, minutes and sign
 * name. postProgress hands codes to ProgressUpdater on the main thread, which reads planetNames
 * and statusView and reads and writes lastPercent.
 */
package directions;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.MessageSink;
import app.listeners.ChartData;

import online.dalvalor.atelier.R;

public final class DirectionCalculator  extends HandlerThread {


    public final String[] planetNames;
    public final String[] monthNames;
    public final String[] aspectNames;
    public final String[] signNames;
    public String reportHtml;
    public final MessageSink<String> resultSink;
    public final TextView statusView;
    /**
     * Set to 84 (12 * 7) in the constructor and not changed afterwards.
     */
    public final int totalSteps;
    public int entryCount;
    /**
     * Last percentage shown by ProgressUpdater for codes of 100000 and up; it is read and written
     * on the main thread so that the same percentage is not redrawn.
     */
    public long lastPercent;
    public final ChartData chart;
    public boolean finished;

	/**
	 * Each string must hold a 5-digit step at indices 0..4, one separator character at index 5,
	 * and the key from index 6, because isFreeSlot reads exactly those positions.
	 */
	public final ArrayList<String> entries;

    public final int[] angleCusps = {0, 3, 6, 9};
    /**
     * Any parse failure returns 0, including null, blank or out-of-range text, so a real "0"
     * cannot be told apart from bad input.
     */
    public static int parseIntSafe(String v) {
        try {
            return Integer.parseInt(v);
        }
        catch (Exception e) {
            return 0;
        }
    }
    /**
     * The gap is position1 - position2, wrapped once into [0, 360) when negative, so inputs are
     * expected in 0..360. For example, 10 and 100 give -90 + 360 = 270, which is a square and
     * returns 3. Checks run in order, so the first matching band wins, and 0 means no aspect.
     */
    public static int aspectCode(double position1, double position2) {
        double ecart = (position1 - position2);
        if (ecart < 0) ecart += 360;
        double minOrb = 0.5;
        if (ecart <= minOrb)               return 1; // conjonction
        if (ecart >= (360 - minOrb))       return 1; // conjonction (revers)
        if (ecart >= 180 - minOrb && ecart <= 180 + minOrb) return 6; // opposition
        if (ecart >= 90 - minOrb  && ecart <= 90 + minOrb)   return 3; // carré
        if (ecart >= 270 - minOrb && ecart <= 270 + minOrb)  return 3; // carré (revers)
        if (ecart >= 120 - minOrb && ecart <= 120 + minOrb)  return 4; // trigone
        if (ecart >= 240 - minOrb && ecart <= 240 + minOrb)  return 4; // trigone (revers)
        if (ecart >= 60 - minOrb  && ecart <= 60 + minOrb)   return 2; // sextile
        if (ecart >= 300 - minOrb && ecart <= 300 + minOrb)  return 2; // sextile (revers)
        minOrb = 0.5;
        // Minor aspects use strict bounds while major ones are inclusive, so a gap of exactly 29.5
        // or 30.5 returns 0 rather than 10.
        if (ecart > 30 - minOrb    && ecart < 30 + minOrb)    return 10; // semi-sextile
        if (ecart > 330 - minOrb   && ecart < 330 + minOrb)   return 10; // semi-sextile (revers)
        if (ecart > 45 - minOrb    && ecart < 45 + minOrb)    return 11; // semi-carré
        if (ecart > 315 - minOrb   && ecart < 315 + minOrb)   return 11; // semi-carré (revers)
        if (ecart > 150 - minOrb   && ecart < 150 + minOrb)   return  5; // quinconce
        if (ecart > 210 - minOrb   && ecart < 210 + minOrb)   return  5; // quinconce (revers)
        if (ecart > 135 - minOrb   && ecart < 135 + minOrb)   return  7; // sesicarré
        if (ecart > 225 - minOrb   && ecart < 225 + minOrb)   return  7; // sesicarré (revers)
        if (ecart > 72 - minOrb    && ecart < 72 + minOrb)    return  8; // quintile
        if (ecart > 288 - minOrb   && ecart < 288 + minOrb)   return  8; // quintile (revers)
        if (ecart > 144 - minOrb   && ecart < 144 + minOrb)   return  9; // biquintile
        if (ecart > 216 - minOrb   && ecart < 216 + minOrb)   return  9; // biquintile (revers)
        return 0;
    }
	 /**
	  * Each entry needs a numeric 5-character step at 0..5 and a key from index 6. Only entries
	  * whose step is within 5 count, and only the first slot.length() key characters are
	  * compared. Shorter or non-numeric entries throw.
	  */
	 public final boolean isFreeSlot(int step, int mover, int target, int aspect) {

        // For mover 3, target 7 and aspect 4 the slot is "3:7:4" (length 5), so an entry
        // "00120:3:7:4..." gives substring(6, 11) = "3:7:4" and counts as taken.
        String slot  = String.format(Locale.ENGLISH, "%d:%d:%d", mover, target, aspect);

        int slotLength = slot.length();

        for (int i = 0; i < entries.size(); i++) {
            String value = entries.get(i);
            // The window is inclusive on both sides; step 100 checks entries whose steps run from
            // 95 through 105.
            if (Math.abs(step - Integer.parseInt(value.substring(0, 5))) > 5) continue;
            String key = value.substring(6, slotLength + 6);
            if (key.compareTo(slot) == 0) return false;
        }
        return true;
    }
    public DirectionCalculator(Context context, ChartData chartData, TextView statusView, MessageSink<String> resultSink) {
        // The superclass constructor names the thread "tot"; the thread still has to be started
        // before its looper exists.
        super("tot");
		 this.resultSink = resultSink;

        finished = false;
		 this.statusView = statusView;
        chart = chartData;

        planetNames = context.getResources().getStringArray(R.array.planetes);
        monthNames = context.getResources().getStringArray(R.array.mois);
        aspectNames = context.getResources().getStringArray(R.array.aspects_planetes);
        signNames = context.getResources().getStringArray(R.array.signes);
		 entries = new ArrayList<>();

        context.getResources().getStringArray(R.array.maisons);

        totalSteps  = 12 * 7;
        entryCount = 0;
        lastPercent = 0;
    }

    /**
     * A new Handler on the main looper is created for each call, so ProgressUpdater touches
     * statusView on the UI thread even when this method is called from the worker thread.
     */
    public final void postProgress(Integer code) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ProgressUpdater(this, code));
    }

    /**
     * For 45.5, the fraction is 0.5, giving 30 minutes; 45 % 30 gives 15 degrees, and the sign
     * index is 1, so the result is "15°30' " followed by signNames[1]. A longitude of 360 or more
     * gives sign index 12 or higher and returns "".
     */
    public final String formatDegrees(double longitude) {
        double fraction = longitude - Math.floor(longitude);
        int minutes = (int) (fraction * 60.0);
        int displayDegrees = ((int) longitude) % 30;
        int signIndex = (int) ((longitude) / 30);

        return signIndex < 0 || signIndex > 11 ? "" : String.format(Locale.ENGLISH, "%02d°%02d' %s", displayDegrees, minutes, signNames[signIndex]);
    }

}
