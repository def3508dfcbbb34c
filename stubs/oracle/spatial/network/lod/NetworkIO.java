/*
 * Stand-in for the network data model library (LOD API): reads the logical network.
 */
package oracle.spatial.network.lod;

public interface NetworkIO {

    LogicalNode readLogicalNode(long nodeId, int[] userDataCategories) throws LODNetworkException;
}
