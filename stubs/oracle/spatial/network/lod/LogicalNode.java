/*
 * Stand-in for the network data model library (LOD API): a node of the logical network.
 */
package oracle.spatial.network.lod;

public interface LogicalNode {

    long getId();

    /** The highest level of the links at this node; -1 when unknown. */
    int getMaxLinkLevel();

    CategorizedUserData getCategorizedUserData();
}
