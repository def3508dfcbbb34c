/*
 * The database stand-in: the vendor database that runs the data-build procedures and serves the
 * route server, handed on to an embedded H2 database in Oracle mode. It adds what H2 lacks for
 * the statements the project issues (the TAB and ALL_PROCEDURES views, the vendor's functions and
 * types, rewrites of a few SQL forms, among them the nearest neighbour search SDO_NN) and hands out connections that are oracle.jdbc.OracleConnection. The H2 URL
 * is the system property router.db.url.
 */
package dbstandin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import oracle.sql.BLOB;

public final class Database {

    public static final String URL_PROPERTY = "router.db.url";

    private static final String[] DIALECT = {
        "CREATE SCHEMA IF NOT EXISTS MDSYS",
        "CREATE SCHEMA IF NOT EXISTS DBMS_LOB",
        "CREATE SCHEMA IF NOT EXISTS SDO_NET",
        "CREATE DOMAIN IF NOT EXISTS MDSYS.NUM_ARRAY AS NUMERIC ARRAY",
        "CREATE DOMAIN IF NOT EXISTS SDO_GEOMETRY AS JAVA_OBJECT",
        "CREATE ALIAS IF NOT EXISTS MDSYS.NUM_ARRAY FOR \"dbstandin.Functions.numArray\"",
        "CREATE ALIAS IF NOT EXISTS SDO_ELEM_INFO_ARRAY FOR \"dbstandin.Functions.numArray\"",
        "CREATE ALIAS IF NOT EXISTS SDO_ORDINATE_ARRAY FOR \"dbstandin.Functions.numArray\"",
        "CREATE ALIAS IF NOT EXISTS SDO_POINT_TYPE FOR \"dbstandin.Functions.pointType\"",
        "CREATE ALIAS IF NOT EXISTS SDO_GEOMETRY FOR \"dbstandin.Functions.geometry\"",
        "CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR \"dbstandin.Functions.emptyBlob\"",
        "CREATE ALIAS IF NOT EXISTS DBMS_LOB.GETLENGTH FOR \"dbstandin.Functions.lobLength\"",
        "CREATE ALIAS IF NOT EXISTS SDO_NET.GET_PT FOR \"dbstandin.Functions.getPt\"",
        "CREATE ALIAS IF NOT EXISTS SDO_NN_DISTANCE FOR \"dbstandin.Functions.nnDistance\"",
        "CREATE OR REPLACE VIEW TAB (TNAME, TABTYPE) AS SELECT TABLE_NAME, TABLE_TYPE"
            + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'",
        "CREATE OR REPLACE VIEW ALL_PROCEDURES (OWNER, OBJECT_NAME, PROCEDURE_NAME) AS"
            + " SELECT ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES",
    };

