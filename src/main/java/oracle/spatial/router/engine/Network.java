package oracle.spatial.router.engine;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.lod.CachedNetworkIO;
import oracle.spatial.network.lod.LODNetworkManager;
import oracle.spatial.network.lod.LODUserDataIO;
import oracle.spatial.network.lod.LODUserDataIOSDO;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.UserDataImpl;
import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.network.lod.config.LODConfig;
import oracle.spatial.router.ndm.RouterPartitionBlobTranslator;
import oracle.spatial.router.ndm.RouterPartitionBlobTranslator10g;
import oracle.spatial.router.ndm.RouterPartitionBlobTranslator11gR2;
import oracle.spatial.router.ndm.TruckingUserDataIO;
import oracle.spatial.router.ndm.TurnRestrictionUserDataIO;
import oracle.spatial.router.util.RouterDataSource;
import oracle.spatial.router.util.RouterVersion;
import oracle.spatial.util.JDBCUtil;
import oracle.spatial.util.Logger;

/**
 * This class corresponds to a road network and is a bridge to
 * the lod library by supplying input from specific connection
 * and analyst parameters.  Each network generates user data IO
 * classes from the lod library that is then used by the routing
 * engine.
 */
public class Network
{
  /**
   * Declared before drivingSideProp so that it is already set when the static initializer of
   * drivingSideProp logs a load error.
   */
  private static Logger log = Logger.getLogger(Network.class.getName());

  /**
   * This is the Analyst generated using the connection and
   * parameters supplied for each network.
   */
  private NetworkAnalyst networkAnalyst;

  /**
   * This is the IO generated using the connection and parameters
   * inputted on network construction.
   */
  private CachedNetworkIO networkIO;

  /**
   * This is the name of the network.
   */
  private String networkName;

  /**
   * This is the version of the router schema corresponding to this network
   */
  private RouterVersion routerVersion;

  /**
   * This is the router data source corresponding to this network
   */
  private RouterDataSource routerDataSource;

  /**
   * The User Data IO's which will be created and associated with
   * each network.
   */
  private LODUserDataIO[] networkUDIOs = new LODUserDataIO[3];

  /**
   * List of countries and driving directions (right or left)
   */
  private static Properties drivingSideProp = loadDrivingSideProperties();

  /**
   * Indexes of the x and y values in a coordinate array
   */
  private final static int xCoordIndex = 0;
  private final static int yCoordIndex = 1;

  /**
   * Constants for the types of user data IO's needed
   */
  public final static int USER_DATA_CATEGORY_TRUCKING = 1;
  /**
   * These values are also the slots of networkUDIOs that hold the matching IO; slot 0 holds the
   * default user data IO.
   */
  public final static int USER_DATA_CATEGORY_TURN_RESTRICTIONS=2;

