/*
 * Immutable value for one row of the age list, holding the age, the rank of its year and the row
 * text.
 */
package app.listeners;

/**
 * One row of the age list: the age ordinal shown, the 1-based rank of its year among all listed
 * years (ItemClickDispatcher walks it back to the year) and the row text.
 */
public final class AgeItem
{
    public final int age;
    /**
     * rank arrives as an int and is widened to long.
     */
    public final long rank;
    public final String title;

    public AgeItem(int age, int rank, String title)
    {
        this.age = age;
        this.rank = rank;
        this.title = title;
    }
}
