/*
 * Stand-in for the network data model library (LOD API): the translation between a partition and the BLOB it is stored in.
 */
package oracle.spatial.network.lod;

import java.io.InputStream;
import java.io.OutputStream;

public interface PartitionBlobTranslator {

    LogicalPartition blobToPartition(String networkName, int partitionId, int linkLevel, InputStream blob,
            boolean readUserData) throws LODNetworkException;

    boolean partitionToBlob(LogicalPartition partition, OutputStream blob, boolean writeUserData)
            throws LODNetworkException;
}
