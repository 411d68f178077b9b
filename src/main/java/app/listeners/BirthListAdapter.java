/*
 * Binds a list of Birth records to rows of the row_natifs layout, showing the name, the birth date
 * and time, the place and a sex icon.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.user.Birth;
import online.dalvalor.atelier.R;

public final class BirthListAdapter extends ArrayAdapter {
    public final Context context;
    public final List<Birth> births;
    public final int rowLayout;
    public final LayoutInflater inflater;
    /**
     * Holds the four row views; it is set as the row's tag but not read back here.
     */
    public static final class BirthViewHolder {
        public TextView nameView;
        public TextView dateView;
        public TextView placeView;
        public ImageView sexImage;
    }
    public BirthListAdapter(Context context, ArrayList births) {
        super(context, R.layout.row_natifs, births);
        this.context = context;
        this.births = births;
        rowLayout = R.layout.row_natifs;
        inflater = LayoutInflater.from(context);
    }
    @NonNull
    @Override
    public final View getView(int position, View view, @NonNull ViewGroup parent) {
        BirthViewHolder holder;
        // Both branches inflate a fresh row and build a new holder, so the recycled view passed in
        // is not reused.
        if (view == null) {
            view = inflater.inflate(rowLayout, null);
            holder = new BirthViewHolder();
        } else {
            view = inflater.inflate(rowLayout, null);
            holder = new BirthViewHolder();
        }
        holder.nameView = view.findViewById(R.id.noms);
        holder.dateView = view.findViewById(R.id.dob);
        holder.placeView = view.findViewById(R.id.geo);
        holder.sexImage = view.findViewById(R.id.img_sexe);
        view.setTag(holder);
        Birth birth = births.get(position);
        holder.nameView.setText(birth.firstName + " " + birth.lastName);
        // birthTime needs at least four characters: "1430" shows as "14H30". With unknownTime set,
        // "(heure inconnue)" replaces the time.
        holder.dateView.setText(!birth.unknownTime ? birth.birthDate + " - " + birth.birthTime.substring(0, 2) + "H" + birth.birthTime.substring(2, 4) : birth.birthDate + " (heure inconnue)");
        // An empty state gives "city - country" and any other gives "city (state) - country";
        // state must not be null here.
        holder.placeView.setText(birth.state.length() > 0 ? String.format(Locale.FRENCH, "%s (%s) - %s", birth.city, birth.state, birth.country) : String.format(Locale.FRENCH, "%s - %s", birth.city, birth.country));
        // Only an exact "F" picks the female icon; a null or any other value shows the male one.
        Drawable resource = (!(birth.gender != null && birth.gender.compareTo("F") == 0) ? ResourcesCompat.getDrawable(context.getResources(), R.mipmap.male, null) : ResourcesCompat.getDrawable(context.getResources(), R.mipmap.female, null));
        holder.sexImage.setImageDrawable(resource);
        return view;
    }
}
