/*
 * Decides, at each step of a network search, which link level to expand from where the next node
 * lies relative to two areas. reset must run first: it searches local links forward from the
 * source points and backward from the destination points for highway nodes, bounds the nodes on
 * the paths to them with a rectangle per side, and merges the source rectangle into the
 * destination one when the two ends are close. getLinkLevelToExpand then tests the next node's
 * coordinates against these rectangles. The nested filters stop those searches at highway nodes
 * and skip ones already linked to an earlier find.
 */
package oracle.spatial.router.ndm;

import java.util.HashSet;
import java.util.Iterator;

import oracle.spatial.network.lod.CategorizedUserData;
import oracle.spatial.network.lod.HeavyPointOnNet;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODGoalNode;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LODNetworkException;
import oracle.spatial.network.lod.LinkLevelSelector;
import oracle.spatial.network.lod.LogicalLink;
import oracle.spatial.network.lod.LogicalNetNode;
import oracle.spatial.network.lod.LogicalNode;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.NetworkExplorer;
import oracle.spatial.network.lod.OrderedLongSet;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.router.engine.MBR;
import oracle.spatial.router.engine.RoutingEngineException;
import oracle.spatial.util.Logger;

/**
 * Selects the link level to expand using rectangles around the source area
 * and the destination area. Inside the destination area all LOCAL links are
 * expanded. Inside the source area LOCAL links are expanded until a HIGHWAY
 * node is reached. Outside both areas only HIGHWAY nodes are expanded.
 * The areas are computed from the HIGHWAY nodes nearest to the source and
 * to the destination.
 */
public class MBRLinkLevelSelector implements LinkLevelSelector 
{

  static Logger log = Logger.getLogger("oracle.spatial.router.ndm.MBRLinkLevelSelector");

  /**
   * Each end point asks for this many highway nodes, and reset fails if fewer come back; for
   * example two source points need 8.
   */
  private static final int NUM_HWY_NODES_TO_CONSIDER = 4;
  /**
   * Returned for nodes outside both areas that have no highway links; it matches neither of the
   * level constants below.
   */
  private static final int UNKNOWN_LINK_LEVEL = -1;
  private static final int LOCAL_LINK_LEVEL   = 1;
  private static final int HIGHWAY_LINK_LEVEL = 2;

  private static final int USER_DATA_CATEGORY_DEFAULT = 0;

  private static final int[] userDataCategories = new int[] {USER_DATA_CATEGORY_DEFAULT};
  private static final int USER_DATA_INDEX_X = 0;
  private static final int USER_DATA_INDEX_Y = 1;

  /**
   * Both rectangles are null until reset runs, and getLinkLevelToExpand reads them without a
   * check, so reset must come first.
   */
  private MBR sourceAreaMBR;
  private MBR destinationAreaMBR;
  private NetworkAnalyst analyst;
  private HeuristicCostFunction distanceFunc;
  private HeavyPointOnNet[] sourceLocus;
  private HeavyPointOnNet[] destinationLocus;
  /**
   * Compared with a great-circle distance from a GeodeticCostFunction with no speed limit, which
   * uses EARTH_RADIUS_IN_METERS, so it is in meters.
   */
  private float expandMBRThreshold = Float.NaN;
  /**
   * reset calls reset() on it after each search without a null check, so it must not be null.
   */
  private LODNetworkConstraint userConstraint = null;

  public MBRLinkLevelSelector(float distanceMBRThreshold,
                              NetworkAnalyst analyst, LODNetworkConstraint userConstraint, 
                              HeuristicCostFunction distanceFunc) 
                              throws LODNetworkException 
  {
    this.distanceFunc = distanceFunc;
    this.analyst = analyst;
    this.expandMBRThreshold = distanceMBRThreshold;
    analyst.getNetworkExplorer();
    this.userConstraint = userConstraint;
  }

