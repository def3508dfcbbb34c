/*
 * Carries one computed route: step, distance and time totals with their units, an optional
 * geometry and edge-id string, the start and end addresses, ordered segments, and nested
 * sub-routes of the same type. The first constructor sets the totals at once. The second starts
 * the totals at zero, so they can be built up with the update methods while the rest is attached
 * through setters. toString prints a recursive, human-readable summary.
 */
package oracle.spatial.router.server;

import java.io.Serializable;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.util.JSDOGeometry;

public class RouteResponse implements Serializable
{
    /**
     * Fixed so serialized forms stay compatible while the fields remain compatible.
     */
    static final long serialVersionUID = 5463904192238800083L;

    public int id;
    public int stepCount = 0;
    public double distance = 0.0;
    public double time = 0.0;
    public String distanceUnit = "mile";
    public String timeUnit = "minute";
    /**
     * A comma-separated list; toString counts its entries as the number of commas plus one.
     */
    public String routeEdgeIDs = null;
    public String startLocationID = null;
    public String endLocationID = null;
    public RouteSegment[] segments = null;
    public JSDOGeometry routeGeometry = null;
    public GeocoderAddress startLocation = null;
    public GeocoderAddress endLocation = null;
    public RouteResponse[] subRoutes = null;

    /**
     * The unit arguments come time first, then distance, the reverse of the field order, so they
     * are easy to swap by mistake.
     */
    public RouteResponse(int id, int stepCount, double distance, double time,
                         RouteSegment[] segments, JSDOGeometry routeGeometry,
                         String routeEdgeIDs, String timeUnit, String distanceUnit)    
    {
        this.id = id;
        this.stepCount = stepCount;
        this.distance = distance;
        this.time = time;
        this.segments = segments;
        this.routeGeometry = routeGeometry;
        this.routeEdgeIDs = routeEdgeIDs;
        this.timeUnit = timeUnit;
        this.distanceUnit = distanceUnit;
    }
    
    /**
     * All other fields keep their initializer defaults of zero or null. distanceUnit must still be
     * non-null, because toString calls equals on it.
     */
    public RouteResponse(int id, String timeUnit, String distanceUnit)  
    {
        this.id = id;
        this.timeUnit = timeUnit;
        this.distanceUnit = distanceUnit;
    }
    
    public int getID()
    {
        return id;
    }

    public int getStepCount()
    {
        return stepCount;
    }

    public double getDistance()
    {
        return distance;
    }

    public double getTime()
    {
        return time;
    }

    public RouteSegment[] getRouteSegments()
    {
        return segments;
    }

    public JSDOGeometry getRouteGeometry()
    {
        return routeGeometry;
    }

    public GeocoderAddress getStartLocation()
    {
        return startLocation;
    }

    public GeocoderAddress getEndLocation()
    {
        return endLocation;
    }

    public String getStartLocationID()
    {
        return startLocationID;
    }

    public String getEndLocationID()
    {
        return endLocationID;
    }

    public RouteResponse[] getSubRoutes()
    {
        return subRoutes;
    }

    public String getRouteEdgeIDs()
    {
        return routeEdgeIDs;
    }

    public void setRouteGeometry(JSDOGeometry rg)
    {
        routeGeometry = rg;
    }

    public void setRouteEdgeIDs(String routeEdgeIDs)
    {
        this.routeEdgeIDs = routeEdgeIDs;
    }

    public void setStartLocation(GeocoderAddress gca)
    {
        startLocation = gca;
    }

    public void setEndLocation(GeocoderAddress gca)
    {
        endLocation = gca;
    }

    /**
     * Adds to the running total rather than replacing it, and a negative n lowers it; the same
     * holds for updateTime and updateDistance.
     */
    public void updateStepCount(int n)
    {
        stepCount += n;
    }

    public void updateTime(double deltaTime)
    {
        time += deltaTime;
    }

    public void updateDistance(double deltaDistance)
    {
        distance += deltaDistance;
    }

    public String toString()
    {
        String stmt = "RouteResponse " + id + ": ";
        if (stepCount > 0)
        {
            stmt += "" + stepCount + " step";
            if (stepCount > 1)
                stmt += "s";
            stmt += ", ";
        }
        // Rounds to tenths and splits off the whole part; for example, 12.345 becomes 123 tenths,
        // printed as "12.3".
        long tenths = Math.round(distance*10);    // distance rounded to 1 decimal point
        int wholePart = (int)(tenths / 10);
        stmt += "" + wholePart + "." + ((int)(tenths % 10)) + " " +
                                                              distanceUnit;
        // "km" never takes an s. Other units take one from 1.05 upward, which is where the rounded
        // display reaches 1.1, so 1.04 prints "1.0 mile". Time is rounded to a whole number, and
        // 1.5 rounds to 2, so "minutes" begins there.
        stmt += (distanceUnit.equals("km") || distance < 1.05 ? "" : "s") +
                                       " in " + ((int)Math.round(time)) + " " +
                                        timeUnit + (time < 1.5 ? "" : "s");
        if (routeGeometry != null)
            stmt += "\n  Route geometry: " + routeGeometry.getNumPoints() +
                                                        " points returned";
        if (routeEdgeIDs != null)
        {
            int numIDs = 0;
            // pos starts at 0 and counts the first id, and each indexOf jump counts one more. For
            // example, "3,7,9" counts at 0, 1 and 3, then stops at -1, giving 3; an empty string
            // gives 1.
            for (int pos = 0; pos > -1; pos = routeEdgeIDs.indexOf(",", pos + 1))
               numIDs++;
            stmt += "\n  Route Edge IDs: " + numIDs + " ids returned";
        }
        if (startLocation != null)
            stmt += "\n-Start location: " + startLocation;

        if (segments != null)
        {
            stmt += "\n  Route segments: ";
            for (int i = 0; i < segments.length; i++)
                stmt += "\n    " + segments[i].toString(distanceUnit, timeUnit);
        }

        if (endLocation != null)
            stmt += "\n-End location: " + endLocation;

        if (subRoutes != null)
            for (int i = 0; i < subRoutes.length; i++)
                stmt += "\n****Sub" + subRoutes[i].toString();

        return stmt;
    }

}
