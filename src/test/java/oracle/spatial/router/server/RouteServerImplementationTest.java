/*
 * Sends requests over the sample network to the route server that SampleNetwork builds and checks
 * the responses: geometry detail, route and road preference, units, driving directions, routes
 * with several stops, and optimized tours. It also covers a data source that fails to give a
 * connection and the text of a batch request. Locations are given by edge id at half the edge's
 * length. request builds a shortest route request with edge IDs returned; the tests then change
 * single fields on it and route again, so each later result reflects every field set before it.
 */
package oracle.spatial.router.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sql.DataSource;

import org.eclipse.jetty.plus.jndi.Resource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.SampleNetwork;
import oracle.spatial.router.engine.Network;
import oracle.spatial.router.engine.RoutingEngineException;
import oracle.spatial.router.util.RouterDataSource;
import oracle.spatial.router.util.RouterVersion;

/** The route server as the start builds it, over the sample database. */
class RouteServerImplementationTest {

    /**
     * Shared by every test; SampleNetwork builds it only once per run.
     */
    private static RouteServerImplementation server;

    @BeforeAll
    static void start() throws Exception {
        server = SampleNetwork.routeServer();
    }

    /** A pre-geocoded location halfway along an edge. */
    static GeocoderAddress at(long id, long edge) {
        GeocoderAddress address = new GeocoderAddress();
        address.setId(id);
        address.setEdgeId(edge);
        address.setPercent(0.5);
        return address;
    }

    static RouteRequest request(GeocoderAddress... locations) {
        RouteRequest request = new RouteRequest();
        request.startLocation = locations[0];
        // The locations between the first and the last; with only two locations copyOfRange(1, 1)
        // gives an empty array.
        request.intermediateLocations = Arrays.copyOfRange(locations, 1, locations.length - 1);
        request.endLocation = locations[locations.length - 1];
        request.routePreference = "shortest";
        request.returnRouteEdgeIDs = true;
        return request;
    }

    private static String[] instructions(RouteResponse response) {
        return Arrays.stream(response.segments).map(s -> s.instruction).toArray(String[]::new);
    }

    @Test
    void detailedGeometryFollowsTheShapeOfTheRoad() throws Exception {
        // ROUTE 1 bends east between its nodes
        RouteRequest request = request(at(1, 20), at(2, 21));
        request.returnRouteGeometry = true;
        // With detailed geometry, left at its default, the route has 5 points, its bends included;
        // without it, 3.
        assertEquals(5, server.route(request).routeGeometry.getNumPoints());
        request.returnDetailedGeometry = false;
        assertEquals(3, server.route(request).routeGeometry.getNumPoints());
    }

