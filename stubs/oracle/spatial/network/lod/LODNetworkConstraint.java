/*
 * Stand-in for the network data model library (LOD API): a condition a search must satisfy to take the next link. A constraint may keep state over a search; reset clears it.
 */
package oracle.spatial.network.lod;

public interface LODNetworkConstraint {

    boolean isSatisfied(LODAnalysisInfo info);

    /** The user data categories the constraint reads, or null. */
    int[] getUserDataCategories();

    void reset();
}
