/*
 * Handles picks from the Coordonnees2 country and state suggestion lists, with kind 0 for a
 * country and any other kind for a state. Changing a choice already made clears everything that
 * depended on it: state, city, offsets, coordinates and daylight-saving rule. It then records the
 * new choice, sets formState, and opens the next list. A country with states opens the
 * department/state list; otherwise the city list opens. The state branch looks up its code from
 * countryCode, so a country pick must come first.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import online.dalvalor.atelier.Coordonnees2;
import online.dalvalor.atelier.R;

public final class CityItemClickListener implements AdapterView.OnItemClickListener
{
    public final int kind;
    public final Coordonnees2 coordonnees;
    public CityItemClickListener(Coordonnees2 coordonnees, int kind)
    {
        this.kind = kind;
        this.coordonnees = coordonnees ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id)
    {
        switch (kind)
        {
            case 0 ->
            {
				String country = (String) parent.getItemAtPosition(index);
				String countryCode = coordonnees.geoRepository.findCountryCode(country);
                // Clearing happens only when a country was already set and the pick differs;
                // picking the same country again keeps the city.
                if (coordonnees.countryName.length() != 0 && country.compareTo(coordonnees.countryName) != 0)
                {
                    int labelId;
                    if (coordonnees.stateName.length() > 0)
                    {
                        coordonnees.stateName = "";
                        coordonnees.stateCode = "";
                        TextView label;
                        // countryCode still holds the previous country here, so this picks the
                        // field that was shown for it: the department field for "FR", the state
                        // field otherwise.
                        if (coordonnees.countryCode.compareTo("FR") == 0)
                        {
							label = coordonnees.findViewById(R.id.info_pays) ;
                            String info = coordonnees.getText(R.string.info_geo2).toString();
							label.setText(info);

                            coordonnees.deptField.setText("");
                            coordonnees.deptField.setVisibility(View.GONE);
                            labelId = R.id.dept_naissance;
                        }
                        else
                        {
                            coordonnees.stateField.setText("");
							TextView infoPays = coordonnees.findViewById(R.id.info_pays) ;
                            String info = coordonnees.getText(R.string.info_geo).toString();
                            infoPays.setText(info);

                            coordonnees.stateField.setVisibility(View.GONE);
                            labelId = R.id.etat_naissance;
                        }

                        // labelId now names the caption of the field just hidden, so it is hidden
                        // too.
                        label = coordonnees.findViewById(labelId) ;
                        label.setVisibility(View.GONE);
                    }

                    coordonnees.cityName = "";
                    coordonnees.cityField.setText("");
                    coordonnees.utcOffset = coordonnees.summerOffset = 0.0D;
                    coordonnees.latitude = coordonnees.longitude = 0.0D;
					coordonnees.dstRule = "";
                }
                coordonnees.countryName = country;

                coordonnees.countryCode = countryCode;
                // formState becomes 10 after a country pick and 11 after a state pick.
                coordonnees.formState = 10;
                coordonnees.stateCode = "";
                coordonnees.stateName = "";
                // A positive geoRepository.etat sends the user to a department or state list
                // before the city; otherwise focus goes straight to the city field.
                if (coordonnees.geoRepository.etat > 0)
                {
                    coordonnees.withState = true;
                    coordonnees.setupDeptList();
                }
                else
                {
                    coordonnees.withState = false;
                    coordonnees.cityField.requestFocus();
                    coordonnees.setupCityList();
                }
            }
			default ->
			{
				String state = (String)parent.getItemAtPosition(index);
				coordonnees.stateField.setText(state);
				coordonnees.formState = 11;

				// Unlike the country branch, any earlier state, even the same one picked again,
				// clears the city and its coordinates.
				if (coordonnees.stateName.length() > 0)
				{
					coordonnees.cityField.setText("");
					coordonnees.dstRule = "";

					coordonnees.cityName = "";
					coordonnees.summerOffset = 0.0D;
					coordonnees.utcOffset = 0.0D;
					coordonnees.latitude = 0.0D;
					coordonnees.longitude = 0.0D;
				}

				coordonnees.stateName = state;
				// The code is looked up under the countryCode stored by the last country pick.
				coordonnees.stateCode = coordonnees.geoRepository.findStateCode(coordonnees.countryCode, state);
				coordonnees.cityField.requestFocus();
				coordonnees.setupCityList();
			}
        }
    }
}
