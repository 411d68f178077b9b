/*
 * Return-button handler for a note dialog: it closes the dialog and finishes the PageNote with
 * RESULT_OK, returning the page's own launching intent with a returnCode extra added.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import online.dalvalor.atelier.PageNote;

public final class ReturnClickListener implements View.OnClickListener {
	public final PageNote page;
	public final AlertDialog dialog;

	public ReturnClickListener(PageNote page, AlertDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		Intent resultIntent = page.getIntent();
		// The result reuses the page's launching intent, with returnCode added as an extra.
		resultIntent.putExtra("returnCode", 60);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Intent.removeFlags exists from API 26, so the URI read and write grant flags are
			// cleared only there.
			resultIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		page.setResult(Activity.RESULT_OK, resultIntent);
		page.finish();
	}
}
