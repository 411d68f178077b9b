/*
 * Binds a list of RsSummary records to rows of a list view, showing for each row its year count
 * relative to startYear, its date and time, and its place. getView inflates row_rs itself instead
 * of using a layout resource from the superclass. getItemId exposes each record's own id as the
 * row id.
 */
package astro.wheel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import online.dalvalor.atelier.R;

public final class RsListAdapter extends ArrayAdapter<RsSummary> {

    public final int startYear;
    public final Context context;

    public RsListAdapter(Context context, ArrayList<RsSummary> rsList, int startYear) {
        super(context, -1, rsList);
        this.startYear = startYear;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        RsSummary rsSummary = getItem(position);
        // Fails fast with a NullPointerException when no item exists at the position, rather than
        // returning a made-up id.
        Objects.requireNonNull(rsSummary);
        return rsSummary.id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            // Recycled rows are reused as they are; only a null view triggers inflation, and
            // attachToRoot false leaves attaching the row to the list.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     // Get the system "layout inflater"
            view = inflater.inflate(R.layout.row_rs, parent, false);
        }
        // Get the data item for this position
        RsSummary rs = getItem(position);
        // Lookup view for data population
        TextView ageView = view.findViewById(R.id.age_rs);
        TextView dateView = view.findViewById(R.id.date_rs);
        TextView geoView = view.findViewById(R.id.geo_rs);
        // Populate the data into the template view using the data object
        int age = rs.year - startYear + 1;
        String ageText;
        // Year 1 takes the ordinal suffix 'ère' and the singular noun; every other value uses the
        // degree sign and the plural.
        if (age == 1)
            ageText = String.format(Locale.getDefault(), " \u27BD %dère année", age);
        else
            ageText = String.format(Locale.getDefault(), " \u27BD %d° années", age);
        Log.i("Revs", "age = " + age + " (ar = " + rs.year + ", An = " + startYear + ")");
        ageView.setText(ageText);
        String infoDate = String.valueOf(context.getResources().getText(R.string.revs_du));
        Log.i("REVS", "infoDate: " +
                rs.day + "/" + rs.month + "/" + rs.year
                + " - " + rs.hour + "H" + rs.minute
        );
        // Pads day, month, hour and minute to two digits, e.g. 5/3/2021 at 9:07 becomes 05/03/2021
        // - 09H07'.
        infoDate += " " + String.format(Locale.getDefault(),"%02d/%02d/%d - %02dH%02d'",
                rs.day, rs.month, rs.year, rs.hour, rs.minute);
        dateView.setText(infoDate);
        String infoGeo = " - Localisation : ";
        String country;
        // An empty state is left out together with its parentheses, giving 'city - country'.
        if (rs.state.length() > 0) {
            country = rs.city + " (" + rs.state + ") - " + rs.country;
        } else {
            country = rs.city + " - " + rs.country;
        }
        geoView.setText(infoGeo + country);
        // Return the completed view to render on screen
        return view;
    }

}
