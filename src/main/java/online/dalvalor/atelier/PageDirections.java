/*
 * Builds a chart for the person whose id arrives in the launch intent, runs a DirectionCalculator
 * thread on it, and shows the thread's HTML report in directions.html. The chart comes from a User
 * when "type_natif" is 1 and from a Notoriety otherwise, with the house system taken from
 * "type_domification". While the thread works, its messages go to progressView. The sink's error
 * callback hides that view and loads the page, which then reads the report, title, width and entry
 * count through the "Android" bridge. Printing is allowed only once calcThread.finished is true.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PostedAction;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.MessageSink;

import app.user.User;

import app.params.Notoriety;

import directions.DirectionCalculator;

public class PageDirections extends AppCompatActivity {
    public WebView webView;
    public String title;
    /**
     * Holds a dp width. It is stored as a float but always whole, because it is computed with an
     * int cast.
     */
    public float width;
    public ChartData chart;
    public DirectionCalculator calcThread;
    public TextView progressView;

    /**
     * Each getter reads calcThread's fields at the moment the page calls it, so it returns
     * whatever the thread has written by then.
     */
    public final class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public String getHtml() {
            return PageDirections.this.calcThread.reportHtml;
        }

        @JavascriptInterface
        public String getTitre() {
            return PageDirections.this.title;
        }

        @JavascriptInterface
        public int getWidth() {
            return (int)PageDirections.this.width;
        }

        @JavascriptInterface
        public int getMaxItems() {
            return PageDirections.this.calcThread.entryCount;
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.progressions);
        Intent intent = this.getIntent();
        Context context = this.getApplication();
        // Missing extras default to house system 1, type 1 and id 1.
        int houseSystem = intent.getIntExtra("type_domification", 1);
        int natalType = intent.getIntExtra("type_natif", 1);
        long userId = intent.getLongExtra("id_user", 1L);
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.625 gives 411.
        this.width = (int)(metrics.widthPixels / metrics.density);
        this.title = context.getString(R.string.title_directions);
        ChartCalculator calculator = new ChartCalculator(this);
        // All three compute flags are set before calculate runs.
        calculator.computeHouses = true;
        calculator.computePlanets = true;
        calculator.computeExtras = true;
        // Type 1 reads a User and any other value reads a Notoriety. Both fill the same data
        // slots, so the page and the print job name (firstName holds the first name) read the
        // same places either way.
        if (natalType != 1) {
            Notoriety notoriety = Notoriety.loadById(this, userId);
            calculator.calculate(notoriety.day, notoriety.month, notoriety.year, notoriety.hour, notoriety.minute, notoriety.latitude, notoriety.longitude, notoriety.utcOffset, notoriety.summerOffset, houseSystem, notoriety.unknownTime);
            calculator.chart.sex = notoriety.sex;
            calculator.chart.lastName = notoriety.lastName;
            calculator.chart.firstName = notoriety.firstName;
            calculator.chart.country = notoriety.country;
            calculator.chart.city = notoriety.city;
        } else {
            User user = User.findById(this, userId);
            calculator.calculate(user.birthDay, user.birthMonth, user.birthYear, user.birthHour, user.birthMinute, user.latitude, user.longitude, user.utcOffset, user.summerOffset, houseSystem, user.unknownTime);
            calculator.chart.sex = user.gender;
            calculator.chart.lastName = user.lastName;
            calculator.chart.firstName = user.firstName;
            calculator.chart.country = user.country;
            calculator.chart.city = user.city;
        }

        this.chart = calculator.chart;
        this.webView = this.findViewById(R.id.web_tech);
        this.progressView = this.findViewById(R.id.progres);
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.getSettings().setJavaScriptEnabled(true);
        // info shows each progress message. error hides the progress view, loads directions.html
        // and shows the WebView; this is the only place the page is loaded, so it appears only
        // after this callback.
        this.calcThread = new DirectionCalculator(this.getApplicationContext(), this.chart, this.progressView, new MessageSink<String>() {
            public void info(String msg) {
                PageDirections.this.progressView.setText(msg);
            }

            public void error(String msg) {
                PageDirections.this.progressView.setVisibility(View.GONE);
                PageDirections.this.webView.loadUrl("file:///android_asset/directions.html");
                PageDirections.this.webView.setVisibility(View.VISIBLE);
            }
        });
        // Thread.start throws if called twice, and the check keeps out a second start. The handler
        // created next is bound to calcThread's looper, so the PostedAction it posts runs on the
        // calculator thread, not the UI thread.
        if (!this.calcThread.isAlive()) {
            this.calcThread.start();
        }

        (new Handler(this.calcThread.getLooper())).post(new PostedAction(5, this.calcThread));
        // Registered in onCreate, ahead of the callback that loads the page; a WebView exposes
        // added interfaces only to pages loaded after they are registered.
        PageDirections.JsBridge bridge = new JsBridge();
        this.webView.addJavascriptInterface(bridge, "Android");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.imprimer, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Returns true for every item, including ones it does not handle.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Printing runs only while calcThread.finished is true, otherwise a toast asks the user to
        // wait. prepareToPrint is called on the page first. The job name is "title (first name)",
        // e.g. "T (F)".
        if (id == R.id.print) {
            if (this.calcThread.finished) {
                WebView webView;
                (webView = this.findViewById(R.id.web_tech)).loadUrl("javascript:prepareToPrint()");
                PrintManager printManager = (PrintManager)this.getSystemService(Context.PRINT_SERVICE);
                // With title "T" and first name "F", the job is named "T (F)".
                String jobName = this.title + " (" + this.chart.firstName + ")";
                PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
                // On API 21 and above, the first adapter is replaced by one created with the
                // document title.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    adapter = webView.createPrintDocumentAdapter(this.title);
                }

                printManager.print(jobName, adapter, (new PrintAttributes.Builder()).build());
            } else {
                Toast.makeText(this.getBaseContext(), "Merci de patienter que les calculs soient termin\u00e9s avant de lancer l'impression des r\u00e9sultats.", Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }
}
