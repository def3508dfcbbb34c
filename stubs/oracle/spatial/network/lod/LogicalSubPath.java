/*
 * Stand-in for the network data model library (LOD API): a path between two points: whole links from the start of the first to the end of the last, the fraction of the first link where it starts and of the last where it ends, and its cost.
 */
package oracle.spatial.network.lod;

public class LogicalSubPath {

    private final LogicalPath referencePath;
    private final double startPercentage;
    private final double endPercentage;
    private final double cost;

    LogicalSubPath(LogicalPath referencePath, double startPercentage, double endPercentage, double cost) {
        this.referencePath = referencePath;
        this.startPercentage = startPercentage;
        this.endPercentage = endPercentage;
        this.cost = cost;
    }

    public LogicalPath getReferencePath() {
        return referencePath;
    }

    public double getStartPercentage() {
        return startPercentage;
    }

    public double getEndPercentage() {
        return endPercentage;
    }

    double getCost() {
        return cost;
    }
}
