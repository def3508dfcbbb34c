/*
 * Converts between JGeometry objects and a labelled, nested-list geometry stream, which the class
 * comment describes as well-known text or binary. The concrete tokens are supplied by abstract
 * write* hooks and by the WKInputStream a subclass creates, so one traversal serves both forms.
 * Writing starts at fromJGeometry, which dispatches on the gtype to the GTYPE_* methods. These
 * walk elemInfo triplets from a start index and return the index just past the triplets they used.
 * The ETYPE_* methods emit one element from the ordinates array. Reading recurses on each label
 * and appends to growable gtype, elemInfo and ordinate vectors, which then build the JGeometry.
 * The only instance state is the byte order used for writing.
 */
package oracle.spatial.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * This class implements functionality common to all WKbasis. It is the
 * basics for both text-based and binary-based WKGeometry implementations.
 */
public abstract class WKBasis implements WKAdapter {
	/**
	 * Geometry labels given to writeLabel and returned by readLabel. The toJGeometry dispatcher
	 * matches on these same values, so a new label needs a case on both the write side and the
	 * read side.
	 */
	protected static final int LABEL_WKB_POINT = 1;
	protected static final int LABEL_WKB_LINESTRING = 2;
	protected static final int LABEL_WKB_CIRCULARSTRING = 1000001;
	protected static final int LABEL_WKB_COMPOUNDCURVE = 1000002;
	protected static final int LABEL_WKB_POLYGON = 3;
	protected static final int LABEL_WKB_CURVEPOLYGON = 1000003;
	protected static final int LABEL_WKB_MULTIPOINT = 4;
	protected static final int LABEL_WKB_MULTICURVE = 1000004;
	protected static final int LABEL_WKB_MULTILINESTRING = 5;
	protected static final int LABEL_WKB_MULTISURFACE = 1000005;
	protected static final int LABEL_WKB_MULTIPOLYGON = 6;
	protected static final int LABEL_WKB_GEOMETRYCOLLECTION = 7;

	/**
	 * NURBS curves get their own label, 21, which is written before a NURBS element and, inside a
	 * compound curve, before each NURBS sub-element.
	 */
	protected static final int LABEL_WKB_NURBSCURVE = 21; /*
														 * Defined internally
														 * for reading nurbs
														 * curves...
														 */

	protected static final int LABEL_WKT_DEGREE = 91;
	/**
	 * Inner labels, 91 to 99, used only inside a NURBS definition through writeInnerLabel and
	 * readInnerLabel. When reading, readInnerLabel returning -1 is treated as "no label present"
	 * for the degree and the control points.
	 */
	protected static final int LABEL_WKT_CONTROLPOINTS = 92;
	protected static final int LABEL_WKT_NURBSPOINT = 93;
	protected static final int LABEL_WKT_WEIGHTEDPOINT = 94;
	protected static final int LABEL_WKT_WEIGHT = 95;
	protected static final int LABEL_WKT_KNOTS = 96;
	protected static final int LABEL_WKT_KNOT = 97;
	protected static final int LABEL_WKT_VALUE = 98;
	protected static final int LABEL_WKT_MULTIPLICITY = 99;

	/**
	 * The default byte order
	 */
	protected final ByteOrder m_defaultByteOrder;

	/**
	 * Constructs a WKbasis object with the given byte order. This constructor
	 * is meant to be used by subclasses of this class.
	 */
	public WKBasis(ByteOrder defaultByteOrder) {
		// Set only here, and used as the byte order for every top-level write made through the
		// public fromJGeometry.
		m_defaultByteOrder = defaultByteOrder;
	}

