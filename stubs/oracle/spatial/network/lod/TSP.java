/*
 * Stand-in for the network data model library (LOD API): a solver of tours that visit every
 * location once.
 */
package oracle.spatial.network.lod;

public interface TSP {

    /** Open or closed (back to the first location) tours, open ones with the first and/or last location fixed. */
    enum TourFlag {
        OPEN, CLOSED, OPEN_FIXED_START, OPEN_FIXED_END, OPEN_FIXED_START_END
    }

    TspPath computeTour(PointOnNet[][] locations, TourFlag tourFlag, LODNetworkConstraint constraint)
            throws LODNetworkException;
}
