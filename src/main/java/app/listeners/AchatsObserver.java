/*
 * Observer that the Achats activity uses for two kinds of LiveData, chosen by kind. With kind 0 it
 * receives a list of product id strings; for each id it sets and stores the purchased flag, then
 * shows a success or error message and reveals the OK button. With any other kind it receives a
 * Boolean and copies it into achats.pendingPurchase. Every change writes straight into the shared
 * Achats instance.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.List;

import online.dalvalor.atelier.Achats;
import online.dalvalor.atelier.R;

public final class AchatsObserver implements Observer {
    /**
     * Selects how onChanged casts its argument: 0 expects a List of String, any other value a
     * Boolean; a value of the wrong type throws a ClassCastException.
     */
    public final int kind;
    public final Achats achats;

    public AchatsObserver(Achats achats, int kind) {
        this.kind = kind;
        this.achats = achats;
    }

    @Override
    public final void onChanged(Object object) {
        switch (kind) {
            case 0: {
                List<String> stringArrayList = (List<String>) object;
                for (String strAchat : stringArrayList) {
                    Log.i("CONSOLE", "nouvelAchatConsume: strAchat  [" + strAchat + "]");
                    // Only an exact "achat_atelier" match sets purchased; any other id shows the
                    // error message but never resets a flag that is already true.
                    boolean a = strAchat.equals("achat_atelier");
                    Log.i("CONSOLE", "dans ObserverAchats a = " + a + " - mAchat = " + achats.purchased);
                    Resources resources;
                    int messageId;
                    if (a) {
                        achats.purchased = true;
                        // The flag goes to the "online.dalvalor.atelier.prefs" file in private
                        // mode (0).
                        SharedPreferences.Editor editor = achats.getSharedPreferences("online.dalvalor.atelier.prefs",
                                0).edit();
                        // apply writes in the background, so the preference may not be on disk yet
                        // when the method returns.
                        editor.putBoolean("achat", achats.purchased);
                        editor.apply();
                        resources = achats.getApplication().getResources();
                        messageId = R.string.info_achat;
                    } else {
                        resources = achats.getApplication().getResources();
                        messageId = R.string.error_achat;
                    }
                    String s = resources.getText(messageId).toString();
                    TextView textView = (TextView) achats.findViewById(R.id.info);
                    textView.setText(s);
                    // Here and below, 0 is View.VISIBLE and 8 is View.GONE: the message and OK
                    // button are shown, and the purchase prompt and the button are hidden.
                    textView.setVisibility(0);

                    ((TextView) achats.findViewById(R.id.must_buy)).setVisibility(8);
                    ((TextView) achats.findViewById(R.id.achat1)).setVisibility(8);
                    ((TextView) achats.findViewById(R.id.id_ok)).setVisibility(0);
                    // The OK button is disabled around the second preference write and enabled
                    // again, so it ends up enabled when the loop finishes.
                    achats.findViewById(R.id.id_ok).setEnabled(false);
                    SharedPreferences.Editor editor = achats.getSharedPreferences("online.dalvalor.atelier.prefs",
                            0).edit();
                    editor.putBoolean("achat", achats.purchased);
                    editor.apply();
                    achats.findViewById(R.id.id_ok).setEnabled(true);
                }
                break;
            }
            default: {
                // Unboxing means a null value would throw a NullPointerException.
                if (((Boolean) object).booleanValue()) {
                    achats.pendingPurchase = true;
                    Log.i("CONSOLE", "inProcess = true");
                } else {
                    achats.pendingPurchase = false;
                    Log.i("CONSOLE", "inProcess = false");
                }
            }
        }
    }
}
