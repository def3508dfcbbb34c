/*
 * Turns a computed path's edge segments into a RouteResponse. generateRouteResponse first loads
 * the names and geometries of all edges in one query into the names and shapes maps. It then clips
 * the segments' coordinates to the path's start and end fractions and groups the edges into steps.
 * For each step it builds a RouteSegment with its instruction, its converted distance and time,
 * and, when asked for, its geometry and edge ids. Road names decide the grouping, and the bearing
 * change between an edge's last piece and the next edge's first piece picks the turn text.
 * readEdges must run before anything that reads the maps, and setCoordsList must run before
 * geometry().
 */
package oracle.spatial.router.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.router.server.RouteRequest;
import oracle.spatial.router.server.RouteResponse;
import oracle.spatial.router.server.RouteSegment;
import oracle.spatial.router.server.RouteServerException;
import oracle.spatial.router.util.JSDOGeometry;
import oracle.spatial.router.util.RouteTranslator;
import oracle.spatial.util.JDBCUtil;

/**
 * Builds the response of one route (one leg) from its edge segments: distance and time in the
 * request's units, the driving directions, geometries and edge ids that the request asks for.
 *
 * Consecutive edges of one road form one step ("medium" detail); "high" detail gives every edge
 * its own step and "low" detail also keeps a road that is entered straight on in the step before.
 * A U-turn always starts a step. Instructions name the road from EDGE.NAME and the turn from the
 * angle between the edges' geometries.
 */
public class RouteResponseGenerator {

    /** Engine distances are in metres and times in seconds. */
    private static final double METRES_PER_MILE = 1609.3;
    /** The networks are in longitude/latitude, as Network queries them. */
    private static final int SRID = 8307;
    /**
     * Index into each RoutingTextMessages array; instructions are always composed in these texts
     * and only afterwards passed through translate() for the request's locale.
     */
    private static final int LANGUAGE = RoutingTextMessages.ENGLISH;
    /**
     * Eight compass points clockwise from north, 45 degrees apart, so bearing / 45 rounded gives
     * the index and % 8 wraps 8 back to 0.
     */
    private static final String[][] HEADINGS = {RoutingTextMessages.NORTH, RoutingTextMessages.NORTHEAST,
        RoutingTextMessages.EAST, RoutingTextMessages.SOUTHEAST, RoutingTextMessages.SOUTH,
        RoutingTextMessages.SOUTHWEST, RoutingTextMessages.WEST, RoutingTextMessages.NORTHWEST};

    private final LogicalSubPath subPath;
    /**
     * Changed in place: generateRouteResponse sets each segment's coordinate list.
     */
    private final EdgeSegment[] edgeSegments;
    /**
     * Whole-leg totals in metres and seconds; the response reports these, not the sum of the
     * steps.
     */
    private final float totalDistance;
    private final float totalTime;

    /**
     * Filled by readEdges and keyed by edge id; an edge with no row, or a null name, reads as
     * UNKNOWN_ROAD in road().
     */
    private final Map<Long, String> names = new HashMap<Long, String>();
    /**
     * Ordinates of each edge's stored geometry; edges whose geometry loads as null are absent, and
     * shape() then falls back to the line between the end nodes.
     */
    private final Map<Long, double[]> shapes = new HashMap<Long, double[]>();

    public RouteResponseGenerator(LogicalSubPath subPath, EdgeSegment[] edgeSegments, float totalDistance,
            float totalTime) {
        this.subPath = subPath;
        this.edgeSegments = edgeSegments;
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;
    }

