/*
 * Represents one step of a route: a sequence number, instruction text, distance, time, optional
 * geometry and edge ids, and nested sub-segments of the same type. The two constructors differ
 * only in whether edge ids and sub-segments are set; the shorter one leaves them null. The
 * recursive toString gets its units from the caller rather than from the object.
 */
package oracle.spatial.router.server;

import java.io.Serializable;

import oracle.spatial.router.util.JSDOGeometry;

public class RouteSegment implements Serializable
{
    static final long serialVersionUID = 6565944470205521776L;
        
    public int sequence;
    public String instruction = null;
    public double distance;
    public String distanceUnit;
    public double time;
    public JSDOGeometry segmentGeometry = null;
    public String edgeIDs = null;
    public RouteSegment[] subSegments = null;

    public RouteSegment (int sequence, String instruction, double distance,
                         double time, JSDOGeometry segmentGeometry) 
    {
        this.sequence = sequence;
        this.instruction = instruction;
        this.distance = distance;
        this.time = time;
        this.segmentGeometry = segmentGeometry;
    }

    public RouteSegment (int sequence, String instruction, double distance,
                         double time, JSDOGeometry segmentGeometry,
                         String edgeIDs, RouteSegment[] subSegments) 
    {
        this.sequence = sequence;
        this.instruction = instruction;
        this.distance = distance;
        this.time = time;
        this.segmentGeometry = segmentGeometry;
        this.edgeIDs = edgeIDs;
        this.subSegments = subSegments;
    }

    public int getSequence()
    {
        return sequence;
    }

    public String getInstruction()
    {
        return instruction;
    }

    public double getDistance()
    {
        return distance;
    }

    public double getTime()
    {
        return time;
    }

    public JSDOGeometry getGeometry()
    {
        return segmentGeometry;
    }

    public String getEdgeIDs()
    {
        return edgeIDs;
    }

    public RouteSegment[] getSubSegments()
    {
        return subSegments;
    }

    /**
     * The parameter distanceUnit hides the field of the same name, so only the argument is used
     * here; it must be non-null because equals is called on it.
     */
    public String toString(String distanceUnit, String timeUnit)
    {
        String stmt = "RouteSegment " + sequence + ": ";
        // Uses the same tenths rounding and plural rule as RouteResponse; for example, 0.96
        // becomes 10 tenths, printed as "1.0 mile".
        long tenths = Math.round(distance*10);    // distance rounded to 1 decimal point
        int wholePart = (int)(tenths / 10);
        stmt += "" + instruction + " (Distance: " + wholePart + "." +
              ((int)(tenths % 10)) +
                " " + distanceUnit +
                (distanceUnit.equals("km") || distance < 1.05 ? ")" : "s)");
        // Time is printed unrounded, for example 2.5 minute, unlike the whole number in
        // RouteResponse.
        stmt += "Time: " + time + " " + timeUnit;

        if (segmentGeometry != null)
            stmt += "\nSegment geometry: " +
                            segmentGeometry.getNumPoints() + " points";

        if (subSegments != null)
            for (int i = 0; i < subSegments.length; i++)
                stmt += "\nSub" + subSegments[i].toString(distanceUnit, timeUnit);

        return stmt;
    }

}
