/*
 * Turns a gender radio choice into a one-letter code on one of two form activities, chosen by
 * kind: 0 targets Coordonnees, any other value targets Coordonnees2. Both branches then set
 * formState to 4 and move focus to the date input, so the form moves on once the choice is made.
 */
package app.listeners;

import android.app.Activity;
import android.widget.RadioGroup;

import online.dalvalor.atelier.Coordonnees;
import online.dalvalor.atelier.Coordonnees2;

public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {
    private final Activity target;
    private final int kind;

    public CheckedChangeHandler(final Activity target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        switch(this.kind) {
            case 0:
                Coordonnees coordonnees = (Coordonnees)target;

                String[] sexCodes = new String[]{"F", "H"};
                // The code comes from the checked button's position within genderGroup, so the
                // first child gives F and the second gives H. The group must therefore hold
                // exactly these two buttons, in this order.
                coordonnees.sex = sexCodes[coordonnees.genderGroup.indexOfChild(coordonnees.findViewById(checkedId))];
                coordonnees.formState = 4;
                coordonnees.dateField.requestFocus();

                break;
            default:
                Coordonnees2 coordonnees2 = (Coordonnees2)target;

                String[] genderCodes = {"F", "H"};
                // This is the same position-to-code mapping as the Coordonnees branch, but here
                // the result is stored in gender rather than sex.
                coordonnees2.gender = genderCodes[coordonnees2.genderGroup.indexOfChild(coordonnees2.findViewById(checkedId))];
                coordonnees2.formState = 4;
                coordonnees2.dayEdit.requestFocus();

                break;
        }
    }
}
