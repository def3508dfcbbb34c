/*
 * Stand-in for the network data model library (LOD API): the metadata row of a network: the tables its nodes, links and partition BLOBs are kept in.
 */
package oracle.spatial.network.lod;

public class NetworkMetadata {

    private final String networkName;
    private final String nodeTableName;
    private final String linkTableName;
    private final String partitionBlobTableName;

    NetworkMetadata(String networkName, String nodeTableName, String linkTableName, String partitionBlobTableName) {
        this.networkName = networkName;
        this.nodeTableName = nodeTableName;
        this.linkTableName = linkTableName;
        this.partitionBlobTableName = partitionBlobTableName;
    }

    String getNetworkName() {
        return networkName;
    }

    String getNodeTableName() {
        return nodeTableName;
    }

    String getLinkTableName() {
        return linkTableName;
    }

    String getPartitionBlobTableName() {
        return partitionBlobTableName;
    }
}
