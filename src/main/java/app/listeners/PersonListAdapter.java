/*
 * Binds a list of Person records to rows of a layout given by the caller, showing quality, full
 * name, birth date and a sex icon. Recycled rows are reused through a view holder kept in the
 * row's tag.
 */
package app.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import app.params.Person;
import online.dalvalor.atelier.R;

public final class PersonListAdapter extends ArrayAdapter {
    public final Context context;
    public final List<Person> persons;
    public final int rowLayout;
    public final LayoutInflater inflater;

    public static final class PersonViewHolder {
        public TextView qualite;
        public TextView nameView;
        public TextView dobView;
        public ImageView sexImage;
    }

    /**
     * The layout must hold views with ids qualite, noms, dob and img_sexe, since getView looks
     * them up by those ids.
     */
    public PersonListAdapter(Context context, List<Person> persons, int rowLayout) {
        super(context, rowLayout, persons);
        this.context = context;
        this.persons = persons;
        this.rowLayout = rowLayout;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public final View getView(int position, View view, @NonNull ViewGroup parent) {
        PersonViewHolder holder;
        // A new row is inflated and its views are looked up once; the holder goes in the tag so
        // later calls with this view skip findViewById.
        if (view == null) {
            view = inflater.inflate(rowLayout, null);
            holder = new PersonViewHolder();
            holder.qualite = view.findViewById(R.id.qualite);
            holder.nameView = view.findViewById(R.id.noms);
            holder.dobView = view.findViewById(R.id.dob);
            holder.sexImage = view.findViewById(R.id.img_sexe);
            view.setTag(holder);
        } else {
            // A recycled view must be one this adapter made, or the cast of its tag fails.
            holder = (PersonViewHolder) view.getTag();
        }

        Person person = persons.get(position);
        holder.qualite.setText(person.quality);
        holder.nameView.setText(person.firstName + " " + person.lastName);
        holder.dobView.setText(person.birthDate);

        Drawable icon;
        // Only an exact "F" gives the female icon; a null or any other value gives the male one.
        if (person.sex != null && person.sex.compareTo("F") == 0) {
            icon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.female, null);
        } else {
            icon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.male, null);
        }
        holder.sexImage.setImageDrawable(icon);
        return view;
    }
}
