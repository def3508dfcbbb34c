/*
 * Holds a batch result: per-route id, error code, distance and time, plus the units for those
 * values.
 */
package oracle.spatial.router.server;

import java.io.Serializable;

public class BatchRouteResponse implements Serializable
{
    static class RouteResult implements Serializable
    {
        long id;
        int errorCode;
        double distance;
        double time;
    }

    public long id;
    RouteResult[] resultArray;
    String distanceUnit;
    String timeUnit;

}
