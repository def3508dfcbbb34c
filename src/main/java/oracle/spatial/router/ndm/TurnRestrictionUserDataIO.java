/*
 * Loads each partition's turn restriction records from a database BLOB and attaches them to the
 * partition's links as categorized user data. The BLOB table name comes either from probing the
 * schema at construction or from the "turnRestrictionBlobTableName" element passed to init, and
 * userDataExists reports whether one was found. readUserData gets a connection, decodes the
 * partition's BLOB, then marks the category loaded so later calls for that partition return at
 * once. Writing does nothing, and exceptions are logged rather than propagated.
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
import oracle.spatial.router.ndm.TurnRestrictionUserData.TurnRestrictionData;
import oracle.spatial.router.server.RouteServerException;
import oracle.spatial.util.Logger;

import org.w3c.dom.Element;

/**	
TurnRestrictionUserDataIO: Turn restriction user data input/output interface.
*/
public class TurnRestrictionUserDataIO extends LODUserDataIOSDO implements LODUserDataIO, XMLConfigurable{
    private static Logger logger = 
        Logger.getLogger(TurnRestrictionUserDataIO.class.getName());

    public final static int MAX_USER_DATA_CATEGORY = 1; 

    /**
     * Null means no turn restriction table is known; readTurnRestrictionBlob places this name
     * directly into its SQL.
     */
    private String turnRestrictionBlobTableName = null;
    
    public TurnRestrictionUserDataIO(){

    }

	/**
	Constructs an instance of TurnRestrictionUserDataIO.
	@param connection Specifies a database connection.
	@param dataCategory	Specifies a user data category.
	*/
	public TurnRestrictionUserDataIO(Connection connection, int dataCategory){
		super(connection, null, dataCategory);
		super.setCategoryId(dataCategory);
		turnRestrictionBlobTableName = getTurnRestrictionDataTableName(connection);
	}

	/**
	Constructs an instance of TurnRestrictionUserDataIO.
	@param dataSource Specifies the database data source.
	@param dataCategory Specifies a user data category.
	*/
	public TurnRestrictionUserDataIO(DbDataSource dataSource, 
                                     int dataCategory)
    {
		super(dataSource, null, dataCategory);
        
		DbConnection dbConn = null;
        // The probe runs at construction; a failure here is only logged and leaves the table name
        // null, so userDataExists then reports false.
        try{
			dbConn = dataSource.getConnection();
			turnRestrictionBlobTableName = 
                getTurnRestrictionDataTableName(dbConn.getUnwrappedConnection());
        }catch(Exception ex){
            logger.error(ex);
        } finally{
            // Cached connections are left open for the data source; only uncached ones are closed
            // here.
            if(!dataSource.isConnectionCached())
                closeConnection(dbConn);
        }
	}

	/** 
	This is a nop.
	@return null.
	*/
	public String getXMLSchema() 
    {
		return null;
	}

	/** 
	Reads the turn restriction blob table name from the configuration.
	@param xmlDoc Configuration element.
	*/
	public void init(Element xmlDoc) 
    {
		turnRestrictionBlobTableName = XMLUtility.getFirstChildElementValue(xmlDoc, null, "turnRestrictionBlobTableName");
	}

	/**	
	Reads the turn restriction data from the database for the partition specified and all 
    associated links.
	@param logicalPartition The partition which will have turn restrictions read and associated with it.
	*/
	public void readUserData(LogicalPartition logicalPartition){
		int dataCategory = getCategoryId();

        // Skip if this category is already loaded for the partition
        if(logicalPartition.isUserDataCategoryLoaded(dataCategory))
            return;

        DbDataSource dataSource = getDataSource();
		DbConnection dbConn = null;
        try {
			dbConn = dataSource.getConnection();
			readTurnRestrictionData(logicalPartition, dbConn.getUnwrappedConnection());
            // readTurnRestrictionData catches its own exceptions, so this marking also runs when
            // decoding fails partway; only a failure to obtain the connection skips it.
            logicalPartition.addUserDataCategory(dataCategory);
        } 
        catch(Exception ex) {
            logger.error(ex);
        } 
        finally{
            if(!dataSource.isConnectionCached())
                closeConnection(dbConn);
        }
	}

