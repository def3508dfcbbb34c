/*
 * Stand-in for the network data model library (LOD API): a node of a partition. A node of another partition, met at a boundary link, is held with an unknown level and no user data.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.List;

public class LogicalNetNodeImpl implements LogicalNetNode {

    private final long id;
    private final int partitionId;
    private final boolean active;
    private final int maxLinkLevel;
    private final int numberOfOutLinks;
    private final CategorizedUserData userData;
    private final List<LogicalNetLink> outLinks = new ArrayList<LogicalNetLink>();
    private final List<LogicalNetLink> inLinks = new ArrayList<LogicalNetLink>();

    /**
     * @param linkLevel the link level of the partition that holds the node
     * @param cost the cost of passing the node
     * @param numberOfInLinks and numberOfOutLinks the links of the node in the whole network
     */
    public LogicalNetNodeImpl(long id, int partitionId, int linkLevel, double cost, boolean active, int maxLinkLevel,
            int numberOfInLinks, int numberOfOutLinks, CategorizedUserData userData) {
        this.id = id;
        this.partitionId = partitionId;
        this.active = active;
        this.maxLinkLevel = maxLinkLevel;
        this.numberOfOutLinks = numberOfOutLinks;
        this.userData = userData;
    }

    public long getId() {
        return id;
    }

    int getPartitionId() {
        return partitionId;
    }

    public int getMaxLinkLevel() {
        return maxLinkLevel;
    }

    public CategorizedUserData getCategorizedUserData() {
        return userData;
    }

    public int getNumberOfOutLinks() {
        return numberOfOutLinks;
    }

    public LogicalNetLink[] getOutLinks(boolean activeOnly) {
        return links(outLinks, activeOnly);
    }

    LogicalNetLink[] getInLinks(boolean activeOnly) {
        return links(inLinks, activeOnly);
    }

    boolean isActive() {
        return active;
    }

    void addLink(LogicalNetLink link) {
        (link.getStartNodeId() == id ? outLinks : inLinks).add(link);
    }

    private static LogicalNetLink[] links(List<LogicalNetLink> links, boolean activeOnly) {
        LogicalNetLink[] result = links.stream().filter(l -> !activeOnly || ((LogicalNetLinkImpl) l).isActive())
                .toArray(LogicalNetLink[]::new);
        return result.length == 0 ? null : result;
    }
}
