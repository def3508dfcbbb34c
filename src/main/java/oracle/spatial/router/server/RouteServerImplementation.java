/*
 * Answers single routes, multi-stop routes, travelling-salesman tours and one-to-many batch
 * distance queries over a road network read from a database. The constructor checks its settings,
 * opens the data source, preloads the highway-level partition and builds the shared cost
 * calculators and heuristics that every later request reuses. Each request picks a shortest or
 * fastest calculator, local or highway variant, builds road constraints, and maps its addresses to
 * network loci. It then either routes each consecutive pair of locations or lets a TSP solver
 * choose the order. Per-leg responses are merged into one with summed totals, joined edge ids and
 * one geometry.
 */
package oracle.spatial.router.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.network.lod.ConstraintOperator;
import oracle.spatial.network.lod.HeuristicCostFunction;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.TSP;
import oracle.spatial.network.lod.util.LODTimer;
import oracle.spatial.router.engine.EdgeSegment;
import oracle.spatial.router.engine.Network;
import oracle.spatial.router.engine.Route;
import oracle.spatial.router.engine.RouteResponseGenerator;
import oracle.spatial.router.engine.TspRoute;
import oracle.spatial.router.ndm.EuclideanCostFunction;
import oracle.spatial.router.ndm.FastestLinkCostCalculator;
import oracle.spatial.router.ndm.GeodeticCostFunction;
import oracle.spatial.router.ndm.ProhibitedTurnConstraint;
import oracle.spatial.router.ndm.RouterPartitionBlobTranslator;
import oracle.spatial.router.ndm.ShortestLinkCostCalculator;
import oracle.spatial.router.ndm.TruckHeightConstraint;
import oracle.spatial.router.ndm.TruckLegalConstraint;
import oracle.spatial.router.ndm.TruckLengthConstraint;
import oracle.spatial.router.ndm.TruckPerAxleWeightConstraint;
import oracle.spatial.router.ndm.TruckWeightConstraint;
import oracle.spatial.router.ndm.TruckWidthConstraint;
import oracle.spatial.router.ndm.TurnRestrictionConstraint;
import oracle.spatial.router.util.JSDOGeometry;
import oracle.spatial.router.util.RouteTranslator;
import oracle.spatial.router.util.RouterDataSource;
import oracle.spatial.util.Logger;

/**
 * RouteServerImplementation supplies the implementation of route and batchRoute.
 * Most of the work is delegated to helper classes of the computational model.
 */
