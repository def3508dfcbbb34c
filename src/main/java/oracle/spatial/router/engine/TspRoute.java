/*
 * Computes a tour through several network stops and keeps the resulting paths. computeTspRoute
 * builds an A* search with an MBR-based link level selector, wraps it in a pairwise cost
 * calculator, hands both to a TspOp2 solver and runs it through the network's analyst. For each
 * sub path of the tour it then reads a heavy path, so index i of the heavy paths matches
 * getSubPath(i). The getters read the stored TspPath and need a successful computeTspRoute first;
 * routeFound tells whether one happened.
 */
package oracle.spatial.router.engine;

import oracle.spatial.network.lod.AStar;
import oracle.spatial.network.lod.CachedNetworkIO;
import oracle.spatial.network.lod.DefaultNodeCostCalculator;
import oracle.spatial.network.lod.DefaultPairwiseCostCalculator;
import oracle.spatial.network.lod.DefaultPairwiseShortestPaths;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LODNetworkException;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.LogicalHeavyPath;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.NetworkExplorer;
import oracle.spatial.network.lod.NodeCostCalculator;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.TSP;
import oracle.spatial.network.lod.TspOp2;
import oracle.spatial.network.lod.TspPath;
import oracle.spatial.router.ndm.MBRLinkLevelSelector;
import oracle.spatial.util.Logger;

public class TspRoute {
	
	/**
	 * Uses the same logger name as Route, so both classes log through that logger.
	 */
	static Logger log = Logger.getLogger("oracle.spatial.router.engine.Route");
	
	/**
	 * Each inner array holds the points for one stop; the whole grid goes to the solver unchanged.
	 */
	private PointOnNet[][] locations;
	private TSP.TourFlag tourFlag = TSP.TourFlag.OPEN;
	private float expandMBRThreshold = Float.NaN;
	
	private TspPath tspPath = null;
	private LogicalHeavyPath[] heavyPaths = null;
	private static final int USER_DATA_CATEGORY_DEFAULT = 0;
	private static final int userDataCategories[] = { USER_DATA_CATEGORY_DEFAULT };
	
	public TspRoute(PointOnNet[][] locations, TSP.TourFlag tourFlag, float expandMBRThreshold){
		this.locations = locations;
		this.tourFlag = tourFlag;
		this.expandMBRThreshold = expandMBRThreshold;
	}
	
	/**
	 * Returns the visiting order from the solver; throws NullPointerException if no tour was
	 * found, since tspPath is then null.
	 */
	public int[] getOrder(){
		return this.tspPath.getTspOrder();
	}
	
	public int getOrder(int index){
		return this.tspPath.getTspOrder()[index];
	}
	
	public LogicalSubPath[] getSubPaths(){
		return this.tspPath.getPaths();
	}
	
	public LogicalSubPath getSubPath(int index){
		return this.tspPath.getPaths()[index];
	}
	
	public LogicalHeavyPath[] getHeavyPaths(){
		return this.heavyPaths;
	}
	
	public LogicalHeavyPath getHeavyPath(int index){
		return this.heavyPaths[index];
	}
	
	public boolean routeFound(){
		return (this.tspPath != null);
	}
	
	public void computeTspRoute(Network network, LODNetworkConstraint constraint, LinkCostCalculator costCalculator, HeuristicCostFunction costFunction){
		NetworkExplorer networkExplorer = network.getAnalyst().getNetworkExplorer();
		NetworkAnalyst networkAnalyst = network.getAnalyst();
		LinkCostCalculator[] costCalculators = new LinkCostCalculator[1];
		CachedNetworkIO networkIo = network.getIO();
		NodeCostCalculator nodeCostCalculator[] = new NodeCostCalculator[1];
		
		nodeCostCalculator[0] = DefaultNodeCostCalculator.getNodeCostCalculator();
		costCalculators[0] = costCalculator;
		// Setting the link cost calculators changes the network's analyst for later searches as
		// well.
		networkAnalyst.setLinkCostCalculators(costCalculators);
		
		try{
			
		// create Link Level Selector
		MBRLinkLevelSelector linkLevelSelector = new MBRLinkLevelSelector(
		expandMBRThreshold, networkAnalyst, constraint, costFunction);

			// The same AStar instance serves the pairwise shortest paths and the solver, so both
			// search with the same cost calculators, heuristic and level selector.
			AStar astar = new AStar(networkExplorer, costCalculators, nodeCostCalculator, costFunction, linkLevelSelector);
			DefaultPairwiseCostCalculator pairwiseCostCalculator = 
			new DefaultPairwiseCostCalculator(new DefaultPairwiseShortestPaths(networkExplorer,
			costCalculators, nodeCostCalculator, astar));
			TspOp2 tsp = new TspOp2(costCalculators, nodeCostCalculator, astar, pairwiseCostCalculator);
			
			tspPath = networkAnalyst.tsp(locations, tourFlag, constraint, tsp);
			
			if (tspPath != null && tspPath.getPaths() != null) {
				int pathsCnt = tspPath.getPaths().length;
				this.heavyPaths = new LogicalHeavyPath[pathsCnt];
				for (int i=0;i<pathsCnt;i++) {
					this.heavyPaths[i] = networkIo.readLogicalHeavyPath(getSubPath(i).getReferencePath(),
						userDataCategories);
				}
			}					
		}catch(LODNetworkException  ex){
			// Only the message goes to the error log; the full exception is logged at debug level.
			// Heavy paths read before the failure stay in heavyPaths.
			log.error(ex.getMessage());
			log.debug(ex);
			// A failed tour or heavy path read reports no tour.
			tspPath = null;
		}
	}

}
