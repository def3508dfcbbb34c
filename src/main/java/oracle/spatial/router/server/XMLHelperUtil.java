package oracle.spatial.router.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.util.JSDOGeometry;
import oracle.spatial.router.util.RouterVersion;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

/**
 * XML helpers shared by the request and response conversions.
 *
 * A location element (start_location, location, end_location) holds either
 *
 * <pre>
 * &lt;pre_geocoded_location id="1"&gt;&lt;edge_id&gt;23&lt;/edge_id&gt;&lt;percent&gt;0.5&lt;/percent&gt;&lt;side&gt;R&lt;/side&gt;&lt;/pre_geocoded_location&gt;
 * </pre>
 *
 * when the request's locations are pre-geocoded, or else
 *
 * <pre>
 * &lt;input_location id="1" longitude="-71.07" latitude="42.31" country="US"/&gt;
 * &lt;input_location id="2" country="US"&gt;&lt;address_line&gt;Baker Ave&lt;/address_line&gt;&lt;/input_location&gt;
 * </pre>
 *
 * An address or a point is geocoded before the request is converted: the geocoder's answer is added
 * to the input_location as its edge_id, percent, side, longitude and latitude attributes.
 */
public class XMLHelperUtil {

    /** Trucking data is in metres and metric tons; "us" requests give feet and short tons. */
    private static final float METRES_PER_FOOT = 0.3048f;
    /**
     * E.g. 10 short tons are 9.07 metric tons, and 20 feet are 6.096 metres.
     */
    private static final float TONS_PER_SHORT_TON = 0.90718474f;

    /** A location that could not be read, with the batch error code it gives and what was read of it. */
    private static class LocationException extends RouteServerException {
        private static final long serialVersionUID = 1L;
        private final int errorCode;
        private final GeocoderAddress address;

        /**
         * This is a RouteServerException, so outside a batch it reaches the caller as one.
         */
        LocationException(String message, int errorCode, GeocoderAddress address) {
            super(message);
            this.errorCode = errorCode;
            this.address = address;
        }
    }

    /** A length in the request's length unit, in metres. */
    public static float convertLength(Request request, float length) {
        // Only the exact, lower-case "us" converts; any other unit is taken as metric already.
        return request.lengthUnit.equals("us") ? length * METRES_PER_FOOT : length;
    }

    /** A weight in the request's weight unit, in metric tons. */
    public static float convertWeight(Request request, float weight) {
        return request.weightUnit.equals("us") ? weight * TONS_PER_SHORT_TON : weight;
    }

    /** The location of the one element selected, or null when none is. */
    public static GeocoderAddress extractLocation(NodeList nodes, String base, String name, boolean preGeocoded)
            throws RouteServerException {
        // An absent element is allowed and gives null; more than one is an error.
        if (nodes.getLength() == 0) {
            return null;
        }
        if (nodes.getLength() > 1) {
            throw new RouteServerException("[RSE-0130: more than one " + name + " in " + base + "]");
        }
        return location((Element) nodes.item(0), base, name, preGeocoded);
    }

    /** The locations of the elements selected, in document order. */
    public static GeocoderAddress[] extractMultipleLocations(NodeList nodes, String base, String name,
            boolean preGeocoded) throws RouteServerException {
        // The first location that cannot be read throws, so the whole request fails.
        GeocoderAddress[] locations = new GeocoderAddress[nodes.getLength()];
        for (int i = 0; i < locations.length; i++) {
            locations[i] = location((Element) nodes.item(i), base, name, preGeocoded);
        }
        return locations;
    }

    /**
     * The end locations of a batch request. A location that cannot be read gets its error code in
     * the request's errorCodeArray (4: invalid pre-geocoded location, 2: not geocoded) and is kept
     * as far as it was read: null without a valid id.
     */
    public static GeocoderAddress[] extractMultipleLocations(NodeList nodes, String base, String name,
            BatchRouteRequest request) {
        GeocoderAddress[] locations = new GeocoderAddress[nodes.getLength()];
        // The array is replaced on every call, and a location that is read keeps code 0.
        request.errorCodeArray = new int[locations.length];
        for (int i = 0; i < locations.length; i++) {
            try {
                locations[i] = location((Element) nodes.item(i), base, name, request.preGeocodedLocations);
            } catch (LocationException e) {
                // This is null when the element or its id is missing; otherwise the address holds
                // the id that was read.
                locations[i] = e.address;
                request.errorCodeArray[i] = e.errorCode;
            }
        }
        return locations;
    }

