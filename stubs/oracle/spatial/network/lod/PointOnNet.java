/*
 * Stand-in for the network data model library (LOD API): a point of the network: a node, or a position on a link given as the fraction of the link from its start node.
 */
package oracle.spatial.network.lod;

public class PointOnNet {

    private final long nodeId;
    private final long linkId;
    private final double percentage;
    private final boolean onLink;
    private UserData userData;

    public PointOnNet(long linkId, double percentage) {
        this(0, linkId, percentage, true);
    }

    public PointOnNet(long nodeId) {
        this(nodeId, 0, 0, false);
    }

    PointOnNet(long nodeId, long linkId, double percentage, boolean onLink) {
        this.nodeId = nodeId;
        this.linkId = linkId;
        this.percentage = percentage;
        this.onLink = onLink;
    }

    public boolean isNode() {
        return !onLink;
    }

    public boolean isPointOnLink() {
        return onLink;
    }

    public long getNodeId() {
        return nodeId;
    }

    public long getLinkId() {
        return linkId;
    }

    public double getPercentage() {
        return percentage;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
