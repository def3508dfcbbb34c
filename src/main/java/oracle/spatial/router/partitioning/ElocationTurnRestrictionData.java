package oracle.spatial.router.partitioning;

import java.util.ArrayList;
import java.util.List;

/**
 * The turn restrictions that end on one edge, in the order they were added: the vehicles each
 * applies to, its type (hard or soft) and the sub-path of edges that leads into this edge.
 */
public class ElocationTurnRestrictionData {

    private final long edgeID;
    /**
     * These are three parallel lists: index i of each belongs to the same restriction.
     */
    private final List<Short> appliesTo = new ArrayList<Short>();
    private final List<Short> types = new ArrayList<Short>();
    private final List<long[]> paths = new ArrayList<long[]>();

    public ElocationTurnRestrictionData(long edgeID) {
        this.edgeID = edgeID;
    }

    public void addRestriction(short appliesTo, short type, long[] path) {
        // Only this method writes the lists, so they always have the same length and paths.size()
        // counts the restrictions.
        this.appliesTo.add(appliesTo);
        types.add(type);
        // The path array is stored as given, not copied.
        paths.add(path);
    }

    public long getEdgeID() {
        return edgeID;
    }

    public int getRestrictionCount() {
        return paths.size();
    }

    public short getAppliesTo(int i) {
        return appliesTo.get(i);
    }

    public short getType(int i) {
        return types.get(i);
    }

    public long[] getPath(int i) {
        return paths.get(i);
    }
}