    public RouteResponse generateRouteResponse(RouteRequest request, Connection conn) throws RouteServerException {
        // Must come first: shape(), road() and turn() read the maps it fills.
        readEdges(conn);
        int n = edgeSegments.length;
        for (int i = 0; i < n; i++) {
            // Without a detailed geometry request only the end-node line is kept, giving two
            // points per edge before joints are merged.
            double[] shape = request.detailedGeomRequested() ? shape(i) : nodeLine(edgeSegments[i]);
            // Only the first edge is clipped at its start fraction and only the last at its end
            // fraction; a one-edge route gets both, so 0.25 and 0.75 keep the middle half of its
            // length.
            edgeSegments[i].setCoordsList(cut(shape, i == 0 ? subPath.getStartPercentage() : 0,
                    i == n - 1 ? subPath.getEndPercentage() : 1));
        }

        // Steps are built even when no directions are asked for, since their count goes into the
        // response.
        List<int[]> steps = steps(request.drivingDirectionsDetail());
        RouteSegment[] segments = null;
        if (request.drivingDirsRequested()) {
            segments = new RouteSegment[steps.size()];
            for (int s = 0; s < segments.length; s++) {
                // previousEdge is the last edge of the step before (its end index minus one), or
                // -1 for the first step so instruction() gives the start-out text.
                segments[s] = step(request, s + 1, steps.get(s), s == 0 ? -1 : steps.get(s - 1)[1] - 1);
            }
        }
        // Skipped for an empty route, which has no coordinates to join.
        JSDOGeometry geometry = request.routeGeomRequested() && n > 0 ? geometry(0, n) : null;
        String edgeIds = request.routeEdgeIDsRequested() ? edgeIds(0, n) : null;
        return new RouteResponse(request.getID(), steps.size(), distance(request, totalDistance),
                time(request, totalTime), segments, geometry, edgeIds, request.timeUnit, request.distanceUnit);
    }

