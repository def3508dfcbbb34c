/*
 * Stand-in for the geometry API: a geometry loaded from the database's SDO_GEOMETRY value (an
 * oracle.sql.STRUCT of type, SRID, point, element info and ordinates).
 */
package oracle.spatial.geometry;

import java.math.BigDecimal;

import oracle.sql.STRUCT;

public class JGeometry {

    private final double[] point;
    private final double[] ordinates;

    private JGeometry(double[] point, double[] ordinates) {
        this.point = point;
        this.ordinates = ordinates;
    }

    /** The geometry of a STRUCT, or null for a null STRUCT. */
    public static JGeometry load(STRUCT struct) {
        if (struct == null) {
            return null;
        }
        Object[] attributes = struct.getAttributes();
        double[] point = null;
        if (attributes[2] != null) {
            Object[] xyz = ((STRUCT) attributes[2]).getAttributes();
            point = xyz[2] == null ? doubles(xyz[0], xyz[1]) : doubles(xyz);
        }
        return new JGeometry(point, attributes[4] == null ? null : doubles((Object[]) attributes[4]));
    }

    private static double[] doubles(Object... numbers) {
        double[] values = new double[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            values[i] = ((BigDecimal) numbers[i]).doubleValue();
        }
        return values;
    }

    /** The coordinates of a point geometry, or null. */
    public double[] getPoint() {
        return point;
    }

    /** The ordinates of a line or polygon geometry, or null. */
    public double[] getOrdinatesArray() {
        return ordinates;
    }
}
