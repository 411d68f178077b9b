/*
 * Shows one month of ephemerides in a WebView. onCreate reads the year and month from the A and M
 * extras, has ChartCalculator build that month's HTML at the screen width in dp, and reloadPage
 * loads a bundled page with a bridge named "Android" that returns the width and the HTML. The
 * bottom bar goes to DispatchListener with code 2, its back and next items titled from string
 * resources. The back key closes the screen with result 1 and a "bye" extra.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.listeners.ChartCalculator;
import app.listeners.DispatchListener;

public class Ephemerides extends AppCompatActivity {

	/**
	 * Calculator used here only to build the month's HTML.
	 */
	public ChartCalculator chart;
	public WebView webView;
	public int screenWidth;
	/**
	 * Left at 0 unless a positive A or M extra is given.
	 */
	public int year, month;
	/**
	 * HTML built in onCreate and returned by getHtml.
	 */
	public String html;
	public EphemeridesBridge bridge;
	public final static int NO_RESULT = 0;

	/**
	 * Methods the page script calls; both read fields set in onCreate.
	 */
	public final class EphemeridesBridge {
		@JavascriptInterface
		@SuppressWarnings("unused")
		public int getWidth() {
			return screenWidth;
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public String getHtml() {
			return html;
		}
	}

	@Override
	public final void onBackPressed() {
		// The launching intent is reused to carry the "bye" extra back with result code 1.
		Intent intent = getIntent();
		intent.putExtra("bye", 1);
		setResult(1, intent);
		finish();

		super.onBackPressed();
	}

	public final void onCreate(Bundle b) {
		super.onCreate(b);
		// Width converted to dp with truncation: 1440 px at density 3.5 gives 411.
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		// Largeur de l'écran
		screenWidth = Ephemerides.this.getApplicationContext().
				getResources().getDisplayMetrics().widthPixels;
		screenWidth = (int)((float)(screenWidth) / metrics.density);

		setContentView(R.layout.ephemerides);
		Application context = getApplication();

		BottomNavigationView navigation = findViewById(R.id.navigation);
		navigation.setOnItemSelectedListener(new DispatchListener(2, this));

		// Mois et année à afficher.
		Intent intent = getIntent();
		// Each extra is read twice; only a positive value replaces the field.
		if (intent.getIntExtra("A", 0) > 0)
			year = intent.getIntExtra("A", 0);
		if (intent.getIntExtra("M", 0) > 0)
			month = intent.getIntExtra("M", 0);
		if (intent.getIntExtra("lg", 0) > 0)
			intent.getIntExtra("lg", 0);

		chart = new ChartCalculator(context);
		webView = findViewById(R.id.web_ephe);
		// The HTML must exist before reloadPage so the page finds it through getHtml.
		html = chart.buildEphemerides(month, year, screenWidth);
		getFilesDir().getAbsolutePath();
		// Indication pour le bouton retour.
		String back = getResources().getString(R.string.action_back);
		navigation.getMenu().findItem(R.id.action_back).setTitle(back);
		// Indication pour le bouton
		// suivant.
		String next = getString(R.string.action_next);
		navigation.getMenu().findItem(R.id.action_next).setTitle(next);

		reloadPage();
	}

	/**
	 * Recharge la page des éphémérides.
	 */
	@SuppressLint({"SetJavaScriptEnabled"})
	public final void reloadPage() {
		// The month name comes from the mois array at month - 1, so month must be 1 to 12: month 3
		// reads index 2.
		setTitle(getResources().getStringArray(R.array.mois)[month - 1] + " " + year);

		// Cache and history are cleared so each reload fetches the asset page fresh.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(bridge, "Android");

		// A new bridge object is registered under "Android" before loadUrl, so the page reaches it
		// after loading.
		bridge = new EphemeridesBridge();
		webView.addJavascriptInterface(bridge, "Android");

		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadUrl("file:///android_asset/ephemerides.html");
	}
}
