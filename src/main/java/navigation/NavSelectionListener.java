/*
 * Casts the target Activity according to kind and finishes it with a new entry: kind 1 calls
 * finishWithNewId(-1) on ListeRL, and any other kind calls finishWithNewRs(-1) on ListeRS.
 */
package navigation;

import android.app.Activity;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

import online.dalvalor.atelier.ListeRL;
import online.dalvalor.atelier.ListeRS;

/**
 * The "new return" bar of the return lists: kind 1 finishes ListeRL with a new lunar return,
 * kind 2 finishes ListeRS with a new solar return (id -1).
 */
public final class NavSelectionListener implements NavigationBarView.OnItemSelectedListener {
    public final int kind;
    public final Activity target;

    public NavSelectionListener(int kind, Activity target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Every kind other than 1 takes the solar branch; a target of the other class throws
        // ClassCastException.
        if (kind == 1) {
            ((ListeRL) target).finishWithNewId(-1);
        } else {
            ((ListeRS) target).finishWithNewRs(-1);
        }
        // Returning true shows the tapped item as selected.
        return true;
    }
}
