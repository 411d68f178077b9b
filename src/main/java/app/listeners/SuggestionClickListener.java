/*
 * Handles clicks in the Coordonnees2 suggestion lists, chosen by kind: 0 is the city list, and any
 * other value is the state list. A city pick stores the name, sets formState 12, shows OK and
 * hides the keyboard. A state pick splits the entry into code and name, clears the place data if
 * the state changed, moves focus to the city field and rebuilds the city list.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import online.dalvalor.atelier.Coordonnees2;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Coordonnees2 coordonnees;

    public SuggestionClickListener(Coordonnees2 coordonnees, int kind) {
        this.kind = kind;
        this.coordonnees = coordonnees;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                coordonnees.cityName = (String)parent.getItemAtPosition(position);
                coordonnees.cityField.setText(coordonnees.cityName);
                // Picking a city sets formState 12 and shows the OK button.
                coordonnees.formState = 12;
                coordonnees.okButton.setVisibility(View.VISIBLE);
                final View focus = coordonnees.getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) coordonnees.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                break;
            }
            default: {
                final String stateName = (String)parent.getItemAtPosition(position);
                coordonnees.formState = 11;
                coordonnees.deptField.setText(stateName);
                // entries are "<code> <name>"
                final int i = stateName.indexOf(" ");
                // An entry with no space gives indexOf -1, and substring(0, -1) throws; "75 Paris"
                // gives code "75" and name "Paris".
                String code = stateName.substring(0, i);
                String name = stateName.substring(i + 1);
                // City and coordinates are cleared only when a state was already chosen and the
                // new name is different; a first pick keeps them.
                if (coordonnees.stateName.length() > 0 && name.compareTo(coordonnees.stateName) != 0) {
                    coordonnees.cityField.setText("");
                    coordonnees.dstRule = "";
                    coordonnees.cityName = "";
                    coordonnees.summerOffset = 0.0;
                    coordonnees.utcOffset = 0.0;
                    coordonnees.latitude = 0.0;
                    coordonnees.longitude = 0.0;
                }
                coordonnees.stateName = name;
                coordonnees.stateCode = code;
                coordonnees.cityField.requestFocus();
                // The city list is rebuilt only after the new stateCode and stateName are stored.
                coordonnees.setupCityList();
            }
        }
    }
}
