/*
 * Part of the database stand-in: the JDBC driver of the database's own default connection
 * (jdbc:default:connection:), which procedures running inside the database use. All of them
 * share one session of the database that router.db.url names; closing it leaves it open.
 */
package dbstandin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class DefaultConnectionDriver implements Driver {

    private static final Map<String, Connection> SESSIONS = new HashMap<String, Connection>();

    static {
        try {
            DriverManager.registerDriver(new DefaultConnectionDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:default:connection");
    }

    @Override
    public synchronized Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String database = Database.url();
        Connection session = SESSIONS.get(database);
        if (session == null || session.isClosed()) {
            session = Database.connect(database, false);
            SESSIONS.put(database, session);
        }
        return session;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
