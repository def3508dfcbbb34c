package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.UserData;
import oracle.spatial.util.Logger;

/**
 *  Width limit user data constraint.
 *  It returns true when the truck width is less than truck
 *  width limit. 
 */
public class TruckWidthConstraint implements LODNetworkConstraint {
  /**
   * Log output goes to the finest level only, once per link that carries trucking data.
   */
  private static Logger log = Logger.getLogger(TruckWidthConstraint.class.getName());
  private int truckingUserDataCategory = -1;
  private int[] userDataCategories = null;
  private float vehicleWidth = 0.0f;

  public TruckWidthConstraint(float vehicleWidth, int truckingUserDataCategory) {
    this.vehicleWidth = vehicleWidth;
    this.truckingUserDataCategory = truckingUserDataCategory;
    this.userDataCategories = new int[]{truckingUserDataCategory};
  }

  /**
   *  Return true when the truck width is less than truck
   *  width limit. 
   *  @param aInfo info object that holds link and node
   *  @return true when truck constraint is not violated
   */
  public boolean isSatisfied(LODAnalysisInfo aInfo) {
    boolean result = true;
    TruckingUserData userData = null;
    UserData udObj = null;
    // A missing next link, or no trucking data in the category, leaves result true, so such links
    // are never blocked.
    if (aInfo.getNextLink() != null &&
        (udObj = aInfo.getNextLink().getCategorizedUserData().getUserData(truckingUserDataCategory)) != null) {
      // TruckingUserData.get returns itself for any index, so index 0 yields the record.
      userData = (TruckingUserData)udObj.get(0);
    }
    if (userData != null) {
      // Only a strictly greater width fails; a vehicle exactly at the limit passes. A width not
      // given in the blob is Float.MAX_VALUE, which any vehicle passes.
      if(vehicleWidth > userData.getWidth()) {
        result = false;
      }
      log.finest("Truck Constraint: edge ID " +
                 aInfo.getNextLink().getId() + " WIDTH(" + result + ")");
    }
    return result;
  }

  public int[] getUserDataCategories() {
    return userDataCategories;
  }

  public int getNumberOfUserObjects() {
    // One trucking record per link in this category.
    return 1;
  }

  public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo aInfo) {
    return false;
  }

  public boolean isNextNodePartiallyExpanded(LODAnalysisInfo aInfo) {
    return false;
  }

  public void setNetworkAnalyst(NetworkAnalyst aNetworkAnalyst) {

  }

  public void reset() {

  }
}
