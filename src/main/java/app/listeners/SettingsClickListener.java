/*
 * Kind 0 copies the checkbox state into expandAll and marks the settings as modified only when the
 * value actually changes. Other kinds look up the clicked id among the up-button ids and swap
 * order[i] with order[i - 1]. Every up click marks the settings as modified and redisplays the
 * order.
 */
package app.listeners;

import android.view.View;

import online.dalvalor.atelier.Settings;

/**
 * Kind 0 handles the expand-all checkbox; any other kind handles an up button that moves an order
 * entry.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final int kind;
    public final Settings settings;

    public SettingsClickListener(Settings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                boolean expandAll = settings.expandCheckBox.isChecked();
                // If the checkbox already matches the stored value, modified is left unchanged.
                if (expandAll != settings.expandAll) {
                    settings.expandAll = expandAll;
                    settings.modified = true;
                }
                break;
            default:
                int id = v.getId();
                settings.modified = true;
                for (int i = 0; i < settings.upButtonIds.length; i++) {
                    if (settings.upButtonIds[i] == id) {
                        // move the entry one place up
                        int[] order = settings.order;
                        // With order {1, 3, 2} and i = 2, the swap gives {1, 2, 3}.
                        int tmp = order[i];
                        order[i] = order[i - 1];
                        order[i - 1] = tmp;
                        break;
                    }
                }
                settings.displayOrder();
                break;
        }
    }
}
