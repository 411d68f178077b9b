package app.transit;

import java.util.Locale;

/**
 * Runner that informs of the computation for a particular year.
 */
public final class YearNotifier implements Runnable {
    public final NatalTransitThread thread;
    public final int year;

    public YearNotifier(NatalTransitThread thread, int year) {
        this.thread = thread;
        this.year = year;
    }

    @Override
    public final void run() {
        // Runs on the main looper; uses the default locale, unlike the English-formatted HTML.
        thread.listener.info(String.format(Locale.getDefault(), "Computing transits of year %d", year));
    }
}