	/**
	 * Without an argument, output is written big-endian.
	 */
	public WKBasis() {
		this(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * Constructs a well-known text or well-known binary geometry from a
	 * JGeometry object.
	 */
	public byte[] fromJGeometry(JGeometry geom) throws GeometryExceptionWithContext {
		// A null geometry writes nothing and gives null, not an empty array.
		if (geom == null)
			return null;
		// All output goes into an in-memory buffer through a DataOutputStream. The traversal
		// begins at elemInfo index 0, the first triplet.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		fromJGeometry(geom, 0, new DataOutputStream(os), m_defaultByteOrder);
		return os.toByteArray();
	}

	/**
	 * Constructs a well-known text or well-known binary geometry from a
	 * JGeometry object.
	 */
	protected void fromJGeometry(JGeometry geom, int index, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		int stoppedAt;
		// The gtype selects the writer. Values 1 to 7 and their 2000 and 3000 forms map to the
		// same handler, so 2003 and 3003 both go to the polygon writer. Each handler returns the
		// elemInfo index after the last triplet it consumed. Any other gtype, such as 4001,
		// reaches the default and throws.
		switch (geom.getType()) {
		case 1:
		case 2001:
		case 3001:
			// A collection type of -1 marks a top-level geometry with no enclosing label, so
			// writeLabel gets -1 as the enclosing value.
			stoppedAt = fromJGeometry_GTYPE_POINT(geom, index, os, byteOrder, -1);
			break;
		case 2:
		case 2002:
		case 3002:
			stoppedAt = fromJGeometry_GTYPE_CURVE(geom, index, os, byteOrder, -1);
			break;
		case 3:
		case 2003:
		case 3003:
			stoppedAt = fromJGeometry_GTYPE_POLYGON(geom, index, os, byteOrder, -1);
			break;
		case 4:
		case 2004:
		case 3004:
			// A collection handles each element through fromJGeometry_CollectionElement and passes
			// its own label down as the enclosing type.
			stoppedAt = fromJGeometry_GTYPE_COLLECTION(geom, index, os, byteOrder);
			break;
		case 5:
		case 2005:
		case 3005:
			// With false, consecutive point triplets are merged. If they hold exactly one point in
			// total, the output is a plain POINT rather than a one-point multipoint.
			stoppedAt = fromJGeometry_GTYPE_MULTIPOINT(geom, index, os, byteOrder, false);
			break;
		case 6:
		case 2006:
		case 3006:
			stoppedAt = fromJGeometry_GTYPE_MULTICURVE(geom, index, os, byteOrder);
			break;
		case 7:
		case 2007:
		case 3007:
			stoppedAt = fromJGeometry_GTYPE_MULTIPOLYGON(geom, index, os, byteOrder);
			break;
		default:
			// Reached for gtypes outside the listed 2D and 3D families. The point check that
			// follows then compares the returned index with the elemInfo length for 2001 only.
			throw new GeometryExceptionWithContext(null, "Invalid gType (or not 2-dimensional or 3-dimensional): " + geom.getType(), null);
		}
		/*---- Validate the results... for a point type, we should only read the first record */
		if (geom.getType() == 2001 && stoppedAt != geom.getElemInfo().length)
			throw new GeometryExceptionWithContext(null, "For a GTYPE_POINT, no further records should follow in the elemInfoArray.", null);
	}

	/**
	 * Writes one element of a GEOMETRYCOLLECTION, chosen by the etype of the triplet at startAt.
	 * The index after the element is returned through stoppedAt[0], which the collection loop uses
	 * as its next start. Inner-ring etypes such as 2003 are not handled here, because the polygon
	 * writer consumes them together with their exterior ring.
	 */
	protected void fromJGeometry_CollectionElement(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType, int[] stoppedAt) throws GeometryExceptionWithContext {
		// The etype sits in the second slot of each triplet, at startAt + 1.
		switch (geom.getElemInfo()[startAt + 1]) {
		/* CASE 1 is a collection of points or one point */
		case 1:
			// With true, the point count comes only from this triplet's own interpretation slot,
			// and exactly one triplet is consumed. Points from neighbouring triplets are not
			// merged into it.
			stoppedAt[0] = fromJGeometry_GTYPE_MULTIPOINT(geom, startAt, os, byteOrder, true);
			break;
		/* CASE 2 could be any collection of curves (i.e. either CompoundCurve or MultiCurve */
		case 2:
		// Etype 4, a compound line string, also goes to the curve writer. That writer detects it
		// through hasType and skips its sub-element triplets in the index it returns.
		case 4:
			stoppedAt[0] = fromJGeometry_GTYPE_CURVE(geom, startAt, os, byteOrder, collectionType);
			break;
		/* CASE 1003 should contain a CurvePolygon or Polygon */
		case 1003:
			// An exterior ring (1003) starts a polygon. The polygon writer then takes any
			// following inner-ring triplets as part of the same polygon.
			stoppedAt[0] = fromJGeometry_GTYPE_POLYGON(geom, startAt, os, byteOrder, collectionType);
			break;
		// Any other etype at collection level throws, including 1005 and 2003 when they appear
		// without a preceding exterior ring.
		default:
			throw new GeometryExceptionWithContext(null, "Unsupported collection element: elemInfo type " + geom.getElemInfo()[startAt + 1], null);
		}
	}

	/**
	 * Reads a well-known text or well-known binary geometry and stores it as a STRUCT.
	 */
	public final STRUCT toSTRUCT(byte[] b, Connection conn) throws SQLException, GeometryExceptionWithContext {
		// Parses b with toJGeometry, then converts the result to a database STRUCT on the given
		// connection through JGeometry.store.
		return JGeometry.store(toJGeometry(b), conn);
	}

	/**
	 * Constructs a well-known text or well-known binary geometry from a STRUCT object.
	 */
	public final byte[] fromSTRUCT(STRUCT s) throws SQLException, GeometryExceptionWithContext {
		// The inverse of toSTRUCT. JGeometry.load decodes the STRUCT, and the public writer
		// produces the bytes using the default byte order.
		return fromJGeometry(JGeometry.load(s));
	}

	/**
	 * Reads a well-known text or well-known binary geometry and stores it as a Struct.
	 */
	public final Struct toStruct(byte[] b, Connection conn) throws SQLException, GeometryExceptionWithContext {
		// Like toSTRUCT, but produces a java.sql.Struct through JGeometry.storeJS.
		return JGeometry.storeJS(toJGeometry(b), conn);
	}

	/**
	 * Constructs a well-known text or well-known binary geometry from a
	 * Struct object.
	 */
	public final byte[] fromStruct(Struct s) throws SQLException, GeometryExceptionWithContext {
		// Like fromSTRUCT, but decodes a java.sql.Struct through JGeometry.loadJS.
		return fromJGeometry(JGeometry.loadJS(s));
	}

	/**
	 * Writes one point with its own byte order and POINT label. The coordinates come from the
	 * geometry's point field when it is set, and otherwise from the ordinates array at the offset
	 * in the triplet at startAt.
	 */
	protected void fromJGeometry_ETYPE_1_1(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		writeByteOrder(os);
		writeLabel(os, LABEL_WKB_POINT, -1, byteOrder);
		// The point field takes precedence, so a geometry holding both a point and ordinates is
		// written from the point.
		if (geom.getPoint() != null) { /* Use the geom.getPoint() to access that info. Good for debugging */
			writeBeginningOfList(os);
			writeDouble(byteOrder, os, geom.getPoint()[0]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, geom.getPoint()[1]);
			// A third value is written only for 3-dimensional geometries. Other dimension counts
			// write just X and Y.
			if (geom.getDimensions() == 3) {
				writeXYSeparator(os);
				writeDouble(byteOrder, os, geom.getPoint()[2]);
			}
			/* NOTE : for simplicity, we are ignoring the LRS case in this package */
			writeEndOfList(os);
		} else { /* Use the raw ordinatesArray info */
			// elemInfo offsets are 1-based. For example, an offset of 7 means X is at ordinates[6]
			// and Y at ordinates[7].
			final int thisCoordinateStartsAtIndexInOrdinateArray = geom.getElemInfo()[startAt] - 1;
			final double[] ordinatesArray = geom.getOrdinatesArray();
			writeBeginningOfList(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			if (geom.getDimensions() == 3) {
				writeXYSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			}
			writeEndOfList(os);
		}
	}

	/**
	 * Writes numPointsInCollection points back to back, each with its own byte order and a POINT
	 * label nested in MULTIPOINT. Here startAt is an index into the ordinates array, not into
	 * elemInfo. Point l begins at startAt + dim * l, so with dim 2 and startAt 4, point 1 reads X
	 * at 6 and Y at 7.
	 */
	protected void fromJGeometry_ETYPE_1_n_internal(JGeometry geom, int startAt, int numPointsInCollection, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		final int dim = geom.getDimensions();
		for (int l = 0; l < numPointsInCollection; l++) {
			// Separators go only between points, never before the first one.
			if (l > 0)
				writeGeometrySeparator(os);
			writeByteOrder(os);
			writeLabel(os, LABEL_WKB_POINT, LABEL_WKB_MULTIPOINT, byteOrder);
			writeBeginningOfList(os);
			// The Z or M value is written only when dim is 3, matching the stride dim used for the
			// next point.
			writeDouble(byteOrder, os, geom.getOrdinatesArray()[startAt + dim * l]); // X
			writeXYSeparator(os);
			writeDouble(byteOrder, os, geom.getOrdinatesArray()[startAt + dim * l + 1]); // Y
			if (dim == 3) {
				writeXYSeparator(os);
				writeDouble(byteOrder, os, geom.getOrdinatesArray()[startAt + dim * l + 2]); // Z or M
			}
			writeEndOfList(os);
		}
	}

	/**
	 * Writes a point or a multipoint and returns the elemInfo index that follows. In multi form
	 * only the triplet at startAt counts. Otherwise consecutive triplets with etype 1 are merged,
	 * and the loop stops at the end of elemInfo because its guard then yields 0. For example,
	 * {1,1,2, 5,1,1} gives 3 points and returns 6. All the points are read as one run from the
	 * first triplet's offset.
	 */
	protected int fromJGeometry_ETYPE_1_n(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, boolean optional_singlePointStillMultiForm) throws GeometryExceptionWithContext {
		// This is the 0-based ordinate index of the first point, taken from the first triplet's
		// 1-based offset.
		final int startOrdinate = geom.getElemInfo()[startAt + 0] - 1;
		int numPointsInCollection = 0;
		int stoppedAt = -1;
		// Inside a collection, each point triplet stays a separate element, so only this triplet's
		// count and position are used.
		if (optional_singlePointStillMultiForm) {
			numPointsInCollection = geom.getElemInfo()[startAt + 2];
			stoppedAt = startAt + 3;
		} else {
			// Each triplet's interpretation slot holds its point count and is added to the total.
			// The loop moves in steps of 3 until it reaches a triplet whose etype is not 1.
			for (stoppedAt = startAt; (stoppedAt < geom.getElemInfo().length ? geom.getElemInfo()[stoppedAt + 1] : 0) == 1; stoppedAt += 3)
				numPointsInCollection += geom.getElemInfo()[stoppedAt + 2];
		}
		// Exactly one point is written as a plain POINT from the triplet at startAt. Any other
		// count, including 0, becomes a MULTIPOINT with that many entries.
		if (numPointsInCollection == 1) /* Are we dealing with a single point?? */
			fromJGeometry_ETYPE_1_1(geom, startAt, os, byteOrder);
		else { /* Deal with MULTIPOINT */
			writeByteOrder(os);
			writeLabel(os, LABEL_WKB_MULTIPOINT, -1, byteOrder);
			// This overload also receives the byte order and the item count, so the list header
			// can carry the number of points.
			writeBeginningOfList(byteOrder, os, numPointsInCollection);
			// The ordinate index is passed here, not the elemInfo index, because the inner writer
			// steps through the ordinates directly.
			fromJGeometry_ETYPE_1_n_internal(geom, startOrdinate, numPointsInCollection, os, byteOrder);
			writeEndOfList(os);
		}
		return stoppedAt;
	}

	/**
	 * Writes a line string, a circular string or a NURBS curve, depending on type. The first two
	 * share one path because they differ only in the label. Any other type writes nothing at all.
	 */
	protected void fromJGeometry_ETYPE_2(JGeometry geom, int startAt, DataOutputStream os, int type, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		final int dim = geom.getDimensions();
		switch (type) {
		case LABEL_WKB_LINESTRING:
		case LABEL_WKB_CIRCULARSTRING:
			/* Use the raw ordinateArray to access the information */
			writeByteOrder(os);
			writeLabel(os, type, collectionType, byteOrder);
			// The element's ordinates run from its own offset up to the next triplet's offset, or
			// to the end of the array for the last triplet.
			final int thisCoordinateStartsAtIndexInOrdinateArray = getStartPosInOrdinateArray(geom, startAt);
			final int nextCoordinateStartsAtIndexInOrdinateArray = getEndPosInOrdinateArray(geom, startAt);
			// The point count is the ordinate span divided by the dimension. A span of 0 to 12
			// with dim 2 gives 6 points.
			writeBeginningOfList(byteOrder, os, (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) / dim); /* Write number of coordinate pairs */
			final double ordinatesArray[] = geom.getOrdinatesArray();
			for (int i = thisCoordinateStartsAtIndexInOrdinateArray; i < nextCoordinateStartsAtIndexInOrdinateArray; i += dim) {
				if (i > thisCoordinateStartsAtIndexInOrdinateArray)
					writeCoordPairSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray[i]);
				writeXYSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray[i + 1]);
				if (dim == 3) {
					writeXYSeparator(os);
					writeDouble(byteOrder, os, ordinatesArray[i + 2]);
				}
			}
			writeEndOfList(os);
			break;
		// Reads the stored NURBS layout, starting at the element's offset: the degree, the
		// control-point count n, then n triples of X, Y and weight, then a knot count, then the
		// knot values up to the element's end.
		case LABEL_WKB_NURBSCURVE:
			final int NURBS_DEGREE = 0;
			/* Only write this out if not within a compound curve (otherwise the caller already wrote the label) */
			if (collectionType != LABEL_WKB_COMPOUNDCURVE) {
				writeByteOrder(os);
				writeLabel(os, type, collectionType, byteOrder);
			}
			// Opens the outer list around the whole NURBS definition, which is closed by the
			// second writeEndOfList at the end.
			writeBeginningOfList(os); /* the entire nurbs definition is enclosed in an extra level of parentheses */
			final int thisCoordinateStartsAtIndexInOrdinateArray___ = getStartPosInOrdinateArray(geom, startAt);
			final int nextCoordinateStartsAtIndexInOrdinateArray___ = getEndPosInOrdinateArray(geom, startAt);
			final double ordinatesArray__[] = geom.getOrdinatesArray();
			writeInnerLabel(os, LABEL_WKT_DEGREE, LABEL_WKB_NURBSCURVE);
			// The degree is stored as a double and is truncated to an int before writeByte writes
			// it.
			writeByte(os, (int) Double.valueOf(ordinatesArray__[thisCoordinateStartsAtIndexInOrdinateArray___ + NURBS_DEGREE]).intValue());
			writeCoordPairSeparator(os);
			writeInnerLabel(os, LABEL_WKT_CONTROLPOINTS, LABEL_WKB_NURBSCURVE);
			// The control-point count sits right after the degree, and each control point takes 3
			// ordinates.
			final int numCtrlPoints = (int) Double.valueOf(ordinatesArray__[thisCoordinateStartsAtIndexInOrdinateArray___ + NURBS_DEGREE + 1]).intValue();
			writeBeginningOfList(byteOrder, os, numCtrlPoints);
			/* Each control point is stored as X, Y, W */
			for (int i = thisCoordinateStartsAtIndexInOrdinateArray___ + NURBS_DEGREE + 2; i < thisCoordinateStartsAtIndexInOrdinateArray___ + NURBS_DEGREE + 2 + (numCtrlPoints * 3); i += 3) {
				writeInnerLabel(os, LABEL_WKT_NURBSPOINT, LABEL_WKB_NURBSCURVE);
				writeBeginningOfList(os);
				writeInnerLabel(os, LABEL_WKT_WEIGHTEDPOINT, LABEL_WKB_NURBSCURVE);
				writeBeginningOfList(os);
				writeDouble(byteOrder, os, ordinatesArray__[i]);
				writeXYSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray__[i + 1]);
				writeEndOfList(os);
				writeCoordPairSeparator(os);
				writeInnerLabel(os, LABEL_WKT_WEIGHT, LABEL_WKB_NURBSCURVE);
				writeDouble(byteOrder, os, ordinatesArray__[i + 2]);
				writeEndOfList(os);
				// The last control point has i = start + 3n - 1. For example, with start 0 and n
				// 4, i runs 2, 5, 8, 11. At 11 the control-point list is closed instead of writing
				// a separator.
				if (i != thisCoordinateStartsAtIndexInOrdinateArray___ + (numCtrlPoints * 3) - 1)
					writeCoordPairSeparator(os);
				else
					writeEndOfList(os); /* Close the control point list */
			}
			writeCoordPairSeparator(os);
			// Knots are written run-length encoded. Each run of equal values becomes one KNOT
			// holding its VALUE and MULTIPLICITY. Stored knots 0,0,0,1,2,2 come out as (0,3),
			// (1,1), (2,2).
			int occurrences = 1;
			writeInnerLabel(os, LABEL_WKT_KNOTS, LABEL_WKB_NURBSCURVE);
			// The knot count sits right after the last control point, and the knot values follow
			// it.
			final int knotListStartOffset = thisCoordinateStartsAtIndexInOrdinateArray___ + NURBS_DEGREE + 2 + (numCtrlPoints * 3);
			final int numDistinctKnots = (int) Double.valueOf(ordinatesArray__[knotListStartOffset]).intValue();
			// The count placed in front of the knot list is whatever value is stored at
			// knotListStartOffset.
			writeBeginningOfList(byteOrder, os, numDistinctKnots);
			final int knotListStartAt = knotListStartOffset + 1;
			for (int i = knotListStartAt; i < nextCoordinateStartsAtIndexInOrdinateArray___; i++) {
				if (occurrences == 1) {
					writeInnerLabel(os, LABEL_WKT_KNOT, LABEL_WKB_NURBSCURVE);
					writeBeginningOfList(os);
					writeInnerLabel(os, LABEL_WKT_VALUE, LABEL_WKB_NURBSCURVE);
					writeDouble(byteOrder, os, ordinatesArray__[i]);
				}
				// A run ends at the last knot or when the next value differs. The end-of-element
				// test comes first, so ordinatesArray[i + 1] is never read past the element.
				if ((i == nextCoordinateStartsAtIndexInOrdinateArray___ - 1) || (ordinatesArray__[i] != ordinatesArray__[i + 1])) {
					writeCoordPairSeparator(os);
					writeInnerLabel(os, LABEL_WKT_MULTIPLICITY, LABEL_WKB_NURBSCURVE);
					writeByte(os, occurrences);
					writeEndOfList(os);
					// A separator is written after a knot group only when another group follows.
					if (i != nextCoordinateStartsAtIndexInOrdinateArray___ - 1)
						writeCoordPairSeparator(os);
					occurrences = 1;
				} else
					occurrences++;
			}
			// The first call closes the knot list and the second closes the outer NURBS list
			// opened at the start.
			writeEndOfList(os);
			writeEndOfList(os);
			break;
		// Other type values produce no output.
		default:
			// should not get here!
			break;
		}
	}

