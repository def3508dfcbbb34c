/*
 * Stand-in for the network data model library (LOD API): what a search is doing when it asks a constraint, cost calculator or link level selector: it stands at the current node, reached by the current link, and considers the next link to the next node. Direction 1 searches along the links, 2 against them.
 */
package oracle.spatial.network.lod;

public class LODAnalysisInfo {

    private final LogicalNetNode currentNode;
    private final LogicalNetLink currentLink;
    private final LogicalNetLink nextLink;
    private final LogicalNetNode nextNode;
    private final int direction;
    private final VisitedNode expandedNode;

    LODAnalysisInfo(LogicalNetNode currentNode, LogicalNetLink currentLink, LogicalNetLink nextLink,
            LogicalNetNode nextNode, int direction, VisitedNode expandedNode) {
        this.currentNode = currentNode;
        this.currentLink = currentLink;
        this.nextLink = nextLink;
        this.nextNode = nextNode;
        this.direction = direction;
        this.expandedNode = expandedNode;
    }

    public LogicalNetNode getCurrentNode() {
        return currentNode;
    }

    public LogicalNetLink getCurrentLink() {
        return currentLink;
    }

    public LogicalNetLink getNextLink() {
        return nextLink;
    }

    public LogicalNetNode getNextNode() {
        return nextNode;
    }

    public int getDirection() {
        return direction;
    }

    public VisitedNode getExpandedNode() {
        return expandedNode;
    }
}