    private static GeocoderAddress location(Element element, String base, String name, boolean preGeocoded)
            throws LocationException {
        String kind = preGeocoded ? "pre_geocoded_location" : "input_location";
        // The error code depends on whether the request is pre-geocoded.
        int errorCode = preGeocoded ? RouteServer.INVALID_PRE_GEOCODED_END_LOCATION : RouteServer.CANNOT_GEOCODE_END_LOCATION;
        // Only a direct child element counts, and the first one is used.
        Element location = child(element, kind);
        if (location == null) {
            throw new LocationException("[RSE-0131: " + name + " of " + base + " holds no " + kind + "]", errorCode, null);
        }
        GeocoderAddress address = new GeocoderAddress();
        try {
            // The id is required in both modes, and surrounding white space is ignored.
            address.setId(Long.parseLong(location.getAttribute("id").trim()));
        } catch (NumberFormatException e) {
            throw new LocationException("[RSE-0132: invalid or missing id of the " + kind + " in " + name + " of " + base
                    + "]", errorCode, null);
        }
        try {
            if (preGeocoded) {
                // A missing child reads as empty text, which fails to parse and reports RSE-0133
                // with the id kept.
                address.setEdgeId(Long.parseLong(text(location, "edge_id")));
                address.setPercent(percent(text(location, "percent")));
                address.setSide(side(text(location, "side")));
                return address;
            }
            // A missing attribute reads as empty. No coordinates means the geocoder added none, so
            // the location was not geocoded.
            if (location.getAttribute("longitude").isEmpty() || location.getAttribute("latitude").isEmpty()) {
                throw new LocationException("[RSE-0134: " + name + " of " + base + " could not be geocoded]",
                        errorCode, address);
            }
            address.setCoordinates(new double[] {Double.parseDouble(location.getAttribute("longitude")),
                Double.parseDouble(location.getAttribute("latitude"))});
            // Without edge_id only the coordinates are kept.
            if (!location.getAttribute("edge_id").isEmpty()) {
                address.setEdgeId(Long.parseLong(location.getAttribute("edge_id")));
                address.setPercent(percent(location.getAttribute("percent")));
                address.setSide(side(location.getAttribute("side")));
            }
            if (!location.getAttribute("country").isEmpty()) {
                address.setCountry(location.getAttribute("country"));
            }
            return address;
        } catch (NumberFormatException e) {
            throw new LocationException("[RSE-0133: invalid " + kind + " in " + name + " of " + base + "]", errorCode,
                    address);
        }
    }

    private static Element child(Element element, String name) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String text(Element element, String name) {
        Element child = child(element, name);
        return child == null ? "" : child.getTextContent().trim();
    }

    private static double percent(String value) {
        double percent = Double.parseDouble(value);
        // Both ends of the range are allowed. A value outside it is reported like an unreadable
        // number.
        if (percent < 0 || percent > 1) {
            throw new NumberFormatException(value);
        }
        return percent;
    }

    private static char side(String value) {
        // The value must be one letter, L or R, in either case; it is returned in upper case.
        if (!value.equalsIgnoreCase("L") && !value.equalsIgnoreCase("R")) {
            throw new NumberFormatException(value);
        }
        return Character.toUpperCase(value.charAt(0));
    }

    /** The XML declaration and version comment that start every response. */
    public static String getResponseXMLHeader() {
        // Every response, errors included, starts with this header.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n"
                + "<!-- Oracle Routeserver version " + RouterVersion.getRouterVersion() + " (data version "
                + RouterVersion.getRouterDataVersion() + ") -->\n";
    }

    /** A (sub)route_geometry element. */
    public static XMLNode getXMLRouteGeometry(JSDOGeometry geometry, String prefix) {
        return geometry(prefix + "route_geometry", geometry);
    }

    public static XMLNode getXMLSegmentGeometry(JSDOGeometry geometry) {
        return geometry("segment_geometry", geometry);
    }

    /** A (sub)route_edge_ids element. */
    public static XMLNode getXMLRouteEdgeIDs(String edgeIds, String prefix) {
        return text(prefix + "route_edge_ids", edgeIds);
    }

    public static XMLNode getXMLSegmentEdgeIDs(String edgeIds) {
        return text("segment_edge_ids", edgeIds);
    }

    /** A location element of a response: the location's id, edge, position and side, and its point and country when known. */
    public static XMLNode getXMLLocation(GeocoderAddress address, String name) {
        XMLElement location = new XMLDocument().createElement(name);
        location.setAttribute("id", String.valueOf(address.getId()));
        location.setAttribute("edge_id", String.valueOf(address.getEdgeId()));
        location.setAttribute("percent", String.valueOf(address.getPercent()));
        location.setAttribute("side", String.valueOf(address.getSide()));
        if (address.getCoordinates() != null) {
            location.setAttribute("longitude", String.valueOf(address.getCoordinates()[0]));
            location.setAttribute("latitude", String.valueOf(address.getCoordinates()[1]));
        }
        location.setAttribute("country", address.getCountry());
        return location;
    }

    /** The geometry as a LineString with its coordinates, "x,y" pairs apart by spaces. */
    private static XMLNode geometry(String name, JSDOGeometry geometry) {
        XMLDocument document = new XMLDocument();
        XMLElement line = document.createElement("LineString");
        // srsName is written only for a nonzero SRID.
        if (geometry.getSRID() != 0) {
            line.setAttribute("srsName", "SDO:" + geometry.getSRID());
        }
        StringBuilder coordinates = new StringBuilder();
        double[] ordinates = geometry.getOrdinatesArray();
        // Each step takes one point of the dimension count. E.g. ordinates 1, 2, 3, 4 in two
        // dimensions give "1.0,2.0 3.0,4.0".
        for (int i = 0; i < ordinates.length; i += geometry.getDimensions()) {
            coordinates.append(i > 0 ? " " : "");
            for (int d = 0; d < geometry.getDimensions(); d++) {
                coordinates.append(d > 0 ? "," : "").append(ordinates[i + d]);
            }
        }
        line.appendChild(text("coordinates", coordinates.toString()));
        XMLElement element = document.createElement(name);
        element.appendChild(line);
        return element;
    }

    private static XMLElement text(String name, String text) {
        XMLDocument document = new XMLDocument();
        XMLElement element = document.createElement(name);
        element.appendChild(document.createTextNode(text));
        return element;
    }
}
