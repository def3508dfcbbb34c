/*
 * Builds, checks and prints the binary network partitions that a router reads from database BLOB
 * columns, running inside an Oracle server session through the default JDBC connection.
 * partition_router records the data version. It then calls RecoverDBPartitionBlob in rounds that
 * turn each partition's node_part and edge_part rows into one BLOB row of new_partition, and
 * writes partition 0 from the super node and super edge tables. All writes go through the static
 * partitionWriter, so each partition must be opened, filled with nodes, then internal, outbound
 * and inbound edges, and closed before the next one starts. Other entry points build and dump
 * per-partition trucking and turn restriction BLOBs, and dumpPartition and validatePartition read
 * partition BLOBs back field by field. All logging goes to one static FileWriter, and
 * logErrorMessage throws an Error after logging, so any logged error ends the run.
 */
package oracle.spatial.router.partitioning;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.spatial.router.util.RouterVersion;
import oracle.sql.BLOB;

public class ElocationPartition {

    /**
     * Number of partition BLOBs RecoverDBPartitionBlob writes between commits; the counter
     * restarts after each commit, and one last commit after the loop covers the remainder.
     */
    private static final int COMMIT_COUNT = 20;
    /**
     * Edge type codes passed to partitionWriter.writeEdges; they decide which partition ID field
     * is written for each edge and whether a turn restriction list follows it.
     */
    private static final int NONBOUNDARY_EDGE = 0;
    private static final int BOUNDARY_OUT_EDGE = 1;
    private static final int BOUNDARY_IN_EDGE = 2;
    /**
     * Node IDs from the super node table, loaded by the first RecoverDBPartitionBlob call and kept
     * for later calls, so writePartitionNodes can flag highway nodes without querying again.
     */
    private static Set superNodes = null;

    //Offline Partition Variables
    private static boolean longID = true;
    /**
     * Shared log writer. Each public entry point opens it in append mode and closes it in its
     * finally block, and every logging helper writes to it, so those helpers need one of these
     * entry points to be running.
     */
    private static FileWriter logFile = null;
    /**
     * Batch size: node and edge rows are gathered into a Vector and handed to the writer each time
     * it holds this many, which bounds memory on large partitions.
     */
    private static int vectorMaxSize = 10000;

    /**
     * Column and LOB storage clause appended to CREATE TABLE by createPartitionTable;
     * partition_router sets it from the LOB option before any partition table is created.
     */
    private static String partition_schema;

    /**
     * Serializes one partition into the SUBNETWORK BLOB of a new row. Every field is static, so
     * the constructor resets shared state and the instance is only a handle; one partition can be
     * written at a time, in the order constructor, openPartition, writeNodes, writeEdges for
     * non-boundary, outbound and inbound edges, then closePartition.
     */
    private static class partitionWriter {

        private static int partitionID;
        /**
         * Counts for the partition being written, filled by the constructor, stored in the
         * partition row and the BLOB header by openPartition, and used by the write methods to
         * detect the end of each section.
         */
        private static int boundaryInEdgeCount;
        private static int boundaryOutEdgeCount;
        private static int internalEdgeCount;
        private static int nodeCount;
        /**
         * Running total of nodes or edges written in the current section; it returns to zero when
         * it reaches the section's expected count, which is how the write methods recognise the
         * first batch of the next section. Example: 25000 nodes in batches of 10000, 10000 and
         * 5000 give 10000, 20000, then 25000, which resets it to 0 before the edges.
         */
        private static int outputCount = 0;
        /**
         * Row locked by the SELECT ... FOR UPDATE in openPartition; it stays open until
         * closePartition while the BLOB is written through its stream.
         */
        private static ResultSet lockRow_rs = null;
        private static BLOB dbBlob = null;
        private static OutputStream bout = null;
        private static DataOutputStream dout = null;

        /**
         * Loads the four counts before anything is written, because openPartition stores them and
         * writeEdges compares against them. A zero count is reported through logErrorMessage,
         * which throws an Error, so a partition without nodes, internal edges, or boundary edges
         * in either direction stops the run.
         */
        public partitionWriter(Connection conn, int partitionID) {

            // Reset the shared static state left by the previous partition.
            outputCount = 0;
            lockRow_rs = null;
            dbBlob = null;
            bout = null;
            dout = null;
            partitionWriter.partitionID = partitionID;

            try {
                ResultSet rs = null;
                Statement stmt = conn.createStatement();

                // Positive IDs take their counts from node_part and edge_part, comparing
                // source_p_id and target_p_id with this partition to split internal, outgoing and
                // incoming edges.
                if (partitionWriter.partitionID > 0) {
                    //Partition Info
                    rs = stmt.executeQuery("SELECT COUNT(*) FROM node_part WHERE p_id=" + partitionWriter.partitionID);
                    if (rs.next()) {
                        nodeCount = rs.getInt(1);
                    }
                    rs = stmt.executeQuery("SELECT COUNT(*) FROM edge_part WHERE target_p_id=" + partitionWriter.partitionID + "AND source_p_id=" + partitionWriter.partitionID);
                    if (rs.next()) {
                        internalEdgeCount = rs.getInt(1);
                    }
                    rs = stmt.executeQuery("SELECT COUNT(*) FROM edge_part WHERE target_p_id!=" + partitionWriter.partitionID + "AND source_p_id=" + partitionWriter.partitionID);
                    if (rs.next()) {
                        boundaryOutEdgeCount = rs.getInt(1);
                    }
                    if (boundaryOutEdgeCount == 0) {
                        ElocationPartition.logErrorMessage("Partition " + partitionWriter.partitionID + " has no Outbound Edges");
                    }
                    rs = stmt.executeQuery("SELECT COUNT(*) FROM edge_part WHERE target_p_id=" + partitionWriter.partitionID + "AND source_p_id!=" + partitionWriter.partitionID);
                    if (rs.next()) {
                        boundaryInEdgeCount = rs.getInt(1);
                    }
                    if (boundaryInEdgeCount == 0) {
                        ElocationPartition.logErrorMessage("Partition " + partitionWriter.partitionID + " has no Inbound Edges");
                    }
                } else if (partitionWriter.partitionID == 0) {
                    //Super-Network Info
                    boundaryOutEdgeCount = 0;
                    // Partition 0 is the super network: it has no boundary edges, so both boundary
                    // counts are zero, and its node and edge counts come from the super node and
                    // super edge tables.
                    boundaryInEdgeCount = 0;
                    rs = stmt.executeQuery("SELECT COUNT(*) FROM super_node_ids");
                    if (rs.next()) {
                        nodeCount = rs.getInt(1);
                    }
                    rs = stmt.executeQuery("SELECT COUNT(*) FROM super_edge_ids");
                    if (rs.next()) {
                        internalEdgeCount = rs.getInt(1);
                    }
                } else {
                    ElocationPartition.logErrorMessage("Negative partition ID found.");
                }
                if (nodeCount == 0) {
                    ElocationPartition.logErrorMessage("Partition " + partitionWriter.partitionID + " has no Nodes");
                }
                if (internalEdgeCount == 0) {
                    ElocationPartition.logErrorMessage("Partition " + partitionWriter.partitionID + " has no Internal Edges");
                }
                // Only the last result set is closed explicitly; each new query on stmt already
                // closed the previous one, and stmt.close() releases the rest.
                if (rs != null) {
                    rs.close();
                }
                stmt.close();

            } catch (Exception e) {
                // Any SQL failure lands here, and logErrorMessage throws an Error, so the writer
                // is not used after a failed count query.
                ElocationPartition.logErrorMessage("Partition writer failed, " + e.getMessage());
            }
        }

        /**
         * Ends the partition begun by openPartition by releasing the locked row and closing the
         * BLOB streams. DataOutputStream keeps no buffer of its own, so every value has already
         * reached the BLOB stream before bout closes. The caller still has to commit for the row
         * to persist.
         */
        public static void closePartition() {

            try {
                lockRow_rs.close();
                bout.close();
                dout.close();

            } catch (Exception e) {
                ElocationPartition.logErrorMessage("Closing partition failed, " + e.getMessage());
            }
        }

        /**
         * Inserts the partition row with an EMPTY_BLOB() placeholder, selects it back FOR UPDATE
         * to get a writable BLOB locator, and opens a DataOutputStream on it. It then writes the
         * BLOB header, partition ID then node count, so writeNodes must be the next call. The
         * constructor must have run first, since every stored value comes from the shared counts.
         */
        public static void openPartition(Connection conn, String partitionTable) {

            String insertSql = "INSERT INTO " + partitionTable + " (PARTITION_ID, NUM_NODES, "
                    + "NUM_NON_BOUNDARY_EDGES, NUM_OUTGOING_BOUNDARY_EDGES, "
                    + "NUM_INCOMING_BOUNDARY_EDGES, SUBNETWORK) VALUES (?,?,?,?,?,EMPTY_BLOB())";
            // FOR UPDATE locks the new row and returns a locator that can be written until the
            // transaction ends, which is why callers switch auto-commit off before writing.
            String lockSql = "SELECT SUBNETWORK FROM " + " " + partitionTable + " WHERE PARTITION_ID = ? FOR UPDATE";
            ElocationPartition.logInfoMessage("Reading partition (" + partitionID + "): " + nodeCount + " nodes, " + internalEdgeCount + " non-boundary edges, " + boundaryOutEdgeCount + " boundary out edges, " + boundaryInEdgeCount + " boundary in edges");

            try {
                PreparedStatement ps = conn.prepareStatement(insertSql);
                ps.setInt(1, partitionID);
                ps.setInt(2, nodeCount);
                ps.setInt(3, internalEdgeCount);
                ps.setInt(4, boundaryOutEdgeCount);
                ps.setInt(5, boundaryInEdgeCount);
                ps.executeUpdate();
                ps.close();

                PreparedStatement lockStmt = conn.prepareStatement(lockSql);
                lockStmt.setInt(1, partitionID);
                lockRow_rs = lockStmt.executeQuery();
                // The row was just inserted on this connection, so next() finds it; the result set
                // stays open in lockRow_rs until closePartition.
                lockRow_rs.next();
                dbBlob = (BLOB) lockRow_rs.getBlob(1);
                lockStmt.close();
                bout = dbBlob.getBinaryOutputStream();
                dout = new DataOutputStream(bout);

                dout.writeInt(partitionID);
                dout.writeInt(nodeCount);
            } catch (Exception e) {
                ElocationPartition.logErrorMessage("Opening partition failed, " + e.getMessage());
            }
        }

        /**
         * Appends a single zero int to the BLOB; partition_router calls it twice after the super
         * edges of partition 0.
         */
        public static void writeEdges() {
            // Write Empty Edges for partition 0
            try {
                dout.writeInt(0);
            } catch (Exception e) {
                ElocationPartition.logErrorMessage("generating empty edge vector for partition " + partitionID + "," + e.getMessage());
            }
        }

