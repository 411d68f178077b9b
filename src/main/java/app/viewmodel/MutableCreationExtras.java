/*
 * Holds CreationExtras entries in its own map, filled from a source at construction time.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * {@link CreationExtras} into which the values of the source extras are copied.
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(CreationExtras.Empty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        // Copies the source's entries, and the constructor without arguments starts from the empty
        // instance.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(CreationExtras.Key<T> key) {
        // Returns whatever the map holds for the key, and an absent key gives null.
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