  /**
   * Parameterized constructor of this network class
   *
   * @param routerDataSource The router data source corresponding to this network
   * @param networkName      The name of the network which is unique in the
   *                         database and corresponds to the network this
   *                         route is traversing.
   * @param capacityFactor   Factor used to increase resident partition capacity
   *
   * @exception Exception When the Network IO creator fails by any chance.
   */
  public Network(RouterDataSource routerDataSource,
                 String networkName, int capacityFactor) throws Exception
  {
    // Initialize resident partition capacity in LRU cache

    int partitionNodeCount = 0;
    Statement stmt = null;
    ResultSet rs = null;
    Connection conn = null;

    // The largest number of nodes in any single partition, as one row. Multiplied by
    // capacityFactor, it becomes the level 1 cache limit; with no rows the limit stays 0.
    String queryMaxPartition =
      "SELECT MAX(COUNT(node_id)) FROM node GROUP BY partition_id";

    try
    {
      this.routerDataSource = routerDataSource;
      conn = routerDataSource.getConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(queryMaxPartition);

      while(rs.next())
      {
        partitionNodeCount = rs.getInt(1) * capacityFactor;
      }
    }
    catch(SQLException sqle)
    {
      try {conn.close();} catch (Exception e) {}
      throw new RoutingEngineException(
        "[REE-0113: SQLException caught while trying to query database " +
        "for partition node count: [" + sqle.getMessage() + "]]");
    }
    finally
    {
      // Only the statement and result set are closed here. conn stays open because the LOD IO
      // objects below are created on it; it is closed only when the construction fails.
      try
      {
        if (rs != null) rs.close();
        stmt.close();
      }
      catch (Exception e) {}

    }

    routerVersion = new RouterVersion(routerDataSource);

    ConfigManager cm = LODNetworkManager.getConfigManager();
    log.debug("Network Name: " + networkName);

    // Level 1 is capped at the scaled partition size and flushed least recently used first. Level
    // 2 is effectively unbounded, with partition 0 kept resident.
    LODConfig cfg = cm.getConfig(networkName);

    String cachingPolicy =
      "      <cachingPolicy linkLevel=\"" + RouterPartitionBlobTranslator.LOCAL_LINK_LEVEL +"\">\n" +
      "        <maxNodes>" + partitionNodeCount + "</maxNodes>\n" +
      "        <residentPartitions></residentPartitions>\n" +
      "        <flushRule>\n" +
      "          <className>oracle.spatial.network.lod.LRUCachingHandler</className>\n" +
      "          <parameters></parameters>\n" +
      "        </flushRule>\n" +
      "      </cachingPolicy>\n" +
      "      <cachingPolicy linkLevel=\"" + RouterPartitionBlobTranslator.HIGHWAY_LINK_LEVEL +"\">\n" +
      "        <maxNodes>" + Integer.MAX_VALUE + "</maxNodes>\n" +
      "        <residentPartitions>0</residentPartitions>\n" +
      "        <flushRule>\n" +
      "          <className>oracle.spatial.network.lod.LRUCachingHandler</className>\n" +
      "          <parameters></parameters>\n" +
      "        </flushRule>\n" +
      "      </cachingPolicy>\n";

    cfg.getNetworkIOConfig().setCachingPolicies(cachingPolicy);

    RouterPartitionBlobTranslator blobTranslator = null;
    // Partitions are read from BLOBs, so the translator must match the schema layout that
    // routerVersion reports.
    if (routerVersion.is10g())
      blobTranslator = new RouterPartitionBlobTranslator10g();
    else
      blobTranslator = new RouterPartitionBlobTranslator11gR2();

    try
      {
        TruckingUserDataIO truckingUserDataIO = null;
        TurnRestrictionUserDataIO turnRestrictionUserDataIO = null;

        OracleConnection oraConn = null;

        // The LOD library needs an OracleConnection; pooled connections are unwrapped to reach it.
        if (conn instanceof OracleConnection)
        {
          log.debug("OracleConnection");
          oraConn = (OracleConnection)conn;
        }
        else if (conn.isWrapperFor(OracleConnection.class))
        {
          log.debug("Unwrap the connection");
          oraConn = conn.unwrap(OracleConnection.class);
        }

        if (oraConn == null)
          throw new RoutingEngineException("[REE-0116: " +
          "get OracleConnection failed");

     // The network name is passed twice, presumably as both the LOD network name and the
     // underlying network name.
     networkIO = LODNetworkManager.getCachedNetworkIO(oraConn,
                                                         networkName,
                                                         networkName,
                                                         null);

        networkIO.setReadFromBlob(true);

        networkIO.setPartitionBlobTranslator(blobTranslator);

        // Create the user data IO's
        truckingUserDataIO =
          new TruckingUserDataIO(oraConn, USER_DATA_CATEGORY_TRUCKING);

        // A null slot means the network has no user data of that category.
        if (!truckingUserDataIO.userDataExists())
          truckingUserDataIO = null;

        turnRestrictionUserDataIO =
          new TurnRestrictionUserDataIO(oraConn, USER_DATA_CATEGORY_TURN_RESTRICTIONS);

        if (!turnRestrictionUserDataIO.userDataExists())
          turnRestrictionUserDataIO = null;

        // Fill the array of user data IO's
        networkUDIOs[RouterPartitionBlobTranslator.USER_DATA_CATEGORY_DEFAULT] = new LODUserDataIOSDO(
        oraConn, networkIO.getNetworkMetadata(), RouterPartitionBlobTranslator.USER_DATA_CATEGORY_DEFAULT);
        // Slot positions must equal the category numbers passed to the IO constructors, which are
        // 0, 1 and 2.
        networkUDIOs[USER_DATA_CATEGORY_TRUCKING] = truckingUserDataIO;
        networkUDIOs[USER_DATA_CATEGORY_TURN_RESTRICTIONS] = turnRestrictionUserDataIO;

        // Associate the user data IO's with this network
        networkIO.setUserDataIOs(networkUDIOs);

        // Generate the network analyst for this network
        this.networkAnalyst =
        LODNetworkManager.getNetworkAnalyst(networkIO);

        // Set only after every IO is built. Any exception above is rethrown unchanged, so no
        // half-built Network is returned.
        this.networkName = networkName;
    }
    catch(Exception e)
    {
      // In case of any exception, print a message, log the exception and
      // rethrow to the caller method.

      System.err.println("Exception caught in Network constructor");
      log.fatal(e);
      try {conn.close();} catch (Exception ce) {}

      throw e;
    }
  }

