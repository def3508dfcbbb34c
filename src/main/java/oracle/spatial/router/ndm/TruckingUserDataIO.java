/*
 * Loads trucking restrictions for one network partition from a database BLOB and attaches a
 * TruckingUserData to each listed link under this reader's category id. The BLOB table name is
 * found at construction by querying the table list for either of two names, or it is set from XML
 * by init. readUserData skips partitions that already carry the category, opens a connection,
 * parses the BLOB and then marks the category loaded. The BLOB layout is an optional version
 * string (partition 0 only), then the partition id, a link count and, per link, its id, a record
 * count and that many (class, subclass, float value) records. Failures are logged rather than
 * thrown to callers.
 */
package oracle.spatial.router.ndm;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.spatial.network.ds.DbConnection;
import oracle.spatial.network.ds.DbDataSource;
import oracle.spatial.network.lod.CategorizedUserData;
import oracle.spatial.network.lod.CategorizedUserDataImpl;
import oracle.spatial.network.lod.LODUserDataIO;
import oracle.spatial.network.lod.LODUserDataIOSDO;
import oracle.spatial.network.lod.LogicalNetLink;
import oracle.spatial.network.lod.LogicalPartition;
import oracle.spatial.network.lod.XMLConfigurable;
import oracle.spatial.network.lod.util.XMLUtility;
import oracle.spatial.router.server.RouteServerException;
import oracle.spatial.util.Logger;

import org.w3c.dom.Element;

