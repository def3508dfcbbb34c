/*
 * Stand-in for the network data model library (LOD API): the cost of a link to a search.
 */
package oracle.spatial.network.lod;

public interface LinkCostCalculator {

    double getLinkCost(LODAnalysisInfo info);
}
