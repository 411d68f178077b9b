/*
 * Reacts to values pushed to an androidx Observer for the Achats screen, with kind choosing how
 * the untyped value is read. Kind 0 takes a Boolean and, when it is true, marks the purchase as
 * made and asks the billing client for the owned in-app purchases. Any other kind takes a price
 * string and adds it to the first purchase button's label.
 */
package app.listeners;

import android.util.Log;
import android.widget.Button;

import java.util.Locale;

import androidx.lifecycle.Observer;

import app.billing.InAppPurchasesListener;
import online.dalvalor.atelier.Achats;
import online.dalvalor.atelier.R;

public final class AchatsObserver2 implements Observer
{
    public final int kind;
    public final Achats achats;

    public AchatsObserver2(Achats achats, int kind)
    {
        this.kind = kind;
        this.achats = achats;
    }

	@Override
    public final void onChanged(final Object value)
    {
        switch (kind)
        {
            case 0 ->
            {
                int DEFAULT_CODE = Achats.DEFAULT_CODE;
                Boolean consume = (Boolean) value;
                // Only a true value starts the purchase query; false leaves Achats untouched.
                if (consume)
                {
                    achats.purchased = true;
                    Log.i("CONSOLE", "on lance consumeInAppPurchase(" + achats.productIds[0] + ")  inProcess = " + achats.pendingPurchase);
                    achats.billingSource.billingClient.queryPurchasesAsync("inapp", new InAppPurchasesListener(achats.billingSource));
                }
            }
            default ->
            {
                int DEFAULT_CODE = Achats.DEFAULT_CODE;
                String price = (String) value;
                if (price != null)
                {
					Log.i("CONSOLE", "getPrice1() - price = " + price + "  inProcess = " + achats.pendingPurchase);

					Button achat1 = achats.findViewById(R.id.achat1);
					String text = achat1.getText().toString();
					// Adds to whatever label the button already shows, so "Buy" with price "1.99"
					// becomes "Buy (1.99)".
					achat1.setText(text + String.format(Locale.ENGLISH, " (%s)", price));
				}
			}
        }
    }
}
