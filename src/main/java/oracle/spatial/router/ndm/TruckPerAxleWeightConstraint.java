package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.UserData;
import oracle.spatial.util.Logger;

/**
 * Constraint that is implemented to eliminate truck-illegal links.
 *
 */
public class TruckPerAxleWeightConstraint implements LODNetworkConstraint {
   private static Logger log = Logger.getLogger("oracle.spatial.router.ndm.TruckPerAxleWeightConstraint");
   private int truckingUserDataCategory;
   private int[] userDataCategories;
   private float vehiclePerAxleWeight;

   /** 
    * Constructor 
    * @param vehiclePerAxleWeight the truck perAxleWeight
    * @param truckingUserDataCategory the trucking user data category 
    */
   public TruckPerAxleWeightConstraint(float vehiclePerAxleWeight, int truckingUserDataCategory) {
      this.vehiclePerAxleWeight = vehiclePerAxleWeight;
      this.truckingUserDataCategory = truckingUserDataCategory;
      this.userDataCategories = new int[] {truckingUserDataCategory};
   }

   public boolean isSatisfied(LODAnalysisInfo aInfo) {
      boolean isSatisfied = true;
      TruckingUserData tud = null;
      // A missing next link or missing trucking data is treated as a pass.
      if (aInfo.getNextLink() != null) {
         UserData udObj = aInfo.getNextLink().getCategorizedUserData().getUserData(this.truckingUserDataCategory);
         if (udObj != null) {
            // The trucking data is expected as the object at index 0 of its category; any other
            // type throws ClassCastException.
            tud = (TruckingUserData)udObj.get(0);
         }
      }

      if (tud != null) {
         // Strictly greater fails, so a vehicle exactly at the link's per-axle weight still
         // passes.
         if (this.vehiclePerAxleWeight > tud.getPerAxleWeight()) {
            isSatisfied = false;
         }

         log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " PerAxleWeight(" + isSatisfied + ")");
      }

      return isSatisfied;
   }

   public void reset() {
   }

   /**
    * The returned array is the internal one, holding only the trucking category.
    */
   public int[] getUserDataCategories() {
      return this.userDataCategories;
   }

   public int getNumberOfUserObjects() {
      return 1;
   }

   public void setNetworkAnalyst(NetworkAnalyst na) {
   }

   /** This method always returns false.
    * @param aInfo current analysis status
    * @return false
    */
   public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo aInfo) {
      return false;
   }

   /** This method always returns false.
    * @param aInfo current analysis status
    * @return false
    */
   public boolean isNextNodePartiallyExpanded(LODAnalysisInfo aInfo) {
      return false;
   }
}
