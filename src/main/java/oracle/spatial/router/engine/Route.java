/*
 * Holds one routed trip between a source and a destination point on the network and turns it into
 * distance, time and per-link segments. computeRoute runs A* through the network's analyst with an
 * MBR-based link level selector and stores the resulting sub path. It then reads the matching
 * heavy path, whose links and nodes carry user data. computeTimeDistance and getEdgeSegments both
 * walk the heavy path's links, charging only the covered fraction of the first and last links, and
 * both overwrite the shared totalDistance and totalTime fields. The path-based constructor skips
 * the search, but both methods need a heavy path from one source or the other before they are
 * called.
 */
package oracle.spatial.router.engine;

import oracle.spatial.network.lod.CachedNetworkIO;
import oracle.spatial.network.lod.DefaultNodeCostCalculator;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LODNetworkException;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.LogicalHeavyPath;
import oracle.spatial.network.lod.LogicalLink;
import oracle.spatial.network.lod.LogicalNode;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.NetworkIO;
import oracle.spatial.network.lod.NodeCostCalculator;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.util.LODTimer;
import oracle.spatial.router.ndm.MBRLinkLevelSelector;
import oracle.spatial.util.Logger;

/**
 * A Route computed by the A* algorithm
 *
 */
public class Route {

	static Logger log = Logger.getLogger("oracle.spatial.router.engine.Route");
	
	/**
	 * Each end is given as an array of network points; the whole array goes to the A* search,
	 * while the getters expose only element 0.
	 */
	private PointOnNet sourceLocus[];
	private PointOnNet destinationLocus[];
	
	private LogicalSubPath subPath;
	private LogicalHeavyPath heavyPath = null;
	
	/**
	 * NaN until computeTimeDistance or getEdgeSegments sets them; each of those calls restarts
	 * them at zero before summing.
	 */
	private float totalDistance = Float.NaN;
	private float totalTime = Float.NaN;
	
	/**
	 * Filled only when the path lies on a single link; clearRoute resets it to NaN.
	 */
	private float distanceFromSourceLocusToDestinationLocus = 
		Float.NaN;
	private float timeFromSourceLocusToDestinationLocus = 
		Float.NaN;
	
	/**
	 * Two-element {x, y} arrays, left null when no link of HIGHWAY_LINK_LEVEL is found.
	 */
	private float highwayStartNodeCoordinates[] = null;
	private float highwayEndNodeCoordinates[] = null;
	private float expandMBRThreshold = Float.NaN;
	
	private static final int HIGHWAY_LINK_LEVEL = 2;
	private static final int LOCAL_LINK_LEVEL = 1;
	
	/**
	 * Positions in a link's default user data list: functional class at 0, speed limit at 1.
	 */
	private static final int USER_DATA_INDEX_FUNC_CLASS = 0;
	private static final int USER_DATA_INDEX_SPEED_LIMIT = 1;
	
	/**
	 * Positions in a node's default user data list; they reuse the values 0 and 1 of the link
	 * indexes but address node records.
	 */
	private static final int USER_DATA_INDEX_X = 0;
	private static final int USER_DATA_INDEX_Y = 1;
	
	private static final int USER_DATA_CATEGORY_DEFAULT = 0;
	/**
	 * Only the default category is requested when reading heavy paths and nodes, so every user
	 * data lookup uses category 0.
	 */
	private static final int userDataCategories[] = { USER_DATA_CATEGORY_DEFAULT };
	
	/**
	 * Creates a route between source and destination locus
	 *
	 * @param sourceLocus
	 * @param destinationLocus
	 * @param expandMBRThreshold
	 *            Expand MBR threshold passed to the link level selector
	 */
	public Route(PointOnNet sourceLocus[], PointOnNet destinationLocus[], 
			float expandMBRThreshold) {
		
		this.sourceLocus = sourceLocus;
		this.destinationLocus = destinationLocus;
		
		this.expandMBRThreshold = expandMBRThreshold;
	}
	
	public Route(LogicalSubPath subPath, LogicalHeavyPath heavyPath){
		this.subPath = subPath;
		this.heavyPath = heavyPath;
	}
	
	public LogicalSubPath getSubPath(){
		return this.subPath;
	}
	
	/**
	 * Throws NullPointerException when the route was built with the path constructor, since
	 * sourceLocus is then null.
	 */
	public PointOnNet getSourceLocus(){
		return this.sourceLocus[0];
	}
	
	public PointOnNet getDestinationLocus(){
		return this.destinationLocus[0];
	}
	
