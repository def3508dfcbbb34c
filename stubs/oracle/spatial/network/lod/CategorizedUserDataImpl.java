/*
 * Stand-in for the network data model library (LOD API): categorized user data in an array that grows to hold any category set.
 */
package oracle.spatial.network.lod;

import java.util.Arrays;

public class CategorizedUserDataImpl implements CategorizedUserData {

    private UserData[] userData;

    public CategorizedUserDataImpl(int numberOfCategories) {
        userData = new UserData[numberOfCategories];
    }

    public UserData getUserData(int category) {
        return category >= 0 && category < userData.length ? userData[category] : null;
    }

    public void setUserData(int category, UserData data) {
        if (category >= userData.length) {
            userData = Arrays.copyOf(userData, category + 1);
        }
        userData[category] = data;
    }
}
