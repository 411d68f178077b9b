/*
 * Routes list clicks for several screens; kind decides both the activity type target is cast to
 * and the action, so the caller must pair kind with the matching activity. Kind 0 returns a chosen
 * age and year to whatever started AgeActivity. Kinds 1 and 2 finish ListeRL or ListeRS with the
 * tapped entry's id, and any other kind records the tapped position on TransitsSpecifiques.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import online.dalvalor.atelier.AgeActivity;
import online.dalvalor.atelier.ListeRL;
import online.dalvalor.atelier.ListeRS;
import online.dalvalor.atelier.TransitsSpecifiques;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener
{
    public final int kind;
    public final AppCompatActivity target;

    public ItemClickDispatcher(AppCompatActivity target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id)
    {
        switch (kind)
        {
            case 0 ->
			{
				AgeActivity ageActivity = (AgeActivity) target;

				// A 1-based rank climbs toward the row id, keeping age = rank + 1 and year =
				// birthYear + rank. With birthYear 1990 and id 5 this gives year 1995, age 6. An
				// id below 1 or above 84 runs to the cap: year birthYear + 84, age 85.
				int endYear = ageActivity.birthYear + 84;
				int year = ageActivity.birthYear+ 1 ;
				int age = 2 ;
				int rank = 1 ;
				// advance year and age up to the selected row
				while (year < endYear && rank!= id)
				{
					rank++ ;
					year++ ;
					age++ ;
				}

				// listType 1 sends return code 7; any other value sends 8.
				final int code = ageActivity.listType == 1 ? 7 : 8 ;
				final Intent intent = new Intent();
				intent.putExtra("age", age) ;
				intent.putExtra("annee", year) ;
				intent.putExtra("id_user", ageActivity.userId) ;

				intent.putExtra("returnCode", code) ;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					// Intent.removeFlags exists only from API 26, so the version check is
					// required.
					intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}

				// Activity finished ok, return the data
				ageActivity.setResult(Activity.RESULT_OK, intent);
				ageActivity.finish();
			}
            case 1 ->
            {
                ListeRL listeRl = (ListeRL) target;
                // index is the list position, so revs must be in the same order as the rows shown.
                long revId = listeRl.revs.get(index).id;
                listeRl.finishWithNewId(revId);
            }
            case 2 ->
            {
                ListeRS listeRs = (ListeRS) target;
                long revId = listeRs.revs.get(index).id;
                listeRs.finishWithNewRs(revId);
            }
            default ->
            {
                TransitsSpecifiques transitsSpecifiques = (TransitsSpecifiques) target;
                // Marks the tapped row selected and keeps its position, not its id, as
                // transitingPlanet.
                v.setSelected(true);
                transitsSpecifiques.transitingPlanet = index;
            }
        }
    }
}
