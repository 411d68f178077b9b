/*
 * Kind 0 marks the settings as modified and applies them. Other kinds act as a "down" button: the
 * index whose down-button id matches the clicked view swaps order[i] with order[i + 1], and the
 * order is then redisplayed.
 */
package app.listeners;

import android.view.View;

import online.dalvalor.atelier.Settings;

public final class SettingsButtonListener implements View.OnClickListener {

    public final int kind;
    public final Settings settings;

    public SettingsButtonListener(Settings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                settings.modified = true;
                settings.applyChanges();
                break;
            default:
                int id = v.getId();
                settings.modified = true;
                for (int i = 0; i < settings.upButtonIds.length; i++) {
                    if (settings.downButtonIds[i] == id) {
                        // move the entry one place down
                        int[] order = settings.order;
                        // With order {3, 1, 2} and i = 0, the swap gives {1, 3, 2}.
                        int tmp = order[i];
                        order[i] = order[i + 1];
                        order[i + 1] = tmp;
                        break;
                    }
                }
                // The order is redrawn even when no id matched and nothing moved.
                settings.displayOrder();
                break;
        }

    }
}
