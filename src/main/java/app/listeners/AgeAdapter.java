/*
 * Shows AgeItem rows in a list, each with its title and its age as a number. Each row's rank is
 * reported as its item id, so click handlers receive the rank and not the list position. A row
 * reuses the recycled view when the list supplies one.
 */
package app.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import online.dalvalor.atelier.R;

public final class AgeAdapter extends ArrayAdapter<AgeItem>
{

    public final Context context;

    @Override
    public long getItemId(final int position)
    {
        AgeItem ageItem = this.getItem(position);
        // A null item throws here, so every position must hold an AgeItem.
        Objects.requireNonNull(ageItem);
        return (ageItem.rank);
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listitem_age, parent, false);
        }
        AgeItem ageItem = this.getItem(position);
        // The row view carries its AgeItem as its tag, so handlers can read the item back from the
        // view.
        convertView.setTag(ageItem);
        final TextView titre = convertView.findViewById(R.id.listItemAGE_titre);
        final TextView annee = convertView.findViewById(R.id.listItemAGE_annee);
        titre.setText(ageItem.title);
		annee.setText(String.format(Locale.ENGLISH, "%d", ageItem.age));

		return convertView;
    }

    public AgeAdapter(Context context, ArrayList<AgeItem> list)
    {
        // The resource id is -1 because getView is overridden and inflates listitem_age itself.
        super(context, -1, list);
        this.context = context;
    }

}
