/*
 * Stand-in for the network data model library (LOD API): a tour solver: a tour built by nearest
 * neighbour from the pairwise costs, then improved by exchanging two of its edges (reversing the
 * stretch between them) while that makes it cheaper. Fixed first and last locations stay in
 * place.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.List;

public class TspOp2 implements TSP {

    private final DefaultPairwiseCostCalculator pairwiseCostCalculator;

    public TspOp2(LinkCostCalculator[] linkCostCalculators, NodeCostCalculator[] nodeCostCalculators, AStar astar,
            DefaultPairwiseCostCalculator pairwiseCostCalculator) {
        this.pairwiseCostCalculator = pairwiseCostCalculator;
    }

    public TspPath computeTour(PointOnNet[][] locations, TourFlag tourFlag, LODNetworkConstraint constraint)
            throws LODNetworkException {
        double[][] costs = pairwiseCostCalculator.compute(locations, constraint);
        int n = locations.length;
        boolean closed = tourFlag == TourFlag.CLOSED;
        boolean fixedStart = closed || tourFlag == TourFlag.OPEN_FIXED_START || tourFlag == TourFlag.OPEN_FIXED_START_END;
        boolean fixedEnd = tourFlag == TourFlag.OPEN_FIXED_END || tourFlag == TourFlag.OPEN_FIXED_START_END;

        List<Integer> tour = nearestNeighbourTour(costs, fixedStart, fixedEnd);
        int first = fixedStart ? 1 : 0;
        int last = fixedEnd ? n - 2 : n - 1;
        for (boolean improved = true; improved;) {
            improved = false;
            for (int i = first; i < last; i++) {
                for (int j = i + 1; j <= last; j++) {
                    List<Integer> candidate = new ArrayList<Integer>(tour);
                    java.util.Collections.reverse(candidate.subList(i, j + 1));
                    if (cost(candidate, costs, closed) < cost(tour, costs, closed)) {
                        tour = candidate;
                        improved = true;
                    }
                }
            }
        }
        if (closed) {
            tour.add(tour.get(0));
        }
        LogicalSubPath[][] paths = pairwiseCostCalculator.getPaths();
        int[] order = tour.stream().mapToInt(Integer::intValue).toArray();
        LogicalSubPath[] legs = new LogicalSubPath[order.length - 1];
        for (int k = 0; k < legs.length; k++) {
            legs[k] = paths[order[k]][order[k + 1]];
        }
        return new TspPath(order, legs);
    }

    /** From the first location (or the cheapest start), always on to the nearest unvisited one; a fixed end comes last. */
    private static List<Integer> nearestNeighbourTour(double[][] costs, boolean fixedStart, boolean fixedEnd) {
        int n = costs.length;
        List<Integer> best = null;
        for (int start = 0; start < (fixedStart ? 1 : n); start++) {
            if (fixedEnd && start == n - 1 && n > 1) {
                continue;
            }
            List<Integer> tour = new ArrayList<Integer>(List.of(start));
            while (tour.size() < n - (fixedEnd && start != n - 1 ? 1 : 0)) {
                int from = tour.get(tour.size() - 1);
                int next = -1;
                for (int to = 0; to < n; to++) {
                    if (!tour.contains(to) && !(fixedEnd && to == n - 1) && (next < 0 || costs[from][to] < costs[from][next])) {
                        next = to;
                    }
                }
                tour.add(next);
            }
            if (fixedEnd && !tour.contains(n - 1)) {
                tour.add(n - 1);
            }
            if (best == null || cost(tour, costs, false) < cost(best, costs, false)) {
                best = tour;
            }
        }
        return best;
    }

    private static double cost(List<Integer> tour, double[][] costs, boolean closed) {
        double cost = 0;
        for (int k = 0; k + 1 < tour.size(); k++) {
            cost += costs[tour.get(k)][tour.get(k + 1)];
        }
        return closed ? cost + costs[tour.get(tour.size() - 1)][tour.get(0)] : cost;
    }
}
