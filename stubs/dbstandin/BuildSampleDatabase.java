/*
 * The database's part of the data build, for the database stand-in: loads the router schema and
 * the sample network into the database that router.db.url names, runs the data-build procedures
 * on the default connection as the database would, commits, and gives their output tables the
 * names their readers use. With "dump" it also runs the diagnostic procedures into the log.
 *
 * Arguments: log file [dump]
 */
package dbstandin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.spatial.router.partitioning.ElocationPartition;

public final class BuildSampleDatabase {

    private BuildSampleDatabase() {
    }

    public static void main(String[] args) throws Exception {
        String log = args.length > 0 ? args[0] : "build.log";
        File parent = new File(log).getAbsoluteFile().getParentFile();
        parent.mkdirs();
        build(log);
        if (args.length > 1 && args[1].equals("dump")) {
            dump(log);
        }
        System.out.println("Sample network built in " + Database.url() + "; log: " + log);
    }

    /** Builds the sample database from scratch. */
    public static void build(String log) throws SQLException, IOException {
        Connection conn = DriverManager.getConnection("jdbc:default:connection:");
        try (Statement statement = conn.createStatement()) {
            // DROP ALL OBJECTS is H2's own command, with no Oracle counterpart; it also removes
            // what Database.install added, which is why install runs again next.
            statement.execute("DROP ALL OBJECTS");
            Database.install(conn);
            load(conn, "router_schema.sql");
            load(conn, "sample_network.sql");
            conn.commit();
            ElocationPartition.partition_router(log, "BASICFILE");
            ElocationPartition.create_trucking_data(log);
            ElocationPartition.create_turn_restriction_data(log);
            conn.commit();
            statement.execute("ALTER TABLE new_partition RENAME TO partition");
            statement.execute("ALTER TABLE new_trucking_data RENAME TO router_trucking_data");
            statement.execute("ALTER TABLE new_turn_restriction_data RENAME TO router_turn_restriction_data");
        }
    }

    /** Runs the diagnostic procedures over all partitions into the log. */
    public static void dump(String log) {
        ElocationPartition.validate_logfile(log, "SAMPLE");
        ElocationPartition.dumpPartition(log, 0, 2, true, false);
        ElocationPartition.validatePartition(log, 0, 2, true, false);
        ElocationPartition.dumpTruckingData(log, 0, 2, false);
        ElocationPartition.dumpTurnRestrictionData(log, 0, 2, true);
    }

    /** Runs the statements of a SQL resource, each ended by a semicolon at the end of a line. */
    public static void load(Connection conn, String resource) throws SQLException, IOException {
        String text;
        try (InputStream in = BuildSampleDatabase.class.getClassLoader().getResourceAsStream(resource)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement statement = conn.createStatement()) {
            for (String sql : text.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        }
    }
}