    /** The names and shapes of the route's edges. */
    private void readEdges(Connection conn) throws RouteServerException {
        if (edgeSegments.length == 0) {
            return;
        }
        // LinkedHashSet binds each edge id once, in route order, even when the route passes the
        // same edge twice.
        Set<Long> distinct = new LinkedHashSet<Long>();
        for (EdgeSegment segment : edgeSegments) {
            distinct.add(segment.getEdgeID());
        }
        Long[] ids = distinct.toArray(new Long[0]);
        // One placeholder per distinct id: the first comes with the IN clause and the loop adds
        // the rest, so three ids give IN (?, ?, ?).
        StringBuilder sql = new StringBuilder("SELECT edge_id, name, geometry FROM edge WHERE edge_id IN (?");
        for (int i = 1; i < ids.length; i++) {
            sql.append(", ?");
        }
        try (PreparedStatement ps = conn.prepareStatement(sql.append(')').toString())) {
            for (int i = 0; i < ids.length; i++) {
                ps.setLong(i + 1, ids[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    names.put(rs.getLong(1), rs.getString(2));
                    JGeometry shape = JGeometry.load(JDBCUtil.getOracleSTRUCT(rs, 3));
                    if (shape != null) {
                        shapes.put(rs.getLong(1), shape.getOrdinatesArray());
                    }
                }
            }
        } catch (SQLException e) {
            throw new RouteServerException("[RSE-0312: could not read the route's edges: " + e.getMessage() + "]");
        }
    }

    /** The steps as [first edge, edge after the last] index pairs. */
    private List<int[]> steps(String detail) {
        List<int[]> steps = new ArrayList<int[]>();
        for (int i = 0; i < edgeSegments.length; i++) {
            String[] turn = i == 0 ? null : turn(i - 1, i);
            // turn() returns the RoutingTextMessages arrays themselves, so comparing references
            // picks out the U-turn.
            boolean newStep = i == 0 || detail.equals("high") || turn == RoutingTextMessages.MAKE_U_TURN;
            // Same road without a U-turn extends the current step; a change of road starts a new
            // step, except at low detail, where a straight-on change (within 20 degrees) is folded
            // into the step before.
            if (!newStep && !sameRoad(i - 1, i)) {
                newStep = !detail.equals("low") || turn != RoutingTextMessages.STAY_STRAIGHT;
            }
            if (newStep) {
                steps.add(new int[] {i, i + 1});
            } else {
                steps.get(steps.size() - 1)[1] = i + 1;
            }
        }
        return steps;
    }

    private RouteSegment step(RouteRequest request, int sequence, int[] edges, int previousEdge) {
        String instruction = instruction(previousEdge, edges[0]);
        double distance = 0;
        double time = 0;
        // One sub-segment per edge of the step, so a step [2, 5] has three.
        RouteSegment[] subSegments = request.hierarchicalDirsRequested() ? new RouteSegment[edges[1] - edges[0]] : null;
        for (int i = edges[0]; i < edges[1]; i++) {
            // Sums stay in metres and seconds and are converted to the request's units once, at
            // the end.
            distance += edgeSegments[i].getDistance();
            time += edgeSegments[i].getTime();
            if (subSegments != null) {
                // The first sub-segment repeats the step's own instruction; each later one says to
                // continue on its own road, even where a low-detail step changed road.
                String subInstruction = i == edges[0] ? instruction
                        : RoutingTextMessages.CONTINUE_ON[LANGUAGE] + " " + road(i);
                subSegments[i - edges[0]] = new RouteSegment(i - edges[0] + 1, translate(request, subInstruction),
                        distance(request, edgeSegments[i].getDistance()), time(request, edgeSegments[i].getTime()), null);
            }
        }
        return new RouteSegment(sequence, translate(request, instruction), distance(request, distance), time(request, time),
                request.segGeomRequested() ? geometry(edges[0], edges[1]) : null,
                request.segEdgeIDsRequested() ? edgeIds(edges[0], edges[1]) : null, subSegments);
    }

    private String instruction(int from, int to) {
        if (from < 0) {
            // Uses the edge's whole stored shape, not the clipped coordinates, so the heading is
            // that of its first piece.
            double[] shape = shape(to);
            double bearing = bearing(shape[0], shape[1], shape[2], shape[3]);
            return RoutingTextMessages.START_OUT[LANGUAGE] + " " + road(to) + " (" + RoutingTextMessages.GOING[LANGUAGE]
                    + " " + HEADINGS[(int) Math.round(bearing / 45) % 8][LANGUAGE] + ")";
        }
        String[] turn = turn(from, to);
        // A U-turn is always spelt out, even when the road stays the same.
        if (sameRoad(from, to) && turn != RoutingTextMessages.MAKE_U_TURN) {
            return RoutingTextMessages.CONTINUE_ON[LANGUAGE] + " " + road(to);
        }
        return turn[LANGUAGE] + " " + road(to);
    }

    /** The maneuver from one edge onto the next, by the angle between them (positive: to the right). */
    private String[] turn(int from, int to) {
        double[] in = shape(from);
        double[] out = shape(to);
        // Offset of the first ordinate of the incoming shape's last pair of points.
        int last = in.length - 4;
        double angle = bearing(out[0], out[1], out[2], out[3]) - bearing(in[last], in[last + 1], in[last + 2], in[last + 3]);
        // Maps the difference into [-180, 180): in 350 and out 10 give -340, then +540 is 200, %
        // 360 stays 200, and minus 180 is 20, a right bend that still counts as straight.
        angle = ((angle % 360) + 540) % 360 - 180;
        double size = Math.abs(angle);
        // Bands by absolute angle: up to 20 is straight, up to 60 slight, up to 130 normal, up to
        // 170 sharp, and beyond that a U-turn.
        if (size <= 20) {
            return RoutingTextMessages.STAY_STRAIGHT;
        } else if (size <= 60) {
            return angle > 0 ? RoutingTextMessages.TURN_SLT_RIGHT : RoutingTextMessages.TURN_SLT_LEFT;
        } else if (size <= 130) {
            return angle > 0 ? RoutingTextMessages.TURN_RIGHT : RoutingTextMessages.TURN_LEFT;
        } else if (size <= 170) {
            return angle > 0 ? RoutingTextMessages.TURN_SHP_RIGHT : RoutingTextMessages.TURN_SHP_LEFT;
        }
        return RoutingTextMessages.MAKE_U_TURN;
    }

    /** Compass bearing in degrees (0 north, 90 east) from one longitude/latitude to another. */
    private static double bearing(double x1, double y1, double x2, double y2) {
        // The east offset is scaled by the cosine of the start latitude, since a degree of
        // longitude shrinks away from the equator; atan2(east, north) then measures clockwise from
        // north.
        double degrees = Math.toDegrees(Math.atan2((x2 - x1) * Math.cos(Math.toRadians(y1)), y2 - y1));
        // atan2 gives (-180, 180]; adding 360 and taking % 360 moves it into [0, 360), so -90
        // becomes 270, west.
        return (degrees + 360) % 360;
    }

    /** The whole shape of an edge from its geometry, or the line through its end nodes without one. */
    private double[] shape(int edge) {
        double[] shape = shapes.get(edgeSegments[edge].getEdgeID());
        return shape != null ? shape : nodeLine(edgeSegments[edge]);
    }

    private static double[] nodeLine(EdgeSegment segment) {
        return new double[] {segment.getStartX(), segment.getStartY(), segment.getEndX(), segment.getEndY()};
    }

    private boolean sameRoad(int from, int to) {
        // Compares names as strings, so two unnamed edges both read as UNKNOWN_ROAD and count as
        // the same road.
        return road(from).equals(road(to));
    }

    private String road(int edge) {
        String name = names.get(edgeSegments[edge].getEdgeID());
        return name == null ? RoutingTextMessages.UNKNOWN_ROAD[LANGUAGE] : name;
    }

    /** The part of a line from one fraction of its length to another. */
    private static double[] cut(double[] line, double from, double to) {
        // at[i] is the planar length, in coordinate units, from the first point to point i.
        int points = line.length / 2;
        double[] at = new double[points];
        for (int i = 1; i < points; i++) {
            at[i] = at[i - 1] + Math.hypot(line[2 * i] - line[2 * i - 2], line[2 * i + 1] - line[2 * i - 1]);
        }
        // Fractions become lengths along the line: for (0,0),(3,4),(3,10), at is [0, 5, 11], so
        // from 0.5 and to 1 give start 5.5 and end 11.
        double start = from * at[points - 1];
        double end = to * at[points - 1];
        List<Double> part = new ArrayList<Double>();
        for (int i = 1; i < points; i++) {
            // The start is inserted in the first piece that reaches it: piece 2 here, at 0.5 / 6
            // of its length, giving (3, 4.5).
            if (part.isEmpty() && start <= at[i]) {
                addPoint(part, line, at, i, start);
            }
            // The end point closes the part and stops the loop; in the example it is (3, 10), so
            // the result is [3, 4.5, 3, 10].
            if (end <= at[i]) {
                addPoint(part, line, at, i, end);
                break;
            }
            if (!part.isEmpty()) {
                part.add(line[2 * i]);
                part.add(line[2 * i + 1]);
            }
        }
        return toArray(part);
    }

    private static double[] toArray(List<Double> values) {
        double[] array = new double[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    /** Adds the point at a length along the line, between its points i - 1 and i. */
    private static void addPoint(List<Double> part, double[] line, double[] at, int i, double length) {
        double piece = at[i] - at[i - 1];
        // A zero-length piece, from a repeated point, takes its first point rather than dividing
        // by zero.
        double f = piece == 0 ? 0 : (length - at[i - 1]) / piece;
        part.add(line[2 * i - 2] + f * (line[2 * i] - line[2 * i - 2]));
        part.add(line[2 * i - 1] + f * (line[2 * i + 1] - line[2 * i - 1]));
    }

    /** The line through the coordinates of edges from to to, each joint once. */
    private JSDOGeometry geometry(int from, int to) {
        List<Double> ordinates = new ArrayList<Double>();
        for (int i = from; i < to; i++) {
            double[] coords = edgeSegments[i].getCoordsList();
            int size = ordinates.size();
            // Unboxed double comparison: the next edge's first point is skipped only when it
            // exactly equals the last point added.
            boolean joint = size >= 2 && ordinates.get(size - 2) == coords[0] && ordinates.get(size - 1) == coords[1];
            for (int j = joint ? 2 : 0; j < coords.length; j++) {
                ordinates.add(coords[j]);
            }
        }
        // A single point is doubled so the line string still has two points.
        if (ordinates.size() == 2) {
            ordinates.add(ordinates.get(0));
            ordinates.add(ordinates.get(1));
        }
        return JSDOGeometry.createLinearLineString(toArray(ordinates), 2, SRID);
    }

    private String edgeIds(int from, int to) {
        StringBuilder ids = new StringBuilder();
        for (int i = from; i < to; i++) {
            ids.append(i > from ? ", " : "").append(edgeSegments[i].getEdgeID());
        }
        return ids.toString();
    }

    private static String translate(RouteRequest request, String instruction) {
        Locale language = request.language;
        // No locale, or any English one, keeps the composed text unchanged.
        if (language == null || language.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            return instruction;
        }
        return RouteTranslator.translate(instruction, language);
    }

    private static double distance(RouteRequest request, double metres) {
        // Units match case-insensitively and any other unit leaves metres, so 5000 m is 5.0 in km
        // and about 3.107 in miles.
        if (request.distanceUnit.equalsIgnoreCase("mile")) {
            return metres / METRES_PER_MILE;
        } else if (request.distanceUnit.equalsIgnoreCase("km")) {
            return metres / 1000.0;
        }
        return metres;
    }

    private static double time(RouteRequest request, double seconds) {
        if (request.timeUnit.equalsIgnoreCase("minute")) {
            return seconds / 60.0;
        } else if (request.timeUnit.equalsIgnoreCase("hour")) {
            return seconds / 3600.0;
        }
        return seconds;
    }
}