  /**
   * Gets an MBR to be used as an expansion criteria around the source node.
   * @param goalNodes  the expanded goal nodes
   */
  private static MBR computeAreaMBR(NetworkExplorer networkExplorer,LogicalSubPath[] goalNodes) 
  {
    LogicalNode currNode;

    // Starting from the infinities lets the first coordinate set both bounds; with no goal nodes
    // the rectangle keeps these infinite bounds.
    float minX = Float.POSITIVE_INFINITY;
    float maxX = Float.NEGATIVE_INFINITY;
    float minY = Float.POSITIVE_INFINITY;
    float maxY = Float.NEGATIVE_INFINITY;

    try
    {
      for(int i = 0;i < goalNodes.length;i++)
      {
        // Every node on each sub-path's reference path is included, not only the goal node at its
        // end, so the area covers the route out to the highway.
        long[] nodeIds = goalNodes[i].getReferencePath().getNodeIds();

        for(int j = 0;j < nodeIds.length;j++)
        {
          currNode = networkExplorer.getNode(nodeIds[j],userDataCategories);
          // Coordinates are stored as Double at indexes 0 and 1 of user data category 0 and are
          // narrowed to float here.
          float xCoord = ((Double)currNode.getCategorizedUserData().
                  getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).floatValue();
          float yCoord = ((Double)currNode.getCategorizedUserData().
                  getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).floatValue();

          if(xCoord < minX)
          {
            minX = xCoord;
          }
          if(xCoord > maxX)
          {
            maxX = xCoord;
          }
          if(yCoord < minY)
          {
            minY = yCoord;
          }
          if(yCoord > maxY)
          {
            maxY = yCoord;
          }
        }
      }
    }
    catch(Exception exception)
    {
      // An exception ends the scan early; the rectangle is then built from the coordinates
      // gathered so far.
      log.error(exception);
      exception.printStackTrace();
    }
    MBR outMBR = new MBR(minX,maxX,minY,maxY);
    // The bounds are passed through MBR.zoom with 1.85 before use; reset applies the same factor
    // again when it merges the areas.
    outMBR.zoom(1.85f);
    return(outMBR);
  }

  public void reset(HeavyPointOnNet[][] endPoints) throws LODNetworkException
  {
    // Index 0 holds the source points and index 1 the destination points.
    reset(endPoints[0],endPoints[1]);
  }

  /**
   * Computes the source and destination area MBRs from the HIGHWAY nodes
   * reachable from the source and reaching the destination.
   * @param sourceLocus  source points
   * @param destinationLocus destination points
   * @throws LODNetworkException if an error occurs
   */
  private void reset(HeavyPointOnNet[] sourceLocus,
                            HeavyPointOnNet[] destinationLocus) throws LODNetworkException 
  {
    LogicalSubPath[] sourceGoalNodes;
    LogicalSubPath[] destinationGoalNodes;

    this.sourceLocus = sourceLocus;
    this.destinationLocus = destinationLocus;

    // Get the HWY nodes from the source
    sourceGoalNodes = analyst.nearestNeighbors((PointOnNet[])sourceLocus,
                                             (NUM_HWY_NODES_TO_CONSIDER*sourceLocus.length), 
                                             LOCAL_LINK_LEVEL, LOCAL_LINK_LEVEL, userConstraint,
                                             new reachableNodeFilter(analyst));

    // Fewer highway nodes than asked for means the source points cannot reach the highway network
    // through local links.
    if(sourceGoalNodes.length < (NUM_HWY_NODES_TO_CONSIDER*sourceLocus.length)) 
    {
      throw new RoutingEngineException("[REE-0124: Route not found between source node and highway network]");
    }
    // Clears whatever state the user constraint built during the forward search, so the backward
    // search starts fresh.
    userConstraint.reset();

    // Get the HWY nodes from the destination
    destinationGoalNodes = analyst.nearestReachingNeighbors((PointOnNet[])destinationLocus,
                                         (NUM_HWY_NODES_TO_CONSIDER*destinationLocus.length), 
                                         LOCAL_LINK_LEVEL, LOCAL_LINK_LEVEL, 
                                         userConstraint, new reachingNodeFilter(analyst));

    // Same check as for the source, for the backward search from the destination points.
    if(destinationGoalNodes.length < (NUM_HWY_NODES_TO_CONSIDER*destinationLocus.length)) 
    {
      throw new RoutingEngineException("[REE-0125: Route not found between destination node and highway network]");
    }
    userConstraint.reset();

    NetworkExplorer networkExplorer = analyst.getNetworkExplorer();
    sourceAreaMBR = computeAreaMBR(networkExplorer,sourceGoalNodes);

    destinationAreaMBR = computeAreaMBR(networkExplorer,destinationGoalNodes);

    // Only the first source point is used: its node, or the end node of the link it lies on.
    LogicalNode startNode = networkExplorer.getNode(sourceLocus[0].isNode() ? sourceLocus[0].getNodeId() :
                networkExplorer.getLink(sourceLocus[0].getLinkId(),userDataCategories).getEndNodeId(),
                                           userDataCategories);
    // For the destination the start node of the link is taken instead.
    LogicalNode endNode = networkExplorer.getNode(destinationLocus[0].isNode() ? destinationLocus[0].getNodeId() :
                networkExplorer.getLink(destinationLocus[0].getLinkId(),userDataCategories).getStartNodeId(),
                                         userDataCategories);
    // A no-speed GeodeticCostFunction reads the coordinates as degrees and returns meters; the
    // nodes were fetched with category 0, so they carry the coordinates it needs.
    double distance = new GeodeticCostFunction().getHeuristicCost(
                                                    new HeavyPointOnNet(startNode,(CategorizedUserData)null),
                                                    new HeavyPointOnNet(endNode,(CategorizedUserData)null));

    // If the source and destination are close enough, the destination area
    // is extended to also cover the source area.
    if(distance <= this.expandMBRThreshold) 
    {
      // Extending by both corners of the source rectangle makes the destination area cover it; for
      // example with a threshold of 5000 and ends 3000 apart, both areas expand local links.
      destinationAreaMBR.extend(sourceAreaMBR.getMinX(),sourceAreaMBR.getMinY());
      destinationAreaMBR.extend(sourceAreaMBR.getMaxX(),sourceAreaMBR.getMaxY());
      destinationAreaMBR.zoom(1.85f);
    }

    log.debug("Source MBR: "      + sourceAreaMBR.toString());
    log.debug("Destination MBR: " + destinationAreaMBR.toString());
  }

