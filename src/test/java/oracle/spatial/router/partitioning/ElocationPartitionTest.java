/*
 * Checks what the partitioning procedures have written into the sample database: the counts per
 * partition, the byte layout of the subnetwork, trucking and turn restriction BLOBs, and the data
 * version row. It also runs the dump and validation procedures and checks their failure paths. The
 * BLOBs are read back field by field with DataInputStream, so each test's reads must follow the
 * writer's field order and widths exactly. The database is built once and shared with other test
 * classes through SampleNetwork, so every test that changes a table or a row puts it back in
 * finally.
 */
package oracle.spatial.router.partitioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.spatial.router.SampleNetwork;
import oracle.spatial.router.util.RouterVersion;

class ElocationPartitionTest {

    /**
     * Log of the procedures this class calls directly, kept apart from SampleNetwork's build log.
     */
    private static final String LOG = "target/test-db/diagnostics.log";

    @BeforeAll
    static void build() throws Exception {
        SampleNetwork.build();
        // Deleted before the tests so that readLog finds only messages written during this class's
        // run.
        new File(LOG).delete();
    }

    /** Skips a node record of a partition BLOB and returns its highway flag. */
    private static boolean skipNode(DataInputStream in) throws Exception {
        // Node record as read here: long id, float x, float y, boolean highway flag, an int, then
        // two lists, each an int count followed by that many 8-byte ids. Node 1, for example, has
        // counts 1 and 1, holding ids 1 and -1.
        in.readLong();
        in.readFloat();
        in.readFloat();
        boolean highway = in.readBoolean();
        in.readInt();
        in.skipBytes(8 * in.readInt());
        in.skipBytes(8 * in.readInt());
        return highway;
    }

