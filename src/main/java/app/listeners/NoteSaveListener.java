/*
 * Save-button handler for a note dialog: it closes the dialog, reads the PageNote's title and text
 * fields, stores them through Note and finishes the page with a result.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import notes.Note;
import online.dalvalor.atelier.PageNote;
import online.dalvalor.atelier.R;

public final class NoteSaveListener implements View.OnClickListener {
	public final PageNote page;
	public final AlertDialog dialog;

	public NoteSaveListener(PageNote page, AlertDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		String text = ((EditText) page.findViewById(R.id.texte_note))
				.getText().toString();
		String title = ((EditText) page.findViewById(R.id.titre_note))
				.getText().toString();
		// hasSavedNote chooses an update of the existing note for this user type and id; otherwise
		// a new note is inserted.
		if (page.hasSavedNote)
			Note.updateNote(page.context, page.userType,
								   page.userId, title, text);
		else
			Note.insertNote(page.context, page.userType,
								   page.userId, title, text);
		page.finishWithResult();
	}
}
