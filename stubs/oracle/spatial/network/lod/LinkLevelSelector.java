/*
 * Stand-in for the network data model library (LOD API): chooses, at each step of a search, the lowest level of the links it may take (-1: none). reset is called with the source and destination points before each search.
 */
package oracle.spatial.network.lod;

public interface LinkLevelSelector {

    int getLinkLevelToExpand(LODAnalysisInfo info);

    void reset(HeavyPointOnNet[][] endPoints) throws LODNetworkException;
}
