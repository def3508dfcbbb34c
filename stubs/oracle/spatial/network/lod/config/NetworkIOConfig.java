/*
 * Stand-in for the network data model library (LOD API): the configuration of a network IO: its
 * caching policies, as cachingPolicy XML elements.
 */
package oracle.spatial.network.lod.config;

public class NetworkIOConfig {

    private String cachingPolicies;

    public void setCachingPolicies(String cachingPolicies) {
        this.cachingPolicies = cachingPolicies;
    }

    public String getCachingPolicies() {
        return cachingPolicies;
    }
}