  public NetworkAnalyst getAnalyst()
  {
    return networkAnalyst;
  }

  public CachedNetworkIO getIO()
  {
    return networkIO;
  }

  public LODUserDataIO[] getUDIOs()
  {
    return networkUDIOs;
  }

  /**
   * True if the edge exists in either direction, since both edge_id and its negation are queried.
   * SQL errors report the edge as invalid.
   */
  public boolean isValidEdgeId(long edge_id)
  {
    Connection conn = null;
    boolean edgeIdValid = false;
    int edgeCount = 0;
    String queryEdgeCount =
      "SELECT COUNT(*) FROM edge where edge_id in (" +
      edge_id + ", " + -edge_id + ")";

    try
    {
      conn = routerDataSource.getConnection();
      Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(queryEdgeCount);

      if (rs.next())
      {
        edgeCount = rs.getInt(1);
        if (edgeCount > 0) edgeIdValid = true;
      }
      stmt.close();
    }
    catch (SQLException sqle)
    {
      edgeIdValid = false;
    }
    finally
    {
      try {conn.close();}
        catch (Exception e) {};
    }

    return edgeIdValid;
  }

  /**
   * Uses this network's own data source and name.
   */
  public PointOnNet[][] computeLoci(ArrayList geocodedAddresses, char side)
  {
    return computeLoci(geocodedAddresses, side, routerDataSource, networkName);
  }

  /**
   * This method returns the list of PointOnNet's for each of the geocoded
   * addresses in the ArrayList in a two-dimension PointOnNet array.
   * Returns null if a connection cannot be obtained.
   *
   *
   * @param geocodedAddresses   ArrayList of geocoded addresses
   * @param side                The driving side of the road network
   *                            as specified by the user: or, the major driving
   *                            side of the road network:
   *                            "R" for right, "L" for left, and "N", otherwise
   * @return 2D array of points on the network, one row per address
   */
  public static PointOnNet[][] computeLoci(ArrayList geocodedAddresses,
                                           char side,
                                           RouterDataSource routerDataSource,
                                           String networkName)

  {
    // Returns null when getting the connection throws SQLException. A failure to close an obtained
    // connection is raised as REE-0115 in place of the result.
    Connection conn = null;
    PointOnNet[][] locations = null;

    try
    {
      conn = routerDataSource.getConnection();
      locations = computeLoci(geocodedAddresses, side, conn, networkName);
    }
    catch (SQLException sqle)
    {
      // locations stays null
    }
    finally
    {
      try
      {
        //Cleanup resources by closing connection
        if (conn != null) conn.close();
      }
      catch (Exception e)
      {
        throw new RoutingEngineException("[REE-0115: " +
        "could not close connection, Network.computeLoci [" +
        e.getMessage() + "]]");
      }
    }

    return locations;
  }

