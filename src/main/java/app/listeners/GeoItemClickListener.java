package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;

import app.calc.GeoRepository;
import online.dalvalor.atelier.GeoActivity;
import online.dalvalor.atelier.R;

public final class GeoItemClickListener implements AdapterView.OnItemClickListener
{
    public final int kind;
    public final GeoActivity geoActivity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int index, final long id)
    {
        switch (kind)
        {
            case 0 ->
            {
                GeoActivity geoActivity = this.geoActivity;
                int DEFAULT_TYPE = GeoActivity.DEFAULT_TYPE;
                String tmpCountry = (String) parent.getItemAtPosition(index);
                String tmpCode = geoActivity.geoDatabase.findCountryCode(tmpCountry);

                TextView label;
                int value;
                int i;
                if (geoActivity.country.length()!= 0)
                {
                    i = tmpCountry.compareTo(geoActivity.country);
                    if (i!= 0)
                    {
                        if (geoActivity.state.length() > 0)
                        {
                            geoActivity.state = "";
                            geoActivity.stateCode = "";
							value = geoActivity.countryCode.compareTo("FR") ;
                            if (value == 0)
                            {
                                geoActivity.deptInput.setText("");
                                geoActivity.deptInput.setVisibility(View.GONE);
                                value = R.id.dept_naissance;
                            }
                            else
                            {
                                geoActivity.stateInput.setText("");
                                geoActivity.stateInput.setVisibility(View.GONE);
                                value = R.id.etat_naissance;
                            }

							label = geoActivity.findViewById(value) ;
                            label.setVisibility(View.GONE);
                        }

                        geoActivity.city = "";
                        geoActivity.cityInput.setText("");
                        geoActivity.savedLatitude = 0.0D;
                        geoActivity.savedLongitude = 0.0D;
                        geoActivity.lastLongitude = 0.0D;
                        geoActivity.lastLatitude = 0.0D;
                        geoActivity.dept = "";
                    }
                }

                geoActivity.country = tmpCountry;
                geoActivity.countryCode = tmpCode;
                geoActivity.formType = 2;
                i = 0;
                String empty = "";
                geoActivity.stateCode = empty;
                geoActivity.state = empty;
                if (geoActivity.geoDatabase.stateCount > 0)
                {
					AutoCompleteTextView input ;
					AdapterView.OnItemClickListener listener ;

                    value = tmpCode.compareTo("FR");
                    ArrayAdapter adapter;
                    int j;
                    ArrayList states;
                    if (value == 0)
                    {
						label = geoActivity.findViewById(R.id.dept_naissance);
                        label.setVisibility(View.VISIBLE);
                        geoActivity.deptInput.setVisibility(View.VISIBLE);
                        geoActivity.deptInput.requestFocus();
                        if (geoActivity.geoDatabase == null)
                        {
							geoActivity.geoDatabase = new GeoRepository(geoActivity.appContext, geoActivity.geoData);
                        }

						states = geoActivity.geoDatabase.listStates(geoActivity.countryCode);
                        if (geoActivity.countryAdapter == null)
                        {
                            geoActivity.countryAdapter = new ArrayAdapter<>(geoActivity, android.R.layout.simple_list_item_1, states);
                            geoActivity.deptInput.setAdapter(geoActivity.countryAdapter);
                        }
                        else
                        {
                            geoActivity.countryAdapter.clear();

                            for (j = 0; j < states.size(); ++j)
                            {
                                adapter = geoActivity.countryAdapter;
                                String item = (String) states.get(j) ;
                                adapter.add(item);
                            }

                            geoActivity.countryAdapter.setNotifyOnChange(true);
                        }

                        geoActivity.deptInput.setThreshold(1);
                        geoActivity.deptInput.requestFocus();
						input = geoActivity.deptInput ;
						listener = new GeoItemClickListener(geoActivity, 1);
                    }
                    else
                    {
						label = geoActivity.findViewById(R.id.etat_naissance);
                        label.setVisibility(View.VISIBLE);
						geoActivity.stateInput = geoActivity.findViewById(R.id.etat);
                        geoActivity.stateInput.setVisibility(View.VISIBLE);
                        geoActivity.stateInput.setFocusable(true);
						states = geoActivity.geoDatabase.listStates(geoActivity.countryCode);
                        if (geoActivity.countryAdapter == null)
                        {
                            geoActivity.countryAdapter = new ArrayAdapter<>(geoActivity, android.R.layout.simple_list_item_1, states);
                            geoActivity.stateInput.setAdapter(geoActivity.countryAdapter);
                        }
                        else
                        {
                            geoActivity.countryAdapter.clear();

                            for (j = i; j < states.size(); ++j)
                            {
                                adapter = geoActivity.countryAdapter;
                                String item = (String) states.get(j);
								adapter.add(item);
							}

                            geoActivity.countryAdapter.setNotifyOnChange(true);
                        }

                        geoActivity.stateInput.setThreshold(1);
                        geoActivity.stateInput.requestFocus();
						input = geoActivity.stateInput ;
						listener = new SuggestionClickListener2(geoActivity, 1);
					}

					input.setOnItemClickListener(listener);
                }
                else
                {
                    geoActivity.cityInput.requestFocus();
                    geoActivity.refreshCities();
                }
            }
            default ->
            {
                GeoActivity geoActivity = this.geoActivity;
                int DEFAULT_TYPE = GeoActivity.DEFAULT_TYPE;
                String dept = (String) parent.getItemAtPosition(index);
                geoActivity.formType = 3;
                geoActivity.deptInput.setText(dept);
                int i = dept.indexOf(" ");
                String code = dept.substring(0, i);
                String name = dept.substring(i + 1);
                if (geoActivity.state.length() > 0 && name.compareTo(geoActivity.state) != 0)
                {
                    geoActivity.cityInput.setText("");
                    geoActivity.dept = "";
                    geoActivity.city = "";
                    geoActivity.savedLongitude = 0.0D;
                    geoActivity.savedLatitude = 0.0D;
                    geoActivity.lastLongitude = 0.0D;
                    geoActivity.lastLatitude = 0.0D;
                }

                geoActivity.state = name;
                geoActivity.stateCode = code;
                geoActivity.cityInput.requestFocus();
                geoActivity.refreshCities();
            }
        }
    }

    public GeoItemClickListener(GeoActivity geoActivity, int kind)
    {
        this.kind = kind;
        this.geoActivity = geoActivity;
    }
}
