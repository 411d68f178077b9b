/*
 * Turns an XML string into stored users: parse walks the document with a pull parser, reads each
 * User start tag's attributes into a User and inserts it with the held context. The static value
 * and number helpers each read one attribute, as text or as a decimal. count, error and message
 * are the outcome a caller reads after parse returns. Only the constructor sets count to 0, so a
 * second parse on the same instance adds to the first count.
 */
package app.backup;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import app.user.User;

/**
 * Reads the births file that the export writes (a users element holding one User element per
 * subject) and inserts each User. count is the number of subjects inserted; on a failure error is
 * set and message tells why.
 */
public final class ImportResult {
    public final Context context;
    public int count;
    public boolean error;
    public String message;

    public ImportResult(Context context) {
        this.context = context;
        this.count = 0;
        this.error = false;
        this.message = "";
    }

    public final void parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only start tags named User are read; the wrapping users element and anything
                // else are passed over by the next() at the end of the loop. Attributes are read
                // while the parser still stands on the start tag, which getAttributeValue needs.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("User")) {
                    User user = new User();
                    user.lastName = value(parser, "nom");
                    user.firstName = value(parser, "prenom");
                    user.gender = value(parser, "sexe");
                    user.birthDate = value(parser, "date_naissance");
                    user.birthTime = value(parser, "heure_naissance");
                    // Only the exact text "true" sets unknownTime; a missing attribute or any
                    // other text leaves it false.
                    user.unknownTime = value(parser, "pasdheure").equals("true");
                    user.country = value(parser, "pays");
                    user.state = value(parser, "etat");
                    user.city = value(parser, "ville");
                    user.countryCode = value(parser, "code_pays");
                    user.stateCode = value(parser, "code_etat");
                    user.dstRule = value(parser, "dst");
                    // If any of these four numbers is absent or not a number, parseDouble throws,
                    // and the catch below ends the whole import.
                    user.longitude = number(parser, "longitude");
                    user.latitude = number(parser, "latitude");
                    user.utcOffset = number(parser, "dtu");
                    user.summerOffset = number(parser, "ete");
                    // When insert returns -1 the row is skipped without error and the walk goes
                    // on.
                    if (user.insert(context) != -1) {
                        count++;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any failure, from the parser or from an insert, stops the walk here. error and
            // message are set, and count keeps the users inserted before it.
            Log.i("CONSOLE", "Erreur de lecture du fichier XML (" + e + ")");
            error = true;
            message = "Le fichier de données XML (naissances.xml) est illisible (" + e.getMessage() + ").";
        }
    }

    /**
     * The attribute's text, or "" when the element lacks it.
     */
    public static String value(XmlPullParser parser, String name) {
        String text = parser.getAttributeValue(null, name);
        return text != null ? text : "";
    }

    /**
     * Files exported before the export used a decimal point may hold a decimal comma: it is read as a point.
     */
    public static double number(XmlPullParser parser, String name) {
        // Example: "43,5" becomes "43.5", which gives 43.5.
        return Double.parseDouble(value(parser, name).replace(',', '.'));
    }
}