  /**
   * This method returns the list of PointOnNet's for each of the geocoded
   * addresses in the ArrayList in a two-dimension PointOnNet array.
   *
   * @param geocodedAddresses   ArrayList of geocoded addresses
   * @param side                The driving side of the road network
   *                            as specified by the user: or, the major driving
   *                            side of the road network:
   *                            "R" for right, "L" for left, and "N", otherwise
   * @param conn                The connection object for the database
   * @param networkName         The name associated with this network
   * @return 2D array of points on the network, one row per address
   */
  public static PointOnNet[][] computeLoci(ArrayList geocodedAddresses,
                                           char side,
                                           Connection conn,
                                           String networkName)

  {
    int noOfSites = geocodedAddresses.size();
    // Each address can match two rows, its positive and its negative edge. At load factor 0.5,
    // three addresses give maxSites 6 and an initial capacity of 12, so the map never rehashes.
    int maxSites = geocodedAddresses.size() * 2;
    PointOnNet[][] locations = new PointOnNet[noOfSites][];
    double[] localCoordinates;
    ResultSet rs = null;
    Statement stmt = null;

    int i;
    long edgeId;
    boolean positiveExists;
    boolean negativeExists;
    float prop;
    char gaSide;
    Map edgeIds = new HashMap((int)Math.ceil(((double)maxSites) / 0.5),
                              0.5f);

    StringBuffer edgeIdsQuery = new StringBuffer(
    "SELECT edge_id, divider FROM Edge WHERE edge_id IN (");

    // Execute a query to find if each edge is
    // present and to determine if there is a divider present
    for (i=0; i<noOfSites; i++)
    {
      // Each address adds its edge id and its negation. For ids 5 and 7 the list is 5,-5,7,-7, and
      // the trailing comma is then replaced by the closing parenthesis.
      GeocoderAddress gaddr = (GeocoderAddress)geocodedAddresses.get(i);
      edgeIdsQuery.append(gaddr.getEdgeId() + "," +
                          (-gaddr.getEdgeId()) + ",");
    }

    //  Concatenate the statement to complete the query.
    edgeIdsQuery.setCharAt(edgeIdsQuery.length()-1, ')');

    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(edgeIdsQuery.toString());

      while (rs.next())
      {
        // Maps edge id to its divider value. Addresses sharing an edge produce duplicate ids in
        // the list but only one key here.
        edgeIds.put(new Long(rs.getLong(1)), rs.getString(2));
      }
    }
    catch(SQLException sqle) {throw new RoutingEngineException(
    "[REE-0111: SQLException caught while trying to query database " +
    "for router edges corresponding to geocoder edges: [" +
    sqle.getMessage() + "]]");}
    finally
    {
      try
      {
        //Cleanup resources
        if (rs != null) rs.close();
        stmt.close();
      }
      catch (Exception e) {};

    }