public class TruckingUserDataIO extends LODUserDataIOSDO
  implements LODUserDataIO, XMLConfigurable {
    private static Logger logger = Logger.getLogger(TruckingUserDataIO.class.getName());

    /**
     * Starting value for the exception fields; any exception value read above it replaces it.
     */
    private static final float NOT_SPECIFIED = -1.0f;

    /**
     * Number of trucking user data
     */
    private static final int NUMBER_USER_DATA  = 1;
    /**
     * Height restriction
     */
    private static final int HEIGHT_RESTRICTION  = 10;
    /**
     * Length restriction
     */
    private static final int LENGTH_RESTRICTION  = 30;
    /**
     * Per axle weight restriction
     */
    private static final int PER_AXLE_WEIGHT_RESTRICTION  = 21;
    /**
     * Weight restriction
     */
    private static final int WEIGHT_RESTRICTION  = 20;
    /**
     * Width restriction
     */
    private static final int WIDTH_RESTRICTION  = 40;
    /**
     * Legal restrictions
     */
    private static final int LEGAL_RESTRICTION  = 50;
    /**
     * Truck restriction
     */
    private static final int TRUCK_RESTRICTION  = 21;
    /**
     * Trailer restriction
     */
    private static final int TRAILER_RESTRICTION  = 22;
    /**
     * Resident or delivery excepted
     */
    private static final int RESIDENT_DELIVERY_EXCEPTION  = 26;
    /**
     * Resident excepted
     */
    private static final int RESIDENT_EXCEPTION  = 27;
    /**
     * Delivery excepted
     */
    private static final int DELIVERY_EXCEPTION  = 28;
    /**
     * Public excepted
     */
    private static final int PUBLIC_EXCEPTION  = 29;
    public static final int MAX_USER_DATA_CATEGORY = 1;
    /**
     * Stays null until a constructor lookup or init sets it; userDataExists reports on it and
     * readTruckingBlob puts it into its SQL.
     */
    private String truckingBlobTableName = null;

    /**
     * Leaves the table name null, so init must run before data can be read.
     */
    public TruckingUserDataIO() {
    }

    /**
     * The table-name lookup runs during construction through getDataSource, so each instance
     * queries the database once.
     */
    public TruckingUserDataIO(Connection aConnection, int aCategoryId) {
        super(aConnection, null, aCategoryId);
        truckingBlobTableName = getTruckingDataTableName();
    }
    
    public TruckingUserDataIO(DbDataSource aDataSource, int aCategoryId) {
        super(aDataSource, null, aCategoryId);
        truckingBlobTableName = getTruckingDataTableName();
    }

    /**
     * No schema is offered for init's XML.
     */
    public String getXMLSchema() {
        return null;
    }

    /*
     *  Initialize from XML
     *  @param aElement XML element
     */
    public void init(Element aElement) {
        // Replaces whatever name the constructor lookup found.
        truckingBlobTableName = XMLUtility.getFirstChildElementValue(aElement, null, "truckingBlobTableName");
    }

    /**
     *  Read trucking related user data from database and
     *  populate the partition with trucking user data.
     */
    public void readUserData(LogicalPartition aPartition) {
        int categoryId = getCategoryId();
        // Returning here keeps a partition from being parsed twice for the same category.
        if (aPartition.isUserDataCategoryLoaded(categoryId)) {
            return;
        }

        DbConnection conn = null;
        DbDataSource ds  = getDataSource();
        try {
            conn = ds.getConnection();
            Connection connection = conn.getUnwrappedConnection();
            readTruckingData(aPartition, connection);

            // readTruckingData logs its own failures instead of throwing, so the category is
            // marked loaded even when no link got data, and later calls will not retry.
            aPartition.addUserDataCategory(categoryId);
        } catch (Exception e) {
            logger.error(e);
        } finally {
            // A cached connection stays open for reuse; only uncached ones are closed here.
            if (!ds.isConnectionCached())
                closeConnection(conn);
        }
    }

    /**
     *  Write trucking related user data from memory to database.
     *  Not implemented yet.
     */
    public void writeUserData(LogicalPartition aPartition) {
    }

    /**
     *  Return true if trucking related user data table is found
     *  in database.
     */
    public boolean userDataExists() {
        // Existence is judged by the stored name alone; no query runs here.
        boolean result = ( truckingBlobTableName != null);
        logger.debug("Trucking user data table" +
                     ( result ? ": " + truckingBlobTableName : " not found") );
        return result;
    }

    private String getTruckingDataTableName() {

        String dataTableName = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // Only the first row is used, and with no ORDER BY, which name comes back when both tables
        // exist depends on the database's row order.
        String sql =
            "SELECT tname FROM tab " +
            "WHERE tname='ROUTER_TRUCKING_DATA' OR tname='TRUCKING_USER_DATA'";

        DbConnection conn = null;
        DbDataSource ds  = getDataSource();
        try {
            conn = ds.getConnection();
            Connection connection = conn.getUnwrappedConnection();
            stmt = connection.prepareStatement(sql);
            rs = stmt.executeQuery();
            if (rs.next()) {
                dataTableName = rs.getString(1);
            }

        } catch (Exception e) {
            // On failure the name stays null, so userDataExists later reports the table as not
            // found.
            logger.error(e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            if (!ds.isConnectionCached())
                closeConnection(conn);
        }
        return dataTableName;
    }

    private void readTruckingData(LogicalPartition aPartition,
      Connection aConnection) {
        int categoryId = getCategoryId();
        int partitionId = aPartition.getPartitionId();

        // A missing row or a failed query gives null, and nothing is attached to any link.
        Blob blob = readTruckingBlob(partitionId,aConnection);
        if (blob == null) {
            return;
        }

        DataInputStream dataInputStream = null;
        try {
            int i;
            int origPartitionId, numLinks;
            int classId, subClassId;
            long blobLength = blob.length();
            // The buffer is sized to the whole BLOB length.
            dataInputStream = new DataInputStream(
                new BufferedInputStream(blob.getBinaryStream(),
                (int)blobLength));
            float restrictionValue =  Float.MAX_VALUE;

            TruckingUserData userData = null;

            if (partitionId == 0)   {  // Only the partition 0 includes data version info
                String oracleDataVersion = "Not Found";
                PreparedStatement stmt  = null;
                ResultSet rs  = null;
                // The version is an int length followed by that many two-byte chars read with
                // readChar.
                int versionStringLength = dataInputStream.readInt();
                char[] routerVersionChars = new char[versionStringLength];
                stmt = aConnection.prepareStatement("SELECT data_version FROM sdo_router_data_version" );
                rs = stmt.executeQuery();
                if(rs.next()){
                    oracleDataVersion = rs.getString(1);
                }
                closeResultSet(rs);
                closeStatement(stmt);

                for (int k = 0;  k < versionStringLength; k++) {
                    routerVersionChars[k] = dataInputStream.readChar();
                }
                String truckingDataVersion = new  String(routerVersionChars);
                // The comparison ignores case; when sdo_router_data_version has no row, the
                // placeholder "Not Found" is what gets compared.
                if (!oracleDataVersion.equalsIgnoreCase(truckingDataVersion)) {
                    String errorMsg = "[RSE-0401: Data version mismatch, router data version(" 
                                      + oracleDataVersion + ")/truck data version("
                                      + truckingDataVersion + ")]";
                    // This exception is caught by the method's own catch and logged, so no link in
                    // the partition gets data.
                    throw new RouteServerException(errorMsg);
                }
            }

            // The partition id and link count follow the optional version header.
            origPartitionId = dataInputStream.readInt();
            numLinks = dataInputStream.readInt();

            // Rejects a BLOB whose stored partition id differs from the requested one, so its link
            // ids are not applied to the wrong partition.
            if (partitionId != origPartitionId) {
                String errorMsg = "[RSE-0402: Partition ID mismatch," +
                                  " requested partition ID(" + partitionId + ")" +
                                  "/trucking BLOB partition ID(" + origPartitionId + ")]";
                throw new RouteServerException(errorMsg);
            }


            // read data
            long linkID;
            LogicalNetLink link;
            CategorizedUserData categorizedUserData;
            for (i = 0; i < numLinks; i++) {
                int number, numFull;
                boolean full = false;
                // Each link record starts with a long link id and an int count of restriction
                // records.
                linkID = dataInputStream.readLong();
                // numFull starts at the record count and drops by one for each record with an
                // unknown class or subclass; for example 3 records with one unknown class leave
                // numFull at 2, and the link still gets data.
                number =  numFull = dataInputStream.readInt();

                // Limits start at Float.MAX_VALUE, meaning unrestricted, and the exception fields
                // start at NOT_SPECIFIED.
                float delivery = NOT_SPECIFIED, height = Float.MAX_VALUE, length =  Float.MAX_VALUE, perAxleWeight =  Float.MAX_VALUE, publicTruck = NOT_SPECIFIED, resident = NOT_SPECIFIED, trailer =  Float.MAX_VALUE, truck =  Float.MAX_VALUE, weight =  Float.MAX_VALUE, width =  Float.MAX_VALUE;

                for (int j = 0; j < number; j++) {
                    classId = dataInputStream.readInt();
                    subClassId = dataInputStream.readInt();
                    restrictionValue = dataInputStream.readFloat();
                    // For size and weight classes the smallest value wins; weight records of 40
                    // then 30 leave weight at 30.
                    switch (classId) {
                    case PER_AXLE_WEIGHT_RESTRICTION:
                        if (restrictionValue < perAxleWeight) {
                            perAxleWeight = restrictionValue;
                        }
                        break;
                    case HEIGHT_RESTRICTION:
                        if (restrictionValue < height) {
                            height =  restrictionValue;
                        }
                        break;
                    case LENGTH_RESTRICTION:
                        if (restrictionValue < length) {
                            length =  restrictionValue;
                        }
                        break;
                    case WEIGHT_RESTRICTION:
                        if(restrictionValue < weight) {
                            weight =  restrictionValue;
                        }
                        break;
                    case WIDTH_RESTRICTION:
                        if (restrictionValue < width) {
                            width =  restrictionValue;
                        }
                        break;
                    case LEGAL_RESTRICTION:
                        // Legal records dispatch on the subclass: truck and trailer keep their
                        // minimum, while the exception subclasses keep their maximum and set full.
                        switch (subClassId) {
                        case TRUCK_RESTRICTION:
                            if (restrictionValue < truck) {
                                truck =  restrictionValue;
                            }
                            break;
                        case TRAILER_RESTRICTION:
                            if (restrictionValue < trailer) {
                                trailer =  restrictionValue;
                            }
                            break;
                        case RESIDENT_DELIVERY_EXCEPTION:
                            // Raises each of the two that the value exceeds. For example,
                            // delivery 5, resident -1 and value 3 leave delivery 5 and resident 3.
                            if (restrictionValue > delivery || restrictionValue > resident) {
                                delivery =  Math.max(delivery, restrictionValue);
                                resident =  Math.max(resident, restrictionValue);
                                full = true;
                            }
                            break;
                        case RESIDENT_EXCEPTION:
                            if (restrictionValue > resident) {
                                resident =  restrictionValue;
                                full = true;
                            }
                            break;
                        case DELIVERY_EXCEPTION:
                            if (restrictionValue > delivery) {
                                delivery =  restrictionValue;
                                full = true;
                            }
                            break;
                        case PUBLIC_EXCEPTION:
                            if (restrictionValue > publicTruck) {
                                publicTruck =  restrictionValue;
                                full = true;
                            }
                            break;
                        default:
                            numFull--;
                        }
                        break;
                    default:
                        numFull--;
                    }
                }

                // When an exception raised a value but no truck restriction was read, truck
                // becomes 0; a single DELIVERY_EXCEPTION record of 2 yields delivery 2 and truck
                // 0.
                if (full && truck == Float.MAX_VALUE) {
                    truck =  0;
                }
                // A record counts here even if its value did not tighten anything, so a link whose
                // records are all recognized always gets data.
                if (numFull > 0) {
                    userData = new TruckingUserData(delivery, height, length,
                        perAxleWeight, publicTruck, resident, trailer, truck, weight, width);
                    // Link ids that are not in the loaded partition are skipped silently.
                    link = aPartition.getLink(linkID);
                    if (link != null) {
                        categorizedUserData = link.getCategorizedUserData();
                        if (categorizedUserData == null) {
                            // A container is created only when the link has none, so data already
                            // stored under other categories is kept.
                            categorizedUserData = 
                                new CategorizedUserDataImpl(2);
                            link.setCategorizedUserData(categorizedUserData);
                        }
                        // The data is stored under this reader's category id, which is the id the
                        // truck constraints pass to getUserData.
                        categorizedUserData.setUserData(categoryId, userData);
                    }

                }
            }
        } catch (Exception e) {
            // Read errors, including end of stream and both mismatch exceptions, are logged; links
            // handled before the error keep their data.
            logger.error(e);
        } finally {
            // Errors while closing the stream are ignored.
            try {if (dataInputStream != null) dataInputStream.close();} catch (IOException e) {}
        }
    }

    private Blob readTruckingBlob(int aPartitionId,
      Connection aConnection) {
        Blob blob  = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // With no table name the query fails, the error is logged and null is returned.
            String sqlString =
                "SELECT TRUCKING_DATA FROM " + truckingBlobTableName +
                " WHERE PARTITION_ID = ?";

            stmt = aConnection.prepareStatement(sqlString);
            stmt.setInt(1, aPartitionId);
            rs = stmt.executeQuery();
            // Only the first matching row's BLOB is used.
            if (rs.next()) {
                blob = rs.getBlob(1);
            }
        } catch (Exception e) {
            logger.error(e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
        return blob;
    }

    /**
     * Accepts null and swallows close errors so cleanup in finally blocks never throws.
     */
    protected static void closeStatement(Statement aStatement) {
        if (aStatement != null) {
            try {
                aStatement.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts null and swallows close errors, like closeStatement.
     */
    protected static void closeResultSet(ResultSet aResultSet) {
        if (aResultSet != null) {
            try {
                aResultSet.close();
            } catch (Exception e) {
            }
        }
    }
}