    @Test
    void partitionRouterWritesTheBlobLayoutOfEachPartition() throws Exception {
        try (Statement statement = SampleNetwork.connection().createStatement();
                ResultSet rs = statement.executeQuery("SELECT partition_id, num_nodes, num_non_boundary_edges,"
                        + " num_outgoing_boundary_edges, num_incoming_boundary_edges FROM partition ORDER BY partition_id")) {
            // Columns per row: partition id, nodes, non-boundary edges, outgoing and incoming
            // boundary edges; partition 0 has no boundary edges at all.
            int[][] expected = {{0, 23, 44, 0, 0}, {1, 24, 64, 4, 4}, {2, 18, 45, 4, 4}};
            for (int[] row : expected) {
                assertTrue(rs.next());
                for (int i = 0; i < row.length; i++) {
                    assertEquals(row[i], rs.getInt(i + 1));
                }
            }
            assertFalse(rs.next());
        }

        // The BLOB opens with the partition id and then its node count, 24 as in the partition
        // table.
        DataInputStream in = SampleNetwork.blob("partition", "subnetwork", 1);
        assertEquals(1, in.readInt());
        assertEquals(24, in.readInt());
        // node 1: I-90 at -71.09, 42.30, a highway node with one edge out and one in
        assertEquals(1L, in.readLong());
        assertEquals(-71.09f, in.readFloat());
        assertEquals(42.30f, in.readFloat());
        assertTrue(in.readBoolean());
        assertEquals(1, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(1L, in.readLong());
        assertEquals(1, in.readInt());
        assertEquals(-1L, in.readLong());
        int highwayNodes = 1;
        // Node 1 has already been read, so the remaining 23 are skipped while their highway flags
        // are counted: 15 of the 24 nodes are highway nodes.
        for (int i = 1; i < 24; i++) {
            highwayNodes += skipNode(in) ? 1 : 0;
        }
        assertEquals(15, highwayNodes);
        // After the nodes come three counts, 64, 4 and 4, the same as partition 1's row in the
        // partition table.
        assertEquals(64, in.readInt());
        assertEquals(4, in.readInt());
        assertEquals(4, in.readInt());
        // the internal edges carry the edges they may not turn into: only 1st St (25) into ROUTE 1 (19)
        List<Long> restricted = new ArrayList<Long>();
        // Each internal edge is a long id, 24 bytes skipped here (16 bytes, a float and two
        // shorts), then an int count of the ids it may not turn into, each read as a long.
        for (int i = 0; i < 64; i++) {
            long edge = in.readLong();
            in.skipBytes(16 + 4 + 2 + 2);
            int turns = in.readInt();
            for (int j = 0; j < turns; j++) {
                restricted.add(edge);
                // Every such entry is ROUTE 1 (19), so any other turn entry fails here.
                assertEquals(19L, in.readLong());
            }
        }
        assertEquals(List.of(25L), restricted);
        // an outbound edge records the partition of its end node
        in.skipBytes(24);
        assertEquals(2, in.readInt());
    }

    @Test
    void partitionZeroHoldsTheHighwayNetworkWithEmptyBoundarySections() throws Exception {
        // Partition 0 starts with id 0 and 23 nodes, and every one of them must have the highway
        // flag set.
        DataInputStream in = SampleNetwork.blob("partition", "subnetwork", 0);
        assertEquals(0, in.readInt());
        assertEquals(23, in.readInt());
        for (int i = 0; i < 23; i++) {
            assertTrue(skipNode(in));
        }
        assertEquals(44, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(0, in.readInt());
        // Same edge layout as in partition 1; here the second short is never above 2 and no edge
        // has turn entries.
        for (int i = 0; i < 44; i++) {
            in.skipBytes(24);
            in.readFloat();
            in.readShort();
            assertTrue(in.readShort() <= 2);
            assertEquals(0, in.readInt());
        }
        // Both boundary sections are empty counts, and the read of -1 shows nothing follows them
        // in the stream.
        assertEquals(0, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(-1, in.read());
    }

    @Test
    void partitionRouterRecordsTheDataVersion() throws Exception {
        try (Statement statement = SampleNetwork.connection().createStatement();
                ResultSet rs = statement.executeQuery("SELECT data_version FROM sdo_router_data_version")) {
            assertTrue(rs.next());
            // Exactly one version row, equal to the router version the code reports.
            assertEquals(RouterVersion.getRouterVersion(), rs.getString(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void truckingDataHoldsEachRestrictedEdgeInItsPartition() throws Exception {
        // Partition 2's trucking BLOB: id 2, one edge, -26, with one restriction of type 10 (the
        // dump shows it as a Physical Height Restriction), then an int 1 and the height 3.5, then
        // end of stream.
        DataInputStream in = SampleNetwork.blob("router_trucking_data", "trucking_data", 2);
        assertEquals(2, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(-26L, in.readLong());
        assertEquals(1, in.readInt());
        assertEquals(10, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(3.5f, in.readFloat());
        assertEquals(-1, in.read());
    }

    @Test
    void turnRestrictionDataStartsPartitionZeroWithTheDataVersion() throws Exception {
        // Only this BLOB's leading version is checked: an int length, then one readChar of two
        // bytes for each character.
        DataInputStream in = SampleNetwork.blob("router_turn_restriction_data", "turn_restriction_data", 0);
        String version = RouterVersion.getRouterVersion();
        assertEquals(version.length(), in.readInt());
        for (char c : version.toCharArray()) {
            assertEquals(c, in.readChar());
        }
        // After the version come the ints 0 and 1, then edge 19 with one restriction: a short 7,
        // an int 0, the applies-to short 1023, and a sub-path of one edge, 25.
        assertEquals(0, in.readInt());
        assertEquals(1, in.readInt());
        // ROUTE 1 northbound may not be entered from 1st St eastbound: hard, all vehicles
        assertEquals(19L, in.readLong());
        assertEquals(1, in.readInt());
        assertEquals(7, in.readShort());
        assertEquals(0, in.readInt());
        assertEquals(1023, in.readShort());
        assertEquals(1, in.readInt());
        assertEquals(25L, in.readLong());
    }

    @Test
    void aStrandShorterThanItsMaximumSequenceIsSoft() throws Exception {
        // Raising the maximum sequence to 2 makes the one-link strand shorter than its maximum.
        SampleNetwork.execute("UPDATE router_max_seq SET max_seq_num = 2");
        try {
            // The rebuild writes into new_turn_restriction_data, which finally drops after
            // restoring the maximum to 1.
            ElocationPartition.create_turn_restriction_data(LOG);
            DataInputStream in = SampleNetwork.blob("new_turn_restriction_data", "turn_restriction_data", 1);
            // Skips the same int, int, long and int that come before the short 7 of partition 0's
            // restriction, which here reads 0.
            in.skipBytes(4 + 4 + 8 + 4);
            assertEquals(0, in.readShort());
        } finally {
            SampleNetwork.execute("UPDATE router_max_seq SET max_seq_num = 1");
            SampleNetwork.execute("DROP TABLE new_turn_restriction_data");
        }
    }

    @Test
    void aMissingInputTableStopsTheBuild() throws Exception {
        // Hiding the trucking input under another name; finally renames it back whether or not the
        // build fails.
        SampleNetwork.execute("ALTER TABLE partitioned_router_transport RENAME TO transport_saved");
        try {
            // The build logs its message to LOG and then throws an Error.
            assertThrows(Error.class, () -> ElocationPartition.create_trucking_data(LOG));
            assertTrue(SampleNetwork.readLog(LOG).contains("Partitioned truck data not found"));
        } finally {
            SampleNetwork.execute("ALTER TABLE transport_saved RENAME TO partitioned_router_transport");
        }
    }

    @Test
    void dumpsShowTheSampleNodesEdgesAndRestrictions() throws Exception {
        // Each procedure appends to the same LOG, so the checks below find text from all five.
        ElocationPartition.validate_logfile(LOG, "SAMPLE");
        ElocationPartition.dumpPartition(LOG, 0, 2, true, false);
        ElocationPartition.validatePartition(LOG, 0, 2, true, false);
        ElocationPartition.dumpTruckingData(LOG, 0, 2, false);
        ElocationPartition.dumpTurnRestrictionData(LOG, 0, 2, true);
        String log = SampleNetwork.readLog(LOG);
        assertTrue(log.contains("Java logging OK (SAMPLE)"));
        assertTrue(log.contains("Partition ID/Node ID/X/Y/Highway: 1/1/-71.09/42.3/true"));
        assertTrue(log.contains("Node ID/X/Y/Highway: 24/-71.08/42.31/false"));
        assertTrue(log.contains("Turn Restrictions(1): 19"));
        // Partition 2 holds 45 internal edges, as in its partition table row.
        assertTrue(log.contains("BLOB information for 45 internal edges: OK"));
        assertTrue(log.contains("Partition validation complete"));
        assertTrue(log.contains("edge id -26 has 1 truck restrictions\n      Main Type(10): Physical Height Restriction"));
        assertTrue(log.contains("AppliesTo(1023): All Vehicles\n      Subpath(1): 25"));
    }

    @Test
    void validationReportsACorruptedBlob() throws Exception {
        byte[] original;
        try (Statement statement = SampleNetwork.connection().createStatement();
                ResultSet rs = statement.executeQuery("SELECT subnetwork FROM partition WHERE partition_id = 2")) {
            rs.next();
            original = rs.getBytes(1);
        }
        // The BLOB is changed in a copy so that the original bytes can be written back in finally.
        byte[] corrupted = original.clone();
        // Byte 3 is the low byte of the big-endian partition id, so the id 2 at the head of the
        // BLOB now reads as 7 and validation reports a mismatch.
        corrupted[3] = 7;
        String update = "UPDATE partition SET subnetwork = ? WHERE partition_id = 2";
        try (PreparedStatement ps = SampleNetwork.connection().prepareStatement(update)) {
            ps.setBytes(1, corrupted);
            ps.executeUpdate();
            assertThrows(Error.class, () -> ElocationPartition.validatePartition(LOG, 2, 2, false, false));
            assertTrue(SampleNetwork.readLog(LOG).contains("Blob validation failed in partition 2, partition ID mismatch"));
        } finally {
            // Writes the original bytes back so that later tests read an intact partition 2.
            try (PreparedStatement ps = SampleNetwork.connection().prepareStatement(update)) {
                ps.setBytes(1, original);
                ps.executeUpdate();
            }
        }
    }
}
