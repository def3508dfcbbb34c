/*
 * Stand-in for the network data model library (LOD API): an estimate of the cost between two points that never exceeds the real cost; it orders an A* search.
 */
package oracle.spatial.network.lod;

public interface HeuristicCostFunction {

    double getHeuristicCost(HeavyPointOnNet from, HeavyPointOnNet to);
}
