/*
 * Handles the result of the file picker. A cancelled or empty result returns without a dialog.
 * Otherwise the file behind the URI is read as UTF-8 into one string, with a newline after each
 * line, and ImportResult parses that text. A failure to open or read marks the ImportResult as
 * failed and stores a message that names the path. The dialog then shows either the restored count
 * or that message.
 */
package callback;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.backup.ImportResult;
import online.dalvalor.atelier.MainActivity;

/**
 * Answer of the import picker: the chosen births file is read and handed to ImportResult, then the
 * count of restored subjects, or the reason the file could not be read, is shown.
 */
public final class ImportFileCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final MainActivity activity;

    public ImportFileCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Any result other than RESULT_OK, or one with no Intent or no URI, returns without a
        // dialog.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        // Created before reading, so a read failure can be recorded on it.
        ImportResult importResult = new ImportResult(activity.application);
        String text = null;
        try {
            // Any exception while opening or reading, including a null stream rejected by
            // InputStreamReader, goes to the catch below and leaves text null.
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            StringBuilder contents = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                contents.append(line);
                // readLine strips line terminators, so "\n" is added back; a last line without a
                // terminator gains one.
                contents.append("\n");
            }
            reader.close();
            text = contents.toString();
        } catch (Exception ex) {
            Log.i("CONSOLE", "Impossible de lire le fichier [" + uri + "] (" + ex + ")");
            importResult.error = true;
            importResult.message = "Impossible de lire le fichier \"" + uri.getPath() + "\" (" + ex + ")";
        }
        // parse runs only when the whole file was read.
        if (text != null) {
            importResult.parse(text);
        }
        // The count message is always formatted; error decides whether it or importResult.message
        // is shown.
        String messageText = String.format(Locale.getDefault(), "%d fiches ont été restaurées depuis le fichier de données XML (naissances.xml).", importResult.count);
        activity.showMessageDialog(!importResult.error ? messageText : importResult.message, false, 0);
    }
}
