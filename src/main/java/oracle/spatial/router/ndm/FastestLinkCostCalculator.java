package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.LogicalLink;

/**
 * Network access cost strategy that computes the cost of a link along a given
 * link as TIME i.e., DISTANCE / SPEED.
 */
public class FastestLinkCostCalculator implements LinkCostCalculator 
{
  /**
   * Level 1 is local; links at any other level are scaled by highwayCostModifier.
   */
  private static final int LOCAL_LINK_LEVEL = 1;

  private static final int USER_DATA_CATEGORY_DEFAULT = 0;

  /**
   * The speed limit is read from index 1 of user data category 0 of the link.
   */
  private static final int USER_DATA_INDEX_SPEED_LIMIT = 1;

  private static final int[] userDataCategories = new int[] {USER_DATA_CATEGORY_DEFAULT};
  private double highwayCostModifier = 1.0;

  /**
   * Creates a fastest link cost calculator
   */
  public FastestLinkCostCalculator() 
  {
  }

  /**
   * Creates a fastest link cost calculator
   * @param highwayCostModifier  cost modifier for highway links
   */
  public FastestLinkCostCalculator(double highwayCostModifier) 
  {
    this.highwayCostModifier = highwayCostModifier;
  }

  public double getLinkCost(LODAnalysisInfo info)
  {
    LogicalLink link = info.getNextLink();
    // The speed limit must be nonzero, or the division gives infinity or NaN.
    double speedLimit = ((Double) 
			  link.getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).
				  get(USER_DATA_INDEX_SPEED_LIMIT)).doubleValue();
    // Example: link cost 1000 at speed limit 20 gives time 50; a highway link with modifier 0.8
    // gives 40.
    double cost = link.getCost()/speedLimit;

    if(link.getLevel() == LOCAL_LINK_LEVEL)
    {
      return(cost);
    }
    return(cost * highwayCostModifier);
  }

  public int[] getUserDataCategories() 
  {
    return(userDataCategories);
  }
}
