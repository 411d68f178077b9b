/*
 * Print adapter that forwards layout, write and finish calls unchanged to a wrapped adapter and
 * logs each one. On finish, it also calls setResultat(0) in the page's WebView.
 */
package app.listeners;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;
import android.webkit.WebView;

public final class PrintAdapterWrapper extends PrintDocumentAdapter {
	
	public final WebView webView;
	public final PrintDocumentAdapter delegate;
	
	public PrintAdapterWrapper(PrintDocumentAdapter delegate, WebView webView) {
		this.delegate = delegate;
		this.webView = webView;
	}

	@Override
	public void onFinish() {
		// The page is notified before the delegate finishes; onFinish runs at the end of every
		// print job, whether it printed or was cancelled.
		webView.loadUrl("javascript:setResultat(0)");
		delegate.onFinish();
		Log.d("PDAW", "onFinish");
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes,
						 PrintAttributes newAttributes,
						 CancellationSignal cancellationSignal,
						 PrintDocumentAdapter.LayoutResultCallback callback,
						 Bundle metadata) {
		// Layout results reach the print system only through the callback that the delegate
		// invokes.
		delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, metadata);
		Log.d("PDAW", "onLayout");
	}

	@Override
	public void onWrite(PageRange[] pages,
						ParcelFileDescriptor destination,
						CancellationSignal cancellationSignal,
						PrintDocumentAdapter.WriteResultCallback callback) {
		delegate.onWrite(pages, destination, cancellationSignal, callback);
		Log.d("PDAW", "onWrite");
	}
}
