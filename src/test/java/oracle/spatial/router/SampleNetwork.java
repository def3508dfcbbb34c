package oracle.spatial.router;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import dbstandin.BuildSampleDatabase;

/** The sample database, built once per test run as the example builds it. */
public final class SampleNetwork {

    public static final String LOG = "target/test-db/build.log";

    private static boolean built;

    private SampleNetwork() {
    }

    public static synchronized void build() throws Exception {
        if (!built) {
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
        return new String(Files.readAllBytes(new File(file).toPath()));
    }
}