	/**
    Writes turn restriction data to the database.
    This is a nop - not applicable.
	@param logicalPartition The partition which has turn restrictions to be written to the database.
	*/
	public void writeUserData(LogicalPartition logicalPartition){

	}

	/**
	Whether turn restriction exists in the database.
	@return boolean true if the turn restriction exists in the database, false if it does not.
	*/
	public boolean userDataExists(){
   		// The name is non-null only if the schema probe found the table or init supplied one.
   		boolean userDataExists = turnRestrictionBlobTableName != null;
        logger.debug("Turn restriction user data table" + 
             (userDataExists ? ": " + turnRestrictionBlobTableName : " not found"));
		return userDataExists;
   }
    
    /*
	 * Private utility methods
	 */
	private String getTurnRestrictionDataTableName(Connection dbConn)
    {
		ResultSet rst = null;
		PreparedStatement pst = null;
		String turnRestrictionDataTableName = null;
		
        try{
	 		// Queries the Oracle TAB catalog view for the fixed table name, so the name is
	 		// returned only when that table is visible to this connection's schema.
	 		pst = dbConn.prepareStatement("SELECT tname FROM tab WHERE tname='ROUTER_TURN_RESTRICTION_DATA'");
			rst = pst.executeQuery();
           	 
           	if (rst.next())
           		turnRestrictionDataTableName = rst.getString(1);
        }
        
        catch(Exception ex)
        {
           logger.error(ex);
        }
        
        finally
        {
			closeResultSet(rst);
			closeStatement(pst);
        }
        return turnRestrictionDataTableName;
	}
	
	
	
