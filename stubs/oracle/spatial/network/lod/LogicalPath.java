/*
 * Stand-in for the network data model library (LOD API): the node and link ids of a path, in travel order.
 */
package oracle.spatial.network.lod;

public class LogicalPath {

    private final long[] nodeIds;
    private final long[] linkIds;

    LogicalPath(long[] nodeIds, long[] linkIds) {
        this.nodeIds = nodeIds;
        this.linkIds = linkIds;
    }

    public long[] getNodeIds() {
        return nodeIds;
    }

    long[] getLinkIds() {
        return linkIds;
    }
}
