/*
 * Reports a year change: run formats "Computing transits of " followed by the year, using the
 * default locale's digits, and passes the text to info on the callback of the TransitThread it was
 * given.
 */
package app.transit;

import java.util.Locale;

/**
 * Posted to the main looper by TransitPageBuilder; year is the newly reached year.
 */
public final class YearProgressTask implements Runnable {
    public final TransitThread transitThread;
    public final int year;

    public YearProgressTask(TransitThread transitThread, int year) {
        this.transitThread = transitThread;
        this.year = year;
    }

    @Override
    public final void run() {
        transitThread.callback.info(String.format(Locale.getDefault(), "Computing transits of %d", year));
    }
}
