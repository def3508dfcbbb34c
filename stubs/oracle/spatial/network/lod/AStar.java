/*
 * Stand-in for the network data model library (LOD API): the A* search of shortest paths with a
 * heuristic and a link level selector.
 */
package oracle.spatial.network.lod;

public class AStar {

    private final NetworkExplorer explorer;
    private final LinkCostCalculator[] linkCostCalculators;
    private final HeuristicCostFunction heuristic;
    private final LinkLevelSelector selector;

    public AStar(NetworkExplorer explorer, LinkCostCalculator[] linkCostCalculators,
            NodeCostCalculator[] nodeCostCalculators, HeuristicCostFunction heuristic, LinkLevelSelector selector) {
        this.explorer = explorer;
        this.linkCostCalculators = linkCostCalculators;
        this.heuristic = heuristic;
        this.selector = selector;
    }

    /** The cheapest path from one of the sources to one of the destinations, or null when there is none. */
    LogicalSubPath shortestPath(PointOnNet[] sources, PointOnNet[] destinations, LODNetworkConstraint constraint)
            throws LODNetworkException {
        return new Search(explorer.getIO(), linkCostCalculators, constraint, selector, 1, Search.FORWARD, heuristic)
                .shortestPath(sources, destinations);
    }
}