    for(i=0; i<noOfSites; i++)
    {
      GeocoderAddress gaddr = (GeocoderAddress)geocodedAddresses.get(i);
      localCoordinates = gaddr.getCoordinates();
      edgeId = gaddr.getEdgeId();
      // prop is the position along the positive edge. The negative edge runs the other way, so the
      // same spot is 1 - prop there: 0.25 along edge 5 is 0.75 along edge -5.
      prop = (float)gaddr.getPercent();
      gaSide = gaddr.getSide();
      positiveExists = edgeIds.containsKey(new Long(edgeId));
      negativeExists = edgeIds.containsKey(new Long(-edgeId));

      // Calculate locus either on a positive edge or on a negative edge
      // or on an appropriate positive or negative edge depending on
      // the side, and prop data in the geocoder address received
      // OR on the nearest router node IF neither positive nor negative edge
      // exists for the supplied geocoded address edge
      if (positiveExists && !negativeExists)
      {
        locations[i] = new PointOnNet[1];
        locations[i][0]=new PointOnNet(edgeId, prop);
      }
      else if (!positiveExists && negativeExists)
      {
        locations[i] = new PointOnNet[1];
        locations[i][0]=new PointOnNet(-edgeId, 1 - prop);
      }
      else if (positiveExists && negativeExists)
      {
        // A divider starting with 'N' offers both directions as candidate loci. Otherwise only one
        // direction is used: the positive edge when the address side matches the driving side,
        // else the negative edge.
        if ((edgeIds.get(new Long(edgeId)).toString()).charAt(0) == 'N')
        {
          locations[i] = new PointOnNet[2];
          locations[i][0]=new PointOnNet(edgeId, prop);
          locations[i][1]=new PointOnNet(-edgeId, 1 - prop);
        }
        else if (gaSide == getDrivingSide(gaddr, side))
        {
          locations[i] = new PointOnNet[1];
          locations[i][0]=new PointOnNet(edgeId, prop);
        }
        else
        {
          locations[i] = new PointOnNet[1];
          locations[i][0]=new PointOnNet(-edgeId, 1 - prop);
        }
      }
      else // neither positive nor negative edge available
      {
        // Could not find a locus on route edge because neither positive
        // nor negative edge exists in router schema corresponding to
        // the geocoder edge_id.
        if (localCoordinates == null)
          throw new RoutingEngineException("[REE-0112: For location " +
          gaddr.getId() + "," + "neither positive nor negative edge exists" +
          " in router schema for geocoder edge_id " + edgeId + "]");

        // Find the router edge nearest to the geocoded coordinates
        String queryNearestNeighborEdge =
        "SELECT /*+ INDEX(edge edge_geometry_index) */ edge_id " +
        "FROM Edge E " +
        "WHERE sdo_nn(E.GEOMETRY, " +
        "sdo_geometry(2001, 8307, sdo_point_type(" +
        localCoordinates[xCoordIndex] + ", " + localCoordinates[yCoordIndex] +
        ", NULL), " +
        "NULL,NULL), 'sdo_num_res=1')='TRUE'";

        // Fallback when the router has neither direction of the geocoder edge. It finds the single
        // nearest edge to the geocoded point (SRID 8307) and uses that edge's node or nodes as
        // loci instead of a link position.
        try
        {
          stmt = conn.createStatement();
          rs = stmt.executeQuery(queryNearestNeighborEdge);

          if (rs.next())
          {
            long nearestEdgeId = rs.getLong(1);

            String queryNearestStartEndNodeIds =
            "SELECT start_node_id FROM Edge WHERE edge_id in (" +
            nearestEdgeId + "," + (-nearestEdgeId) + ")";

            // Re-executing on the same Statement closes the previous result set. The start nodes
            // of the edge in both directions are its two end nodes.
            rs = stmt.executeQuery(queryNearestStartEndNodeIds);

            if (rs.next())
            {
              long nodeId = rs.getLong(1);

              if (rs.next())
              {
                locations[i] = new PointOnNet[2];
                locations[i][0]=new PointOnNet(nodeId);
                locations[i][1]=new PointOnNet(rs.getLong(1));
              }
              else
              {
                locations[i] = new PointOnNet[1];
                locations[i][0]=new PointOnNet(nodeId);
              }
            }
          }
          else throw new RoutingEngineException("[REE-0112: For location " +
            gaddr.getId() + "," +
            "neither positive nor negative edge exists in router schema" +
            " for geocoder edge_id " + edgeId + "]");
        }
        catch(SQLException sqle) {throw new RoutingEngineException(
        "[REE-0114: SQLException caught while trying to query database " +
        "for router edges nearest neighbor: [" + sqle.getMessage() + "]]");}
        finally
        {
          try
          {
            //Cleanup resources
            rs.close();
            stmt.close();
          }
          catch (Exception e) {};

        }
      }

      // Without geocoded coordinates, look up the locus point on the network
      if (localCoordinates == null)
      {
        edgeId = gaddr.getEdgeId();

        try
        {
          // Reached only when the address had no coordinates. In that case the nearest-neighbour
          // branch has already thrown, so locations[i][0] is a point on a link and its percentage
          // is defined.
          long linkId = locations[i][0].getLinkId();
          String locusQuery =
            "select SDO_NET.get_pt(?, " + linkId + ", " +
            locations[i][0].getPercentage() + ") from dual";
          PreparedStatement locusStmt = conn.prepareStatement(locusQuery);
          // Assigned so that the finally block closes the prepared statement.
          stmt = locusStmt;
          locusStmt.setString(1, networkName);
          rs = locusStmt.executeQuery();

          if (rs.next())
          {
            JGeometry locusPoint = JGeometry.load(
                                   JDBCUtil.getOracleSTRUCT(rs,1));

            if (locusPoint != null) localCoordinates = locusPoint.getPoint();
          }
          if (localCoordinates == null)
          {
            throw new RoutingEngineException("[REE-0110: " +
              "For location " + gaddr.getId() + "," +
              " could not find locus coordinates]");
          }
        }
        catch (Exception e) { throw new RoutingEngineException(
        "[REE-0110: For location " + gaddr.getId() + "," +
        " could not find locus coordinates]");}
        finally
        {
          try
          {
            //Cleanup resources
            rs.close();
            stmt.close();
          }
          catch (Exception e) {};

        }
      }

      // Set the user data which contains only coordinates of the locus
      for(int j=0; j<locations[i].length; j++)
      {
        // Only link points carry user data. Node loci from the nearest-neighbour fallback get
        // none, and all link candidates of one address share the same coordinates.
        if (locations[i][j].isPointOnLink())
        {
          Object[] locusCoords = {localCoordinates[xCoordIndex],
                                  localCoordinates[yCoordIndex]};
          UserDataImpl locationUserData = new UserDataImpl(locusCoords);
          locations[i][j].setUserData(locationUserData);
        }
      }
    }

