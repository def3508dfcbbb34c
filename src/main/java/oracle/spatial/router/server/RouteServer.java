/*
 * Declares the client-facing routing calls, one for a single route and one for a batch, and the
 * integer error codes that go with them.
 */
package oracle.spatial.router.server;

/**
 * <p>Interface for client communication with a route server in Java.
 */

public interface RouteServer
{
    /**
     * Codes are grouped by tens: 0 means no error, 1 to 4 are geocoding and pre-geocoded input
     * failures, 11 to 13 are ambiguous matches, 21 is a routing failure and 31 is an invalid edge
     * id.
     */
    public static final int NO_ERROR = 0;
    public static final int CANNOT_GEOCODE_START_LOCATION = 1;
    public static final int CANNOT_GEOCODE_END_LOCATION = 2;
    public static final int CANNOT_GEOCODE_INTERMEDIATE_LOCATION = 3;
    public static final int INVALID_PRE_GEOCODED_END_LOCATION = 4;
    public static final int MULTIPLE_MATCH_START_LOCATION = 11;
    public static final int MULTIPLE_MATCH_END_LOCATION = 12;
    public static final int MULTIPLE_MATCH_INTERMEDIATE_LOCATION = 13;
    public static final int CANNOT_COMPUTE_ROUTE = 21;
    public static final int INVALID_EDGE_ID = 31;


    public RouteResponse route(RouteRequest request)
      throws RouteServerException;

    public BatchRouteResponse batchRoute(BatchRouteRequest request)
      throws RouteServerException;

}
