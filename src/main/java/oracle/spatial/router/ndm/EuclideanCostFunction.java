package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.HeavyPointOnNet;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.util.Logger;

/**
 * Heuristic cost function based on the Euclidean distance between two points
 * of the network.
 */
public class EuclideanCostFunction implements HeuristicCostFunction 
{

  static Logger log = Logger.getLogger("oracle.spatial.router.ndm.EuclideanCostFunction");

  /**
   * Node coordinates are read from category 0 of the user data; this is the only category
   * requested.
   */
  private static final int USER_DATA_CATEGORY_DEFAULT = 0;

  private static final int[] userDataCategories = new int[] {USER_DATA_CATEGORY_DEFAULT};
  /**
   * X is read from index 0 and Y from index 1 of the user data list.
   */
  private static final int USER_DATA_INDEX_X = 0;
  private static final int USER_DATA_INDEX_Y = 1;

  /** Maximum speed limit in the network */
  private short maxSpeedLimit = 0;

  /**
   * With no speed limit given, maxSpeedLimit stays 0 and the heuristic returns plain distance
   * instead of time.
   */
  public EuclideanCostFunction() 
  {
  }
  
  public EuclideanCostFunction(short maxSpeedLimit) 
  {
    this.maxSpeedLimit = maxSpeedLimit;
  }

  /**
   * Coordinates start as NaN, so if reading any of them fails the exception is logged and the
   * result is NaN rather than a thrown error.
   */
  public double getHeuristicCost(HeavyPointOnNet sourceNode,HeavyPointOnNet destNode) 
  {
    double sourceX = Double.NaN;
    double sourceY = Double.NaN;
    double destX   = Double.NaN;
    double destY   = Double.NaN;

    try
    {
      // A point that is a node carries its coordinates in the node's categorized user data; any
      // other point carries them in its own user data.
      if(sourceNode.isNode())
      {
        sourceX = 
           ((Double)sourceNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).doubleValue();
        sourceY = 
           ((Double)sourceNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).doubleValue();
      }
      else
      {
        sourceX = ((Double)sourceNode.getUserData().get(USER_DATA_INDEX_X)).doubleValue();
        sourceY = ((Double)sourceNode.getUserData().get(USER_DATA_INDEX_Y)).doubleValue();
      }

      if(destNode.isNode())
      {
        destX = 
           ((Double)destNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).doubleValue();
        destY =
          ((Double)destNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).doubleValue();
      }
      else
      {
        destX = ((Double)destNode.getUserData().get(USER_DATA_INDEX_X)).doubleValue();
        destY = ((Double)destNode.getUserData().get(USER_DATA_INDEX_Y)).doubleValue();
      }
    }
    catch(Exception exception)
    {
      log.error(exception);
      exception.printStackTrace();
    }

    double deltaX = destX - sourceX;
    double deltaY = destY - sourceY;

    // Zero means no speed limit was set, so the estimate is a distance; any other value turns it
    // into a time.
    if(maxSpeedLimit == 0)
      return(shortestHeuristicCost(deltaX, deltaY));

    return(fastestHeuristicCost(deltaX, deltaY));
  }

  public boolean requiresUserData() 
  {
    return(true);
  }

  /**
   * Computes an heuristic cost estimate for an EUCLIDEAN space.
   * The method assumes that if two nodes are separated by DISTANCE and if 
   * traveling that DISTANCE at the maximum speed limit in the network takes 
   * TIME, then one cannot possibly travel from the source node to the 
   * destination node in a time less than TIME.
   * Hence, TIME is an admissible heuristic for finding the FASTEST path between
   * the nodes.
   * @param deltaX  delta X
   * @param deltaY  delta Y
   */
  private double fastestHeuristicCost(double deltaX, double deltaY)
  {
    // Example: deltaX 30 and deltaY 40 give distance 50; with maxSpeedLimit 25 the estimate is 2.
    // A negative limit would give a negative estimate.
    double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    return(distance / maxSpeedLimit);
  }

  private double shortestHeuristicCost(double deltaX, double deltaY)
  {
    // Return distance between the nodes..
    return(Math.sqrt(deltaX * deltaX + deltaY * deltaY));
  }

  public int[] getUserDataCategories() 
  {
    return(userDataCategories);
  }
}
