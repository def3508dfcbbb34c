package oracle.spatial.router.server;

import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

/**
 * Router Webservice specific XML helper.
 */
public class XMLHelper4Router {

	/**
	 * Convert the input to a route request.
	 * 
	 * @param elem
	 *            XMLElement to be converted to a request.
	 * @return RouteRequest from input.
	 * @throws RouteServerException
	 *             if an error occurs while processing the input parameter.
	 */
	public static RouteRequest convert(XMLElement elem) throws RouteServerException {
		// Common attributes are parsed first; the location parsing below relies on
		// preGeocodedLocations having been set.
		try {
			RouteRequest request = new RouteRequest();

			XMLHelper4Request.convert(request,
					"route_request", elem);

			// optimize_route attribute
			String value = elem.getAttribute("optimize_route")
					.trim();
			if (value.length() == 0) {
				request.optimizeRoute = false;
			} else if (value.equalsIgnoreCase("false")) {
				request.optimizeRoute = false;
			} else if (value.equalsIgnoreCase("true")) {
				request.optimizeRoute = true;
			} else {
				throw new RouteServerException("[RSE-0166: "
						+ "invalid value for optimize_route attribute of "
						+ "route_request]");
			}

			// route_type attribute
			value = elem.getAttribute("route_type").trim();
			// An empty route_type means an open route; only "closed" sets openRoute to false.
			if (value.length() == 0 || value.equalsIgnoreCase("open")) {
				request.openRoute = true;
			} else if (value.equalsIgnoreCase("closed")) {
				request.openRoute = false;
			} else {
				// The message names tour_type even though the attribute read is route_type.
				throw new RouteServerException("[RSE-0167: "
						+ "invalid value for tour_type attribute of "
						+ "route_request]");
			}

			// parse out the start location
			request.startLocation = XMLHelperUtil.extractLocation(elem
					.selectNodes("start_location"),
					"route_request", "start_location",
					request.preGeocodedLocations);

			// parse out the intermediate locations
			request.intermediateLocations = XMLHelperUtil
					.extractMultipleLocations(elem
							.selectNodes("location"),
							"route_request",
							"location", request.preGeocodedLocations);

			// parse out the end location
			request.endLocation = XMLHelperUtil.extractLocation(elem
					.selectNodes("end_location"),
					"route_request", "end_location",
					request.preGeocodedLocations);

			return request;
		} catch (XSLException e) {
			throw new RouteServerException(
					"[RSE-0125: Unable to traverse xml in route_request, "
					+ e.getMessage() + "]");
		}
	}

	/**
	 * Turns a RouteResponse into XML output.
	 * 
	 * @param response
	 *            the RouteResponse to reverse into an XML String.
	 * @return String containing the XML equivalent of a RouteResponse.
	 */
	public static String reverse(RouteResponse response) {
		// The DOM is printed into an in-memory buffer; 2048 is only the initial capacity and grows
		// as needed.
		XMLDocument doc = new XMLDocument();
		StringWriter strW = new StringWriter(2048);
		PrintWriter writer = new PrintWriter(strW);
		String output = null;

		// root route_response
		XMLElement routeResponse = (XMLElement) doc
				.createElement("route_response");

		// route
		XMLElement route = (XMLElement) reverse(response, doc, "");

		// sub routes
		if (response.getSubRoutes() != null) {
			// Each subroute becomes a child element named "subroute" inside the main route
			// element, appended after the route's own segments and end location.
			for (int i = 0; i < response.getSubRoutes().length; i++) {
				RouteResponse subResponse = response.getSubRoutes()[i];

				route.appendChild(reverse(subResponse, doc,
						"sub"));
			}
		}
		routeResponse.appendChild(route);
		doc.appendChild(routeResponse);

		// If printing fails, output remains null and the returned string is the header followed by
		// the text "null".
		try {
			doc.print(writer);
			output = strW.getBuffer().toString();
		} catch (Exception e) {
			// printing failed, output stays null
		} finally {
			try {
				strW.close();
				writer.close();
			} catch (Exception e) {
			}
		}

		// return the header along with the generated output
		return XMLHelperUtil.getResponseXMLHeader() + output;
	}