    @Test
    void shortestFastestHighwayAndLocalRoutes() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 28));
        RouteResponse shortest = server.route(request);
        // Edge IDs come as one string separated by a comma and a space.
        assertEquals("23, 24, 25, 26, 27, 28", shortest.routeEdgeIDs);
        request.routePreference = "fastest";
        RouteResponse fastest = server.route(request);
        assertTrue(fastest.routeEdgeIDs.contains("7, 8, 9, 10, 11"), fastest.routeEdgeIDs);
        // The fastest route uses the highway edges 7 to 11: it takes less time but is longer than
        // the shortest.
        assertTrue(fastest.time < shortest.time && fastest.distance > shortest.distance);
        request.roadPreference = "local";
        // Still with the fastest preference, a local road preference gives the same edges as the
        // shortest route.
        assertEquals(shortest.routeEdgeIDs, server.route(request).routeEdgeIDs);
    }

    @Test
    void unitsOfDistanceAndTime() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 28));
        request.distanceUnit = "meter";
        request.timeUnit = "second";
        RouteResponse metric = server.route(request);
        // 4244 m for the route over edges 23 to 28; the other units are checked as plain divisions
        // of it, using 1609.3 m per mile.
        assertEquals(4244.0, metric.distance, 0.01);
        request.distanceUnit = "km";
        request.timeUnit = "hour";
        RouteResponse hours = server.route(request);
        assertEquals(metric.distance / 1000, hours.distance, 1e-6);
        assertEquals(metric.time / 3600, hours.time, 1e-6);
        request.distanceUnit = "mile";
        request.timeUnit = "minute";
        RouteResponse miles = server.route(request);
        assertEquals(metric.distance / 1609.3, miles.distance, 1e-6);
        assertEquals(metric.time / 60, miles.time, 1e-6);
    }

    @Test
    void stepsByDetailAndHierarchy() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 48));
        request.returnHierarchicalDirections = true;
        // With hierarchical directions the first segment holds the steps as sub-segments.
        RouteSegment[] subSegments = server.route(request).segments[0].subSegments;
        assertEquals("Continue on 1st St", subSegments[1].instruction);
        // High detail lists each step as a segment of its own.
        request.drivingDirectionsDetail = "high";
        assertArrayEquals(new String[] {"Start out on 1st St (Going East)", "Continue on 1st St", "Turn LEFT onto Cedar Ave"},
                instructions(server.route(request)));
        // Fulton Ave goes straight on into Dead End Rd
        RouteRequest straight = request(at(1, 58), at(2, 59));
        assertArrayEquals(new String[] {"Start out on Fulton Ave (Going North)", "Stay STRAIGHT to go onto Dead End Rd"},
                instructions(server.route(straight)));
        straight.drivingDirectionsDetail = "low";
        // At low detail the straight continuation is merged into a single step.
        assertEquals(1, server.route(straight).stepCount);
    }

    @Test
    void severalStopsGiveSubRoutesAndMergedGeometryAndEdgeIds() throws Exception {
        RouteRequest request = request(at(1, 24), at(2, 20), at(3, 22));
        request.returnRouteGeometry = true;
        request.returnSubRouteGeometry = true;
        RouteResponse response = server.route(request);
        assertEquals(2, response.subRoutes.length);
        assertEquals("1", response.startLocationID);
        assertEquals("3", response.endLocationID);
        // the edge that ends the first leg and starts the second is listed once
        assertTrue(response.routeEdgeIDs.endsWith(", 20, 21, 22"), response.routeEdgeIDs);
        // The route's distance is the sum of its legs' distances.
        assertEquals(response.subRoutes[0].distance + response.subRoutes[1].distance, response.distance, 1e-9);
        double[] first = response.subRoutes[0].routeGeometry.getOrdinatesArray();
        double[] second = response.subRoutes[1].routeGeometry.getOrdinatesArray();
        // Two ordinates per point: the last point of the first leg is the first point of the
        // second, so the merged geometry has one point fewer than the two legs together.
        assertArrayEquals(Arrays.copyOfRange(first, first.length - 2, first.length), Arrays.copyOf(second, 2));
        assertEquals(first.length / 2 + second.length / 2 - 1, response.routeGeometry.getNumPoints());
    }

    @Test
    void aDataSourceThatGivesNoConnection() throws Exception {
        // A JDK proxy whose getConnection throws, while every other method returns null, bound
        // under jdbc/Down.
        new Resource("jdbc/Down", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DataSource.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getConnection")) {
                        throw new SQLException("database down");
                    }
                    return null;
                }));
        RouterDataSource down = new RouterDataSource("jdbc/Down");
        ArrayList<GeocoderAddress> locations = new ArrayList<GeocoderAddress>(Arrays.asList(at(1, 23)));
        // Without a connection computeLoci returns null, while RouterVersion throws REE-0140 with
        // the driver's message at its end.
        assertNull(Network.computeLoci(locations, 'R', down, "SAMPLE"));
        RoutingEngineException e = assertThrows(RoutingEngineException.class, () -> new RouterVersion(down));
        assertTrue(e.getMessage().startsWith("[REE-0140: ") && e.getMessage().endsWith("database down"), e.getMessage());
    }

    @Test
    void aBatchRequestIsDescribedBeforeItsErrorCodesAreSet() {
        BatchRouteRequest request = new BatchRouteRequest();
        request.startLocation = at(1, 23);
        request.endLocations = new GeocoderAddress[] {at(2, 28)};
        // Describing the request works before any error codes are set; end locations are numbered
        // from 1.
        assertTrue(request.toString().contains("End location 1: "), request.toString());
    }

    @Test
    void optimizedOpenAndClosedTours() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 58), at(3, 43), at(4, 28));
        request.optimizeRoute = true;
        RouteResponse open = server.route(request);
        // The optimized open tour visits stop 3 before stop 2 and still starts at 1 and ends at 4.
        assertArrayEquals(new String[] {"1-3", "3-2", "2-4"},
                Arrays.stream(open.subRoutes).map(r -> r.startLocationID + "-" + r.endLocationID).toArray());
        // The closed tour adds a fourth leg back to location 1, so it is longer than the open one.
        request.openRoute = false;
        RouteResponse closed = server.route(request);
        assertEquals(4, closed.subRoutes.length);
        assertEquals("1", closed.endLocationID);
        assertTrue(closed.distance > open.distance);
    }
}