	/**
	 * Computes a Route between a source and destination
	 * @param network The network containing the route
	 * @param constraint
	 * @param costCalculator
	 * @param costFunction
	 */
	public void computeRoute(Network network,  LODNetworkConstraint constraint,
	           LinkCostCalculator costCalculator, HeuristicCostFunction costFunction){
		
		// Installing the link cost calculator changes the analyst held by the network, so later
		// searches through that analyst use it too.
		NetworkAnalyst networkAnalyst = network.getAnalyst();
		LinkCostCalculator[] costCalculators = new LinkCostCalculator[1];
		CachedNetworkIO networkIo = network.getIO();
		NodeCostCalculator[] nodeCostCalculators = new NodeCostCalculator[1];
		LODTimer timer = new LODTimer();
		
		
		nodeCostCalculators[0] = DefaultNodeCostCalculator.getNodeCostCalculator();
		costCalculators[0] = costCalculator;
		networkAnalyst.setLinkCostCalculators(costCalculators);
		
		try{
			// create Link Level Selector
			MBRLinkLevelSelector linkLevelSelector = new MBRLinkLevelSelector(
			expandMBRThreshold, networkAnalyst, constraint, costFunction);
			
			timer.reset();
			timer.startTotalTimer();
			// A null result means A* found no path, and the heavy path read below is then skipped.
			subPath = 
			networkAnalyst.shortestPathAStar(sourceLocus, destinationLocus, 
					constraint, costFunction, linkLevelSelector);
			timer.stopTotalTimer();
			log.debug(
			 "Computing A* path took " + timer.getTotalTime() + " seconds");
			 
			if (subPath != null)
			{	
				timer.reset();
				timer.startTotalTimer();
				// The heavy path is read for the sub path's reference path with the default user
				// data category, which supplies speed limits, functional classes and node
				// coordinates.
				heavyPath = 
					networkIo.readLogicalHeavyPath(subPath.getReferencePath(), 
				            userDataCategories);
				timer.stopTotalTimer();
				log.debug(
			     "Computing Heavy Path took " + timer.getTotalTime() + " seconds");
			}	
		} catch (LODNetworkException e) {
			// The failure is logged and the route is cleared, so callers see no sub path.
			log.error(e);
			clearRoute();
		}		
	}
	
	/**
	 * Drops both paths and the derived highway and single-link values so the route reports no sub
	 * path.
	 */
	public void clearRoute(){
		heavyPath = null;
		subPath = null;
		highwayStartNodeCoordinates = null;
		highwayEndNodeCoordinates = null;
		distanceFromSourceLocusToDestinationLocus = Float.NaN;
		timeFromSourceLocusToDestinationLocus = Float.NaN;
	}
	
	/**
	 * Scans forward for the first link of HIGHWAY_LINK_LEVEL and backward for the last one,
	 * recording the start node of the former and the end node of the latter as coordinates. Each
	 * node is read through the given IO to get its user data.
	 */
	private void dumpHighwayCoordinates(NetworkIO io){
		
		LogicalLink links[] = heavyPath.getLinks();
		LogicalNode node = null;
		
		try{
			for (int i=0;i<links.length;i++)
			{
				// check if the link's level is HIGHWAY_LINK_LEVEL
				if (links[i].getLevel() == HIGHWAY_LINK_LEVEL){
					node = 
						io.readLogicalNode(links[i].getStartNodeId(),
									userDataCategories);
					this.highwayStartNodeCoordinates  = new float[2];
					
					// dump highway start node coords
					this.highwayStartNodeCoordinates[0] =(Float) 
						node.getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X);
			    	this.highwayStartNodeCoordinates[1] = (Float)
			    		node.getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y);       		

			    	break;
				}
			}
			
