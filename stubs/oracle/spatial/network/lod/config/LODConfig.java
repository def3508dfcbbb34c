/*
 * Stand-in for the network data model library (LOD API): the configuration of a network.
 */
package oracle.spatial.network.lod.config;

public class LODConfig {

    private final NetworkIOConfig networkIOConfig = new NetworkIOConfig();

    public NetworkIOConfig getNetworkIOConfig() {
        return networkIOConfig;
    }
}
