package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.HeavyPointOnNet;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LogicalNode;
import oracle.spatial.util.Logger;

/**
 * Heuristic cost function based on the great circle distance between two
 * points of the network.
 */
public class GeodeticCostFunction implements HeuristicCostFunction 
{
  // Radius of the Earth.
  private static final double EARTH_RADIUS_IN_METERS = 6371200;

  /**
   * Coordinates are taken as longitude (X) and latitude (Y) in degrees and converted to radians
   * before use.
   */
  static Logger log = Logger.getLogger("oracle.spatial.router.ndm.GeodeticCostFunction");

  private static final int USER_DATA_CATEGORY_DEFAULT = 0;

  private static final int[] userDataCategories = new int[] {USER_DATA_CATEGORY_DEFAULT};
  private static final int USER_DATA_INDEX_X = 0;
  private static final int USER_DATA_INDEX_Y = 1;

  /** Maximum speed limit in the network */
  private short maxSpeedLimit = 0;
  
  /**
   * With no speed limit given, maxSpeedLimit stays 0 and the cost is a great circle distance in
   * meters.
   */
  public GeodeticCostFunction() 
  {
  }
  
  public GeodeticCostFunction(short maxSpeedLimit) 
  {
    this.maxSpeedLimit = maxSpeedLimit;
  }

  /**
   * Coordinates start as NaN, so a failed read is logged and NaN propagates through computeCost
   * instead of throwing.
   */
  public double getHeuristicCost(HeavyPointOnNet sourceNode,HeavyPointOnNet destNode) 
  {
    double sourceX = Double.NaN;
    double sourceY = Double.NaN;
    double destX   = Double.NaN;
    double destY   = Double.NaN;

    try
    {
      if(sourceNode.isNode())
      {
        sourceX = ((Double)sourceNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).doubleValue();
        sourceX *= (Math.PI/180.0);
        sourceY = ((Double)sourceNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).doubleValue();
        sourceY *= (Math.PI/180.0);
      }
      else
      {
        sourceX = ((Double)sourceNode.getUserData().get(USER_DATA_INDEX_X)).doubleValue();
        sourceX *= (Math.PI/180.0);
        sourceY = ((Double)sourceNode.getUserData().get(USER_DATA_INDEX_Y)).doubleValue();
        sourceY *= (Math.PI/180.0);
      }

      if(destNode.isNode())
      {
        destX = ((Double)destNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).doubleValue();
        destX *= (Math.PI/180.0);
        destY = ((Double)destNode.getNode().getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).doubleValue();
        destY *= (Math.PI/180.0);
      }
      else
      {
        destX = ((Double)destNode.getUserData().get(USER_DATA_INDEX_X)).doubleValue();
        destX *= (Math.PI/180.0);
        destY = ((Double)destNode.getUserData().get(USER_DATA_INDEX_Y)).doubleValue();
        destY *= (Math.PI/180.0);
      }
    }
    catch(Exception exception)
    {
      log.error(exception);
      exception.printStackTrace();
    }

    return(computeCost(sourceX,sourceY,destX,destY));
  }

  /**
   * This overload has no exception handling, so a missing or non-Double coordinate throws to the
   * caller.
   */
  public double getHeuristicCost(LogicalNode sourceNode,LogicalNode destNode) 
  {
    double sourceX = ((Double)sourceNode.getCategorizedUserData().
      getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).doubleValue();
    sourceX *= (Math.PI/180.0);
    double sourceY = ((Double)sourceNode.getCategorizedUserData().
      getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).doubleValue();
    // convert to radians
    sourceY *= (Math.PI/180.0);

    double destX = ((Double)destNode.getCategorizedUserData().
      getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).doubleValue();
    destX *= (Math.PI/180.0);
    double destY = ((Double)destNode.getCategorizedUserData().
      getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).doubleValue();
    // convert to radians
    destY *= (Math.PI/180.0);

    return(computeCost(sourceX,sourceY,destX,destY));
  }

  public boolean requiresUserData() 
  {
    return(true);
  }

  /**
   * Spherical law of cosines: cos(angle) = cos(lat1)cos(lat2)cos(lon2-lon1) + sin(lat1)sin(lat2).
   */
  private double computeCost(double sourceX,double sourceY,double destX,double destY)
  {
    // Compute the cosine of the angle between source and destination in spherical polar coordinates.
    double theta = (Math.cos(sourceY) * Math.cos(destY) * Math.cos(destX - sourceX)) +
                   (Math.sin(sourceY) * Math.sin(destY));

    // Ensure that theta is between -1.0 and 1.0 for arc cosine.
    if(theta > 1.0)
    {
      // Rounding can push the cosine slightly past 1 for nearly equal points, and acos would then
      // return NaN.
      theta = 1.0;
    }
    else if(theta < -1.0)
    {
      theta = -1.0;
    }

    // Zero means no speed limit, so the estimate is a distance; any other value turns it into a
    // time.
    if(maxSpeedLimit == 0)
      return(shortestHeuristicCost(theta));

    return(fastestHeuristicCost(theta));
  }

  /**
   * Computes an heuristic cost estimate for an SPHERICAL space.
   * The method assumes that if two nodes are separated by a great circle
   * DISTANCE and if traveling that DISTANCE at the maximum speed limit in 
   * the network takes TIME, then one cannot possibly travel from the source 
   * node to the destination node in a time less than TIME.
   * Hence, TIME is an admissible heuristic for finding the FASTEST path between
   * the nodes.
   * @param theta  Cosine of the angle between the source and destination node.
   */
  private double fastestHeuristicCost(double theta)
  {
    // Example: an angle of 0.001 rad gives about 6371 meters; with maxSpeedLimit 30 the estimate
    // is about 212.
    return((Math.acos(theta) * EARTH_RADIUS_IN_METERS) / maxSpeedLimit);
  }

  private double shortestHeuristicCost(double theta)
  {
    // Return distance between the nodes..
    return(Math.acos(theta) * EARTH_RADIUS_IN_METERS);
  }

  public int[] getUserDataCategories() 
  {
    return(userDataCategories);
  }
}
