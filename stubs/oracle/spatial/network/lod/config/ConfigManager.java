/*
 * Stand-in for the network data model library (LOD API): the configurations of the networks, by
 * name.
 */
package oracle.spatial.network.lod.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    private final Map<String, LODConfig> configs = new HashMap<String, LODConfig>();

    public synchronized LODConfig getConfig(String networkName) {
        return configs.computeIfAbsent(networkName, name -> new LODConfig());
    }
}
