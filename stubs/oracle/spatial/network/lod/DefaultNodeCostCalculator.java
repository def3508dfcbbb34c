/*
 * Stand-in for the network data model library (LOD API): the node cost calculator of a network whose nodes cost nothing to pass.
 */
package oracle.spatial.network.lod;

public class DefaultNodeCostCalculator implements NodeCostCalculator {

    private static final DefaultNodeCostCalculator INSTANCE = new DefaultNodeCostCalculator();

    public static NodeCostCalculator getNodeCostCalculator() {
        return INSTANCE;
    }
}
