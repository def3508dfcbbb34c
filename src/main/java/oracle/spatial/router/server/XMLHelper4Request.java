/*
 * Fills the fields shared by every router request from the attributes of one XML element, mutating
 * the given Request in place and throwing RouteServerException on the first attribute it cannot
 * accept. Nearly every attribute follows one pattern: read and trim it (a missing attribute reads
 * as an empty string under DOM rules), use a default when empty, match the allowed words
 * case-insensitively, and reject anything else with its own RSE code and the base element name.
 * The batch and single-route helpers call this before extracting locations, which read the
 * preGeocodedLocations flag set here. Truck attributes are read only after vehicle_type has
 * resolved to truck.
 */
package oracle.spatial.router.server;

import oracle.spatial.router.util.RouteTranslator;
import oracle.xml.parser.v2.XMLElement;

/**
 * Parses the attributes common to all router requests.
 */
public class XMLHelper4Request {

	/**
	 * Populate a Request from an XMLElement.
	 * 
	 * @param request
	 *            Request object to be populated.
	 * @param base
	 *            the name of the base xml element that this document is
	 *            originating from.
	 * @param elem
	 *            XMLElement to be converted to a request.
	 * @throws RouteServerException
	 *             if an error occurs while processing the input parameter.
	 */
	public static void convert(Request request, String base,
			XMLElement elem) throws RouteServerException {
		// parse the id attribute
		String value = elem.getAttribute("id").trim();
		// A blank or missing id becomes 0, so only text that is not an integer reaches the failure
		// path.
		if (value.length() == 0) {
			value = "0";
		}

		try {
			// Besides text like "12a" or "3.5", values outside int range such as "3000000000" also
			// make parseInt throw and end up as RSE-0101.
			request.id = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// The NumberFormatException is replaced by a RouteServerException naming the base
			// element, so callers only ever handle one exception type from this method.
			throw new RouteServerException("[RSE-0101: "
					+ "invalid format for id attribute of " + base + "]");
		}

		// parse the pre_geocoded_locations attribute
		value = elem.getAttribute("pre_geocoded_locations").trim();
		// Empty and "false" both give false; only a case-insensitive "true" turns the flag on, and
		// values like "yes" or "1" throw RSE-0102.
		if (value.length() == 0) {
			request.preGeocodedLocations = false;
		} else if (value.equalsIgnoreCase("false")) {
			request.preGeocodedLocations = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.preGeocodedLocations = true;
		} else {
			throw new RouteServerException("[RSE-0102: "
					+ "invalid value for pre_geocoded_locations attribute "
					+ "of " + base + "]");
		}

		// parse the return_locations attribute
		value = elem.getAttribute("return_locations").trim();
		if (value.length() == 0) {
			request.returnStartEndLocations = false;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnStartEndLocations = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnStartEndLocations = true;
		} else {
			throw new RouteServerException("[RSE-0125: "
					+ "invalid value for return_locations attribute "
					+ "of " + base + "]");
		}

		// parse the return_subroutes attribute
		value = elem.getAttribute("return_subroutes").trim();
		// Unlike the other boolean flags in this method, subroutes default to true when the
		// attribute is absent.
		if (value.length() == 0) {
			request.returnSubRoutes = true;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnSubRoutes = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnSubRoutes = true;
		} else {
			throw new RouteServerException("[RSE-0128: "
					+ "invalid value for return_subroutes attribute "
					+ "of " + base + "]");
		}

		// parse the return_driving_directions attribute
		value = elem.getAttribute("return_driving_directions")
				.trim();
		// This value can be overwritten to true further down by return_segment_geometry or
		// return_segment_edge_ids, so those checks must stay after this one or an explicit "false"
		// here would undo them.
		if (value.length() == 0) {
			request.returnDrivingDirections = false;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnDrivingDirections = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnDrivingDirections = true;
		} else {
			throw new RouteServerException("[RSE-0103: "
					+ "invalid value for "
					+ "return_driving_directions attribute " + "of " + base
					+ "]");
		}

		// parse the return_hierarchical_directions attribute
		value = elem
				.getAttribute("return_hierarchical_directions").trim();
		if (value.length() == 0) {
			request.returnHierarchicalDirections = false;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnHierarchicalDirections = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnHierarchicalDirections = true;
		} else {
			throw new RouteServerException("[RSE-0104: "
					+ "invalid value for "
					+ "return_hierarchical_directions attribute " + "of "
					+ base + "]");
		}

		// parse the driving_directions_detail attribute
		value = elem.getAttribute("driving_directions_detail")
				.trim();
		// The stored value is always one of the lowercase words, so "HIGH" is saved as "high" and
		// later code can compare exactly.
		if (value.length() == 0) {
			request.drivingDirectionsDetail = "medium";
		} else if (value.equalsIgnoreCase("high")) {
			request.drivingDirectionsDetail = "high";
		} else if (value.equalsIgnoreCase("medium")) {
			request.drivingDirectionsDetail = "medium";
		} else if (value.equalsIgnoreCase("low")) {
			request.drivingDirectionsDetail = "low";
		} else {
			throw new RouteServerException("[RSE-0105: "
					+ "invalid value for driving_directions_detail attribute "
					+ "of " + base + "]");
		}

		// parse the language attribute
		value = elem.getAttribute("language").trim();
		// A blank language skips the assignment entirely, leaving request.language with whatever
		// value the Request already holds.
		if (value.length() > 0) {
			if (RouteTranslator.isSupportedLanguage(value)) {
				// The locale is looked up from the same text that just passed the support check,
				// so an unsupported value never reaches findLocale.
				request.language = RouteTranslator.findLocale(value);
			} else {
				throw new RouteServerException("[RSE-0106: "
						+ "unsupported language " + value + " specified in "
						+ base + "]");
			}
		}

		// parse the return_route_geometry attribute
		value = elem.getAttribute("return_route_geometry").trim();
		if (value.length() == 0) {
			request.returnRouteGeometry = false;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnRouteGeometry = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnRouteGeometry = true;
		} else {
			throw new RouteServerException("[RSE-0107: "
					+ "invalid value for return_route_geometry attribute "
					+ "of " + base + "]");
		}

		// parse the return_subroute_geometry attribute
		value = elem.getAttribute("return_subroute_geometry").trim();
		if (value.length() == 0) {
			request.returnSubRouteGeometry = false;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnSubRouteGeometry = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnSubRouteGeometry = true;
		} else {
			throw new RouteServerException("[RSE-0126: "
					+ "invalid value for return_subroute_geometry attribute "
					+ "of " + base + "]");
		}

		// parse the return_segment_geometry attribute
		value = elem.getAttribute("return_segment_geometry")
				.trim();
		if (value.length() == 0) {
			request.returnSegmentGeometry = false;
		} else if (value.equalsIgnoreCase("true")) {
			// Asking for segment geometry forces driving directions on, even if
			// return_driving_directions was parsed as false above.
			request.returnSegmentGeometry = true;
			request.returnDrivingDirections = true;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnSegmentGeometry = false;
		} else {
			throw new RouteServerException("[RSE-0108: "
					+ "invalid value for return_segment_geometry attribute "
					+ "of " + base + "]");
		}

		// parse the return_detailed_geometry attribute
		value = elem.getAttribute("return_detailed_geometry")
				.trim();
		if (value.length() == 0) {
			// Detailed geometry is on by default; only an explicit "false" turns it off.
			request.returnDetailedGeometry = true;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnDetailedGeometry = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnDetailedGeometry = true;
		} else {
			throw new RouteServerException("[RSE-0109: "
					+ "invalid value for return_detailed_geometry attribute "
					+ "of " + base + "]");
		}

		// parse the return_route_edge_ids attribute
		value = elem.getAttribute("return_route_edge_ids").trim();
		// Route edge IDs, unlike segment edge IDs below, leave the driving directions flag alone.
		if (value.length() == 0) {
			request.returnRouteEdgeIDs = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnRouteEdgeIDs = true;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnRouteEdgeIDs = false;
		} else {
			throw new RouteServerException("[RSE-0110: "
					+ "invalid value for return_route_edge_ids attribute "
					+ "of " + base + "]");
		}

		// parse the return_subroute_edge_ids attribute
		value = elem.getAttribute("return_subroute_edge_ids")
				.trim();
		if (value.length() == 0) {
			request.returnSubRouteEdgeIDs = false;
		} else if (value.equalsIgnoreCase("true")) {
			request.returnSubRouteEdgeIDs = true;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnSubRouteEdgeIDs = false;
		} else {
			throw new RouteServerException("[RSE-0127: "
					+ "invalid value for return_subroute_edge_ids attribute "
					+ "of " + base + "]");
		}

		// parse the return_segment_edge_ids attribute
		value = elem.getAttribute("return_segment_edge_ids")
				.trim();
		if (value.length() == 0) {
			request.returnSegmentEdgeIDs = false;
		} else if (value.equalsIgnoreCase("true")) {
			// As with segment geometry, segment edge IDs force driving directions on and override
			// an earlier false.
			request.returnSegmentEdgeIDs = true;
			request.returnDrivingDirections = true;
		} else if (value.equalsIgnoreCase("false")) {
			request.returnSegmentEdgeIDs = false;
		} else {
			throw new RouteServerException("[RSE-0111: "
					+ "invalid value for return_segment_edge_ids attribute "
					+ "of " + base + "]");
		}

		// parse the route_preference attribute
		value = elem.getAttribute("route_preference").trim();
		if (value.length() == 0) {
			// Default routing is by shortest path; only "shortest" and "fastest" are accepted.
			request.routePreference = "shortest";
		} else if (value.equalsIgnoreCase("shortest")) {
			request.routePreference = "shortest";
		} else if (value.equalsIgnoreCase("fastest")) {
			request.routePreference = "fastest";
		} else {
			throw new RouteServerException("[RSE-0112: "
					+ "invalid value for route_preference attribute " + "of "
					+ base + "]");
		}

		// parse the road_preference attribute
		value = elem.getAttribute("road_preference").trim();
		// The road preference defaults to highway when the attribute is absent.
		if (value.length() == 0) {
			request.roadPreference = "highway";
		} else if (value.equalsIgnoreCase("local")) {
			request.roadPreference = "local";
		} else if (value.equalsIgnoreCase("highway")) {
			request.roadPreference = "highway";
		} else {
			throw new RouteServerException("[RSE-0113: "
					+ "invalid value for road_preference attribute " + "of "
					+ base + "]");
		}

		// distance_unit attribute
		value = elem.getAttribute("distance_unit").trim();
		if (value.length() == 0) {
			// Distance defaults to miles, and both "kilometer" and "km" are stored as "km", so
			// later code sees one spelling.
			request.distanceUnit = "mile";
		} else if (value.equalsIgnoreCase("kilometer")
				|| value.equalsIgnoreCase("km")) {
			request.distanceUnit = "km";
		} else if (value.equalsIgnoreCase("mile")) {
			request.distanceUnit = "mile";
		} else if (value.equalsIgnoreCase("meter")) {
			request.distanceUnit = "meter";
		} else {
			throw new RouteServerException("[RSE-0114: "
					+ "invalid value for distance_unit attribute " + "of "
					+ base + "]");
		}

		// length_unit attribute
		value = elem.getAttribute("length_unit").trim();
		// The length and weight units are both set before the truck block, which passes the whole
		// request to the conversion helpers along with each raw number.
		if (value.length() == 0 || value.equalsIgnoreCase("us")) {
			request.lengthUnit = "us";
		} else if (value.equalsIgnoreCase("metric")) {
			request.lengthUnit = "metric";
		} else {
			throw new RouteServerException("[RSE-0115: "
					+ "invalid value for length_unit attribute " + "of "
					+ base + "]");
		}

		// time_unit attribute
		value = elem.getAttribute("time_unit").trim();
		// Time defaults to minutes; hour, minute and second are the only other accepted values.
		if (value.length() == 0) {
			request.timeUnit = "minute";
		} else if (value.equalsIgnoreCase("hour")) {
			request.timeUnit = "hour";
		} else if (value.equalsIgnoreCase("minute")) {
			request.timeUnit = "minute";
		} else if (value.equalsIgnoreCase("second")) {
			request.timeUnit = "second";
		} else {
			throw new RouteServerException("[RSE-0116: "
					+ "invalid value for time_unit attribute " + "of " + base
					+ "]");
		}

		// weight_unit attribute
		value = elem.getAttribute("weight_unit").trim();
		if (value.length() == 0 || value.equalsIgnoreCase("us")) {
			request.weightUnit = "us";
		} else if (value.equalsIgnoreCase("metric")) {
			request.weightUnit = "metric";
		} else {
			throw new RouteServerException("[RSE-0117: "
					+ "invalid value for weight_unit attribute " + "of " + base
					+ "]");
		}

		// vehicle_type attribute, it should be checked below for a truck value
		// before any attempt to parse vehicle specific attributes...
		value = elem.getAttribute("vehicle_type").trim();
		// A blank or "auto" vehicle skips the whole truck block, so truck_* attributes on an auto
		// request are ignored rather than rejected.
		if (value.length() == 0 || value.equalsIgnoreCase("auto")) {
			request.vehicleType = "auto";
		} else if (value.equalsIgnoreCase("truck")) {
			request.vehicleType = "truck";

			// truck_type attribute
			value = elem.getAttribute("truck_type").trim();
			// A blank truck_type leaves truckType as it was; no default is assigned here.
			if (value.length() > 0) {
				if (value.equalsIgnoreCase("delivery")) {
					request.truckType = "delivery";
				} else if (value.equalsIgnoreCase("public")) {
					request.truckType = "public";
				} else if (value.equalsIgnoreCase("resident")) {
					request.truckType = "resident";
				} else if (value.equalsIgnoreCase("trailer")) {
					request.truckType = "trailer";
				} else {
					throw new RouteServerException(
							"[RSE-0118: "
							+ "invalid value "
							+ "for truck_type attribute "
							+ "of " + base + "]");
				}
			}

			// truck_height attribute
			value = elem.getAttribute("truck_height").trim();
			if (value.length() > 0) {
				// The raw number is converted through the request before the range check, and
				// non-numeric text makes Float.parseFloat throw NumberFormatException, which this
				// method does not catch.
				request.truckHeight = XMLHelperUtil.convertLength(
						request,
						Float.parseFloat(value));
				// The check runs on the converted value, so inputs like "0" or "-2" are rejected
				// with RSE-0119.
				if (request.truckHeight <= 0) {
					throw new RouteServerException("[RSE-0119: "
							+ "invalid value " + "for truck_height attribute "
							+ "of " + base + "]");
				}
			}

			// truck_length attribute
			value = elem.getAttribute("truck_length").trim();
			if (value.length() > 0) {
				request.truckLength = XMLHelperUtil.convertLength(
						request,
						Float.parseFloat(value));
				if (request.truckLength <= 0) {
					throw new RouteServerException("[RSE-0120: "
							+ "invalid value " + "for truck_length attribute "
							+ "of " + base + "]");
				}
			}

			// truck_per_axle_weight attribute
			value = elem.getAttribute("truck_per_axle_weight")
					.trim();
			if (value.length() > 0) {
				// Axle weight goes through convertWeight instead of convertLength, pairing it with
				// the weight unit parsed above.
				request.truckPerAxleWeight = XMLHelperUtil.convertWeight(
						request,
						Float.parseFloat(value));
				if (request.truckPerAxleWeight <= 0) {
					throw new RouteServerException("[RSE-0121: "
							+ "invalid value "
							+ "for truck_per_axle_weight attribute " + "of "
							+ base + "]");
				}
			}

			// truck_weight attribute
			value = elem.getAttribute("truck_weight").trim();
			// Total truck weight uses the same convert-then-check steps as axle weight, with
			// RSE-0122 for a value that is zero or below.
			if (value.length() > 0) {
				request.truckWeight = XMLHelperUtil.convertWeight(
						request,
						Float.parseFloat(value));
				if (request.truckWeight <= 0) {
					throw new RouteServerException("[RSE-0122: "
							+ "invalid value " + "for truck_weight attribute "
							+ "of " + base + "]");
				}
			}

			// truck_width attribute
			value = elem.getAttribute("truck_width").trim();
			// Width is converted like height and length and must end up above zero.
			if (value.length() > 0) {
				request.truckWidth = XMLHelperUtil.convertLength(
						request,
						Float.parseFloat(value));
				if (request.truckWidth <= 0) {
					throw new RouteServerException("[RSE-0123: "
							+ "invalid value " + "for truck_width attribute "
							+ "of " + base + "]");
				}
			}
		} else {
			// Any vehicle other than auto or truck, for example "bus", is rejected here after all
			// the earlier attributes have already been written to the request.
			throw new RouteServerException("[RSE-0124: "
					+ "invalid value " + "for vehicle_type attribute " + "of "
					+ base + "]");
		}
	}
}
