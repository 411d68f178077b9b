package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.b_2;

import h0.d0_2;
import online.dalvalor.atelier.PageNote;

public final class ReturnClickListener implements View.OnClickListener {
	public final PageNote note;
	public final b_2 dialog;

	public ReturnClickListener(PageNote note, b_2 dialog) {
		this.note = note;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		PageNote activity = note;
		b_2 alert = dialog;
		alert.dismiss();
		// The page's own launch intent is reused as the result, so its existing extras go back to
		// the caller along with returnCode 60.
		Intent resultIntent = activity.getIntent();
		resultIntent.putExtra("returnCode", 60);
		// These calls run only on API 26 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			d0_2.b(resultIntent);
			d0_2.l(resultIntent);
		}
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
