/*
 * Closes the activity's current alert dialog on click and, when built with action 3, then calls
 * openCoordinates(false).
 */
package app.listeners;

import android.view.View;

import online.dalvalor.atelier.MainActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public DialogDismissListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        activity.alertDialog.dismiss();
        if (action == 3) {
            activity.openCoordinates(false);
        }
    }
}
