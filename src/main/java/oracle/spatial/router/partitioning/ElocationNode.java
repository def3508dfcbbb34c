package oracle.spatial.router.partitioning;

/**
 * A node as written into a partition BLOB: id, partition, coordinates, highway flag and the ids
 * of its outgoing and incoming edges (null when it has none).
 */
public class ElocationNode {

    private final long nodeID;
    private final int partitionID;
    /**
     * Coordinates are held as float, which keeps about seven significant digits.
     */
    private final float x;
    private final float y;
    private final long[] outEdges;
    private final long[] inEdges;
    private final boolean highwayNode;

    /**
     * The edge id arrays are kept as given, not copied, and the getters return them as they are.
     */
    public ElocationNode(long nodeID, int partitionID, float x, float y, long[] outEdges, long[] inEdges,
            boolean highwayNode) {
        this.nodeID = nodeID;
        this.partitionID = partitionID;
        this.x = x;
        this.y = y;
        this.outEdges = outEdges;
        this.inEdges = inEdges;
        this.highwayNode = highwayNode;
    }

    public long getNodeID() {
        return nodeID;
    }

    public int getPartitionID() {
        return partitionID;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long[] getOutEdges() {
        return outEdges;
    }

    public long[] getInEdges() {
        return inEdges;
    }

    public boolean isHighwayNode() {
        return highwayNode;
    }
}
