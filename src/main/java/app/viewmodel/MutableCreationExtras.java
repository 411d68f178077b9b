package app.viewmodel;

/**
 * {@link CreationExtras}, в который копируются значения исходных extras.
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(CreationExtras.Empty.INSTANCE);
    }

    /**
     * Starts with every entry of initialExtras; the values are the same objects, not copies.
     */
    public MutableCreationExtras(CreationExtras initialExtras) {
        map.putAll(initialExtras.map);
    }
}
