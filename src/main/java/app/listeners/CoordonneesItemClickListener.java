/*
 * Reacts to a pick from one of three suggestion lists on a Coordonnees screen, chosen by kind:
 * city (0), country (1) or state (any other). Each pick stores the chosen name, sets formState and
 * moves the screen to the next step. Picking a country or a state clears the levels below it, so
 * an earlier city or state never sits under a new parent. The country step decides whether a state
 * step follows, and the state step looks up its code under the stored countryCode.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.R;

public final class CoordonneesItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final Coordonnees coordonnees;

    public CoordonneesItemClickListener(Coordonnees coordonnees, int kind) {
        this.kind = kind;
        this.coordonnees = coordonnees;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                // The chained assignment stores the picked city both in cityName and in the input
                // field.
                String ville = coordonnees.cityName = (String) parent.getItemAtPosition(position);
                coordonnees.cityInput.setText(ville);
                // formState is set to 12 after a city pick, 10 after a country and 11 after a
                // state.
                coordonnees.formState = 12;
                // The OK button is made visible only here, after a city has been picked.
                coordonnees.okButton.setVisibility(View.VISIBLE);
                coordonnees.hideKeyboard();
                break;
            }
            case 1: {
                String pays = (String) parent.getItemAtPosition(position);
                String code = coordonnees.geoData.findCountryCode(pays);
                // a different country clears the previous state and city
                if (coordonnees.countryName.length() != 0 && pays.compareTo(coordonnees.countryName) != 0) {
                    if (coordonnees.stateName.length() > 0) {
                        coordonnees.stateName = "";
                        coordonnees.stateCode = "";
                        // countryCode still holds the previous country here. For "FR" the
                        // department fields are hidden; otherwise the state fields are hidden.
                        if (coordonnees.countryCode.compareTo("FR") == 0) {
                            coordonnees.departmentInput.setText("");
                            coordonnees.departmentInput.setVisibility(View.GONE);
                            coordonnees.findViewById(R.id.dept_naissance).setVisibility(View.GONE);
                            ((TextView) coordonnees.findViewById(R.id.info_pays))
                                    .setText(coordonnees.getText(R.string.info_geo2).toString());
                        } else {
                            coordonnees.stateInput.setText("");
                            coordonnees.stateInput.setVisibility(View.GONE);
                            coordonnees.findViewById(R.id.etat_naissance).setVisibility(View.GONE);
                        }
                    }
                    // Clearing the city also zeroes its UTC and summer offsets, its coordinates
                    // and its DST rule. This keeps values from an earlier city from staying with a
                    // new country.
                    coordonnees.cityName = "";
                    coordonnees.cityInput.setText("");
                    coordonnees.utcOffset = 0.0;
                    coordonnees.summerOffset = 0.0;
                    coordonnees.longitude = 0.0;
                    coordonnees.latitude = 0.0;
                    coordonnees.dstRule = "";
                }
                coordonnees.countryName = pays;
                coordonnees.countryCode = code;
                coordonnees.formState = 10;
                // The state is reset on every country pick, even when the country is unchanged.
                coordonnees.stateCode = "";
                coordonnees.stateName = "";
                // When geoData.etat is positive, the flow goes to state suggestions; otherwise
                // focus goes straight to the city field.
                if (coordonnees.geoData.etat > 0) {
                    coordonnees.withState = Boolean.TRUE;
                    coordonnees.setupStateSuggestions();
                } else {
                    coordonnees.withState = Boolean.FALSE;
                    coordonnees.cityInput.requestFocus();
                    coordonnees.setupCitySuggestions();
                }
                break;
            }
            default: {
                String etat = (String) parent.getItemAtPosition(position);
                coordonnees.stateInput.setText(etat);
                coordonnees.formState = 11;
                // A state was already chosen, so its city and that city's values are cleared. This
                // also happens when the same state is picked again. The check must run before
                // stateName is overwritten below.
                if (coordonnees.stateName.length() > 0) {
                    coordonnees.cityInput.setText("");
                    coordonnees.dstRule = "";
                    coordonnees.cityName = "";
                    coordonnees.summerOffset = 0.0;
                    coordonnees.utcOffset = 0.0;
                    coordonnees.longitude = 0.0;
                    coordonnees.latitude = 0.0;
                }
                coordonnees.stateName = etat;
                // The state code is looked up under the stored countryCode, so a country must be
                // picked before a state.
                coordonnees.stateCode = coordonnees.geoData.findStateCode(coordonnees.countryCode, etat);
                coordonnees.cityInput.requestFocus();
                coordonnees.setupCitySuggestions();
                break;
            }
        }
    }
}
