/*
 * Handles picks from GeoActivity's suggestion lists: kind 0 for a country, any other kind for a
 * department. A new country clears the previous state or department, city, coordinates, offsets
 * and daylight-saving rule, then records the country and its code. It then either shows and fills
 * the department or state field and wires its click handler, or goes straight to the city list
 * when the database reports no states. A department pick splits its "code name" entry, resets the
 * city if the department changed, and refreshes the city list. Both state-like fields share one
 * countriesAdapter, created on first use and refilled afterwards.
 */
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
                String country = (String) parent.getItemAtPosition(index);
                String countryCode = geoActivity.geoDatabase.findCountryCode(country);

                TextView label;
                int value;
                int i;
                // Nothing is cleared on the first country pick, or when the same country is picked
                // again.
                if (geoActivity.pays.length()!= 0)
                {
                    i = country.compareTo(geoActivity.pays);
                    if (i!= 0)
                    {
                        if (geoActivity.etat.length() > 0)
                        {
                            geoActivity.etat = "";
                            geoActivity.etatCode = "";
							// paysCode still holds the old country's code, so this hides the field
							// that was shown for it: the region field for "FR", the state field
							// otherwise.
							value = geoActivity.paysCode.compareTo("FR") ;
                            if (value == 0)
                            {
                                geoActivity.textViewRegion.setText("");
                                geoActivity.textViewRegion.setVisibility(View.GONE);
                                value = R.id.dept_naissance;
                            }
                            else
                            {
                                geoActivity.textViewEtat.setText("");
                                geoActivity.textViewEtat.setVisibility(View.GONE);
                                value = R.id.etat_naissance;
                            }

							// value now holds the layout id of that field's caption, which is
							// reused to hide the caption as well.
							label = geoActivity.findViewById(value) ;
                            label.setVisibility(View.GONE);
                        }

                        geoActivity.ville = "";
                        geoActivity.textViewVille.setText("");
                        geoActivity.latitude = 0.0D;
                        geoActivity.longitude = 0.0D;
                        geoActivity.summerOffset = 0.0D;
                        geoActivity.utcOffset = 0.0D;
                        geoActivity.dstRule = "";
                    }
                }

                geoActivity.pays = country;
                geoActivity.paysCode = countryCode;
                // typeFormulaire is 2 after a country pick and 3 after a department pick.
                geoActivity.typeFormulaire = 2;
                i = 0;
                geoActivity.etatCode = "";
                geoActivity.etat = "";
                // A positive geoDatabase.etat adds a department or state step before the city.
                if (geoActivity.geoDatabase.etat > 0)
                {
					AutoCompleteTextView input ;
					AdapterView.OnItemClickListener listener ;

                    // "FR" uses the region field, whose picks come back to this class's default
                    // branch; other countries use the state field with GeoSuggestionClickListener.
                    value = countryCode.compareTo("FR");
                    ArrayAdapter adapter;
                    int j;
                    ArrayList states;
                    if (value == 0)
                    {
						label = geoActivity.findViewById(R.id.dept_naissance);
                        label.setVisibility(View.VISIBLE);
                        geoActivity.textViewRegion.setVisibility(View.VISIBLE);
                        geoActivity.textViewRegion.requestFocus();
                        if (geoActivity.geoDatabase == null)
                        {
							geoActivity.geoDatabase = new GeoRepository(geoActivity.appContext, geoActivity.language);
                        }

						states = geoActivity.geoDatabase.listStates(geoActivity.paysCode);
                        // The adapter is built once; later calls empty it and add the new list
                        // item by item, so the field shows only the current country's entries.
                        if (geoActivity.countriesAdapter == null)
                        {
                            geoActivity.countriesAdapter = new ArrayAdapter<>(geoActivity, android.R.layout.simple_list_item_1, states);
                            geoActivity.textViewRegion.setAdapter(geoActivity.countriesAdapter);
                        }
                        else
                        {
                            geoActivity.countriesAdapter.clear();

                            for (j = 0; j < states.size(); ++j)
                            {
                                adapter = geoActivity.countriesAdapter;
                                String item = (String) states.get(j) ;
                                adapter.add(item);
                            }

                            geoActivity.countriesAdapter.setNotifyOnChange(true);
                            geoActivity.textViewRegion.setAdapter(geoActivity.countriesAdapter);
                        }

                        // Threshold 1 shows suggestions after one typed character.
                        geoActivity.textViewRegion.setThreshold(1);
                        geoActivity.textViewRegion.requestFocus();
						input = geoActivity.textViewRegion ;
						listener = new GeoItemClickListener(geoActivity, 1);
                    }
                    else
                    {
						label = geoActivity.findViewById(R.id.etat_naissance);
                        label.setVisibility(View.VISIBLE);
						// textViewEtat is bound from the layout here, before its first use in this
						// branch.
						geoActivity.textViewEtat = geoActivity.findViewById(R.id.etat);
                        geoActivity.textViewEtat.setVisibility(View.VISIBLE);
                        geoActivity.textViewEtat.setFocusable(true);
						states = geoActivity.geoDatabase.listStates(geoActivity.paysCode);
                        if (geoActivity.countriesAdapter == null)
                        {
                            geoActivity.countriesAdapter = new ArrayAdapter<>(geoActivity, android.R.layout.simple_list_item_1, states);
                            geoActivity.textViewEtat.setAdapter(geoActivity.countriesAdapter);
                        }
                        else
                        {
                            geoActivity.countriesAdapter.clear();

                            // i was set to 0 above, so every state is copied.
                            for (j = i; j < states.size(); ++j)
                            {
                                adapter = geoActivity.countriesAdapter;
                                String item = (String) states.get(j);
								adapter.add(item);
							}

                            geoActivity.countriesAdapter.setNotifyOnChange(true);
                            geoActivity.textViewEtat.setAdapter(geoActivity.countriesAdapter);
                        }

                        geoActivity.textViewEtat.setThreshold(1);
                        geoActivity.textViewEtat.requestFocus();
						input = geoActivity.textViewEtat ;
						listener = new GeoSuggestionClickListener(geoActivity, 1);
					}

					// The field that was just shown gets the handler for its next pick.
					input.setOnItemClickListener(listener);
                }
                else
                {
                    // Without states, the city field takes focus and the city list is rebuilt for
                    // the new country.
                    geoActivity.textViewVille.requestFocus();
                    geoActivity.refreshCities();
                }
            }
            default ->
            {
                String dept = (String) parent.getItemAtPosition(index);
                geoActivity.typeFormulaire = 3;
                geoActivity.textViewRegion.setText(dept);
                // The entry must contain a space. The text before the first space becomes the code
                // and the rest the name, so "75 Paris" gives code "75" and name "Paris".
                int i = dept.indexOf(" ");
                String code = dept.substring(0, i);
                String name = dept.substring(i + 1);
                // The city and its position are cleared only when a different department replaces
                // one already chosen.
                if (geoActivity.etat.length() > 0 && name.compareTo(geoActivity.etat) != 0)
                {
                    geoActivity.textViewVille.setText("");
                    geoActivity.dstRule = "";
                    geoActivity.ville = "";
                    geoActivity.longitude = 0.0D;
                    geoActivity.latitude = 0.0D;
                    geoActivity.summerOffset = 0.0D;
                    geoActivity.utcOffset = 0.0D;
                }

                geoActivity.etat = name;
                geoActivity.etatCode = code;
                geoActivity.textViewVille.requestFocus();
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
