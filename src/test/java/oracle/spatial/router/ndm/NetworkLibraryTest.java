/*
 * Checks the router's plug-ins for the network library against the sample database: the partition
 * BLOB translator, the trucking and turn restriction user data readers, the shortest and fastest
 * cost calculators, the truck height and turn constraints, and the A* search with the MBR link
 * level selector. open builds the database once and sets up one cached network IO and one analyst
 * that all tests share. The link cost calculator set on that analyst stays set after a call, so
 * each search sets its own first. User data categories are 0 for the spatial data, 1 for trucking
 * and 2 for turn restrictions, in the order of the reader array in open.
 */
package oracle.spatial.router.ndm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dbstandin.Database;
import oracle.spatial.network.lod.CachedNetworkIO;
import oracle.spatial.network.lod.CategorizedUserData;
import oracle.spatial.network.lod.ConstraintOperator;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LODNetworkManager;
import oracle.spatial.network.lod.LODUserDataIO;
import oracle.spatial.network.lod.LODUserDataIOSDO;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.LogicalNetLink;
import oracle.spatial.network.lod.LogicalPartition;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.UserData;
import oracle.spatial.router.SampleNetwork;
import oracle.spatial.router.ndm.TurnRestrictionUserData.TurnRestrictionData;

/** The router's plug-ins in the network library, over the sample database, joined as the engine joins them. */
class NetworkLibraryTest {

    /**
     * An AND over an empty constraint array; the tests pass it wherever a search runs with no
     * router constraint.
     */
    private static final LODNetworkConstraint NONE = ConstraintOperator.and(new LODNetworkConstraint[0]);

    /**
     * Set once in open and shared by every test, along with the analyst below.
     */
    private static CachedNetworkIO io;
    private static NetworkAnalyst analyst;

    @BeforeAll
    static void open() throws Exception {
        SampleNetwork.build();
        Connection conn = Database.connect(Database.url(), true);
        io = LODNetworkManager.getCachedNetworkIO(conn, "SAMPLE", "SAMPLE", null);
        // The translator is set before any partition is read, so that every read decodes the
        // router's own BLOB layout.
        io.setPartitionBlobTranslator(new RouterPartitionBlobTranslator11gR2());
        // Each reader's position in this array is its user data category; the index passed to the
        // two router readers matches that position.
        io.setUserDataIOs(new LODUserDataIO[] {new LODUserDataIOSDO(conn, io.getNetworkMetadata(), 0),
                new TruckingUserDataIO(conn, 1), new TurnRestrictionUserDataIO(conn, 2)});
        // Built over the configured IO, so the analyst's searches see the translator and all three
        // readers.
        analyst = LODNetworkManager.getNetworkAnalyst(io);
    }

    private static long[] nodes(LogicalSubPath path) {
        return path.getReferencePath().getNodeIds();
    }

    /** The path as the engine computes it: A* with the MBR link level selector. */
    private static LogicalSubPath route(PointOnNet from, PointOnNet to, LinkCostCalculator cost,
            LODNetworkConstraint constraint) throws Exception {
        // Replaces the analyst's calculators on every call; the setting stays on the shared
        // analyst after the search returns.
        analyst.setLinkCostCalculators(new LinkCostCalculator[] {cost});
        // The shortest calculator is paired with a heuristic built without an argument, and any
        // other calculator with one built with 30, the same short that SampleNetwork passes to the
        // route server.
        HeuristicCostFunction heuristic = cost instanceof ShortestLinkCostCalculator ? new GeodeticCostFunction()
                : new GeodeticCostFunction((short) 30);
        // One origin and one destination; the level selector gets the same constraint and
        // heuristic as the search itself.
        return analyst.shortestPathAStar(new PointOnNet[] {from}, new PointOnNet[] {to}, constraint, heuristic,
                new MBRLinkLevelSelector(16093f, analyst, constraint, heuristic));
    }

    /** A point on I-90 link 1 (-71.09 to -71.085 at 42.30) with its coordinates, as the engine places it. */

    private static long[] route(long from, long to, LinkCostCalculator cost, LODNetworkConstraint constraint) throws Exception {
        // Places each end on a node and returns the node ids of the path found, so the assertions
        // compare plain node sequences.
        return nodes(route(new PointOnNet(from), new PointOnNet(to), cost, constraint));
    }

