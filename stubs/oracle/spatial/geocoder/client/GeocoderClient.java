/*
 * Stand-in for the geocoder: the client calls that geocode address text or a point, and the
 * geocoder server behind them, which is not rebuilt. For an address it finds the longest road name
 * of the network (EDGE.NAME) that the address contains and answers that road's first edge, at its
 * middle, with the point there; an address naming no road cannot be geocoded. A point goes to its
 * nearest edge (SDO_NN), at the position, on the side and at the point of its projection there.
 */
package oracle.spatial.geocoder.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import dbstandin.Functions;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

public class GeocoderClient {

    private static final String MATCH = "SELECT e.edge_id, SDO_NET.GET_PT(m.network, e.edge_id, 0.5)"
            + " FROM edge e, network_metadata m WHERE m.link_table_name = 'EDGE' AND e.name IS NOT NULL"
            + " AND INSTR(UPPER(?), UPPER(e.name)) > 0 ORDER BY LENGTH(e.name) DESC, ABS(e.edge_id), e.edge_id DESC";

    private static final String NEAREST = "SELECT edge_id, geometry FROM Edge E WHERE sdo_nn(E.GEOMETRY,"
            + " sdo_geometry(2001, 8307, sdo_point_type(?, ?, NULL), NULL, NULL), 'sdo_num_res=1')='TRUE'";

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

    /** The point geocoded onto its nearest edge, or null when the network has no edge. */
    public GeocoderAddress reverseGeocode(double longitude, double latitude, String country) throws SQLException {
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(NEAREST)) {
            ps.setDouble(1, longitude);
            ps.setDouble(2, latitude);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                long edgeId = rs.getLong(1);
                double[] projection = Functions.project((STRUCT) rs.getObject(2), longitude, latitude);
                // the answer is on the positive edge; the negative edge runs the other way
                GeocoderAddress result = new GeocoderAddress();
                result.setEdgeId(Math.abs(edgeId));
                result.setPercent(edgeId > 0 ? projection[1] : 1 - projection[1]);
                result.setSide((projection[2] > 0) == (edgeId > 0) ? 'L' : 'R');
                result.setCoordinates(new double[] {projection[3], projection[4]});
                result.setCountry(country);
                return result;
            }
        }
    }
}
