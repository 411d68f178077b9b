/*
 * Builds the sample subjects the job tests share and starts MainActivity showing one of them.
 * keiko() and julien() start from marie() and change only the fields they set, keeping the rest,
 * such as gender or country. start() is the only method with side effects: it inserts the user,
 * writes the prefs read at launch, builds MainActivity and drains the intents MainActivity
 * started, so the caller's next getNextStartedActivity sees only what the test triggers.
 */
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
        // UT is local time plus both offsets, here 14:30 - 2 = 12:30.
        user.utcOffset = -1; user.summerOffset = -1;
        return user;
    }

    /** Keiko, born in Tokyo on 23 July 1977 at 22:15 (UTC+9). */
    static User keiko() {
        User user = marie();
        user.lastName = "Sato"; user.firstName = "Keiko"; user.birthDate = "1977-07-23"; user.birthTime = "2215";
        user.country = "Japon"; user.city = "Tokyo"; user.latitude = 35.6895; user.longitude = 139.6917;
        // -9 with no summer time takes 22:15 local to 13:15 UT.
        user.utcOffset = -9; user.summerOffset = 0;
        return user;
    }

    /** Julien, born in Bordeaux on 8 November 1985 at 06:40 (UTC+1). */
    static User julien() {
        User user = marie();
        user.firstName = "Julien"; user.gender = "H"; user.birthDate = "1985-11-08"; user.birthTime = "0640";
        // Keeps the last name, France and utcOffset -1; with summerOffset 0, 06:40 local is 05:40
        // UT.
        user.city = "Bordeaux"; user.latitude = 44.8378; user.longitude = -0.5792; user.summerOffset = 0;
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
