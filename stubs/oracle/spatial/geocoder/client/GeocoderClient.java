/*
 * Stand-in for the geocoder: the client call that geocodes address text, and the geocoder server
 * behind it, which is not rebuilt. It finds the longest road name of the network (EDGE.NAME) that
 * the address contains and answers that road's first edge, at its middle, with the point there;
 * an address naming no road cannot be geocoded.
 */
package oracle.spatial.geocoder.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

public class GeocoderClient {

    private static final String MATCH = "SELECT e.edge_id, SDO_NET.GET_PT(m.network, e.edge_id, 0.5)"
            + " FROM edge e, network_metadata m WHERE m.link_table_name = 'EDGE' AND e.name IS NOT NULL"
            + " AND INSTR(UPPER(?), UPPER(e.name)) > 0 ORDER BY LENGTH(e.name) DESC, ABS(e.edge_id), e.edge_id DESC";

    private final DataSource dataSource;

    /** A geocoder over the network database of the data source. */
    public GeocoderClient(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** The address geocoded, or null when it cannot be. */
    public GeocoderAddress geocode(String address, String country) throws SQLException {
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(MATCH)) {
            ps.setString(1, address);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                GeocoderAddress result = new GeocoderAddress();
                result.setEdgeId(rs.getLong(1));
                result.setPercent(0.5);
                result.setCoordinates(JGeometry.load((STRUCT) rs.getObject(2)).getPoint());
                result.setCountry(country);
                return result;
            }
        }
    }
}
