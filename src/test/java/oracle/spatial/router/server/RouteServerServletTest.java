/*
 * Starts the route server web application in an embedded Jetty on a free port, after building the
 * sample network, and drives it the way a client would. Each test builds an XML route or batch
 * request, posts it form-encoded as the xml_request parameter, and reads the XML answer with
 * XPath. The hooks at the top set the shared static server and URI, so every HTTP test relies on
 * start having run first. One test skips Jetty and calls the servlet's init directly with a fake
 * configuration.
 */
package oracle.spatial.router.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import oracle.spatial.router.SampleNetwork;

/** XML requests over HTTP to the servlet, in Jetty, as web.xml and jetty-env.xml configure it. */
class RouteServerServletTest {

    /**
     * This folder is both Jetty's web app base and the place the bad-parameter test reads
     * WEB-INF/web.xml from, so the two stay in step.
     */
    private static final String WEBAPP = "src/main/webapp";
    /**
     * Set once in start and stopped in stop; tests never touch it directly.
     */
    private static Server jetty;
    /**
     * Points at /routeserver on whatever port Jetty picked; post sends every request here.
     */
    private static URI uri;

    @BeforeAll
    static void start() throws Exception {
        // Runs before Jetty starts, so whatever it prepares already exists when the servlet
        // initialises during jetty.start().
        SampleNetwork.build();
        // Port 0 lets the operating system choose a free port; getURI later reports the real one.
        jetty = new Server(0);
        WebAppContext app = new WebAppContext(WEBAPP, "/");
        // Classes come from the test's class path before WEB-INF, so the app and the test share
        // one copy of each class they both use.
        app.setParentLoaderPriority(true);
        // With this set, an exception from servlet initialisation makes jetty.start() throw, so a
        // misconfigured servlet fails at setup instead of leaving an unavailable context behind.
        app.setThrowUnavailableOnStartupException(true);
        // These read WEB-INF/jetty-env.xml and bind its JNDI entries, which the webapp's
        // configuration refers to.
        app.addConfiguration(new EnvConfiguration(), new PlusConfiguration());
        jetty.setHandler(app);
        jetty.start();
        uri = jetty.getURI().resolve("/routeserver");
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
    }

