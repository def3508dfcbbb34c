package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.UserData;
import oracle.spatial.util.Logger;

/**
 *  Weight limit user data constraint.
 *  It returns true when the truck weight is less than truck
 *  weight limit. 
 */
public class TruckWeightConstraint implements LODNetworkConstraint {
  /**
   * Log output goes to the finest level only, once per link that carries trucking data.
   */
  private static Logger log = Logger.getLogger(TruckWeightConstraint.class.getName());
  private int truckingUserDataCategory = -1;
  private int[] userDataCategories = null;
  private float vehicleWeight = 0.0f;

  public TruckWeightConstraint(float vehicleWeight, int truckingUserDataCategory) {
    this.vehicleWeight = vehicleWeight;
    this.truckingUserDataCategory = truckingUserDataCategory;
    this.userDataCategories = new int[]{truckingUserDataCategory};
  }

  /**
   *  Return true when the truck weight is less than truck
   *  weight limit. 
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
      // Only a strictly greater weight fails; a vehicle exactly at the limit passes. A weight not
      // given in the blob is Float.MAX_VALUE, which any vehicle passes.
      if(vehicleWeight > userData.getWeight()) {
        result = false;
      }
      log.finest("Truck Constraint: edge ID " +
                 aInfo.getNextLink().getId() + " WEIGHT(" + result + ")");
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
