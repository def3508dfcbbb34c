/*
 * Stand-in for the network data model library (LOD API): the user data IO of a network kept in database tables, on a data source. The network metadata of this stand-in names no user data columns, so this class itself reads nothing: it marks its category loaded; subclasses read their own tables.
 */
package oracle.spatial.network.lod;

import java.sql.Connection;

import oracle.spatial.network.ds.DbConnection;
import oracle.spatial.network.ds.DbDataSource;

public class LODUserDataIOSDO implements LODUserDataIO {

    private DbDataSource dataSource;
    private int categoryId;

    public LODUserDataIOSDO() {
    }

    public LODUserDataIOSDO(Connection connection, NetworkMetadata metadata, int categoryId) {
        this(new DbDataSource(connection), metadata, categoryId);
    }

    public LODUserDataIOSDO(DbDataSource dataSource, NetworkMetadata metadata, int categoryId) {
        this.dataSource = dataSource;
        this.categoryId = categoryId;
    }

    public void readUserData(LogicalPartition partition) throws LODNetworkException {
        partition.addUserDataCategory(categoryId);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public DbDataSource getDataSource() {
        return dataSource;
    }

    protected static void closeConnection(DbConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }
}
