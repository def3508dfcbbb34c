package oracle.spatial.router;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.plus.jndi.Resource;

import dbstandin.BuildSampleDatabase;
import dbstandin.StandInDataSource;
import oracle.spatial.router.server.RouteServerImplementation;

/** The sample database, built once per test run as the example builds it. */
public final class SampleNetwork {

    public static final String LOG = "target/test-db/build.log";

    /** The JNDI name of the data source, as web.xml gives it. */
    public static final String DATA_SOURCE = "jdbc/RouterDS";

    /**
     * Guarded by the class lock of build and routeServer, so the database is built only once even
     * when several tests start together.
     */
    private static boolean built;
    private static RouteServerImplementation server;

    /** The route server as the start builds it for the sample network. */
    public static synchronized RouteServerImplementation routeServer() throws Exception {
        if (server == null) {
            // The database must exist before a server is built over it.
            build();
            // bound in the container's naming, as jetty-env.xml binds it for the web application
            new Resource(DATA_SOURCE, new StandInDataSource());
            // Built once and shared by every caller, so any state a test changes in it carries
            // over to later tests.
            server = new RouteServerImplementation(null, null, null, "SAMPLE", DATA_SOURCE, 0, 0, (short) 30, 2, 2.0f, 10f,
                    'R', "english", "geodetic", "partition");
        }
        return server;
    }

    private SampleNetwork() {
    }

    public static synchronized void build() throws Exception {
        if (!built) {
            // The log's directory must exist before the build writes into it.
            new File(LOG).getParentFile().mkdirs();
            BuildSampleDatabase.build(LOG);
            built = true;
        }
    }

    /** The database's default connection, as the procedures see it. */
    public static Connection connection() throws Exception {
        return DriverManager.getConnection("jdbc:default:connection:");
    }

    public static void execute(String sql) throws Exception {
        try (Statement statement = connection().createStatement()) {
            statement.execute(sql);
        }
    }

    /** The BLOB of column in the row of table for a partition, as a stream. */
    public static DataInputStream blob(String table, String column, int partition) throws Exception {
        try (Statement statement = connection().createStatement();
                ResultSet rs = statement.executeQuery("SELECT " + column + " FROM " + table + " WHERE partition_id = " + partition)) {
            rs.next();
            return new DataInputStream(rs.getBlob(1).getBinaryStream());
        }
    }

    /** The log file's text, which each procedure appends to. */
    public static String readLog(String file) throws Exception {
        // Decoded with the platform's default charset.
        return new String(Files.readAllBytes(new File(file).toPath()));
    }
}
