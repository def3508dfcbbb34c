/*
 * Part of the database stand-in: the functions and object types of the vendor database that H2
 * lacks, installed into H2 as Java function aliases by Database.
 */
package dbstandin;

import java.math.BigDecimal;

import oracle.sql.STRUCT;

public final class Functions {

    private Functions() {
    }

    /** EMPTY_BLOB(): a LOB of no bytes. */
    public static byte[] emptyBlob() {
        return new byte[0];
    }

    /** DBMS_LOB.GETLENGTH(lob): its length in bytes. */
    public static Long lobLength(byte[] lob) {
        return lob == null ? null : Long.valueOf(lob.length);
    }

    /** MDSYS.NUM_ARRAY(...), SDO_ELEM_INFO_ARRAY(...), SDO_ORDINATE_ARRAY(...): a number array. */
    public static BigDecimal[] numArray(BigDecimal... values) {
        return values;
    }

    /** SDO_POINT_TYPE(x, y, z). */
    public static STRUCT pointType(BigDecimal x, BigDecimal y, BigDecimal z) {
        return new STRUCT(new Object[] {x, y, z});
    }

    /** SDO_GEOMETRY(gtype, srid, point, elem_info, ordinates). */
    public static STRUCT geometry(BigDecimal gtype, BigDecimal srid, STRUCT point, BigDecimal[] elemInfo,
            BigDecimal[] ordinates) {
        return new STRUCT(new Object[] {gtype, srid, point, elemInfo, ordinates});
    }
}
