package oracle.spatial.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.STRUCT;

/**
 * JDBC helpers of the spatial components.
 */
public class JDBCUtil {

    /** The object value (a geometry, say) of a column as the driver's STRUCT; null for SQL NULL. */
    public static STRUCT getOracleSTRUCT(ResultSet rs, int column) throws SQLException {
        // A value of any other type throws ClassCastException; SQL NULL casts to null.
        return (STRUCT) rs.getObject(column);
    }
}
