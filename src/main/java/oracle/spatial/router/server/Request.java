/*
 * Holds the routing options shared by single and batch requests: output toggles, route and road
 * preferences, units, language and truck dimensions. Defaults come from the field initializers,
 * and the getters return fields unchanged. toString lists only the options in effect. Subclasses
 * print their own header, then call super.toString(), then append their locations.
 */
package oracle.spatial.router.server;

import java.io.Serializable;
import java.util.Locale;

 // Request is a superclass for RouteRequest and BatchRouteRequest.


public class Request implements Serializable
{
    /**
     * Fixed so serialized instances stay readable while the fields remain compatible; changing it
     * makes earlier serialized forms fail to deserialize with InvalidClassException.
     */
    static final long serialVersionUID = 2316303413904154114L;
            


    /**
     * Printed in each subclass's toString header.
     */
    public int id;
    public boolean preGeocodedLocations = false;
    public boolean returnStartEndLocations = true;
    public boolean returnSubRoutes = true;
    public boolean returnDrivingDirections = true;
    public boolean returnHierarchicalDirections = false;
    public String drivingDirectionsDetail = "medium";
    /**
     * getLanguage calls toString on this without a null check, so it must stay non-null there,
     * although toString here tolerates null. With the default Locale.ENGLISH, getLanguage returns
     * "en" and toString shows "EN".
     */
    public Locale language = Locale.ENGLISH;
    public boolean returnRouteGeometry = false;
    public boolean returnSegmentGeometry = false;
    public boolean returnSubRouteGeometry = false;
    public boolean returnDetailedGeometry = true;
    public boolean returnRouteEdgeIDs = false;
    public boolean returnSegmentEdgeIDs = false;
    public boolean returnSubRouteEdgeIDs = false;
    /**
     * The preference and unit strings are not validated here and are printed verbatim.
     */
    public String routePreference = "fastest";
    public String roadPreference = "highway";
    public String distanceUnit = "mile";
    public String lengthUnit = "us";
    public String timeUnit = "minute";
    public String weightUnit = "us";
    /**
     * Must be non-null, because toString calls equalsIgnoreCase on it.
     */
    public String vehicleType = "auto";

    /**
     * Truck fields are printed only when vehicleType is truck. A null type and dimensions of zero
     * or less count as not set.
     */
    public String truckType = null;
    public float truckHeight = 0.0f;
    public float truckLength = 0.0f;
    public float truckPerAxleWeight = 0.0f;
    public float truckWeight = 0.0f;
    public float truckWidth = 0.0f;

    public Request()
    {
    }

    public int getID()
    {
        return id;
    }

    public boolean preGeocodedLocationsProvided()
    {
        return preGeocodedLocations;
    }

    public boolean subRoutesRequested()
    {
        return returnSubRoutes;
    }

    public boolean drivingDirsRequested()
    {
        return returnDrivingDirections;
    }

    public boolean hierarchicalDirsRequested()
    {
        return returnHierarchicalDirections;
    }

    /**
     * Shares its name with the field it returns, which Java allows because methods and fields live
     * in separate namespaces.
     */
    public String drivingDirectionsDetail()
    {
        return drivingDirectionsDetail;
    }

    public String getLanguage()
    {
        return language.toString();
    }

    public boolean routeGeomRequested()
    {
        return returnRouteGeometry;
    }

    public boolean subRouteGeomRequested()
    {
        return returnSubRouteGeometry;
    }

    public boolean segGeomRequested()
    {
        return returnSegmentGeometry;
    }

    public boolean detailedGeomRequested()
    {
        return returnDetailedGeometry;
    }

    public boolean routeEdgeIDsRequested()
    {
        return returnRouteEdgeIDs;
    }

    public boolean subRouteEdgeIDsRequested()
    {
        return returnSubRouteEdgeIDs;
    }

    public boolean segEdgeIDsRequested()
    {
        return returnSegmentEdgeIDs;
    }

    public boolean startEndLocationsRequested()
    {
        return returnStartEndLocations;
    }

    public String getRoutePreference()
    {
        return routePreference;
    }

    public String getRoadPreference()
    {
        return roadPreference;
    }

    public String getDistanceUnit()
    {
        return distanceUnit;
    }

    public String getLengthUnit()
    {
        return lengthUnit;
    }

    public String getTimeUnit()
    {
        return timeUnit;
    }

    public String getWeightUnit()
    {
        return weightUnit;
    }

    public String getVehicleType()
    {
        return vehicleType;
    }

    public String getTruckType()
    {
        return truckType;
    }

    public float getTruckHeight()
    {
        return truckHeight;
    }

    public float getTruckLength()
    {
        return truckLength;
    }

    public float getTruckPerAxleWeight()
    {
        return truckPerAxleWeight;
    }

    public float getTruckWeight()
    {
        return truckWeight;
    }

    public float getTruckWidth()
    {
        return truckWidth;
    }

    public String toString()
    {
        // Preferences and units are always printed; each flag line appears only when that flag is
        // true.
        String s = "\nRoute preference: " + routePreference +
                    ", Road preference: " + roadPreference;

        s += "\nDistance unit: " + distanceUnit +
             ", Length unit: " + lengthUnit +
             ", Time unit: " + timeUnit +
             ", Weight unit: " + weightUnit;

       if (preGeocodedLocations)
            s += "\n Locations pre-geocoded";

        if (returnSubRoutes)
            s += "\nSubroutes requested";

        if (returnDrivingDirections)
            s += "\nDriving directions requested";

        if (returnHierarchicalDirections)
            s += "\nHierarchical driving directions requested";

        if (language != null)
            s += "\nDriving directions language: " +
                         language.toString().toUpperCase();

        if (returnRouteGeometry)
            s += "\nRoute geometry requested";

        if (returnSubRouteGeometry)
            s += "\nSubroute geometry requested";

        if (returnSegmentGeometry)
            s += "\nSegment geometry requested";

        if (returnDetailedGeometry)
            s += "\nDetailed geometry requested";

        if (returnRouteEdgeIDs)
            s += "\nRoute Edge IDs requested";

        if (returnSubRouteEdgeIDs)
            s += "\nSubroute Edge IDs requested";

        if (returnSegmentEdgeIDs)
            s += "\nSegment Edge IDs requested";

        s += "\nVehicle type: " + vehicleType;
        // Matching ignores case, so "Truck" and "TRUCK" also turn on the truck details.
        if (vehicleType.equalsIgnoreCase("truck"))
        {
            if (truckType != null)
                s += "\n    truck type: " + truckType;
            // Only a positive value prints, so a value left at the 0.0 default stays hidden.
            if (truckHeight > 0.0f)
                s += "\n    truck height: " + truckHeight;
            if (truckLength > 0.0f)
                s += "\n    truck length: " + truckLength;
            if (truckPerAxleWeight > 0.0f)
                s += "\n    truck per axle weight: " + truckPerAxleWeight;
            if (truckWeight > 0.0f)
                s += "\n    truck weight: " + truckWeight;
            if (truckWidth > 0.0f)
                s += "\n    truck width: " + truckWidth;
        }

        return s;
    }

}  // end class Request
