/*
 * Routes button clicks from several input screens. kind picks the screen and target is the object
 * acted on: 0 is Coordonnees, 1 is Coordonnees2, 2 is an AlertDialog, 3 is DateRl, 4 is
 * GeoActivity, 5 is MainActivity, 6 is PrmGenerique and any other value is PrmTransit. Most
 * branches check or read the screen's fields and pack them into a result Intent. A returnCode
 * tells the caller which screen answered, then setResult and finish close the screen. A failed
 * check shows a Toast and leaves the screen open. Every branch casts target, so the kind given to
 * the constructor must match the object's class.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Locale;

import app.params.Notoriety;
import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.Coordonnees2;
import online.dalvalor.atelier.DateRl;
import online.dalvalor.atelier.GeoActivity;
import online.dalvalor.atelier.MainActivity;
import online.dalvalor.atelier.PrmGenerique;
import online.dalvalor.atelier.PrmTransit;
import online.dalvalor.atelier.R;

/**
 * Gère les clics des différents écrans de saisie selon le type.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 to 6 falls to the PrmTransit branch.
     */
    private final int kind;
    /**
     * Kept as Object so one class can serve both activities and a dialog; onClick casts it
     * according to kind.
     */
    private final Object target;

    public ClickHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        switch(kind) {
            case 0: {
                Coordonnees coordonnees = (Coordonnees)target;

                // When validation fails, this click does nothing further.
                if(coordonnees.validateForm()) {
                    // A last name equal to this fixed eight-character value is not saved as a
                    // person. Instead it sets the achat preference, clears the name field and
                    // keeps the screen open.
                    if (coordonnees.lastName.length() == 8 && coordonnees.lastName.equals("XXXXXXXX")) {
                        coordonnees.tinyEditor.putBoolean("achat", true);
                        coordonnees.tinyEditor.apply();

                        coordonnees.lastName = "";
                        coordonnees.lastNameField.setText("");
                        Toast.makeText(coordonnees.getBaseContext(), "Paiement ok!!!", Toast.LENGTH_LONG).show();
                    } else {
                        // Builds the yyyyMMddHH key for the offset lookup; %02d pads month 3 and
                        // hour 9 to 03 and 09, so a four-digit year always gives ten characters.
                        String dateTime = String.format(Locale.ENGLISH, "%d%02d%02d%02d", coordonnees.year, coordonnees.month, coordonnees.day, coordonnees.hour);
                        // computeOffset leaves its results in geoData's fixedOffset and
                        // variableOffset, so those must be read right after this call, as the next
                        // two lines do.
                        coordonnees.geoData.computeOffset(coordonnees.dstRule, dateTime, coordonnees.longitude);
                        coordonnees.utcOffset = coordonnees.geoData.fixedOffset;
                        coordonnees.summerOffset = coordonnees.geoData.variableOffset;

                        // natifType 1 goes through the screen's own saveRecord. Other types build
                        // a Notoriety record from the form fields and save it through the
                        // application context.
                        if (coordonnees.natifType == 1) {
                            coordonnees.saveRecord();
                        } else {
                            Notoriety notoriety = new Notoriety();
                            notoriety.lastName = coordonnees.lastName;
                            notoriety.firstName = coordonnees.firstName;
                            notoriety.sex = coordonnees.sex;
                            notoriety.unknownTime = coordonnees.unknownTimeBox.isChecked();
                            // birthDate is also stored on the activity because the result Intent
                            // below reads it; in this method only this path assigns it.
                            coordonnees.birthDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", coordonnees.year, coordonnees.month, coordonnees.day);
                            notoriety.birthDate = coordonnees.birthDate;
                            // Hour and minute are joined as HHmm, so 9 and 5 become 0905.
                            notoriety.birthTime = String.format(Locale.ENGLISH, "%02d%02d", coordonnees.hour, coordonnees.minute);
                            notoriety.latitude = coordonnees.latitude;
                            notoriety.longitude = coordonnees.longitude;
                            notoriety.utcOffset = coordonnees.utcOffset;
                            notoriety.summerOffset = coordonnees.summerOffset;
                            notoriety.dstRule = coordonnees.dstRule;
                            notoriety.country = coordonnees.countryName;
                            notoriety.countryCode = coordonnees.countryCode;
                            notoriety.stateCode = coordonnees.stateCode;
                            notoriety.state = coordonnees.stateName;
                            notoriety.city = coordonnees.cityName;
                            notoriety.id = coordonnees.recordId;
                            notoriety.save(coordonnees.appContext);
                        }

                        coordonnees.formState = 13;

                        // Stores a summary of the form lastName:firstName:yyyyMMdd:recordId in
                        // preferences, for example A:B:19000101:12 with placeholder names.
                        String natif = String.format(Locale.ENGLISH, "%s:%s:%d%02d%02d:%d", coordonnees.lastName, coordonnees.firstName, coordonnees.year, coordonnees.month, coordonnees.day, coordonnees.recordId);

                        coordonnees.tinyEditor.putString("natif", natif);
                        coordonnees.tinyEditor.apply();

                        Intent intent = new Intent();
                        intent.putExtra("nom", coordonnees.lastName);
                        intent.putExtra("prenom", coordonnees.firstName);
                        intent.putExtra("date_naissance", coordonnees.birthDate);
                        intent.putExtra("sexe", coordonnees.sex);
                        intent.putExtra("type_natif", coordonnees.natifType);
                        intent.putExtra("id", coordonnees.recordId);
                        // returnCode 1 lets the caller's result handler recognise an answer from
                        // this screen.
                        intent.putExtra("returnCode", 1);

                        // Intent.removeFlags exists only from API 26, hence the version check
                        // around it; the same guard appears in every branch that returns a result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        // setResult has to come before finish so that the caller receives
                        // RESULT_OK with these extras.
                        coordonnees.setResult(Activity.RESULT_OK, intent);
                        coordonnees.finish();
                    }
                }

                break;
            }
            case 1: {
                // Kind 1 reacts to the nodob checkbox; the box is looked up by id on every click
                // instead of being taken from the clicked view.
                Coordonnees2 c2 = (Coordonnees2)target;

                CheckBox cb = c2.findViewById(R.id.nodob);
                // When the box is checked, the hour field is cleared, disabled and greyed out, and
                // hour and minute become -1, the marker for an unknown time.
                if (cb.isChecked()) {
                    c2.hourEdit.setText("");
                    c2.hourEdit.setEnabled(false);
                    c2.setHourBackground(R.color.fond_gris);
                    c2.minute = -1;
                    c2.hour = -1;
                } else {
                    c2.hourEdit.setEnabled(true);

                    // Unchecking replaces only the -1 markers with 0, so a time entered earlier is
                    // kept. For example, hour -1 and minute 30 become 00:30 and the field shows
                    // 00.
                    if (c2.hour == -1)
                        c2.hour = 0;
                    if (c2.minute == -1)
                        c2.minute = 0;
                    c2.hourEdit.setText(String.format(Locale.ENGLISH, "%02d", c2.hour));
                    c2.setHourBackground(R.color.fond_blanc);
                }

                break;
            }
            case 2: {
                // Kind 2 only closes the dialog passed as target.
                AlertDialog popup = (AlertDialog)target;
                popup.dismiss();
                break;
            }
            case 3: {
                DateRl daterl = (DateRl)target;

                // The clicked view's id is compared with the 14 ids in DateRl.RL_BUTTON_IDS, and
                // the matching index selects the stored date and time strings.
                int id = v.getId();
                // 14 boutons de date
                for (int i = 0; i < 14; i++) {
                    if (id == DateRl.RL_BUTTON_IDS[i]) {
                        // Highlights the chosen button before the screen closes.
                        v.setBackgroundResource(R.color.background2);

                        // date_rl_string entries are read as yyyyMMdd and time_rl_string entries
                        // as HHmm. Each part has its own empty catch, so a part that is too short
                        // or not numeric stays 0 while the others are still read. For example, a
                        // time string 1432 gives hour 14 and minute 32.
                        String rldate = daterl.date_rl_string[i];
                        int ar = 0;
                        try {
                            ar = Integer.parseInt(rldate.substring(0, 4));
                        } catch (Exception e) {
                        }
                        int mr = 0;
                        try {
                            mr = Integer.parseInt(rldate.substring(4, 6));
                        } catch (Exception e) {
                        }
                        int jr = 0;
                        try {
                            jr = Integer.parseInt(rldate.substring(6, 8));
                        } catch (Exception e) {
                        }
                        rldate = daterl.time_rl_string[i];
                        int her = 0;
                        try {
                            her = Integer.parseInt(rldate.substring(0, 2));
                        } catch (Exception e) {
                        }
                        int mir = 0;
                        try {
                            mir = Integer.parseInt(rldate.substring(2, 4));
                        } catch (Exception e) {
                        }
                        Log.i("CONSOLE", "Fin de DateRL - " + jr + "/" + mr + "/" + ar + " à " + her + "H" + mir);
                        Intent intent = new Intent();
                        intent.putExtra("jr", jr);
                        intent.putExtra("mr", mr);
                        intent.putExtra("ar", ar);
                        intent.putExtra("her", her);
                        intent.putExtra("mir", mir);
                        // returnCode 22 marks a DateRl answer; the date and time go back as
                        // separate integer extras rather than as the raw strings.
                        intent.putExtra("returnCode", 22);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        daterl.setResult(Activity.RESULT_OK, intent);
                        daterl.finish();
                    }
                }

                break;
            }
            case 4: {
                GeoActivity geo = (GeoActivity)target;
                // Key for the offset lookup, in the same yyyyMMddHH shape as kind 0.
                String dateTime = String.format(Locale.FRANCE, "%d%02d%02d%02d", geo.an, geo.mois, geo.jour, geo.he);
                // When useOriginPlace is false, the place entered on this screen is used, and it
                // must have a country code and a city; either one empty shows an error Toast and
                // returns without closing. Otherwise the stored origin place is copied over the
                // current fields.
                if (!geo.useOriginPlace) {
                    String textToPrint;
                    if (geo.paysCode.length() == 0) {
                        textToPrint = geo.getString(R.string.err_pays_rs);
                        Toast.makeText(geo.getBaseContext(), textToPrint, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (geo.ville.length() == 0) {
                        textToPrint = geo.getString(R.string.err_ville_rs);
                        Toast.makeText(geo.getBaseContext(), textToPrint, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // loadCity fills dstRule, latitude and longitude on geoDatabase. They are
                        // read back before computeOffset because that call needs this city's rule
                        // and longitude.
                        geo.geoDatabase.loadCity(geo.paysCode, geo.etatCode, geo.ville);

                        geo.dstRule = geo.geoDatabase.dstRule;
                        geo.latitude = geo.geoDatabase.latitude;
                        geo.longitude = geo.geoDatabase.longitude;
                        geo.geoDatabase.computeOffset(geo.dstRule, dateTime, geo.longitude);
                        geo.utcOffset = geo.geoDatabase.fixedOffset;
                        geo.summerOffset = geo.geoDatabase.variableOffset;
                    }
                } else {
                    // Offsets are computed straight from the origin's rule and longitude, so the
                    // order of the field copies below does not affect them.
                    geo.geoDatabase.computeOffset(geo.dstOrig, dateTime, geo.longOrig);
                    geo.utcOffset = geo.geoDatabase.fixedOffset;
                    geo.summerOffset = geo.geoDatabase.variableOffset;
                    geo.latitude = geo.latiOrig;
                    geo.longitude = geo.longOrig;
                    geo.dstRule = geo.dstOrig;
                    geo.pays = geo.paysOrig;
                    geo.etat = geo.etatOrig;
                    geo.paysCode = geo.paysCodeOrig;
                    geo.etatCode = geo.etatCodeOrig;
                    geo.ville = geo.villeOrig;
                }// else
                geo.typeFormulaire = 5;
                Intent intent = new Intent();
                intent.putExtra("J", geo.jour);
                intent.putExtra("M", geo.mois);
                intent.putExtra("A", geo.an);
                intent.putExtra("HE", geo.he);
                intent.putExtra("MI", geo.mi);
                intent.putExtra("dst", geo.dstRule);
                intent.putExtra("pays", geo.pays);
                intent.putExtra("etat", geo.etat);
                intent.putExtra("code_pays", geo.paysCode);
                intent.putExtra("code_etat", geo.etatCode);
                intent.putExtra("ville", geo.ville);
                intent.putExtra("latitude", geo.latitude);
                intent.putExtra("longitude", geo.longitude);
                intent.putExtra("dif_dtu", geo.utcOffset);
                intent.putExtra("dif_ete", geo.summerOffset);
                intent.putExtra("type_natif", geo.typeNatif);

                // returnCode is 15 when typeRevo is 1 and 19 otherwise, which lets the caller tell
                // the two uses of this screen apart.
                intent.putExtra("returnCode", (geo.typeRevo == 1)? 15: 19);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                geo.setResult(Activity.RESULT_OK, intent);
                geo.finish();

                break;
            }
            case 5:
                // Kind 5 opens the map with argument 1 only when userId is positive; otherwise the
                // click is ignored.
                if (((MainActivity)target).userId > 0) ((MainActivity)target).openCarte(1);
                break;
            case 6: {
                PrmGenerique prmGen = (PrmGenerique)target;

                // A start date needs a year above 0 and at least a day or a month above 0, and the
                // end date is checked the same way. Day 0 with month 5 and a set year passes,
                // while any date with year 0 fails.
                if ((prmGen.startDay > 0 || prmGen.startMonth > 0) && prmGen.startYear > 0) {
                    if ((prmGen.endDay > 0 || prmGen.endMonth > 0) && prmGen.endYear > 0) {
                        // planete is the index of the first checked radio button plus 5, so the
                        // first button gives 5 and 0 still means nothing was chosen.
                        int planete = 0;
                        for (int i = 0; i < prmGen.planetButtonIds.length; i++) {
                            RadioButton rb = prmGen.findViewById(prmGen.planetButtonIds[i]);
                            if (rb.isChecked()) {
                                planete = i + 5;
                                break;
                            }
                        }
                        if (planete != 0) {
                            CheckBox cbMineurs = prmGen.findViewById(R.id.minor_asp);
                            boolean mineurs = cbMineurs.isChecked();
                            // The state is saved only on this success path, right before the
                            // result is returned.
                            prmGen.saveState(prmGen.state);
                            Intent intent = new Intent();
                            intent.putExtra("planete", planete);
                            intent.putExtra("jd", prmGen.startDay);
                            intent.putExtra("md", prmGen.startMonth);
                            intent.putExtra("ad", prmGen.startYear);
                            intent.putExtra("jf", prmGen.endDay);
                            intent.putExtra("mf", prmGen.endMonth);
                            intent.putExtra("af", prmGen.endYear);
                            // The 10-day step and the 0.5 orb are fixed here, unlike the transit
                            // branch, where the step comes from a SeekBar.
                            intent.putExtra("pas_jours", 10);
                            intent.putExtra("orbe", 0.5);
                            intent.putExtra("minor", mineurs);
                            // returnCode 23 identifies a PrmGenerique answer.
                            intent.putExtra("returnCode", 23);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }

                            prmGen.setResult(Activity.RESULT_OK, intent);
                            prmGen.finish();
                        } else {
                            Toast.makeText(prmGen.getBaseContext(), "Merci de choisir la planète pour laquelle les calculs seront effectués.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(prmGen.getBaseContext(), "Merci d'indiquer une date de fin des calculs.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(prmGen.getBaseContext(), "Merci d'indiquer une date de départ.", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default: {
                PrmTransit prmTrans = (PrmTransit)target;

                if ((prmTrans.startDay > 0 || prmTrans.startMonth > 0) && prmTrans.startYear > 0) {
                    if ((prmTrans.endDay > 0 || prmTrans.endMonth > 0) && prmTrans.endYear > 0) {
                        // planetes gets one 1 or 0 per checkbox, in planetBoxIds order, joined by
                        // colons. For example, with the first and third of four boxes checked it
                        // becomes 1:0:1:0. nbPlanetes counts the 1s.
                        StringBuilder planetes = new StringBuilder();
                        int nbPlanetes = 0;
                        for (int i = 0; i < prmTrans.planetBoxIds.length; i++) {
                            CheckBox cb = prmTrans.findViewById(prmTrans.planetBoxIds[i]);
                            if (cb.isChecked()) {
                                if (i == 0) {
                                    planetes = new StringBuilder("1");
                                } else {
                                    planetes.append(":").append("1");
                                }
                                nbPlanetes++;
                            } else {
                                if (i == 0) {
                                    planetes = new StringBuilder("0");
                                } else {
                                    planetes.append(":").append("0");
                                }
                            }
                        }//for
                        // At least one planet must be checked; otherwise a Toast asks for one and
                        // the screen stays open.
                        if (nbPlanetes > 0) {
							// 8 jours par défaut
							int stepDays = prmTrans.stepBar.getProgress();
							// A progress of 0 or 1 is replaced by 8, so the step sent is never
							// below 2 days. Progress 1 sends 8, while progress 5 sends 5.
							if (stepDays <= 1) stepDays = 8;
							// The aspect count is sent as the raw SeekBar progress, with no lower
							// bound applied.
							int nb_asp = prmTrans.aspectBar.getProgress();
							CheckBox cbMineurs = prmTrans.findViewById(R.id.minor_asp);
							boolean mineurs = cbMineurs.isChecked();
							Intent intent = new Intent();
							intent.putExtra("planetes", planetes.toString());
							intent.putExtra("jd", prmTrans.startDay);
							intent.putExtra("md", prmTrans.startMonth);
							intent.putExtra("ad", prmTrans.startYear);
							intent.putExtra("jf", prmTrans.endDay);
							intent.putExtra("mf", prmTrans.endMonth);
							intent.putExtra("af", prmTrans.endYear);
							intent.putExtra("pas_jours", stepDays);
							intent.putExtra("nb_asp", nb_asp);
							intent.putExtra("minor", mineurs);
							// returnCode 6 identifies a PrmTransit answer.
							intent.putExtra("returnCode", 6);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							}

							prmTrans.setResult(Activity.RESULT_OK, intent);
							prmTrans.finish();
						} else {
                            Toast.makeText(prmTrans.getBaseContext(), "Merci de choisir une planète.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(prmTrans.getBaseContext(), "Merci d'indiquer une date de fin des calculs.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(prmTrans.getBaseContext(), "Merci d'indiquer une date de départ.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
