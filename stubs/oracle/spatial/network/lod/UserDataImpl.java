/*
 * Stand-in for the network data model library (LOD API): user data held in an array.
 */
package oracle.spatial.network.lod;

public class UserDataImpl implements UserData {

    private final Object[] values;

    public UserDataImpl(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return index < values.length ? values[index] : null;
    }
}
