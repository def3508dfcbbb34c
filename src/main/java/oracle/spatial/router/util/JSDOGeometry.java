package oracle.spatial.router.util;

import java.io.Serializable;

/**
 * A line geometry of a route response: its ordinates (x, y, ... per point), the number of
 * ordinates per point and its spatial reference id (0 when none).
 */
public class JSDOGeometry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double[] ordinates;
    private final int dimensions;
    private final int srid;

    /**
     * The array is kept as given, not copied, so later changes by the caller show through
     * getOrdinatesArray.
     */
    private JSDOGeometry(double[] ordinates, int dimensions, int srid) {
        this.ordinates = ordinates;
        this.dimensions = dimensions;
        this.srid = srid;
    }

    public static JSDOGeometry createLinearLineString(double[] ordinates, int dimensions, int srid) {
        return new JSDOGeometry(ordinates, dimensions, srid);
    }

    public double[] getOrdinatesArray() {
        return ordinates;
    }

    public int getNumPoints() {
        // 10 ordinates at 2 per point give 5 points; a remainder is dropped, and zero dimensions
        // throws ArithmeticException.
        return ordinates.length / dimensions;
    }

    public int getDimensions() {
        return dimensions;
    }

    public int getSRID() {
        return srid;
    }
}
