/*
 * Binds saved location entries to list rows: each row shows a prefixed date and time line and a
 * place line, and each item's id is the entry's database id.
 */
package app.almanac;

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

public final class EntryAdapter extends ArrayAdapter<SimpleLocationEntry> {

    public final Context context;

    public EntryAdapter(Context context, ArrayList<SimpleLocationEntry> entries) {
        // The resource id is −1 because getView inflates and fills its own rows instead of using
        // the base class's default view.
        super(context, -1, entries);

        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        SimpleLocationEntry item = getItem(position);

        // A missing item throws NullPointerException here instead of yielding an id.
        Objects.requireNonNull(item);

        return item.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Recycled rows are reused; a new row is inflated with viewGroup only supplying layout
        // parameters, not attached to it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.row_rl, viewGroup, false);
        }

        SimpleLocationEntry entry = getItem(position);

        TextView row1 = convertView.findViewById(R.id.date_rl);
        TextView row2 = convertView.findViewById(R.id.geo_rl);

        String prefix = String.valueOf(context.getResources().getText(R.string.revl_du));

        Log.i("REVL", "date " + entry.day + "/" + entry.month + "/" + entry.year + " " + entry.hour + "H" + entry.minute);

        // Day, month, hour and minute are zero-padded to two digits but the year is not: day 7,
        // month 3, 9 h 5 min show as 07/03/… - 09H05'.
        row1.setText(prefix + " " + String.format(Locale.getDefault(), "%02d/%02d/%d - %02dH%02d'", entry.day, entry.month, entry.year, entry.hour, entry.minute));

        // The state in parentheses is shown only when it is non-empty.
        if (entry.state.length() > 0)
            row2.setText(context.getResources().getText(R.string.till) + " " + entry.city + " (" + entry.state + ") - " + entry.country);
        else
            row2.setText(context.getResources().getText(R.string.till) + " " + entry.city + " - " + entry.country);

        return convertView;
    }
}
