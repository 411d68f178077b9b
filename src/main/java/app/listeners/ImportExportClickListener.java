/*
 * Handles the two buttons of an import/export dialog, chosen by the action code given at
 * construction; both close the dialog first. Action 1 restores records from an XML file, through
 * the system picker from API 29 or by reading naissances.xml directly below that, and reports the
 * count. Action 2 reads every row of the users table, writes them as User elements under a users
 * root and passes the text to the activity before opening a create-document picker. Other codes do
 * nothing.
 */
package app.listeners;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.backup.ImportResult;
import app.user.User;
import app.user.UserDatabaseHelper;
import online.dalvalor.atelier.MainActivity;
import online.dalvalor.atelier.R;

public final class ImportExportClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;
    /**
     * The dialog holding the button, dismissed before either action runs.
     */
    public final androidx.appcompat.app.AlertDialog dialog;

    public ImportExportClickListener(MainActivity activity, int action, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String fileText;
        if (action == 1) {
            dialog.dismiss();
            // From API 29 the file is chosen through the system picker and handled by
            // importLauncher. Below that, naissances.xml is read directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/xml");
                Intent chooser = Intent.createChooser(intent, "Choisir un fichier");
                activity.importLauncher.launch(chooser);
            } else {
                // This branch runs only below API 29, so the inner SDK check fails and the file is
                // taken from the public Downloads directory.
                File file;
                // Collects the error flag, the message and the restored count for the final
                // dialog.
                ImportResult stats = new ImportResult(activity.application);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String parent = activity.application.getExternalFilesDir(null).getAbsolutePath();
                    file = new File(parent, "naissances.xml");
                } else {
                    File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    file = new File(directory, "naissances.xml");
                }

                fileText = null;
                // A missing file sets the error and message. fileText stays null, so the dialog
                // shows that message.
                if (!file.exists()) {
                    String missingFileMessage = new StringBuilder("Impossible d'ouvrir le fichier ").append(file.getAbsoluteFile()).toString();
                    stats.message = missingFileMessage;
                    String missingFileLog = new StringBuilder("Impossible de charger [").append(file.getAbsoluteFile()).append("]").toString();
                    Log.i("CONSOLE", missingFileLog);
                    stats.error = true;
                } else {
                    StringBuilder contents = new StringBuilder();
                    try {
                        // Reads the whole file, rejoining lines with "\n". Any read failure leaves
                        // fileText null and puts the exception text in the message.
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        while (true) {
                            String nextLine = reader.readLine();
                            if (nextLine == null) {
                                break;
                            }
                            contents.append(nextLine);
                            contents.append("\n");
                        }
                        reader.close();
                        fileText = contents.toString();
                    } catch (Exception ex) {
                        String readErrorLog = "Impossible de lire  le fichier [naissances.xml] (" + ex + ")";
                        Log.i("CONSOLE", readErrorLog);
                        stats.error = true;
                        String readErrorMessage = new StringBuilder("Impossible de lire le fichier \"").append(file.getAbsoluteFile()).append("\" (").append(ex).append(")").toString();
                        stats.message = readErrorMessage;
                    }
                }

                boolean parsed;
                // Null covers both the missing-file and the read-failure case, and each of them
                // has already set stats.message.
                if (fileText == null) {
                    stats.error = true;
                    parsed = false;
                } else {
                    String sizeLog = new StringBuilder("fichier naissances.xml -> ").append(fileText.length()).toString();
                    Log.i("CONSOLE", sizeLog);
                    // The message below reports stats.count as it stands after parse.
                    stats.parse(fileText);
                    parsed = true;
                }
                String messageText = String.format(Locale.getDefault(), "%d fiches ont été restaurées depuis le fichier de données XML (naissances.xml).", stats.count);
                // Once the text was read, the count message is shown whatever stats.error holds
                // after parse; only an unread file shows stats.message.
                String finalMessage = parsed ? messageText : stats.message;

                activity.showMessageDialog(finalMessage, false, 0);
            }
        } else if (action == 2) {
            dialog.dismiss();
            // Filled from a query with no selection, so it holds every users row.
            List users = new ArrayList();
            UserDatabaseHelper helper = new UserDatabaseHelper(activity);

            SQLiteDatabase database = helper.getReadableDatabase();
            String[] columns = new String[]{"id", "nom", "prenom", "date_naissance", "heure_naissance", "pasdheure", "sexe", "pays", "etat", "ville", "code_pays", "code_etat", "dst", "latitude", "longitude", "dtu", "ete"};
            // Ordered by id descending, so the highest id is written first.
            Cursor cursor = database.query("users", columns, null, null, null, null, "id DESC");
            while (cursor.moveToNext()) {
                User user = new User(cursor);
                users.add(user);
            }
            // Cursor, database and helper are all closed before any XML is built; only the User
            // objects are used after this.
            cursor.close();
            database.close();
            helper.close();


            // Only an empty table clears this flag, which leads to the export error dialog.
            boolean wroteData = true;
            int userCount = 0;
            String blob = "";
            if (users.size() == 0) wroteData = false;
            else {
                int count = 0;
                // XML header and root element; each User element follows on its own tab-indented
                // line.
                StringBuilder buffer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append("<users>\n");

                for (count = 0; count < users.size(); ++count) {
                    User user = (User) users.get(count);
                    // Values go inside single-quoted attributes, escaped; %f writes six decimals and %.2f
                    // two, always with a decimal point, so 2.35 appears as "2.350000".
                    String data = String.format(Locale.ENGLISH, "\t<User id='%d' nom='%s' prenom='%s' sexe='%s' date_naissance='%s' heure_naissance='%s' pasdheure='%s' pays='%s' etat='%s' ville='%s' code_pays='%s' code_etat='%s' dst='%s' longitude='%f' latitude='%f' dtu='%.2f' ete='%.2f' />\n", user.id, escape(user.lastName), escape(user.firstName), escape(user.gender), escape(user.birthDate), escape(user.birthTime), user.unknownTime, escape(user.country), escape(user.state), escape(user.city), escape(user.countryCode), escape(user.stateCode), escape(user.dstRule), user.longitude, user.latitude, user.utcOffset, user.summerOffset);
                    buffer.append(data);
                }
                // Closing the root completes the document, and userCount equals the number of
                // elements written.
                blob = buffer.append("</users>\n").toString();
                userCount = users.size();
            }

            if (!wroteData) {
                // The text after "Erreur : " is empty, so the dialog shows only the export error
                // string and that label.
                String failureMessage = activity.getText(R.string.err_export).toString() + "\nErreur : " + "";
                activity.showMessageDialog(failureMessage, false, 0);
            } else {
                // The XML and the count wait on the activity while the user picks where to save;
                // nothing is written here.
                activity.exportXml = blob;
                activity.exportedCount = userCount;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/xml");
                // Suggests naissances as the new document's name.
                intent.putExtra(Intent.EXTRA_TITLE, "naissances");

                // EXTRA_INITIAL_URI exists from API 26, so the starting-folder hint is added only
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Uri uri = Uri.parse("/Documents");
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                }

                activity.exportLauncher.launch(intent);
            }
        }
    }

    /**
     * The text as an XML attribute value: &, <, >, ' and " as entities.
     */
    public static String escape(String text) {
        // valueOf turns null into the text "null". & is replaced first so the entities added later
        // are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
