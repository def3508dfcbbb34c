/*
 * Stand-in for the network data model library (LOD API): a map with long keys.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;

public class LongHashMap<V> {

    private final HashMap<Long, V> map;

    public LongHashMap(int capacity) {
        map = new HashMap<Long, V>(capacity);
    }

    public LongHashMap(int capacity, float loadFactor) {
        map = new HashMap<Long, V>(capacity, loadFactor);
    }

    public V get(long key) {
        return map.get(key);
    }

    public V put(long key, V value) {
        return map.put(key, value);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public V remove(long key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
