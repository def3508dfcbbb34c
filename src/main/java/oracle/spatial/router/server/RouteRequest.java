/*
 * Describes a single route request: a start address, optional intermediate stops and an end
 * address. It also says whether the route is open or closed and whether stop order should be
 * optimized. toString adds these to the shared options and appends a summary of how many locations
 * there are and which ends are fixed.
 */
package oracle.spatial.router.server;

import oracle.spatial.geocoder.client.GeocoderAddress;

public class RouteRequest extends Request
{
    /**
     * isClosedRoute returns the negation of this flag, so this single field decides both answers.
     */
    public boolean openRoute = true;   // false for a closed route
    /**
     * Reported by isTsp; it also switches the toString header to "TSP RouteRequest".
     */
    public boolean optimizeRoute = false;
    public GeocoderAddress startLocation = null;
    public GeocoderAddress[] intermediateLocations = null;
    public GeocoderAddress endLocation = null;

    public RouteRequest ()
    {
    }

    public boolean isClosedRoute()
    {
        return !openRoute;
    }

    public boolean isOpenRoute()
    {
        return openRoute;
    }

    public boolean isTsp()
    {
        return optimizeRoute;
    }

    public GeocoderAddress getStartLocation()
    {
        return startLocation;
    }

    public GeocoderAddress getIntermediateLocation(int n)
    {
        // Has no bounds or null check, so a bad index throws ArrayIndexOutOfBoundsException and an
        // unset array throws NullPointerException.
        return intermediateLocations[n];
    }

    public GeocoderAddress[] getIntermediateLocations()
    {
        return intermediateLocations;
    }

    public GeocoderAddress getEndLocation()
    {
        return endLocation;
    }

    public String toString()
    {
        // Counts the start and end only when they are non-null, and counts every intermediate
        // entry, null or not.
        int totalLocations = 0;
        String stmt = "";
        if (optimizeRoute)
            stmt = "\nTSP RouteRequest " + id + ": ";
        else
            stmt = "\nRouteRequest " + id + ": ";
					
        stmt += super.toString();

        if (startLocation != null)
        {
            stmt += "\nStart location: " + startLocation;
            totalLocations++;
        }

        if (intermediateLocations != null)
        {
            for (int i = 0; i < intermediateLocations.length; i++)
                stmt += "\nIntermediate location: " + intermediateLocations[i];
            totalLocations += intermediateLocations.length;
        }

        if (endLocation != null)
        {
            stmt += "\nEnd location: " + endLocation;
            totalLocations++;
        }

        // The summary appears only above two locations; a start, one intermediate and an end give
        // 3 and trigger it.
        if (totalLocations > 2)
        {
            stmt += (openRoute ? "\nOpen " : "\nClosed ") +
                                "route requested for " + totalLocations +
                                " locations";
            // For an open route with one end missing, it names the end that is fixed, and adds
            // nothing if both are missing. Every closed route takes the else branch, as does an
            // open route with both ends set.
            if (openRoute && (startLocation == null || endLocation == null))
            {
                if (startLocation != null)
                    stmt += " with a fixed start location";
                else if (endLocation != null)
                    stmt += " with a fixed end location";
            }
            else
                stmt += " with fixed start and end locations";
        }

        return stmt;
    }

}