	protected void fromJGeometry_ETYPE_2_2(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		fromJGeometry_ETYPE_2(geom, startAt, os, LABEL_WKB_CIRCULARSTRING, byteOrder, collectionType);
	}

	/**
	 * Writes a compound ring inside a curve polygon. This writes the COMPOUNDCURVE label without a
	 * byte order, then each sub-element. Sub-element c uses the triplet at startAt + 3(c + 1).
	 * Points are read with a fixed stride of 2 ordinates, so only X and Y are written.
	 */
	protected void fromJGeometry_ETYPE_x005(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		final int elementInfoIndex = startAt;
		// In a compound header, the interpretation slot holds the number of sub-elements that
		// follow.
		final int numRings = geom.getElemInfo()[elementInfoIndex + 2];
		/*---- A compound curve ring within a curve polygon */
		writeLabel(os, LABEL_WKB_COMPOUNDCURVE, LABEL_WKB_CURVEPOLYGON, byteOrder);
		/*---- List of the sub-curves */
		writeBeginningOfList(byteOrder, os, numRings);
		for (int currentRing = 0; currentRing < numRings; currentRing++) {
			final int thisCoordinateStartsAtIndexInOrdinateArray = getStartPosInOrdinateArray(geom, elementInfoIndex + 3 * (currentRing + 1));
			// Sub-elements share their joining vertex, because the next one's offset points at
			// that vertex. Adding 2 ordinates repeats it at the end of this sub-curve. For
			// example, with sub-elements at indices 0 and 6, the first one writes indices 0 to 7,
			// which is 4 points.
			final int nextCoordinateStartsAtIndexInOrdinateArray = getEndPosInOrdinateArray(geom, elementInfoIndex + 3 * (currentRing + 1)) + (currentRing < numRings - 1 ? 2 : 0); /* in case this ring is compound with the next one, in which case we will double write the common coordinate... */
			if (currentRing > 0)
				writeGeometrySeparator(os); /* Write the sub-ring separator for ALL subsequent rings (i.e. 1+) */
			// Interpretation 2 adds a CIRCULARSTRING label. Other sub-elements are written with no
			// label of their own.
			if (geom.getElemInfo()[elementInfoIndex + 3 * (currentRing + 1) + 2] == 2) {
				/* this is a circular ring */
				writeLabel(os, LABEL_WKB_CIRCULARSTRING, LABEL_WKB_CURVEPOLYGON, byteOrder);
			}
			// The count is the ordinate span divided by 2, because this writer uses a stride of 2.
			writeBeginningOfList(byteOrder, os, (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) / 2); /* Write number of coordinate pairs */
			final double ordinatesArray[] = geom.getOrdinatesArray();
			for (int i = thisCoordinateStartsAtIndexInOrdinateArray; i < nextCoordinateStartsAtIndexInOrdinateArray; i += 2) {
				if (i > thisCoordinateStartsAtIndexInOrdinateArray)
					writeCoordPairSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray[i]);
				writeXYSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray[i + 1]);
			}
			writeEndOfList(os);
		}
		writeEndOfList(os); /* for the sub-curve list */
	}

	/**
	 * Writes one ring of a polygon as a point list, and for interpretation 2 puts a CIRCULARSTRING
	 * label first. The span runs from this triplet's offset to the next triplet's offset, so any
	 * ring whose range is bounded by the following triplet works here.
	 */
	protected void fromJGeometry_ETYPE_x003(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		/* Use the raw ordinateArray to access the information */
		final int thisCoordinateStartsAtIndexInOrdinateArray = getStartPosInOrdinateArray(geom, startAt);
		final int nextCoordinateStartsAtIndexInOrdinateArray = getEndPosInOrdinateArray(geom, startAt);
		final int dim = geom.getDimensions();
		// Only circular rings get a label. Straight rings are written as a bare point list.
		if (geom.getElemInfo()[startAt + 2] == 2)
			writeLabel(os, LABEL_WKB_CIRCULARSTRING, LABEL_WKB_CURVEPOLYGON, byteOrder);
		writeBeginningOfList(byteOrder, os, (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) / dim); /* Write number of coordinate pairs */
		final double ordinatesArray[] = geom.getOrdinatesArray();
		for (int i = thisCoordinateStartsAtIndexInOrdinateArray; i < nextCoordinateStartsAtIndexInOrdinateArray; i += dim) {
			if (i > thisCoordinateStartsAtIndexInOrdinateArray)
				writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[i]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[i + 1]);
			if (dim == 3) {
				writeXYSeparator(os);
				writeDouble(byteOrder, os, ordinatesArray[i + 2]);
			}
		}
		writeEndOfList(os);
	}

	/**
	 * Expands a circle stored as three points on it into five points. The ring starts at the
	 * leftmost point, passes the bottom or top, the right and the opposite side, and returns to
	 * the start. An outer ring goes through (cx, cy - r) first, an inner ring through (cx, cy + r)
	 * first. Three points on a circle of radius 1 centred at (0,0) give
	 * (-1,0),(0,-1),(1,0),(0,1),(-1,0) for an outer ring.
	 */
	protected void fromJGeometry_ETYPE_x003_optimized_circle(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, boolean innerRing) throws GeometryExceptionWithContext {
		/* Use the raw ordinateArray to access the information */
		final int thisCoordinateStartsAtIndexInOrdinateArray = getStartPosInOrdinateArray(geom, startAt);
		final int nextCoordinateStartsAtIndexInOrdinateArray = getEndPosInOrdinateArray(geom, startAt);
		// Exactly 3 points of 2 ordinates each are required, so a 3D circle with 9 ordinates
		// throws here.
		if (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray != 3 * 2)
			throw new GeometryExceptionWithContext(null, "In an optimized circle, the number of ordinates is expected to be " + (3 * 2) + ", not " + (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) + ".", null);
		// 5 points, because the ring repeats its first point to close.
		writeBeginningOfList(byteOrder, os, 5);
		final double ordinatesArray[] = geom.getOrdinatesArray();
		final double[] cx = new double[1], cy = new double[1], r = new double[1];
		// The center and radius come back through one-element arrays, because Java cannot return
		// three values.
		determineCenterAndRadiusForArc(ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray], ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1], ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2], ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3], ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 4], ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 5], cx, cy, // These values are set for the center (final cx/cy)
				r); // This value is set for the radius (final r)
		// Only the second and fourth points differ between the two orientations, so the two
		// branches trace the same circle in opposite directions.
		if (innerRing) { // Clockwise
			writeDouble(byteOrder, os, (cx[0] - r[0]));
			writeXYSeparator(os);
			writeDouble(byteOrder, os, cy[0]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, cx[0]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, (cy[0] + r[0]));
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, (cx[0] + r[0]));
			writeXYSeparator(os);
			writeDouble(byteOrder, os, cy[0]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, cx[0]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, (cy[0] - r[0]));
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, (cx[0] - r[0]));
			writeXYSeparator(os);
			writeDouble(byteOrder, os, cy[0]);
		} else { // Counterclockwise
			writeDouble(byteOrder, os, (cx[0] - r[0]));
			writeXYSeparator(os);
			writeDouble(byteOrder, os, cy[0]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, cx[0]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, (cy[0] - r[0]));
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, (cx[0] + r[0]));
			writeXYSeparator(os);
			writeDouble(byteOrder, os, cy[0]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, cx[0]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, (cy[0] + r[0]));
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, (cx[0] - r[0]));
			writeXYSeparator(os);
			writeDouble(byteOrder, os, cy[0]);
		}
		writeEndOfList(os);
	}

	/**
	 * Expands a rectangle stored as two corners into a closed five-point ring. For 2D ordinates
	 * x1, y1, x2, y2, an outer ring goes (x1,y1),(x2,y1),(x2,y2),(x1,y2),(x1,y1) and an inner ring
	 * visits the same corners in reverse. With corners [0,0,2,1], the outer ring is
	 * (0,0),(2,0),(2,1),(0,1),(0,0).
	 */
	protected void fromJGeometry_ETYPE_x003_optimized_rectangle(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, boolean innerRing) throws GeometryExceptionWithContext {
		/* Use the raw ordinateArray to access the information */
		final int thisCoordinateStartsAtIndexInOrdinateArray = getStartPosInOrdinateArray(geom, startAt);
		final int nextCoordinateStartsAtIndexInOrdinateArray = getEndPosInOrdinateArray(geom, startAt);
		final int dim = geom.getDimensions();
		// A 2D rectangle must be exactly two corners of 2 ordinates. A 3D one, checked next, must
		// be two corners of 3 ordinates.
		if ((dim == 2) && (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray != 4))
			throw new GeometryExceptionWithContext(null, "In a 2D optimized rectangle, the number of ordinates is expected to be " + 4 + ", not " + (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) + ".", null);
		if ((dim == 3) && (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray != 6))
			throw new GeometryExceptionWithContext(null, "In a 3D optimized rectangle, the number of ordinates is expected to be " + 6 + ", not " + (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) + ".", null);
		// 5 points, because the first corner is repeated to close the ring.
		writeBeginningOfList(byteOrder, os, 5);
		final double ordinatesArray[] = geom.getOrdinatesArray();
		// The branch is chosen by dimension and by ring role. A dimension other than 2 or 3
		// matches no branch and writes only the list brackets.
		if ((dim == 2) && (innerRing)) { // Clockwise
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
		} else if ((dim == 2) && (!innerRing)) { // Counterclockwise
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
		} else if ((dim == 3) && (innerRing)) { // Clockwise
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 4]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 5]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 4]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 5]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
		} else if ((dim == 3) && (!innerRing)) { // Counterclockwise
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 3]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 4]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 5]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 4]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 5]);
			writeCoordPairSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 1]);
			writeXYSeparator(os);
			writeDouble(byteOrder, os, ordinatesArray[thisCoordinateStartsAtIndexInOrdinateArray + 2]);
		}
		writeEndOfList(os);
	}

	/**
	 * Compound line strings go straight to fromJGeometry_ETYPE_4.
	 */
	protected void fromJGeometry_ETYPE_4_n(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		fromJGeometry_ETYPE_4(geom, startAt, os, byteOrder, collectionType);
	}

	/**
	 * Writes a compound curve. The header triplet at startAt gives the number of sub-elements, and
	 * sub-element c uses the triplet at startAt + 3(c + 1). Each sub-element is preceded by a
	 * label chosen from its interpretation: 1 for line, 2 for circular arc, 3 for NURBS. Any other
	 * interpretation throws a RuntimeException before anything is written for that sub-element.
	 */
	protected void fromJGeometry_ETYPE_4(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		writeByteOrder(os);
		final int compoundCurveLabel = LABEL_WKB_COMPOUNDCURVE;
		writeLabel(os, compoundCurveLabel, collectionType, byteOrder);
		// The header's interpretation slot is the sub-element count, not a curve kind.
		final int numCurves = geom.getElemInfo()[startAt + 2];
		writeBeginningOfList(byteOrder, os, numCurves);
		for (int c = 0; c < numCurves; c++) {
			// The same interpretation value is switched on twice: first to choose the label and
			// then to choose how the coordinates are written.
			switch (geom.getElemInfo()[startAt + 3 * (c + 1) + 2]) {
			case 1:
				writeLabel(os, LABEL_WKB_LINESTRING, compoundCurveLabel, byteOrder);
				break;
			case 2:
				writeLabel(os, LABEL_WKB_CIRCULARSTRING, compoundCurveLabel, byteOrder);
				break;
			case 3:
				writeLabel(os, LABEL_WKB_NURBSCURVE, compoundCurveLabel, byteOrder);
				break;
			default:
				throw new RuntimeException();
			}
			switch (geom.getElemInfo()[startAt + 3 * (c + 1) + 2]) {
			case 1:
			case 2:
				final int thisCoordinateStartsAtIndexInOrdinateArray = getStartPosInOrdinateArray(geom, startAt + 3 * (c + 1));
				// Adding 2 ordinates repeats the vertex shared with the next sub-element. This is
				// skipped for the last sub-element and when the next one is a NURBS curve, whose
				// data begins with its degree and count rather than a vertex.
				final int nextCoordinateStartsAtIndexInOrdinateArray = getEndPosInOrdinateArray(geom, startAt + 3 * (c + 1)) + ((c < numCurves - 1) && (geom.getElemInfo()[startAt + 3 * (c + 2) + 2] != 3) ? 2 : 0); /* in case this ring is compound with the next one, in which case we will double write the common coordinate... */
				writeBeginningOfList(byteOrder, os, (nextCoordinateStartsAtIndexInOrdinateArray - thisCoordinateStartsAtIndexInOrdinateArray) / 2); /* Write number of coordinate pairs */
				final double ordinatesArray[] = geom.getOrdinatesArray();
				for (int i = thisCoordinateStartsAtIndexInOrdinateArray; i < nextCoordinateStartsAtIndexInOrdinateArray; i += 2) {
					if (i > thisCoordinateStartsAtIndexInOrdinateArray)
						writeCoordPairSeparator(os);
					writeDouble(byteOrder, os, ordinatesArray[i]);
					writeXYSeparator(os);
					writeDouble(byteOrder, os, ordinatesArray[i + 1]);
				}
				writeEndOfList(os);
				break;
			case 3:
				// NURBS sub-elements reuse the NURBS writer with COMPOUNDCURVE as the enclosing
				// type. That writer then skips the byte order and label already written above.
				fromJGeometry_ETYPE_2_3(geom, startAt + 3 * (c + 1), os, byteOrder, LABEL_WKB_COMPOUNDCURVE);
				break;
			}
			// Separators go only between sub-curves.
			if (c < numCurves - 1)
				writeGeometrySeparator(os); /* Separate the sub-curves */
		}
		writeEndOfList(os);
	}

	protected void fromJGeometry_ETYPE_2_1(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		fromJGeometry_ETYPE_2(geom, startAt, os, LABEL_WKB_LINESTRING, byteOrder, collectionType);
	}

	protected void fromJGeometry_ETYPE_2_3(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		fromJGeometry_ETYPE_2(geom, startAt, os, LABEL_WKB_NURBSCURVE, byteOrder, collectionType);
	}

	/**
	 * Writes a GEOMETRYCOLLECTION. A first pass counts the top-level elements, and a second pass
	 * writes each one. The index after each element comes back through the stoppedAt array and
	 * becomes the next loop start.
	 */
	protected int fromJGeometry_GTYPE_COLLECTION(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		final int collectionType = LABEL_WKB_GEOMETRYCOLLECTION;
		writeByteOrder(os);
		writeLabel(os, collectionType, -1, byteOrder);
		final int[] stoppedAt = new int[1];
		stoppedAt[0] = startAt;
		/* Write the number of collection elements */
		int i;
		final int[] elemInfo = geom.getElemInfo();
		/* One per element: inner rings belong to their polygon, sub-elements to their compound element */
		int numElements = 0;
		// Inner rings (2003, 2005) are not counted, because they belong to the polygon before
		// them. Compound headers (4, 1005, 2005) skip their sub-element triplets. For {1,1,1,
		// 3,1003,1, 13,2003,1, 21,2,1}, the count is 3: the point, the polygon and the line.
		for (i = startAt; i < elemInfo.length; i += 3) {
			if (elemInfo[i + 1] != 2003 && elemInfo[i + 1] != 2005)
				numElements++;
			if (elemInfo[i + 1] == 4 || elemInfo[i + 1] == 1005 || elemInfo[i + 1] == 2005)
				i += 3 * elemInfo[i + 2];
		}
		writeBeginningOfList(byteOrder, os, numElements);
		// Each iteration continues from the index the element writer returned, so the loop moves
		// forward only as far as each writer consumed.
		for (i = startAt; i < geom.getElemInfo().length; i = stoppedAt[0]) {
			if (i > startAt)
				writeGeometrySeparator(os); /* Separate geometries within the collection */
			fromJGeometry_CollectionElement(geom, i, os, byteOrder, collectionType, stoppedAt);
		}
		writeEndOfList(os);
		// On exit, i is the first index at or beyond the end of elemInfo.
		return i;
	}

	/**
	 * Writes one curve element chosen by the etype and interpretation at startAt: line (2,1),
	 * circular arc (2,2), NURBS (2,3) or compound (4). Arcs, NURBS and compounds throw for 3D
	 * geometries. The returned index skips this triplet and, for etype 4, also its sub-element
	 * triplets, so a compound header {1,4,2} at index 0 returns 9.
	 */
	protected int fromJGeometry_GTYPE_CURVE(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		final int dim = geom.getDimensions();
		if (hasType(geom, startAt, -1, 2, 1)) /* straight line segments */
			fromJGeometry_ETYPE_2_1(geom, startAt, os, byteOrder, collectionType);
		else if (hasType(geom, startAt, -1, 2, 2)) { /* circular arc */
			if (dim == 3)
				throw new GeometryExceptionWithContext(null, "3D Geometry cannot have Arcs", null);
			fromJGeometry_ETYPE_2_2(geom, startAt, os, byteOrder, collectionType);
		} else if (hasType(geom, startAt, -1, 2, 3)) { /* NURBS curve */
			if (dim == 3)
				throw new GeometryExceptionWithContext(null, "3D Geometry cannot have Arcs", null);
			fromJGeometry_ETYPE_2_3(geom, startAt, os, byteOrder, collectionType);
		} else if (hasType(geom, startAt, -1, 4, -1)) { /* Some combination of straight segs & arcs*/
			if (dim == 3)
				throw new GeometryExceptionWithContext(null, "3D Geometry cannot have Arcs", null);
			fromJGeometry_ETYPE_4_n(geom, startAt, os, byteOrder, collectionType);
		} else
			throw new GeometryExceptionWithContext(null, "For GTYPE_CURVE, the eType must be 2 and interpretation either 1, 2 or 3.", null);
		/* a compound line string's sub-element triplets belong to it */
		return startAt + 3 * (1 + (hasType(geom, startAt, -1, 4, -1) ? geom.getElemInfo()[startAt + 2] : 0));
	}

	/**
	 * Writes MULTILINESTRING when every triplet in elemInfo has interpretation 1, and MULTICURVE
	 * otherwise. The chosen label is passed to each curve as its enclosing type. The element count
	 * is the number of triplets from startAt to the end, and the loop writes one curve per
	 * triplet.
	 */
	protected int fromJGeometry_GTYPE_MULTICURVE(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		writeByteOrder(os);
		/* stays 1 as long as all elements are straight line segments */
		int numStraightLineSegs = 1;
		/*---- Validate interpretations of all the elements of elemInfo array ---*/
		for (int i = 0; i < geom.getElemInfo().length; i += 3) {
			// A single triplet with any interpretation other than 1 is enough to make the output a
			// MULTICURVE.
			if (geom.getElemInfo()[i + 2] != 1)
				numStraightLineSegs = 0;
			else if (geom.getElemInfo()[i + 2] > 3)
				throw new GeometryExceptionWithContext(null, "For GTYPE_CURVE, the interpretation must be either 1, 2 or 3", null);
		}
		// The label is kept so that each sub-curve's writeLabel knows which collection it sits in.
		int label;
		/* --- If all the elemInfo entries are straight line segments --- */
		if (numStraightLineSegs != 0) {
			label = LABEL_WKB_MULTILINESTRING;
			writeLabel(os, label, -1, byteOrder);
		} else {
			label = LABEL_WKB_MULTICURVE;
			writeLabel(os, label, -1, byteOrder);
		}
		/* Write the number of collection elements in this MULTI{POINT,CURVE,POLYGON} */
		int i;
		// For example, 9 elemInfo entries starting at 0 declare 3 curves.
		writeBeginningOfList(byteOrder, os, (geom.getElemInfo().length - startAt) / 3);
		for (i = startAt; i < geom.getElemInfo().length; i += 3) {
			if (i > startAt)
				writeGeometrySeparator(os); /* Separate geometries within the collection */
			// The index returned by the curve writer is not used. The loop advances one triplet at
			// a time.
			fromJGeometry_GTYPE_CURVE(geom, i, os, byteOrder, label);
		}
		writeEndOfList(os);
		return i;
	}

	protected int fromJGeometry_GTYPE_MULTIPOINT(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, boolean optional_singlePointStillMultiForm) throws GeometryExceptionWithContext {
		return fromJGeometry_ETYPE_1_n(geom, startAt, os, byteOrder, optional_singlePointStillMultiForm);
	}

	/**
	 * Writes MULTIPOLYGON or MULTISURFACE, chosen from the interpretation of elemInfo[2], the
	 * first triplet of the whole array rather than of startAt. An interpretation of 1 selects
	 * MULTIPOLYGON and 2 selects MULTISURFACE. Any other value, for example 3 for a rectangle,
	 * throws.
	 */
	protected int fromJGeometry_GTYPE_MULTIPOLYGON(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		writeByteOrder(os);
		final int label;
		// Only the first triplet decides the label for every polygon in the geometry.
		switch (geom.getElemInfo()[2]) {
		/*---- On a MULTIPOLYGON, interpretation must be one of {1, 2} ---*/
		case 1:
			label = LABEL_WKB_MULTIPOLYGON;
			writeLabel(os, label, -1, byteOrder);
			break;
		case 2:
			label = LABEL_WKB_MULTISURFACE;
			writeLabel(os, label, -1, byteOrder);
			break;
		default:
			throw new GeometryExceptionWithContext(null, "For GTYPE_MULTIPOLYGON, interpretation should be 1 or 2", null);
		}
		int i;
		int numPolygons = 0;
		/* Write the number of polygons in this MULTIPOLYGON */
		final int[] elemInfo = geom.getElemInfo();
		// Each 1003 triplet starts one polygon, so counting them gives the number of polygons.
		for (i = startAt; i < elemInfo.length; i += 3) { /* count the exterior rings */
			if (elemInfo[i + 1] == 1003)
				numPolygons++;
		}
		writeBeginningOfList(byteOrder, os, numPolygons);
		int stoppedAt = startAt;
		// The loop visits every triplet but acts only on exterior rings. Inner rings are written
		// by the polygon call for their exterior ring.
		for (i = startAt; i < geom.getElemInfo().length; i += 3) {
			if (geom.getElemInfo()[i + 1] == 1003) { /* each exterior ring starts a polygon */
				if (i > startAt)
					writeGeometrySeparator(os); /* Separate geometries within the collection */
				// After the loop, stoppedAt holds the index after the last polygon's rings.
				stoppedAt = fromJGeometry_GTYPE_POLYGON(geom, i, os, byteOrder, label);
			}
		}
		writeEndOfList(os);
		return stoppedAt;
	}

	/**
	 * A point always uses exactly one triplet, so the next element starts 3 entries later.
	 */
	protected int fromJGeometry_GTYPE_POINT(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		fromJGeometry_ETYPE_1_1(geom, startAt, os, byteOrder);
		return startAt + 3; // point type has no additional elemInfo[] triplet records
	}

	/**
	 * Finds the circle through three points by intersecting the perpendicular bisectors of two
	 * chords, with results returned through one-element arrays. Coordinates are first moved so
	 * that point 2 is at the origin. Then the radius is just the length of the relative center.
	 * For (0,1),(1,0),(0,-1), the first cx value is -2 and cy is 0, both doubled. Halving gives
	 * (-1,0) relative to point 2, r = 1, and the final center is (0,0).
	 */
	protected void determineCenterAndRadiusForArc(double x1, double y1, double x2, double y2, double x3, double y3, double[] cx, double[] cy, double r[]) { /* throws if the 3 points are colinear */
		/* coordinates relative to the second point */
		final double rx1 = x1 - x2;
		final double ry1 = y1 - y2;
		final double rx2 = 0.0;
		final double ry2 = 0.0;
		final double rx3 = x3 - x2;
		final double ry3 = y3 - y2;
		final double dx12 = rx1 - rx2;
		final double dx23 = rx2 - rx3;
		final double dy12 = ry1 - ry2;
		final double dy23 = ry2 - ry3;
		final double sx12 = rx1 + rx2;
		final double sx23 = rx2 + rx3;
		final double sy12 = ry1 + ry2;
		final double sy23 = ry2 + ry3;
		final double sq1 = rx1 * rx1 + ry1 * ry1;
		final double sq2 = rx2 * rx2 + ry2 * ry2;
		final double sq3 = rx3 * rx3 + ry3 * ry3;
		// The cross product of the chords p1-p2 and p2-p3 is compared with zero at tolerance
		// 1E-12. Three nearly collinear points throw a RuntimeException instead of dividing by
		// almost zero.
		if (MDCGEQ(dx23 * dy12, dx12 * dy23, 1E-12))
			throw new RuntimeException("3 points forming a circle are on a common line");
		// This gives twice the relative center X, which is halved below.
		cx[0] = (dy23 * sq1 - (dy12 + dy23) * sq2 + dy12 * sq3) / (dx12 * dy23 - dx23 * dy12);
		// When y2 equals y3, dy23 is zero and cannot be a divisor, so the chord from p1 to p2 is
		// used for Y instead.
		if (MDCGEQ(y2, y3, 1E-16))
			cy[0] = sy12 + ((sx12 - cx[0]) * dx12 / dy12);
		else
			cy[0] = sy23 + ((sx23 - cx[0]) * dx23 / dy23);
		// Both values were computed doubled and are halved here.
		cx[0] /= 2;
		cy[0] /= 2;
		// The radius is taken before translating back, because in relative coordinates point 2 is
		// the origin and lies on the circle.
		r[0] = Math.sqrt(cx[0] * cx[0] + cy[0] * cy[0]);
		cx[0] += x2;
		cy[0] += y2;
	}

	/**
	 * Returns true when x and y differ by less than the tolerance. Tolerances below 1E-16 are
	 * raised to 1E-16, so a tolerance of 0 still accepts differences below 1E-16.
	 */
	protected boolean MDCGEQ(double x, double y, double tolerance) {
		if (Math.abs(x - y) < (tolerance < 1E-16 ? 1E-16 : tolerance))
			return (true);
		return (false);
	}

	/**
	 * Writes one polygon starting at the exterior-ring triplet and returns the index after its
	 * last ring. A first triplet with interpretation 3 is an optimized rectangle and 4 an
	 * optimized circle. Both are written as a single ring, as POLYGON and CURVEPOLYGON
	 * respectively. Any other first triplet takes the general path, which collects the following
	 * inner rings.
	 */
	protected int fromJGeometry_GTYPE_POLYGON(JGeometry geom, int startAt, DataOutputStream os, ByteOrder byteOrder, int collectionType) throws GeometryExceptionWithContext {
		writeByteOrder(os);
		// A ring is inner when its etype divided by 1000 is 2, so 2003 gives true and 1003 gives
		// false.
		if (hasType(geom, startAt, -1, 1003, 3) || hasType(geom, startAt, -1, 2003, 3)) {
			writeLabel(os, LABEL_WKB_POLYGON, collectionType, byteOrder); /*---- Writes inner most label ---*/
			/*---- A single ring */
			final int numRings = 1;
			writeBeginningOfList(byteOrder, os, numRings);
			// For these single-ring shapes, only the etype of the first triplet sets the ring
			// direction.
			fromJGeometry_ETYPE_x003_optimized_rectangle(geom, startAt, os, byteOrder, (geom.getElemInfo()[startAt + 1] / 1000) == 2);
			writeEndOfList(os); /* for "Polygon" */
			return startAt + 3 * numRings;
		} else if (hasType(geom, startAt, -1, 1003, 4) || hasType(geom, startAt, -1, 2003, 4)) {
			writeLabel(os, LABEL_WKB_CURVEPOLYGON, collectionType, byteOrder); /*---- Writes inner most label ---*/
			/*---- A single ring */
			final int numRings = 1;
			writeBeginningOfList(byteOrder, os, numRings);
			fromJGeometry_ETYPE_x003_optimized_circle(geom, startAt, os, byteOrder, (geom.getElemInfo()[startAt + 1] / 1000) == 2);
			writeEndOfList(os); /* for "CurvePolygon" */
			return startAt + 3 * numRings;
		} else {
			/*---- A CurvePolygon is needed as soon as one ring contains arcs */
			boolean hasArcs = geom.getElemInfo()[startAt + 2] == 2;
			int numRings = 0;
			final int elemInfo[] = geom.getElemInfo();
			// Counts this polygon's rings. The first triplet always counts, and later triplets
			// count only while isInnerRing accepts their etype. Compound rings skip past their
			// sub-element triplets. For {1,1003,1, 11,2005,2, 11,2,1, 15,2,2, 21,1003,1}, the
			// count stops at the second 1003 with 2 rings.
			for (int l = 0; (startAt + 3 * l < elemInfo.length) && ((l == 0) || isInnerRing(elemInfo[startAt + 3 * l + 1])); l++) {
				if (hasType(geom, startAt + 3 * l, -1, 1003, 2) || hasType(geom, startAt + 3 * l, -1, 2003, 2)) {
					hasArcs = true;
				} else if (hasType(geom, startAt + 3 * l, -1, 1005, -1) || hasType(geom, startAt + 3 * l, -1, 2005, -1) || hasType(geom, startAt + 3 * l, -1, 5, -1)) {
					// Adding the sub-element count jumps l past the compound ring's sub-element
					// triplets. The loop's l++ then moves on to the following ring.
					l += geom.getElemInfo()[startAt + 3 * l + 2];
					hasArcs = true;
				}
				numRings++;
			}
			// One curved ring is enough to need CURVEPOLYGON, and curved rings are rejected for 3D
			// geometries.
			if (hasArcs) {
				if (geom.getDimensions() == 3)
					throw new GeometryExceptionWithContext(null, "3D Geometry cannot have Arcs", null);
				writeLabel(os, LABEL_WKB_CURVEPOLYGON, collectionType, byteOrder); /*---- Writes inner most label ---*/
			} else
				writeLabel(os, LABEL_WKB_POLYGON, collectionType, byteOrder); /*---- Writes inner most label ---*/
			writeBeginningOfList(byteOrder, os, numRings);
			// ringAt must advance by exactly the triplets each ring uses, because the value left
			// at the end is the polygon's return index.
			int ringAt = startAt; /* the triplet of the current ring; a compound ring's sub-element triplets follow it */
			for (int currentRing = 0; currentRing < numRings; currentRing++) {
				if (currentRing > 0)
					writeGeometrySeparator(os); /* Write the sub-ring separator for ALL subsequent rings (i.e. 1+) */
				if (hasType(geom, ringAt, -1, 1003, -1) || hasType(geom, ringAt, -1, 2003, -1) || hasType(geom, ringAt, -1, 3, -1)) /* Linear, circular */
					fromJGeometry_ETYPE_x003(geom, ringAt, os, byteOrder);
				else if (hasType(geom, ringAt, -1, 1005, -1) || hasType(geom, ringAt, -1, 2005, -1) || hasType(geom, ringAt, -1, 5, -1)) { /* Compound ring */
					fromJGeometry_ETYPE_x005(geom, ringAt, os, byteOrder);
					// A compound ring also uses its sub-element triplets, so the index is moved
					// past them before the usual step of 3.
					ringAt += 3 * elemInfo[ringAt + 2];
				} else
					throw new RuntimeException(); /* This should not have happened */
				ringAt += 3;
			}
			writeEndOfList(os); /* for "Polygon" */
			// This is the index of the first triplet after the polygon, which multipolygon and
			// collection callers continue from.
			return ringAt;
		}
	}

	/**
	 * Says whether an etype is an inner ring (2003, 2005) or another recognized element (1, 2, 4,
	 * 1003, 1005). Any other etype throws a RuntimeException. The polygon ring loop calls this on
	 * the triplet after each ring, so an unexpected etype there stops the write with an exception.
	 */
	protected boolean isInnerRing(int elemTypeValue) {
		switch (elemTypeValue) {
		case 2003:
		case 2005:
			return (true);
		case 1:
		case 2:
		case 4:
		case 1003:
		case 1005:
			return (false);
		default:
			throw new RuntimeException();
		}
	}

	/**
	 * Checks the gtype, the etype at index + 1 and the interpretation at index + 2 of the triplet
	 * at index, where -1 means any value for that field. A geometry without elemInfo never
	 * matches.
	 */
	protected boolean hasType(JGeometry geom, int index, int gtype, int etype, int interp) {
		if (geom.getElemInfo() == null)
			return false;
		if (gtype != -1) {
			if (gtype != geom.getType())
				return (false);
		}
		if (etype != -1) {
			if (etype != geom.getElemInfo()[index + 1])
				return (false);
		}
		if (interp != -1) {
			if (interp != geom.getElemInfo()[index + 2])
				return (false);
		}
		return (true);
	}

	/**
	 * Growable array of doubles used to collect ordinates while parsing. It starts with 1024 slots
	 * and doubles when full. Reading at or beyond the current size throws a RuntimeException.
	 */
	protected class VectorOfDouble {
		protected double[] m_values;
		protected int m_size;

		public VectorOfDouble() {
			m_values = new double[1024];
			m_size = 0;
		}

		public void add(double value) {
			if (m_size == m_values.length)
				extend();
			m_values[m_size++] = value;
		}

		/**
		 * Inserts by shifting the tail up one slot. With size 5, inserting at 2 moves the values
		 * at 2 to 4 into 3 to 5. The NURBS reader uses this to place a count in front of values it
		 * has already read.
		 */
		public void add(int index, double value) {
			if (m_size == m_values.length)
				extend();
			int i = m_size++;
			while (i > index) {
				m_values[i] = m_values[i - 1];
				i--;
			}
			m_values[index] = value;
		}

		/**
		 * Indexes below size but not negative pass the check. A negative index fails at the array
		 * access itself.
		 */
		public double get(int index) {
			if (index < m_size)
				return m_values[index];
			throw new RuntimeException();
		}

		public int size() {
			return m_size;
		}

		/**
		 * Resets only the size. The storage is kept and reused by later add calls.
		 */
		public void clear() {
			m_size = 0;
		}

		/**
		 * Copies into an array of twice the length, so growth is amortized over many add calls.
		 */
		protected void extend() {
			double[] tmp = new double[m_values.length * 2];
			for (int i = 0; i < m_values.length; i++)
				tmp[i] = m_values[i];
			m_values = tmp;
		}

		/**
		 * Returns a copy trimmed to the size, so later additions do not change the array that was
		 * returned.
		 */
		public double[] getArray() {
			double[] tmp = new double[m_size];
			for (int i = 0; i < m_size; i++)
				tmp[i] = m_values[i];
			return tmp;
		}
	}

	/**
	 * Growable int array with the same growth and bounds rules as VectorOfDouble, used for gtype
	 * and elemInfo while parsing.
	 */
	protected class VectorOfInt {
		protected int[] m_values;
		protected int m_size;

		public VectorOfInt() {
			m_values = new int[1024];
			m_size = 0;
		}

		public void add(int value) {
			if (m_size == m_values.length)
				extend();
			m_values[m_size++] = value;
		}

		public int get(int index) {
			if (index < m_size)
				return m_values[index];
			throw new RuntimeException();
		}

		public int size() {
			return m_size;
		}

		public void clear() {
			m_size = 0;
		}

		protected void extend() {
			int[] tmp = new int[m_values.length * 2];
			for (int i = 0; i < m_values.length; i++)
				tmp[i] = m_values[i];
			m_values = tmp;
		}

		public int[] getArray() {
			int[] tmp = new int[m_size];
			for (int i = 0; i < m_size; i++)
				tmp[i] = m_values[i];
			return tmp;
		}
	}

	/**
	 * Converts the triplet's 1-based ordinate offset to a 0-based index.
	 */
	protected int getStartPosInOrdinateArray(JGeometry geom, int elemTripletentry) {
		return geom.getElemInfo()[elemTripletentry] - 1;
	}

	/**
	 * Returns the end of the element's ordinates, exclusive: the next triplet's offset minus 1, or
	 * the ordinate array length for the last triplet. With elemInfo {1,2,1, 9,2,2} and 14
	 * ordinates, triplet 0 spans 0 to 8 and triplet 3 spans 8 to 14.
	 */
	protected int getEndPosInOrdinateArray(JGeometry geom, int elemTripletentry) { 
		/*-- This is the offset AFTER the offset given by getStartPosInOrdinateArray() --*/
		if (elemTripletentry + 3 < geom.getElemInfo().length)
			return geom.getElemInfo()[elemTripletentry + 3] - 1;
		else
			return geom.getOrdinatesArray().length;
	}

	/**
	 * Load a spatial object (of JGeometry type) from a WKB or WKT byte array
	 * <DL>
	 * <DT><B>Parameters: </B>
	 * <DD><I>b</I> the raw byte array of WKB/WKT data
	 * <DT><B>Returns: </B>
	 * <DD>a JGeometry object corresponding to the given byte array
	 * </DL>
	 */
	public JGeometry toJGeometry(byte[] b) throws GeometryExceptionWithContext {
		// A null input gives null and nothing is parsed.
		if (b == null)
			return null;
		// The subclass supplies the reader, and the dimension it reports decides whether every
		// point has 2 or 3 ordinates.
		final WKInputStream wkb_inp = getWKInputStream(b);
		final int dim = wkb_inp.getDimensions();
		// gtype is a vector because nested elements append their own entries. Only entry 0 is
		// used, and collection readers clear it and put their own type there.
		final VectorOfInt gtype = new VectorOfInt();
		final VectorOfInt elemInfo = new VectorOfInt();
		final VectorOfDouble pointCoordinates = new VectorOfDouble();
		final VectorOfDouble elemCoordinates = new VectorOfDouble();
		// At the top level there is no enclosing label (-1), and a POINT writes to
		// pointCoordinates instead of the ordinates.
		toJGeometry(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, false, -1);
		// A non-empty pointCoordinates means the input was a single top-level POINT, which becomes
		// a point JGeometry with SRID 0. Anything else is built from gtype entry 0, elemInfo and
		// the ordinates.
		if (pointCoordinates.size() > 0)
			if (dim == 2)
				return new JGeometry(pointCoordinates.get(0), pointCoordinates.get(1), 0);
			else
				return new JGeometry(pointCoordinates.get(0), pointCoordinates.get(1), pointCoordinates.get(2), 0);
		else
			return new JGeometry(gtype.get(0), 0, elemInfo.getArray(), elemCoordinates.getArray());
	}

	/**
	 * Reads one geometry: its byte order, then its label, then the body through the matching
	 * reader, which appends to the shared vectors. isMultiPoint is true for any nested geometry,
	 * so points go to the ordinates with an elemInfo triplet. The enclosing label is passed to
	 * readLabel and on to the point reader.
	 */
	protected void toJGeometry(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, boolean isMultiPoint, int enclosingCollectionTypeLabel) throws GeometryExceptionWithContext {
		final int dim = wkb_inp.getDimensions();
		final ByteOrder byteOrder = readByteOrder(wkb_inp);
		// The enclosing label is passed so the stream can read a label in its collection context.
		final int label = readLabel(wkb_inp, byteOrder, enclosingCollectionTypeLabel);
		switch (label) {
		case LABEL_WKB_COMPOUNDCURVE:
			// Compound and NURBS curves are accepted only in 2D, matching the writers, which
			// reject them for 3D.
			if (dim == 3)
				throw new GeometryExceptionWithContext(null, "3D Geometry cannot have Arcs", null);
			toJGeometry_WKB_COMPOUNDCURVE(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder, enclosingCollectionTypeLabel, 0);
			break;
		case LABEL_WKB_NURBSCURVE:
			if (dim == 3)
				throw new GeometryExceptionWithContext(null, "3D Geometry cannot have Arcs", null);
			toJGeometry_WKB_NURBSCURVE(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_CIRCULARSTRING:
			toJGeometry_WKB_CIRCULARSTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_CURVEPOLYGON:
			toJGeometry_WKB_CURVEPOLYGON(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_LINESTRING:
			toJGeometry_WKB_LINESTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_MULTICURVE:
			toJGeometry_WKB_MULTICURVE(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_MULTILINESTRING:
			toJGeometry_WKB_MULTILINESTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_MULTISURFACE:
			toJGeometry_WKB_MULTISURFACE(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_POINT:
			toJGeometry_WKB_POINT(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, isMultiPoint, byteOrder, enclosingCollectionTypeLabel);
			break;
		case LABEL_WKB_POLYGON:
			toJGeometry_WKB_POLYGON(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_MULTIPOINT:
			toJGeometry_WKB_MULTIPOINT(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_MULTIPOLYGON:
			toJGeometry_WKB_MULTIPOLYGON(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		case LABEL_WKB_GEOMETRYCOLLECTION:
			toJGeometry_WKB_COLLECTION(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
			break;
		default:
			throw new GeometryExceptionWithContext(null, "Unknown WKB label: " + label + ".", null);
		}
	}

	/**
	 * Reads a point and adds gtype dim*1000+1, for example 2001. A top-level point goes to
	 * pointCoordinates. A nested point is appended to the ordinates, and it gets its own
	 * {offset,1,1} triplet unless it is part of a MULTIPOINT.
	 */
	protected void toJGeometry_WKB_POINT(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, boolean isMultiPoint, ByteOrder byteOrder, int enclosingCollectionTypeLabel) throws GeometryExceptionWithContext {
		final int dim = wkb_inp.getDimensions();
		// Nested points also add a gtype entry, which stays after entry 0 or is removed when a
		// collection reader clears the vector.
		gtype.add((dim * 1000) + 1);
		if (isMultiPoint) {
			if (enclosingCollectionTypeLabel != LABEL_WKB_MULTIPOINT) { // The point is not being aggregated with other points to form a single multipoint - we have to create the elemInfo ourselves
				// The offset is the 1-based position of the point's first ordinate. With 4
				// ordinates already stored, it is 5.
				elemInfo.add(elemCoordinates.size() + 1);
				elemInfo.add(1);
				elemInfo.add(1);
			}
			readStartList(wkb_inp);
			elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			if (dim == 3)
				elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			readEndList(wkb_inp);
		} else {
			readStartList(wkb_inp);
			pointCoordinates.add(readDouble(byteOrder, wkb_inp));
			pointCoordinates.add(readDouble(byteOrder, wkb_inp));
			if (dim == 3)
				pointCoordinates.add(readDouble(byteOrder, wkb_inp));
			readEndList(wkb_inp);
		}
	}

	protected void toJGeometry_WKB_LINESTRING(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		toJGeometry_WKB_XXXSTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, 1, byteOrder);
	}

	/**
	 * Reads a line string (element type 1) or a circular string (element type 2). It adds gtype
	 * dim*1000+2 and one triplet {offset,2,type}, then a counted list of points separated from
	 * each other.
	 */
	protected void toJGeometry_WKB_XXXSTRING(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, int xxxString_elemType, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		final int dim = wkb_inp.getDimensions();
		// For example, a 2D stream gives gtype 2002.
		gtype.add((dim * 1000) + 2);
		// The offset is taken before any coordinate of this string is appended, so it points at
		// the string's first X.
		elemInfo.add(elemCoordinates.size() + 1); // offset into elemCoordinates
		elemInfo.add(2);
		elemInfo.add(xxxString_elemType);
		// The list header holds the number of points, not the number of ordinates.
		int numCoordinates = readStartList(byteOrder, wkb_inp);
		for (int l = 0; l < numCoordinates; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			if (dim == 3)
				elemCoordinates.add(readDouble(byteOrder, wkb_inp));
		}
		readEndList(wkb_inp);
	}

	/**
	 * Reads a NURBS curve into the same ordinate layout the writer expects: degree, control-point
	 * count, X/Y/W triples, knot count, then the knots. It adds gtype 2002 and one triplet
	 * {offset,2,3}. Two syntaxes are accepted: a counted form without inner labels, and a form
	 * with DEGREE, CONTROLPOINTS and KNOTS labels.
	 */
	protected void toJGeometry_WKB_NURBSCURVE(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		double weight;
		int numCtrlPoints = 0;
		int totalNumKnots = 0;
		// The gtype is 2002 whatever the stream's dimension, because NURBS input is already
		// rejected for 3D by the dispatcher.
		gtype.add(2002);
		elemInfo.add(elemCoordinates.size() + 1); // offset into elemCoordinates
		elemInfo.add(2);
		elemInfo.add(3);
		readStartList(wkb_inp);
		/* Read the degree */
		int label = readInnerLabel(wkb_inp);
		// A missing label (-1) is accepted, and any other label throws.
		if ((label != LABEL_WKT_DEGREE) && (label != -1) /* We allow the degree to be specified simply as a number, i.e. without the "DEGREE" label */)
			throw new GeometryExceptionWithContext(null, "DEGREE label missing in WKT", null);
		else {
			// The unlabelled form reads the degree as a byte. The labelled form reads it as a
			// double and truncates it.
			int degreeValue = (label == -1 ? readByte(wkb_inp) : (int) Double.valueOf(readDouble(byteOrder, wkb_inp)).intValue());
			elemCoordinates.add(degreeValue);
		}
		readSeparator(wkb_inp);
		/* Read the control point information */
		label = readInnerLabel(wkb_inp);
		if ((label != LABEL_WKT_CONTROLPOINTS) && (label != -1) /* We allow the control points specified simply as a list of comma separated numbers, i.e. without the "CONTROLPOINTS" label */)
			throw new GeometryExceptionWithContext(null, "CONTROLPOINTS label missing in WKT", null);
		else {
			readStartList(wkb_inp);
			// Counted form: the control-point count comes from the list header and is stored
			// before the triples. The knots arrive as value and multiplicity pairs and are
			// expanded. A header of 6 with the pairs (0,3),(1,3) stores 0,0,0,1,1,1.
			if (label != LABEL_WKT_CONTROLPOINTS) {
				numCtrlPoints = readStartList(byteOrder, wkb_inp);
				elemCoordinates.add(numCtrlPoints);
				for (int l = 0; l < numCtrlPoints; l++) {
					elemCoordinates.add(readDouble(byteOrder, wkb_inp)); // X
					elemCoordinates.add(readDouble(byteOrder, wkb_inp)); // Y
					elemCoordinates.add(readDouble(byteOrder, wkb_inp)); // W
				}
				int numKnots = readStartList(byteOrder, wkb_inp);
				elemCoordinates.add(numKnots);
				// numKnots is the total knot count and goes down by each multiplicity until it
				// reaches zero.
				while (numKnots != 0) {
					final double knotValue = readDouble(byteOrder, wkb_inp);
					final int numOccurrences = readByte(wkb_inp);
					// Rejecting zero, negative or too-large multiplicities makes the loop end
					// exactly at zero instead of looping forever or overshooting.
					if (numOccurrences <= 0 || numOccurrences > numKnots)
						throw new GeometryExceptionWithContext(null, "Invalid knot multiplicity: " + numOccurrences, null);
					for (int ll = 0; ll < numOccurrences; ll++)
						elemCoordinates.add(knotValue);
					numKnots -= numOccurrences;
				}
			} else { // extended WKT with label information
				// Labelled form: one control point is read for each NURBSPOINT block. Its count is
				// only known afterwards, so it is inserted in front of the 3n values already
				// appended. With the degree already stored and 3 points read, the size is 10, and
				// the count goes in at index 1, right after the degree.
				while ((label = readInnerLabel(wkb_inp)) == LABEL_WKT_NURBSPOINT) {
					numCtrlPoints++;
					readStartList(wkb_inp);
					// The WEIGHTEDPOINT label and the WEIGHT label inside a control point are read
					// but not checked.
					label = readInnerLabel(wkb_inp); 
					readStartList(wkb_inp); 
					elemCoordinates.add(readDouble(byteOrder, wkb_inp)); 
					elemCoordinates.add(readDouble(byteOrder, wkb_inp)); 
					readEndList(wkb_inp);
					readSeparator(wkb_inp);
					label = readInnerLabel(wkb_inp); 
					weight = readDouble(byteOrder, wkb_inp);
					elemCoordinates.add(weight);
					readEndList(wkb_inp);
					readEndListOrSeparator(wkb_inp);
				}
				/* Add the number of control points to the elemCoordinates array */
				elemCoordinates.add(elemCoordinates.size() - (numCtrlPoints * 3), numCtrlPoints);
				/* Read the knots */
				label = readInnerLabel(wkb_inp); 
				if (label != LABEL_WKT_KNOTS)
					throw new GeometryExceptionWithContext(null, "KNOTS label missing in WKT", null);
				readStartList(wkb_inp); 
				// Each KNOT block adds its VALUE repeated MULTIPLICITY times, and a missing VALUE
				// or MULTIPLICITY label throws.
				while ((label = readInnerLabel(wkb_inp)) == LABEL_WKT_KNOT) {
					readStartList(wkb_inp);
					label = readInnerLabel(wkb_inp); 
					if (label != LABEL_WKT_VALUE)
						throw new GeometryExceptionWithContext(null, "VALUE label missing in WKT", null);
					final double knotValue = readDouble(byteOrder, wkb_inp);
					readSeparator(wkb_inp);
					label = readInnerLabel(wkb_inp); 
					if (label != LABEL_WKT_MULTIPLICITY)
						throw new GeometryExceptionWithContext(null, "MULTIPLICITY label missing in WKT", null);
					final int numOccurrences = (int) Double.valueOf(readDouble(byteOrder, wkb_inp)).intValue();
					for (int ll = 0; ll < numOccurrences; ll++)
						elemCoordinates.add(knotValue);
					// The total number of expanded knots is inserted in front of them once the
					// last KNOT block has been read.
					totalNumKnots += numOccurrences;
					readEndList(wkb_inp);
					readEndListOrSeparator(wkb_inp); 
				}
				/* Add the number of knots to the elemCoordinates array */
				elemCoordinates.add(elemCoordinates.size() - totalNumKnots, totalNumKnots);
			}
		}
	}

	/**
	 * Reads a MULTIPOINT as a single triplet {offset,1,n} written before any point. The points are
	 * then read as nested geometries with MULTIPOINT as the enclosing label, so they only append
	 * ordinates and do not add their own triplets.
	 */
	protected void toJGeometry_WKB_MULTIPOINT(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		final int numPoints = readStartList(byteOrder, wkb_inp);
		final int elemCoordinates_size = elemCoordinates.size();
		gtype.add((wkb_inp.getDimensions() * 1000) + 5);
		// The offset points at the first ordinate of the first point, because the points are
		// appended right after it.
		elemInfo.add(elemCoordinates_size + 1);
		elemInfo.add(1);
		elemInfo.add(numPoints);
		for (int l = 0; l < numPoints; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			// Each point adds its own 2001-style gtype entry after this one, and entry 0 stays as
			// the multipoint type.
			toJGeometry(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, true, LABEL_WKB_MULTIPOINT);
		}
		readEndList(wkb_inp);
	}

	protected void toJGeometry_WKB_MULTILINESTRING(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		toJGeometry_WKB_MULTIXXXSTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder, LABEL_WKB_MULTILINESTRING);
	}

	protected void toJGeometry_WKB_MULTICURVE(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		toJGeometry_WKB_MULTIXXXSTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder, LABEL_WKB_MULTICURVE);
	}

	/**
	 * Reads a counted list of curves, each as a nested geometry that appends its own triplets. The
	 * enclosing label tells each element which multi type it belongs to.
	 */
	protected void toJGeometry_WKB_MULTIXXXSTRING(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder, int strXXXLabel) throws GeometryExceptionWithContext {
		final int numCurves = readStartList(byteOrder, wkb_inp);
		for (int l = 0; l < numCurves; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			toJGeometry(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, true, strXXXLabel);
		}
		readEndList(wkb_inp);
		// Nested curves have appended their own gtype entries, so the vector is reset and holds
		// only dim*1000+6.
		gtype.clear();
		gtype.add((wkb_inp.getDimensions() * 1000) + 6);
	}

	protected void toJGeometry_WKB_MULTIPOLYGON(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		toJGeometry_WKB_MULTIXXXPOLYGON(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder, LABEL_WKB_MULTIPOLYGON);
	}

	protected void toJGeometry_WKB_MULTISURFACE(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		toJGeometry_WKB_MULTIXXXPOLYGON(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder, LABEL_WKB_MULTISURFACE);
	}

	/**
	 * Same pattern as for curves: each polygon appends its own rings, then gtype is replaced with
	 * dim*1000+7.
	 */
	protected void toJGeometry_WKB_MULTIXXXPOLYGON(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder, int strXXXLabel) throws GeometryExceptionWithContext {
		final int numPolygons = readStartList(byteOrder, wkb_inp);
		for (int l = 0; l < numPolygons; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			toJGeometry(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, true, strXXXLabel);
		}
		readEndList(wkb_inp);
		// Clearing drops the polygon entries left by nested polygons, so entry 0 becomes the
		// multipolygon type.
		gtype.clear();
		gtype.add((wkb_inp.getDimensions() * 1000) + 7);
	}

	/**
	 * Reads a GEOMETRYCOLLECTION by parsing each counted element as a nested geometry, then sets
	 * gtype to dim*1000+4 alone. A nested multi type that set its own gtype is also replaced here.
	 */
	protected void toJGeometry_WKB_COLLECTION(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		final int numGeometries = readStartList(byteOrder, wkb_inp);
		for (int l = 0; l < numGeometries; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			toJGeometry(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, true, LABEL_WKB_GEOMETRYCOLLECTION);
		}
		readEndList(wkb_inp);
		// Replacing gtype here, after all elements are read, keeps the collection type in entry 0
		// whatever the elements wrote before.
		gtype.clear();
		gtype.add((wkb_inp.getDimensions() * 1000) + 4);
	}

	/**
	 * Reads a polygon: gtype dim*1000+3, then one triplet per ring with interpretation 1, where
	 * the first ring is exterior (1003) and the rest interior (2003). Each ring is a counted list
	 * of points.
	 */
	protected void toJGeometry_WKB_POLYGON(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		gtype.add((wkb_inp.getDimensions() * 1000) + 3);
		final int numOuterRings = readStartList(byteOrder, wkb_inp);
		for (int l = 0; l < numOuterRings; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			int numInnerPoints = 0;
			try {
				numInnerPoints = readStartList(byteOrder, wkb_inp);
			} catch (GeometryExceptionWithContext gex) {
				throw gex;
			}
			elemInfo.add(elemCoordinates.size() + 1);
			// The first ring is the exterior one. Every ring after it is stored as an inner ring.
			elemInfo.add((l == 0 ? 1003 : 2003)); // exterior or interior ring
			elemInfo.add(1);
			for (int ll = 0; ll < numInnerPoints; ll++) {
				if (ll > 0)
					readSeparator(wkb_inp);
				// get the ordinates info.
				elemCoordinates.add(readDouble(byteOrder, wkb_inp));
				elemCoordinates.add(readDouble(byteOrder, wkb_inp));
				if (wkb_inp.getDimensions() == 3)
					elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			}
			readEndList(wkb_inp);
		}
		readEndList(wkb_inp); 
	}

	/**
	 * Reads a compound curve. It adds a header triplet whose etype is 1005 for the first ring of a
	 * curve polygon, 2005 for later rings, and 4 elsewhere. The header's third slot is the
	 * sub-curve count. Line and arc sub-curves each get a triplet, and joined sub-curves share one
	 * stored vertex, as the writer expects.
	 */
	protected void toJGeometry_WKB_COMPOUNDCURVE(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder, int enclosingPolygonType, int polygonCurrentRing) throws GeometryExceptionWithContext {
		// The gtype is 2002 whatever the context. An enclosing curve polygon or collection
		// supplies its own type in entry 0.
		gtype.add(2002);
		final int numSubCurves = readStartList(byteOrder, wkb_inp);
		boolean isContiguousToPreviousCurve = false;
		// The header offset is where the first sub-curve's ordinates will start.
		elemInfo.add(elemCoordinates.size() + 1);
		if (enclosingPolygonType == LABEL_WKB_CURVEPOLYGON)
			elemInfo.add(polygonCurrentRing == 0 ? 1005 : 2005);
		else
			elemInfo.add(4); // For a collection
		// The writer reads this count back to find how many sub-element triplets follow.
		elemInfo.add(numSubCurves);
		for (int l = 0; l < numSubCurves; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			int interpretation = 1;
			switch (readLabel(wkb_inp, byteOrder, LABEL_WKB_COMPOUNDCURVE)) {
			case LABEL_WKB_CIRCULARSTRING:
				interpretation = 2;
				break;
			case LABEL_WKB_LINESTRING:
				interpretation = 1;
				break;
			// A NURBS sub-curve is read in full by the NURBS reader, which adds its own gtype
			// entry and triplet. Contiguity is reset so the next sub-curve stores its own first
			// point, because the NURBS data does not end with a plain vertex.
			case LABEL_WKB_NURBSCURVE:
				/*---- toJGeometry for NURBS takes care of all the gtype/elemInfo logic for NURBS elements ---*/
				toJGeometry_WKB_NURBSCURVE(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder);
				interpretation = 3;
				isContiguousToPreviousCurve = false;
				break;
			default:
				throw new RuntimeException();
			}
			// Only line and arc sub-curves are read here. A NURBS sub-curve has already consumed
			// its list.
			if (interpretation != 3) {
				// A joined sub-curve's offset points at the previous curve's last point, since the
				// size minus 1 is that point's 1-based X. After 3 points, the size is 6 and the
				// next offset is 5.
				final int numOrdinates = readStartList(byteOrder, wkb_inp);
				/*---- Set elemInfo properly depending on contiguous or not ---*/
				if ((isContiguousToPreviousCurve == true) && (l > 0))
					elemInfo.add(elemCoordinates.size() - 1);
				else
					elemInfo.add(elemCoordinates.size() + 1);
				elemInfo.add(2);
				elemInfo.add(interpretation);
				for (int ll = 0; ll < numOrdinates; ll++) { /* Handle the subtlety of contiguous coordinates... */
					if (ll > 0)
						readSeparator(wkb_inp);
					// The first point of a joined sub-curve repeats the shared vertex, so it is
					// read and thrown away.
					if (isContiguousToPreviousCurve && (ll == 0)) {
						readDouble(byteOrder, wkb_inp); 
						readDouble(byteOrder, wkb_inp); 
					} else {
						elemCoordinates.add(readDouble(byteOrder, wkb_inp));
						elemCoordinates.add(readDouble(byteOrder, wkb_inp));
					}
				}
				// Every line or arc sub-curve counts as joined to the one after it.
				isContiguousToPreviousCurve = true; /* For the next curve in the compound */
				readEndList(wkb_inp); 
			}
		}
		readEndList(wkb_inp); 
	}

	/**
	 * Reads a curve polygon: gtype 2003, then each boundary labelled as a line string, a circular
	 * string or a compound curve. Simple boundaries get a 1003 or 2003 triplet with interpretation
	 * 1 or 2, and 2D points. Compound boundaries are handed to the compound reader with their ring
	 * index.
	 */
	protected void toJGeometry_WKB_CURVEPOLYGON(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		gtype.add(2003);
		int numPolygonBoundaries = readStartList(byteOrder, wkb_inp);
		for (int l = 0; l < numPolygonBoundaries; l++) {
			if (l > 0)
				readSeparator(wkb_inp);
			int interpretation = 1;
			// Any other boundary label throws a RuntimeException.
			switch (readLabel(wkb_inp, byteOrder, LABEL_WKB_CURVEPOLYGON)) {
			case LABEL_WKB_CIRCULARSTRING:
				interpretation = 2;
				break;
			case LABEL_WKB_LINESTRING:
				interpretation = 1;
				break;
			case LABEL_WKB_COMPOUNDCURVE:
				/*---- toJGeometry for COMPOUNDCURVE takes care of all the gtype/elemInfo logic for COMPOUNDCURVE elements ---*/
				toJGeometry_WKB_COMPOUNDCURVE(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, byteOrder, LABEL_WKB_CURVEPOLYGON, l);
				// The compound reader has already read the boundary's list, so the vertex reading
				// below is skipped.
				continue;
			default:
				throw new RuntimeException();
			}
			// The boundary's list header gives its vertex count, and each vertex is read as 2
			// ordinates.
			final int numVertices = readStartList(byteOrder, wkb_inp);
			elemInfo.add(elemCoordinates.size() + 1);
			elemInfo.add(l == 0 ? 1003 : 2003); // exterior or interior ring
			elemInfo.add(interpretation);
			for (int ll = 0; ll < numVertices; ll++) {
				if (ll > 0)
					readSeparator(wkb_inp);
				elemCoordinates.add(readDouble(byteOrder, wkb_inp));
				elemCoordinates.add(readDouble(byteOrder, wkb_inp));
			}
			readEndList(wkb_inp);
		}
		readEndList(wkb_inp);
	}

	protected void toJGeometry_WKB_CIRCULARSTRING(WKInputStream wkb_inp, VectorOfInt gtype, VectorOfDouble pointCoordinates, VectorOfInt elemInfo, VectorOfDouble elemCoordinates, ByteOrder byteOrder) throws GeometryExceptionWithContext {
		toJGeometry_WKB_XXXSTRING(wkb_inp, gtype, pointCoordinates, elemInfo, elemCoordinates, 2, byteOrder);
	}

	/**
	 * Thin wrappers around the input stream, which a subclass can override to change how each
	 * token is read.
	 */
	protected void readSeparator(WKInputStream wkb_inp) {
		wkb_inp.readSeparator();
	}

	protected void readEndList(WKInputStream wkb_inp) {
		wkb_inp.readEndList();
	}

	protected void readEndListOrSeparator(WKInputStream wkb_inp) {
		wkb_inp.readEndListOrSeparator();
	}

	protected double readDouble(ByteOrder byteOrder, WKInputStream wkb_inp) {
		return wkb_inp.readDouble(byteOrder);
	}

	protected void readStartList(WKInputStream wkb_inp) throws GeometryExceptionWithContext {
		wkb_inp.readStartList();
	}

	/**
	 * The counted list header reads a count. Runtime failures in the stream are turned into
	 * GeometryExceptionWithContext with the same message.
	 */
	protected int readStartList(ByteOrder byteOrder, WKInputStream wkb_inp) throws GeometryExceptionWithContext {
		int n = 0;
		try {
			n = wkb_inp.readStartList(byteOrder);
		} catch (RuntimeException rex) {
			throw new GeometryExceptionWithContext(null, rex.getMessage(), null);
		}
		return n;
	}

	/**
	 * Runtime failures are converted the same way as for the counted list header.
	 */
	protected int readByte(WKInputStream wkb_inp) throws GeometryExceptionWithContext {
		int n = 0;
		try {
			n = wkb_inp.readByte();
		} catch (RuntimeException rex) {
			throw new GeometryExceptionWithContext(null, rex.getMessage(), null);
		}
		return n;
	}

	/**
	 * The enclosing label goes to the stream, which decides how a label in that context is read.
	 */
	protected int readLabel(WKInputStream wkb_inp, ByteOrder byteOrder, int enclosingCollectionTypeLabel) {
		return wkb_inp.readLabel(byteOrder, enclosingCollectionTypeLabel);
	}

	protected int readInnerLabel(WKInputStream wkb_inp) {
		return wkb_inp.readInnerLabel();
	}

	/**
	 * Each geometry read starts with this, and the result is used for every value read in that
	 * geometry.
	 */
	protected ByteOrder readByteOrder(WKInputStream wkb_inp) throws GeometryExceptionWithContext {
		return wkb_inp.readByteOrder();
	}

	/**
	 * Writes a geometry label. The enclosing label is -1 at the top level and otherwise names the
	 * surrounding collection, compound or polygon.
	 */
	protected abstract void writeLabel(DataOutputStream os, int labelValue, int enclosingCollectionLabelValue, ByteOrder byteOrder) throws GeometryExceptionWithContext;

	protected abstract void writeInnerLabel(DataOutputStream os, int labelValue, int enclosingCollectionLabelValue) throws GeometryExceptionWithContext;

	/**
	 * This overload carries the item count. The overload without a count is used for fixed-shape
	 * lists such as point coordinates and the NURBS wrappers.
	 */
	protected abstract void writeBeginningOfList(ByteOrder byteOrder, DataOutputStream os, int numItems) throws GeometryExceptionWithContext;

	protected abstract void writeBeginningOfList(DataOutputStream os) throws GeometryExceptionWithContext;

	protected abstract void writeDouble(ByteOrder byteOrder, DataOutputStream os, double value) throws GeometryExceptionWithContext;

	protected abstract void writeXYSeparator(DataOutputStream os) throws GeometryExceptionWithContext;

	protected abstract void writeEndOfList(DataOutputStream os) throws GeometryExceptionWithContext;

	protected abstract void writeGeometrySeparator(DataOutputStream os) throws GeometryExceptionWithContext;

	protected abstract void writeCoordPairSeparator(DataOutputStream os) throws GeometryExceptionWithContext;

	/**
	 * Creates the reader over the input bytes. The dimension it reports controls every coordinate
	 * read.
	 */
	protected abstract WKInputStream getWKInputStream(byte[] b);

	protected abstract void writeByte(DataOutputStream os, int value) throws GeometryExceptionWithContext;

	/**
	 * Receives no byte order argument. It is called before each labelled geometry, including each
	 * point of a multipoint.
	 */
	protected abstract void writeByteOrder(DataOutputStream os) throws GeometryExceptionWithContext;
}
