/*
 * Handles a tap in one of GeoActivity's suggestion lists by writing the picked string straight
 * into the activity's public fields and views, so this listener and the activity share that state.
 * A city pick stores the city, shows the OK button and closes the keyboard. A state pick stores
 * the state, looks up its code through the activity's geoDatabase, moves focus to the city field
 * and asks the activity to refresh its cities.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import online.dalvalor.atelier.GeoActivity;

/**
 * Handles a pick from a GeoActivity suggestion list. Kind 0 means the city list, and any other
 * kind is treated as the state list.
 */
public final class GeoSuggestionClickListener implements AdapterView.OnItemClickListener {
    /**
     * Set once in the constructor, so each instance serves only one list, and the city list and
     * the state list each need their own listener.
     */
    public final int kind;
    public final GeoActivity activity;
    public GeoSuggestionClickListener(GeoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                // a city was picked
                activity.ville = (String) parent.getItemAtPosition(position);
                activity.textViewVille.setText(activity.ville);
                // A city pick sets typeFormulaire 4, where a state pick sets 3.
                activity.typeFormulaire = 4;
                activity.boutonOK.setVisibility(View.VISIBLE);
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard once a city is chosen. Flag 0 requests no special hide
                // behaviour.
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            }
            default: {
                // a state was picked; a different state clears the city
                String selected = (String) parent.getItemAtPosition(position);
                activity.textViewEtat.setText(selected);
                activity.typeFormulaire = 3;
                // City, dept and all coordinates are cleared only when a state was already set and
                // the new one differs. A first pick or a re-pick of the same state keeps them.
                if (activity.etat.length() > 0 && activity.etat.compareTo(selected) != 0) {
                    activity.textViewVille.setText("");
                    activity.dstRule = "";
                    activity.ville = "";
                    activity.longitude = 0;
                    activity.latitude = 0;
                    activity.summerOffset = 0;
                    activity.utcOffset = 0;
                }
                // This must come after the comparison above, or the comparison would see the new
                // value.
                activity.etat = selected;
                // The lookup is by country code too, so paysCode must already be set.
                activity.etatCode = activity.geoDatabase.findStateCode(activity.paysCode, selected);
                activity.textViewVille.requestFocus();
                // Runs last, so etat and etatCode already hold the new state when the activity
                // rebuilds its city suggestions.
                activity.refreshCities();
                break;
            }
        }
    }
}
