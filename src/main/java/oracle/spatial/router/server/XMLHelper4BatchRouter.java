package oracle.spatial.router.server;

import oracle.spatial.router.util.RouterVersion;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

/**
 * BatchRouter Webservice specific XML helper.
 */
public class XMLHelper4BatchRouter {

	/**
	 * These unsupported parameters for BatchRouter will be checked, if one of
	 * these parameters are present and is not false we will throw an
	 * unsupported exception
	 */
	private static String unsupportedParameters[] = { "return_subroutes",
			"return_driving_directions", "return_hierarchical_directions",
			"driving_directions_detail", "language", "return_route_geometry",
			"return_subroute_geometry", "return_segment_geometry",
			"return_detailed_geometry", "return_route_edge_ids",
			"return_subroute_edge_ids", "return_segment_edge_ids",
			"optimize_route", "route_type" };

	/**
	 * Convert the input to a batch route request.
	 * 
	 * @param elem
	 *            XMLElement to be converted to a request.
	 * @return BatchRouteRequest from input.
	 * @throws RouteServerException
	 *             if an error occurs while processing the input parameter.
	 */
	public static BatchRouteRequest convert(XMLElement elem)
			throws RouteServerException {
		// Any XSLException thrown while selecting child nodes below is caught and reported as
		// RSE-0125, so only RouteServerException ever leaves this method.
		try {
			BatchRouteRequest request = new BatchRouteRequest();

			// check for unsupported parameter
			for (int i = 0; i < unsupportedParameters.length; i++) {
				// An absent attribute reads as an empty string after trim, so only a present value
				// other than "false" (in any case) is rejected; return_subroutes="FALSE" passes.
				String param = elem.getAttribute(unsupportedParameters[i])
						.trim();

				// we found an attribute we can't support
				if (param.length() != 0
						&& !param.equalsIgnoreCase("false")) {
					throw new RouteServerException("[RSE-0171: "
							+ unsupportedParameters[i]
							+ " is an unsupported attribute of a "
							+ "batch_route_request]");
				}
			}

			// parse base Request parameters
			XMLHelper4Request.convert(request,
					"batch_route_request", elem);

			// get the cutoff_distance parameter
			String value = elem.getAttribute("cutoff_distance").trim();
			// NaN marks a missing cutoff; code reading cutoffDistance has to test with
			// Double.isNaN, because NaN never equals itself.
			if (value.length() == 0) {
				request.cutoffDistance = Double.NaN;
			} else {
				try {
					// Double.parseDouble accepts forms like "1e3" and "NaN", so an explicit "NaN"
					// value ends up the same as an omitted one.
					request.cutoffDistance = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					throw new RouteServerException("[RSE-0172: "
							+ "invalid format for cutoff_distance "
							+ "attribute of batch_route_request]");
				}
			}

			// get the sort_by_distance parameter
			value = elem.getAttribute("sort_by_distance").trim();
			if (value.length() == 0) {
				request.sortByDistance = false;
			} else if (value.equalsIgnoreCase("false")) {
				request.sortByDistance = false;
			} else if (value.equalsIgnoreCase("true")) {
				request.sortByDistance = true;
			} else {
				throw new RouteServerException("[RSE-0173: "
						+ "invalid value for sort_by_distance attribute of "
						+ "batch_route_request]");
			}

			// parse out the start location
			request.startLocation = XMLHelperUtil.extractLocation(elem
					.selectNodes("start_location"),
					"batch_route_request",
					"start_location", request.preGeocodedLocations);

			// parse out each of the end locations
			request.endLocations = XMLHelperUtil.extractMultipleLocations(elem
					.selectNodes("end_location"),
					"batch_route_request", "end_location",
					request);

			// The start location is read before the end locations, and the whole request passes to
			// the multi-location extractor, so request settings parsed earlier are visible to it.
			return request;
		} catch (XSLException e) {
			throw new RouteServerException(
					"[RSE-0125: Unable to traverse xml in batch_route_request, "
							+ e.getMessage() + "]");
		}
	}

