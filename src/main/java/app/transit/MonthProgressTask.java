package app.transit;

import java.util.Locale;

/**
 * Posted to the main looper by TransitPageBuilder; month receives the newly reached year.
 */
public final class MonthProgressTask implements Runnable {
    public final TransitThread transitThread;
    public final int month;

    public MonthProgressTask(TransitThread transitThread, int month) {
        this.transitThread = transitThread;
        this.month = month;
    }

    @Override
    public final void run() {
        TransitThread transitThread = this.transitThread;
        transitThread.callback.info(String.format(Locale.getDefault(), "Computing transits of %d", month));
    }
}
