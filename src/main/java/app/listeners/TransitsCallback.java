/*
 * Receives string messages for TransitsSpecifiques. info shows the text in statusText. error hides
 * statusText and shows resultView, loaded with the HTML held in transitThread.primaryHtml.
 */
package app.listeners;

import android.view.View;

import online.dalvalor.atelier.TransitsSpecifiques;

public final class TransitsCallback implements MessageSink<String> {
    private final TransitsSpecifiques screen;

    public TransitsCallback(TransitsSpecifiques screen) {
        this.screen = screen;
    }

    @Override
    public final void info(final String info) {
        screen.statusText.setText(info);
    }

    @Override
    public final void error(final String error) {
        screen.statusText.setVisibility(View.GONE);
        screen.resultView.setVisibility(View.VISIBLE);

        // The assets base URL lets relative links in the HTML resolve to files in the app's assets
        // folder.
        screen.resultView.loadDataWithBaseURL("file:///android_asset/",
                screen.transitThread.primaryHtml,
                "text/html",
                "utf-8",
                null);
    }
}
