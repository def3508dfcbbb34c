package oracle.spatial.router.ndm;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.spatial.network.lod.CategorizedUserData;
import oracle.spatial.network.lod.CategorizedUserDataImpl;
import oracle.spatial.network.lod.LODNetworkException;
import oracle.spatial.network.lod.LogicalNetLinkImpl;
import oracle.spatial.network.lod.LogicalNetNode;
import oracle.spatial.network.lod.LogicalNetNodeImpl;
import oracle.spatial.network.lod.LogicalPartition;
import oracle.spatial.network.lod.LogicalPartitionImpl;
import oracle.spatial.network.lod.PartitionBlobTranslator;
import oracle.spatial.util.Logger;

/**
 * Class for translation between routing network BLOB and NDM logical partition
 */
public class RouterPartitionBlobTranslator implements PartitionBlobTranslator {

	private static final Logger logger = Logger.getLogger(RouterPartitionBlobTranslator.class.getName());

    public static final int LOCAL_LINK_LEVEL = 1;
    public static final int HIGHWAY_LINK_LEVEL = 2;
    public static final int UNKNOWN_LINK_LEVEL = -1;
    
    public static final int USER_DATA_CATEGORY_DEFAULT = 0;
    public static final int USER_DATA_INDEX_FUNC_CLASS = 0;
    public static final int USER_DATA_INDEX_SPEED_LIMIT = 1;
    public static final int USER_DATA_INDEX_PTURN = 2;
    public static final int USER_DATA_INDEX_X = 0;
    public static final int USER_DATA_INDEX_Y = 1;

    private Version version;
    private int numUserDataCategories = 1;
    private boolean hasTurnRestrictions = false;

    public RouterPartitionBlobTranslator(Version version, int numUserDataCategories) {
    	setVersion(version);
    	this.numUserDataCategories = numUserDataCategories;
    }
    
    private void setVersion(Version version) {
    	this.version = version;
    	setHasTurnRestrictions(version);
    }
    
    private void setHasTurnRestrictions(Version version) {
    	// Only the 10g format lacks per-link prohibited-turn lists; every other version reads a
    	// count and link IDs after the function class.
    	if(version == Version.ROUTER_10G) {
    		hasTurnRestrictions = false;
    	}
    	else {
    		hasTurnRestrictions = true;
    	}
    }

