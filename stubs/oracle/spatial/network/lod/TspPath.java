/*
 * Stand-in for the network data model library (LOD API): a tour: the order of its locations
 * (indexes into them, one more than its legs) and the path of each leg (null where none).
 */
package oracle.spatial.network.lod;

public class TspPath {

    private final int[] order;
    private final LogicalSubPath[] paths;

    TspPath(int[] order, LogicalSubPath[] paths) {
        this.order = order;
        this.paths = paths;
    }

    public int[] getTspOrder() {
        return order;
    }

    public LogicalSubPath[] getPaths() {
        return paths;
    }
}
