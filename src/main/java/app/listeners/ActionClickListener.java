/*
 * Single click handler that carries out one of ten actions, chosen by kind, and casts target to
 * the type that action needs. The actions include starting a billing flow, returning or saving
 * from form activities, dismissing dialogs, switching place fields, saving a note, tracking a
 * radio selection, and checking transit inputs before starting a background computation. Each
 * action reads and writes fields straight on its target, so a target of the wrong type only fails
 * at click time with a ClassCastException. Actions that finish an activity put their result data
 * in an Intent before calling finish.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import app.params.Notoriety;
import app.transit.TransitPageBuilder;
import app.transit.TransitThread;

import notes.Note;

import java.util.ArrayList;
import java.util.Locale;

import online.dalvalor.atelier.Achats;
import online.dalvalor.atelier.Avertissement;
import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.Coordonnees2;
import online.dalvalor.atelier.GeoActivity;
import online.dalvalor.atelier.MainActivity;
import online.dalvalor.atelier.PageNote;
import online.dalvalor.atelier.PrmGenerique;
import online.dalvalor.atelier.R;
import online.dalvalor.atelier.TransitsSpecifiques;
import online.dalvalor.billing.BillingDataSource;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                final Achats achats = (Achats) target;
                Log.i("CONSOLE", "on lance launchBillingFlow(achat_atelier)");
                final BillingDataSource billingDataSource = achats.billingSource;
                // The value is null while no details have arrived yet.
                final SkuDetails details = (SkuDetails) ((LiveData) billingDataSource.detailsByProduct.get("achat_atelier")).getValue();
                String message;
                if (details != null) {
                    final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details);
                    final BillingResult result = billingDataSource.billingClient.launchBillingFlow(achats, builder.build());
                    // Response code 0 is the billing library's OK; on success TRUE is posted to
                    // purchasesEvent and the method returns without logging.
                    if (result.getResponseCode() == 0) {
                        billingDataSource.purchasesEvent.postValue(Boolean.TRUE);
                        return;
                    }
                    message = new StringBuilder("Billing failed: + ").append(result.getDebugMessage()).toString();
                } else {
                    message = "SkuDetails not found for: achat_atelier";
                }
                // Both failure cases are only logged; nothing is shown to the user.
                Log.e("BILLING", message);
                break;
            }
            case 1: {
                final Activity activity = (Avertissement) target;
                final Intent intent = activity.getIntent();
                // The activity's own launch intent is reused as the result intent, carrying
                // returnCode -5000.
                intent.putExtra("returnCode", -5000);
                // The flags are removed only on API 26 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Removing the URI grant flags stops the result intent from passing on read or
                    // write grants it inherited from the launch intent.
                    intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            case 2: {
                final Coordonnees coordonnees = (Coordonnees) target;
                final boolean noTimeChecked = ((CheckBox) coordonnees.findViewById(R.id.nodob)).isChecked();
                // loaded is 1 only while the fields below change, so any code that reads it during
                // those setText calls sees 1; it returns to 0 at the end.
                coordonnees.loaded = 1;
                if (noTimeChecked) {
                    coordonnees.timeField.setText("");
                    coordonnees.timeField.setEnabled(false);
                    coordonnees.setTimeBackground(R.color.fond_gris);
                    // -1 in both hour and minute marks that there is no birth time.
                    coordonnees.minute = -1;
                    coordonnees.hour = -1;
                } else {
                    coordonnees.timeField.setEnabled(true);
                    // Unchecking turns each -1 into 0, so hour -1 with minute 30 shows "00:30".
                    if (coordonnees.hour == -1) {
                        coordonnees.hour = 0;
                    }
                    if (coordonnees.minute == -1) {
                        coordonnees.minute = 0;
                    }
                    coordonnees.timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", coordonnees.hour, coordonnees.minute));
                    coordonnees.setTimeBackground(R.color.fond_blanc);
                }
                coordonnees.loaded = 0;
                break;
            }
            case 3: {
                ((AlertDialog) target).dismiss();
                break;
            }
            case 4: {
                final Coordonnees2 coordinates = (Coordonnees2) target;
                if (coordinates.validateForm()) {
                        // Offset lookup key is year, month, day and hour with no separators: 1990,
                        // 3, 7, 14 gives "1990030714". The offsets are then copied from geoRepository
                        // onto the form.
                        final String dateTime = String.format(Locale.ENGLISH, "%d%02d%02d%02d", coordinates.year, coordinates.month, coordinates.day, coordinates.hour);
                        coordinates.geoRepository.computeOffset(coordinates.dstRule, dateTime, coordinates.longitude);
                        coordinates.utcOffset = coordinates.geoRepository.fixedOffset;
                        coordinates.summerOffset = coordinates.geoRepository.variableOffset;
                    // A nativeType of 1 goes to saveNatal; any other type copies the form into a
                    // new Notoriety record, which is saved with the application context.
                    if (coordinates.nativeType == 1) {
                        coordinates.saveNatal();
                    } else {
                        final Notoriety notoriety = new Notoriety();
                        notoriety.lastName = coordinates.lastName;
                        notoriety.firstName = coordinates.firstName;
                        notoriety.sex = coordinates.gender;
                        notoriety.unknownTime = coordinates.noTimeCheckBox.isChecked();
                        // Example: 1990, 3, 7 gives "1990-03-07"; this is also stored on the form
                        // because the result intent below sends it.
                        coordinates.birthDateText = String.format(Locale.ENGLISH, "%d-%02d-%02d", coordinates.year, coordinates.month, coordinates.day);
                        notoriety.birthDate = coordinates.birthDateText;
                        // Time is four digits with no separator, so 14:05 becomes "1405".
                        notoriety.birthTime = String.format(Locale.ENGLISH, "%02d%02d", coordinates.hour, coordinates.minute);
                        notoriety.latitude = coordinates.latitude;
                        notoriety.longitude = coordinates.longitude;
                        notoriety.utcOffset = coordinates.utcOffset;
                        notoriety.summerOffset = coordinates.summerOffset;
                        notoriety.dstRule = coordinates.dstRule;
                        notoriety.country = coordinates.countryName;
                        notoriety.countryCode = coordinates.countryCode;
                        notoriety.stateCode = coordinates.stateCode;
                        notoriety.state = coordinates.stateName;
                        notoriety.city = coordinates.cityName;
                        notoriety.id = coordinates.nativeId;
                        notoriety.save(coordinates.appContext);
                    }
                        // Whichever branch saved the record, the form ends in state 13, stores the
                        // "natif" preference, and returns RESULT_OK.
                        coordinates.formState = 13;
                        // Preference value is lastName:firstName:yyyymmdd:id, e.g.
                        // "A:B:19900307:42".
                        coordinates.prefsEditor.putString("natif", String.format(Locale.ENGLISH, "%s:%s:%d%02d%02d:%d", coordinates.lastName, coordinates.firstName, coordinates.year, coordinates.month, coordinates.day, coordinates.nativeId));
                        coordinates.prefsEditor.apply();
                        final Intent intent = new Intent();
                        intent.putExtra("nom", coordinates.lastName);
                        intent.putExtra("prenom", coordinates.firstName);
                        intent.putExtra("date_naissance", coordinates.birthDateText);
                        intent.putExtra("sexe", coordinates.gender);
                        intent.putExtra("type_natif", coordinates.nativeType);
                        intent.putExtra("id", coordinates.nativeId);
                        intent.putExtra("returnCode", 1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        coordinates.setResult(Activity.RESULT_OK, intent);
                        coordinates.finish();
                }
                break;
            }
            case 5: {
                final GeoActivity geo = (GeoActivity) target;
                // Checked copies the stored origin place into the fields; unchecked clears them
                // and hides the state and region views.
                if (geo.chkOld.isChecked()) {
                    geo.useOriginPlace = true;
                    geo.textViewPays.setText(geo.paysOrig);
                    geo.textViewVille.setText(geo.villeOrig);
                    // An empty origin state hides both the state views and the region views.
                    if (geo.etatOrig.length() > 0) {
                        // Only an exact, case-sensitive "France" uses the region view with the
                        // state code; other countries use the state view with the state name.
                        if (geo.paysOrig.compareTo("France") == 0) {
                            geo.findViewById(R.id.dept_naissance).setVisibility(View.VISIBLE);
                            geo.findViewById(R.id.etat_naissance).setVisibility(View.GONE);
                            geo.textViewEtat.setVisibility(View.GONE);
                            geo.textViewRegion.setVisibility(View.VISIBLE);
                            geo.textViewRegion.setText(geo.etatCodeOrig);
                        } else {
                            geo.findViewById(R.id.dept_naissance).setVisibility(View.GONE);
                            geo.findViewById(R.id.etat_naissance).setVisibility(View.VISIBLE);
                            geo.textViewRegion.setVisibility(View.GONE);
                            geo.textViewEtat.setVisibility(View.VISIBLE);
                            geo.textViewEtat.setText(geo.etatOrig);
                        }
                    } else {
                        geo.textViewEtat.setVisibility(View.GONE);
                        geo.textViewRegion.setVisibility(View.GONE);
                        geo.findViewById(R.id.dept_naissance).setVisibility(View.GONE);
                        geo.findViewById(R.id.etat_naissance).setVisibility(View.GONE);
                    }
                    // The keyboard is hidden through whichever view has focus, then focus moves to
                    // the OK button.
                    final View v = geo.getCurrentFocus();
                    if (v != null) {
                        ((InputMethodManager) geo.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    geo.textViewPays.clearFocus();
                    geo.boutonOK.requestFocus();
                }
                else {
                    geo.useOriginPlace = false;
                    geo.textViewPays.setText("");
                    geo.textViewVille.setText("");
                    geo.textViewEtat.setText("");
                    geo.textViewRegion.setText("");
                    geo.textViewEtat.setVisibility(View.GONE);
                    geo.textViewRegion.setVisibility(View.GONE);
                    geo.inputMethodManager.hideSoftInputFromWindow(geo.textViewPays.getWindowToken(), 0);
                    geo.findViewById(R.id.dept_naissance).setVisibility(View.GONE);
                    geo.findViewById(R.id.etat_naissance).setVisibility(View.GONE);
                }
                break;
            }
            case 6: {
                ((MainActivity)target).alertDialog.dismiss();
                break;
            }
            case 7: {
                ((androidx.appcompat.app.AlertDialog) target).dismiss();
                break;
            }
            case 8: {
                final PageNote pageNote = (PageNote) target;
                // Saves only when the note was modified; an existing note is updated and a new one
                // inserted, and the page finishes either way.
                if (pageNote.modified) {
                    final String text = ((EditText) pageNote.findViewById(R.id.texte_note)).getText().toString();
                    final String title = ((EditText) pageNote.findViewById(R.id.titre_note)).getText().toString();
                    final boolean existing = pageNote.hasSavedNote;
                    final Context context = pageNote.context;
                    final int noteType = pageNote.userType;
                    final long noteId = pageNote.userId;
                    if (existing) {
                        Note.updateNote(context, noteType, noteId, title, text);
                    } else {
                        Note.insertNote(context, noteType, noteId, title, text);
                    }
                }
                pageNote.finishWithResult();
                break;
            }
            case 9: {
                final PrmGenerique prm = (PrmGenerique) target;
                int selection = prm.selection;
                // A selection of 0 means nothing was chosen yet, so there is no button to uncheck.
                if (selection != 0) {
                    // stored selections are offset by 5 from the button index
                    selection -= 5;
                    ((RadioButton) prm.findViewById(prm.planetButtonIds[selection])).setChecked(false);
                }
                // The clicked view's id is searched for in planetButtonIds to find its index.
                final int id = view.getId();
                int i = 0;
                while (true) {
                    // A click from a view not listed in planetButtonIds returns without changing
                    // the selection.
                    if (i >= prm.planetButtonIds.length) {
                        return;
                    }
                    if (id == prm.planetButtonIds[i]) {
                        break;
                    }
                    i++;
                }
                // Example: a click on the third button (index 2) stores 7, so the next click
                // unchecks planetButtonIds[2].
                prm.selection = i + 5;
                break;
            }
            default: {
                final TransitsSpecifiques transits = (TransitsSpecifiques) target;
                // The flag follows the check box at each click.
                transits.includeMinorAspects = ((CheckBox) transits.findViewById(R.id.minor_asp)).isChecked();
                final int startDay = transits.startDay;
                Context baseContext;
                int messageId;
                // Day, month and year must each be above 0, or err_spe1 is shown; then a
                // transiting planet of -1 gives err_spe3 and a natal point of -1 gives err_spe4.
                if (startDay > 0) {
                    final int startMonth = transits.startMonth;
                    if (startMonth > 0) {
                        final int startYear = transits.startYear;
                        if (startYear > 0) {
                            if (startDay > 0 && startMonth > 0 && startYear > 0) {
                                final int transitingPlanet = transits.transitingPlanet;
                                if (transitingPlanet == -1) {
                                    baseContext = transits.getBaseContext();
                                    messageId = R.string.err_spe3;
                                } else {
                                    final int natalPoint = transits.natalPoint;
                                    if (natalPoint != -1) {
                                        // The title is formatted with the default locale and uses
                                        // a <br/> line break between the two parts.
                                        transits.title = String.format("Transit de %s sur %s<br/>entre le %s et le %s",
                                                TransitsSpecifiques.PLANET_NAMES[transitingPlanet], TransitsSpecifiques.POINT_NAMES[natalPoint],
                                                transits.formatDate(startDay, startMonth, startYear),
                                                transits.formatDate(transits.endDay, transits.endMonth, transits.endYear));
                                        // These replacements fix French elision and articles, e.g.
                                        // "Transit de Soleil" becomes "Transit du Soleil" and "de
                                        // Uranus" becomes "d'Uranus".
                                        transits.title = transits.title.replace("de Uranus", "d'Uranus");
                                        transits.title = transits.title.replace("de Soleil", "du Soleil");
                                        transits.title = transits.title.replace("de Lune", "de la Lune");
                                        transits.title = transits.title.replace("sur Soleil", "sur le Soleil");
                                        transits.title = transits.title.replace("sur Lune", "sur la Lune");
                                        // The parameter panel is hidden and the result panel shown
                                        // before the computation starts.
                                        transits.findViewById(R.id.layout_prm).setVisibility(View.GONE);
                                        transits.findViewById(R.id.layout_resultat).setVisibility(View.VISIBLE);
                                        final int point = transits.natalPoint;
                                        // the first 13 points are planets, the rest come from the second array
                                        final double position = point < 13 ? transits.natalChart.positions[point] : transits.natalChart.cusps[point - 13];
                                        final TransitThread thread = new TransitThread(transits.getApplication(), transits.startDay, transits.startMonth,
                                                transits.startYear, transits.endDay, transits.endMonth, transits.endYear,
                                                transits.transitingPlanet, transits.natalPoint, position, transits.includeMinorAspects,
                                                transits.title, (int) (transits.getResources().getDisplayMetrics().widthPixels / transits.getResources().getDisplayMetrics().density), new TransitsCallback(transits));
                                        // The thread is kept on the activity so it stays reachable
                                        // after this click returns.
                                        transits.transitThread = thread;
                                        if (!thread.isAlive()) {
                                            // The thread is started before its looper is used to
                                            // post the TransitPageBuilder task.
                                            thread.start();
                                        }
                                        new Handler(thread.getLooper()).post(new TransitPageBuilder(thread));
                                        return;
                                    }
                                    baseContext = transits.getBaseContext();
                                    messageId = R.string.err_spe4;
                                }
                            } else {
                                baseContext = transits.getBaseContext();
                                messageId = R.string.err_spe2;
                            }
                        } else {
                            baseContext = transits.getBaseContext();
                            messageId = R.string.err_spe1;
                        }
                    } else {
                        baseContext = transits.getBaseContext();
                        messageId = R.string.err_spe1;
                    }
                } else {
                    baseContext = transits.getBaseContext();
                    messageId = R.string.err_spe1;
                }
                // Every validation failure ends in one long toast with the chosen message.
                Toast.makeText(baseContext, transits.getText(messageId).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
