package oracle.spatial.router.partitioning;

import java.util.ArrayList;
import java.util.List;

/**
 * The trucking restrictions of one edge, in the order they were added: main type, sub type and
 * value of each.
 */
public class ElocationTruckData {

    private final long edgeID;
    private final List<Number[]> restrictions = new ArrayList<Number[]>();

    public ElocationTruckData(long edgeID) {
        this.edgeID = edgeID;
    }

    public void addRestriction(int mainType, int subType, float value) {
        // The two ints and the float are boxed together as Integer, Integer and Float; the getters
        // convert them back.
        restrictions.add(new Number[] {mainType, subType, value});
    }

    public long getEdgeID() {
        return edgeID;
    }

    public int getRestrictionCount() {
        return restrictions.size();
    }

    /**
     * i must be below getRestrictionCount(), as for the other getters, or the list throws.
     */
    public int getMainType(int i) {
        return restrictions.get(i)[0].intValue();
    }

    public int getSubType(int i) {
        return restrictions.get(i)[1].intValue();
    }

    public float getValue(int i) {
        return restrictions.get(i)[2].floatValue();
    }
}