        /**
         * Appends one batch of edges of one type and empties the Vector. Each type may arrive in
         * several batches, internal edges first, and the batches of a type must add up to that
         * type's count from the constructor so that outputCount is back at zero when the next type
         * starts.
         */
        public static void writeEdges(Vector edges, int edgeType) {

            int edgeCount;

            // edgeCount is the expected total for this type, used after the loop to reset
            // outputCount once the last batch is written.
            if (edgeType == NONBOUNDARY_EDGE) {
                edgeCount = internalEdgeCount;
            } else if (edgeType == BOUNDARY_OUT_EDGE) {
                edgeCount = boundaryOutEdgeCount;
            } else {
                edgeCount = boundaryInEdgeCount;
            }
            try {

                // First batch of a section. Only the non-boundary section writes the three edge
                // counts, so in the BLOB they sit between the last node record and the first
                // internal edge, which is where dumpPartition and validatePartition read them.
                if (outputCount == 0) {

                    if (edgeType == NONBOUNDARY_EDGE) {
                        dout.writeInt(internalEdgeCount);
                        dout.writeInt(boundaryOutEdgeCount);
                        dout.writeInt(boundaryInEdgeCount);

                        ElocationPartition.logInfoMessage("    generating internal edge information for " + edgeCount + " edges in partition " + partitionID);

                    } else if (edgeType == BOUNDARY_OUT_EDGE) {
                        ElocationPartition.logInfoMessage("    generating outbound edge information for " + edgeCount + " edges in partition " + partitionID);
                    } else if (edgeType == BOUNDARY_IN_EDGE) {
                        ElocationPartition.logInfoMessage("    generating inbound edge information for " + edgeCount + " edges in partition " + partitionID);
                    } else {
                        ElocationPartition.logErrorMessage("invalid edge type found in partition " + partitionID);
                    }
                }

                // Per-edge record: edge ID, start node ID and end node ID as longs, then for
                // boundary edges the partition ID of the node in the other partition, then length,
                // speed limit and functional class. Example: an outbound edge takes 24+4+4+2+2 =
                // 36 bytes, and an inbound edge with two turn restrictions takes 36+4+16 = 56
                // bytes.
                for (int i = 0; i < edges.size(); i++) {
                    ElocationEdge e = (ElocationEdge) edges.elementAt(i);
                    dout.writeLong(e.getEdgeID());
                    dout.writeLong(e.getStartNodeID());
                    dout.writeLong(e.getEndNodeID());

                    // start node pid only written for inbound edges
                    if (edgeType == BOUNDARY_IN_EDGE) {
                        dout.writeInt(e.getStartNodePID());
                    }

                    // end node pid only written for outbound edges
                    if (edgeType == BOUNDARY_OUT_EDGE) {
                        dout.writeInt(e.getEndNodePID());
                    }
                    dout.writeFloat(e.getLength());
                    dout.writeShort(e.getSpeedLimit());
                    dout.writeShort(e.getFuncClass());

                    //Turn Restrictions
                    if (edgeType != BOUNDARY_OUT_EDGE) {
                        long[] turnRestrictions = e.getTurnRestrictions();
                        if (turnRestrictions == null) {
                            dout.writeInt(0);
                        } else {
                            dout.writeInt(turnRestrictions.length);
                            for (int ii = 0; ii < turnRestrictions.length; ii++) {
                                dout.writeLong(turnRestrictions[ii]);
                            }
                        }
                    }

                }
                // When the running total reaches the expected count the section is complete and
                // outputCount returns to zero for the next section; batches that do not sum
                // exactly to the count leave it nonzero.
                outputCount += edges.size();
                if (outputCount == edgeCount) {
                    outputCount = 0;
                }

                // Emptying the Vector here lets callers reuse it for the next batch.
                edges.clear();
            } catch (Exception e) {
                ElocationPartition.logErrorMessage("generating edges for partition " + partitionID + "," + e.getMessage());
            }
        }

        /**
         * Appends a batch of node records after the header written by openPartition and empties
         * the Vector. Each record is ID, x, y, highway flag and partition ID, then the out edge
         * list and the in edge list, each preceded by its length, with 0 written for a null array.
         */
        public static void writeNodes(Vector nodes) {

            // outputCount is zero only on the first node batch, so the section message is logged
            // once per partition.
            if (outputCount == 0) {
                ElocationPartition.logInfoMessage("    generating node information for " + nodeCount + " nodes in partition " + partitionID);
            }

            try {
                for (int i = 0; i < nodes.size(); i++) {
                    ElocationNode n = (ElocationNode) nodes.elementAt(i);
                    dout.writeLong(n.getNodeID());
                    dout.writeFloat(n.getX());
                    dout.writeFloat(n.getY());
                    dout.writeBoolean(n.isHighwayNode());
                    // Written for every node; in partition 0 it holds the node's own partition,
                    // which dumpPartition prints and validatePartition range-checks there.
                    dout.writeInt(n.getPartitionID());

                    //Out Edge Info
                    long[] out_edges = n.getOutEdges();
                    if (out_edges == null) {
                        dout.writeInt(0);
                    } else {
                        dout.writeInt(out_edges.length);
                        //Out Edge Ids
                        for (int j = 0; j < out_edges.length; j++) {
                            dout.writeLong(out_edges[j]);
                        }
                    }
                    //In Edge Info
                    long[] in_edges = n.getInEdges();
                    if (in_edges == null) {
                        dout.writeInt(0);
                    } else {
                        dout.writeInt(in_edges.length);
                        //In Edge Ids
                        for (int j = 0; j < in_edges.length; j++) {
                            dout.writeLong(in_edges[j]);
                        }
                    }
                }

                outputCount += nodes.size();

                // Same reset as in writeEdges; the node batches must sum to nodeCount so that the
                // internal edge section starts at zero and writes the edge counts.
                if (outputCount == nodeCount) {
                    outputCount = 0;
                }

                nodes.clear();
            } catch (Exception e) {
                ElocationPartition.logErrorMessage("generating nodes for partition " + partitionID + "," + e.getMessage());
            }
        }

        /**
         * These instance getters read the shared static counts, so they reflect the most recently
         * constructed writer.
         */
        public int getBoundaryInEdgeCount() {
            return boundaryInEdgeCount;
        }

        public int getBoundaryOutEdgeCount() {
            return boundaryOutEdgeCount;
        }

        public int getInternalEdgeCount() {
            return internalEdgeCount;
        }

        public int getNodeCount() {
            return nodeCount;
        }

        public int getPartitionID() {
            return partitionID;
        }
    }

