package app.listeners;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

final public class PurchaseRestoreListener implements f1.c
{
    public final AncienAchatsThread thread ;

    public PurchaseRestoreListener(AncienAchatsThread thread)
    {
        this.thread = thread ;
    }

    @Override
    public void i(f1.e_2 billingResult)
    {
        if (billingResult.a == 0)
        {
            f1.f_2 fListener = new f1.f_2()
            {
                public final void a(final f1.e_2 result, final List<PurchaseHistoryRecord> history)
                {
                    if (result.a == 0 )
                    {
                        if (history == null)
                        {
                            thread.resultCallback.error("ko");
                        }
                        else
                        {
                            for (final PurchaseHistoryRecord rec : history)
                            {
								String id ;
								int index ;
								List<String> products = new ArrayList<>();
                                index = 0 ;
                                if (rec.c.has("productIds"))
                                {
                                    JSONArray array = rec.c.optJSONArray("productIds");
                                    if (array != null)
                                    {
										for (int i = 0; i < array.length(); i++)
                                        {
										    id = array.optString(i);
                                            products.add(id);
                                        }
									}
                                }
                                else if (rec.c.has("productId"))
                                {
									id = rec.c.optString("productId");
                                    products.add(id);
								}

								for (index=0 ; index < products.size() ; index++)
								{
									if (products.get(index).equals("achat_atelier"))
									{
										thread.preferencesEditor.putBoolean("achat",true);

										long date = rec.c.optLong("purchaseTime") ;

										DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
										String dateString = dateFormat.format(new Date(date));

										thread.message = "Votre achat effectué le "+dateString+" a été restauré.";
										thread.preferencesEditor.putString("date_achats", dateString);
										thread.preferencesEditor.putBoolean("already_checked",true);
										thread.preferencesEditor.apply();
										thread.resultCallback.error(thread.message);
										return ;
									}

								}
                            }
                        }
                    }
                    else
                    {
                        thread.resultCallback.error("ko");
                    }
                }
            };
            f1.b_2 handle = thread.billing  ;
            String productType = "inapp";
            f1.e_2 result;
            if (!handle.l ())
                result = f1.u.l;
            else
            {
                // a started asynchronous query answers through the listener itself
                if (handle.u(new f1.q_2(handle, productType, fListener, 0), 30000L, new f1.n_2(2, fListener), handle.r()) != null)
                    return;
                result = handle.t();
            }

			fListener.a(result, null);
        }
    }

    @Override
    public void g()
    {
    }
}
