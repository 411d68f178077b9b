/*
 * Turns the star asset into a list kept in file order. Each line that is neither blank nor a
 * comment is split on semicolons, its first two fields are kept as text and the last two are
 * parsed as doubles. An IOException is printed and ends the reading, so the caller gets only the
 * stars read before the failure.
 */
package app.stars;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the catalogue of the traditional fixed stars from the asset etoiles.csv. Each line is
 * "name;constellation;magnitude;longitude"; lines starting with '#' are comments.
 */
public final class FixedStarLoader {

    public static ArrayList<FixedStar> load(Context context) {
        ArrayList<FixedStar> stars = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("etoiles.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank and '#' lines are skipped before splitting, so they never reach the field
                // indexes below.
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] fields = line.split(";");
                // A line needs at least four fields and numeric third and fourth fields; otherwise
                // the unchecked exception from indexing or parseDouble is not caught here and
                // leaves this method.
                stars.add(new FixedStar(fields[0], fields[1], Double.parseDouble(fields[2]),
                        Double.parseDouble(fields[3])));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The list may be partial or empty, but it is never null.
        return stars;
    }
}
