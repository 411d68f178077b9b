/*
 * Gives the 13 form states as the ints 1..13. values() builds a new array on each call, and
 * ordinal maps a state to value - 1.
 */
package forms;

/**
 * State of an entry form (Coordonnees, Coordonnees2, GeoActivity), as an unboxed enum: each state
 * is its value 1..13, and it is saved under "formulaire" as its ordinal, value - 1.
 */
public final class FormState {
    public static final int COUNT = 13;

    private FormState() {
    }

    /** Every state in ordinal order, so values()[ordinal] is the state saved with that ordinal. */
    public static int[] values() {
        int[] states = new int[COUNT];
        for (int i = 0; i < COUNT; i++) {
            states[i] = i + 1;
        }
        return states;
    }

    public static int ordinal(int state) {
        // Example: state 1 has ordinal 0 and state 13 has ordinal 12. No range is checked, so 0
        // gives -1.
        return state - 1;
    }
}
