/*
 * Stand-in for the network data model library (LOD API): reads a partition from the BLOB it is stored in.
 */
package oracle.spatial.network.lod;

import java.io.InputStream;

public interface PartitionBlobTranslator {

    LogicalPartition blobToPartition(String networkName, int partitionId, int linkLevel, InputStream blob,
            boolean readUserData) throws LODNetworkException;
}