	/**
	 * Converts a route response or sub route response into an xml node.
	 * 
	 * @param response
	 *            the RouteResponse or subroute to be converted into xml.
	 * @param doc
	 *            the XMLDocument used to create the elements.
	 * @param prefix
	 *            "sub" prefix if we want to return a sub route
	 *            "" if we are a root route
	 * @return an XMLNode which contains an xml element containing the __route__
	 *         information.
	 */
	private static XMLNode reverse(RouteResponse response, XMLDocument doc,
			String prefix) {
		// prefix is joined onto the element name: "" gives route, "sub" gives subroute, and the
		// same prefix is passed to the geometry and edge-ID helpers.
		// route element
		XMLElement route = (XMLElement) doc.createElement(prefix
				+ "route");

		// create the attributes on the route
		route.setAttribute("id", String.valueOf(response.id));
		route.setAttribute("step_count",
				String.valueOf(response.stepCount));
		route.setAttribute("distance",
				String.valueOf(response.distance));
		route.setAttribute("distance_unit", response.distanceUnit);
		route.setAttribute("time", String.valueOf(response.time));
		route.setAttribute("time_unit", response.timeUnit);
		route.setAttribute("start_location",
				response.getStartLocationID());
		route.setAttribute("end_location", response.getEndLocationID());

		// route geometry
		if (response.getRouteGeometry() != null) {
			route.appendChild(XMLHelperUtil.getXMLRouteGeometry(
					response.routeGeometry, prefix));
		}

		// route edge IDs
		if (response.getRouteEdgeIDs() != null) {
			route.appendChild(XMLHelperUtil.getXMLRouteEdgeIDs(response
					.getRouteEdgeIDs(), prefix));
		}

		// start location
		if (response.getStartLocation() != null) {
			route.appendChild(XMLHelperUtil.getXMLLocation(
					response.getStartLocation(), "start_location"));
		}

		// route segments
		if (response.getRouteSegments() != null) {
			for (int i = 0; i < response.getRouteSegments().length; i++) {
				// The loop bound comes from getRouteSegments() but elements are read from the
				// segments field, so both must refer to the same array; null entries are skipped.
				RouteSegment segment = response.segments[i];

				if (segment != null) {
					// create the segment element
					XMLElement routeSegment = (XMLElement) doc
							.createElement("segment");

					// set up the attributes for the segment
					routeSegment.setAttribute("sequence", String
							.valueOf(segment.sequence));
					routeSegment.setAttribute("instruction",
							segment.instruction);
					routeSegment.setAttribute("distance", String
							.valueOf(segment.distance));
					routeSegment.setAttribute("time", String
							.valueOf(segment.time));

					if (segment.segmentGeometry != null) {
						routeSegment
								.appendChild(XMLHelperUtil
										.getXMLSegmentGeometry(segment.segmentGeometry));
					}

					// segment edge ids
					if (segment.getEdgeIDs() != null
							&& segment.getEdgeIDs().length() > 0) {
						routeSegment.appendChild(XMLHelperUtil
								.getXMLSegmentEdgeIDs(segment.getEdgeIDs()));
					}

					// segment sub maneuvers
					if (segment.subSegments != null) {
						// Sub maneuvers are nested one level only, as further "segment" elements
						// without geometry or edge IDs.
						for (int j = 0; j < segment.subSegments.length; j++) {
							RouteSegment subSegment = segment.subSegments[j];

							if (subSegment != null) {
								XMLElement subSegmentElement = (XMLElement) doc
										.createElement("segment");

								// XML setup for sub segment element
								subSegmentElement.setAttribute(
										"sequence", String
												.valueOf(subSegment.sequence));
								subSegmentElement
										.setAttribute(
												"instruction",
												subSegment.instruction);
								subSegmentElement.setAttribute(
										"distance", String
												.valueOf(subSegment.distance));
								subSegmentElement.setAttribute(
										"time", String
												.valueOf(subSegment.time));

								routeSegment.appendChild(subSegmentElement);
							}
						}
					}
					route.appendChild(routeSegment);
				}
			}
		}

		// Child order is fixed: geometry, edge IDs, start location, segments, then end location.
		if (response.getEndLocation() != null) {
			route.appendChild(XMLHelperUtil.getXMLLocation(response
					.getEndLocation(), "end_location"));
		}

        return route;// finally return the route DOM element we have created.
    }
}
