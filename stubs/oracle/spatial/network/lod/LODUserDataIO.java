/*
 * Stand-in for the network data model library (LOD API): reads user data of one category for the partitions of a network.
 */
package oracle.spatial.network.lod;

public interface LODUserDataIO {

    void readUserData(LogicalPartition partition) throws LODNetworkException;
}