	/**
	 * Reads the partition from the BLOB in a fixed order: header, base nodes, three link counts,
	 * then base, left and right links. Any read failure, including a truncated stream, is logged
	 * and rethrown as LODNetworkException.
	 */
	public LogicalPartition blobToPartition(String inputFileName, int inputFilePartitionId, int level, InputStream blob, boolean readUserData) throws LODNetworkException {
		LogicalPartition lp = new LogicalPartitionImpl(inputFileName, inputFilePartitionId, level);
        try {
        	DataInputStream dsIn = new DataInputStream(blob);

            // Partition ID
            int partitionId = dsIn.readInt();
            // A mismatch means the stream belongs to another partition, so reading stops before
            // any nodes are added.
            if (partitionId != inputFilePartitionId) {
                throw new LODNetworkException("BLOB partition ID is not the same as the requested partition ID");
            }

            // Number of Base Nodes (nodes belonging to current partition)
            int numBaseNodes = dsIn.readInt();
            for (int i = 0; i < numBaseNodes; i++) {
                // Node ID
                long nodeId = dsIn.readLong();

                // Node X
                double nodeX = dsIn.readFloat();

                // Node Y
                double nodeY = dsIn.readFloat();

                // Node Business
                boolean nodeIsBU = dsIn.readBoolean();

                // Partition ID
                int nodePartitionId = dsIn.readInt();

                // Number of Left Links
                int numberLeftLinks = dsIn.readInt();
                
                // Link IDs
                for (int it = 0; it < numberLeftLinks; it++) {
                    // The left-link IDs are read only to advance the stream; only their count is
                    // kept on the node.
                    dsIn.readLong();
                }

                // Number of Prohibited Turns
                int numberProhibitedTurns = dsIn.readInt();
                
                // Prohibited Turn Link IDs
                for (int it = 0; it < numberProhibitedTurns; it++) {
                    // As with left links, only the count of prohibited turns is kept on the node.
                    dsIn.readLong();
                }

                // Node User Data
                int hierarchyLevel = nodeIsBU ? HIGHWAY_LINK_LEVEL : LOCAL_LINK_LEVEL;
                RouterNodeUserData nodeUserData = new RouterNodeUserData(nodeX, nodeY);
                CategorizedUserData categorizedNodeUserData = new CategorizedUserDataImpl(numUserDataCategories);
                categorizedNodeUserData.setUserData(USER_DATA_CATEGORY_DEFAULT, nodeUserData);
	        	LogicalNetNodeImpl lnn = new LogicalNetNodeImpl(nodeId, nodePartitionId, level, 
	                    0.0, true, hierarchyLevel, numberProhibitedTurns, numberLeftLinks, categorizedNodeUserData);
	        	// In partition 0, all nodes are filed under partition 0; otherwise each node goes
	        	// under its own partition ID.
	        	if (partitionId != 0)
	                lp.addNode(lnn, nodePartitionId);
	            else
	                lp.addNode(lnn, partitionId);
            }
            
            // Total number of all links
            int numLinks = dsIn.readInt();
            
            // Total number of all left links
            int numLeftLinks = dsIn.readInt();
            
            // Total number of all right links
            int numRightLinks = dsIn.readInt();
            
            // Read all base links (links belonging to this partition)
            for (int linkInd = 0; linkInd < numLinks; linkInd++) {
                
                // Read link id
                long linkId = dsIn.readLong();

                // Start node of link
                long startNodeId = dsIn.readLong();

                // Next node of link
                long endNodeId = dsIn.readLong();

                // Link weight
                double weight = dsIn.readFloat();

                // Max speed limit
                double maxSpeedLimit = dsIn.readShort();
                
                // Link function class
                short linkFunctionClass = dsIn.readShort();

                // Prohibited turns (links) from this link
                long[] ptLinkIds = null;
                // This read must match the version flag exactly, or every later field is shifted.
                // A count of zero or less leaves the array null.
                if(hasTurnRestrictions) {
	                int numPt = dsIn.readInt();
	                if(numPt > 0) {
	                    ptLinkIds = new long[numPt];
	                    for(int it = 0; it < numPt; it++) {
	                    	ptLinkIds[it] = dsIn.readLong();
	                    }
	                }
                }
                
                int hierarchyLevel = functionClassToLinkLevel(linkFunctionClass);
                
                // Base links expect both endpoints among the base nodes already added; a missing
                // one comes back from getNode as given.
                LogicalNetNode startNode = lp.getNode(startNodeId);
                LogicalNetNode endNode = lp.getNode(endNodeId);
                
                // Link User Data containing function class, speed limit, and prohibited turns
                RouterLinkUserData linkUserData = new RouterLinkUserData(maxSpeedLimit, linkFunctionClass, ptLinkIds);
                CategorizedUserData categorizedLinkUserData = new CategorizedUserDataImpl(numUserDataCategories);
                categorizedLinkUserData.setUserData(USER_DATA_CATEGORY_DEFAULT, linkUserData);
                LogicalNetLinkImpl lnl = 
                	new LogicalNetLinkImpl(linkId, hierarchyLevel, startNode, endNode, weight, false, true, categorizedLinkUserData);
                lp.addLink(lnl);

            }
            
            // Read base left links that belong to this partition
            for (int i = 0; i < numLeftLinks; i++) {

                // Link Id
                long linkId = dsIn.readLong();
                
                // Start node Id
                long startNodeId = dsIn.readLong();
                
                // End node Id
                long endNodeId = dsIn.readLong();
                
                // Partition ID of link
                int nodePartitionId = dsIn.readInt();
                
                // Weight
                double weight = dsIn.readFloat();

                // Max speed limit
                double maxSpeedLimit = dsIn.readShort();
                
                // Link function class
                short linkFunctionClass = dsIn.readShort();

                int hierarchyLevel = functionClassToLinkLevel(linkFunctionClass);

                // A left link ends outside this partition, so only its end node may be missing.
                // The left-link format has no prohibited-turn list in any version.
                LogicalNetNode startNode = lp.getNode(startNodeId);
                LogicalNetNode endNode = lp.getNode(endNodeId);
                
	            // Ending node not yet added to partition, add it without user data
                if(endNode == null) {
	                // The placeholder node has an unknown level, no user data, and counts of 1 and
	                // 0 in the positions where base nodes pass prohibited turns and left links.
	                endNode = new LogicalNetNodeImpl(endNodeId, nodePartitionId, level, 
		                0.0, true, UNKNOWN_LINK_LEVEL, 1, 0, null);
	                if(partitionId != 0)
	                	lp.addNode(endNode, nodePartitionId);
	                else
	                	lp.addNode(endNode, partitionId);
                }

                // Link User Data containing function class and speed limit
	        	RouterLinkUserData linkUserData = new RouterLinkUserData(maxSpeedLimit, linkFunctionClass, null);
	        	CategorizedUserData categorizedLinkUserData = new CategorizedUserDataImpl(numUserDataCategories);
	        	categorizedLinkUserData.setUserData(USER_DATA_CATEGORY_DEFAULT, linkUserData);
            	LogicalNetLinkImpl lnl = 
            		new LogicalNetLinkImpl(linkId, hierarchyLevel, startNode, endNode, weight, false, true, categorizedLinkUserData);
            	lp.addLink(lnl);
	        }
            
            // Read base right links that belong to this partition
	        for (int i = 0; i < numRightLinks; i++) {
            
	        	// Link Id
                long linkId = dsIn.readLong();

                // Start node Id
                long startNodeId = dsIn.readLong();

                // End node Id
                long endNodeId = dsIn.readLong();

                // Partition ID of link
                int nodePartitionId = dsIn.readInt();

                // Weight
                double weight = dsIn.readFloat();

                // Speed Limit
                double maxSpeedLimit = dsIn.readShort();

                // Link function class
                short linkFunctionClass = dsIn.readShort();

                // Prohibited turns (links) from this link
                long[] ptLinkIds = null;
                if(hasTurnRestrictions) {
	                int numPt = dsIn.readInt();
	                if(numPt > 0) {
	                    ptLinkIds = new long[numPt];
	                    for(int j=0; j<numPt; j++)
	                    	ptLinkIds[j] = dsIn.readLong();
	                }
                }

                int hierarchyLevel = functionClassToLinkLevel(linkFunctionClass);

                // A right link starts outside this partition, so only its start node may be
                // missing.
                LogicalNetNode startNode = lp.getNode(startNodeId);
                LogicalNetNode endNode = lp.getNode(endNodeId);

                // Starting node not yet added to partition, add it without user data
                if(startNode == null) {
	                // The placeholder start node takes counts of 0 and 1, the reverse of the
	                // left-link case.
	                startNode = new LogicalNetNodeImpl(startNodeId, nodePartitionId, level, 
		                0.0, true, UNKNOWN_LINK_LEVEL, 0, 1, null);
	                if(partitionId != 0)
	                	lp.addNode(startNode, nodePartitionId);
	                else
	                	lp.addNode(startNode, partitionId);
                }

                // Link User Data containing function class, speed limit, and prohibited turns
                RouterLinkUserData linkUserData = new RouterLinkUserData(maxSpeedLimit, linkFunctionClass, ptLinkIds);
                CategorizedUserData categorizedLinkUserData = new CategorizedUserDataImpl(numUserDataCategories);
                categorizedLinkUserData.setUserData(USER_DATA_CATEGORY_DEFAULT, linkUserData);
            	LogicalNetLinkImpl lnl = 
            		new LogicalNetLinkImpl(linkId, hierarchyLevel, startNode, endNode, weight, false, true, categorizedLinkUserData);
            	lp.addLink(lnl);
                
            }
            
	        // Enable category 0 user data for links/nodes in this partition
	        lp.addUserDataCategory(USER_DATA_CATEGORY_DEFAULT);

        }
        catch(Exception e) {
        	// The original exception is wrapped, so callers see only LODNetworkException.
        	logger.error("Translating partition " + inputFilePartitionId + " from Blob failed.");
            logger.error(e);
        	throw new LODNetworkException(e);
        }
        return lp;
	}
	
	/**
	 * Function classes below 3 map to the highway level. For example, 2 gives HIGHWAY_LINK_LEVEL
	 * and 3 gives LOCAL_LINK_LEVEL.
	 */
	public int functionClassToLinkLevel(double func_class) {
		return (func_class < 3) ? HIGHWAY_LINK_LEVEL : LOCAL_LINK_LEVEL;
	}

	public boolean partitionToBlob(LogicalPartition lp, OutputStream blob, boolean writeUserData) throws LODNetworkException {
		// Only the read direction is supported; this always throws.
		throw new LODNetworkException("NDM partition to router BLOB conversion is not supported!");
	}
	
	protected static enum Version {
		ROUTER_10G, ROUTER_11G
	}

}
