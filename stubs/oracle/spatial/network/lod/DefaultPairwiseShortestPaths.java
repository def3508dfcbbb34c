/*
 * Stand-in for the network data model library (LOD API): the shortest paths between every two
 * locations, by A*.
 */
package oracle.spatial.network.lod;

public class DefaultPairwiseShortestPaths {

    private final AStar astar;

    public DefaultPairwiseShortestPaths(NetworkExplorer explorer, LinkCostCalculator[] linkCostCalculators,
            NodeCostCalculator[] nodeCostCalculators, AStar astar) {
        this.astar = astar;
    }

    /** paths[i][j] from location i to location j; null where there is none. */
    LogicalSubPath[][] compute(PointOnNet[][] locations, LODNetworkConstraint constraint) throws LODNetworkException {
        LogicalSubPath[][] paths = new LogicalSubPath[locations.length][locations.length];
        for (int i = 0; i < locations.length; i++) {
            for (int j = 0; j < locations.length; j++) {
                if (i != j) {
                    paths[i][j] = astar.shortestPath(locations[i], locations[j], constraint);
                }
            }
        }
        return paths;
    }
}
