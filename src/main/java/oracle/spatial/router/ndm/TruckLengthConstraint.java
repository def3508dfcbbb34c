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
public class TruckLengthConstraint implements LODNetworkConstraint {

	private static Logger log = Logger.getLogger("oracle.spatial.router.ndm.TruckLengthConstraint");
		
	private int truckingUserDataCategory;
	private int[] userDataCategories;
	private float vehicleLength;
	
	/**
	 * Constructor
	 * @param vehicleLength the truck length
	 * @param truckingUserDataCategory the trucking user data category
	 */
	public TruckLengthConstraint(float vehicleLength, int truckingUserDataCategory) {
		this.vehicleLength = vehicleLength;
		this.truckingUserDataCategory = truckingUserDataCategory;
		this.userDataCategories = new int[] {truckingUserDataCategory};
	}
	
	public boolean isSatisfied(LODAnalysisInfo aInfo) {
		boolean isSatisfied = true;
		
		// A missing next link or missing trucking data is treated as a pass.
		TruckingUserData tud = null;
		if(aInfo.getNextLink() != null) {
			UserData udObj = aInfo.getNextLink().getCategorizedUserData().getUserData(truckingUserDataCategory);
			// The trucking data is expected as the object at index 0 of its category; any other
			// type throws ClassCastException.
			if(udObj != null)
				tud = (TruckingUserData)udObj.get(0);
		}
		if(tud != null) {
			// Strictly greater fails, so a vehicle exactly at the link's length still passes.
			if(vehicleLength > tud.getLength()) {
				isSatisfied = false;
			}
			log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " LENGTH(" + isSatisfied + ")");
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
