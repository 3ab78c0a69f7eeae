/*
 * Maps int keys to object values in chained buckets and grows once the entry count reaches three
 * quarters of the bucket count; there is no removal, and get returns null both for a missing key
 * and for a key stored with null.
 */
package unnamed;

public class IntHashMap2 {
    private HashEntry[] buckets;
    private int count;
    private int threshold;

    public IntHashMap2(int capacity) {
        capacity = Math.max(1, capacity);
        this.buckets = new HashEntry[capacity];
        // Capacity below 1 is raised to 1; capacity 10 gives threshold 7, and capacity 1 gives 0,
        // so the first put grows the table.
        this.threshold = ((capacity * 3) >> 2);
    }

    private void rehash() {
        int oldCap = this.buckets.length;
        HashEntry[] oldTable = this.buckets;

        // Grows to 2n+1 buckets, so 10 becomes 21 with threshold 15, and relinks each entry at the
        // head of its new chain.
        int newCap = (oldCap * 2) + 1;
        HashEntry[] newTable = new HashEntry[newCap];

        this.threshold = ((newCap * 3) >> 2);
        this.buckets = newTable;

        for (int i = oldCap - 1; i >= 0; --i) {
            HashEntry entry = oldTable[i];

            while (entry != null) {
                HashEntry nextEntry = entry.next;
                int index = (entry.key & 0x7FFFFFFF) % newCap;
                entry.next = newTable[index];
                newTable[index] = entry;
                entry = nextEntry;
            }
        }
    }

    public Object put(int key, Object value) {
        HashEntry[] table = buckets;
        int index = (0x7FFFFFFF & key) % table.length;
        HashEntry entry = table[index];

        while (entry != null) {
            if (entry.key == key) {
                Object old = entry.value;
                entry.value = value;
                return old;
            }

            entry = entry.next;
        }

        if (count >= threshold) {
            rehash();
            // The retry recomputes the index against the enlarged table, because the local table
            // and index still refer to the old one.
            return put(key, value);
        }

        entry = new HashEntry();
        entry.key = key;
        entry.value = value;
        entry.next = table[index];
        table[index] = entry;
        count++;

        return null;
    }

    public Object get(int key) {
        HashEntry[] table = buckets;
        int index = (0x7FFFFFFF & key) % table.length;
        HashEntry entry = table[index];

        while (entry != null) {
            if (entry.key == key) {
                return entry.value;
            }

            entry = entry.next;
        }

        return null;
    }
}
