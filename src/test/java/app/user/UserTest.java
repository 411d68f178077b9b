/*
 * Round-trips one subject through User's storage helpers: insert returns the new row id, findById
 * reads the fields back, and countUsers counts the rows. An id one past the inserted one finds
 * nothing.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void insertedSubjectIsFoundAndCounted() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.lastName = "Dupont";
        user.firstName = "Marie";
        user.gender = "F";
        user.birthDate = "1990-05-17";
        // The time is four digits, hours then minutes, with no separator.
        user.birthTime = "1430";
        user.country = "France";
        user.city = "Lyon";
        user.latitude = 45.75;
        user.longitude = 4.85;
        long id = user.insert(context);

        User found = User.findById(context, id);
        assertEquals("Dupont", found.lastName);
        assertEquals("Marie", found.firstName);
        assertEquals(45.75, found.latitude, 1e-9);
        assertEquals(1, User.countUsers(context));
        // The next id has no row, so the lookup gives null instead of throwing.
        assertNull(User.findById(context, id + 1));
    }
}
