/*
 * Stand-in for the JDBC driver's STRUCT type: the attributes of a database object value
 * (geometries here), as the database stand-in produces them.
 */
package oracle.sql;

import java.io.Serializable;

public class STRUCT implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] attributes;

    public STRUCT(Object[] attributes) {
        this.attributes = attributes;
    }

    /**
     * Declares no SQLException, unlike the driver's STRUCT, whose getAttributes does.
     */
    public Object[] getAttributes() {
        return attributes;
    }
}
