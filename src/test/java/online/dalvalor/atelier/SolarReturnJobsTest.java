package online.dalvalor.atelier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import app.user.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolarReturnJobsTest {

    static MainActivity startWithSubject() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.lastName = "Dupont"; user.firstName = "Marie"; user.gender = "F";
        user.birthDate = "1990-05-17"; user.birthTime = "1430";
        user.country = "France"; user.city = "Lyon"; user.latitude = 45.75; user.longitude = 4.85;
        user.utcOffset = -1; user.daylightOffset = -1;
        long id = user.insert(context);
        context.getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Valide", true).putLong("no_user", id).putInt("type_natif", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = startWithSubject();
        System.out.println("natal " + main.currentNatal + " type " + main.natifType + " user " + main.userId);
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_rs));
        Intent toAge = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toAge.getComponent().getShortClassName() + " " + toAge.getExtras());
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, toAge).setup().get();
        ListView list = age.findViewById(R.id.liste_ages);
        System.out.println("info " + ((TextView) age.findViewById(R.id.info_age)).getText() + " rows " + list.getAdapter().getCount() + " sel " + list.getSelectedItemPosition()+ " static " + AgeActivity.selectedIndex);
        int pos = 35;
        Object item = list.getAdapter().getItem(pos);
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        Intent ageResult = shadowOf(age).getResultIntent();
        System.out.println("age result " + ageResult.getExtras());
        shadowOf(main).receiveResult(toAge, Activity.RESULT_OK, ageResult);
        Intent toGeo = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toGeo.getComponent().getShortClassName() + " " + toGeo.getExtras());
        Intent geoResult = new Intent().putExtra("returnCode", 15).putExtra("latitude", 48.8566).putExtra("longitude", 2.3522)
                .putExtra("dif_dtu", -1.0).putExtra("dif_ete", -1.0).putExtra("pays", "France").putExtra("etat", "")
                .putExtra("ville", "Paris").putExtra("code_pays", "FR").putExtra("code_etat", "").putExtra("dst", "EU");
        shadowOf(main).receiveResult(toGeo, Activity.RESULT_OK, geoResult);
        Intent toRs = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toRs.getComponent().getShortClassName() + " " + toRs.getExtras());
        TechniqueRs rs = Robolectric.buildActivity(TechniqueRs.class, toRs).setup().get();
        WebView web = rs.findViewById(R.id.web_tech);
        System.out.println("url " + shadowOf(web).getLastLoadedUrl());
        TechniqueRs.MyJSInterface bridge = (TechniqueRs.MyJSInterface) shadowOf(web).getJavascriptInterface("Android");
        System.out.println("html " + bridge.getHtml());
        System.out.println("width " + bridge.getWidth());
        shadowOf(rs).clickMenuItem(R.id.print);
        shadowOf(rs).clickMenuItem(R.id.carte_rs);
        Intent toZoom = shadowOf(rs).getNextStartedActivity();
        System.out.println("zoom " + toZoom.getExtras());
        ZoomRS zoom = Robolectric.buildActivity(ZoomRS.class, toZoom).setup().get();
        System.out.println("zoom bitmap " + zoom.bitmap);
        // stored list
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.id_rs));
        Intent toList = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toList.getComponent().getShortClassName() + " " + toList.getExtras());
        ListeRS liste = Robolectric.buildActivity(ListeRS.class, toList).setup().get();
        ListView l2 = liste.findViewById(R.id.old_rev);
        View row = l2.getAdapter().getView(0, null, l2);
        System.out.println("title " + liste.getTitle() + " row " + ((TextView) row.findViewById(R.id.age_rs)).getText() + " | " + ((TextView) row.findViewById(R.id.date_rs)).getText() + " | " + ((TextView) row.findViewById(R.id.geo_rs)).getText());
        l2.performItemClick(row, 0, l2.getAdapter().getItemId(0));
        Intent listResult = shadowOf(liste).getResultIntent();
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, listResult);
        Intent toRs2 = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + toRs2.getComponent().getShortClassName() + " " + toRs2.getExtras());
        TechniqueRs rs2 = Robolectric.buildActivity(TechniqueRs.class, toRs2).setup().get();
        WebView web2 = rs2.findViewById(R.id.web_tech);
        System.out.println("html2 " + ((TechniqueRs.MyJSInterface) shadowOf(web2).getJavascriptInterface("Android")).getHtml());
    }
}
