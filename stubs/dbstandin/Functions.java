/*
 * Part of the database stand-in: the functions and object types of the vendor database that H2
 * lacks, installed into H2 as Java function aliases by Database.
 */
package dbstandin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.STRUCT;

public final class Functions {

    private Functions() {
    }

    /** EMPTY_BLOB(): a LOB of no bytes. */
    public static byte[] emptyBlob() {
        return new byte[0];
    }

    /** DBMS_LOB.GETLENGTH(lob): its length in bytes. */
    public static Long lobLength(byte[] lob) {
        return lob == null ? null : Long.valueOf(lob.length);
    }

    /** MDSYS.NUM_ARRAY(...), SDO_ELEM_INFO_ARRAY(...), SDO_ORDINATE_ARRAY(...): a number array. */
    public static BigDecimal[] numArray(BigDecimal... values) {
        return values;
    }

    /** SDO_POINT_TYPE(x, y, z). */
    public static STRUCT pointType(BigDecimal x, BigDecimal y, BigDecimal z) {
        return new STRUCT(new Object[] {x, y, z});
    }

    /** SDO_GEOMETRY(gtype, srid, point, elem_info, ordinates). */
    public static STRUCT geometry(BigDecimal gtype, BigDecimal srid, STRUCT point, BigDecimal[] elemInfo,
            BigDecimal[] ordinates) {
        return new STRUCT(new Object[] {gtype, srid, point, elemInfo, ordinates});
    }

    /**
     * SDO_NET.GET_PT(network, link, percentage): the point at that fraction of the length of the
     * link's geometry, from the link table that the network's metadata row names.
     */
    public static STRUCT getPt(Connection conn, String network, long link, double percentage) throws SQLException {
        String table;
        try (PreparedStatement ps = conn.prepareStatement("SELECT link_table_name FROM network_metadata WHERE network = ?")) {
            ps.setString(1, network);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("network " + network + " not found");
                }
                table = rs.getString(1);
            }
        }
        STRUCT line;
        try (PreparedStatement ps = conn.prepareStatement("SELECT geometry FROM " + table + " WHERE edge_id = ?")) {
            ps.setLong(1, link);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                line = (STRUCT) rs.getObject(1);
            }
        }
        double[] xy = ordinates(line);
        double length = 0;
        for (int i = 2; i < xy.length; i += 2) {
            length += Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
        }
        double remaining = percentage * length;
        int i = 2;
        for (; i < xy.length - 2; i += 2) {
            double piece = Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
            if (remaining <= piece) {
                break;
            }
            remaining -= piece;
        }
        double piece = Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
        double f = piece == 0 ? 0 : Math.min(1, remaining / piece);
        BigDecimal x = BigDecimal.valueOf(xy[i - 2] + f * (xy[i] - xy[i - 2]));
        BigDecimal y = BigDecimal.valueOf(xy[i - 1] + f * (xy[i + 1] - xy[i - 1]));
        Object[] attributes = line.getAttributes();
        return geometry(BigDecimal.valueOf(2001), (BigDecimal) attributes[1], pointType(x, y, null), null, null);
    }

    /**
     * The distance in metres from a point geometry to the nearest point of a geometry, on a plane
     * tangent at the point; what the nearest neighbour search SDO_NN orders by.
     */
    public static double nnDistance(STRUCT geometry, STRUCT point) {
        Object[] xyz = ((STRUCT) point.getAttributes()[2]).getAttributes();
        return project(geometry, ((BigDecimal) xyz[0]).doubleValue(), ((BigDecimal) xyz[1]).doubleValue())[0];
    }

    /**
     * The projection of a point onto the nearest point of a line geometry, on a plane tangent at
     * the point: {distance in metres, fraction of the line's length from its start, side (1 when
     * the point lies left of the line's direction, else -1), longitude, latitude}.
     */
    public static double[] project(STRUCT geometry, double px, double py) {
        double scale = Math.cos(Math.toRadians(py));
        double[] xy = ordinates(geometry);
        double[] best = {Double.POSITIVE_INFINITY, 0, -1, xy[0], xy[1]};
        double length = 0;
        for (int i = 0; i + 1 < xy.length; i += 2) {
            double ax = (xy[i] - px) * scale;
            double ay = xy[i + 1] - py;
            double bx = i + 3 < xy.length ? (xy[i + 2] - px) * scale : ax;
            double by = i + 3 < xy.length ? xy[i + 3] - py : ay;
            double dx = bx - ax;
            double dy = by - ay;
            double lengthSquared = dx * dx + dy * dy;
            double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
            double distance = Math.toRadians(Math.hypot(ax + t * dx, ay + t * dy)) * 6371000;
            if (distance < best[0]) {
                best = new double[] {distance, length + t * Math.sqrt(lengthSquared), dy * ax - dx * ay > 0 ? 1 : -1,
                    px + (ax + t * dx) / scale, py + ay + t * dy};
            }
            length += Math.sqrt(lengthSquared);
        }
        best[1] = length == 0 ? 0 : best[1] / length;
        return best;
    }

    /** The ordinates of a geometry: its point's, or its ordinate array. */
    private static double[] ordinates(STRUCT geometry) {
        Object[] attributes = geometry.getAttributes();
        Object[] values = attributes[4] != null ? (Object[]) attributes[4] : ((STRUCT) attributes[2]).getAttributes();
        double[] ordinates = new double[attributes[4] != null ? values.length : 2];
        for (int i = 0; i < ordinates.length; i++) {
            ordinates[i] = ((BigDecimal) values[i]).doubleValue();
        }
        return ordinates;
    }
}
