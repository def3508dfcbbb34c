/*
 * Stand-in for the network data model library (LOD API): a node as a partition holds it, with its links.
 */
package oracle.spatial.network.lod;

public interface LogicalNetNode extends LogicalNode {

    int getNumberOfOutLinks();

    /** The outgoing links this partition holds for the node (active ones only if asked), or null when there are none. */
    LogicalNetLink[] getOutLinks(boolean activeOnly);
}