public class RouteServerImplementation
  implements RouteServer
{
  /**
   * Shared by all instances; used for debug timings, the constructor's fatal error and user-data
   * warnings.
   */
  private static Logger log = Logger.getLogger("oracle.spatial.router.server.RouteServerImplementation");

  /**
   * Seconds passed to JDBC Connection.isValid when route(RouteRequest) checks the network's
   * connection before each request.
   */
  private static int         CONNECTION_TIMEOUT = 10;

  /**
   * Only 'R' or 'L' survives the constructor; passed to computeLoci so locations snap to the
   * correct side of a road.
   */
  private char drivingSide = 'R';

  /**
   * Owns the partition cache and the I/O connection that route(RouteRequest) may replace when it
   * has gone stale.
   */
  private Network         network;


  /**
   * Fallback language for requests that leave their own language null; set to the JVM default
   * locale when the configured name is not found.
   */
  private Locale drivingDirectionsLanguage = null;
  /**
   * Set by getUserDataCatagories during construction when a trucking table exists; truck
   * constraints are built only when this is true.
   */
  private boolean truckData                = false;
  /**
   * Stored in meters (the constructor multiplies miles by 1609.3) and handed to every Route and
   * TspRoute; stays NaN only if construction fails.
   */
  private float  localRoadThreshold        = Float.NaN;
  /**
   * The highway variants use the no-argument constructors, while the local variants are created in
   * the constructor with the configured highway cost multiplier.
   */
  private LinkCostCalculator shortestLinkCostCalculatorHighway = new ShortestLinkCostCalculator();
  private LinkCostCalculator shortestLinkCostCalculatorLocal = null;
  private LinkCostCalculator fastestLinkCostCalculatorHighway = new FastestLinkCostCalculator();
  private LinkCostCalculator fastestLinkCostCalculatorLocal = null;

  /**
   * Both heuristics are chosen together by distance_function_type; the fastest variant is given
   * max_speed_limit so it can estimate time as well as distance.
   */
  private HeuristicCostFunction shortestRouteHeuristicFunction = null;
  private HeuristicCostFunction fastestRouteHeuristicFunction  = null;

  /**
   * Built from host, user and password when dataSource is null, otherwise from the named data
   * source; every connection in this class comes from it.
   */
  private RouterDataSource rds = null;

  /**
   * Arguments are checked before any database work, so a bad value fails fast with
   * IllegalArgumentException. For example, local_road_threshold_miles of 9.5 is rejected, while 10
   * becomes 16093 meters. Any exception is logged as fatal and rethrown, so no half-built server
   * is returned.
   */
  public RouteServerImplementation(String db_host, String db_user, String db_password, String db_name, String dataSource, int db_port, int db_timeout, short max_speed_limit, int partition_cache_size_limit, float highway_cost_multiplier, float local_road_threshold_miles, char driving_side, String driving_directions_language, String distance_function_type, String partitionTableName)
          throws Exception
  {
    try
    {
      if (max_speed_limit <= 0)
        throw new IllegalArgumentException("max_speed_limit=" + max_speed_limit + ", but should be a positive integer.");

      if (partition_cache_size_limit <= 0)
          throw new IllegalArgumentException("partition_cache_size_limit=" + partition_cache_size_limit + ", but should be a positive integer.");

      if (highway_cost_multiplier < 0.0)
          throw new IllegalArgumentException("highway_cost_multiplier=" + highway_cost_multiplier + ", but should be a nonnegative number");

      if ((driving_side != 'R') && (driving_side != 'L'))
          throw new IllegalArgumentException("driving_side=" + driving_side + ", but should be either 'R' or 'L'.");

      if (local_road_threshold_miles < 10.0F)
          throw new IllegalArgumentException("local_road_threshold=" + local_road_threshold_miles + ", the minimum allowed threshold is 10.0 miles");

      if ((!distance_function_type.equalsIgnoreCase("geodetic")) && (!distance_function_type.equalsIgnoreCase("euclidean")))
          throw new IllegalArgumentException("distance_function_type=" + distance_function_type + ", but should be either 'geodetic' or 'euclidean'");

      // The name may not contain a space.
      if (partitionTableName.indexOf(' ') != -1)
      {
        throw new IllegalArgumentException("partition_table_name is not allowed to contain spaces!");
      }

        // The data source must exist before the Network and the table checks in
        // getUserDataCatagories, because both read through it.
        if (dataSource == null)
            this.rds = new RouterDataSource(db_host, db_user, db_password, db_port, db_timeout);
        else
            this.rds = new RouterDataSource(dataSource);

        this.network = new Network(this.rds, db_name, partition_cache_size_limit);

        // getUserDataCatagories runs first because it sets truckData and decides which user-data
        // categories the preloaded highway partition carries.
        LODTimer timer = new LODTimer();
        timer.startTotalTimer();
        int[] userDataCatagories = getUserDataCatagories();
        // Partition 0 at the highway link level is read eagerly, so the cost of loading it is paid
        // once at startup rather than on the first request.
        this.network.getIO().readLogicalPartition(0, RouterPartitionBlobTranslator.HIGHWAY_LINK_LEVEL, userDataCatagories, null, true);
        timer.stopTotalTimer();

      log.debug("Highway partition read took " + timer.getTotalTime() + " seconds");

      //Register router with features
      if (procedureExists("MDSYS", "MDPRVT_FEATURE", "SDO_REGISTER_FEATURE")) {
        Connection conn = null;
        CallableStatement cs = null;
        try {
          conn = this.rds.getConnection();
          cs = conn.prepareCall("call mdsys.mdprvt_feature.sdo_register_feature('ROUTER')");
          cs.execute();
        } catch (SQLException ex) {
          throw new RouteServerException("[RSE-0309: could not register Oracle Routeserver");
        } finally {
          try {
            if (cs != null) cs.close();
            conn.close();
          } catch (Exception ex) {
          }
        }
      }

      // Local road preference reuses the same calculator types, but passes
      // highway_cost_multiplier, which must be nonnegative per the check above.
      this.shortestLinkCostCalculatorLocal = new ShortestLinkCostCalculator(highway_cost_multiplier);

      this.fastestLinkCostCalculatorLocal = new FastestLinkCostCalculator(highway_cost_multiplier);

      if (distance_function_type.equalsIgnoreCase("euclidean")) {
        this.shortestRouteHeuristicFunction = new EuclideanCostFunction();

        this.fastestRouteHeuristicFunction = new EuclideanCostFunction(max_speed_limit);
      } else {
        this.shortestRouteHeuristicFunction = new GeodeticCostFunction();

        this.fastestRouteHeuristicFunction = new GeodeticCostFunction(max_speed_limit);
      }

      this.drivingSide = driving_side;

      this.localRoadThreshold = (local_road_threshold_miles * 1609.3F);

      // Looked up once here; route(RouteRequest) copies it into any request with no language of
      // its own.
      this.drivingDirectionsLanguage = RouteTranslator.findLocale(driving_directions_language);

      if (this.drivingDirectionsLanguage == null) {
        this.drivingDirectionsLanguage = Locale.getDefault();
      }
    }
    catch (Exception e) {
      System.err.println("Exception caught in RouteServerImplementation constructor");
      log.fatal(e);
      throw e;
    }
  }

  /**
   * Locations arrive ordered start, intermediates, end, so N locations give N-1 legs routed in
   * that order. With one leg its own response is returned as is. Otherwise an outer response sums
   * step count, time and distance, joins edge ids and merges geometry. Any leg without a path
   * aborts the whole request with RSE-0307.
   */
  private RouteResponse route(RouteRequest request,
                              LODNetworkConstraint roadRestrictions,
                              LinkCostCalculator linkCostCalculator,
                              HeuristicCostFunction heuristicFunction,
                              ArrayList locations)
    throws RouteServerException
  {
    int nextSubRoutePopLen = 0;

    int numberOfRouteSegments = locations.size() - 1;
    RouteResponse response = null;
    RouteResponse[] subRouteResponses = new RouteResponse[numberOfRouteSegments];

    StringBuffer routeEdgeIDsBuf = null;

    // Loci for all locations are computed in one call; row i holds the candidate points for
    // location i, and legs use rows i and i+1.
    PointOnNet[][] lociArray = network.computeLoci(locations, this.drivingSide);

    // The outer response exists only for multi-leg routes, so every later use of response is
    // guarded by the same leg-count test.
    if (numberOfRouteSegments > 1) {
      response = new RouteResponse(request.getID(), request.timeUnit, request.distanceUnit);
    }

    for (int subRouteSegIndex = 0; subRouteSegIndex < numberOfRouteSegments; subRouteSegIndex++)
    {
      // Each leg is an independent search between consecutive loci, so legs do not share state
      // beyond the network cache.
      Route route = new Route(lociArray[subRouteSegIndex], lociArray[(subRouteSegIndex + 1)], this.localRoadThreshold);

      if (numberOfRouteSegments > 1) {
        log.debug("Processing subroute " + subRouteSegIndex + "...");
      }
      route.computeRoute(this.network, roadRestrictions, linkCostCalculator, heuristicFunction);

      if (route.getSubPath() == null)
      {
        if (numberOfRouteSegments == 1) {
          throw new RouteServerException("[RSE-0307: Routeserver could not compute route]");
        }

        throw new RouteServerException("[RSE-0307: Routeserver could not compute route, unable to compute subroute " + subRouteSegIndex + "]");
      }

      EdgeSegment[] edgeSegs = route.getEdgeSegments();

      // The response generator needs a database connection; one is taken from the data source per
      // leg and closed at the end of that iteration.
      RouteResponseGenerator responseGen = new RouteResponseGenerator(route.getSubPath(), edgeSegs, route.getTotalDistance(), route.getTotalTime());

      Connection conn = null;
      try {
        conn = this.rds.getConnection();
      } catch (SQLException ex) {
        throw new RouteServerException("[RSE-0305: could not aquire Connection from connection cache]");
      }

      subRouteResponses[subRouteSegIndex] = responseGen.generateRouteResponse(request, conn);

      if (request.startEndLocationsRequested()) {
        subRouteResponses[subRouteSegIndex].setStartLocation((GeocoderAddress)locations.get(subRouteSegIndex));
        subRouteResponses[subRouteSegIndex].setEndLocation((GeocoderAddress)locations.get(subRouteSegIndex + 1));
      }

      // Location ids are set even when full start/end addresses were not requested.
      subRouteResponses[subRouteSegIndex].startLocationID = String.valueOf(((GeocoderAddress)locations.get(subRouteSegIndex)).getId());
      subRouteResponses[subRouteSegIndex].endLocationID = String.valueOf(((GeocoderAddress)locations.get(subRouteSegIndex + 1)).getId());

      if (numberOfRouteSegments > 1)
      {
        // Legs are numbered from 1 inside the combined response.
        subRouteResponses[subRouteSegIndex].id = (subRouteSegIndex + 1);

        response.updateStepCount(subRouteResponses[subRouteSegIndex].getStepCount());
        response.updateTime(subRouteResponses[subRouteSegIndex].getTime());
        response.updateDistance(subRouteResponses[subRouteSegIndex].getDistance());

        if (request.routeGeomRequested()) {
          // Each leg adds its ordinate count minus 2, dropping its first x,y pair, which repeats
          // the previous leg's end. Legs of 6 and 8 ordinates add 4 and 6 to give 10.
          // buildMergedGeometry then adds back the very first pair.
          nextSubRoutePopLen += subRouteResponses[subRouteSegIndex].getRouteGeometry().getOrdinatesArray().length - 2;
        }
        if (request.routeEdgeIDsRequested())
        {
          if (routeEdgeIDsBuf == null) {
            routeEdgeIDsBuf = new StringBuffer(subRouteResponses[subRouteSegIndex].getRouteEdgeIDs());
          }
          else {
            String nextSubRouteEdgeIDS = subRouteResponses[subRouteSegIndex].getRouteEdgeIDs();
            // Consecutive legs usually share the boundary edge, so trimEdgeIds drops the repeated
            // id before appending.
            String trimmed = trimEdgeIds(nextSubRouteEdgeIDS, routeEdgeIDsBuf);
            routeEdgeIDsBuf.append(trimmed);
          }
          // The merged buffer already holds a copy, so per-leg edge ids can be dropped when the
          // caller did not ask for them.
          if (!request.subRouteEdgeIDsRequested()) subRouteResponses[subRouteSegIndex].setRouteEdgeIDs(null);
        }
      }

      try
      {
        conn.close();
      } catch (SQLException ex) {
        throw new RouteServerException("[RSE-0306: could not close Connection obtained from ConnectionCache]");
      }
    }

    if (numberOfRouteSegments == 1) {
      return subRouteResponses[0];
    }

    // The overall ids and addresses come from the first and last legs, matching the location list
    // order.
    response.startLocationID = String.valueOf(((GeocoderAddress)locations.get(0)).getId());
    response.endLocationID = String.valueOf(((GeocoderAddress)locations.get(locations.size() - 1)).getId());

    response.setStartLocation(subRouteResponses[0].getStartLocation());
    response.setEndLocation(subRouteResponses[(subRouteResponses.length - 1)].getEndLocation());

    if (request.subRoutesRequested()) {
      response.subRoutes = subRouteResponses;
    }
    if (routeEdgeIDsBuf != null) {
      response.routeEdgeIDs = routeEdgeIDsBuf.toString();
    }
    // Zero means either geometry was not requested or no leg had points past its first, so no
    // merged geometry is built.
    if (nextSubRoutePopLen > 0) {
      response.setRouteGeometry(buildMergedGeometry(nextSubRoutePopLen, request.subRouteGeomRequested(), subRouteResponses));
    }

    return response;
  }

  /**
   * The TSP solver decides the visiting order, and getOrder maps leg i to location indexes
   * order[i] and order[i+1]. That mapping replaces the plain i and i+1 used by the pairwise route
   * method. Aggregation of totals, edge ids and geometry is otherwise the same. Legs come prebuilt
   * from the solver, so no per-leg search happens here.
   */
  public RouteResponse tsp(RouteRequest request, LODNetworkConstraint roadRestrictions, LinkCostCalculator linkCostCalculator, HeuristicCostFunction heuristicFunction, ArrayList locations)
    throws RouteServerException
  {
    int nextSubRoutePopLen = 0;
    RouteResponse response = null;
    RouteResponse[] subRouteResponses = null;
    StringBuffer routeEdgeIDsBuf = null;

    // A closed tour wins over any fixed endpoints; otherwise the given start and/or end are
    // pinned, and with neither the tour is open at both ends.
    TSP.TourFlag tourFlag = TSP.TourFlag.OPEN;

    if (request.isClosedRoute())
      tourFlag = TSP.TourFlag.CLOSED;
    else if ((request.getStartLocation() != null) && (request.getEndLocation() != null))
      tourFlag = TSP.TourFlag.OPEN_FIXED_START_END;
    else if (request.getStartLocation() != null)
      tourFlag = TSP.TourFlag.OPEN_FIXED_START;
    else if (request.getEndLocation() != null) {
      tourFlag = TSP.TourFlag.OPEN_FIXED_END;
    }
    TspRoute tspRoute = new TspRoute(this.network.computeLoci(locations, this.drivingSide), tourFlag, this.localRoadThreshold);

    tspRoute.computeTspRoute(this.network, roadRestrictions, linkCostCalculator, heuristicFunction);

    if (!tspRoute.routeFound()) {
      throw new RouteServerException("[RSE-0307: Routeserver could not compute route]");
    }
    int numberOfRouteSegs = tspRoute.getSubPaths().length;

    subRouteResponses = new RouteResponse[numberOfRouteSegs];

    if (numberOfRouteSegs > 1) {
      response = new RouteResponse(request.getID(), request.timeUnit, request.distanceUnit);
    }
    // Every leg is checked before any response is built, so a missing leg fails with the two
    // location indexes it joins and no connections are opened.
    for (int i = 0; i < numberOfRouteSegs; i++) {
      if (tspRoute.getSubPath(i) == null) {
        throw new RouteServerException("[RSE-0310: Routeserver could not compute TSP, unable to compute subroute between location " + tspRoute.getOrder(i) + " and location " + tspRoute.getOrder(i + 1) + "]");
      }

    }

    for (int subRouteSegIndex = 0; subRouteSegIndex < numberOfRouteSegs; subRouteSegIndex++) {
      int[] order = tspRoute.getOrder();

      // This Route is built from the solver's already computed paths, so computeRoute is not
      // called.
      Route route = new Route(tspRoute.getSubPath(subRouteSegIndex), tspRoute.getHeavyPath(subRouteSegIndex));

      EdgeSegment[] edgeSegs = route.getEdgeSegments();

      RouteResponseGenerator responseGen = new RouteResponseGenerator(route.getSubPath(), edgeSegs, route.getTotalDistance(), route.getTotalTime());

      Connection conn = null;
      try {
        conn = this.rds.getConnection();
      } catch (SQLException ex) {
        throw new RouteServerException("[RSE-0305: could not obtain Connection from ConnectionCache]");
      }

      subRouteResponses[subRouteSegIndex] = responseGen.generateRouteResponse(request, conn);

      if (request.startEndLocationsRequested()) {
        subRouteResponses[subRouteSegIndex].setStartLocation((GeocoderAddress)locations.get(order[subRouteSegIndex]));
        subRouteResponses[subRouteSegIndex].setEndLocation((GeocoderAddress)locations.get(order[(subRouteSegIndex + 1)]));
      }

      subRouteResponses[subRouteSegIndex].startLocationID = String.valueOf(((GeocoderAddress)locations.get(order[subRouteSegIndex])).getId());
      subRouteResponses[subRouteSegIndex].endLocationID = String.valueOf(((GeocoderAddress)locations.get(order[(subRouteSegIndex + 1)])).getId());

      if (numberOfRouteSegs > 1)
      {
        subRouteResponses[subRouteSegIndex].id = (subRouteSegIndex + 1);

        response.updateStepCount(subRouteResponses[subRouteSegIndex].getStepCount());
        response.updateTime(subRouteResponses[subRouteSegIndex].getTime());
        response.updateDistance(subRouteResponses[subRouteSegIndex].getDistance());

        if (request.routeGeomRequested()) {
          nextSubRoutePopLen += subRouteResponses[subRouteSegIndex].getRouteGeometry().getOrdinatesArray().length - 2;
        }
        if (request.routeEdgeIDsRequested()) {
          if (routeEdgeIDsBuf == null) {
            routeEdgeIDsBuf = new StringBuffer(subRouteResponses[subRouteSegIndex].getRouteEdgeIDs());
          }
          else {
            String nextSubRouteEdgeIDS = subRouteResponses[subRouteSegIndex].getRouteEdgeIDs();
            String trimmed = trimEdgeIds(nextSubRouteEdgeIDS, routeEdgeIDsBuf);
            routeEdgeIDsBuf.append(trimmed);
          }
          if (!request.subRouteEdgeIDsRequested()) subRouteResponses[subRouteSegIndex].setRouteEdgeIDs(null);
        }
      }
      try
      {
        conn.close();
      } catch (SQLException ex) {
        throw new RouteServerException("[RSE-0306: could not close Connection obtained rom ConnectionCache]");
      }
    }
    if (numberOfRouteSegs == 1) {
      return subRouteResponses[0];
    }

    // The overall start and end ids are taken from the first and last entries of the solver's
    // order, not the input list order.
    response.startLocationID = String.valueOf(((GeocoderAddress)locations.get(tspRoute.getOrder(0))).getId());

    response.endLocationID = String.valueOf(((GeocoderAddress)locations.get(tspRoute.getOrder(tspRoute.getOrder().length - 1))).getId());

    if (request.subRoutesRequested()) {
      response.subRoutes = subRouteResponses;
    }

    if (routeEdgeIDsBuf != null) {
      response.routeEdgeIDs = routeEdgeIDsBuf.toString();
    }

    if (nextSubRoutePopLen > 0) {
      response.setRouteGeometry(buildMergedGeometry(nextSubRoutePopLen, request.subRouteGeomRequested(), subRouteResponses));
    }

    return response;
  }

  /**
   * With no route preference or anything other than "fastest", the shortest calculator and
   * heuristic are used. A road preference of "local" selects the multiplier-weighted variant,
   * anything else the highway one. Before routing, the network's own connection is tested and
   * swapped for a fresh one if invalid. Any failure in that check becomes RSE-0305.
   */
  @Override
  public RouteResponse route(RouteRequest request)
    throws RouteServerException
  {
    LinkCostCalculator linkCostCalc = null;
    HeuristicCostFunction heuristicFn = null;
    RouteResponse response = null;

    if ((request.routePreference == null) || (!request.routePreference.equalsIgnoreCase("fastest")))
    {
      if ((request.roadPreference != null) && (request.roadPreference.equalsIgnoreCase("local"))) {
        linkCostCalc = this.shortestLinkCostCalculatorLocal;
      }
      else {
        linkCostCalc = this.shortestLinkCostCalculatorHighway;
      }
      heuristicFn = this.shortestRouteHeuristicFunction;
    }
    else
    {
      if ((request.roadPreference != null) && (request.roadPreference.equalsIgnoreCase("local")))
      {
        linkCostCalc = this.fastestLinkCostCalculatorLocal;
      } else {
        linkCostCalc = this.fastestLinkCostCalculatorHighway;
      }
      heuristicFn = this.fastestRouteHeuristicFunction;
    }

    LODNetworkConstraint constraints = buildConstraints(request);

    if (request.language == null) {
      request.language = this.drivingDirectionsLanguage;
    }
    // A null start or end is skipped rather than added; the TSP tour flags treat a missing start
    // or end as free.
    ArrayList locations = new ArrayList();
    if (request.getStartLocation() != null) locations.add(request.getStartLocation());
    for (int i = 0; i < request.intermediateLocations.length; i++) locations.add(request.getIntermediateLocation(i));
    if (request.getEndLocation() != null) locations.add(request.getEndLocation());
    locations.trimToSize();
    //END PROCESSING INPUT FROM THE REQUEST OBJECT
    log.debug(request.toString());

    Connection conn = null;
    try {
      // Only the network's I/O connection is replaced here; the per-leg connections in the private
      // methods are always fresh from the data source.
      if (!this.network.getIO().getConnection().isValid(CONNECTION_TIMEOUT)) {
        conn = this.rds.getConnection();
        if (conn.isValid(CONNECTION_TIMEOUT)) {
          this.network.getIO().setConnection(conn);
          log.debug("Connection reset successful");
        }
        else {
          throw new RouteServerException("[RSE-0305: could not reaquire Connection from connection cache]");
        }
      }
    }
    catch (Exception e) {
      throw new RouteServerException("[RSE-0305: could not reaquire Connection from connection cache]");
    }

    if (!request.isTsp())
      response = route(request, constraints, linkCostCalc, heuristicFn, locations);
    else {
      response = tsp(request, constraints, linkCostCalc, heuristicFn, locations);
    }
    return response;
  }

  /**
   * resultArrayLen is the sum of each leg's ordinate count minus 2, and the array gets 2 more for
   * the first point. With legs of 6 and 8 ordinates it is 12. Ordinates 0-1 come from leg 0, then
   * 2-5 of leg 0, then 2-7 of leg 1. The result is a 2D line string. Per-leg geometry is cleared
   * unless subRouteGeom is true.
   */
  private JSDOGeometry buildMergedGeometry(int resultArrayLen, boolean subRouteGeom, RouteResponse[] subRouteResponses)
  {
    int destPos = 2;

    double[] mergedOrdinates = new double[resultArrayLen + 2];

    System.arraycopy(subRouteResponses[0].getRouteGeometry().getOrdinatesArray(), 0, mergedOrdinates, 0, 2);
    for (int i = 0; i < subRouteResponses.length; i++) {
      double[] ordinatesArray = subRouteResponses[i].getRouteGeometry().getOrdinatesArray();
      int length = ordinatesArray.length - 2;

      System.arraycopy(ordinatesArray, 2, mergedOrdinates, destPos, length);
      destPos += length;

      if (!subRouteGeom) subRouteResponses[i].setRouteGeometry(null);
    }
    return JSDOGeometry.createLinearLineString(mergedOrdinates, 2, 0);
  }

  /**
   * Edge ids are ", "-separated; the last id already buffered is compared, ignoring case, with the
   * first id of the next leg. For buffer "1, 2, 3" and next "3, 4, 5", prev is "3" and next is
   * "3", so ", 4, 5" is returned and appended. If they differ the whole next list is returned with
   * a leading ", ". A list with no comma is compared as a single id.
   */
  private String trimEdgeIds(String nextSubRouteEdgeIDS, StringBuffer routeEdgeIDsBuf)
  {
    int nextStart = nextSubRouteEdgeIDS.indexOf(",");
    int prevStart = routeEdgeIDsBuf.lastIndexOf(",");
    if (nextStart < 0) nextStart = nextSubRouteEdgeIDS.length();
    // Adding 2 skips the comma and the following space to reach the last id.
    if (prevStart > 0)prevStart += 2;
    else prevStart = 0;

    String prev = routeEdgeIDsBuf.substring(prevStart);
    String next = nextSubRouteEdgeIDS.substring(0, nextStart);
    String trimmed;
    if (prev.equalsIgnoreCase(next))
    {
      trimmed = nextSubRouteEdgeIDS.substring(nextStart);
    }
    else trimmed = ", " + nextSubRouteEdgeIDS;
    return trimmed;
  }

  /**
   * One start location is routed to each end location independently with the request's preferences
   * and constraints. Ends already flagged with an error, or whose edge id the network rejects, are
   * kept as results with time and distance -1 but are given no loci. Units are converted per
   * result, then the list may be cut by distance and sorted.
   */
  @Override
  public BatchRouteResponse batchRoute(BatchRouteRequest request) throws RouteServerException
  {
    BatchRouteResponse batchRouteResponse = new BatchRouteResponse();
    LinkCostCalculator linkCostCalc = null;
    HeuristicCostFunction heuristicFn = null;

    log.debug(request.toString());
    batchRouteResponse.id = request.id;
    batchRouteResponse.distanceUnit = request.distanceUnit;
    batchRouteResponse.timeUnit = request.timeUnit;

    if ((request.routePreference == null) || (!request.routePreference.equalsIgnoreCase("fastest"))) {
      if ((request.roadPreference != null) && (request.roadPreference.equalsIgnoreCase("local"))) {
        linkCostCalc = this.shortestLinkCostCalculatorLocal;
      }
      else {
        linkCostCalc = this.shortestLinkCostCalculatorHighway;
      }
      heuristicFn = this.shortestRouteHeuristicFunction;
    }
    else
    {
      if ((request.roadPreference != null) && (request.roadPreference.equalsIgnoreCase("local")))
      {
        linkCostCalc = this.fastestLinkCostCalculatorLocal;
      } else {
        linkCostCalc = this.fastestLinkCostCalculatorHighway;
      }
      heuristicFn = this.fastestRouteHeuristicFunction;
    }

    LODNetworkConstraint constraints = buildConstraints(request);

    // The start is always locus row 0, and only ends that pass the checks follow it, so locus rows
    // and result slots drift apart whenever an end is skipped.
    ArrayList locations = new ArrayList();
    locations.add(request.startLocation);

    for (int i = 0; i < request.endLocations.length; i++) {
      if (request.errorCodeArray[i] == NO_ERROR) {
        if (this.network.isValidEdgeId(request.endLocations[i].getEdgeId())) {
          locations.add(request.endLocations[i]);
        } else {
          // Writing the code into the request's error array lets the result loop below treat the
          // end like one rejected upstream.
          request.errorCodeArray[i] = INVALID_EDGE_ID;
        }
      }
    }

    PointOnNet[][] lociArray;
    long startTime;
    long elapsedTime;
    startTime = System.currentTimeMillis();
    lociArray = this.network.computeLoci(locations, this.drivingSide);
    elapsedTime = System.currentTimeMillis() - startTime;
    log.debug("Time to computeLoci(): " + elapsedTime + "ms for " + locations.size() + " locations. ");
    log.debug("AVG Time to computeLoci() per location: " + ((double) elapsedTime / locations.size()));
    if (lociArray == null) {
      throw new RouteServerException("[RSE-0301: loci could not be calculated]");
    }
    // One locus row per submitted location is required, because the result loop walks the rows by
    // position.
    if (lociArray.length != locations.size()) {
      throw new RouteServerException("[RSE-0302: number of loci returned does not equal number of locations submitted to getLoci]");
    }
    if (lociArray[0] == null) {
      throw new RouteServerException("[RSE-0303: Source locus is null!!!]");
    }

    //Populate the result.
    batchRouteResponse.resultArray = new BatchRouteResponse.RouteResult[request.endLocations.length];
    // Advanced only for ends without errors, mirroring the filter above; after the loop it must
    // equal the number of locus rows, checked with RSE-0304.
    int locationArrayIndex = 1;
    long routeCalcTime = 0;
    for (int resultArrayIndex = 0; resultArrayIndex < request.endLocations.length; resultArrayIndex++) {
        batchRouteResponse.resultArray[resultArrayIndex] = new BatchRouteResponse.RouteResult();
        batchRouteResponse.resultArray[resultArrayIndex].id = (request.endLocations[resultArrayIndex] != null ? request.endLocations[resultArrayIndex].getId() : -1L);
      batchRouteResponse.resultArray[resultArrayIndex].errorCode = request.errorCodeArray[resultArrayIndex];
      if (request.errorCodeArray[resultArrayIndex] != NO_ERROR) {
        batchRouteResponse.resultArray[resultArrayIndex].time = -1;
        batchRouteResponse.resultArray[resultArrayIndex].distance = -1;
      } else {
        PointOnNet[] endLoci = lociArray[(locationArrayIndex++)];
        // An empty first candidate means the end could not be snapped to the network, so the
        // result becomes CANNOT_COMPUTE_ROUTE instead of a search being run.
        if (endLoci[0] == null)
        {
          batchRouteResponse.resultArray[resultArrayIndex].errorCode = CANNOT_COMPUTE_ROUTE; //route to/from edge not found
          batchRouteResponse.resultArray[resultArrayIndex].distance = -1;
          batchRouteResponse.resultArray[resultArrayIndex].time = -1;
        } else {
          Route r = new Route(lociArray[0], endLoci, this.localRoadThreshold);

          startTime = System.currentTimeMillis();
          r.computeRoute(this.network, constraints, linkCostCalc, heuristicFn);
          // The total time and distance read below come after computeTimeDistance, called right
          // after the search.
          r.computeTimeDistance();
          routeCalcTime += System.currentTimeMillis() - startTime;

          batchRouteResponse.resultArray[resultArrayIndex].time = r.getTotalTime();
          batchRouteResponse.resultArray[resultArrayIndex].distance = r.getTotalDistance();

          // Distance is divided by 1609.3 for "mile" and 1000 for "km"; any other unit keeps the
          // route's own value. Time is divided by 60 or 3600 in the same way.
          if (request.distanceUnit.equalsIgnoreCase("mile"))
          {
            batchRouteResponse.resultArray[resultArrayIndex].distance /= 1609.3D;
          } else if (request.distanceUnit.equalsIgnoreCase("km"))
          {
            batchRouteResponse.resultArray[resultArrayIndex].distance /= 1000.0D;
          }
          if (request.timeUnit.equalsIgnoreCase("minute"))
          {
            batchRouteResponse.resultArray[resultArrayIndex].time /= 60.0D;
          } else if (request.timeUnit.equalsIgnoreCase("hour"))
          {
            batchRouteResponse.resultArray[resultArrayIndex].time /= 3600.0D;
          }
        }
      }
    }
    log.debug("Time taken in sum of all computeRoute() calls: " + routeCalcTime);

    if (locationArrayIndex != lociArray.length)
    {
      throw new RouteServerException("[RSE-0304: Number of loci used does not equal number of loci.]");
    }

    // The cutoff is compared after unit conversion, so it is in the request's distance unit; NaN
    // means no cutoff.
    if (!Double.isNaN(request.cutoffDistance)) trimByCutoffDistance(batchRouteResponse, request.cutoffDistance);
    if (request.sortByDistance) sortByDistance(batchRouteResponse);
    return batchRouteResponse;
  }

  /**
   * Keeps, in order, only error-free results with distance at or below the cutoff, so failed
   * results are removed as well.
   */
  private void trimByCutoffDistance(BatchRouteResponse br, double cutoffDistance)
  {
    List resultList = new LinkedList();
    for (int i = 0; i < br.resultArray.length; i++) {
      if ((br.resultArray[i].errorCode == NO_ERROR) && (br.resultArray[i].distance <= cutoffDistance)) {
        resultList.add(br.resultArray[i]);
      }

    }

    br.resultArray = (BatchRouteResponse.RouteResult[])resultList.toArray(new BatchRouteResponse.RouteResult[0]);
  }

  /**
   * Results with errors sort after all successful ones and compare equal among themselves.
   * Successful ones sort by ascending distance. The exception is reached only when a distance is
   * NaN, since every other pair falls into one of the three comparisons.
   */
  private void sortByDistance(BatchRouteResponse br)
  {
    Arrays.sort(br.resultArray, new Comparator() {
      @Override
      public int compare(Object a, Object b) {
        double d1 = ((BatchRouteResponse.RouteResult)a).distance; double d2 = ((BatchRouteResponse.RouteResult)b).distance;
        if ((((BatchRouteResponse.RouteResult)a).errorCode != NO_ERROR) && (((BatchRouteResponse.RouteResult)b).errorCode != NO_ERROR))
          return 0;
        if (((BatchRouteResponse.RouteResult)a).errorCode != NO_ERROR)
          return 1;
        if (((BatchRouteResponse.RouteResult)b).errorCode != NO_ERROR) {
          return -1;
        }
        if (d1 == d2) return 0;
        if (d1 < d2) return -1;
        if (d1 > d2) return 1;

        throw new RuntimeException("Internal sorting error!");
      }
    });
  }

  /**
   * A turn constraint is always tried first: a table-driven one when ROUTER_TURN_RESTRICTION_DATA
   * exists, otherwise a generic prohibited-turn one. If checking the table throws, the error is
   * logged and no turn constraint is added. Truck constraints are added only for vehicle type
   * "truck" when trucking data was found at startup. Each dimension constraint is added only for a
   * positive value. One constraint is returned as is, several are combined with a logical and.
   */
  private LODNetworkConstraint buildConstraints(Request request) {
    Vector v = new Vector();

    LODNetworkConstraint roadRestrictions = null;

    String vehicleType = request.getVehicleType();
    try
    {
      if (tableExists("ROUTER_TURN_RESTRICTION_DATA"))
      {
        v.add(new TurnRestrictionConstraint(vehicleType, Network.USER_DATA_CATEGORY_TURN_RESTRICTIONS));
      }
      else
      {
        v.add(new ProhibitedTurnConstraint());
      }
    } catch (Exception e) {
      log.error(e.getMessage());
    }

    if ((vehicleType.equalsIgnoreCase("truck")) && (this.truckData))
    {
      v.add(new TruckLegalConstraint(request.getTruckType(), request.getTruckWeight(), Network.USER_DATA_CATEGORY_TRUCKING));

      if (request.getTruckHeight() > 0.0F) {
        v.add(new TruckHeightConstraint(request.getTruckHeight(), Network.USER_DATA_CATEGORY_TRUCKING));
      }
      if (request.getTruckLength() > 0.0F) {
        v.add(new TruckLengthConstraint(request.getTruckLength(), Network.USER_DATA_CATEGORY_TRUCKING));
      }
      if (request.getTruckPerAxleWeight() > 0.0F) {
        v.add(new TruckPerAxleWeightConstraint(request.getTruckPerAxleWeight(), Network.USER_DATA_CATEGORY_TRUCKING));
      }
      if (request.getTruckWeight() > 0.0F) {
        v.add(new TruckWeightConstraint(request.getTruckWeight(), Network.USER_DATA_CATEGORY_TRUCKING));
      }
      if (request.getTruckWidth() > 0.0F) {
        v.add(new TruckWidthConstraint(request.getTruckWidth(), Network.USER_DATA_CATEGORY_TRUCKING));
      }
    }

    if (v.size() == 1)
      roadRestrictions = (LODNetworkConstraint)v.get(0);
    else {
      roadRestrictions = ConstraintOperator.and((LODNetworkConstraint[])v.toArray(new LODNetworkConstraint[0]));
    }
    return roadRestrictions;
  }

  private LODNetworkConstraint buildBatchConstraints(BatchRouteRequest request)
  {
    Vector v = new Vector();

    LODNetworkConstraint roadRestrictions = null;

    v.add(new TruckLegalConstraint(request.getTruckType(), request.getTruckWeight(), Network.USER_DATA_CATEGORY_TRUCKING));

    if (request.getTruckHeight() > 0.0F) {
      v.add(new TruckHeightConstraint(request.getTruckHeight(), Network.USER_DATA_CATEGORY_TRUCKING));
    }
    if (request.getTruckLength() > 0.0F) {
      v.add(new TruckLengthConstraint(request.getTruckLength(), Network.USER_DATA_CATEGORY_TRUCKING));
    }
    if (request.getTruckPerAxleWeight() > 0.0F) {
      v.add(new TruckPerAxleWeightConstraint(request.getTruckPerAxleWeight(), Network.USER_DATA_CATEGORY_TRUCKING));
    }
    if (request.getTruckWeight() > 0.0F) {
      v.add(new TruckWeightConstraint(request.getTruckWeight(), Network.USER_DATA_CATEGORY_TRUCKING));
    }
    if (request.getTruckWidth() > 0.0F) {
      v.add(new TruckWidthConstraint(request.getTruckWidth(), Network.USER_DATA_CATEGORY_TRUCKING));
    }

    if (v.size() == 1)
      roadRestrictions = (LODNetworkConstraint)v.get(0);
    else {
      roadRestrictions = ConstraintOperator.and((LODNetworkConstraint[])v.toArray(new LODNetworkConstraint[0]));
    }
    return roadRestrictions;
  }

  /**
   * Dictionary names are stored in upper case, so the arguments are upper-cased before the count;
   * any error, including a failed connection, becomes RSE-0311.
   */
  private boolean procedureExists(String owner, String object_name, String procedure_name) throws RouteServerException {
    boolean result = false;

    try (Connection conn = this.rds.getConnection(); Statement stmnt = conn.createStatement())
    {
      String sql = "SELECT COUNT(*) FROM ALL_PROCEDURES WHERE OWNER = '" + owner.toUpperCase() + "' AND " + "OBJECT_NAME = '" + object_name.toUpperCase() + "' AND " + "PROCEDURE_NAME = '" + procedure_name.toUpperCase() + "'";

      ResultSet rset = stmnt.executeQuery(sql);
      if (rset.next()) {
        if (rset.getInt(1) != 0) result = true;

      }

      rset.close();
    } catch (Exception ex) {
      throw new RouteServerException("[RSE-0311: could not query for procedure existence]");
    }
    return result;
  }

  /**
   * Counts matching rows in the TAB view for the connected schema; any error becomes RSE-0308.
   */
  private boolean tableExists(String table_name) throws RouteServerException {
    boolean result = false;
    try (Connection conn = this.rds.getConnection(); Statement stmnt = conn.createStatement()) {
      String sql = "SELECT COUNT(*) FROM TAB WHERE TNAME = '" + table_name.toUpperCase() + "'";

      ResultSet rset = stmnt.executeQuery(sql);
      if (rset.next()) {
        if (rset.getInt(1) != 0) result = true;

      }

      rset.close();
    } catch (Exception ex) {
      throw new RouteServerException("[RSE-0308: could not query for table existence]");
    }
    return result;
  }

  /**
   * Category 0 is always requested. The trucking category is added, and truckData set, if either
   * trucking table exists. The turn-restriction category is added if its table exists, otherwise a
   * warning is logged. The result is in that order, with 1 to 3 entries.
   */
  private int[] getUserDataCatagories() throws RouteServerException {
    Vector v = new Vector();
    v.add(Integer.valueOf(0));
    if ((tableExists("ROUTER_TRUCKING_DATA")) || (tableExists("TRUCKING_USER_DATA")))
    {
      this.truckData = true;
      v.add(Integer.valueOf(Network.USER_DATA_CATEGORY_TRUCKING));
    }
    if (tableExists("ROUTER_TURN_RESTRICTION_DATA"))
      v.add(Integer.valueOf(Network.USER_DATA_CATEGORY_TURN_RESTRICTIONS));
    else {
      log.warn("missing user data: ROUTER_TURN_RESTRICTION_DATA");
    }
    int size = v.size();
    int[] categories = new int[size];
    for (int i = 0; i < size; i++) {
      categories[i] = ((Integer)v.elementAt(i)).intValue();
    }
    return categories;
  }
}