    /**
     * Writes a readable listing of partitions firstID through lastID from the partition table to
     * the log. It reads each BLOB in the exact order partitionWriter writes it, so any format
     * change must be mirrored here. Without verbose it logs only the stored counts, the stored
     * partition ID and the BLOB length; IDs with no row are skipped silently. noRestrictionLength
     * means the BLOB has no turn restriction counts, so none are read.
     */
    public static void dumpPartition(String logFileName, int firstID, int lastID, boolean verbose, boolean noRestrictionLength) {

        try {              // get network connection and set up SQL

            // The default connection is the database session the Java code is already running in,
            // so no URL details or credentials are needed.
            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();
            DataInputStream din;
            ResultSet rs = null;
            Blob blob;
            InputStream bin;
            int miscInt;

            // Opened in append mode so repeated runs add to the same log; the finally block closes
            // it.
            logFile = new FileWriter(logFileName, true);

            //Dump each partition presented
            for (int id = firstID; id <= lastID; id++) {

                // Reset for each partition. When noRestrictionLength is set it is never read from
                // the stream, so it stays 0 and no restriction IDs are consumed.
                int numTurnRestrictions = 0;

                // The four column counts are printed as stored in the row; the BLOB's own counts
                // are read separately below.
                rs = stmt.executeQuery("SELECT num_nodes, num_non_boundary_edges, num_outgoing_boundary_edges, num_incoming_boundary_edges, subnetwork FROM partition WHERE partition_id = " + id);

                if (rs.next()) {
                    //BLOB Info
                    blob = rs.getBlob(5);
                    int blob_length = (int) blob.length();
                    bin = blob.getBinaryStream();
                    din = new DataInputStream(bin);

                    logInfoMessage("Starting dump of partition " + id);
                    logMessage("  Number of Nodes: " + rs.getInt(1), false);
                    logMessage("  Number of Nonboundary Edges: " + rs.getInt(2), false);
                    logMessage("  Number of Outgoing Boundary Edges: " + rs.getInt(3), false);
                    logMessage("  Number of Incoming Boundary Edges: " + rs.getInt(4), false);

                    // Header written by openPartition: partition ID, then node count.
                    miscInt = din.readInt(); //Partition ID
                    int nodeCount = din.readInt();

                    logMessage("  Stored Partition ID: " + miscInt, false);
                    logMessage("  Blob Length: " + blob_length + "\n", false);

                    if (verbose) {
                        long miscLong = 0L;

                        //NODE INFO
                        logMessage("  Node information for partition " + id + ":", false);
                        // Node records, in the order writeNodes writes them.
                        for (int ii = 1; ii <= nodeCount; ii++) {
                            StringBuffer out_edgeIDs = new StringBuffer("    Out Edges(");
                            StringBuffer in_edgeIDs = new StringBuffer("    In Edges(");

                            // readLongID reads 8 bytes while longID is true, the width writeNodes
                            // uses for every ID.
                            miscLong = readLongID(din);

                            float miscX = din.readFloat(); //Node x
                            float miscY = din.readFloat(); //Node y
                            boolean miscBool = din.readBoolean(); //Highway node
                            int miscInt2 = din.readInt();  //Partition ID
                            int numEdges = din.readInt();  //Out Edges
                            out_edgeIDs.append(numEdges + "): ");
                            for (int iii = 0; iii < numEdges; iii++) {
                                if (iii > 0) {
                                    out_edgeIDs.append(", ");
                                }
                                out_edgeIDs.append(readLongID(din));
                            }
                            numEdges = din.readInt();  //In Edges
                            in_edgeIDs.append(numEdges + "): ");
                            for (int iii = 0; iii < numEdges; iii++) {
                                if (iii > 0) {
                                    in_edgeIDs.append(", ");
                                }
                                in_edgeIDs.append(readLongID(din));
                            }

                            // The per-node partition ID is printed only for partition 0, where
                            // nodes come from many partitions.
                            if (id != 0) {
                                logMessage("    Node ID/X/Y/Highway: " + miscLong + "/" + miscX + "/" + miscY + "/" + miscBool, false);
                            } else {
                                logMessage("    Partition ID/Node ID/X/Y/Highway: " + miscInt2 + "/" + miscLong + "/" + miscX + "/" + miscY + "/" + miscBool, false);
                            }
                            logMessage(in_edgeIDs.toString(), false);
                            logMessage(out_edgeIDs.toString(), false);
                            logMessage("    *******************************", false);
                        }
                        // The three edge counts written by the first non-boundary batch follow the
                        // last node record.
                        int numInternals = din.readInt();
                        int numOutbounds = din.readInt();
                        int numInbounds = din.readInt();


                        //EDGE INFO
                        logMessage("  Edge information for partition " + id + ":", false);
                        logMessage("  Internal Edges(" + numInternals + "):", false);
                        for (int ii = 0; ii < numInternals; ii++) {
                            miscLong = readLongID(din);

                            // Java evaluates the operands of + left to right, so the two
                            // readLongID calls consume the start node and then the end node in
                            // stream order, matching the writer.
                            logMessage("    Edge ID/Start Node ID/End Node ID: " + miscLong + "/" + readLongID(din) + "/" + readLongID(din), false);
                            // The three reads also run left to right: length as a float, speed
                            // limit and functional class as shorts.
                            logMessage("    Length/Speed Limit/Function Class: " + din.readFloat() + "/" + din.readShort() + "/" + din.readShort(), false);
                            if (!noRestrictionLength) {
                                numTurnRestrictions = din.readInt();
                            }
                            if (numTurnRestrictions > 0) {
                                StringBuffer text = new StringBuffer("    Turn Restrictions(" + numTurnRestrictions + "): ");
                                for (int iii = 0; iii < numTurnRestrictions; iii++) {
                                    if (iii > 0) {
                                        text.append(", ");
                                    }
                                    text.append(readLongID(din));
                                }
                                logMessage(text.toString(), false);
                            }
                            logMessage("    *******************************", false);
                        }
                        // Outbound records have the end node's partition ID after the node IDs and
                        // no turn restriction list, as writeEdges writes them.
                        logMessage("   Outbound Boundary Edges(" + numOutbounds + "):", false);
                        for (int ii = 0; ii < numOutbounds; ii++) {
                            logMessage("    Edge ID/Start Node ID/End Node ID: " + readLongID(din) + "/" + readLongID(din) + "/" + readLongID(din), false);
                            logMessage("    End Node Partition ID/Length: " + din.readInt() + "/" + din.readFloat(), false);
                            logMessage("    Speed Limit/Function Class: " + din.readShort() + "/" + din.readShort(), false);
                            logMessage("    *******************************", false);
                        }
                        // Inbound records have the start node's partition ID and, unless
                        // noRestrictionLength is set, a turn restriction list.
                        logMessage("   Inbound Boundary Edges(" + numInbounds + "):", false);
                        for (int ii = 0; ii < numInbounds; ii++) {
                            logMessage("    Edge ID/Start Node ID/End Node ID: " + readLongID(din) + "/" + readLongID(din) + "/" + readLongID(din), false);
                            logMessage("    Start Node Partition ID/Length: " + din.readInt() + "/" + din.readFloat(), false);
                            logMessage("    Speed Limit/Function Class: " + din.readShort() + "/" + din.readShort(), false);
                            if (!noRestrictionLength) {
                                numTurnRestrictions = din.readInt();
                            }
                            if (numTurnRestrictions > 0) {
                                StringBuffer text = new StringBuffer("    Turn Restrictions(" + numTurnRestrictions + "): ");
                                for (int iii = 0; iii < numTurnRestrictions; iii++) {
                                    if (iii > 0) {
                                        text.append(", ");
                                    }
                                    text.append(readLongID(din));
                                }
                                logMessage(text.toString(), false);
                            }
                            logMessage("    *******************************", false);
                        }
                        logInfoMessage("Ending dump of partition " + id + "\n");
                    }
                }
            }
            // Only the last result set is closed here; closing stmt releases it as well.
            if (rs != null) {
                rs.close();
            }
            stmt.close();
        } catch (Exception e) {
            // logErrorMessage throws an Error after logging, so the finally block still runs and
            // closes the log before the Error propagates.
            logErrorMessage(e);
            e.printStackTrace();
        }
        finally {
            try {
                logFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks partitions firstID through lastID: stored counts are compared with the source tables,
     * and every BLOB field is read and range-checked. The first failure throws, gets logged and is
     * turned into an Error, so checking stops at the first bad partition. OK lines are logged only
     * when verbose is set.
     */
    public static void validatePartition(String logFileName, int firstID, int lastID, boolean verbose, boolean noRestrictionLength) {
        try {              // get network connection and set up SQL

            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();

            DataInputStream din;
            Blob blob;
            InputStream bin;
            ResultSet rs;
            int maxBlobLength;
            int maxPID = 0;
            int edgeCount = 0;
            long maxEdgeID = 0L;
            long minEdgeID = 0L;
            // These starting bounds remain until a partition other than 0 replaces them with its
            // own EDGE ranges, so they apply to partition 0 when it is checked first: X within
            // -180..180, Y within -90..90, functional class 1 to 5, speed limit 0 to 999 and
            // length from 0 to Integer.MAX_VALUE.
            int maxFuncClass = 5;
            int minFuncClass = 1;
            float maxX = (float) 180.000000;
            float minX = (float) -180.000000;
            float maxLength = (float) 2147483647;
            float minLength = (float) 0;
            float maxY = (float) 90.000000;
            float minY = (float) -90.000000;
            long maxNodeID = 0L;
            long minNodeID = 0L;
            int maxLimit = 999;
            int minLimit = 0;

            logFile = new FileWriter(logFileName, true);

            //Validate Header Info
            rs = stmt.executeQuery("SELECT max(partition_id), max(dbms_lob.getlength(subnetwork)) FROM PARTITION");
            // maxPID bounds the partition IDs stored in node and boundary edge records;
            // maxBlobLength is the largest BLOB length in the table. An aggregate without GROUP BY
            // returns one row, so normally the else branch is not taken.
            if (rs.next()) {
                maxPID = rs.getInt(1);
                maxBlobLength = rs.getInt(2);
            } else {
                throw new Exception("Error reading PARTITION table.");
            }

            tableExists(conn, "ROUTER_TRUCKING_DATA");

            //****Max EDGE ID
            rs = stmt.executeQuery("SELECT min(edge_id) from EDGE");
            while (rs.next()) {
                minEdgeID = rs.getLong(1);
            }

            rs = stmt.executeQuery("SELECT max(edge_id) from EDGE");
            while (rs.next()) {
                maxEdgeID = rs.getLong(1);
            }

            //****Max Node ID
            rs = stmt.executeQuery("SELECT min(node_id) from NODE");
            while (rs.next()) {
                minNodeID = rs.getLong(1);
            }

            rs = stmt.executeQuery("SELECT max(node_id) from NODE");
            while (rs.next()) {
                maxNodeID = rs.getLong(1);
            }

            //Validate all partition info blocks
            for (int i = firstID; i <= lastID; i++) {
                // A row must exist for every ID in the range, because the result of next() is not
                // checked before getBlob.
                rs = stmt.executeQuery("SELECT subnetwork, num_nodes, num_non_boundary_edges, num_outgoing_boundary_edges FROM partition WHERE partition_id = " + i);
                rs.next();
                blob = rs.getBlob(1);
                int numNodes = rs.getInt(2);
                // Edges are counted in the partition they leave, so the EDGE count is compared
                // with non-boundary plus outgoing edges. Example: 900 internal and 40 outgoing
                // edges need 940 EDGE rows with that partition_id.
                int headerEdgeCount = rs.getInt(3) + rs.getInt(4);

                logInfoMessage("Starting validation of partition " + i);
                int blob_length = (int) blob.length();
                bin = blob.getBinaryStream();
                din = new DataInputStream(bin);
                //Validate Header Info
                if (i != 0) {
                    rs = stmt.executeQuery("SELECT count(*) FROM NODE WHERE partition_id=" + i);
                    int tempNodes = 0;
                    if (rs.next()) {
                        tempNodes = rs.getInt(1);
                    }
                    if (numNodes != tempNodes) {
                        throw new Exception("Header validation failed in partition " + i + ", node count mismatch " + numNodes + "/" + tempNodes);
                    }
                    logValidation("  Header node count: OK", verbose);

                    // Edge count and attribute bounds of this partition
                    rs = stmt.executeQuery("SELECT count(*), min(func_class), max(func_class),min(length), max(length), min(speed_limit), max(speed_limit) from EDGE where partition_id=" + i);
                    if (rs.next()) {
                        edgeCount = rs.getInt(1);
                        minFuncClass = rs.getInt(2);
                        maxFuncClass = rs.getInt(3);
                        minLength = rs.getFloat(4);
                        maxLength = rs.getFloat(5);
                        minLimit = rs.getInt(6);
                        maxLimit = rs.getInt(7);
                    }
                    if (headerEdgeCount != edgeCount) {
                        throw new Exception("Header validation falied in partition " + i + ", edge count mismatch " + headerEdgeCount + "/" + edgeCount);
                    }
                    logValidation("  Header edge count: OK", verbose);
                }

                //Validate BLOB
                int miscInt = din.readInt(); //Partition ID
                if (i != miscInt) {
                    throw new Exception("Blob validation failed in partition " + i + ", partition ID mismatch");
                }
                logValidation("  BLOB partition id: OK", verbose);
                // maxBlobLength is the largest length in the whole table, so this compares against
                // the table maximum rather than a per-partition size.
                if (blob_length > maxBlobLength) {
                    throw new Exception("Blob validation failed in partition " + i + ", invalid BLOB length");
                }
                logValidation("  BLOB length: OK", verbose);
                miscInt = din.readInt(); //Num Nodes
                if (numNodes != miscInt) {
                    throw new Exception("Blob validation failed in partition " + i + ", node count mismatch");
                }
                logValidation("  BLOB node count: OK", verbose);

                //Validate Nodes
                for (int ii = 0; ii < numNodes; ii++) {
                    long miscLong = readLongID(din);
                    float X = din.readFloat();
                    float Y = din.readFloat();
                    boolean miscBool = din.readBoolean();
                    miscInt = din.readInt();  //Partition ID

                    if (miscLong < minNodeID || miscLong > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid node ID " + miscLong);
                    }
                    if (X < minX || X > maxX) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid latitude " + X + " for node ID " + miscLong);
                    }
                    if (Y < minY || Y > maxY) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid longitude " + Y + " for node ID " + miscLong);
                    }
                    // Partition 0 nodes may belong to any partition from 0 to maxPID; in every
                    // other partition each node must carry that partition's own ID.
                    if (i == 0) {
                        if (miscInt < 0 || miscInt > maxPID) {
                            throw new Exception("Blob validation failed in partition " + i + ", invalid partition ID " + miscInt + " for node ID " + miscLong);
                        }
                    } else {
                        if (i != miscInt) {
                            throw new Exception("Blob validation failed in partition " + i + ", invalid partition ID " + miscInt + " for node ID " + miscLong);
                        }
                    }
                    //Validate Out Edges
                    int numEdges = din.readInt();  //Out Edges

                    for (int iii = 0; iii < numEdges; iii++) {
                        long edgeID = readLongID(din);
                        if (edgeID < minEdgeID || edgeID > maxEdgeID) {
                            throw new Exception("Blob validation failed in partition " + i + ", invalid out edge " + edgeID + " for node ID " + miscLong);
                        }
                    }
                    //Validate In Edges
                    numEdges = din.readInt();  //In Edges

                    for (int iii = 0; iii < numEdges; iii++) {
                        long edgeID = readLongID(din);

                        if (edgeID < minEdgeID || edgeID > maxEdgeID) {
                            throw new Exception("Blob validation failed in partition " + i + ", invalid in edge " + edgeID + " for node ID " + miscLong);
                        }
                    }
                }
                logValidation("  BLOB information for " + numNodes + " nodes: OK", verbose);
                // The counts written by the first non-boundary batch decide how many records of
                // each kind follow.
                int numInternals = din.readInt();
                int numOutbounds = din.readInt();
                int numInbounds = din.readInt();

                //Validate Internal Edges
                int numTurnRestrictions = 0;
                for (int iii = 0; iii < numInternals; iii++) {
                    long edgeID = readLongID(din);
                    long startNodeID = readLongID(din);
                    long endNodeID = readLongID(din);
                    float length = din.readFloat();
                    short limit = din.readShort();
                    short funcClass = din.readShort();

                    if (edgeID < minEdgeID || edgeID > maxEdgeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid internal edge id " + edgeID);
                    }
                    if (startNodeID < minNodeID || startNodeID > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid start node ID " + startNodeID + " for internal edge ID " + edgeID);
                    }
                    if (endNodeID < minNodeID || endNodeID > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid end node ID " + endNodeID + " for internal edge ID " + edgeID);
                    }
                    if (length < minLength || length > maxLength) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid edge length " + length + " for internal edge ID " + edgeID);
                    }
                    if (limit < minLimit || limit > maxLimit) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid speed limit " + limit + " for internal edge ID " + edgeID);
                    }
                    if (funcClass < minFuncClass || funcClass > maxFuncClass) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid functional class " + funcClass + " for internal edge ID " + edgeID);
                    }
                    //Get number of Turn Restrictions
                    if (!noRestrictionLength) {
                        numTurnRestrictions = din.readInt();
                    }
                    // Turn restriction entries are edge IDs and must lie in the EDGE ID range.
                    if (numTurnRestrictions > 0) {
                        for (int iiii = 0; iiii < numTurnRestrictions; iiii++) {
                            long restrictionEdgeID = readLongID(din);
                            if (restrictionEdgeID < minEdgeID || restrictionEdgeID > maxEdgeID) {
                                throw new Exception("Blob validation failed in partition " + i + ", invalid turn restriction edge " + restrictionEdgeID + " for edge ID " + edgeID);
                            }
                        }
                    }
                }
                logValidation("  BLOB information for " + numInternals + " internal edges: OK", verbose);

                //Validate Outbound Boundary Edges
                for (int iii = 0; iii < numOutbounds; iii++) {
                    long edgeID = readLongID(din);
                    long startNodeID = readLongID(din);
                    long endNodeID = readLongID(din);
                    int endNodePID = din.readInt();
                    float length = din.readFloat();
                    short limit = din.readShort();
                    short funcClass = din.readShort();
                    if (edgeID < minEdgeID || edgeID > maxEdgeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid outbound edge id " + edgeID);
                    }
                    if (startNodeID < minNodeID || startNodeID > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid start node ID " + startNodeID + " for outbound edge ID " + edgeID);
                    }
                    if (endNodeID < minNodeID || endNodeID > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid end node ID " + endNodeID + " for outbound edge ID " + edgeID);
                    }
                    if (endNodePID < 0 || endNodePID > maxPID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid start node partition ID " + endNodePID + " for edge ID " + edgeID);
                    }
                    if (length < minLength || length > maxLength) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid edge length " + length + " for outbound edge ID " + edgeID);
                    }
                    if (limit < minLimit || limit > maxLimit) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid speed limit " + limit + " for outbound edge ID " + edgeID);
                    }
                    if (funcClass < minFuncClass || funcClass > maxFuncClass) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid functional class " + funcClass + " for outbound edge ID " + edgeID);
                    }
                }
                logValidation("  BLOB information for " + numOutbounds + " outbound boundary edges: OK", verbose);

                //Validate Inbound Boundary Edges
                for (int iii = 0; iii < numInbounds; iii++) {
                    long edgeID = readLongID(din);
                    long startNodeID = readLongID(din);
                    long endNodeID = readLongID(din);
                    int miscInt2 = din.readInt(); //Start PID
                    float length = din.readFloat();
                    short limit = din.readShort();
                    short funcClass = din.readShort();
                    if (edgeID < minEdgeID || edgeID > maxEdgeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid inbound edge " + edgeID);
                    }
                    if (startNodeID < minNodeID || startNodeID > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid start node ID " + startNodeID + " for inbound edge ID " + edgeID);
                    }
                    if (endNodeID < minNodeID || endNodeID > maxNodeID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid end node ID " + endNodeID + " for inbound edge ID " + edgeID);
                    }
                    if (miscInt2 < 0 || miscInt2 > maxPID) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid start node partition ID " + miscInt2 + " for edge ID " + edgeID);
                    }
                    if (length < 0) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid edge length " + length + " for inbound edge ID " + edgeID);
                    }
                    if (limit < 0 || limit > 999) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid speed limit " + limit + " for outbound edge ID " + edgeID);
                    }
                    if (funcClass < 1 || funcClass > 5) {
                        throw new Exception("Blob validation failed in partition " + i + ", invalid functional class " + funcClass + " for outbound edge ID " + edgeID);
                    }
                    //Get number of Turn Restrictions
                    if (!noRestrictionLength) {
                        numTurnRestrictions = din.readInt();
                    }
                    if (numTurnRestrictions > 0) {
                        for (int iiii = 0; iiii < numTurnRestrictions; iiii++) {
                            long restrictionEdgeID = readLongID(din);
                            if (restrictionEdgeID < minEdgeID || restrictionEdgeID > maxEdgeID) {
                                throw new Exception("Blob validation failed in partition " + i + ", invalid turn restriction edge " + restrictionEdgeID + " for edge ID " + edgeID);
                            }
                        }
                    }
                }
                logValidation("  BLOB information for " + numInbounds + " inbound boundary edges: OK", verbose);
            }//end for
            logInfoMessage("Partition validation complete");
            // rs holds the last query's result; closing stmt releases it as well.
            rs.close();
            stmt.close();

        } catch (Exception e) {
            // Every validation failure lands here: the message is logged with a timestamp, then an
            // Error ends the call once the finally block has closed the log.
            logMessage("ERROR: **** Exception thrown, trace file produced\nERROR: **** " + e.getMessage(), true);
            e.printStackTrace();
            throw new Error("Oracle partition validation failed!");

        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the BLOB rows for at most partitionsToProcess partitions, resuming after the highest
     * partition_id already in partition_blob, so repeated calls work through all partitions. Each
     * partition goes through partitionWriter in the fixed order nodes, internal edges, outbound
     * edges, inbound edges. Commits happen every COMMIT_COUNT partitions and at the end. The four
     * source tables must exist, and partition_schema must be set in case the target table has to
     * be created.
     */
    public static void RecoverDBPartitionBlob(Connection conn, String node_partition, String edge_partition,
            String super_node, String super_edge, String partition_blob, int partitionsToProcess) {

        GraphTimer timer = new GraphTimer();

        // The super node set is loaded on the first call only and reused afterwards; the load
        // happens before the table checks below.
        if (superNodes == null) {
            superNodes = getSuperNodes(conn, super_node);

            logInfoMessage(superNodes.size() + " Super Nodes read in " + timer.duration() + " seconds");
            timer.reset();
        }

        int pidStart = 1;

        try {
            // The four checks stop at the first missing table, and the throw is caught below and
            // ends the run through logErrorMessage.
            Statement stmt = conn.createStatement();

            //Check for Partition Data
            if (!tableExists(conn, node_partition)) {
                throw new Exception("Partitioned Node Table Not Found");
            } else if (!tableExists(conn, edge_partition)) {
                throw new Exception("Partitioned Edge Table Not Found");
            } else if (!tableExists(conn, super_node)) {
                throw new Exception("Super Node Table Not Found");
            } else if (!tableExists(conn, super_edge)) {
                throw new Exception("Super Edge Table Not Found");
            }

            //Create New Blob Table Or Open Existing
            if (!tableExists(conn, partition_blob)) {
                createPartitionTable(conn, partition_blob);
                conn.commit();
            }

            // Auto-commit is off while BLOBs are written, because the FOR UPDATE locator from
            // openPartition is writable only within the transaction that selected it; commits are
            // issued explicitly instead.
            conn.setAutoCommit(false);

            // max over an empty table returns one NULL row, which getInt reads as 0, so pidStart
            // becomes 1. Example: if partitions 1 to 60 already exist, pidStart is 61.
            ResultSet rs = stmt.executeQuery("SELECT max(partition_id) FROM " + partition_blob);
            if (rs.next()) {
                pidStart = rs.getInt(1) + 1;
                logInfoMessage("Continuing from partition id: " + pidStart);
            } else {
                logInfoMessage("Starting from partition id: 1");
            }
            rs.close();

            //Check maxPID
            rs = stmt.executeQuery("SELECT /*+ PARALLEL(" + node_partition + ") */ max(p_id) FROM " + node_partition);

            int pidCounter = 0;
            int tst_int = 0;

            if (rs.next()) {
                tst_int = rs.getInt(1);
            } else {
                rs.close();
                return;
            }
            rs.close();

            // Returns when every partition is already written; otherwise the range is capped at
            // partitionsToProcess IDs. Example: pidStart 61, partitionsToProcess 60 and max p_id
            // 150 give partitions 61 to 120.
            if (pidStart > tst_int) {
                stmt.close();
                return;
            } else if (tst_int > (pidStart + partitionsToProcess - 1)) {
                tst_int = pidStart + partitionsToProcess - 1;
            }

            for (int ii = pidStart; ii <= tst_int; ii++) {

                // The constructor resets the writer's shared state and loads this partition's
                // counts, which openPartition then stores in the row and the header.
                partitionWriter writer = new partitionWriter(conn, ii);
                writer.openPartition(conn, partition_blob);

                // Order matters: nodes must follow the header, and internal edges must come before
                // boundary edges, because their first batch writes the three edge counts that
                // readers expect right after the nodes.
                writePartitionNodes(conn, node_partition, writer);
                writePartitionInternalEdges(conn, edge_partition, writer);
                writePartitionBoundaryOutEdges(conn, edge_partition, writer);
                writePartitionBoundaryInEdges(conn, edge_partition, writer);

                writer.closePartition();

                logInfoMessage("Blob creation for partition: " + ii + " completed in " + timer.deltaDuration() + " seconds");

                // Counts partitions since the last commit. Example: in a run of 50 partitions,
                // commits follow the 20th and 40th, and the commit after the loop covers the last
                // 10.
                pidCounter++;
                if (pidCounter >= COMMIT_COUNT) {
                    pidCounter = 0;
                    conn.commit();
                }
            }

            conn.commit();
            conn.setAutoCommit(true);

            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Looks the name up in TAB, the catalog view of the current schema's tables, upper-casing it
     * to match how unquoted names are stored there. Returns false when no row matches; a failed
     * query goes through logErrorMessage and throws an Error instead of returning.
     */
    private static boolean tableExists(Connection conn, String tableName) {
        boolean result = false;
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM TAB WHERE TNAME = '"
                    + tableName.toUpperCase() + "'");

            if (rs.next()) {
                if (rs.getInt(1) != 0) {
                    result = true;
                }
            }
            rs.close();
            stmt.close();

        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Drops any existing table of that name, then creates it using the column and LOB storage
     * clause held in partition_schema, which partition_router sets beforehand.
     */
    private static void createPartitionTable(Connection conn, String tableName) {
        try {
            if (tableExists(conn, tableName)) {
                dropTable(conn, tableName);
            }
            Statement stmt = conn.createStatement();
            String sqlCreate = "CREATE TABLE " + tableName + partition_schema;

            logInfoMessage("SQL String: " + sqlCreate);

            stmt.executeUpdate(sqlCreate);

            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Drops the table only when tableExists finds it, so a missing table is not treated as an
     * error.
     */
    private static void dropTable(Connection conn, String tableName) {
        try {
            if (!tableExists(conn, tableName)) {
                return;
            }
            Statement stmt = conn.createStatement();


            stmt.executeUpdate(" DROP TABLE " + tableName);

            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Streams this partition's node_part rows to the writer in batches of vectorMaxSize. outedges
     * and inedges are SQL arrays of NUMBER, read as BigDecimal[] and narrowed to long; a NULL
     * array stays null and is written as a zero count. Nodes found in superNodes are flagged as
     * highway nodes and counted for the final log line.
     */
    private static void writePartitionNodes(Connection conn, String node_table, partitionWriter writer) {

        ResultSet rs;
        Vector nodes = new Vector();

        long nodeID = 0;
        float x = (float) 0.0;
        float y = (float) 0.0;
        int partitionID = writer.getPartitionID();
        boolean superN = false;
        Array m_a = null;
        BigDecimal m_row[] = null;
        int superNodes_Total = 0;

        //Get Partition Nodes
        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT vertex_id, x, y, outedges, inedges FROM " + node_table + " WHERE p_id = " + partitionID);

            while (rs.next()) {

                long[] tempOutEdges = null;
                long[] tempInEdges = null;

                nodeID = rs.getLong(1);
                x = rs.getFloat(2);
                y = rs.getFloat(3);
                m_a = rs.getArray(4);
                if (m_a != null) {
                    m_row = (BigDecimal[]) m_a.getArray();
                    tempOutEdges = new long[m_row.length];
                    for (int i = 0; i < m_row.length; i++) {
                        tempOutEdges[i] = m_row[i].longValue();
                    }
                }
                m_a = rs.getArray(5);
                if (m_a != null) {
                    m_row = (BigDecimal[]) m_a.getArray();
                    tempInEdges = new long[m_row.length];
                    for (int i = 0; i < m_row.length; i++) {
                        tempInEdges[i] = m_row[i].longValue();
                    }
                }

                superN = false;

                // superNodes holds Long values, so the ID is boxed to match by equals.
                if (superNodes.contains(new Long(nodeID))) {
                    superN = true;
                    superNodes_Total++;
                }

                nodes.add(new ElocationNode(nodeID, partitionID, x, y, tempOutEdges, tempInEdges, superN));

                // Hand a full batch to the writer so memory stays bounded by vectorMaxSize nodes.
                if (nodes.size() >= vectorMaxSize) {
                    writer.writeNodes(nodes);
                    nodes.clear();
                }

            }

            // The remaining partial batch; skipped when empty so no empty write occurs.
            if (nodes.size() > 0) {
                writer.writeNodes(nodes);
            }

            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
        logInfoMessage("Partition: " + partitionID + " has " + superNodes_Total + " Highway Nodes...");
    }

    /**
     * Writes the node section of partition 0: every node in the super node table, joined with
     * node_part for coordinates, edge lists and home partition. Each edge list is cut down to
     * edges present in the super edge table, so the super network refers only to its own edges; a
     * list left empty becomes null and is written as a zero count. Progress is logged after every
     * full batch.
     */
    private static void writeSuperNodes(Connection conn, partitionWriter writer,
            String node_partition, String super_node, String super_edge) {

        ResultSet rs;
        Vector nodes = new Vector();

        long nodeID = 0;
        float x = (float) 0.0;
        float y = (float) 0.0;
        boolean superN = true;
        Array m_a = null;
        BigDecimal m_row[] = null;

        // Super edge IDs, used to filter each node's in and out edge lists.
        Set tempSuper = getSuperEdges(conn, super_edge);

        int total = 0;
        int cc = 0;

        try {
            Statement stmt = conn.createStatement();

            // The total is used only in the progress messages.
            rs = stmt.executeQuery("SELECT COUNT(*) FROM " + super_node);
            if (rs.next()) {
                total = rs.getInt(1);
            }
            rs.close();
            stmt.close();

            stmt = conn.createStatement();

            rs = stmt.executeQuery(" SELECT v.vertex_id, v.x, v.y, v.outedges, v.inedges, v.p_id FROM "
                    + node_partition + " v, " + super_node + " s" + " WHERE s.node_id = v.vertex_id");

            logInfoMessage("Begin processing " + total + " super nodes.");
            // Flushing here puts the start message into the log before the long join runs.
            logFile.flush();

            while (rs.next()) {

                //Node Info
                nodeID = rs.getLong(1);
                x = rs.getFloat(2);
                y = rs.getFloat(3);
                m_a = rs.getArray(4);
                long[] tempOutEdges = null;

                if (m_a != null) {
                    m_row = (BigDecimal[]) m_a.getArray();
                    // The HashSet drops duplicate IDs, and its iteration order is unspecified, so
                    // the filtered list need not keep the order of the original array.
                    Set tempEdges = new HashSet();
                    for (int i = 0; i < m_row.length; i++) {
                        Long id = new Long(m_row[i].longValue());
                        if (tempSuper.contains(id)) {
                            tempEdges.add(id);
                        }
                    }
                    if (tempEdges.size() > 0) {
                        tempOutEdges = new long[tempEdges.size()];
                        int i = 0;
                        Iterator iter = tempEdges.iterator();
                        while (iter.hasNext()) {
                            tempOutEdges[i++] = ((Long) iter.next()).longValue();
                        }
                    }
                }
                m_a = rs.getArray(5);

                long[] tempInEdges = null;

                if (m_a != null) {
                    m_row = (BigDecimal[]) m_a.getArray();
                    Set tempEdges = new HashSet();
                    for (int i = 0; i < m_row.length; i++) {
                        Long id = new Long(m_row[i].longValue());
                        if (tempSuper.contains(id)) {
                            tempEdges.add(id);
                        }
                    }
                    if (tempEdges.size() > 0) {
                        tempInEdges = new long[tempEdges.size()];
                        int i = 0;
                        Iterator iter = tempEdges.iterator();
                        while (iter.hasNext()) {
                            tempInEdges[i++] = ((Long) iter.next()).longValue();
                        }
                    }
                }
                // The node's home partition is stored rather than 0, so readers of partition 0 can
                // tell which partition each super node belongs to.
                int partitionID = rs.getInt(6);
                nodes.add(new ElocationNode(nodeID, partitionID, x, y, tempOutEdges, tempInEdges, superN));

                if (nodes.size() >= vectorMaxSize) {
                    // cc counts nodes handed over in full batches for the progress message; the
                    // final partial batch is not added to it.
                    cc += vectorMaxSize;
                    writer.writeNodes(nodes);
                    nodes.clear();
                    logInfoMessage("...nodes processed: " + cc + "/" + total);
                    logFile.flush();
                }
            }

            if (nodes.size() > 0) {
                writer.writeNodes(nodes);
            }

            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Loads every node ID of the super node table into a set of Long for membership tests; a
     * failed query throws through logErrorMessage.
     */
    private static Set getSuperNodes(Connection conn, String super_node) {
        ResultSet rs = null;
        Set shared = new HashSet();

        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT node_id FROM " + super_node);

            while (rs.next()) {
                long nodeID = rs.getLong(1);
                shared.add(new Long(nodeID));
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
        return shared;
    }

    /**
     * Loads every edge ID of the super edge table into a set of Long, used to filter edge lists
     * and turn restrictions for partition 0; a failed query throws through logErrorMessage.
     */
    private static Set getSuperEdges(Connection conn, String super_edge) {
        ResultSet rs = null;
        Set shared = new HashSet();

        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT edge_id FROM " + super_edge);

            while (rs.next()) {
                long edgeID = rs.getLong(1);
                shared.add(new Long(edgeID));
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }

        return shared;
    }

    /**
     * Writes the edges leaving this partition: source inside, target in another partition. They
     * have no turn restriction list, so null is passed, and writeEdges writes no list for this
     * type.
     */
    private static void writePartitionBoundaryOutEdges(Connection conn, String edge_table, partitionWriter writer) {

        ResultSet rs;
        Vector edges = new Vector();

        int partitionID = writer.getPartitionID();
        long edgeID = 0L;
        long startNodeID = 0L;
        long endNodeID = 0L;
        int startNodePID = 0;
        int endNodePID = 0;
        float length = (float) 0.0;
        short speedLimit = 0;
        short funcClass = 0;

        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT /*+ index(edge_part, EDGE_PART_ST_P_IDX) */ edge_id, "
                    + "source_id, target_id, source_p_id, target_p_id, length, "
                    + "speed_limit, func_class "
                    + "FROM " + edge_table + " "
                    + "WHERE  source_p_id  = " + partitionID + "   "
                    + "AND target_p_id != " + partitionID);
            while (rs.next()) {
                edgeID = rs.getLong(1);
                startNodeID = rs.getLong(2);
                endNodeID = rs.getLong(3);
                startNodePID = rs.getInt(4);
                endNodePID = rs.getInt(5);
                length = rs.getFloat(6);
                speedLimit = rs.getShort(7);
                funcClass = rs.getShort(8);

                // Both partition IDs are kept in the edge; writeEdges picks the end node's for
                // this type.
                edges.add(new ElocationEdge(edgeID, startNodeID, endNodeID, startNodePID, endNodePID, length, speedLimit, funcClass, null));

                if (edges.size() >= vectorMaxSize) {
                    writer.writeEdges(edges, BOUNDARY_OUT_EDGE);
                    edges.clear();
                }
            }

            if (edges.size() > 0) {
                writer.writeEdges(edges, BOUNDARY_OUT_EDGE);
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the edges entering this partition from others, with their turn restriction arrays,
     * which writeEdges stores after the start node's partition ID.
     */
    private static void writePartitionBoundaryInEdges(Connection conn, String edge_table, partitionWriter writer) {

        ResultSet rs;
        Vector edges = new Vector();

        int partitionID = writer.getPartitionID();
        long edgeID = 0L;
        long startNodeID = 0L;
        long endNodeID = 0L;
        int startNodePID = 0;
        int endNodePID = 0;
        float length = (float) 0.0;
        short speedLimit = 0;
        short funcClass = 0;
        Array m_a = null;
        BigDecimal m_row[] = null;


        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT /*+ index(edge_part, EDGE_PART_TS_P_IDX) */ edge_id, "
                    + "source_id, target_id, source_p_id, target_p_id, length, "
                    + "speed_limit, func_class,turn_restrictions "
                    + "FROM " + edge_table + " "
                    + "WHERE target_p_id = " + partitionID + "  "
                    + "AND source_p_id != " + partitionID);

            while (rs.next()) {

                edgeID = rs.getLong(1);
                startNodeID = rs.getLong(2);
                endNodeID = rs.getLong(3);
                startNodePID = rs.getInt(4);
                endNodePID = rs.getInt(5);
                length = rs.getFloat(6);
                speedLimit = rs.getShort(7);
                funcClass = rs.getShort(8);

                m_a = rs.getArray(9);

                long[] tempRestrictions = null;

                // A NULL turn_restrictions array leaves the list null, which writeEdges records as
                // a count of 0.
                if (m_a != null) {
                    m_row = (BigDecimal[]) m_a.getArray();
                    tempRestrictions = new long[m_row.length];
                    for (int i = 0; i < m_row.length; i++) {
                        tempRestrictions[i] = m_row[i].longValue();
                    }
                }


                edges.add(new ElocationEdge(edgeID, startNodeID, endNodeID, startNodePID, endNodePID, length, speedLimit, funcClass, tempRestrictions));

                if (edges.size() >= vectorMaxSize) {
                    writer.writeEdges(edges, BOUNDARY_IN_EDGE);
                    edges.clear();
                }
            }

            if (edges.size() > 0) {
                writer.writeEdges(edges, BOUNDARY_IN_EDGE);
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the edges whose two ends both lie in this partition. It must run right after
     * writePartitionNodes: its first batch writes the three edge counts, which needs outputCount
     * back at zero after the node section.
     */
    private static void writePartitionInternalEdges(Connection conn, String edge_table, partitionWriter writer) {

        ResultSet rs;
        Vector edges = new Vector();

        int partitionID = writer.getPartitionID();
        long edgeID = 0L;
        long startNodeID = 0L;
        long endNodeID = 0L;
        int startNodePID = 0;
        int endNodePID = 0;
        float length = (float) 0.0;
        short speedLimit = 0;
        short funcClass = 0;
        Array m_a = null;
        BigDecimal m_row[] = null;


        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT /*+ index(edge_part, EDGE_PART_ST_P_IDX) */ edge_id,"
                    + "source_id,target_id,source_p_id,target_p_id,length,"
                    + "speed_limit,func_class,turn_restrictions "
                    + "FROM " + edge_table + " "
                    + "WHERE source_p_id = " + partitionID + " "
                    + "AND target_p_id = " + partitionID);

            while (rs.next()) {
                edgeID = rs.getLong(1);
                startNodeID = rs.getLong(2);
                endNodeID = rs.getLong(3);
                startNodePID = rs.getInt(4);
                endNodePID = rs.getInt(5);
                length = rs.getFloat(6);
                speedLimit = rs.getShort(7);
                funcClass = rs.getShort(8);

                m_a = rs.getArray(9);

                long[] tempRestrictions = null;

                // Same NUMBER array conversion as for inbound edges; a NULL array is written as a
                // zero count.
                if (m_a != null) {
                    m_row = (BigDecimal[]) m_a.getArray();
                    tempRestrictions = new long[m_row.length];
                    for (int i = 0; i < m_row.length; i++) {
                        tempRestrictions[i] = m_row[i].longValue();
                    }
                }

                edges.add(new ElocationEdge(edgeID, startNodeID, endNodeID, startNodePID, endNodePID, length, speedLimit, funcClass, tempRestrictions));

                if (edges.size() >= vectorMaxSize) {
                    writer.writeEdges(edges, NONBOUNDARY_EDGE);
                    edges.clear();
                }
            }

            if (edges.size() > 0) {
                writer.writeEdges(edges, NONBOUNDARY_EDGE);
            }
            rs.close();
            stmt.close();

        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes all edges of partition 0 as one non-boundary section: every edge in the super edge
     * table, joined with edge_partition for its attributes. Turn restriction lists are cut down to
     * edges in the super edge table; when none remain the list is null and a zero count is
     * written.
     */
    private static void writeSuperEdges(Connection conn, partitionWriter writer,
            String edge_partition, String super_edge) {

        ResultSet rs;
        Vector edges = new Vector();

        long edgeID = 0L;
        long startNodeID = 0L;
        long endNodeID = 0L;
        int startNodePID = 0;
        int endNodePID = 0;
        float length = (float) 0.0;
        short speedLimit = 0;
        short funcClass = 0;
        Array m_a = null;
        BigDecimal m_row[] = null;
        int total = 0;
        int cc = 0;

        Set temp = getSuperEdges(conn, super_edge);


        try {
            Statement stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT COUNT(*) FROM " + super_edge);
            if (rs.next()) {
                total = rs.getInt(1);
            }
            rs.close();
            stmt.close();

            stmt = conn.createStatement();


            rs = stmt.executeQuery(" SELECT e.edge_id, e.source_id, e.target_id, "
                    + "e.source_p_id, e.target_p_id, e.length, "
                    + "e.speed_limit, e.func_class, turn_restrictions "
                    + "FROM " + edge_partition + " e, " + super_edge + " s "
                    + " WHERE s.edge_id = e.edge_id");

            logInfoMessage("Begin processing " + total + " super edges.");
            logFile.flush();
            while (rs.next()) {

                long[] tempRestrictions = null;

                edgeID = rs.getLong(1);
                startNodeID = rs.getLong(2);
                endNodeID = rs.getLong(3);
                startNodePID = rs.getInt(4);
                endNodePID = rs.getInt(5);
                length = rs.getFloat(6);
                speedLimit = rs.getShort(7);
                funcClass = rs.getShort(8);

                m_a = rs.getArray(9);

                if (m_a != null) {

                    // Kept entries are packed at the front of tempEdges, then copied to an
                    // exact-size array. Example: restrictions {11, 12, 13} with only 11 and 13 in
                    // the set give count 2 and the array {11, 13}.
                    int count = 0;
                    m_row = (BigDecimal[]) m_a.getArray();
                    long[] tempEdges = new long[m_row.length];
                    for (int i = 0; i < m_row.length; i++) {
                        if (temp.contains(new Long(m_row[i].longValue()))) {
                            tempEdges[count++] = m_row[i].longValue();
                        }
                    }
                    if (count > 0) {
                        tempRestrictions = new long[count];
                        for (int i = 0; i < count; i++) {
                            tempRestrictions[i] = tempEdges[i];
                        }
                    }

                }


                edges.add(new ElocationEdge(edgeID, startNodeID, endNodeID, startNodePID, endNodePID, length, speedLimit, funcClass, tempRestrictions));

                // writeEdges empties the Vector after writing, so the next batch starts from an
                // empty Vector.
                if (edges.size() >= vectorMaxSize) {
                    cc += vectorMaxSize;
                    writer.writeEdges(edges, NONBOUNDARY_EDGE);
                    logInfoMessage("...edges processed: " + cc + "/" + total);
                    logFile.flush();
                }
            }

            if (edges.size() > 0) {
                writer.writeEdges(edges, NONBOUNDARY_EDGE);
            }
            rs.close();
            stmt.close();

        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens the log file, writes one timestamped line naming the schema and closes it, so a call
     * shows whether the server session can append to that file.
     */
    public static void validate_logfile(String logFileName, String schema) {

        try {
            logFile = new FileWriter(logFileName, true);
            logInfoMessage("Java logging OK (" + schema + ')');
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Logs the exception's message as an error; through the String overload this always ends in an
     * Error.
     */
    protected static void logErrorMessage(Exception e) {
        logErrorMessage("[ERROR] Exception thrown, trace file produced\n        " + e.getMessage());
    }

    /**
     * Every error path ends here: after logging it throws an Error, which catch (Exception) blocks
     * do not catch, so the running entry point stops and only finally blocks run.
     */
    protected static void logErrorMessage(String msg) {
        logMessage("[ERROR] " + msg, true);
        throw new Error("Oracle Router partitioning failed!");
    }

    protected static void logInfoMessage(String msg) {
        logMessage("[INFO] " + msg, true);
    }

    protected static void logMessage(String msg) {
        logMessage(msg, false);
    }

    /**
     * Writes msg to the shared log, preceded by a line with the current date and time when
     * timestamp is set, and flushes at once so the log is complete even if an Error follows. A
     * failed write becomes an Error.
     */
    protected static void logMessage(String msg, boolean timestamp) {
        try {
            if (timestamp) {
                logFile.write(new Date().toString() + "\n");
            }
            logFile.write(msg + "\n");
            logFile.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Error("Oracle Router Java failed writing to log file");
        }
    }

    /**
     * Verbose-only log line without a timestamp, used for the OK steps of validatePartition.
     */
    private static void logValidation(String msg, boolean verbose) {
        if (verbose) {
            logMessage(msg, false);
        }
    }

    /**
     * Reads one ID at the width set by longID: 8 bytes as a long when true, which matches the
     * writers in this class, otherwise 4 bytes widened to long.
     */
    private static long readLongID(DataInputStream din) throws IOException {


        if (longID == true) {
            return din.readLong();
        } else {
            return din.readInt();
        }

    }

    /**
     * Main build entry point. Records the router data version in SDO_ROUTER_DATA_VERSION, then
     * writes BLOBs for partitions 1 to the largest p_id in node_part into new_partition, in rounds
     * of 60, each on a fresh default connection. Finally it writes partition 0 from the super node
     * and super edge tables. lob_option SECUREFILE selects SecureFile LOB storage; any other value
     * selects the basic storage clause with explicit extent and chunk sizes.
     */
    public static void partition_router(String logFileName, String lob_option) {

        GraphTimer timer = new GraphTimer();
        int maxPartitionCount = 0;
        String routerVersion = RouterVersion.getRouterVersion();


        try {
            //***LOGFILE CREATION****
            logFile = new FileWriter(logFileName, true);
            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();
            ResultSet rs = null;
            String sqlString = null;
            //****GET MAX PID****
            if (!tableExists(conn, "NODE_PART")) {
                throw new Exception("Partitioned Node Table Not Found");
            }

            // The largest p_id is the number of regular partitions, since RecoverDBPartitionBlob
            // writes IDs 1 through that value.
            rs = stmt.executeQuery("SELECT /*+ PARALLEL(node_part) */ MAX(p_id) FROM node_part");
            if (rs.next()) {
                maxPartitionCount = rs.getInt(1);
            }
	    
	    // The version table is emptied when present and created otherwise, so afterwards it holds
	    // exactly one row, the current version.
	    if (tableExists(conn, "SDO_ROUTER_DATA_VERSION")) {
		sqlString = "TRUNCATE TABLE SDO_ROUTER_DATA_VERSION";
	    }
	    else {
		sqlString = "CREATE TABLE SDO_ROUTER_DATA_VERSION(data_version VARCHAR2(32))";
	    }
	    stmt.executeUpdate(sqlString);
	    stmt.executeUpdate("INSERT INTO SDO_ROUTER_DATA_VERSION values('"+routerVersion+"')");
	    logInfoMessage("Routeserver data version set to "+routerVersion);

            rs.close();
            stmt.close();
            conn.close();

            logInfoMessage("Starting generation of " + maxPartitionCount + " database partition blobs");

            //****CREATE BLOBS****
            if (maxPartitionCount != 0) {

                // compareToIgnoreCase accepts the option in any letter case.
                if (lob_option.compareToIgnoreCase("SECUREFILE") == 0) {
                    partition_schema = " \n(partition_id NUMBER, \n "
                            + " num_nodes NUMBER, \n "
                            + " num_non_boundary_edges NUMBER, \n "
                            + " num_outgoing_boundary_edges NUMBER,\n  "
                            + " num_incoming_boundary_edges NUMBER, \n "
                            + " subnetwork BLOB) \n "
                            + " lob(subnetwork) store as securefile \n "
                            + " (storage (maxextents unlimited) \n "
                            + " nocache nologging) \n";
                } else {
                    partition_schema = " \n(partition_id NUMBER, \n "
                            + " num_nodes NUMBER, \n "
                            + " num_non_boundary_edges NUMBER, \n "
                            + " num_outgoing_boundary_edges NUMBER,\n  "
                            + " num_incoming_boundary_edges NUMBER, \n "
                            + " subnetwork BLOB) \n "
                            + " lob(subnetwork) store as \n "
                            + " (storage (initial 512k next 128k maxextents unlimited) \n "
                            + " chunk 32768 \n "
                            + " nocache nologging) \n";
                }
                logInfoMessage(partition_schema);

                // Each round asks RecoverDBPartitionBlob for up to increment partitions and it
                // resumes after the last one stored, so max/60 + 1 rounds cover every ID. Example:
                // a max p_id of 150 gives 3 rounds, 1-60, 61-120 and 121-150; with 120, the third
                // round finds nothing left and returns.
                int increment = 60;
                int iterations = (maxPartitionCount / increment) + 1;

                for (int i = 1; i <= iterations; i++) {    // get a new network connection, do the required work, then close it.

                    Connection conn2 = DriverManager.getConnection("jdbc:default:connection:");

                    // The table names are fixed here, so the build always reads node_part and
                    // edge_part and writes new_partition.
                    RecoverDBPartitionBlob(conn2,
                            "node_part",
                            "edge_part",
                            "super_node_ids",
                            "super_edge_ids",
                            "new_partition",
                            increment);

                    conn2.close();
                }
                logInfoMessage("Completed generation of database partition blobs in " + timer.duration() + " seconds");
                timer.reset();

                //****WRITE SUPER NETWORK DATA****
                Connection conn3 = DriverManager.getConnection("jdbc:default:connection:");
                // Partition 0 is written on its own connection with auto-commit off, keeping the
                // FOR UPDATE locator writable until the commit below.
                conn3.setAutoCommit(false);
                // ID 0 makes the writer take its counts from super_node_ids and super_edge_ids,
                // with no boundary edges.
                partitionWriter writer = new partitionWriter(conn3, 0);
                writer.openPartition(conn3, "new_partition");

                //Write Super Nodes
                writeSuperNodes(conn3, writer, "node_part", "super_node_ids", "super_edge_ids");
                logInfoMessage("Wrote Super Nodes in " + timer.duration() + " seconds.");
                timer.reset();

                //Write Super Edges
                writeSuperEdges(conn3, writer, "edge_part", "super_edge_ids");
                // Each call appends one zero int after the super edge records, giving partition 0
                // two trailing zero counts where other partitions hold their boundary edge
                // sections.
                writer.writeEdges();
                writer.writeEdges();
                //Close Partition
                writer.closePartition();

                logInfoMessage("Write partitions completed in " + timer.duration() + " seconds.");

                conn3.commit();
                conn3.setAutoCommit(true);
                conn3.close();
            }
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for the trucking BLOBs: opens the log, builds new_trucking_data from
     * partitioned_router_transport, and closes the log.
     */
    public static void create_trucking_data(String logFileName) {

        try {
            logFile = new FileWriter(logFileName, true);
            buildTruckingUserData();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recreates new_trucking_data with one BLOB row per partition ID in
     * partitioned_router_transport. It needs at least two distinct partitions and the version row
     * that partition_router writes. Each BLOB holds the partition ID and the edge count, then per
     * edge its ID and its restrictions as main type, sub type and value; partition 0's BLOB starts
     * with the data version.
     */
    private static void buildTruckingUserData() {
        try {
            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();

            if (!tableExists(conn, "PARTITIONED_ROUTER_TRANSPORT")) {
                throw new Exception("Partitioned truck data not found");
            }

            ResultSet rs = stmt.executeQuery("SELECT COUNT(UNIQUE(partition_id)) FROM partitioned_router_transport");
            rs.next();
            int part_count = rs.getInt(1);

            if (part_count < 2) {
                throw new Exception("Trucking data not partitioned");
            }
            String routerVersion = null;
            rs = stmt.executeQuery("SELECT data_version FROM sdo_router_data_version");
            if (rs.next()) {
                routerVersion = rs.getString(1);
            } else {
                throw new Exception("Router data version not found");
            }

            // IDs are stored in ascending order; the loop reads exactly part_count rows from a
            // query over the same distinct IDs as the count.
            int[] pid_ints = new int[part_count];

            rs = stmt.executeQuery("SELECT UNIQUE(partition_id) FROM partitioned_router_transport ORDER BY partition_id");
            for (int iii = 0; iii < part_count; iii++) {
                rs.next();
                pid_ints[iii] = rs.getInt(1);
            }
            
	    rs.close();

            logInfoMessage("Generating trucking user data for " + pid_ints.length + " partitions, data version (" + routerVersion + ")");

            // Any earlier copy is dropped, so each run builds the table from scratch.
            if (tableExists(conn, "new_trucking_data")) {
                dropTable(conn, "new_trucking_data");
            }

            String sqlString = "CREATE TABLE new_trucking_data(partition_id NUMBER,"
                    + " num_edges NUMBER,"
                    + " trucking_data BLOB)"
                    + " LOB(trucking_data) STORE AS (STORAGE (INITIAL 512K NEXT 128K MAXEXTENTS UNLIMITED) CHUNK 32768 NOCACHE NOLOGGING)";
            logInfoMessage("SQL String: " + sqlString);

            stmt.executeUpdate(sqlString);

            String insertSql = "INSERT INTO new_trucking_data(partition_id, num_edges, trucking_data) VALUES (?,?,EMPTY_BLOB())";
            String lockSql = "SELECT trucking_data FROM new_trucking_data WHERE partition_id = ? FOR UPDATE";

            BLOB dbBlob = null;
            PreparedStatement ps = null;
	    PreparedStatement lockStmt = null;
            for (int iii = 0; iii < pid_ints.length; iii++) {
                int tempPID = pid_ints[iii];
                Vector vec = getTruckingData(conn, tempPID);
                int temp_edge_count = vec.size();

                ps = conn.prepareStatement(insertSql);
                ps.setInt(1, tempPID);
                ps.setInt(2, temp_edge_count);
                ps.executeUpdate();
		ps.close();

                // Insert, then select FOR UPDATE, as in openPartition, to get a writable locator
                // for the EMPTY_BLOB() just inserted.
                lockStmt = conn.prepareStatement(lockSql);
                lockStmt.setInt(1, tempPID);
                rs = lockStmt.executeQuery();
                rs.next();
                dbBlob = (BLOB) rs.getBlob(1);
                lockStmt.close();
                
                OutputStream bout = dbBlob.getBinaryOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);

                // Only partition 0 starts with the version: an int character count, then each char
                // as two bytes from writeChars. Example: a 5-character version takes 4 + 10 = 14
                // bytes.
                if (tempPID == 0) {
                    dout.writeInt(routerVersion.length());
                    dout.writeChars(routerVersion);
                }
                dout.writeInt(tempPID);
                dout.writeInt(temp_edge_count);

                // Per edge: a long ID, an int restriction count, then 12 bytes per restriction,
                // two ints and a float.
                for (int iiii = 0; iiii < temp_edge_count; iiii++) {
                    ElocationTruckData temp = (ElocationTruckData) vec.elementAt(iiii);
                    int count = temp.getRestrictionCount();

                    dout.writeLong(temp.getEdgeID());
                    dout.writeInt(count);

                    for (int iiiii = 0; iiiii < count; iiiii++) {
                        dout.writeInt(temp.getMainType(iiiii));
                        dout.writeInt(temp.getSubType(iiiii));
                        dout.writeFloat(temp.getValue(iiiii));
                    }
                }
               
		rs.close();
                bout.close();
                dout.close();
            }
           
	    stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Groups a partition's transport rows, ordered by edge_id, into one ElocationTruckData per
     * edge, adding each row's main type, sub type and value as a restriction. The first row is
     * read before the loop, so at least one row must exist; buildTruckingUserData asks only for
     * partitions found in the table. Example: rows for edges 5, 5 and 7 give two objects, edge 5
     * with two restrictions and edge 7 with one.
     */
    private static Vector getTruckingData(Connection conn, int partitionID) {

        Vector trucking_rows = new Vector();
        ResultSet rs;

        try {
            Statement stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT edge_id, maintype, subtype, value FROM partitioned_router_transport where partition_id=" + partitionID + " ORDER BY edge_id");

            rs.next();
            long cur_edge_id = rs.getLong(1);
            ElocationTruckData truckdata = new ElocationTruckData(rs.getLong(1));
            truckdata.addRestriction(rs.getInt(2), rs.getInt(3), rs.getFloat(4));

            while (rs.next()) {
                long edge_id = rs.getLong(1);
                // A new edge_id closes the current group; ordering by edge_id keeps each edge's
                // rows in one contiguous run.
                if (edge_id != cur_edge_id) {
                    trucking_rows.add(truckdata);
                    truckdata = new ElocationTruckData(edge_id);
                    cur_edge_id = edge_id;
                }
                truckdata.addRestriction(rs.getInt(2), rs.getInt(3), rs.getFloat(4));
            }
            // The last group is still open when the rows run out, so it is added here.
            trucking_rows.add(truckdata);


            rs.close();
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }

        return trucking_rows;
    }

    /**
     * Logs the truck restrictions in router_trucking_data for partitions firstID through lastID,
     * reading each BLOB in the layout buildTruckingUserData writes. A partition ID or edge count
     * that disagrees with the row ends the run through logErrorMessage. With defaultdata set,
     * restrictions whose main type is in the accepted list but has no label are left out of the
     * listing.
     */
    public static void dumpTruckingData(String logFileName, int firstID, int lastID, boolean defaultdata) {

        try {              // get network connection and set up SQL

            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();
            DataInputStream din;
            ResultSet rs = null;
            Blob blob;
            InputStream bin;
            int miscInt;

            logFile = new FileWriter(logFileName, true);


            // logErrorMessage throws, so a missing table stops the dump here.
            if (!tableExists(conn, "router_trucking_data")) {
                logErrorMessage("Trucking user data table not found");
            }

            //Dump each partition presented
            for (int id = firstID; id <= lastID; id++) {


                rs = stmt.executeQuery("SELECT partition_id, num_edges, trucking_data FROM router_trucking_data WHERE partition_id = " + id);
                if (rs.next()) {
                    //BLOB Info
                    blob = rs.getBlob(3);
                    int blob_length = (int) blob.length();


                    logMessage("Starting truck data dump for partition " + id + ", "
                            + "blob length " + blob_length + " bytes", true);
                    bin = blob.getBinaryStream();
                    din = new DataInputStream(bin);

                    // Partition 0 begins with the data version: a length, then that many two-byte
                    // chars.
                    if (id == 0) {
                        String temp = "";
                        miscInt = din.readInt(); // read length for routerVersion
                        for (int j = 0; j < miscInt; j++) {
                            temp += din.readChar();
                        }
                        logMessage("  Data version: " + temp, false);
                    }
                    miscInt = din.readInt(); //Partition ID
                    int numEdges = din.readInt();
                    if (miscInt != id) {
                        logErrorMessage("Partition id mismatch, expected " + id + ", found " + miscInt + ")");
                    }
                    // The BLOB's edge count must equal num_edges in the row; a mismatch ends the
                    // run.
                    if (numEdges != rs.getInt(2)) {
                        logErrorMessage("Restricted edge count mismatch, expected " + rs.getInt(2) + " found " + numEdges);
                    }
                    logMessage("  Partition " + miscInt + " has " + numEdges + " edges with truck data", false);

                    for (int i = 0; i < numEdges; i++) {
                        long edge_id = din.readLong();
                        int num_restrict = din.readInt();
                        int restrictsShown = 0;
                        StringBuffer text = new StringBuffer("");

                        text.append("    edge id " + edge_id + " has " + num_restrict + " truck restrictions");
                        for (int j = 0; j < num_restrict; j++) {
                            int maintype = din.readInt();
                            int subtype = din.readInt();
                            float value = din.readFloat();

                            // Main types with a label get that label; the listed unlabelled types
                            // keep the default label, or are skipped when defaultdata is set; any
                            // other main type ends the run. All three fields are already read
                            // before a skip, so the stream stays aligned.
                            String m_name = "Unsupported Restriction";
                            String s_name = "Unsupported";
                            if (maintype == 10) {
                                m_name = "Physical Height Restriction";
                            } else if (maintype == 20) {
                                m_name = "Physical Weight Restriction";
                            } else if (maintype == 21) {
                                m_name = "Physical Weight per Axle Restriction";
                            } else if (maintype == 30) {
                                m_name = "Physical Length Restriction";
                            } else if (maintype == 40) {
                                m_name = "Physical Width Restriction";
                            } else if (maintype == 50) {
                                m_name = "Legal Restriction";
                            } else if (!(maintype == 51
                                    || maintype == 52
                                    || maintype == 53
                                    || maintype == 54
                                    || maintype == 60
                                    || maintype == 70
                                    || maintype == 80)) {

                                logErrorMessage("Invalid Main Truck Restriction found: " + maintype);
                            } else if (defaultdata == true) {
                                continue;
                            }
                            // Sub types without a label keep "Unsupported" unless they exceed 74,
                            // which ends the run through logErrorMessage.
                            if (subtype == 1) {
                                s_name = "Bridge";
                            } else if (subtype == 2) {
                                s_name = "Tunnel";
                            } else if (subtype == 4) {
                                s_name = "Arch Bridge";
                            } else if (subtype == 5) {
                                s_name = "Arch Tunnel";
                            } else if (subtype == 6) {
                                s_name = "Road";
                            } else if (subtype == 7) {
                                s_name = "Other";
                            } else if (subtype == 21) {
                                s_name = "All trucks forbidden";
                            } else if (subtype == 22) {
                                s_name = "All trailers forbidden";
                            } else if (subtype == 23) {
                                s_name = "All trucks with hazardous materials forbidden";
                            } else if (subtype == 24) {
                                s_name = "All trucks with flammbable and explosive materials are forbidden";
                            } else if (subtype == 25) {
                                s_name = "All trucks with materials harmful to water are forbidden";
                            } else if (subtype == 26) {
                                s_name = "All trucks forbidden except deliveries and residents";
                            } else if (subtype == 27) {
                                s_name = "All trucks forbidden except residents";
                            } else if (subtype == 28) {
                                s_name = "All trucks forbidden except deliveries";
                            } else if (subtype == 29) {
                                s_name = "All trucks forbidden expect public vehicles";
                            } else if (subtype == 31) {
                                s_name = "Hazardous Material class restrictions";
                            } else if (subtype == 99) {
                                s_name = "Unknown";
                            } else if (subtype > 74) {
                                logErrorMessage("Invalid Truck Restriction sub-typefound: " + subtype);
                            }
                            // restrictsShown counts restrictions actually listed; a separator goes
                            // before each after the first, and an edge whose restrictions were all
                            // skipped is not logged.
                            if (restrictsShown++ > 0) {
                                text.append("\n      -------");
                            }
                            text.append("\n      Main Type(" + maintype + "): " + m_name);
                            text.append("\n      Sub-type(" + subtype + "): " + s_name);
                            text.append("\n      Value: " + value);
                        }
                        if (restrictsShown > 0) {
                            logMessage(text.toString() + "\n"
                                    + "    *******************************", false);
                        }
                    }
                }
            }
            if (rs != null) {
                rs.close();
            }
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Entry point for the turn restriction BLOBs: opens the log, builds new_turn_restriction_data
     * from the partitioned nav strand rows, and closes the log.
     */
    public static void create_turn_restriction_data(String logFileName) {

        try {
            logFile = new FileWriter(logFileName, true);
            buildTurnRestrictionUserData();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recreates new_turn_restriction_data with one BLOB row per partition having nav strand rows
     * with seq_num > 0; at least two such partitions and the version row are required. Each BLOB
     * holds the partition ID and edge count, then per edge its ID and its restrictions, each as a
     * type short, an int 0, an applies-to short, and a sub-path length followed by link IDs.
     * Partition 0 starts with the data version, as in the trucking BLOBs.
     */
    private static void buildTurnRestrictionUserData() {

        try {
            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();

            if (!tableExists(conn, "PARTITIONED_ROUTER_NAV_STRAND")) {
                throw new Exception("Partitioned turn restriction data not found");
            }

            ResultSet rs = stmt.executeQuery("SELECT COUNT(UNIQUE(partition_id)) FROM partitioned_router_nav_strand"
                    + " WHERE seq_num>0");
            rs.next();
            int part_count = rs.getInt(1);

            if (part_count < 2) {
                throw new Exception("Turn restriction data not partitioned");
            }

            String routerVersion = null;
            rs = stmt.executeQuery("SELECT data_version FROM sdo_router_data_version");
            if (rs.next()) {
                routerVersion = rs.getString(1);
            } else {
                throw new Exception("Router data version not found");
            }

            int[] pid_ints = new int[part_count];

            // Same filter as the count query above, so the loop reads exactly part_count IDs in
            // ascending order.
            rs = stmt.executeQuery("SELECT UNIQUE(partition_id) FROM partitioned_router_nav_strand"
                    + " WHERE seq_num>0 ORDER BY partition_id");
            for (int iii = 0; iii < part_count; iii++) {
                rs.next();
                pid_ints[iii] = rs.getInt(1);
            }
            rs.close();

            logInfoMessage("Generating turn restriction user data for " + pid_ints.length + " partitions, data version (" + routerVersion + ")");

            if (tableExists(conn, "new_turn_restriction_data")) {
                dropTable(conn, "new_turn_restriction_data");
            }

            String sqlString = "CREATE TABLE new_turn_restriction_data(partition_id NUMBER,"
                    + " num_edges NUMBER,"
                    + " turn_restriction_data BLOB)"
                    + " LOB(turn_restriction_data) STORE AS (STORAGE (INITIAL 512K NEXT 128K MAXEXTENTS UNLIMITED) CHUNK 32768 NOCACHE NOLOGGING)";
            logInfoMessage("SQL String: " + sqlString);

            stmt.executeUpdate(sqlString);

            String insertSql = "INSERT /*+ APPEND */ INTO new_turn_restriction_data(partition_id, num_edges, turn_restriction_data) VALUES (?,?,EMPTY_BLOB())";
            String lockSql = "SELECT turn_restriction_data FROM new_turn_restriction_data WHERE partition_id = ? FOR UPDATE";

            BLOB dbBlob = null;
            PreparedStatement ps = null;
            PreparedStatement lockStmt = null;

            for (int iii = 0; iii < pid_ints.length; iii++) {
                int tempPID = pid_ints[iii];
                Vector vec = getTurnRestrictionData(conn, tempPID);
                int temp_edge_count = vec.size();

                ps = conn.prepareStatement(insertSql);
                ps.setInt(1, tempPID);
                ps.setInt(2, temp_edge_count);
                ps.executeUpdate();
                ps.close();

                // Same insert-then-lock sequence as buildTruckingUserData, to get a writable
                // locator for the new row.
                lockStmt = conn.prepareStatement(lockSql);
                lockStmt.setInt(1, tempPID);

                rs = lockStmt.executeQuery();
                rs.next();
                dbBlob = (BLOB) rs.getBlob(1);
		lockStmt.close();

                OutputStream bout = dbBlob.getBinaryOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);

                if (tempPID == 0) {
                    dout.writeInt(routerVersion.length());
                    dout.writeChars(routerVersion);
                }
                dout.writeInt(tempPID);
                dout.writeInt(temp_edge_count);

                logInfoMessage("---- Writing " + temp_edge_count + " edges for partition " + tempPID);
                for (int iiii = 0; iiii < temp_edge_count; iiii++) {

                    ElocationTurnRestrictionData temp = (ElocationTurnRestrictionData) vec.elementAt(iiii);
                    int count = temp.getRestrictionCount();

                    dout.writeLong(temp.getEdgeID());
                    dout.writeInt(count);

                    for (int iiiii = 0; iiiii < count; iiiii++) {
                        dout.writeShort(temp.getType(iiiii));
                        // A constant int 0 sits between type and applies-to;
                        // dumpTurnRestrictionData reads it into attached and lists the attributes
                        // as None.
                        int small = 0;
                        dout.writeInt(small);
                        dout.writeShort(temp.getAppliesTo(iiiii));

                        long[] path_list = temp.getPath(iiiii);

                        // The sub-path length comes first so readers know how many link IDs
                        // follow.
                        dout.writeInt(path_list.length);

                        for (int jjj = 0; jjj < path_list.length; jjj++) {
                            dout.writeLong(path_list[jjj]);
                        }

                    }
                }
                rs.close();
                bout.close();
                dout.close();
            }
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds one ElocationTurnRestrictionData per link ID of the partition from nav strand rows
     * with seq_num > 0, ordered by link_id. For each row it looks up the strand's applies-to mask
     * and maximum sequence number and collects the strand's earlier links as the sub-path. The
     * first row is read before the loop, so the partition must have at least one such row, which
     * holds for IDs taken from the same filtered table.
     */
    private static Vector getTurnRestrictionData(Connection conn, int partitionID) {

        Vector trucking_rows = new Vector();
        ResultSet rs, rs2, rs3;
        Statement stmt2;
        Statement stmt3;

        try {
            // Establish statements
            stmt2 = conn.createStatement();
            stmt3 = conn.createStatement();

            rs = stmt3.executeQuery("SELECT link_id, nav_strand_id, seq_num FROM partitioned_router_nav_strand"
                    + " WHERE partition_id=" + partitionID + " AND seq_num>0 "
                    + "ORDER BY link_id");

            // start at link_id of the first row in the result set
            rs.next();
            long decodeCurrLinkId = rs.getLong(1);
            ElocationTurnRestrictionData truckdata = new ElocationTurnRestrictionData(decodeCurrLinkId);

            // Each pass handles the row rs is already on; the do-while works because rs.next() ran
            // once before the loop.
            do {
                //initialize values used during decoding. Initialization is within
                //do loop so as to handle instances of multiple records for the same
                //nav strand id
                long decodeStrandId = 0;
                long decodeLinkId = 0;
                long[] decodeLinkIdValues = null;
                // Applies-to stays 1023 when router_condition has no row for the strand;
                // dumpTurnRestrictionData prints that value as All Vehicles.
                short decodeAppliesTO = 1023;
                int decodeRowsRead = 0;

                //Get Nav_strand_id, Link_Id, and Seq_num from the NAV_STRAND table
                decodeLinkId = rs.getLong(1);
                decodeStrandId = rs.getLong(2);
                // seq_num sets both the sub-path length and the upper bound on the sequence
                // numbers fetched below. Example: a row with seq_num 3 gets an array of 3 link
                // IDs.
                decodeRowsRead = rs.getInt(3);
                decodeLinkIdValues = new long[decodeRowsRead];

                decodeRowsRead = rs.getInt(3);

                short decodeType;
                // Default all turn restrictions to hard restrictions.  If number of decode rows read
                // is less than the number of maximum sequence number, then the restriction is soft.
                decodeType = 7;

                //Write current statement data from a previous generation and initialize
                //data for a new statement
                if (decodeLinkId != decodeCurrLinkId) {
                    trucking_rows.add(truckdata);
                    truckdata = new ElocationTurnRestrictionData(decodeLinkId);
                    decodeCurrLinkId = decodeLinkId;
                }

                //Use the nav_strand_id to extract information from the ROUTER_CONDITION table
                rs2 = stmt2.executeQuery("SELECT applies_to FROM router_condition WHERE nav_strand_id=" + decodeStrandId);
                if (rs2.next()) {
                    decodeAppliesTO = rs2.getShort(1);
                }

                // A row whose seq_num is below the strand's maximum gets type 0, otherwise the
                // default 7. Example: seq_num 2 with max_seq_num 3 gives 0, and seq_num 3 gives 7.
                // A strand with no maximum ends the run.
                rs3 = stmt2.executeQuery("SELECT max_seq_num FROM router_max_seq WHERE nav_strand_id=" + decodeStrandId);
                if (rs3.next()) {
                    if (decodeRowsRead < rs3.getInt(1)) {
                        // number of rows read is less than max sequence number,
                        // the turn restriction has to be soft
                        decodeType = 0;
                    }
                } else {
                    throw new Exception("Restricted turn generation: missing max sequence number");
                }

                // Fill in up to but not including the target link id
                rs3 = stmt2.executeQuery("SELECT link_id FROM partitioned_router_nav_strand"
                        + " WHERE nav_strand_id=" + decodeStrandId
                        + " AND partition_id !=0"
                        + " AND seq_num<" + decodeRowsRead
                        + " ORDER BY seq_num DESC");
                // populate tuples into the array
                for (int i = 0; i < decodeRowsRead; i++) {
                    // The query returns the strand's links outside partition 0 with a smaller
                    // seq_num, highest first; exactly seq_num of them must exist or the sub-path
                    // is rejected. Example: seq_num 3 fills the array with the links at the three
                    // highest sequence numbers below 3, in descending order.
                    if (rs3.next()) {
                        decodeLinkIdValues[i] = rs3.getLong(1);

                    } else {
                        throw new Exception("Restricted turn generation: corrupt sub-path");
                    }

                }
                truckdata.addRestriction(decodeAppliesTO, decodeType, decodeLinkIdValues);
            } while (rs.next()); // while there is a new row in the result set

            // The last link's group is still open after the final row, so it is added here.
            trucking_rows.add(truckdata);

            // close result and statements
            rs3.close();
            rs.close();
            stmt2.close();
            stmt3.close();
        } catch (Exception e) {
            logErrorMessage(e);
            e.printStackTrace();
        }

        return trucking_rows;
    }

    /**
     * Logs the turn restrictions in router_turn_restriction_data for partitions firstID through
     * lastID, reading the layout buildTurnRestrictionUserData writes. Type 0 restrictions are
     * labelled Soft and shown only when soft is set; all others are Hard. A partition ID or edge
     * count that disagrees with the row ends the run through logErrorMessage.
     */
    public static void dumpTurnRestrictionData(String logFileName, int firstID, int lastID, boolean soft) {
        try {              // get network connection and set up SQL

            Connection conn = DriverManager.getConnection("jdbc:default:connection:");
            Statement stmt = conn.createStatement();
            DataInputStream din;
            ResultSet rs = null;
            Blob blob;
            InputStream bin;
            int miscInt;

            logFile = new FileWriter(logFileName, true);

            if (!tableExists(conn, "router_turn_restriction_data")) {
                logErrorMessage("Turn restriction user data table not found");
            }

            //Dump each partition presented
            for (int id = firstID; id <= lastID; id++) {

                rs = stmt.executeQuery("SELECT partition_id, num_edges, turn_restriction_data FROM router_turn_restriction_data WHERE partition_id = " + id);
                if (rs.next()) {
                    //BLOB Info
                    blob = rs.getBlob(3);
                    int blob_length = (int) blob.length();

                    logMessage("Starting turn restriction dump for partition " + id + ", "
                            + "blob length " + blob_length + " bytes", true);
                    bin = blob.getBinaryStream();
                    din = new DataInputStream(bin);

                    if (id == 0) {
                        String temp = "";
                        miscInt = din.readInt(); // read length for routerVersion
                        for (int j = 0; j < miscInt; j++) {
                            temp += din.readChar();
                        }
                        logMessage("  Data version: " + temp, false);
                    }
                    // After the optional version prefix every BLOB continues with the partition ID
                    // and the edge count.
                    miscInt = din.readInt(); //Partition ID
                    int numEdges = din.readInt();
                    if (miscInt != id) {
                        logErrorMessage("Partition id mismatch, expected " + id + ", found " + miscInt + ")");
                    }
                    if (numEdges != rs.getInt(2)) {
                        logErrorMessage("Restricted edge count mismatch, expected " + rs.getInt(2) + " found " + numEdges);
                    }
                    logMessage("  Partition " + miscInt + " has " + numEdges + " edges with turn restrictions", false);

                    for (int i = 0; i < numEdges; i++) {

                        long edge_id = din.readLong();
                        int num_restrict = din.readInt();

                        int restrictsShown = 0;
                        StringBuffer text = new StringBuffer("");

                        text.append("    edge id " + edge_id + " has " + num_restrict + " turn restrictions");
                        for (int j = 0; j < num_restrict; j++) {

                            // Record fields in write order: type, the constant int, applies-to
                            // mask, sub-path length.
                            short t_type = din.readShort();
                            int attached = din.readInt();
                            short appliesTo = din.readShort();

                            int count = din.readInt();

                            String restriction_string = "Hard";
                            StringBuffer appliesarray = new StringBuffer("\n      AppliesTo(" + appliesTo + "): ");
                            // The first link ID is read together with the label, so each sub-path
                            // is expected to hold at least one link.
                            StringBuffer linkarray = new StringBuffer("\n      Subpath(" + count + "): " + din.readLong());

                            // Link IDs are printed three per line: before the fourth, seventh and
                            // so on, a line break and spaces up to just past the colon are added.
                            // Example: 5 links print as three on the first line and two on the
                            // next.
                            for (int ii = 1; ii < count; ii++) {
                                linkarray.append(", ");
                                if (ii % 3 == 0) {
                                    int start = linkarray.indexOf(":") + 1;
                                    linkarray.append("\n");
                                    for (int iii = 0; iii <= start; iii++) {
                                        linkarray.append(" ");
                                    }
                                }

                                linkarray.append(din.readLong());
                            }
                            // The whole record, sub-path included, is read before a soft
                            // restriction is skipped, so the stream stays at the start of the next
                            // record.
                            if (t_type == 0) {
                                if (!soft) {
                                    continue;
                                }
                                restriction_string = "Soft";
                            }
                            int appliedcount = 1;
                            // Decodes the mask from the highest value down, subtracting each value
                            // found and appending its label; 1023 prints as the single label All
                            // Vehicles. Example: 3 gives Buses, then Automobiles, joined by a
                            // comma.
                            while (appliesTo > 0) {
                                if (appliesTo == 1023) {
                                    appliesTo = 0;

                                    appliesarray.append("All Vehicles");

                                } else {
                                    // 512 is the highest value tested, so when present it is
                                    // always the first label and needs no comma.
                                    if (appliesTo >= 512) {
                                        appliedcount++;

                                        appliesTo = (short) (appliesTo - 512);
                                        appliesarray.append("Trucks");

                                    } else if (appliesTo >= 256) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 256);
                                        appliesarray.append("Through Traffic");

                                    } else if (appliesTo >= 128) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 128);
                                        appliesarray.append("Taxies");

                                    } else if (appliesTo >= 64) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 64);
                                        appliesarray.append("Pedestrians");

                                    } else if (appliesTo >= 32) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 32);
                                        appliesarray.append("Motorcycles");

                                    } else if (appliesTo >= 16) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 16);
                                        appliesarray.append("Emergency Vehicles");

                                    } else if (appliesTo >= 8) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 8);
                                        appliesarray.append("Delivery Vehicles");

                                    } else if (appliesTo >= 4) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo = (short) (appliesTo - 4);
                                        appliesarray.append("Carpools");

                                    } else if (appliesTo >= 2) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo -= 2;
                                        appliesarray.append("Buses");

                                    } else if (appliesTo >= 1) {
                                        if (appliedcount++ > 1) {
                                            appliesarray.append(", ");
                                        }
                                        appliesTo--;
                                        appliesarray.append("Automobiles");
                                    } else {
                                        logErrorMessage("Error procsessing appiesTo(" + appliesTo + ")");
                                    }
                                    // After four labels appliedcount reaches 5; if bits remain, a
                                    // comma and a line break with indent are added, and the count
                                    // restarts at 1 so the next label gets no second comma.
                                    if (appliesTo > 0 && appliedcount % 5 == 0) {
                                        int start = appliesarray.indexOf(":");
                                        appliedcount = 1;
                                        appliesarray.append(",\n");
                                        for (int iii = 0; iii <= start; iii++) {
                                            appliesarray.append(" ");
                                        }
                                    }

                                }

                            }
                            // A separator goes before every listed restriction after the first; an
                            // edge whose restrictions were all skipped is not logged.
                            if (restrictsShown++ > 0) {
                                text.append("\n      -------");
                            }
                            text.append("\n      Restriction Type/Attributes: " + restriction_string + "/" + "None");
                            text.append(appliesarray.toString() + linkarray.toString());

                        }//Restrictions

                        if (restrictsShown > 0) {
                            logMessage(text.toString() + "\n"
                                    + "    *******************************", false);
                        }

                    }//Edges
                }
            }
            if (rs != null) {
                rs.close();
            }
            stmt.close();
        } catch (Exception e) {
            logErrorMessage(e);
        } finally {
            try {
                logFile.close();
            } catch (Exception e) {
            }
        }
    }
}
