/*
 * Stand-in for the network data model library (LOD API): a point of the network together with the node it is, so that its user data can be read.
 */
package oracle.spatial.network.lod;

public class HeavyPointOnNet extends PointOnNet {

    private final LogicalNode node;

    /** The point at a node. */
    public HeavyPointOnNet(LogicalNode node, CategorizedUserData userData) {
        super(node.getId());
        this.node = node;
    }

    /** A point on a link, with the point's own user data. */
    HeavyPointOnNet(PointOnNet point) {
        super(point.getNodeId(), point.getLinkId(), point.getPercentage(), true);
        setUserData(point.getUserData());
        node = null;
    }

    public LogicalNode getNode() {
        return node;
    }
}
