/*
 * Serves route requests over HTTP. init builds one RouteServerImplementation from the init
 * parameters, plus a geocoder on the DataSource named by container_ds. Each request's xml_request
 * text is parsed, and its input locations are geocoded in place. It is then routed as a single or
 * batch request according to the root tag. Any failure along that path comes back as a
 * router_error document instead of an HTTP error.
 */
package oracle.spatial.router.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.geocoder.client.GeocoderClient;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The start of the route server: builds RouteServerImplementation from the servlet's init
 * parameters and answers the XML request of each HTTP request's xml_request parameter.
 */
public class RouteServerServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Both are built once in init and then shared by every request this servlet handles.
     */
    private RouteServerImplementation server;
    private GeocoderClient geocoder;

    @Override
    public void init() throws ServletException {
        try {
            String dataSource = getInitParameter("container_ds");
            // A missing or malformed numeric parameter throws here, and driving_side is cut to its
            // first character; any such failure is caught below and fails init.
            server = new RouteServerImplementation(null, null, null, getInitParameter("network_name"), dataSource, 0, 0,
                    Short.parseShort(getInitParameter("max_speed_limit")),
                    Integer.parseInt(getInitParameter("partition_cache_size_limit")),
                    Float.parseFloat(getInitParameter("highway_cost_multiplier")),
                    Float.parseFloat(getInitParameter("local_road_threshold")), getInitParameter("driving_side").charAt(0),
                    getInitParameter("language"), getInitParameter("distance_function_type"),
                    getInitParameter("partition_table_name"));
            // The container_ds name is also looked up through JNDI, as the geocoder's DataSource.
            geocoder = new GeocoderClient((DataSource) new InitialContext().lookup(dataSource));
        } catch (Exception e) {
            throw new ServletException(e.getMessage(), e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // GET and POST are answered alike, since xml_request is read the same way from a query
        // string or a form body.
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String answer;
        try {
            // answer() turns request errors into a router_error document itself, so only a failure
            // while building that document lands here.
            answer = answer(request.getParameter("xml_request"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The charset is set before getWriter() so that the writer encodes the answer as UTF-8.
        response.setContentType("text/xml; charset=UTF-8");
        response.getWriter().write(answer);
    }

    /** The XML response to an XML request; a router_error element when the request fails. */
    private String answer(String xml) throws Exception {
        try {
            DOMParser parser = new DOMParser();
            // A missing parameter is parsed as empty text, which fails and so comes back as a
            // router_error.
            parser.parse(new StringReader(xml == null ? "" : xml));
            XMLElement root = parser.getDocument().getDocumentElement();
            // Geocoding must come before the conversion, which reads the edge_id, percent, side
            // and coordinate attributes it adds.
            geocode(root);
            if (root.getTagName().equals("route_request")) {
                return XMLHelper4Router.reverse(server.route(XMLHelper4Router.convert(root)));
            } else if (root.getTagName().equals("batch_route_request")) {
                return XMLHelper4BatchRouter.reverse(server.batchRoute(XMLHelper4BatchRouter.convert(root)));
            }
            throw new RouteServerException("[RSE-0100: unsupported request " + root.getTagName() + "]");
        } catch (Exception e) {
            // Falls back to toString() for exceptions that have no message.
            return error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** Adds the geocoder's answer to each input location, given by its coordinates or its address text. */
    private void geocode(XMLElement root) throws Exception {
        // The // path selects input_location elements at any depth, so every location of a single
        // or batch request is handled.
        NodeList locations = root.selectNodes("//input_location");
        for (int i = 0; i < locations.getLength(); i++) {
            Element location = (Element) locations.item(i);
            GeocoderAddress found;
            // A location with both coordinates is reverse geocoded; an absent country attribute
            // reads as empty text.
            if (location.hasAttribute("longitude") && location.hasAttribute("latitude")) {
                try {
                    found = geocoder.reverseGeocode(Double.parseDouble(location.getAttribute("longitude")),
                            Double.parseDouble(location.getAttribute("latitude")), location.getAttribute("country"));
                } catch (NumberFormatException e) {
                    continue; // the request's conversion reports the invalid location
                }
            } else {
                StringBuilder address = new StringBuilder();
                // Only direct address_line children count, joined with ", ", so "Baker Ave" and
                // "Suite 2" become "Baker Ave, Suite 2".
                for (Node line = location.getFirstChild(); line != null; line = line.getNextSibling()) {
                    if (line.getNodeName().equals("address_line")) {
                        address.append(address.length() > 0 ? ", " : "").append(line.getTextContent().trim());
                    }
                }
                // With no address lines nothing is looked up and the element stays without
                // coordinates, which the conversion reports as not geocoded.
                found = address.length() == 0 ? null : geocoder.geocode(address.toString(), location.getAttribute("country"));
            }
            if (found != null) {
                // The geocoder's coordinates replace any longitude and latitude the request gave.
                location.setAttribute("edge_id", String.valueOf(found.getEdgeId()));
                location.setAttribute("percent", String.valueOf(found.getPercent()));
                location.setAttribute("side", String.valueOf(found.getSide()));
                location.setAttribute("longitude", String.valueOf(found.getCoordinates()[0]));
                location.setAttribute("latitude", String.valueOf(found.getCoordinates()[1]));
            }
        }
    }

    /**
     * A router_error document with the message as its text, preceded by the shared XML header.
     */
    private static String error(String message) throws Exception {
        XMLDocument document = new XMLDocument();
        XMLElement error = document.createElement("router_error");
        error.appendChild(document.createTextNode(message));
        document.appendChild(error);
        StringWriter text = new StringWriter();
        document.print(new PrintWriter(text));
        return XMLHelperUtil.getResponseXMLHeader() + text;
    }
}
