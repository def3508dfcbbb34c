/*
 * Stand-in for the network data model library (LOD API): reads the nodes and links of a network
 * for its analyst.
 */
package oracle.spatial.network.lod;

public class NetworkExplorer {

    private final CachedNetworkIO io;

    NetworkExplorer(CachedNetworkIO io) {
        this.io = io;
    }

    CachedNetworkIO getIO() {
        return io;
    }

    /**
     * The categories are ignored in this stub, which returns the node as the IO holds it; the
     * library's explorer reads the user data of the given categories with the node.
     */
    public LogicalNode getNode(long nodeId, int[] userDataCategories) throws LODNetworkException {
        return io.node(nodeId);
    }

    /**
     * The categories are ignored here too; the library reads the link's user data of those
     * categories.
     */
    public LogicalLink getLink(long linkId, int[] userDataCategories) throws LODNetworkException {
        return io.link(linkId);
    }
}
