/*
 * Walks the first screen's view tree and prints every visible non-empty text and each WebView's
 * last loaded URL. When the page has a bridge named Android with a getHtml that takes no
 * arguments, it also prints the HTML that method returns. Indentation grows by two spaces per
 * level, so the printout follows the shape of the tree, and the first activity queued during setup
 * is named at the end.
 */
package online.dalvalor.atelier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric, its host here: `mvn -q test -Dtest=AppStart`. It starts MainActivity as
 * the launcher does and prints what the first screen shows and which screen it opens next. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        // Activities started during setup wait on the shadow, and only the first one is read.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Opens next: " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View view, String indent) throws Exception {
        // A view that isn't visible ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println(indent + "WebView loads: " + web.getLastLoadedUrl());
            Object bridge = web.getJavascriptInterface("Android");
            if (bridge != null) {
                // The bridge's class isn't known here, so getHtml is found by reflection among its
                // public methods, and any overload with parameters is skipped.
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals("getHtml") && method.getParameterCount() == 0) {
                        System.out.println(indent + "Android.getHtml(): " + method.invoke(bridge));
                    }
                }
            }
        }
        // Children are visited after the view's own line, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
