/*
 * Stand-in for the network data model library (LOD API): a set of longs.
 */
package oracle.spatial.network.lod;

import java.util.HashSet;

public class LongHashSet {

    private final HashSet<Long> set;

    public LongHashSet(int capacity) {
        set = new HashSet<Long>(capacity);
    }

    public boolean add(long value) {
        return set.add(value);
    }

    public boolean contains(long value) {
        return set.contains(value);
    }

    public int size() {
        return set.size();
    }

    public void clear() {
        set.clear();
    }
}