	/**
	 * Turns a BatchRouteResponse into XML output.
	 * 
	 * @param response
	 *            the BatchRouteResponse to reverse into an XML String.
	 * @return String containing the XML equivalent of a BatchRouteResponse.
	 * @throws RouteServerException
	 *             if an error occurs while processing the input parameter.
	 */
	public static String reverse(BatchRouteResponse response)
			throws RouteServerException {
		// XML header with router and data versions
		String output = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n"
				+ "<!-- Oracle Routeserver version "
				+ RouterVersion.getRouterVersion() + " (data version "
				+ RouterVersion.getRouterDataVersion() + ") -->\n"
				+ "<batch_route_response id=\"";

		// append the response ID
		output = output + String.valueOf(response.id) + "\">\n";

		// append every end location result
		for (int i = 0; i < response.resultArray.length; i++) {
			// Each entry produces exactly one element, either route or router_error, in array
			// order; one unknown error code aborts the whole response.
			BatchRouteResponse.RouteResult result = response.resultArray[i];

			// if the result was successful return route result
			if (result.errorCode == RouteServer.NO_ERROR) {
				// step_count is always written as 0 and no geometry is emitted; batch results
				// carry only distance and time, with units taken from the response rather than the
				// result.
				output = output + "<route id=\"" + String.valueOf(result.id)
						+ "\" step_count=\"0\" distance=\""
						+ String.valueOf(result.distance) + "\" distance_unit=\""
						+ response.distanceUnit + "\" time=\""
						+ String.valueOf(result.time) + "\" time_unit=\""
						+ response.timeUnit + "\" />\n";
			} else {
				// append result with returned error code
				output = output + "<router_error id=\"";

				// A negative id is written as a single space, so the id attribute is present but
				// blank.
				if (result.id >= 0) {
					output = output + String.valueOf(result.id);
				} else {
					output = output + " ";
				}

				// return specific error code return result
				output = output + "\" error_code=\"";

				if (result.errorCode == RouteServer.CANNOT_GEOCODE_END_LOCATION) {
					output = output + String.valueOf(result.errorCode)
							+ "\" error_msg=\""
							+ "end_location could not be geocoded\"/>\n";
				} else if (result.errorCode == RouteServer.MULTIPLE_MATCH_END_LOCATION) {
					output = output + String.valueOf(result.errorCode)
							+ "\" error_msg=\""
							+ "end_location has multiple geocode matches\"/>\n";
				} else if (result.errorCode == RouteServer.CANNOT_COMPUTE_ROUTE) {
					output = output + String.valueOf(result.errorCode)
							+ "\" error_msg=\""
							+ "route could not be computed\"/>\n";				
				} else if (result.errorCode == RouteServer.INVALID_EDGE_ID) {
					output = output + String.valueOf(result.errorCode)
							+ "\" error_msg=\""
							+ "edge id not found in the road network\"/>\n";							
				} else if (result.errorCode == RouteServer.INVALID_PRE_GEOCODED_END_LOCATION) {					
					// differentiate error of missing id or incorrect format				
					if (result.id < 0) {
					    output = output + String.valueOf(result.errorCode)
						       + "\" error_msg=\""
					           + "invalid or missing pre-geocoded end location id\"/>\n";	
					} else {
					    output = output + String.valueOf(result.errorCode)
						       + "\" error_msg=\""
							   + "invalid format or values found in the pre-geocoded end location\"/>\n";
					}
				} else {
					// unknown error code occured
					throw new RouteServerException(
							"[RSE-0174: "
							+ "unexpected error code encountered while "
							+ "generating batch_route_response!]");
				}
			}
		}

		// add the closing tag syntax
		output += "</batch_route_response>";

		// Values are concatenated into the XML without escaping, so unit strings must not contain
		// quotes or angle brackets.
		return output;
	}
}