    private static final Pattern COUNT_UNIQUE = Pattern.compile("(?i)COUNT\\s*\\(\\s*UNIQUE\\s*\\(([^)]*)\\)\\s*\\)");
    private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)SELECT\\s+UNIQUE\\s*\\(([^)]*)\\)");
    /**
     * The LOB STORE AS clause and everything after it is cut away. Tables get H2's default storage
     * instead of the LOB storage options Oracle would apply.
     */
    private static final Pattern LOB_STORAGE = Pattern.compile("(?is)\\)\\s*LOB\\s*\\(\\s*\\w+\\s*\\)\\s*STORE\\s+AS\\b.*$");
    private static final Pattern MAX_COUNT = Pattern.compile("(?is)^\\s*SELECT\\s+MAX\\s*\\(\\s*COUNT\\s*\\(([^)]*)\\)\\s*\\)\\s+FROM\\s+(.*)$");
    private static final Pattern SDO_NN = Pattern.compile(
            "(?is)WHERE\\s+sdo_nn\\s*\\((.+?),\\s*(sdo_geometry\\s*\\(.*\\))\\s*,\\s*'sdo_num_res=(\\d+)'\\s*\\)\\s*=\\s*'TRUE'");
    private static final Pattern FOR_UPDATE = Pattern.compile("(?is)^\\s*SELECT\\s+(.*?)\\s+FROM\\s+(\\w+)(.*\\bFOR\\s+UPDATE\\s*)$");

    private static final Set<String> INSTALLED = new HashSet<String>();

    private Database() {
    }

    /** The H2 URL that the setting names. */
    public static String url() throws SQLException {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            throw new SQLException("The system property " + URL_PROPERTY + " must name the H2 database");
        }
        return url;
    }

    /**
     * A new connection to the database. A connection that is not closeable stays open when the
     * code closes it, as the database's own default connection does.
     */
    public static OracleConnection connect(String url, boolean closeable) throws SQLException {
        Connection connection = DriverManager.getConnection(url);
        try (Statement statement = connection.createStatement()) {
            // the vendor's SQL uses these words as column names
            statement.execute("SET NON_KEYWORDS VALUE");
        }
        synchronized (INSTALLED) {
            if (INSTALLED.add(url)) {
                install(connection);
            }
        }
        return wrap(connection, closeable);
    }

    /** Adds the vendor's views, types and functions to the database. */
    public static void install(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : DIALECT) {
                statement.execute(sql);
            }
        }
    }

    /** The statement in H2's SQL. */
    static String rewrite(String sql) {
        String result = COUNT_UNIQUE.matcher(sql).replaceAll("COUNT(DISTINCT $1)");
        result = SELECT_UNIQUE.matcher(result).replaceAll("SELECT DISTINCT $1");
        result = LOB_STORAGE.matcher(result).replaceAll(")");
        result = MAX_COUNT.matcher(result).replaceAll("SELECT MAX(C) FROM (SELECT COUNT($1) C FROM $2)");
        // Oracle's SDO_NN operator picks neighbours through a spatial index. This rewrite sorts
        // every candidate row by SDO_NN_DISTANCE and keeps the first sdo_num_res rows, so the rows
        // also come back in distance order.
        result = SDO_NN.matcher(result).replaceAll("ORDER BY SDO_NN_DISTANCE($1, $2) FETCH FIRST $3 ROWS ONLY");
        // _ROWID_ is appended to the select list, so a SELECT ... FOR UPDATE result here has one
        // more column than under Oracle; getBlob below reads the row id from that last column.
        return FOR_UPDATE.matcher(result).replaceAll("SELECT $1, _ROWID_ FROM $2$3");
    }

    /** The table whose LOBs the statement selects for update, or null. */
    static String lobTable(String sql) {
        Matcher matcher = FOR_UPDATE.matcher(sql);
        return matcher.matches() ? matcher.group(2) : null;
    }

    static OracleConnection wrap(Connection connection, boolean closeable) {
        return (OracleConnection) Proxy.newProxyInstance(Database.class.getClassLoader(),
                new Class<?>[] {OracleConnection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "close":
                            if (!closeable) {
                                return null;
                            }
                            break;
                        case "unwrap":
                        case "isWrapperFor":
                            if (((Class<?>) args[0]).isInstance(proxy)) {
                                return method.getName().equals("unwrap") ? proxy : Boolean.TRUE;
                            }
                            break;
                        case "createStatement":
                            return statement(method, invoke(connection, method, args), connection, null);
                        case "prepareStatement":
                        case "prepareCall":
                            String sql = (String) args[0];
                            args[0] = rewrite(sql);
                            return statement(method, invoke(connection, method, args), connection, lobTable(sql));
                        default:
                    }
                    return invoke(connection, method, args);
                });
    }

    private static Object statement(Method creator, Object statement, Connection connection, String preparedLobTable) {
        return Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {creator.getReturnType()},
                (proxy, method, args) -> {
                    String lobTable = preparedLobTable;
                    if (args != null && args.length > 0 && args[0] instanceof String && method.getName().startsWith("execute")) {
                        String sql = (String) args[0];
                        lobTable = lobTable(sql);
                        args[0] = rewrite(sql);
                    }
                    Object result = invoke(statement, method, args);
                    return result instanceof ResultSet ? resultSet((ResultSet) result, connection, lobTable) : result;
                });
    }

    private static ResultSet resultSet(ResultSet resultSet, Connection connection, String lobTable) {
        return (ResultSet) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {ResultSet.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getArray":
                            Array array = (Array) invoke(resultSet, method, args);
                            return array == null ? null : numberArray(array);
                        case "getBlob":
                            if (lobTable != null) {
                                int column = args[0] instanceof Integer ? (Integer) args[0] : resultSet.findColumn((String) args[0]);
                                int rowIdColumn = resultSet.getMetaData().getColumnCount();
                                // Oracle's driver returns a locator for the stored LOB. This stub
                                // builds a BLOB from the column's bytes, tagged with the table,
                                // the column name and the row id.
                                return new BLOB(resultSet.getBytes(column), connection, lobTable,
                                        resultSet.getMetaData().getColumnName(column), resultSet.getLong(rowIdColumn));
                            }
                            break;
                        default:
                    }
                    return invoke(resultSet, method, args);
                });
    }

    /** An array whose getArray() gives BigDecimal[] for a number array, as the vendor's driver does. */
    private static Array numberArray(Array array) {
        return (Array) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {Array.class},
                (proxy, method, args) -> {
                    Object result = invoke(array, method, args);
                    if (method.getName().equals("getArray") && result instanceof Object[]) {
                        Object[] values = (Object[]) result;
                        if (Arrays.stream(values).allMatch(v -> v instanceof BigDecimal)) {
                            return Arrays.copyOf(values, values.length, BigDecimal[].class);
                        }
                    }
                    return result;
                });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
