/*
 * Stand-in for the network data model library (LOD API): a connection of a DbDataSource; closing
 * it closes the database connection.
 */
package oracle.spatial.network.ds;

import java.sql.Connection;
import java.sql.SQLException;

public class DbConnection {

    private final Connection connection;

    DbConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getUnwrappedConnection() {
        return connection;
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
