/*
 * Stand-in for the network data model library (LOD API): a directed link of the logical network.
 */
package oracle.spatial.network.lod;

public interface LogicalLink {

    long getId();

    /** 1 for every link; higher levels form the coarser networks (2: highways). */
    int getLevel();

    double getCost();

    long getStartNodeId();

    long getEndNodeId();

    CategorizedUserData getCategorizedUserData();
}