			// The backward scan runs only after a forward match, so the end array is never set
			// without the start array.
			if (this.highwayStartNodeCoordinates != null)
			{
				// dump the highway end coordinates
				for (int i=links.length-1;i>=0;i--)
				{
					if (links[i].getLevel() == HIGHWAY_LINK_LEVEL)
					{
						node = 
							io.readLogicalNode(
								links[i].getEndNodeId(), userDataCategories);
							
						this.highwayEndNodeCoordinates = new float[2];
						this.highwayEndNodeCoordinates[0] = (Float) 
					node.getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_X);
					   	this.highwayEndNodeCoordinates[1] = (Float)
					   		node.getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_Y);
					   	
						break;
					}
				}				
			}	
		
		}catch (Exception ex){
			// Any failure, such as a read error or a user data value of another type, is logged
			// and leaves whatever coordinates were already set.
			log.error(ex);
			ex.printStackTrace();
		}
		
		if (this.highwayStartNodeCoordinates != null)
		{
			log.debug("Highway Start Node Coordinates (" + 
				this.highwayStartNodeCoordinates[0] + ", " +
				this.highwayStartNodeCoordinates[1] + ")");
				
			         
			log.debug("Highway End Node Coordinates (" + 
				          this.highwayEndNodeCoordinates[0] + ", " +
				          this.highwayEndNodeCoordinates[1] + ")");
				          
			        		         
		}	
		else{
			log.debug("No highway nodes found in the route.");
		}	 
	}

	/**
	 * This method calculates the total time and distance from the source 
	 * locus to the destination locus
	 */
	public void computeTimeDistance(){
		// read all of the Logical Link on the heavy path
		LogicalLink links[] = heavyPath.getLinks();
		float distance = 0;

		int NumOfLinks = links.length;

		// Totals restart at zero so repeated calls do not accumulate.
		totalDistance = 0;
		totalTime = 0;

		if (links.length == 1){
			// With one link both points lie on it, so the covered part is the cost times the gap
			// between the two percentages, and abs makes their order irrelevant. Example: cost
			// 200, start 0.2, end 0.7 gives 200 × 0.5 = 100; a speed limit of 50 then gives time
			// 2.
			try{
				// compute the distance and time for the only edge
				// in this case the source vertex and destination vertex
				// are on the same link
		distanceFromSourceLocusToDestinationLocus = (float) (links[0].getCost() * Math.abs(
		    subPath.getEndPercentage() - subPath.getStartPercentage()));
		    
			// Time is distance divided by the link's speed limit, read as a Double from user data
			// index 1.
			timeFromSourceLocusToDestinationLocus = 
			    distanceFromSourceLocusToDestinationLocus /
			  (((Double)links[0].getCategorizedUserData().
			  getUserData(USER_DATA_CATEGORY_DEFAULT).
			  get(USER_DATA_INDEX_SPEED_LIMIT))).floatValue();
					
			totalDistance = distanceFromSourceLocusToDestinationLocus;
			totalTime = timeFromSourceLocusToDestinationLocus;
			
			}catch (Exception ex){
				log.error(ex);
				ex.printStackTrace();
			}	
		}  
		else {
			// for every link
			for (int i = 0; i < NumOfLinks; i++) {
				
				// last edge: only the part up to the end percentage
				if ((i == NumOfLinks - 1)) {
					// The last link is tested before the first; with two or more links the two
					// indexes differ, so no link matches both. The last link counts only up to the
					// end percentage: cost 80 with end 0.25 gives 20.
					distance = (float) (links[i].getCost() *
		       (subPath.getEndPercentage() ));
		 
	        } else if ((i == 0 ) ) {
		    	// if first edge
		    	distance = (float) (links[i].getCost() *
		       (1 - subPath.getStartPercentage()));
		      } else {
		       	// regular edge on the path
			   	distance = (float) links[i].getCost();
		      }
		      
	       	// Example: a first link of cost 100 with start 0.25 adds 75, a middle link adds its
	       	// full cost, and each link's time uses its own speed limit. Exceptions in this loop
	       	// are not caught, unlike in the single-link branch.
	       	totalDistance = totalDistance + distance;
			totalTime = totalTime + (float)(distance/
      	       (((Double)links[i].getCategorizedUserData().
	    	getUserData(USER_DATA_CATEGORY_DEFAULT).
	    	get(USER_DATA_INDEX_SPEED_LIMIT))).floatValue());
				
			}
		}

	}	
	
	/**
	 * Return the edge segments of the heavy path
	 * @return The edge segments of the heavy path 
	 */
	public EdgeSegment[] getEdgeSegments(){

		// read all of the Logical Link on the heavy path
		LogicalLink links[] = heavyPath.getLinks(); 

		// Nodes must number one more than links, because segment i takes its endpoints from nodes
		// i and i+1.
		LogicalNode[] nodes = this.heavyPath.getNodes();
		float distance = 0;
		float time = 0;
		int NumOfLinks = links.length;
		EdgeSegment[] edgeSegments = new EdgeSegment[links.length];

		// Like computeTimeDistance, this overwrites the shared totals, so both methods leave the
		// same totals for the same path.
		totalDistance = 0;
		totalTime = 0;

		if (links.length == 1){
			// compute the distance and time for the only edge
			// in this case the source vertex and destination vertex
			// are on the same link

			distance = (float)links[0].getCost();			
			
			// If anything here fails, the error is logged and edgeSegments[0] stays null in the
			// returned array.
			try{
		distanceFromSourceLocusToDestinationLocus = (float)(links[0].getCost() *
		  Math.abs(subPath.getEndPercentage() - 
		  subPath.getStartPercentage()));
		   
			timeFromSourceLocusToDestinationLocus = 
			distanceFromSourceLocusToDestinationLocus /
			(((Double)links[0].getCategorizedUserData().
			getUserData(USER_DATA_CATEGORY_DEFAULT).
			get(USER_DATA_INDEX_SPEED_LIMIT))).floatValue();
			
			totalDistance = distanceFromSourceLocusToDestinationLocus;
			totalTime = timeFromSourceLocusToDestinationLocus;
			// The single segment runs from the first to the second node and carries the covered
			// distance rather than the link's full cost; functional class comes from link user
			// data index 0.
			edgeSegments[0] = new EdgeSegment(links[0].getId(), 
        		distanceFromSourceLocusToDestinationLocus, 
				timeFromSourceLocusToDestinationLocus,
				(((Double)nodes[0].getCategorizedUserData().
				getUserData(USER_DATA_CATEGORY_DEFAULT).
				get(USER_DATA_INDEX_X))).floatValue(),
				(((Double)nodes[0].getCategorizedUserData().
				getUserData(USER_DATA_CATEGORY_DEFAULT).
				get(USER_DATA_INDEX_Y))).floatValue(),
				(((Double)nodes[1].getCategorizedUserData().
				getUserData(USER_DATA_CATEGORY_DEFAULT).
				get(USER_DATA_INDEX_X))).floatValue(),
                (((Double)nodes[1].getCategorizedUserData().
                getUserData(USER_DATA_CATEGORY_DEFAULT).
                get(USER_DATA_INDEX_Y))).floatValue(),
                (((Double)links[0].getCategorizedUserData().
                getUserData(USER_DATA_CATEGORY_DEFAULT).				  
                get(USER_DATA_INDEX_FUNC_CLASS))).intValue());
		    			
			}catch (Exception ex){
				log.error(ex);
				ex.printStackTrace();
			}	
		  } else {
			// for every link
			for (int i = 0; i < NumOfLinks; i++) {
				// Distance per link follows the same rules as in computeTimeDistance: the first
				// link from the start percentage to its end, the last link up to the end
				// percentage, middle links in full.
				if (i==0){
					 // first link
					
					distance =  (float) (links[i].getCost() *
				       (1 - subPath.getStartPercentage()));
				      
				       time = distance/(((Double)links[i].getCategorizedUserData().
				       getUserData(USER_DATA_CATEGORY_DEFAULT).
				       get(USER_DATA_INDEX_SPEED_LIMIT))).floatValue();
			
				}
				else if(i == NumOfLinks - 1 ){
					// last link
		    		distance = (float) (links[i].getCost() *
		    		   (subPath.getEndPercentage() ));
		    		 
					time = distance/(((Double)links[i].getCategorizedUserData().
		       		getUserData(USER_DATA_CATEGORY_DEFAULT).
		       		get(USER_DATA_INDEX_SPEED_LIMIT))).floatValue();
							
		        } 
		        else {
		        	// regular link
		        	 distance = (float) links[i].getCost();
		        	
		        	 time = distance/(((Double)links[i].getCategorizedUserData().
		       		 getUserData(USER_DATA_CATEGORY_DEFAULT).
		       		 get(USER_DATA_INDEX_SPEED_LIMIT))).floatValue();
		   		
    		     }	 
    		     // calculate total distance 
    		     totalDistance += distance;
    		     // calculate total time
    		     totalTime += time; 
    		     
    		     // create the edge segment for this link
                 	edgeSegments[i] = new EdgeSegment(links[i].getId(), 
                    distance, time,
					(((Double)nodes[i].getCategorizedUserData().
					getUserData(USER_DATA_CATEGORY_DEFAULT).
					get(USER_DATA_INDEX_X))).floatValue(),
					(((Double)nodes[i].getCategorizedUserData().
					getUserData(USER_DATA_CATEGORY_DEFAULT).
					get(USER_DATA_INDEX_Y))).floatValue(), 
					(((Double)nodes[i+1].getCategorizedUserData().
					getUserData(USER_DATA_CATEGORY_DEFAULT).
					get(USER_DATA_INDEX_X))).floatValue(),
					(((Double)nodes[i+1].getCategorizedUserData().
					getUserData(USER_DATA_CATEGORY_DEFAULT).
					get(USER_DATA_INDEX_Y))).floatValue(),
					(((Double)links[i].getCategorizedUserData().
					getUserData(USER_DATA_CATEGORY_DEFAULT).			
					get(USER_DATA_INDEX_FUNC_CLASS))).intValue());	   			       		     
			}         
		}
		// Holds one segment per heavy path link, in path order.
		return edgeSegments;
	}
	
	public float getTotalDistance(){
		return totalDistance;
	}
	
	public float getTotalTime(){
		return totalTime;
	}
	
	public float[] getHighwayEndNodeCoordinates() {
		return this.highwayEndNodeCoordinates;
	}
	
	public float[] getHighwayStartNodeCoordinates() {
		return this.highwayStartNodeCoordinates;
	}
}
