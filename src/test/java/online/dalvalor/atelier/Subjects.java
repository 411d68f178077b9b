package online.dalvalor.atelier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.user.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test setup shared by the job tests: a stored subject shown behind a granted licence check. */
final class Subjects {

    /** Marie Dupont, born in Lyon on 17 May 1990 at 14:30 (UTC+2). */
    static User marie() {
        User user = new User();
        user.lastName = "Dupont"; user.firstName = "Marie"; user.gender = "F";
        user.birthDate = "1990-05-17"; user.birthTime = "1430";
        user.country = "France"; user.city = "Lyon"; user.latitude = 45.75; user.longitude = 4.85;
        user.utcOffset = -1; user.daylightOffset = -1;
        return user;
    }

    /** Stores the user, stores "Valide" true as a granted check does, shows that subject and starts the app. */
    static MainActivity start(User user) {
        Context context = RuntimeEnvironment.getApplication();
        long id = user.insert(context);
        context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Valide", true).putLong("no_user", id).putInt("type_natif", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }
}
