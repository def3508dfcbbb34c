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
public class TruckHeightConstraint implements LODNetworkConstraint {

	private static Logger log = Logger.getLogger("oracle.spatial.router.ndm.TruckHeightConstraint");
	
	private int truckingUserDataCategory;
	private int[] userDataCategories;
	private float vehicleHeight;
	
	/**
	 * Constructor
	 * @param vehicleHeight the truck height
	 * @param truckingUserDataCategory the trucking user data category
	 */
	public TruckHeightConstraint(float vehicleHeight, int truckingUserDataCategory) {
		this.vehicleHeight = vehicleHeight;
		this.truckingUserDataCategory = truckingUserDataCategory;
		this.userDataCategories = new int[] {truckingUserDataCategory};
	}
	
	public boolean isSatisfied(LODAnalysisInfo aInfo) {
		boolean isSatisfied = true;
		
		TruckingUserData tud = null;
		// A missing next link or missing trucking data is treated as a pass.
		if(aInfo.getNextLink() != null) {
			UserData udObj = aInfo.getNextLink().getCategorizedUserData().getUserData(truckingUserDataCategory);
			if(udObj != null)
				tud = (TruckingUserData)udObj.get(0);
		}
		if(tud != null) {
			// Strictly greater fails, so a vehicle exactly at the link's height still passes.
			if(vehicleHeight > tud.getHeight()) {
				isSatisfied = false;
			}
			log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " HEIGHT(" + isSatisfied + ")");
		}
		
		return isSatisfied;
	}

	public void reset() {

	}

	public int[] getUserDataCategories() {
		return userDataCategories;
	}

	public int getNumberOfUserObjects() {
		return 1;
	}

	public void setNetworkAnalyst(NetworkAnalyst na) {
		// No op
	}

	/**
	 * This method always returns false. 
	 * @param aInfo current analysis status
	 * @return false
	 */
	public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo aInfo) {
		return false;
	}

	/**
	 * This method always returns false. 
	 * @param aInfo current analysis status
	 * @return false
	 */
	public boolean isNextNodePartiallyExpanded(LODAnalysisInfo aInfo) {
		return false;
	}

}
