/*
 * Stand-in for the network data model library (LOD API): a partition of the network at one link level: its nodes, the nodes of other partitions that its boundary links reach, and its links.
 */
package oracle.spatial.network.lod;

public interface LogicalPartition {

    int getPartitionId();

    LogicalNetNode getNode(long id);

    void addNode(LogicalNetNode node, int partitionId);

    LogicalNetLink getLink(long id);

    void addLink(LogicalNetLink link);

    boolean isUserDataCategoryLoaded(int category);

    void addUserDataCategory(int category);
}
