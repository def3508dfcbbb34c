/*
 * Stand-in for the network data model library (LOD API): a set of longs that iterates in the order they were added.
 */
package oracle.spatial.network.lod;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class OrderedLongSet implements Iterable<Long> {

    private final LinkedHashSet<Long> set = new LinkedHashSet<Long>();

    void add(long value) {
        set.add(value);
    }

    public Iterator<Long> iterator() {
        return set.iterator();
    }
}
