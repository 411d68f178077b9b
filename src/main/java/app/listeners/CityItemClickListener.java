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
                Coordonnees2 coordonnees = this.coordonnees ;
				int DEFAULT_VALUE = Coordonnees2.DEFAULT_VALUE;
				String country = (String) parent.getItemAtPosition(index);
				String cc = coordonnees.geoLookup.findCountryCode(country);
                if (coordonnees.countryName.length() != 0 && country.compareTo(coordonnees.countryName) != 0)
                {
                    int labelId;
                    if (coordonnees.stateName.length() > 0)
                    {
                        coordonnees.stateName = "";
                        coordonnees.stateCode = "";
                        TextView label;
                        if (coordonnees.countryCode.compareTo("FR") == 0)
                        {
							label = coordonnees.findViewById(R.id.info_pays) ;
                            String info = coordonnees.getText(R.string.info_geo2).toString();
							label.setText(info);

                            coordonnees.deptInput.setText("");
                            coordonnees.deptInput.setVisibility(View.GONE);
                            labelId = R.id.dept_naissance;
                        }
                        else
                        {
                            coordonnees.stateInput.setText("");
							TextView infoPays = coordonnees.findViewById(R.id.info_pays) ;
                            String info = coordonnees.getText(R.string.info_geo2).toString();
                            infoPays.setText(info);

                            coordonnees.stateInput.setVisibility(View.GONE);
                            labelId = R.id.etat_naissance;
                        }

                        label = coordonnees.findViewById(labelId) ;
                        label.setVisibility(View.GONE);
                    }

                    coordonnees.cityName = "";
                    coordonnees.cityInput.setText("");
                    coordonnees.timeOffset = coordonnees.dstOffset = 0.0D;
                    coordonnees.latitude = coordonnees.longitude = 0.0D;
					coordonnees.zoneName = "";
                }
                String empty = "";
                coordonnees.countryName = country;

                coordonnees.countryCode = cc;
                coordonnees.formType = 10;
                coordonnees.stateCode = empty;
                coordonnees.stateName = empty;
                if (coordonnees.geoLookup.stateCount > 0)
                {
                    coordonnees.hasState = true;
                    coordonnees.setupDeptList();
                }
                else
                {
                    coordonnees.hasState = false;
                    coordonnees.cityInput.requestFocus();
                    coordonnees.setupCityList();
                }
            }
			default ->
			{
				Coordonnees2 coordonnees = this.coordonnees ;
				int DEFAULT_VALUE = Coordonnees2.DEFAULT_VALUE;
				String state = (String)parent.getItemAtPosition(index);
				coordonnees.stateInput.setText(state);
				coordonnees.formType = 11;

				if (coordonnees.stateName.length() > 0)
				{
					double zero=0.0D;
					coordonnees.cityInput.setText("");
					coordonnees.zoneName = "";

					coordonnees.cityName = "";
					coordonnees.dstOffset = zero;
					coordonnees.timeOffset = zero;
					coordonnees.latitude = zero;
					coordonnees.longitude = zero;
				}

				coordonnees.stateName = state;
				coordonnees.stateCode = coordonnees.geoLookup.findStateCode(coordonnees.countryCode, state);
				coordonnees.cityInput.requestFocus();
				coordonnees.setupCityList();
			}
        }
    }
}
