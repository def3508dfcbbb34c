/*
 * Stand-in for the JDBC driver's connection type: every connection that the database stand-in
 * hands out is one.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {
}
