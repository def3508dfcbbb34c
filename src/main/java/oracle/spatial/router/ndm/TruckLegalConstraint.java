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
public class TruckLegalConstraint implements LODNetworkConstraint {
	
	private static Logger log = Logger.getLogger("oracle.spatial.router.ndm.TruckLegalConstraint");
	
	private int truckingUserDataCategory;
	private int[] userDataCategories;
	private String truckType;
	private float truckWeight;
	
	/**
	 * Constructor
	 * @param truckType the type of truck ("delivery", "public", "resident" or "trailer"); any other value
	 * uses the standard truck weight restriction
	 * @param truckWeight the total weight of the truck and all cargo
	 * @param truckingUserDataCategory the trucking user data category
	 */
	public TruckLegalConstraint(String truckType, float truckWeight, int truckingUserDataCategory) {
		this.truckWeight = 0.0f;
		
		this.truckType = truckType;
		// Float.MAX_VALUE is ignored and leaves the weight at 0, so the weight checks below pass
		// whenever a limit is positive.
		if(truckWeight != Float.MAX_VALUE) {
			this.truckWeight = truckWeight;
		}
		this.truckingUserDataCategory = truckingUserDataCategory;
		this.userDataCategories = new int[] {truckingUserDataCategory};
	}
	
	public boolean isSatisfied(LODAnalysisInfo aInfo) {
		boolean isSatisfied = true;
		TruckingUserData tud = null;
		// A negative limit on one of the first three truck types means that type has no rule of
		// its own, and the check falls through to the standard truck limit.
		float maxWeight = 0.0f; 
		if(aInfo.getNextLink() != null) {
			UserData udObj = aInfo.getNextLink().getCategorizedUserData().getUserData(truckingUserDataCategory);
			if(udObj != null)
				tud = (TruckingUserData)udObj.get(0);
		}
		if(tud != null) {
			if(truckType != null) {
				if(truckType.equalsIgnoreCase("delivery")) {
					// Delivery truck weight restriction
					maxWeight = tud.getDelivery();
					if(maxWeight >= 0.0f) {
						// For delivery, public and resident trucks, a limit of 0 means
						// unrestricted. For example, a limit of 20 allows a truck of 20 and
						// rejects one of 21.
						isSatisfied = (maxWeight == 0.0f) ? true : (truckWeight <= maxWeight);
						log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " DELIVERY(" + isSatisfied + ")");
						return isSatisfied;
					}
				}
				else if(truckType.equalsIgnoreCase("public")) {
					// Public truck weight restriction
					maxWeight = tud.getPublicTruck();
					if(maxWeight >= 0.0f) {
						isSatisfied = (maxWeight == 0.0f) ? true : (truckWeight <= maxWeight);
						log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " PUBLIC(" + isSatisfied + ")");
						return isSatisfied;
					}
				}
				else if(truckType.equalsIgnoreCase("resident")) {
					// Resident truck weight restriction
					maxWeight = tud.getResident();
					if(maxWeight >= 0.0f) {
						isSatisfied = (maxWeight == 0.0f) ? true : (truckWeight <= maxWeight);
						log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " RESIDENT(" + isSatisfied + ")");
						return isSatisfied;
					}
				}
				else if(truckType.equalsIgnoreCase("trailer")) {
					// Trailer truck weight restriction
					maxWeight = tud.getTrailer();
					// The trailer branch differs from the others: any limit below Float.MAX_VALUE
					// applies, and a limit of 0 forbids the link.
					if(maxWeight < Float.MAX_VALUE) {
						isSatisfied = (maxWeight == 0.0f) ? false : !(truckWeight > maxWeight);
						log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " TRAILER(" + isSatisfied + ")");
						return isSatisfied;
					}
				}
			}
			// Standard truck weight restriction
			maxWeight = tud.getTruck();
			// For the standard limit, 0 forbids the link and a negative value leaves it allowed.
			if(maxWeight >= 0.0f) {
				isSatisfied = (maxWeight == 0.0f) ? false : !(truckWeight > maxWeight);
			}
			log.finest("Max truck weight " + maxWeight);
			log.finest("Truck Constraint: edge ID " + aInfo.getNextLink().getId() + " TRUCK(" + isSatisfied + ")");
		} else {
			log.finest("Truck user data is null.");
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
