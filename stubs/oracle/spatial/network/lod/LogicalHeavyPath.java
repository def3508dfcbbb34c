/*
 * Stand-in for the network data model library (LOD API): a path with its links and nodes read, user data included: nodes[i] and nodes[i + 1] are the ends of links[i].
 */
package oracle.spatial.network.lod;

public class LogicalHeavyPath {

    private final LogicalLink[] links;
    private final LogicalNode[] nodes;

    LogicalHeavyPath(LogicalLink[] links, LogicalNode[] nodes) {
        this.links = links;
        this.nodes = nodes;
    }

    public LogicalLink[] getLinks() {
        return links;
    }

    public LogicalNode[] getNodes() {
        return nodes;
    }
}
