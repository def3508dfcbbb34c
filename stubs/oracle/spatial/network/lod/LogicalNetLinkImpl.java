/*
 * Stand-in for the network data model library (LOD API): a link of a partition.
 */
package oracle.spatial.network.lod;

public class LogicalNetLinkImpl implements LogicalNetLink {

    private final long id;
    private final int level;
    private final LogicalNetNode startNode;
    private final LogicalNetNode endNode;
    private final double cost;
    private final boolean active;
    private CategorizedUserData userData;

    /**
     * This stub ignores the bidirected argument and keeps no such flag, unlike the library, whose
     * links report it through isBidirected.
     */
    public LogicalNetLinkImpl(long id, int level, LogicalNetNode startNode, LogicalNetNode endNode, double cost,
            boolean bidirected, boolean active, CategorizedUserData userData) {
        this.id = id;
        this.level = level;
        this.startNode = startNode;
        this.endNode = endNode;
        this.cost = cost;
        this.active = active;
        this.userData = userData;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public double getCost() {
        return cost;
    }

    LogicalNetNode getStartNode() {
        return startNode;
    }

    LogicalNetNode getEndNode() {
        return endNode;
    }

    public long getStartNodeId() {
        return startNode.getId();
    }

    public long getEndNodeId() {
        return endNode.getId();
    }

    public CategorizedUserData getCategorizedUserData() {
        return userData;
    }

    public void setCategorizedUserData(CategorizedUserData userData) {
        this.userData = userData;
    }

    boolean isActive() {
        return active;
    }
}