    /**
     * Sends the XML as the URL-encoded form field xml_request and parses the whole reply body as
     * XML, using a new HttpClient for each call. A reply that is not well-formed XML fails the
     * test with a parse exception rather than an assertion.
     */
    private static Document post(String xml) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("xml_request=" + URLEncoder.encode(xml, StandardCharsets.UTF_8))).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
    }

    /**
     * Returns the XPath result as a string. A path that matches nothing gives the empty string,
     * and a path that matches several nodes gives only the first node's text in document order.
     */
    private static String value(Document response, String xpath) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, response);
    }

    /**
     * Returns a node set; the tests use it only for counts.
     */
    private static NodeList nodes(Document response, String xpath) throws Exception {
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, response, javax.xml.xpath.XPathConstants.NODESET);
    }

    /** A location halfway along an edge. */
    private static String at(String element, long id, long edge) {
        // For example, at("end_location", 2, 48) gives an end_location wrapping a
        // pre_geocoded_location with id 2, edge_id 48, percent 0.5 and side R.
        return "<" + element + "><pre_geocoded_location id=\"" + id + "\"><edge_id>" + edge + "</edge_id><percent>0.5</percent>"
                + "<side>R</side></pre_geocoded_location></" + element + ">";
    }

    /**
     * Always uses id 7, shortest route, pre-geocoded locations and returned edge ids. The caller's
     * attributes are spliced in before the closing bracket, and an empty string only leaves an
     * extra space, which XML allows.
     */
    private static String routeRequest(String attributes, String... locations) {
        return "<route_request id=\"7\" pre_geocoded_locations=\"true\" route_preference=\"shortest\" return_route_edge_ids=\"true\" "
                + attributes + ">" + String.join("", locations) + "</route_request>";
    }

    @Test
    void aBadInitParameterStopsTheStartWithTheConstructorsMessage() throws Exception {
        // Copies every init-param from the real web.xml so the servlet gets its normal settings;
        // only driving_side is spoiled, so the expected failure can come only from that check.
        Map<String, String> parameters = new HashMap<String, String>();
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEBAPP, "WEB-INF/web.xml"))
                .getElementsByTagName("init-param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            parameters.put(param.getElementsByTagName("param-name").item(0).getTextContent(),
                    param.getElementsByTagName("param-value").item(0).getTextContent());
        }
        parameters.put("driving_side", "X");
        // The proxy answers getInitParameter from the map and returns null for every other
        // ServletConfig method.
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServletConfig.class},
                (proxy, method, args) -> method.getName().equals("getInitParameter") ? parameters.get(args[0]) : null);
        // init is called on a new servlet outside Jetty, and the ServletException's message must
        // be exactly the one below.
        ServletException e = assertThrows(ServletException.class, () -> new RouteServerServlet().init(config));
        assertEquals("driving_side=X, but should be either 'R' or 'L'.", e.getMessage());
    }

    @Test
    void routeWithDrivingDirections() throws Exception {
        Document response = post(routeRequest("return_driving_directions=\"true\" distance_unit=\"km\"", at("start_location", 1, 23),
                at("end_location", 2, 48)));
        assertEquals("2", value(response, "/route_response/route/@step_count"));
        assertEquals("km", value(response, "/route_response/route/@distance_unit"));
        // Compared within 0.001, so rounding in the distance value does not matter.
        assertEquals(1.832, Double.parseDouble(value(response, "/route_response/route/@distance")), 0.001);
        // segment[2] is the route's second step; the same step is checked in German further down.
        assertEquals("Turn LEFT onto Cedar Ave", value(response, "/route_response/route/segment[2]/@instruction"));
    }

    @Test
    void routeOptionsAddGeometryEdgeIdsSubSegmentsAndLocations() throws Exception {
        Document response = post(routeRequest("return_route_geometry=\"true\" return_segment_geometry=\"true\""
                + " return_segment_edge_ids=\"true\" return_hierarchical_directions=\"true\" return_locations=\"true\"",
                at("start_location", 1, 23), at("end_location", 2, 48)));
        // The replace turns a floating-point rendering of -71.075 into its short form, so the
        // check does not depend on how that double is printed.
        assertEquals("-71.075,42.31 -71.07,42.31 -71.06,42.31 -71.06,42.315",
                value(response, "/route_response/route/route_geometry/LineString/coordinates").replace("-71.07499999999999", "-71.075"));
        assertEquals("23, 24, 48", value(response, "/route_response/route/route_edge_ids"));
        // The first step covers edges 23 and 24, and the route as a whole adds 48.
        assertEquals("23, 24", value(response, "/route_response/route/segment[1]/segment_edge_ids"));
        assertEquals("-71.06,42.31 -71.06,42.315", value(response, "/route_response/route/segment[2]/segment_geometry/LineString/coordinates"));
        // A step nested inside the first segment, present because hierarchical directions were
        // requested.
        assertEquals("Continue on 1st St", value(response, "/route_response/route/segment[1]/segment[2]/@instruction"));
        assertEquals("48", value(response, "/route_response/route/end_location/@edge_id"));
    }

    @Test
    void severalStopsGiveSubRoutes() throws Exception {
        // Three stops give two subroutes, one for each pair of consecutive stops.
        Document response = post(routeRequest("", at("start_location", 1, 24), at("location", 2, 20), at("end_location", 3, 22)));
        assertEquals(2, nodes(response, "/route_response/route/subroute").getLength());
        assertEquals("2", value(response, "/route_response/route/subroute[2]/@start_location"));
        // The second leg, from location 2 on edge 20 to the end on edge 22, closes the edge list.
        assertTrue(value(response, "/route_response/route/route_edge_ids").endsWith(", 20, 21, 22"));
    }

    @Test
    void anOptimizedClosedTour() throws Exception {
        // The request lists the stops as 1, 2, 3, 4.
        Document response = post(routeRequest("optimize_route=\"true\" route_type=\"closed\"", at("start_location", 1, 23),
                at("location", 2, 58), at("location", 3, 43), at("end_location", 4, 28)));
        assertEquals(4, nodes(response, "/route_response/route/subroute").getLength());
        // The answer visits them as 1, 3, 2, 4 and returns to 1, giving four legs for four stops,
        // so the optimiser swapped stops 2 and 3.
        assertEquals("1-3 3-2 2-4 4-1", String.join(" ", value(response, "concat(//subroute[1]/@start_location, '-', //subroute[1]/@end_location)"),
                value(response, "concat(//subroute[2]/@start_location, '-', //subroute[2]/@end_location)"),
                value(response, "concat(//subroute[3]/@start_location, '-', //subroute[3]/@end_location)"),
                value(response, "concat(//subroute[4]/@start_location, '-', //subroute[4]/@end_location)")));
    }

    @Test
    void truckHeightsInFeetOrMetresAgainstTheLowBridge() throws Exception {
        // Start on edge 25 and end on edge 27; the direct way between them runs over edge 26.
        String[] bridge = {at("start_location", 1, 25), at("end_location", 2, 27)};
        // 13 ft is 3.96 m, over the 3.5 m bridge; 11 ft and 3.4 m pass under it
        assertFalse(value(post(routeRequest("vehicle_type=\"truck\" truck_height=\"13\"", bridge)), "//route_edge_ids").contains("26"));
        assertEquals("25, 26, 27", value(post(routeRequest("vehicle_type=\"truck\" truck_height=\"11\"", bridge)), "//route_edge_ids"));
        // With length_unit metric, the height is read as metres, not feet.
        assertEquals("25, 26, 27", value(post(routeRequest("vehicle_type=\"truck\" truck_height=\"3.4\" length_unit=\"metric\"", bridge)),
                "//route_edge_ids"));
    }

    @Test
    void routesAvoidTheRestrictedTurn() throws Exception {
        // no left turn from 1st St eastbound (25) onto ROUTE 1 northbound (19)
        String edges = value(post(routeRequest("", at("start_location", 1, 24), at("end_location", 2, 19))), "//route_edge_ids");
        // The edges are passed as the failure message so a wrong route shows which way it went.
        assertTrue(edges.startsWith("24, 25, ") && edges.endsWith(", 19"), edges);
        assertFalse(edges.contains("25, 19"), edges);
    }

    @Test
    void directionsInGerman() throws Exception {
        Document response = post(routeRequest("return_driving_directions=\"true\" language=\"german\"", at("start_location", 1, 23),
                at("end_location", 2, 48)));
        // Same trip as routeWithDrivingDirections, so this is the German text for the same second
        // step.
        assertEquals("Biegen Sie LINKS ab auf Cedar Ave", value(response, "//segment[2]/@instruction"));
    }

    @Test
    void locationsByLongitudeLatitudeAndByAddress() throws Exception {
        // There is no pre_geocoded_locations attribute, so the server itself must place the start
        // by its coordinates and the end by its street address.
        Document response = post("<route_request id=\"3\" route_preference=\"shortest\" return_route_edge_ids=\"true\">"
                + "<start_location><input_location id=\"1\" longitude=\"-71.0705\" latitude=\"42.3151\"/></start_location>"
                + "<end_location><input_location id=\"2\" country=\"US\"><address_line>12 Essex Ave</address_line></input_location>"
                + "</end_location></route_request>");
        // from part-way along Baker Ave, its nearest edge, to the middle of Essex Ave's first block
        assertEquals("-45, 24, 25, 26, 27, -53", value(response, "//route_edge_ids"));
    }

    @Test
    void batchWithErrorCodesCutoffAndSorting() throws Exception {
        // End 2 is on edge 28, end 3 on edge 999, end 4 on edge 48, one end has no id, and end 6
        // has percent 2.
        Document response = post("<batch_route_request id=\"9\" route_preference=\"shortest\" sort_by_distance=\"true\""
                + " pre_geocoded_locations=\"true\">" + at("start_location", 1, 23) + at("end_location", 2, 28)
                + at("end_location", 3, 999) + at("end_location", 4, 48)
                + "<end_location><pre_geocoded_location><edge_id>48</edge_id></pre_geocoded_location></end_location>"
                + "<end_location><pre_geocoded_location id=\"6\"><edge_id>48</edge_id><percent>2</percent><side>R</side>"
                + "</pre_geocoded_location></end_location></batch_route_request>");
        // Only ends 4 and 2 produce routes, and sorting by distance puts 4 before 2.
        assertEquals("4 2", value(response, "concat(/batch_route_response/route[1]/@id, ' ', /batch_route_response/route[2]/@id)"));
        assertEquals("31", value(response, "//router_error[@id='3']/@error_code"));
        // The end without an id attribute is reported under the id ' '.
        assertEquals("invalid or missing pre-geocoded end location id", value(response, "//router_error[@id=' ']/@error_msg"));
        assertEquals("4", value(response, "//router_error[@id='6']/@error_code"));
        // The second batch has no pre_geocoded_locations attribute, so every end is geocoded from
        // its address.
        response = post("<batch_route_request id=\"9\" route_preference=\"shortest\" cutoff_distance=\"2\">"
                + "<start_location><input_location id=\"1\" longitude=\"-71.0705\" latitude=\"42.3151\"/></start_location>"
                + "<end_location><input_location id=\"2\"><address_line>Essex Ave</address_line></input_location></end_location>"
                + "<end_location><input_location id=\"3\"><address_line>1 Nowhere Lane</address_line></input_location></end_location>"
                + "<end_location><input_location id=\"4\"><address_line>Cedar Ave</address_line></input_location></end_location>"
                + "</batch_route_request>");
        // Only one child is left in the answer, with no route or router_error for ends 2 and 3. So
        // an end beyond the cutoff and an end that cannot be geocoded are both dropped without a
        // trace.
        assertEquals(1, nodes(response, "/batch_route_response/*").getLength());
        assertEquals("4", value(response, "/batch_route_response/route/@id"));
    }

    @Test
    void requestErrorsAnswerARouterError() throws Exception {
        // The router_error text is the code and message in square brackets.
        assertEquals("[RSE-0114: invalid value for distance_unit attribute of route_request]",
                value(post(routeRequest("distance_unit=\"furlong\"", at("start_location", 1, 23), at("end_location", 2, 48))), "/router_error"));
        assertEquals("[RSE-0134: end_location of route_request could not be geocoded]",
                value(post("<route_request><start_location><input_location id=\"1\" longitude=\"-71.07\" latitude=\"42.31\"/>"
                        + "</start_location><end_location><input_location id=\"2\"><address_line>1 Nowhere Lane</address_line>"
                        + "</input_location></end_location></route_request>"), "/router_error"));
        assertEquals("[RSE-0133: invalid pre_geocoded_location in start_location of route_request]",
                value(post(routeRequest("", at("start_location", 1, 23).replace("<side>R", "<side>X"), at("end_location", 2, 48))),
                        "/router_error"));
        // Even a request cut off after its opening tag gets a well-formed router_error back.
        assertFalse(value(post("<route_request>"), "/router_error").isEmpty());
    }

    @Test
    void anyFailureAnswersARouterErrorWithItsMessage() throws Exception {
        // The parse failure's own message, here for "abc", becomes the router_error text.
        assertEquals("For input string: \"abc\"", value(post(routeRequest("vehicle_type=\"truck\" truck_height=\"abc\"",
                at("start_location", 1, 23), at("end_location", 2, 48))), "/router_error"));
        // The request has no start_location.
        assertTrue(value(post(routeRequest("", at("end_location", 2, 48))), "/router_error").contains("is null"));
    }

    @Test
    void aBatchEndByCoordinatesRoutesLikeItsEdgePosition() throws Exception {
        // Start and end are given only by coordinates; the distance must match the pre-geocoded
        // request built below.
        String batch = "<batch_route_request id=\"9\" route_preference=\"shortest\" distance_unit=\"meter\">"
                + "<start_location><input_location id=\"1\" longitude=\"-71.075\" latitude=\"42.3099\"/></start_location>"
                + "<end_location><input_location id=\"4\" longitude=\"-71.0302\" latitude=\"42.325\"/></end_location></batch_route_request>";
        // the points beside 1st St and Essex Ave are halfway along edges 23 and 55
        assertEquals(value(post("<batch_route_request id=\"9\" route_preference=\"shortest\" distance_unit=\"meter\""
                + " pre_geocoded_locations=\"true\">" + at("start_location", 1, 23) + at("end_location", 4, 55) + "</batch_route_request>"),
                "//route/@distance"), value(post(batch), "//route/@distance"));
    }
}
