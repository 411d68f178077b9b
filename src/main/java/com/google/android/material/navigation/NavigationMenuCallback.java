/*
 * Handles taps on the navigation drawer's menu by turning each item id into an action on the main
 * screen. The selected item goes to onMenuItemSelected, which reads the current subject from
 * MainActivity (natifType, userId, currentNatal or currentNotoriete, prefs). It then calls a
 * MainActivity method, shows a dialog or toast, or builds an Intent whose extras carry dates, ids
 * and settings and launches it through resultLauncher. Branches that need a subject leave the
 * labeled block early when that subject is null, and every path with a listener set ends by
 * closing the drawer. Menu mode changes are ignored.
 */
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

import astro.wheel.SolarReturnEntry;

/**
 * Plugged into the navigation view's MenuBuilder so drawer selections come here; apart from the
 * view it reads the listener from, it holds no state.
 */
public final class NavigationMenuCallback implements MenuBuilder.Callback {
    /**
     * Read on each selection for its current listener, so a listener set after construction is
     * still used.
     */
    public final NavigationView navigationView;

    public NavigationMenuCallback(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        NavigationView.OnNavigationItemSelectedListener listener = this.navigationView.listener;
        // Declared before the branches and assigned only inside the branch that uses them; each
        // branch fills its own set before building its Intent.
        int returnCount;
        int specificDay;
        int specificMonth;
        int specificYear;
        int genericDay;
        int genericMonth;
        int genericYear;
        int startYear;
        int endYear;
        // With no listener the item is left unhandled: false is returned and the drawer stays
        // open.
        if (listener != null) {
            // The cast requires the listener to be the MainActivity; every branch reads and
            // changes that activity's fields directly.
            MainActivity mainActivity = (MainActivity) listener;
            // a missing chart skips the launch, the drawer is still closed
            selection:
            if (menuItem.getItemId() == R.id.id_nouveau) {
                // When the subject was type 2, the edit menu is re-enabled before natifType
                // becomes 1.
                if (mainActivity.natifType == 2) {
                    mainActivity.setEditMenuEnabled(true);
                }
                mainActivity.natifType = 1;
                // Passes false here, while the edit item below calls the same method with true.
                mainActivity.openCoordinates(false);
            } else if (menuItem.getItemId() == R.id.id_base_donnees) {
                mainActivity.openNatifList();
            } else if (menuItem.getItemId() == R.id.id_notorietes) {
                Intent intent = new Intent(mainActivity, ListeNotorietes.class);
                // Opens the list with type 2, the same value natifType holds for a famous-person
                // subject; the chosen result comes back through resultLauncher.
                intent.putExtra("type_natif", 2);
                mainActivity.resultLauncher.launch(intent);
            } else if (menuItem.getItemId() == R.id.id_modifier) {
                mainActivity.openCoordinates(true);
            } else if (menuItem.getItemId() == R.id.id_supprimer) {
                // Only a type 1 subject can be deleted from here; for any other type the item does
                // nothing but close the drawer.
                if (mainActivity.natifType == 1) {
                    // The NOMS placeholder in the resource is replaced with first and last name
                    // joined by one space, formatted with the device locale.
                    String message = mainActivity.getString(R.string.confirme_sup).replace("NOMS", String.format(Locale.getDefault(), "%s %s", mainActivity.currentNatal.firstName, mainActivity.currentNatal.lastName));
                    int solarReturnCount = SolarReturnEntry.countEntries(mainActivity, mainActivity.userId);
                    int lunarReturnCount = FullLocationEntry.countEntries(mainActivity, mainActivity.userId);
                    // The second warning is appended once if either count is positive, not once
                    // per kind of entry.
                    if (solarReturnCount > 0 || lunarReturnCount > 0) {
                        message = new StringBuilder(message).append(mainActivity.getString(R.string.confirme_sup2)).toString();
                    }
                    // Notes are looked up by both type and id, and their warning goes on a new
                    // line.
                    if (Note.hasNotes(mainActivity.natifType, mainActivity.userId, mainActivity)) {
                        message = new StringBuilder(message).append("\n").append(mainActivity.getString(R.string.confirme_note)).toString();
                    }
                    // TRUE and 1 differ from the FALSE and 0 passed by the policy and info
                    // dialogs; only the confirmation is shown here, nothing is removed in this
                    // method.
                    mainActivity.showMessageDialog(message, Boolean.TRUE, 1);
                }
            } else if (menuItem.getItemId() == R.id.id_note) {
                // Needs both a positive type and a positive id; zero or negative in either shows
                // the error toast instead of opening the note page.
                if (mainActivity.natifType <= 0 || mainActivity.userId <= 0) {
                    Toast.makeText(mainActivity.getBaseContext(), mainActivity.getText(R.string.err_note), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mainActivity, PageNote.class);
                    intent.putExtra("type_user", mainActivity.natifType);
                    intent.putExtra("id_user", mainActivity.userId);
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale; day 5,
                    // month 3, year 1980, 7:09 gives "05/03/1980 à 07H09'". Type 2 shows a famous
                    // person, so the heading comes from currentNotoriete.
                    if (mainActivity.natifType == 2) {
                        Notoriety shown = mainActivity.currentNotoriete;
                        intent.putExtra("info", String.format(Locale.ENGLISH, "%s né(e) le %02d/%02d/%d à %02dH%02d'", shown.firstName, shown.day, shown.month, shown.year, shown.hour, shown.minute));
                    } else {
                        intent.putExtra("info", String.format(Locale.ENGLISH, "%s né(e) le %02d/%02d/%d à %02dH%02d'", mainActivity.currentNatal.firstName, mainActivity.currentNatal.birthDay, mainActivity.currentNatal.birthMonth, mainActivity.currentNatal.birthYear, mainActivity.currentNatal.birthHour, mainActivity.currentNatal.birthMinute));
                    }
                    // Index 0 of planetSigns and cuspSigns is sent as the "sol" and "asc" extras,
                    // so chartData must be non-null once a subject is loaded.
                    intent.putExtra("sol", mainActivity.chartData.planetSigns[0]);
                    intent.putExtra("asc", mainActivity.chartData.cuspSigns[0]);
                    mainActivity.resultLauncher.launch(intent);
                }
            } else if (menuItem.getItemId() == R.id.id_carte) {
                // The two chart items differ only in the 1 or 2 passed to openCarte.
                mainActivity.openCarte(1);
            } else if (menuItem.getItemId() == R.id.id_carte2) {
                mainActivity.openCarte(2);
            } else if (menuItem.getItemId() == R.id.id_transit) {
                // Stored settings are the starting point; the stored date fields are kept only
                // when natifType is neither 1 nor 2, and every missing key reads as 0, false, 0.0
                // or an empty string.
                int day = mainActivity.prefs.getInt("jd", 0);
                int month = mainActivity.prefs.getInt("md", 0);
                int storedYear = mainActivity.prefs.getInt("ad", 0);
                int stepDays = mainActivity.prefs.getInt("pas_jours", 0);
                int aspectCount = mainActivity.prefs.getInt("nb_asp", 0);
                boolean minorAspects = mainActivity.prefs.getBoolean("minor", false);
                // Stored as a float and widened to double, so the "orbe" extra is sent as a
                // double.
                double orb = mainActivity.prefs.getFloat("orbe", 0.0f);
                String planets = mainActivity.prefs.getString("planetes_impliquees", "");
                Intent intent = new Intent(mainActivity, PrmTransit.class);
                int type = mainActivity.natifType;
                // Types 1 and 2 take day, month and start year from the loaded subject; a null
                // subject leaves the labeled block, so nothing is launched.
                if (type == 1) {
                    User user = mainActivity.currentNatal;
                    if (user == null) {
                        break selection;
                    }
                    day = user.birthDay;
                    month = mainActivity.currentNatal.birthMonth;
                    startYear = mainActivity.currentNatal.birthYear;
                } else if (type == 2) {
                    Notoriety notoriety = mainActivity.currentNotoriete;
                    if (notoriety == null) {
                        break selection;
                    }
                    day = notoriety.day;
                    month = mainActivity.currentNotoriete.month;
                    startYear = mainActivity.currentNotoriete.year;
                } else {
                    // Any other type keeps the stored day and month and uses the stored year, so a
                    // store never written gives start year 0 and end year 84.
                    startYear = storedYear;
                }
                // The end date reuses the start day and month, 84 years on: start 1975 gives end
                // 2059.
                endYear = startYear + 84;
                // An empty stored planet string falls back to the same fixed string the generic
                // item always sends.
                if (planets.length() == 0) {
                    planets = "0:0:0:0:0:1:1:1:1:1:0";
                }
                // Zero counts as unset for both step and aspect count: a stored 0 becomes 10 days
                // and 6 aspects, the values the generic item hardcodes.
                if (stepDays == 0) {
                    stepDays = 10;
                }
                if (aspectCount == 0) {
                    aspectCount = 6;
                }
                // Start and end share day and month; only the year differs.
                intent.putExtra("jd", day);
                intent.putExtra("md", month);
                intent.putExtra("ad", startYear);
                intent.putExtra("jf", day);
                intent.putExtra("mf", month);
                intent.putExtra("af", endYear);
                intent.putExtra("pas", stepDays);
                intent.putExtra("minor", minorAspects);
                intent.putExtra("orbe", orb);
                intent.putExtra("nb_asp", aspectCount);
                intent.putExtra("planetes", planets);
                mainActivity.resultLauncher.launch(intent);
            } else if (menuItem.getItemId() == R.id.id_transit_specifique) {
                // Unlike the transit item, only type 1 reads currentNatal; every other value, 0
                // included, reads currentNotoriete and stops if it is null.
                int type = mainActivity.natifType;
                if (type == 1) {
                    User user = mainActivity.currentNatal;
                    if (user == null) {
                        break selection;
                    }
                    specificDay = user.birthDay;
                    specificMonth = mainActivity.currentNatal.birthMonth;
                    specificYear = mainActivity.currentNatal.birthYear;
                } else {
                    Notoriety notoriety = mainActivity.currentNotoriete;
                    if (notoriety == null) {
                        break selection;
                    }
                    specificDay = notoriety.day;
                    specificMonth = mainActivity.currentNotoriete.month;
                    specificYear = mainActivity.currentNotoriete.year;
                }
                // The end date is the shown subject's birth date, birth year plus 84, e.g.
                // 1980 gives 2064.
                int specificEndYear = specificYear + 84;
                Intent intent = new Intent(mainActivity, TransitsSpecifiques.class);
                // Sends type and id along with the dates, plus a fixed return_value of 26, none of
                // which the transit item sends.
                intent.putExtra("type_natif", type);
                intent.putExtra("id_user", mainActivity.userId);
                intent.putExtra("jd", specificDay);
                intent.putExtra("md", specificMonth);
                intent.putExtra("ad", specificYear);
                intent.putExtra("jf", specificDay);
                intent.putExtra("mf", specificMonth);
                intent.putExtra("af", specificEndYear);
                intent.putExtra("return_value", 26);
                mainActivity.resultLauncher.launch(intent);
            } else if (menuItem.getItemId() == R.id.id_generique) {
                // Type 1 reads the personal subject, any other type the famous-person one; a null
                // one ends the branch without launching.
                if (mainActivity.natifType == 1) {
                    User user = mainActivity.currentNatal;
                    if (user == null) {
                        break selection;
                    }
                    genericDay = user.birthDay;
                    genericMonth = mainActivity.currentNatal.birthMonth;
                    genericYear = mainActivity.currentNatal.birthYear;
                } else {
                    Notoriety notoriety = mainActivity.currentNotoriete;
                    if (notoriety == null) {
                        break selection;
                    }
                    genericDay = notoriety.day;
                    genericMonth = mainActivity.currentNotoriete.month;
                    genericYear = mainActivity.currentNotoriete.year;
                }
                int genericEndYear = genericYear + 84;
                // Nothing comes from stored settings here: step 10, 6 aspects and the planet
                // string are fixed, and no orb or minor flag is sent.
                Intent intent = new Intent(mainActivity, PrmGenerique.class);
                intent.putExtra("jd", genericDay);
                intent.putExtra("md", genericMonth);
                intent.putExtra("ad", genericYear);
                intent.putExtra("jf", genericDay);
                intent.putExtra("mf", genericMonth);
                intent.putExtra("af", genericEndYear);
                intent.putExtra("pas", 10);
                intent.putExtra("nb_asp", 6);
                intent.putExtra("planetes", "0:0:0:0:0:1:1:1:1:1:0");
                intent.putExtra("nb_asp", 6);
                mainActivity.resultLauncher.launch(intent);
            } else if (menuItem.getItemId() == R.id.id_rs) {
                // Only a type 1 subject counts its saved entries; other types get 0 and fall
                // through to AgeActivity.
                if (mainActivity.natifType == 1) {
                    returnCount = SolarReturnEntry.countEntries(mainActivity, mainActivity.userId);
                } else {
                    returnCount = 0;
                }
                if (returnCount > 0) {
                    // With saved entries, the list opens with their count and the subject's id,
                    // first name and birth year, all read from currentNatal.
                    Intent intent = new Intent(mainActivity, ListeRS.class);
                    intent.putExtra("achat", true);
                    intent.putExtra("nb_rev", returnCount);
                    intent.putExtra("id_user", mainActivity.currentNatal.id);
                    intent.putExtra("prenom", mainActivity.currentNatal.firstName);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    intent.putExtra("An", mainActivity.currentNatal.birthYear);
                    mainActivity.resultLauncher.launch(intent);
                } else {
                    // With none saved, AgeActivity opens with the birth date and "type" 1; a null
                    // subject launches nothing, and the famous-person path sends no "prenom"
                    // extra.
                    Intent intent = new Intent(mainActivity, AgeActivity.class);
                    if (mainActivity.natifType == 1) {
                        User user = mainActivity.currentNatal;
                        if (user != null) {
                            intent.putExtra("jour", user.birthDay);
                            intent.putExtra("mois", mainActivity.currentNatal.birthMonth);
                            intent.putExtra("annee", mainActivity.currentNatal.birthYear);
                            intent.putExtra("id_user", mainActivity.currentNatal.id);
                            intent.putExtra("prenom", mainActivity.currentNatal.firstName);
                            intent.putExtra("type_natif", mainActivity.natifType);
                            intent.putExtra("type", 1);
                            mainActivity.resultLauncher.launch(intent);
                        }
                    } else {
                        Notoriety notoriety = mainActivity.currentNotoriete;
                        if (notoriety != null) {
                            intent.putExtra("jour", notoriety.day);
                            intent.putExtra("mois", mainActivity.currentNotoriete.month);
                            intent.putExtra("annee", mainActivity.currentNotoriete.year);
                            intent.putExtra("id_user", mainActivity.currentNotoriete.id);
                            intent.putExtra("type_natif", mainActivity.natifType);
                            intent.putExtra("type", 1);
                            mainActivity.resultLauncher.launch(intent);
                        }
                    }
                }
            } else if (menuItem.getItemId() == R.id.id_rl) {
                if (mainActivity.natifType == 1) {
                    // Counts by currentNatal.id, where the solar item counts by userId.
                    returnCount = FullLocationEntry.countEntries(mainActivity, mainActivity.currentNatal.id);
                } else {
                    returnCount = 0;
                }
                if (returnCount > 0) {
                    // Unlike the solar list, no birth year ("An") is sent.
                    Intent intent = new Intent(mainActivity, ListeRL.class);
                    intent.putExtra("nb_rev", returnCount);
                    intent.putExtra("achat", true);
                    intent.putExtra("id_user", mainActivity.currentNatal.id);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    intent.putExtra("prenom", mainActivity.currentNatal.firstName);
                    mainActivity.resultLauncher.launch(intent);
                } else {
                    // type_natif is set before the subject split so both paths carry it; "type" is
                    // 2 here, against 1 for the solar item, and here the famous-person path does
                    // send "prenom".
                    Intent intent = new Intent(mainActivity, AgeActivity.class);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    if (mainActivity.natifType == 1) {
                        User user = mainActivity.currentNatal;
                        if (user != null) {
                            intent.putExtra("jour", user.birthDay);
                            intent.putExtra("mois", mainActivity.currentNatal.birthMonth);
                            intent.putExtra("annee", mainActivity.currentNatal.birthYear);
                            intent.putExtra("id_user", mainActivity.currentNatal.id);
                            intent.putExtra("prenom", mainActivity.currentNatal.firstName);
                            intent.putExtra("type", 2);
                            mainActivity.resultLauncher.launch(intent);
                        }
                    } else {
                        Notoriety notoriety = mainActivity.currentNotoriete;
                        if (notoriety != null) {
                            intent.putExtra("jour", notoriety.day);
                            intent.putExtra("mois", mainActivity.currentNotoriete.month);
                            intent.putExtra("annee", mainActivity.currentNotoriete.year);
                            intent.putExtra("id_user", mainActivity.currentNotoriete.id);
                            intent.putExtra("prenom", mainActivity.currentNotoriete.firstName);
                            intent.putExtra("type", 2);
                            mainActivity.resultLauncher.launch(intent);
                        }
                    }
                }
            } else if (menuItem.getItemId() == R.id.id_prog) {
                // These four progression-style items need a positive userId and otherwise do
                // nothing; each opens PageProgressions with a title from the item's string and
                // type_progression 1, 2, 3 or 4.
                if (mainActivity.userId > 0) {
                    String title = mainActivity.getString(R.string.id_prog);
                    Intent intent = new Intent(mainActivity, PageProgressions.class);
                    intent.putExtra("id_user", mainActivity.userId);
                    intent.putExtra("title", title);
                    intent.putExtra("type_progression", 1);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    // domificationType travels with each of these requests, unchanged.
                    intent.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent);
                }
            } else if (menuItem.getItemId() == R.id.id_prog_symb) {
                if (mainActivity.userId > 0) {
                    String title = mainActivity.getString(R.string.id_prog_symb);
                    Intent intent = new Intent(mainActivity, PageProgressions.class);
                    intent.putExtra("id_user", mainActivity.userId);
                    intent.putExtra("title", title);
                    intent.putExtra("type_progression", 2);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    intent.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent);
                }
            } else if (menuItem.getItemId() == R.id.id_prog_conv) {
                if (mainActivity.userId > 0) {
                    String title = mainActivity.getString(R.string.id_prog_conv);
                    Intent intent = new Intent(mainActivity, PageProgressions.class);
                    intent.putExtra("id_user", mainActivity.userId);
                    intent.putExtra("title", title);
                    intent.putExtra("type_progression", 3);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    intent.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent);
                }
            } else if (menuItem.getItemId() == R.id.id_direction) {
                if (mainActivity.userId > 0) {
                    // Same id check, but PageDirections gets no title or type_progression.
                    Intent intent = new Intent(mainActivity, PageDirections.class);
                    intent.putExtra("id_user", mainActivity.userId);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    intent.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent);
                }
            } else if (menuItem.getItemId() == R.id.id_profection) {
                if (mainActivity.userId > 0) {
                    String title = mainActivity.getString(R.string.id_profection);
                    Intent intent = new Intent(mainActivity, PageProgressions.class);
                    intent.putExtra("id_user", mainActivity.userId);
                    intent.putExtra("title", title);
                    // Profection reuses PageProgressions with type_progression 4.
                    intent.putExtra("type_progression", 4);
                    intent.putExtra("type_natif", mainActivity.natifType);
                    intent.putExtra("type_domification", mainActivity.domificationType);
                    mainActivity.resultLauncher.launch(intent);
                }
            } else if (menuItem.getItemId() == R.id.id_policy) {
                mainActivity.showMessageDialog(mainActivity.getText(R.string.policy).toString(), Boolean.FALSE, 0);
            } else if (menuItem.getItemId() == R.id.id_info) {
                String infoText;
                // Without a purchase the dialog shows install date, current date and days
                // remaining; with one, it shows the purchase date if one is stored.
                if (!mainActivity.purchased) {
                    // The stored value is read as day in characters 0–1, month in 2–3 and year in
                    // 4–7; parseIntSafe turns each slice into an int.
                    String installation = mainActivity.prefs.getString("installation", "");
                    int installDay = mainActivity.parseIntSafe(installation.substring(0, 2));
                    int installMonth = mainActivity.parseIntSafe(installation.substring(2, 4));
                    int installYear = mainActivity.parseIntSafe(installation.substring(4, 8));
                    int todayDay = mainActivity.todayDay;
                    int todayMonth = mainActivity.todayMonth;
                    int todayYear = mainActivity.todayYear;
                    // Remaining days count down from 15: after 3 days since install, 12 remain and
                    // the plural sentence is used; 1 or fewer, zero and negatives included, uses
                    // the single-day sentence.
                    int daysLeft = 15 - mainActivity.daysSinceInstall;
                    // Dates use Locale.FRENCH, and the XXDAYS placeholder in the demo text is
                    // replaced with the days sentence.
                    infoText = String.format(Locale.FRENCH, "Date d'installation : %02d/%02d/%d\nDate du jour : %02d/%02d/%d\n\n", Integer.valueOf(installDay), Integer.valueOf(installMonth), Integer.valueOf(installYear), Integer.valueOf(todayDay), Integer.valueOf(todayMonth), Integer.valueOf(todayYear)) + mainActivity.getText(R.string.demo).toString().replace("XXDAYS", daysLeft > 1 ? String.format(Locale.FRENCH, "Il vous reste encore %d jours d’utilisation", Integer.valueOf(daysLeft)) : "Il ne vous reste plus qu’un jour d’utilisation");
                } else {
                    String purchaseDate = mainActivity.prefs.getString("date_achat", "");
                    // An empty stored purchase date picks the text without a date; otherwise the
                    // date fills the achat_ok2 format argument.
                    if (purchaseDate.length() > 0) {
                        infoText = mainActivity.getString(R.string.achat_ok2, purchaseDate);
                    } else {
                        infoText = mainActivity.getText(R.string.achat_ok).toString();
                    }
                }
                mainActivity.showMessageDialog(infoText, Boolean.FALSE, 0);
            } else if (menuItem.getItemId() == R.id.id_email) {
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; recipient
                // and subject come as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@atelier.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "L'Atelier Astrologique");
                mainActivity.startActivity(Intent.createChooser(intent, "Contact us"));
            }
            ((DrawerLayout) mainActivity.findViewById(R.id.drawer_layout)).closeDrawers();
            // Reached after every branch, unmatched ids and labeled exits included, so the drawer
            // closes and the item counts as handled.
            return true;
        }
        return false;
    }

    /**
     * Mode changes of the menu need no handling here.
     */
    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
    }
}
