/*
 * Stand-in for the network data model library (LOD API): a node reached by a search, with the node and link it was reached from.
 */
package oracle.spatial.network.lod;

public interface VisitedNode {

    long getId();

    VisitedNode getPrevNode();

    /** The id of the link the node was reached by; 0 at the start of a search. */
    long getPrevLink();
}
