/*
 * Shows and edits the note stored for one person, identified by the "type_user" and "id_user"
 * extras, in the "notes" table. onCreate loads the first matching row into the title and text
 * fields. It heads the page with the "info" extra followed by the sign names for the "sol" and
 * "asc" indexes. Any edit in either field sets modified, and onBackPressed uses that flag to
 * either leave or show a dialog whose buttons are handled by ReturnClickListener and
 * NoteSaveListener. The OK button is wired to ActionClickListener(8, this).
 */
package online.dalvalor.atelier;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.listeners.ActionClickListener;
import app.listeners.NoteSaveListener;
import app.listeners.ReturnClickListener;

import notes.Note;
import notes.NotesDbHelper;

public class PageNote extends AppCompatActivity {
    public Context context;
    public long userId;
    public int userType;
    /**
     * True only when a matching row was found at load time.
     */
    public boolean hasSavedNote;
    /**
     * Becomes true on the first edit after load, and nothing in this class sets it back to false
     * afterwards.
     */
    public boolean modified;

    @Override
    public void onBackPressed() {
        // With unsaved edits, back opens a dialog instead of leaving; otherwise the default back
        // behaviour runs.
        if (modified) {
            String text = getText(R.string.abandonner_note).toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            String title = getResources().getString(R.string.app_name);
            builder.setTitle(title);
            // Inflates the dialog layout against a throwaway LinearLayout, which supplies layout
            // params without attaching the view.
            View customView = this.getLayoutInflater().inflate(R.layout.dialog, new LinearLayout(this.context), false);
            ((TextView)customView.findViewById(R.id.dialog_message)).setText(text);
            builder.setView(customView);
            AlertDialog dialog = builder.create();
            Button btQuit = customView.findViewById(R.id.id_bt_remove);
            btQuit.setText(getText(R.string.bt_abandon));
            btQuit.setVisibility(View.VISIBLE);
            // Both dialog buttons are made visible here and handed the dialog. The abandon button
            // gets ReturnClickListener, and the save button gets NoteSaveListener.
            btQuit.setOnClickListener(new ReturnClickListener(this, dialog));
            Button btSave = customView.findViewById(R.id.id_bt_fermer);
            btSave.setVisibility(View.VISIBLE);
            btSave.setText(getText(R.string.bt_save));
            btSave.setOnClickListener(new NoteSaveListener(this, dialog));
            dialog.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.note);
        this.context = PageNote.this.getApplicationContext();
        String[] signes = context.getResources().getStringArray(R.array.signes);
        Intent intent = this.getIntent();
        this.userId = intent.getLongExtra("id_user", 1L);
        this.userType = intent.getIntExtra("type_user", 1);
        // sol and asc index into the signes array, so the default 0 picks its first entry.
        int sol = intent.getIntExtra("sol", 0);
        int asc = intent.getIntExtra("asc", 0);
        String info = intent.getStringExtra("info");
        // The info extra must be present, since new StringBuilder throws on null. With info "X",
        // sol 0 and asc 4, the heading becomes "X", a newline, then signes[0] + " ascendant " +
        // signes[4].
        info = new StringBuilder(info).append(String.format(Locale.getDefault(), "\n%s ascendant %s", signes[sol], signes[asc])).toString();
        ((TextView) this.findViewById(R.id.rub_title)).setText(info);
        NotesDbHelper dbHelper = new NotesDbHelper(this.context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // userType and userId are written into the WHERE clause as quoted literals.
        String query = "type_user='" + this.userType + "' AND id_user='" + this.userId + "'";
        Cursor cur = db.query("notes", new String[]{"type_user", "id_user", "date_creation",
                "date_modification", "titre", "texte", "id"}, query, null, null, null, null);
        Note note = null;
        if (cur != null) {
            // Only the first matching row is read, and any further rows are ignored.
            if (cur.moveToFirst()) {
                note = new Note(cur);
            }
            cur.close();
            db.close();
            dbHelper.close();
        }

        EditText noteEdit = this.findViewById(R.id.texte_note);
        if (note != null) {
            noteEdit.setText(note.text);
            this.hasSavedNote = true;
        } else {
            this.hasSavedNote = false;
        }

        // The fields are filled before the watchers are attached and the flag is reset here, so
        // loading an existing note does not count as an edit.
        this.modified = false;

        noteEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                PageNote.this.modified = true;
            }
        });
        EditText titreEdit = this.findViewById(R.id.titre_note);
        if (note != null) {
            titreEdit.setText(note.title);
        }

        titreEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                PageNote.this.modified = true;
            }
        });
        Button btOk = this.findViewById(R.id.bt_ok);
        // The OK button's click goes to ActionClickListener with code 8 and this activity.
        btOk.setOnClickListener(new ActionClickListener(8, this));
    }

    /**
     * Returns the launching intent with returnCode 60 and RESULT_OK (-1), passing it through
     * removeFlags first on API 26 and above.
     */
    public final void finishWithResult() {
        Intent output = this.getIntent();
        // returnCode 60 marks the result as coming from this page, while Orbes uses 1.
        output.putExtra("returnCode", 60);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        this.setResult(RESULT_OK, output);
        this.finish();
    }
}
