/*
 * Stand-in for the network data model library (LOD API): the user data of an element, one UserData per category.
 */
package oracle.spatial.network.lod;

public interface CategorizedUserData {

    UserData getUserData(int category);

    void setUserData(int category, UserData userData);
}
