/*
 * Carries one start address, several end addresses, an optional cutoff distance, a sort flag and
 * an array of integer codes, on top of the shared routing options it inherits. Fields are public
 * and read back unchanged through getters; nothing here checks that the arrays are set or that
 * their lengths agree.
 */
package oracle.spatial.router.server;

import oracle.spatial.geocoder.client.GeocoderAddress;

public class BatchRouteRequest extends Request
{ 
    public GeocoderAddress startLocation;
    public GeocoderAddress[] endLocations;
    /**
     * toString treats NaN as unset and skips it, but a new instance holds 0.0, which is printed.
     */
    public double cutoffDistance;
    public boolean sortByDistance;
    
    public int[] errorCodeArray;

    public BatchRouteRequest ( )
    {
    }

    public GeocoderAddress getStartLocation()
    {
        return startLocation;
    }

    public GeocoderAddress[] getEndLocations()
    {
        return endLocations;
    }

    public double getCutoffDistance()
    {
        return cutoffDistance;
    }

    public boolean isSortByDistance()
    {
        return sortByDistance;
    }

    public int[] getErrorCodeArray()
    {
        return errorCodeArray;
    }

    public String toString()
    {
        // id is inherited from Request; the shared options are listed before this class's own
        // fields.
        String s = "\nBatchRouteRequest " + id + ": ";
        
        s += super.toString();

        if (!Double.isNaN(cutoffDistance))
            s += "\nCutoff Distance: " + cutoffDistance;
        if (isSortByDistance())
            s += "\nResult routes sorted by distance";

        // Twenty codes per line. Index 0 opens the bracket, and 20, 40 and so on start an indented
        // line. Arrays not yet set are left out.
        for (int i = 0; errorCodeArray != null && i < errorCodeArray.length; i++)
        {
            if( 0 == i%20)
            {
                if(0 == i)
                    s += "\nError code array: [";
                else
                    s += ",\n                   ";
            }
            else
                s += ", ";
            s += errorCodeArray[i];
        }
        if (errorCodeArray != null)
            s += "]";

        s += "\nStart location: " + startLocation;
        s += "\nEnd locations: ";
        // Numbering starts at 1 for display, so entry i-1 is printed; three end locations show as
        // End location 1, 2 and 3.
        for(int i = 1; endLocations != null && i <= endLocations.length; i++)
        {
            s += "\nEnd location " + i + ": " + endLocations[i-1];
        }

        return s;
    }
    
}
