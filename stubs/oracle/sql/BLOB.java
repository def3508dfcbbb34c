/*
 * Stand-in for the JDBC driver's BLOB: a LOB selected FOR UPDATE by the database stand-in. Its
 * output stream writes the bytes into that row when it is closed.
 */
package oracle.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

public class BLOB extends SerialBlob {

    private static final long serialVersionUID = 1L;

    private final transient Connection connection;
    private final String update;
    private final long rowId;

    /** A BLOB holding bytes, bound to the row rowId of table, column. */
    public BLOB(byte[] bytes, Connection connection, String table, String column, long rowId) throws SQLException {
        super(bytes);
        this.connection = connection;
        this.update = "UPDATE " + table + " SET " + column + " = ? WHERE _ROWID_ = ?";
        this.rowId = rowId;
    }

    /**
     * Declares no SQLException, unlike the driver's BLOB; bytes reach the row only on close.
     */
    public OutputStream getBinaryOutputStream() {
        return new ByteArrayOutputStream() {
            private boolean closed;

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                try (PreparedStatement ps = connection.prepareStatement(update)) {
                    ps.setBytes(1, toByteArray());
                    ps.setLong(2, rowId);
                    ps.executeUpdate();
                } catch (SQLException e) {
                    throw new IOException(e);
                }
            }
        };
    }
}
