package app.listeners;

/**
 * One row of the age list: the age ordinal shown, the 1-based rank of its year among all listed
 * years (ItemClickDispatcher walks it back to the year) and the row text.
 */
public final class AgeItem
{
    public final int year;
    public final long id;
    public final String title;

    public AgeItem(int year, int id, String title)
    {
        this.year = year;
        this.id = id;
        this.title = title;
    }
}
