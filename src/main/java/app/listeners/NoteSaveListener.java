package app.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import notes.Note;
import online.dalvalor.atelier.PageNote;
import online.dalvalor.atelier.R;

public final class NoteSaveListener implements View.OnClickListener {
	public final PageNote note;
	public final AlertDialog dialog;

	public NoteSaveListener(PageNote note, AlertDialog dialog) {
		this.note = note;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		PageNote activity = note;
		AlertDialog alert = dialog;
		alert.dismiss();
		// Both fields are read from the note page itself, not from the dismissed dialog.
		String note_text = ((EditText) activity.findViewById(R.id.texte_note))
				.getText().toString();
		String titre_note = ((EditText) activity.findViewById(R.id.titre_note))
				.getText().toString();
		// An existing note is updated, otherwise a new one is inserted. The page finishes in
		// either case once the call returns.
		if (activity.hasSavedNote)
			Note.updateNote(activity.context, activity.userType,
								   activity.userId, titre_note, note_text);
		else
			Note.insertNote(activity.context, activity.userType,
								   activity.userId, titre_note, note_text);
		activity.finishWithResult();
	}
}
