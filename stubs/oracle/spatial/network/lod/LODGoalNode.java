/*
 * Stand-in for the network data model library (LOD API): tells which nodes a search for nearest or reachable nodes looks for.
 */
package oracle.spatial.network.lod;

public interface LODGoalNode {

    boolean isGoal(LogicalNetNode node);
}
