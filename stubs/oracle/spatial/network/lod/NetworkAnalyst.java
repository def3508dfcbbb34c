/*
 * Stand-in for the network data model library (LOD API): the analyses of a network: shortest
 * paths by A*, nearest and reachable nodes, and tours.
 */
package oracle.spatial.network.lod;

public class NetworkAnalyst {

    private final NetworkExplorer explorer;
    private LinkCostCalculator[] linkCostCalculators;

    NetworkAnalyst(CachedNetworkIO io) {
        explorer = new NetworkExplorer(io);
    }

    public NetworkExplorer getNetworkExplorer() {
        return explorer;
    }

    /** The calculators of the link costs of later analyses; the first gives the cost. */
    public void setLinkCostCalculators(LinkCostCalculator[] linkCostCalculators) {
        this.linkCostCalculators = linkCostCalculators;
    }

    /** The cheapest path from one of the sources to one of the destinations, or null when there is none. */
    public LogicalSubPath shortestPathAStar(PointOnNet[] sources, PointOnNet[] destinations, LODNetworkConstraint constraint,
            HeuristicCostFunction heuristic, LinkLevelSelector selector) throws LODNetworkException {
        return new AStar(explorer, linkCostCalculators, null, heuristic, selector).shortestPath(sources, destinations, constraint);
    }

    /** The paths from the points to the nearest goal nodes, nearest first, at most number of them, over links of linkLevel and above. */
    public LogicalSubPath[] nearestNeighbors(PointOnNet[] points, int number, int startLinkLevel, int linkLevel,
            LODNetworkConstraint constraint, LODGoalNode goal) throws LODNetworkException {
        return search(constraint, linkLevel, Search.FORWARD).goals(points, number, goal);
    }

    /** The paths from the nearest goal nodes that reach the points, nearest first. */
    public LogicalSubPath[] nearestReachingNeighbors(PointOnNet[] points, int number, int startLinkLevel, int linkLevel,
            LODNetworkConstraint constraint, LODGoalNode goal) throws LODNetworkException {
        return search(constraint, linkLevel, Search.BACKWARD).goals(points, number, goal);
    }

    /** The goal nodes that the node reaches over links of linkLevel and above. */
    public OrderedLongSet findReachableNodes(int startLinkLevel, long nodeId, int linkLevel, LODNetworkConstraint constraint,
            LODGoalNode goal) throws LODNetworkException {
        return search(constraint, linkLevel, Search.FORWARD).reachableGoals(nodeId, goal);
    }

    /** The goal nodes that reach the node over links of linkLevel and above. */
    public OrderedLongSet findReachingNodes(int startLinkLevel, long nodeId, int linkLevel, LODNetworkConstraint constraint,
            LODGoalNode goal) throws LODNetworkException {
        return search(constraint, linkLevel, Search.BACKWARD).reachableGoals(nodeId, goal);
    }

    /** A tour of the locations, each given by its candidate points, that the solver orders. */
    public TspPath tsp(PointOnNet[][] locations, TSP.TourFlag tourFlag, LODNetworkConstraint constraint, TSP solver)
            throws LODNetworkException {
        return solver.computeTour(locations, tourFlag, constraint);
    }

    private Search search(LODNetworkConstraint constraint, int linkLevel, int direction) {
        return new Search(explorer.getIO(), linkCostCalculators, constraint, null, linkLevel, direction, null);
    }
}
