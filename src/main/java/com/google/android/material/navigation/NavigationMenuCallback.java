package com.google.android.material.navigation;

import app.user.User;
import app.params.Notoriety;
import app.almanac.FullLocationEntry;
import notes.Note;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Locale;

import online.dalvalor.atelier.AgeActivity;
import online.dalvalor.atelier.ListeNotorietes;
import online.dalvalor.atelier.ListeRL;
import online.dalvalor.atelier.ListeRS;
import online.dalvalor.atelier.MainActivity;
import online.dalvalor.atelier.PageDirections;
import online.dalvalor.atelier.PageNote;
import online.dalvalor.atelier.PageProgressions;
import online.dalvalor.atelier.PrmGenerique;
import online.dalvalor.atelier.PrmTransit;
import online.dalvalor.atelier.R;
import online.dalvalor.atelier.TransitsSpecifiques;

import astro.wheel.NoteRepository;

/**
 * Relays item selections from the navigation drawer's menu to the listener of the NavigationView
 * it was built with, and closes the drawer afterwards.
 */
public final class NavigationMenuCallback implements MenuBuilder.Callback {
    public final NavigationView navigationView;

    public NavigationMenuCallback(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuItemImpl, MenuItem menuItem) {
        NavigationView.OnNavigationItemSelectedListener listener = this.navigationView.listener;
        int nb_rev;
        int anneeDeb2;
        int teteMundi;
        int MineurSel2;
        int str;
        int nb_rev2;
        int NbAspects;
        int anneeTransit;
        int anneeFin2;
        if (listener != null) {
            // The listener is cast without a check, so a listener that is not a MainActivity
            // throws ClassCastException here.
            MainActivity mainActivity = (MainActivity) listener;
            // a missing chart skips the launch, the drawer is still closed
            selection:
            if (menuItem.getItemId() == R.id.id_nouveau) {
                // Leaving type 2 for a new type 1 entry turns the edit menu back on before the
                // coordinates screen opens.
                if (mainActivity.natifType == 2) {
                    mainActivity.setEditMenuEnabled(true);
                }
                mainActivity.natifType = 1;
                mainActivity.openCoordinates(false);
            } else if (menuItem.getItemId() == R.id.id_base_donnees) {
                mainActivity.openNatifList();
            } else if (menuItem.getItemId() == R.id.id_notorietes) {
                Intent intent = new Intent(mainActivity, ListeNotorietes.class);
                intent.putExtra("type_natif", 2);
                mainActivity.resultLauncher.launch(intent);
            } else if (menuItem.getItemId() == R.id.id_modifier) {
                mainActivity.openCoordinates(true);
            } else if (menuItem.getItemId() == R.id.id_supprimer) {
                // Deletion is offered only for type 1; other types do nothing but close the
                // drawer.
                if (mainActivity.natifType == 1) {
                    // NOMS in the resource text is replaced by first and last name joined by one
                    // space.
                    String strReplace = mainActivity.getString(R.string.confirme_sup).replace("NOMS", String.format(Locale.getDefault(), "%s %s", mainActivity.currentNatal.firstName, mainActivity.currentNatal.lastName));
                    int iCountNotes = NoteRepository.countNotes(mainActivity, mainActivity.userId);
                    int iCountEntries = FullLocationEntry.countEntries(mainActivity, mainActivity.userId);
                    // The extra warnings are appended only when counts are positive, so the bare
                    // confirmation is shown when nothing depends on the entry.
                    if (iCountNotes > 0 || iCountEntries > 0) {
                        strReplace = new StringBuilder(strReplace).append(mainActivity.getString(R.string.confirme_sup2)).toString();
                    }
                    if (Note.hasNotes(mainActivity.natifType, mainActivity.userId, mainActivity)) {
                        strReplace = new StringBuilder(strReplace).append("\n").append(mainActivity.getString(R.string.confirme_note)).toString();
                    }
                    mainActivity.showMessageDialog(strReplace, Boolean.TRUE, 1);
                }
            } else if (menuItem.getItemId() == R.id.id_note) {
                // Both the type and the id must be positive; zero or negative shows a long toast
                // and launches nothing.
                if (mainActivity.natifType <= 0 || mainActivity.userId <= 0) {
                    Toast.makeText(mainActivity.getBaseContext(), mainActivity.getText(R.string.err_note), 1).show();
                } else {
                    Intent intent2 = new Intent(mainActivity, PageNote.class);
                    intent2.putExtra("type_user", mainActivity.natifType);
                    intent2.putExtra("id_user", mainActivity.userId);
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale; day 5,
                    // month 3, year 1980, 7:09 gives "05/03/1980 à 07H09'". Type 2 shows a famous
                    // person, so the heading comes from currentNotoriete.
                    if (mainActivity.natifType == 2) {
                        Notoriety shown = mainActivity.currentNotoriete;
                        intent2.putExtra("info", String.format(Locale.ENGLISH, "%s né(e) le %02d/%02d/%d à %02dH%02d'", shown.firstName, shown.day, shown.month, shown.year, shown.hour, shown.minute));
                    } else {
                        intent2.putExtra("info", String.format(Locale.ENGLISH, "%s né(e) le %02d/%02d/%d à %02dH%02d'", mainActivity.currentNatal.firstName, Integer.valueOf(mainActivity.currentNatal.birthDay), Integer.valueOf(mainActivity.currentNatal.birthMonth), Integer.valueOf(mainActivity.currentNatal.birthYear), Integer.valueOf(mainActivity.currentNatal.birthHour), Integer.valueOf(mainActivity.currentNatal.birthMinute)));
                    }
                    // Only the first element of each position array is passed on.
                    intent2.putExtra("sol", mainActivity.chartData.houseSigns[0]);
                    intent2.putExtra("asc", mainActivity.chartData.monthLengths[0]);
                    mainActivity.resultLauncher.launch(intent2);
                }
            } else if (menuItem.getItemId() == R.id.id_carte) {
                mainActivity.openCarte(1);
            } else if (menuItem.getItemId() == R.id.id_carte2) {
                mainActivity.openCarte(2);
            } else if (menuItem.getItemId() == R.id.id_transit) {
                // A stored zero counts as unset: step and aspect count fall back below, and the
                // day, month and year are replaced for types 1 and 2.
                int i = mainActivity.prefs.getInt("jd", 0);
                int i2 = mainActivity.prefs.getInt("md", 0);
                int i3 = mainActivity.prefs.getInt("ad", 0);
                int i4 = mainActivity.prefs.getInt("pas_jours", 0);
                int i5 = mainActivity.prefs.getInt("nb_asp", 0);
                boolean z = mainActivity.prefs.getBoolean("minor", false);
                // The preference is stored as a float and widened to double, so the extra is read
                // back as a double.
                double d = mainActivity.prefs.getFloat("orbe", 0.0f);
                String strX = mainActivity.prefs.getString("planetes_impliquees", "");
                Intent intent3 = new Intent(mainActivity, PrmTransit.class);
                int i6 = mainActivity.natifType;
                // Types 1 and 2 take the start date from the loaded chart; any other type keeps
                // the stored jd, md and ad.
                if (i6 == 1) {
                    User user = mainActivity.currentNatal;
                    if (user == null) {
                        break selection;
                    }
                    i = user.birthDay;
                    i2 = mainActivity.currentNatal.birthMonth;
                    anneeTransit = mainActivity.currentNatal.birthYear;
                } else if (i6 == 2) {
                    Notoriety notoriety = mainActivity.currentNotoriete;
                    if (notoriety == null) {
                        break selection;
                    }
                    i = notoriety.day;
                    i2 = mainActivity.currentNotoriete.month;
                    anneeTransit = mainActivity.currentNotoriete.year;
                } else {
                    anneeTransit = i3;
                }
                // The end year is the start year plus 84, e.g. 1975 gives 2059.
                anneeFin2 = anneeTransit + 84;
                // An empty stored planet list is replaced by the same default string the generic
                // item sends.
                if (strX.length() == 0) {
                    strX = "0:0:0:0:0:1:1:1:1:1:0";
                }
                if (i4 == 0) {
                    i4 = 10;
                }
                if (i5 == 0) {
                    i5 = 6;
                }
                intent3.putExtra("jd", i);
                intent3.putExtra("md", i2);
                intent3.putExtra("ad", anneeTransit);
                // Start and end share the same day and month; only the year differs.
                intent3.putExtra("jf", i);
                intent3.putExtra("mf", i2);
                intent3.putExtra("af", anneeFin2);
                intent3.putExtra("pas", i4);
                intent3.putExtra("minor", z);
                intent3.putExtra("orbe", d);
                intent3.putExtra("nb_asp", i5);
                intent3.putExtra("planetes", strX);
                mainActivity.resultLauncher.launch(intent3);
            } else if (menuItem.getItemId() == R.id.id_transit_specifique) {
                // Every type other than 1 reads currentNotoriete here, including zero.
                int i7 = mainActivity.natifType;
                if (i7 == 1) {
                    User user2 = mainActivity.currentNatal;
                    if (user2 == null) {
                        break selection;
                    }
                    anneeDeb2 = user2.birthDay;
                    teteMundi = mainActivity.currentNatal.birthMonth;
                    MineurSel2 = mainActivity.currentNatal.birthYear;
                } else {
                    Notoriety notoriety2 = mainActivity.currentNotoriete;
                    if (notoriety2 == null) {
                        break selection;
                    }
                    anneeDeb2 = notoriety2.day;
                    teteMundi = mainActivity.currentNotoriete.month;
                    MineurSel2 = mainActivity.currentNotoriete.year;
                }
                // The end date is the shown subject's birth date, birth year plus 84, e.g.
                // 1980 gives 2064.
                int i8 = anneeDeb2;
                int i9 = teteMundi;
                int i10 = MineurSel2 + 84;
                Intent intent4 = new Intent(mainActivity, TransitsSpecifiques.class);
                intent4.putExtra("type_natif", i7);
                intent4.putExtra("id_user", mainActivity.userId);
                intent4.putExtra("jd", anneeDeb2);
                intent4.putExtra("md", teteMundi);
                intent4.putExtra("ad", MineurSel2);
                intent4.putExtra("jf", i8);
                intent4.putExtra("mf", i9);
                intent4.putExtra("af", i10);
                intent4.putExtra("return_value", 26);
                mainActivity.resultLauncher.launch(intent4);
            } else if (menuItem.getItemId() == R.id.id_generique) {
                if (mainActivity.natifType == 1) {
                    User user3 = mainActivity.currentNatal;
                    if (user3 == null) {
                        break selection;
                    }
                    str = user3.birthDay;
                    nb_rev2 = mainActivity.currentNatal.birthMonth;
                    NbAspects = mainActivity.currentNatal.birthYear;
                } else {
                    Notoriety notoriety3 = mainActivity.currentNotoriete;
                    if (notoriety3 == null) {
                        break selection;
                    }
                    str = notoriety3.day;
                    nb_rev2 = mainActivity.currentNotoriete.month;
                    NbAspects = mainActivity.currentNotoriete.year;
                }
                // Same span as the transit item: start year plus 84, same day and month.
                int i11 = NbAspects + 84;
                Intent intent5 = new Intent(mainActivity, PrmGenerique.class);
                intent5.putExtra("jd", str);
                intent5.putExtra("md", nb_rev2);
                intent5.putExtra("ad", NbAspects);
                intent5.putExtra("jf", str);
                intent5.putExtra("mf", nb_rev2);
                intent5.putExtra("af", i11);
                // Step, aspect count and planet list are fixed here rather than read from
                // preferences.
                intent5.putExtra("pas", 10);
                intent5.putExtra("nb_asp", 6);
                intent5.putExtra("planetes", "0:0:0:0:0:1:1:1:1:1:0");
                intent5.putExtra("nb_asp", 6);
                mainActivity.resultLauncher.launch(intent5);
            } else if (menuItem.getItemId() == R.id.id_rs) {
                // A positive count opens the list screen; zero, or any type other than 1, opens
                // AgeActivity with type 1.
                if (mainActivity.natifType == 1) {
                    nb_rev = NoteRepository.countNotes(mainActivity, mainActivity.userId);
                } else {
                    nb_rev = 0;
                }
                if (nb_rev > 0) {
                    Intent intent6 = new Intent(mainActivity, ListeRS.class);
                    intent6.putExtra("achat", true);
                    intent6.putExtra("nb_rev", nb_rev);
                    intent6.putExtra("id_user", mainActivity.currentNatal.id);
                    intent6.putExtra("prenom", mainActivity.currentNatal.firstName);
                    intent6.putExtra("type_natif", mainActivity.natifType);
                    intent6.putExtra("An", mainActivity.currentNatal.birthYear);
                    mainActivity.resultLauncher.launch(intent6);
                } else {
                    Intent intent7 = new Intent(mainActivity, AgeActivity.class);
                    if (mainActivity.natifType == 1) {
                        User user4 = mainActivity.currentNatal;
                        // A missing entry launches nothing.
                        if (user4 != null) {
                            intent7.putExtra("jour", user4.birthDay);
                            intent7.putExtra("mois", mainActivity.currentNatal.birthMonth);
                            intent7.putExtra("annee", mainActivity.currentNatal.birthYear);
                            intent7.putExtra("id_user", mainActivity.currentNatal.id);
                            intent7.putExtra("prenom", mainActivity.currentNatal.firstName);
                            intent7.putExtra("type_natif", mainActivity.natifType);
                            intent7.putExtra("type", 1);
                            mainActivity.resultLauncher.launch(intent7);
                        }
                    } else {
                        Notoriety notoriety4 = mainActivity.currentNotoriete;
                        if (notoriety4 != null) {
                            intent7.putExtra("jour", notoriety4.day);
                            intent7.putExtra("mois", mainActivity.currentNotoriete.month);
                            intent7.putExtra("annee", mainActivity.currentNotoriete.year);
                            intent7.putExtra("id_user", mainActivity.currentNotoriete.id);
                            intent7.putExtra("type_natif", mainActivity.natifType);
                            intent7.putExtra("type", 1);
                            mainActivity.resultLauncher.launch(intent7);
                        }
                    }
                }
            } else if (menuItem.getItemId() == R.id.id_rl) {
                // A positive count opens the list screen; otherwise AgeActivity opens with type 2.
                if (mainActivity.natifType == 1) {
                    nb_rev = FullLocationEntry.countEntries(mainActivity, mainActivity.currentNatal.id);
                } else {
                    nb_rev = 0;
                }
                if (nb_rev > 0) {
                    Intent intent8 = new Intent(mainActivity, ListeRL.class);
                    intent8.putExtra("nb_rev", nb_rev);
                    intent8.putExtra("achat", true);
                    intent8.putExtra("id_user", mainActivity.currentNatal.id);
                    intent8.putExtra("type_natif", mainActivity.natifType);
                    intent8.putExtra("prenom", mainActivity.currentNatal.firstName);
                    mainActivity.resultLauncher.launch(intent8);
                } else {
                    Intent intent9 = new Intent(mainActivity, AgeActivity.class);
                    // Put before the branch, so both entry kinds carry the type.
                    intent9.putExtra("type_natif", mainActivity.natifType);
                    if (mainActivity.natifType == 1) {
                        User user5 = mainActivity.currentNatal;
                        if (user5 != null) {
                            intent9.putExtra("jour", user5.birthDay);
                            intent9.putExtra("mois", mainActivity.currentNatal.birthMonth);
                            intent9.putExtra("annee", mainActivity.currentNatal.birthYear);
                            intent9.putExtra("id_user", mainActivity.currentNatal.id);
                            intent9.putExtra("prenom", mainActivity.currentNatal.firstName);
                            intent9.putExtra("type", 2);
                            mainActivity.resultLauncher.launch(intent9);
                        }
                    } else {
                        Notoriety notoriety5 = mainActivity.currentNotoriete;
                        if (notoriety5 != null) {
                            intent9.putExtra("jour", notoriety5.day);
                            intent9.putExtra("mois", mainActivity.currentNotoriete.month);
                            intent9.putExtra("annee", mainActivity.currentNotoriete.year);
                            intent9.putExtra("id_user", mainActivity.currentNotoriete.id);
                            intent9.putExtra("prenom", mainActivity.currentNotoriete.firstName);
                            intent9.putExtra("type", 2);
                            mainActivity.resultLauncher.launch(intent9);
                        }
                    }
                }
            } else if (menuItem.getItemId() == R.id.id_prog) {
                // The progression items share one screen and differ only in title and
                // type_progression 1 to 4; all need a positive userId or nothing opens.
                if (mainActivity.userId > 0) {
                    String string = mainActivity.getString(R.string.id_prog);
                    Intent intent10 = new Intent(mainActivity, PageProgressions.class);
                    intent10.putExtra("id_user", mainActivity.userId);
                    intent10.putExtra("title", string);
                    intent10.putExtra("type_progression", 1);
                    intent10.putExtra("type_natif", mainActivity.natifType);
                    intent10.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent10);
                }
            } else if (menuItem.getItemId() == R.id.id_prog_symb) {
                if (mainActivity.userId > 0) {
                    String string2 = mainActivity.getString(R.string.id_prog_symb);
                    Intent intent11 = new Intent(mainActivity, PageProgressions.class);
                    intent11.putExtra("id_user", mainActivity.userId);
                    intent11.putExtra("title", string2);
                    intent11.putExtra("type_progression", 2);
                    intent11.putExtra("type_natif", mainActivity.natifType);
                    intent11.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent11);
                }
            } else if (menuItem.getItemId() == R.id.id_prog_conv) {
                if (mainActivity.userId > 0) {
                    String string3 = mainActivity.getString(R.string.id_prog_conv);
                    Intent intent12 = new Intent(mainActivity, PageProgressions.class);
                    intent12.putExtra("id_user", mainActivity.userId);
                    intent12.putExtra("title", string3);
                    intent12.putExtra("type_progression", 3);
                    intent12.putExtra("type_natif", mainActivity.natifType);
                    intent12.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent12);
                }
            } else if (menuItem.getItemId() == R.id.id_direction) {
                // Same rule as the progression items: nothing opens without a positive userId.
                if (mainActivity.userId > 0) {
                    Intent intent13 = new Intent(mainActivity, PageDirections.class);
                    intent13.putExtra("id_user", mainActivity.userId);
                    intent13.putExtra("type_natif", mainActivity.natifType);
                    intent13.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent13);
                }
            } else if (menuItem.getItemId() == R.id.id_profection) {
                if (mainActivity.userId > 0) {
                    String string4 = mainActivity.getString(R.string.id_profection);
                    Intent intent14 = new Intent(mainActivity, PageProgressions.class);
                    intent14.putExtra("id_user", mainActivity.userId);
                    intent14.putExtra("title", string4);
                    intent14.putExtra("type_progression", 4);
                    intent14.putExtra("type_natif", mainActivity.natifType);
                    intent14.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent14);
                }
            } else if (menuItem.getItemId() == R.id.id_policy) {
                // The policy dialog takes FALSE and 0, unlike the delete confirmation, which takes
                // TRUE and 1.
                mainActivity.showMessageDialog(mainActivity.getText(R.string.policy).toString(), Boolean.FALSE, 0);
            } else if (menuItem.getItemId() == R.id.id_info) {
                String string5;
                if (!mainActivity.purchased) {
                    String strX2 = mainActivity.prefs.getString("installation", "");
                    // The installation value is read as DDMMYYYY by position, so it needs at least
                    // eight characters; "05031980" gives 05/03/1980.
                    int iParseIntSafe = mainActivity.parseIntSafe(strX2.substring(0, 2));
                    int iParseIntSafe2 = mainActivity.parseIntSafe(strX2.substring(2, 4));
                    int iParseIntSafe3 = mainActivity.parseIntSafe(strX2.substring(4, 8));
                    int i12 = mainActivity.todayDay;
                    int i13 = mainActivity.todayMonth;
                    int i14 = mainActivity.todayYear;
                    // Days left are 15 minus days since install; after 12 days it shows 3. Any
                    // result of 1 or less, including zero or negative, uses the last-day sentence.
                    int i15 = 15 - mainActivity.daysSinceInstall;
                    string5 = String.format(Locale.FRENCH, "Date d'installation : %02d/%02d/%d\nDate du jour : %02d/%02d/%d\n\n", Integer.valueOf(iParseIntSafe), Integer.valueOf(iParseIntSafe2), Integer.valueOf(iParseIntSafe3), Integer.valueOf(i12), Integer.valueOf(i13), Integer.valueOf(i14)) + mainActivity.getText(R.string.demo).toString().replace("XXDAYS", i15 > 1 ? String.format(Locale.FRENCH, "Il vous reste encore %d jours d’utilisation", Integer.valueOf(i15)) : "Il ne vous reste plus qu’un jour d’utilisation");
                } else {
                    String string6 = mainActivity.prefs.getString("date_achat", "");
                    // A stored purchase date is shown in the message when present; an empty string
                    // uses the message without a date.
                    if (string6.length() > 0) {
                        string5 = mainActivity.getString(R.string.achat_ok2, string6);
                    } else {
                        string5 = mainActivity.getText(R.string.achat_ok).toString();
                    }
                }
                mainActivity.showMessageDialog(string5, Boolean.FALSE, 0);
            } else if (menuItem.getItemId() == R.id.id_email) {
                // SENDTO with a bare mailto: URI limits the chooser to mail apps; recipient and
                // subject travel as extras.
                Intent intent16 = new Intent("android.intent.action.SENDTO");
                intent16.setData(Uri.parse("mailto:"));
                intent16.putExtra("android.intent.extra.EMAIL", new String[]{"contact@atelier.example"});
                intent16.putExtra("android.intent.extra.SUBJECT", "L'Atelier Astrologique");
                mainActivity.startActivity(Intent.createChooser(intent16, "Contact us"));
            }
            ((DrawerLayout) mainActivity.findViewById(R.id.drawer_layout)).closeDrawers();
            // Every selection counts as handled, including ids that match no branch; the drawer
            // has been closed before this.
            return true;
        }
        return false;
    }

    /**
     * Nothing depends on menu mode changes.
     */
    @Override
    public final void onMenuModeChange(MenuBuilder menuItemImpl) {
    }
}