    // Checks only the first address's row.
    if (locations[0] == null)
      throw new RoutingEngineException("[RSE-0109: loci could not be calculated]");

    return locations;
  }

  /**
   * This function retrieves the driving side (left or right) based on the
   * country in the geocoded address passed.
   *
   * @param gaddr       Geocoded address contains the country name
   * @param side        User specified major driving side
   *
   * @return Driving side of the road, L= left, R= right
   */
  public static char getDrivingSide(GeocoderAddress gaddr, char side)
  {
    // Looks up the country in the properties. A null country or a country not listed falls back to
    // the caller's side, and only the first character of the value is used.
    String country = gaddr.getCountry();
    char drivingSide = side; //default to user
                             //specified major driving side in case
                             //country from geocoder metadata
                             //does not match any driving side in
                             //drivingSide properties

    if (country != null) drivingSide = drivingSideProp.getProperty(
                                       country, String.valueOf(side)).charAt(0);

    return drivingSide;
  }

  /**
   * This function loads the driving side file which contains the list
   * of countries and the corresponding driving side of the road (Left or
   * Right)
   *
   * @return Properties containing the list of countries and driving side
   */
  private static Properties loadDrivingSideProperties()
  {
    Properties prop = new Properties();

    try
    {
      // If the file is missing or an IOException occurs, the properties stay empty and every
      // lookup falls back to the caller's side.
      prop.load(Network.class.getClassLoader().getResourceAsStream(
                "RouteCountryDrivingSide.properties"));
    }
    catch (IOException | NullPointerException ioe)
    {
      System.err.println("Exception caught while loadeing driving side properties");
      log.error(ioe);
    }

    return prop;
  }
}
