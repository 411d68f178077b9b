/*
 * Receives string results as a MessageSink and ignores info. For any text other than "ko", error
 * refreshes the purchase state from the "achat" preference and hides the buy option once
 * purchased. It then enables the modify and delete navigation items and shows the text in a
 * dialog.
 */
package app.listeners;

import android.view.MenuItem;

import online.dalvalor.atelier.MainActivity;
import online.dalvalor.atelier.R;

public final class ResultHandler implements MessageSink<String> {
    public final MainActivity activity;

    public ResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void info(String message) {
    }

    @Override
    public final void error(String message) {
        // Exactly "ko" is dropped silently.
        if (!message.equals("ko")) {
            // Menu and dialog changes are posted to the UI thread, whichever thread calls error.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MainActivity main = ResultHandler.this.activity;
                    // The purchase state is read again from preferences, not taken from the
                    // message.
                    main.purchased = main.prefs.getBoolean("achat", false);
                    if (ResultHandler.this.activity.purchased) {
                        ResultHandler.this.activity.optionsMenu.findItem(R.id.id_buy).setEnabled(false);
                        ResultHandler.this.activity.optionsMenu.findItem(R.id.id_buy).setVisible(false);
                    }

                    MenuItem item = ResultHandler.this.activity.navMenu.findItem(R.id.id_modifier);
                    item.setVisible(true);
                    item.setEnabled(true);
                    item = ResultHandler.this.activity.navMenu.findItem(R.id.id_supprimer);
                    item.setVisible(true);
                    item.setEnabled(true);
                    ResultHandler.this.activity.showMessageDialog(message, false, 0);
                }
            });
        }
    }
}
