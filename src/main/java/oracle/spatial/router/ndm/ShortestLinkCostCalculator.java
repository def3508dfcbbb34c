package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.LogicalLink;

/**
 * Link cost calculator that returns the link cost for local links and
 * scales the cost of higher level (highway) links by a modifier.
 */
public class ShortestLinkCostCalculator implements LinkCostCalculator {

	private static final int LOCAL_LINK_LEVEL = RouterPartitionBlobTranslator.LOCAL_LINK_LEVEL;
	private double highwayCostModifier;
	
	/**
	 * Default constructor; highway links have the same cost
	 */
	public ShortestLinkCostCalculator() {
		highwayCostModifier = 1.0d;
	}
	
	/**
	 * Create a calculator whose highway link costs are multiplied by <code>highwayCostModifier</code>
	 * @param highwayCostModifier the factor applied to the cost of high level links
	 */
	public ShortestLinkCostCalculator(double highwayCostModifier) {
		this.highwayCostModifier = highwayCostModifier;
	}
	
	public double getLinkCost(LODAnalysisInfo analysisInfo) {
		LogicalLink link = analysisInfo.getNextLink();
		// Any level other than local, including UNKNOWN_LINK_LEVEL, is scaled. For example, with a
		// modifier of 0.5, a highway link of cost 10 costs 5.
		if(link.getLevel() == LOCAL_LINK_LEVEL)
			return link.getCost();
		else
			return (link.getCost() * highwayCostModifier);
	}
	
	public int[] getUserDataCategories() {
		// Null means this calculator asks for no user-data categories; it uses only the link level
		// and cost.
		return null;
	}

}
