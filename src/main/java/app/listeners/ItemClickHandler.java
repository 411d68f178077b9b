/*
 * Handles a tap in a list for two screens, chosen by kind: 0 picks a department on Coordonnees,
 * and any other value records the tapped row on TransitsSpecifiques. For Coordonnees, the item
 * text is split into a code and a name and stored on the activity. Focus then moves to the city
 * input and its suggestions are rebuilt.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.TransitsSpecifiques;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    private final int kind;
    private final Activity target;

    public ItemClickHandler(final Activity target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        switch(kind) {
            case 0:
                Coordonnees coordonnees = (Coordonnees)target;

                String item = (String)parent.getItemAtPosition(position);
                coordonnees.formState = 11;
                coordonnees.departmentInput.setText(item);
                // L'élément est de la forme « code nom »
                int space = item.indexOf(" ");
                // Splits at the first space, so every entry must contain one. For example, 01 Ain
                // gives code 01 and name Ain.
                String code = item.substring(0, space);
                String name = item.substring(space + 1);
                // Picking a department different from the one already set clears the city and
                // every place value derived from it. The first pick, while stateName is still
                // empty, clears nothing.
                if (coordonnees.stateName.length() > 0 && name.compareTo(coordonnees.stateName) != 0) {
                    coordonnees.cityInput.setText("");
                    coordonnees.dstRule = "";
                    coordonnees.cityName = "";
                    coordonnees.summerOffset = 0.0;
                    coordonnees.utcOffset = 0.0;
                    coordonnees.latitude = 0.0;
                    coordonnees.longitude = 0.0;
                }
                coordonnees.stateName = name;
                coordonnees.stateCode = code;
                coordonnees.cityInput.requestFocus();
                // Runs once stateName and stateCode already hold the new choice.
                coordonnees.setupCitySuggestions();

                break;
            default:
                TransitsSpecifiques screen = (TransitsSpecifiques)target;

                v.setSelected(true);

                // natalPoint keeps the tapped row's position; the view is also marked selected for
                // display.
                screen.natalPoint = position;
        }
    }
}
