/*
 * Saved view state that carries, next to the parent's saved state, a map of string keys to Bundles
 * and round-trips it through a Parcel. writeToParcel writes the super state, the entry count, the
 * keys as a string array and the values as a typed Bundle array. The Parcel constructor reads them
 * in the same order, so the two must change together. CREATOR offers construction with or without
 * a class loader.
 */
package state.extendable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A state saved by a custom {@link View#onSaveInstanceState()},
 * which can hold state data of other types.
 * <p></p>
 */
public final class ExtendableSavedState extends AbsSavedState {

    /**
     * Entry i's key and value are written at the same array position, so pairs survive the round
     * trip.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // N sizes both arrays; each array also carries its own written length, which must match N.
        final int N = source.readInt();
        final String[] keys = new String[N];
        source.readStringArray(keys);
        final Bundle[] values = new Bundle[N];
        source.readTypedArray(values, Bundle.CREATOR);
        // Keys came from a map, so each put adds a distinct entry.
        states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            states.put(keys[i], values[i]);
        }
    }

    @Override public String toString() {
        return new StringBuilder("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=")
                .append(states)
                .append("}")
                .toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Written first because AbsSavedState's Parcel constructor reads the super state before
        // this class's fields.
        dest.writeParcelable(getSuperState(), flags);
        int n = states.size();
        dest.writeInt(n);
        String[] keys = new String[n];
        Bundle[] values = new Bundle[n];
        for (int i = 0; i < n; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }

    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override public ExtendableSavedState createFromParcel(Parcel source) {
                    return new ExtendableSavedState(source, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
                    return new ExtendableSavedState(source, loader);
                }

                @Override public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
