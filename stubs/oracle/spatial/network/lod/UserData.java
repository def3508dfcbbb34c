/*
 * Stand-in for the network data model library (LOD API): user data of a node, link or point: values by index.
 */
package oracle.spatial.network.lod;

public interface UserData {

    Object get(int index);
}
