/*
 * Stand-in for the network data model library (LOD API): a partition held in memory.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LogicalPartitionImpl implements LogicalPartition {

    private final int partitionId;
    private final int linkLevel;
    private final Map<Long, LogicalNetNode> nodes = new HashMap<Long, LogicalNetNode>();
    private final Set<Long> ownNodes = new HashSet<Long>();
    private final Map<Long, LogicalNetLink> links = new HashMap<Long, LogicalNetLink>();
    private final Set<Integer> categories = new HashSet<Integer>();

    public LogicalPartitionImpl(String networkName, int partitionId, int linkLevel) {
        this.partitionId = partitionId;
        this.linkLevel = linkLevel;
    }

    public int getPartitionId() {
        return partitionId;
    }

    int getLinkLevel() {
        return linkLevel;
    }

    /** The number of nodes that belong to this partition. */
    int getNumberOfNodes() {
        return ownNodes.size();
    }

    public LogicalNetNode getNode(long id) {
        return nodes.get(id);
    }

    /** Files the node under a partition: this one for its own nodes, another for nodes its boundary links reach. */
    public void addNode(LogicalNetNode node, int partitionId) {
        nodes.put(node.getId(), node);
        if (partitionId == this.partitionId) {
            ownNodes.add(node.getId());
        }
    }

    public LogicalNetLink getLink(long id) {
        return links.get(id);
    }

    public void addLink(LogicalNetLink link) {
        links.put(link.getId(), link);
        LogicalNetLinkImpl impl = (LogicalNetLinkImpl) link;
        for (LogicalNetNode node : new LogicalNetNode[] {impl.getStartNode(), impl.getEndNode()}) {
            if (node instanceof LogicalNetNodeImpl) {
                ((LogicalNetNodeImpl) node).addLink(link);
            }
        }
    }

    public boolean isUserDataCategoryLoaded(int category) {
        return categories.contains(category);
    }

    public void addUserDataCategory(int category) {
        categories.add(category);
    }
}
