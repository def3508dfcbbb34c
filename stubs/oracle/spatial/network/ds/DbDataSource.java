/*
 * Stand-in for the network data model library (LOD API): a source of database connections for the
 * network library: here one connection, kept open (cached) for its users.
 */
package oracle.spatial.network.ds;

import java.sql.Connection;

public class DbDataSource {

    private final Connection connection;

    public DbDataSource(Connection connection) {
        this.connection = connection;
    }

    public DbConnection getConnection() {
        return new DbConnection(connection);
    }

    public boolean isConnectionCached() {
        return true;
    }
}
