package oracle.spatial.router.partitioning;

/**
 * An edge as written into a partition BLOB: id, end nodes and their partitions, length, speed
 * limit, function class and the ids of the edges it may not turn into (null when none).
 */
public class ElocationEdge {

    private final long edgeID;
    private final long startNodeID;
    private final long endNodeID;
    /**
     * These are the partition ids of the end nodes; they differ when the edge links two
     * partitions.
     */
    private final int startNodePID;
    private final int endNodePID;
    private final float length;
    private final short speedLimit;
    private final short funcClass;
    private final long[] turnRestrictions;

    /**
     * The turn restriction array is kept as given, not copied, and getTurnRestrictions returns
     * that same array.
     */
    public ElocationEdge(long edgeID, long startNodeID, long endNodeID, int startNodePID, int endNodePID,
            float length, short speedLimit, short funcClass, long[] turnRestrictions) {
        this.edgeID = edgeID;
        this.startNodeID = startNodeID;
        this.endNodeID = endNodeID;
        this.startNodePID = startNodePID;
        this.endNodePID = endNodePID;
        this.length = length;
        this.speedLimit = speedLimit;
        this.funcClass = funcClass;
        this.turnRestrictions = turnRestrictions;
    }

    public long getEdgeID() {
        return edgeID;
    }

    public long getStartNodeID() {
        return startNodeID;
    }

    public long getEndNodeID() {
        return endNodeID;
    }

    public int getStartNodePID() {
        return startNodePID;
    }

    public int getEndNodePID() {
        return endNodePID;
    }

    public float getLength() {
        return length;
    }

    public short getSpeedLimit() {
        return speedLimit;
    }

    public short getFuncClass() {
        return funcClass;
    }

    public long[] getTurnRestrictions() {
        return turnRestrictions;
    }
}
