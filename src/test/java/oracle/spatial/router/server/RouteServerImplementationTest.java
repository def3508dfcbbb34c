package oracle.spatial.router.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.SampleNetwork;
import oracle.spatial.router.util.RouteTranslator;

/** The route server as the start builds it, over the sample database. */
class RouteServerImplementationTest {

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
    void routeWithDirectionsGeometryAndEdgeIds() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 48));
        request.returnRouteGeometry = true;
        request.returnSegmentGeometry = true;
        request.returnSegmentEdgeIDs = true;
        RouteResponse response = server.route(request);
        assertEquals("23, 24, 48", response.routeEdgeIDs);
        assertEquals(2, response.stepCount);
        assertArrayEquals(new String[] {"Start out on 1st St (Going East)", "Turn LEFT onto Cedar Ave"}, instructions(response));
        assertEquals("23, 24", response.segments[0].edgeIDs);
        assertEquals(1832.45 / 1609.3, response.distance, 1e-4);
        assertEquals(response.distance, response.segments[0].distance + response.segments[1].distance, 1e-6);
        // from halfway along 1st St past Baker and Cedar Ave to halfway up Cedar Ave
        assertArrayEquals(new double[] {-71.075, 42.31, -71.07, 42.31, -71.06, 42.31, -71.06, 42.315},
                response.routeGeometry.getOrdinatesArray(), 1e-6);
        assertArrayEquals(new double[] {-71.06, 42.31, -71.06, 42.315}, response.segments[1].segmentGeometry.getOrdinatesArray(), 1e-6);
    }

    @Test
    void detailedGeometryFollowsTheShapeOfTheRoad() throws Exception {
        // ROUTE 1 bends east between its nodes
        RouteRequest request = request(at(1, 20), at(2, 21));
        request.returnRouteGeometry = true;
        assertEquals(5, server.route(request).routeGeometry.getNumPoints());
        request.returnDetailedGeometry = false;
        assertEquals(3, server.route(request).routeGeometry.getNumPoints());
    }

    @Test
    void shortestFastestHighwayAndLocalRoutes() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 28));
        RouteResponse shortest = server.route(request);
        assertEquals("23, 24, 25, 26, 27, 28", shortest.routeEdgeIDs);
        request.routePreference = "fastest";
        RouteResponse fastest = server.route(request);
        assertTrue(fastest.routeEdgeIDs.contains("7, 8, 9, 10, 11"), fastest.routeEdgeIDs);
        assertTrue(fastest.time < shortest.time && fastest.distance > shortest.distance);
        request.roadPreference = "local";
        assertEquals(shortest.routeEdgeIDs, server.route(request).routeEdgeIDs);
    }

    @Test
    void unitsOfDistanceAndTime() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 28));
        request.distanceUnit = "meter";
        request.timeUnit = "second";
        RouteResponse metric = server.route(request);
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
        RouteSegment[] subSegments = server.route(request).segments[0].subSegments;
        assertEquals("Continue on 1st St", subSegments[1].instruction);
        request.drivingDirectionsDetail = "high";
        assertArrayEquals(new String[] {"Start out on 1st St (Going East)", "Continue on 1st St", "Turn LEFT onto Cedar Ave"},
                instructions(server.route(request)));
        // Fulton Ave goes straight on into Dead End Rd
        RouteRequest straight = request(at(1, 58), at(2, 59));
        assertArrayEquals(new String[] {"Start out on Fulton Ave (Going North)", "Stay STRAIGHT to go onto Dead End Rd"},
                instructions(server.route(straight)));
        straight.drivingDirectionsDetail = "low";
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
        assertEquals(response.subRoutes[0].distance + response.subRoutes[1].distance, response.distance, 1e-9);
        double[] first = response.subRoutes[0].routeGeometry.getOrdinatesArray();
        double[] second = response.subRoutes[1].routeGeometry.getOrdinatesArray();
        assertArrayEquals(Arrays.copyOfRange(first, first.length - 2, first.length), Arrays.copyOf(second, 2));
        assertEquals(first.length / 2 + second.length / 2 - 1, response.routeGeometry.getNumPoints());
    }

    @Test
    void optimizedOpenAndClosedTours() throws Exception {
        RouteRequest request = request(at(1, 23), at(2, 58), at(3, 43), at(4, 28));
        request.optimizeRoute = true;
        RouteResponse open = server.route(request);
        assertArrayEquals(new String[] {"1-3", "3-2", "2-4"},
                Arrays.stream(open.subRoutes).map(r -> r.startLocationID + "-" + r.endLocationID).toArray());
        request.openRoute = false;
        RouteResponse closed = server.route(request);
        assertEquals(4, closed.subRoutes.length);
        assertEquals("1", closed.endLocationID);
        assertTrue(closed.distance > open.distance);
    }

    @Test
    void aTallTruckAvoidsTheLowBridge() throws Exception {
        RouteRequest request = request(at(1, 25), at(2, 27));
        assertEquals("25, 26, 27", server.route(request).routeEdgeIDs);
        request.vehicleType = "truck";
        request.truckHeight = 4f;
        String edges = server.route(request).routeEdgeIDs;
        assertFalse(Arrays.asList(edges.split(", ")).contains("26"), edges);
        request.truckHeight = 3f;
        assertEquals("25, 26, 27", server.route(request).routeEdgeIDs);
    }

    @Test
    void routesAvoidTheRestrictedTurn() throws Exception {
        String edges = server.route(request(at(1, 24), at(2, 19))).routeEdgeIDs;
        assertTrue(edges.startsWith("24, 25, ") && edges.endsWith(", 19"), edges);
        assertFalse(edges.contains("25, 19"), edges);
    }

    @Test
    void directionsInFrenchGermanItalianAndSpanish() throws Exception {
        String[][] expected = {
            {"french", "Prendre 1st St (direction est)", "Tourner À GAUCHE sur Cedar Ave"},
            {"german", "Fahren Sie auf 1st St los (Richtung Osten)", "Biegen Sie LINKS ab auf Cedar Ave"},
            {"italian", "Partire su 1st St (direzione est)", "Svoltare A SINISTRA su Cedar Ave"},
            {"spanish", "Salir por 1st St (dirección este)", "Girar A LA IZQUIERDA en Cedar Ave"}};
        for (String[] language : expected) {
            RouteRequest request = request(at(1, 23), at(2, 48));
            request.language = RouteTranslator.findLocale(language[0]);
            assertArrayEquals(Arrays.copyOfRange(language, 1, 3), instructions(server.route(request)));
        }
    }

    @Test
    void aLocationByLongitudeAndLatitudeIsSnappedToTheNearestEdge() throws Exception {
        GeocoderAddress point = new GeocoderAddress();
        point.setId(1);
        // beside Baker Ave between 1st and 2nd St: the route starts at one of its ends
        point.setCoordinates(new double[] {-71.0705, 42.3151});
        assertEquals("24, 25, 26, 27, 28", server.route(request(point, at(2, 28))).routeEdgeIDs);
    }

    private static BatchRouteRequest batch(GeocoderAddress start, GeocoderAddress... ends) {
        BatchRouteRequest request = new BatchRouteRequest();
        request.startLocation = start;
        request.endLocations = ends;
        request.errorCodeArray = new int[ends.length];
        request.routePreference = "shortest";
        request.cutoffDistance = Double.NaN;
        return request;
    }

    @Test
    void batchRoutesWithSortingCutoffAndUnknownEdges() throws Exception {
        BatchRouteRequest request = batch(at(1, 23), at(2, 28), at(3, 999), at(4, 48));
        request.sortByDistance = true;
        BatchRouteResponse response = server.batchRoute(request);
        assertArrayEquals(new long[] {4, 2, 3}, Arrays.stream(response.resultArray).mapToLong(r -> r.id).toArray());
        assertEquals(31, response.resultArray[2].errorCode);
        assertEquals(server.route(request(at(1, 23), at(4, 48))).distance, response.resultArray[0].distance, 1e-6);
        assertEquals(4244.0 / 1609.3, response.resultArray[1].distance, 1e-4);
        request = batch(at(1, 23), at(2, 28), at(3, 999), at(4, 48));
        request.cutoffDistance = 2;
        response = server.batchRoute(request);
        assertArrayEquals(new long[] {4}, Arrays.stream(response.resultArray).mapToLong(r -> r.id).toArray());
    }

    @Test
    void badStartParametersFailWithTheirMessage() {
        Object[][] cases = {
            {(short) 0, 'R', "geodetic", 10f, "max_speed_limit=0, but should be a positive integer."},
            {(short) 30, 'X', "geodetic", 10f, "driving_side=X, but should be either 'R' or 'L'."},
            {(short) 30, 'R', "manhattan", 10f, "distance_function_type=manhattan, but should be either 'geodetic' or 'euclidean'"},
            {(short) 30, 'R', "geodetic", 5f, "local_road_threshold=5.0, the minimum allowed threshold is 10.0 miles"}};
        for (Object[] c : cases) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new RouteServerImplementation(
                    null, null, null, "SAMPLE", SampleNetwork.DATA_SOURCE, 0, 0, (Short) c[0], 2, 2f, (Float) c[3],
                    (Character) c[1], "english", (String) c[2], "partition"));
            assertEquals(c[4], e.getMessage());
        }
    }
}