	/*
	 * Private utility methods
	 */
	private void readTurnRestrictionData(LogicalPartition logicalPartition, Connection dbConn)
    {
		int dataCategory = getCategoryId();
		int id = logicalPartition.getPartitionId();
		// Null when the partition has no row or the query failed; either way the partition gets no
		// turn restriction data.
		Blob blob = readTurnRestrictionBlob(id, dbConn);  
		if (blob == null) 
			return;
		
		DataInputStream stream = null;
		try
		{
			long len = blob.length();
			// The buffer is sized to the BLOB length, cast to int, so the whole BLOB can be
			// buffered at once.
			stream = new DataInputStream(new BufferedInputStream(blob.getBinaryStream(), (int)len));
			int numberOfTurns;
			int partitionId;
			int numberOfLinks;
	
			// Only partition 0's BLOB starts with a version header: an int character count, then
			// that many two-byte chars. For example, a count of 3 consumes 4 + 6 = 10 bytes. Other
			// partitions start directly at the partition id.
			if(id == 0){
				String routerDataVersion = "Not Found";
				int dataVersionCharsLength = stream.readInt();
				char[] routerDataVersionChars = new char[dataVersionCharsLength];
				PreparedStatement ps = dbConn.prepareStatement("SELECT data_version FROM sdo_router_data_version");
				ResultSet rs = ps.executeQuery();
				if(rs.next())
					routerDataVersion = rs.getString(1);
				closeResultSet(rs);
				closeStatement(ps);
				
				for(int i = 0; i < dataVersionCharsLength; i++){
					routerDataVersionChars[i] = stream.readChar();				
				}

				String nodeDataVersion = new String(routerDataVersionChars);
				
		        // If sdo_router_data_version has no row, "Not Found" is compared instead; a
		        // mismatch throws, and the catch below logs it, so no link receives data.
		        if(!routerDataVersion.equalsIgnoreCase(nodeDataVersion))
		        	throw new RouteServerException("[RSE-0401: Data version mismatch, router data version(" + routerDataVersion + ")/turn restriction data version(" + nodeDataVersion + ")]");
			}

			// After any header, the layout is int partition id, int link count, then per link a
			// long link id and an int turn count.
			partitionId = stream.readInt();
			numberOfLinks = stream.readInt();
	        
	        // Guards against a row whose BLOB was written for a different partition.
	        if(id != partitionId)
	        	throw new RouteServerException("[RSE-0402: Partition ID mismatch, requested partition ID(" + id + ")/turn restriction BLOB partition ID(" + partitionId + ")]");

	        for (int j = 0; j < numberOfLinks; j++){
				int n = 0;
		        int i;
		        long linkId = stream.readLong();
				numberOfTurns = stream.readInt();

				short type;
		        int attributes;
		        short appliesTo;
		        int subPathLen;
		        long[] subPath;
		        
				TurnRestrictionData[] turnData = new TurnRestrictionData[numberOfTurns];
				
				// Each turn reads short type, int attributes, short applies-to mask, int subpath
				// length and that many longs: 2 + 4 + 2 + 4 + 8n bytes, so a two-link subpath
				// takes 28 bytes.
				for (i = 0; i < numberOfTurns; i++){
					type = stream.readShort();
					attributes = stream.readInt();
					appliesTo = stream.readShort();
					subPathLen = stream.readInt();
					subPath = new long[subPathLen];

					for (n = 0; n < subPathLen; n++){
						subPath[n] = stream.readLong();
					} 

					turnData[i] = new TurnRestrictionData(type, attributes, appliesTo, subPath);
				}
		    
				// Records are always read in full before this check, so links with no turns or
				// absent from the partition are skipped without misaligning the stream.
				if (turnData.length > 0){
					LogicalNetLink link = logicalPartition.getLink(linkId);
					if (link != null){
						CategorizedUserData catUD = link.getCategorizedUserData();
						TurnRestrictionUserData ud = new TurnRestrictionUserData(turnData);
						if(catUD == null){
							catUD = new CategorizedUserDataImpl(2);
							link.setCategorizedUserData(catUD);
						}							
						// Replaces any earlier entry in this category on the link, giving one
						// TurnRestrictionUserData per link.
						catUD.setUserData(dataCategory, ud);
					}
				}
			}
		}
		catch (Exception ex){
		    logger.error(ex);
		}
		finally{
			// Errors while closing are ignored so they cannot hide an earlier logged exception.
			try {if (stream != null) stream.close();} catch (IOException e) {}
		}
	}

	// Read turn restriction BLOB for the given partition ID 
	private Blob readTurnRestrictionBlob(int partitionID, Connection dbConn)
    {
		Blob blob = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			// The table name is concatenated because JDBC cannot bind identifiers; only the
			// partition id is a bound parameter.
			pstmt = dbConn.prepareStatement("SELECT TURN_RESTRICTION_DATA FROM " + turnRestrictionBlobTableName + " WHERE PARTITION_ID = ?");
			pstmt.setInt(1, partitionID);
			rs = pstmt.executeQuery();

			// Only the first matching row is used.
			if (rs.next())
				blob = rs.getBlob(1);
		}
	    catch (Exception ex){
			logger.error(ex);
	    }
		finally{
			closeResultSet(rs);
			closeStatement(pstmt);
		}
		
		return blob;
	}
	
    /*
     * Cleanup utilities
     */
    protected static void closeStatement(Statement pst)
    {
        // Accepts null and swallows close errors so finally blocks can call it unconditionally.
        if(pst != null)
        {
            try
            {
                pst.close();
            }
            catch (Exception ex)
            {
            }
        }
    }

    protected static void closeResultSet(ResultSet rst)
    {
        // Accepts null and swallows close errors, like closeStatement.
        if(rst != null)
        {
            try
            {
                rst.close();
            }
            catch (Exception ex)
            {
            }
        }
    }	
}
