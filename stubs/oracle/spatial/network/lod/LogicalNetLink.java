/*
 * Stand-in for the network data model library (LOD API): a link as a partition holds it.
 */
package oracle.spatial.network.lod;

public interface LogicalNetLink extends LogicalLink {

    void setCategorizedUserData(CategorizedUserData userData);
}
