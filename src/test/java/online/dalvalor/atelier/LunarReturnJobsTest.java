package online.dalvalor.atelier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarReturnJobsTest {

    @Test
    public void explore() throws Exception {
        MainActivity main = SolarReturnJobsTest.startWithSubject();
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_rl));
        Intent toAge = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toAge.getComponent().getShortClassName() + " " + toAge.getExtras());
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, toAge).setup().get();
        ListView list = age.findViewById(R.id.liste_ages);
        System.out.println("rows " + list.getAdapter().getCount() + " first " + ((app.listeners.AgeItem) list.getAdapter().getItem(0)).title);
        list.performItemClick(null, 33, list.getAdapter().getItemId(33));
        Intent ageResult = shadowOf(age).getResultIntent();
        System.out.println("age result " + ageResult.getExtras());
        shadowOf(main).receiveResult(toAge, Activity.RESULT_OK, ageResult);
        Intent toDate = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toDate.getComponent().getShortClassName() + " " + toDate.getExtras());
        long t0 = System.currentTimeMillis();
        DateRl dateRl = Robolectric.buildActivity(DateRl.class, toDate).setup().get();
        System.out.println("daterl ms " + (System.currentTimeMillis() - t0) + " title " + ((TextView) dateRl.findViewById(R.id.title_liste)).getText());
        for (int id : DateRl.RL_BUTTON_IDS) {
            Button b = dateRl.findViewById(id);
            System.out.println("  btn " + b.getVisibility() + " " + b.getText());
        }
        dateRl.findViewById(R.id.rl3).performClick();
        Intent dateResult = shadowOf(dateRl).getResultIntent();
        System.out.println("date result " + dateResult.getExtras());
        shadowOf(main).receiveResult(toDate, Activity.RESULT_OK, dateResult);
        Intent toGeo = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toGeo.getComponent().getShortClassName() + " " + toGeo.getExtras());
        GeoActivity geo = Robolectric.buildActivity(GeoActivity.class, toGeo).setup().get();
        ((CheckBox) geo.findViewById(R.id.id_chk_old)).performClick();
        geo.findViewById(R.id.button_ok).performClick();
        Intent geoResult = shadowOf(geo).getResultIntent();
        System.out.println("geo result " + (geoResult == null ? null : geoResult.getExtras()));
        geoResult = new Intent().putExtra("returnCode", 19).putExtra("latitude", 48.8566).putExtra("longitude", 2.3522)
                .putExtra("dif_dtu", -1.0).putExtra("dif_ete", -1.0).putExtra("pays", "France").putExtra("etat", "")
                .putExtra("ville", "Paris").putExtra("code_pays", "FR").putExtra("code_etat", "").putExtra("dst", "EU")
                .putExtra("J", dateResult.getIntExtra("jr", 0)).putExtra("M", dateResult.getIntExtra("mr", 0)).putExtra("A", dateResult.getIntExtra("ar", 0));
        shadowOf(main).receiveResult(toGeo, Activity.RESULT_OK, geoResult);
        Intent toRl = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toRl.getComponent().getShortClassName() + " " + toRl.getExtras());
        TechniqueRl rl = Robolectric.buildActivity(TechniqueRl.class, toRl).setup().get();
        WebView web = rl.findViewById(R.id.web_tech);
        System.out.println("url " + shadowOf(web).getLastLoadedUrl());
        TechniqueRl.JsBridge bridge = (TechniqueRl.JsBridge) shadowOf(web).getJavascriptInterface("Android");
        System.out.println("html " + bridge.getHtml().substring(0, 900));
        System.out.println("moon rl " + rl.revolutionChart.positions[1] + " natal " + rl.natalChart.positions[1]);
        shadowOf(rl).clickMenuItem(R.id.print);
        shadowOf(rl).clickMenuItem(R.id.carte_rl);
        Intent toZoom = shadowOf(rl).getNextStartedActivity();
        System.out.println("zoom " + toZoom.getExtras());
        ZoomRS zoom = Robolectric.buildActivity(ZoomRS.class, toZoom).setup().get();
        System.out.println("zoom bitmap " + zoom.bitmap);
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_rl));
        Intent toList = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toList.getComponent().getShortClassName() + " " + toList.getExtras());
        ListeRL liste = Robolectric.buildActivity(ListeRL.class, toList).setup().get();
        ListView l2 = liste.findViewById(R.id.old_rev);
        View row = l2.getAdapter().getView(0, null, l2);
        System.out.println("title " + liste.getTitle() + " row " + ((TextView) row.findViewById(R.id.date_rl)).getText() + " | " + ((TextView) row.findViewById(R.id.geo_rl)).getText());
        l2.performItemClick(row, 0, l2.getAdapter().getItemId(0));
        Intent listResult = shadowOf(liste).getResultIntent();
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, listResult);
        Intent toRl2 = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toRl2.getComponent().getShortClassName() + " " + toRl2.getExtras());
        TechniqueRl rl2 = Robolectric.buildActivity(TechniqueRl.class, toRl2).setup().get();
        WebView web2 = rl2.findViewById(R.id.web_tech);
        System.out.println("html2 " + ((TechniqueRl.JsBridge) shadowOf(web2).getJavascriptInterface("Android")).getHtml().substring(0, 900));
        // DateRl again: the stored date is hidden
        DateRl dateRl2 = Robolectric.buildActivity(DateRl.class, toDate).setup().get();
        for (int id : DateRl.RL_BUTTON_IDS) {
            Button b = dateRl2.findViewById(id);
            System.out.println("  btn2 " + b.getVisibility() + " " + b.getText());
        }
    }
}
