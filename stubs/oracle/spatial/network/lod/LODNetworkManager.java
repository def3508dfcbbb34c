/*
 * Stand-in for the network data model library (LOD API): opens networks: the network IO of a
 * network over a connection, its analyst, and the configuration manager.
 */
package oracle.spatial.network.lod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.network.lod.config.LODConfig;

public class LODNetworkManager {

    private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

    public static ConfigManager getConfigManager() {
        return CONFIG_MANAGER;
    }

    /**
     * The IO of the network that the metadata row of networkName describes, configured by config
     * (null: the configuration manager's configuration of lodNetworkName).
     */
    public static CachedNetworkIO getCachedNetworkIO(Connection connection, String lodNetworkName, String networkName,
            LODConfig config) throws LODNetworkException {
        String sql = "SELECT node_table_name, link_table_name, partition_blob_table_name FROM network_metadata WHERE network = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, networkName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new LODNetworkException("network " + networkName + " not found");
                }
                NetworkMetadata metadata = new NetworkMetadata(networkName, rs.getString(1), rs.getString(2), rs.getString(3));
                LODConfig cfg = config != null ? config : CONFIG_MANAGER.getConfig(lodNetworkName);
                return new CachedNetworkIO(connection, metadata, cfg.getNetworkIOConfig().getCachingPolicies());
            }
        } catch (SQLException e) {
            throw new LODNetworkException(e);
        }
    }

    public static NetworkAnalyst getNetworkAnalyst(CachedNetworkIO io) {
        return new NetworkAnalyst(io);
    }
}
