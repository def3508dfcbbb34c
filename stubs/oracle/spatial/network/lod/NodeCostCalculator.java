/*
 * Stand-in for the network data model library (LOD API): the cost of passing a node to a search.
 */
package oracle.spatial.network.lod;

public interface NodeCostCalculator {
}
