/*
 * Keeps a growable list of planet pairs, each with an integer aspect code and an applying value
 * that every write here sets to 0. setAspect looks the pair up through findAspect, where 0 means
 * absent. It then leaves the pair as it is, negates its code on a 12, turns a 5 into a 9, or
 * appends a new entry with the lower index first. getAspect reads one slot back as a four-int
 * array.
 */
package app.listeners;

public final class AspectTable {
    public static final class AspectEntry {
        public int planetA;
        public int planetB;
        public int aspect;
        public int applying;
    }

    /**
     * Slots 0 to count-1 are filled and the rest are null.
     */
    public AspectTable.AspectEntry[] entries = new AspectEntry[10];
    public int count = 0;
    public int capacity = 10;

    public final void setAspect(int planetA, int planetB, int aspect) {
        AspectTable.AspectEntry[] entries = this.entries;
        int count = this.count;
        int existingAspect = this.findAspect(planetA, planetB);
        if (existingAspect != 0) {
            if (existingAspect == aspect) {
                return;
            }
            if (aspect == 12 && existingAspect != 12) {
                // A negative code was already negated by an earlier 12, so another 12 leaves it
                // alone.
                if (existingAspect < 0) {
                    return;
                }
                // This loop and the one below match only in the order given. With no match,
                // control falls through and a new entry is appended.
                for (int i = 0; i < count; ++i) {
                    if (entries[i].planetA == planetA && entries[i].planetB == planetB) {
                        entries[i].aspect = -entries[i].aspect;
                        entries[i].applying = 0;
                        return;
                    }
                }
            } else if (aspect == 9 && existingAspect == 5) {
                for (int i = 0; i < count; ++i) {
                    if (entries[i].planetA == planetA && entries[i].planetB == planetB) {
                        entries[i].aspect = aspect;
                        entries[i].applying = 0;
                        return;
                    }
                }
            }
        }
        // new entry, stored with the lower planet index first
        AspectTable.AspectEntry entry = new AspectTable.AspectEntry();
        // Any case not returned above reaches here, including a pair that already holds a
        // different code, so one pair can hold several entries.
        if (planetA < planetB) {
            entries[count] = entry;
            entry.planetA = planetA;
            entry.planetB = planetB;
        } else {
            entries[count] = entry;
            entry.planetA = planetB;
            entry.planetB = planetA;
        }
        entry.aspect = aspect;
        entry.applying = 0;
        ++count;
        // Growth follows the insert that fills the last slot: the 10th entry raises capacity from
        // 10 to 20, so entries[count] is free for the next call.
        if (count == this.capacity) {
            int newCapacity = this.capacity + 10;
            this.capacity = newCapacity;
            AspectTable.AspectEntry[] newEntries = new AspectTable.AspectEntry[newCapacity];
            if (count >= 0) System.arraycopy(entries, 0, newEntries, 0, count);

            this.entries = newEntries;
        }
        this.count = count;
    }

    public final int findAspect(int planetA, int planetB) {
        AspectTable.AspectEntry[] entries = this.entries;
        for (int i = 0; i < this.count; ++i) {
            if (entries[i].planetA == planetA && entries[i].planetB == planetB) {
                return entries[i].aspect;
            }
            if (entries[i].planetA == planetB && entries[i].planetB == planetA) {
                return entries[i].aspect;
            }
        }

        return 0;
    }

    public final int[] getAspect(int index) {
        AspectTable.AspectEntry entry = this.entries[index];
        // An index from count up to the array's end gives null; an index past the array length
        // throws.
        return entry != null ? new int[]{entry.planetA, entry.planetB, entry.aspect, entry.applying} : null;
    }
}
