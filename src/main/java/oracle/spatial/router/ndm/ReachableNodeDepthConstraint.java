package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.VisitedNode;

/**
 * Constraint that bounds the depth of a reachable node search: links are taken only from nodes
 * fewer than MAX_DEPTH links away from the start node. MBRLinkLevelSelector uses it to find the
 * highway nodes next to a highway node it has chosen, so that the nodes it chooses lie apart.
 */
public class ReachableNodeDepthConstraint implements LODNetworkConstraint {

    /** Only the start node is expanded: the nodes found are its direct neighbours. */
    private static final int MAX_DEPTH = 1;

    public ReachableNodeDepthConstraint() {
    }

    public boolean isSatisfied(LODAnalysisInfo info) {
        int depth = 0;
        // Depth is the number of nodes before the expanded one on its path; the start node has
        // none.
        for (VisitedNode node = info.getExpandedNode().getPrevNode(); node != null; node = node.getPrevNode()) {
            depth++;
        }
        // With MAX_DEPTH 1 only the start node passes, so the search stops at its neighbours.
        return depth < MAX_DEPTH;
    }

    /**
     * No user data is used and no node is ever partially expanded.
     */
    public int[] getUserDataCategories() {
        return null;
    }

    public int getNumberOfUserObjects() {
        return 0;
    }

    public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info) {
        return false;
    }

    public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info) {
        return false;
    }

    public void reset() {
    }

    public void setNetworkAnalyst(NetworkAnalyst analyst) {
    }
}