    @Test
    void partitionsAreReadFromTheirBlobsWithTheirUserData() throws Exception {
        // Reads partition 1 with user data categories 0, 1 and 2 loaded.
        LogicalPartition partition = io.readLogicalPartition(1, 1, new int[] {0, 1, 2}, null, true);
        // Element 0 of node 24's spatial user data is its x, -71.08, the same value the partition
        // dump prints for that node.
        assertEquals(-71.08, (Double) partition.getNode(24).getCategorizedUserData().getUserData(0).get(0), 1e-5);
        // Node 19 touches level 2 links while node 24 only touches level 1 links.
        assertEquals(2, partition.getNode(19).getMaxLinkLevel());
        assertEquals(1, partition.getNode(24).getMaxLinkLevel());
        LogicalNetLink firstStreet = partition.getLink(25);
        assertEquals(1, firstStreet.getLevel());
        // Element 2 of link 25's spatial user data is a long array, here holding the single id 19.
        assertArrayEquals(new long[] {19}, (long[]) firstStreet.getCategorizedUserData().getUserData(0).get(2));
        assertEquals(2, partition.getLink(1).getLevel());
        // the bridge leaves the partition: its end node is held with an unknown level
        LogicalNetLink bridge = partition.getLink(26);
        assertEquals(-1, partition.getNode(bridge.getEndNodeId()).getMaxLinkLevel());
        assertEquals(3.5f, ((TruckingUserData) bridge.getCategorizedUserData().getUserData(1).get(0)).getHeight());
        // Link 19 carries one hard turn restriction whose sub-path is link 25, the turn the
        // routing tests below avoid.
        TurnRestrictionData[] turns = (TurnRestrictionData[]) partition.getLink(19).getCategorizedUserData().getUserData(2).get(0);
        assertArrayEquals(new long[] {25}, turns[0].getSubPath());
        assertEquals(TurnRestrictionData.HARD_RESTRICTION, turns[0].getType());
        // partition 0 holds the highway network alone
        LogicalPartition highway = io.readLogicalPartition(0, 2, new int[] {0}, null, true);
        assertNotNull(highway.getNode(23));
        assertNull(highway.getNode(24));
        // Partition 0 holds link -16 but not the local street link 25.
        assertNotNull(highway.getLink(-16));
        assertNull(highway.getLink(25));
    }

    @Test
    void shortestAndFastestPathsDiffer() throws Exception {
        // along 1st St, against out over I-90
        assertArrayEquals(new long[] {24, 25, 26, 19, 27, 28, 29}, route(24, 29, new ShortestLinkCostCalculator(), NONE));
        // The fastest path leaves 1st St for the highway nodes 3 to 15 and rejoins at node 29.
        assertArrayEquals(new long[] {24, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 29},
                route(24, 29, new FastestLinkCostCalculator(), NONE));
        // highway links made three times as dear keep the fastest path on 1st St
        assertArrayEquals(new long[] {24, 25, 26, 19, 27, 28, 29}, route(24, 29, new FastestLinkCostCalculator(3.0), NONE));
    }

    @Test
    void aTallTruckAvoidsTheLowBridge() throws Exception {
        ShortestLinkCostCalculator shortest = new ShortestLinkCostCalculator();
        // A limit equal to the bridge's 3.5 still lets the truck cross; at 4 the path leaves at
        // node 3 and comes back at node 27. The second argument is the trucking category.
        assertArrayEquals(new long[] {24, 25, 26, 19, 27, 28, 29}, route(24, 29, shortest, new TruckHeightConstraint(3.5f, 1)));
        long[] avoiding = route(24, 29, shortest, new TruckHeightConstraint(4f, 1));
        assertArrayEquals(new long[] {24, 3, 4, 5, 6, 7, 8, 9, 10, 11, 27, 28, 29}, avoiding);
    }

    @Test
    void theRestrictedTurnIsAvoidedByBothTurnConstraints() throws Exception {
        ShortestLinkCostCalculator shortest = new ShortestLinkCostCalculator();
        // Without a constraint the path goes through node 19 into node 20; with either turn
        // constraint it goes through nodes 32 and 21 instead. The 2 is the turn restriction
        // category.
        assertArrayEquals(new long[] {24, 25, 26, 19, 20}, route(24, 20, shortest, NONE));
        long[] around = {24, 25, 26, 32, 21, 20};
        assertArrayEquals(around, route(24, 20, shortest, new TurnRestrictionConstraint("auto", 2)));
        assertArrayEquals(around, route(24, 20, shortest, new ProhibitedTurnConstraint()));
        // the restriction binds only the turn: going on east from the same link is allowed
        assertArrayEquals(new long[] {24, 25, 26, 19, 27}, route(24, 27, shortest, new ProhibitedTurnConstraint()));
    }

    @Test
    void aSoftRestrictionOfOneLinkBlocksTheTurnWhenSearchingBackward() throws Exception {
        // nearestReachingNeighbors uses the analyst's calculators, so the shortest one is set here
        // rather than taken from an earlier test.
        analyst.setLinkCostCalculators(new LinkCostCalculator[] {new ShortestLinkCostCalculator()});
        // Link 19's turn restriction data is swapped in place and the hard one is put back in
        // finally, so the swap does not outlive this test.
        CategorizedUserData userData = io.readLogicalPartition(1, 1, new int[] {0, 1, 2}, null, true).getLink(19)
                .getCategorizedUserData();
        UserData hard = userData.getUserData(2);
        // A soft restriction over the one link 25, with 1023 as its applies-to value, the value
        // the dump shows as All Vehicles.
        userData.setUserData(2, new TurnRestrictionUserData(new TurnRestrictionData[] {
            new TurnRestrictionData((short) TurnRestrictionData.SOFT_RESTRICTION, 0, (short) 1023, new long[] {25})}));
        try {
            // the nearest way from node 26 that reaches node 20, found going backward from 20
            LogicalSubPath[] paths = analyst.nearestReachingNeighbors(new PointOnNet[] {new PointOnNet(20)}, 1, 1, 1,
                    new TurnRestrictionConstraint("auto", 2), node -> node.getId() == 26);
            // Even though the restriction is soft, the backward search does not make the turn and
            // reaches node 26 through nodes 32 and 21.
            assertArrayEquals(new long[] {26, 32, 21, 20}, nodes(paths[0]));
        } finally {
            userData.setUserData(2, hard);
        }
    }
}
