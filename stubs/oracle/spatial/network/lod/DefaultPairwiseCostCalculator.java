/*
 * Stand-in for the network data model library (LOD API): the costs between every two locations:
 * those of their shortest paths, infinite where there is none.
 */
package oracle.spatial.network.lod;

public class DefaultPairwiseCostCalculator {

    private final DefaultPairwiseShortestPaths shortestPaths;
    private LogicalSubPath[][] paths;

    public DefaultPairwiseCostCalculator(DefaultPairwiseShortestPaths shortestPaths) {
        this.shortestPaths = shortestPaths;
    }

    double[][] compute(PointOnNet[][] locations, LODNetworkConstraint constraint) throws LODNetworkException {
        paths = shortestPaths.compute(locations, constraint);
        double[][] costs = new double[locations.length][locations.length];
        for (int i = 0; i < locations.length; i++) {
            for (int j = 0; j < locations.length; j++) {
                costs[i][j] = i == j ? 0 : paths[i][j] == null ? Double.POSITIVE_INFINITY : paths[i][j].getCost();
            }
        }
        return costs;
    }

    /** The paths behind the last costs computed. */
    LogicalSubPath[][] getPaths() {
        return paths;
    }
}