  public int getLinkLevelToExpand(LODAnalysisInfo info)
  {
    LogicalNetNode  currNode  = info.getNextNode();
    LogicalLink     currLink  = info.getCurrentLink();

    // With no current link the search is at its first step, so local links are always expanded.
    if(currLink == null || currNode == null)
    {
      return(LOCAL_LINK_LEVEL);
    }

    int linkLevel = HIGHWAY_LINK_LEVEL;

    float nodeX = ((Double)currNode.getCategorizedUserData().
            getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X)).floatValue();
    float nodeY = ((Double)currNode.getCategorizedUserData().
            getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y)).floatValue();

    // The destination test comes first, so a node inside both rectangles always gets the local
    // level.
    if(destinationAreaMBR.containsPoint(nodeX,nodeY))
    {
      // Further extend all the links within the INNER RING in the DESTINATION 
      // until all the connectivity is found...
      linkLevel = LOCAL_LINK_LEVEL;
    }
    else if(sourceAreaMBR.containsPoint(nodeX,nodeY))
    {
      // Extend only those nodes which have the local link views until you 
      // reach a hwy node. Beyond the hwy node, only expand the hwy links...
      if(currNode.getMaxLinkLevel() == LOCAL_LINK_LEVEL || 
         info.getNextLink().getLevel()             == LOCAL_LINK_LEVEL ||
         currLink.getLevel()                       == LOCAL_LINK_LEVEL ||
         info.getCurrentNode().getMaxLinkLevel()   == LOCAL_LINK_LEVEL )
      {
        linkLevel = LOCAL_LINK_LEVEL;
      }
    }
    else
    {
      // Outside both areas a node without highway links gets the unknown level instead of the
      // local one.
      linkLevel = 
        (currNode.getMaxLinkLevel() == HIGHWAY_LINK_LEVEL) ? HIGHWAY_LINK_LEVEL : UNKNOWN_LINK_LEVEL;
    }
    return(linkLevel);
  }

  public boolean requiresAnalysisInfo() 
  {
    return(true);
  }

  public int[] getUserDataCategories() 
  {
    return(userDataCategories);
  }

  public void setNetworkAnalyst(NetworkAnalyst analyst) 
  {
    this.analyst = analyst;
  }

  /**
   * Accepts any node whose highest link level is highway; the two filters below use it as the
   * stopping test of their reachable and reaching node searches.
   */
  private static class highwayNodeFilter implements LODGoalNode 
  {
    public highwayNodeFilter() 
    {
    }

    public boolean isGoal(LogicalNetNode netNode) 
    {
      if(netNode.getMaxLinkLevel() == HIGHWAY_LINK_LEVEL) 
        return(true);

      return(false);
    }

    public int[] getUserDataCategories() 
    {
      return(null);
    }

    public void setNetworkAnalyst(NetworkAnalyst a) 
    {
    }
  }

  /**
   * Accepts a highway node only if no earlier goal has claimed it, and then records the highway
   * nodes reachable from it through local links so they are not accepted later. If A is found
   * first and B is reachable from A, B is skipped, which spreads the requested count over distinct
   * parts of the highway network.
   */
  private static class reachableNodeFilter implements LODGoalNode 
  {
    NetworkAnalyst analyst;
    OrderedLongSet nearestHighwayNodes = null;
    highwayNodeFilter hwpf = new highwayNodeFilter();
    /**
     * Holds the ids as Long objects; reset makes a new filter for each search, so the set does not
     * carry over between resets.
     */
    HashSet connectedNodes = new HashSet(128);
    ReachableNodeDepthConstraint constraint = new ReachableNodeDepthConstraint();

    public reachableNodeFilter(NetworkAnalyst analyst) 
    {
      this.analyst = analyst;
    }

    public boolean isGoal(LogicalNetNode netNode) 
    {
      if(netNode.getMaxLinkLevel() == HIGHWAY_LINK_LEVEL) 
      {
        // The id is boxed so it can be looked up in the HashSet.
        Long node = new Long(netNode.getId());

        if(!connectedNodes.contains(node)) 
        {
          connectedNodes.add(node);
          try 
          {
            // If this call fails, the node is a goal with no connected nodes recorded for it.
            nearestHighwayNodes = 
              analyst.findReachableNodes(LOCAL_LINK_LEVEL,node,LOCAL_LINK_LEVEL,constraint,hwpf);
            Iterator iter = nearestHighwayNodes.iterator();
            while(iter.hasNext()) 
            {
              connectedNodes.add(iter.next());
            }
          }
          catch(Exception exception)
          {
            log.error(exception);
            exception.printStackTrace();
          }
          // The node counts as a goal even if the search for its connected nodes failed.
          return(true);
        }
        else 
          return(false);
      }
      return(false);
    }

    public int[] getUserDataCategories() 
    {
      return(null);
    }

    public void setNetworkAnalyst(NetworkAnalyst a) 
    {
    }
  }

  /**
   * Same as reachableNodeFilter but uses findReachingNodes, matching the backward search from the
   * destination points.
   */
  private static class reachingNodeFilter implements LODGoalNode 
  {
    NetworkAnalyst analyst;
    OrderedLongSet nearestHighwayNodes = null;
    highwayNodeFilter hwpf = new highwayNodeFilter();
    HashSet connectedNodes = new HashSet(128);
    ReachableNodeDepthConstraint constraint = new ReachableNodeDepthConstraint();

    public reachingNodeFilter(NetworkAnalyst analyst) 
    {
      this.analyst = analyst;
    }

    public boolean isGoal(LogicalNetNode netNode) 
    {
      if(netNode.getMaxLinkLevel() == HIGHWAY_LINK_LEVEL) 
      {
        Long node = new Long(netNode.getId());

        if(!connectedNodes.contains(node)) 
        {
          connectedNodes.add(node);
          try 
          {
            nearestHighwayNodes = 
              analyst.findReachingNodes(LOCAL_LINK_LEVEL,node,LOCAL_LINK_LEVEL,constraint,hwpf);
            Iterator iter = nearestHighwayNodes.iterator();
            while(iter.hasNext()) 
            {
              connectedNodes.add(iter.next());
            }
          }
          catch(Exception exception)
          {
            log.error(exception);
            exception.printStackTrace();
          }
          return(true);
        }
        else 
          return(false);
      }
      return(false);
    }

    public int[] getUserDataCategories() 
    {
      return(null);
    }

    public void setNetworkAnalyst(NetworkAnalyst a) 
    {
    }

  }
}
