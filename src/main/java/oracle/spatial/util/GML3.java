/*
 * Converts Oracle Spatial geometries into GML 3.1.1 or GML 3.2.1 text, and can wrap the result in
 * a temporary database CLOB. The input can be a JGeometry, or a database Struct or STRUCT that is
 * first loaded into one. Every conversion entry point builds a fresh converter and calls the
 * instance method toGML. toGML reads the gtype and the element-info triplets (offset, etype,
 * interpretation). It picks the root element name and writes the root tag with an srsName only at
 * recursion level 0. It then appends rings, segments and members to one shared StringBuilder,
 * calling itself again for collection, composite and solid members. The connection, srs namespace
 * and srs alias are static fields shared by all converters; the namespace and alias entry points
 * set them before converting and reset them to null afterwards. Two-dimensional multi geometries
 * are split into elements by database calls, while the other 3D, composite and solid cases are
 * split in memory with ElementExtractor.
 */
package oracle.spatial.util;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.ElementExtractor;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 GML3 is a collection of methods to convert Oracle Spatial geometries
 to GML 3.1.1 or GML 3.2.1.
 */
public class GML3
{
  /**
   * Logger
   **/
  static Logger logger = Logger.getLogger("oracle.spatial.util.GML3");

  /**
   * Database connection
   */
  protected static Connection _conn;

  /**
   * srs name space (optional)
   */
  protected static String _srsNameSpace;

  /**
   * srs alias (optional)
   */
  protected static String _srsAlias = "Non-SDO";

  /**
   * GML version
   */
  private GMLVersion gmlVersion;

  /**
   * Counter for gml:id values. It belongs to the instance and only advances under GML 3.2.1.
   * Because the static entry points create a new converter for each call, ids restart at ID0001 in
   * every conversion.
   */
  private int idCount = 1;

  // GML constants
  private static final String GML_POS_CLOSE                = "</gml:pos>";
  /**
   * Fixed tag strings reused by the ring, point and posList writers below. The posList and pos
   * opening tags are built separately for each geometry, because they carry an srsDimension
   * attribute.
   */
  private static final String GML_POINT_MEMBER_OPEN        = "<gml:pointMember>";
  private static final String GML_POINT_MEMBER_CLOSE       = "</gml:pointMember>";
  private static final String GML_OUTER_BOUNDARY_OPEN      = "<gml:exterior>";
  private static final String GML_OUTER_BOUNDARY_CLOSE     = "</gml:exterior>";
  private static final String GML_INNER_BOUNDARY_OPEN      = "<gml:interior>";
  private static final String GML_INNER_BOUNDARY_CLOSE     = "</gml:interior>";
  private static final String GML_LINEAR_RING_OPEN         = "<gml:LinearRing>";
  private static final String GML_LINEAR_RING_CLOSE        = "</gml:LinearRing>";
  private static final String GML_COORD_CLOSE              = "</gml:posList>";

  /**
   * GML versions
   */
  public static enum GMLVersion {
    /**
     * GML 3.1.1
     */
    GML3_1_1("http://www.opengis.net/gml"),

    /**
     * GML 3.2.1
     */
    GML3_2_1("http://www.opengis.net/gml/3.2");

    /**
     * Namespace URI written into the xmlns:gml attribute of the root element of each converted
     * geometry.
     */
    private final String namespace;

    GMLVersion(String namespace) {
      this.namespace = namespace;
    }

    public String getNamespace() {
      return this.namespace;
    }
  }


  /**
   * Set database connection
   * @param conn Database Connection
   */
  public static void setConnection( Connection conn )
  {
    // Stored statically. Every later conversion that falls back on _conn uses this connection
    // until it is replaced, including namespace lookups, CLOB creation and the database-side
    // splitting of 2D collections.
    _conn = conn;
  }

  public static void setsrsNameSpace( String nameSpace )
  {
    // With null, toGML builds the srsName from the SRID alone. With a value set, toGML looks the
    // SRID up in MDSYS.SrsNameSpace_Table, which then requires a connection.
    _srsNameSpace = nameSpace;
  }

  public static void setsrsAlias( String alias )
  {
    // Used both as the prefix of a looked-up srsName and as the xmlns prefix bound to the
    // namespace, so it only matters while a namespace is set. Entry points reset it to null
    // afterwards, not back to its initial value.
    _srsAlias = alias;
  }

  /**
   * Set gml version
   *
   * @param version GML version
   */
  public void setGmlVersion(GMLVersion version) {
    // A null version falls back to GML 3.1.1. This lets callers pass an optional version through
    // unchanged, and the static converters rely on it when they pass null.
    if (version == null) {
      version = GMLVersion.GML3_1_1;
    }
    this.gmlVersion = version;
  }

  protected String getGMLNameSpace() {
    // Reads gmlVersion directly, so it needs a version set first. toGML assigns the 3.1.1 default
    // before any tag is written.
    return this.gmlVersion.getNamespace();
  }

  private String getNextGMLID() {
    // Returns the attribute text with a leading space, or an empty string for GML 3.1.1. Callers
    // can therefore splice it into any opening tag without checking the version.
    String nextId = "";
    switch (this.gmlVersion) {
      case GML3_2_1:
        // The count is zero-padded to four digits and post-incremented. The first call gives
        // gml:id="ID0001" and the twelfth gives ID0012; beyond 9999 the number simply grows to
        // five digits.
        nextId = " gml:id=\"" + String.format("ID%04d", idCount++) + "\"";
        break;
      default:
        break;
    }
    return nextId;
  }

  /**
   * Writes the vertices of an optimized rectangle as posList text, starting at the zero-based
   * ordinate index; the caller writes the surrounding tags. In 2D the two stored corners,
   * lower-left then upper-right, are expanded into a closed ring walked counterclockwise. Used for
   * exterior rectangles.
   */
  protected void CCWOutputRectangle( int dim,
                                     double[] ordinatesArrayIn,
                                     int index,
                                     StringBuilder gmlBuf) throws Exception, IOException
  {
    double xMax = 0;
    double yMax = 0;
    double xMin = 0;
    double yMin = 0;
    double zMin = 0;
    double zMax = 0;
    int g = 0;

    // Only dimensions 2 and 3 are handled. For any other value nothing is appended, but the caller
    // still opens and closes the posList around this call.
    if ( dim == 2 )
    {
      xMin = ordinatesArrayIn[ index ];
      yMin = ordinatesArrayIn[ index + 1 ];
      xMax = ordinatesArrayIn[ index + 2 ];
      yMax = ordinatesArrayIn[ index + 3 ];
      // Example: corners (0,0) and (2,1) give 0.0 0.0 2.0 0.0 2.0 1.0 0.0 1.0 0.0 0.0. The first
      // vertex is repeated to close the ring, and a trailing space is left, as outputCoordinates
      // also does.
      gmlBuf.append(  xMin + " " + yMin + " " + xMax + " " + yMin + " " +
                      xMax + " " + yMax + " " +
                      xMin + " " + yMax + " " +
                      xMin + " " + yMin + " ");
    }
    else if ( dim == 3 )
    {
      // In 3D the rectangle is six ordinates: minimum x y z followed by maximum x y z.
      xMin = ordinatesArrayIn[ index ];
      yMin = ordinatesArrayIn[ index + 1 ];
      zMin = ordinatesArrayIn[ index + 2 ];
      xMax = ordinatesArrayIn[ index + 3 ];
      yMax = ordinatesArrayIn[ index + 4 ];
      zMax = ordinatesArrayIn[ index + 5 ];

      // The corners are wrapped as a one-element 3D rectangle polygon (element info 1, 1003, 3) so
      // that ElementExtractor can expand it into an explicit vertex list. The gtype 3003 and SRID
      // 0 belong to this temporary geometry only.
      J3D_Geometry g3d = new J3D_Geometry(3003, 0, new int[]{1, 1003, 3}, new double[]{xMin, yMin, zMin, xMax, yMax, zMax}) ;
      ElementExtractor elem = new ElementExtractor(g3d, 0, 1, 3, false) ;
      int[] status = new int[1] ;
      status[0] = 0 ;
      // Only the first extracted element is read, and its ordinates are emitted as x y z triples.
      // The status array is written by nextElement, so it is reset to 0 before the call.
      J3D_Geometry polygon = elem.nextElement( status );

      for (g =  0 ; g <   polygon.getOrdinatesArray().length /3 ; g++ )
      {
        gmlBuf.append(  polygon.getOrdinatesArray()[3 * g] + " " +
                        polygon.getOrdinatesArray()[3 * g + 1] + " " +
                        polygon.getOrdinatesArray()[3 * g + 2] + " ");
      }
    }
  }

  /**
   * Counterpart of CCWOutputRectangle used for interior rectangles; its 2D path walks the same
   * corners clockwise. Its 3D path is the same code as the counterclockwise method, so the vertex
   * order there is whatever ElementExtractor produces in both.
   */
  protected void CWOutputRectangle( int dim,
                                    double[] ordinatesArrayIn,
                                    int index,
                                    StringBuilder gmlBuf) throws Exception, IOException
  {
    double xMax = 0;
    double yMax = 0;
    double xMin = 0;
    double yMin = 0;
    double zMin = 0;
    double zMax = 0;
    int g =  0;

    if ( dim == 2 )
    {
      xMin = ordinatesArrayIn[ index ];
      yMin = ordinatesArrayIn[ index + 1 ];
      xMax = ordinatesArrayIn[ index + 2 ];
      yMax = ordinatesArrayIn[ index + 3 ];

      // Example: corners (0,0) and (2,1) give 0.0 0.0 0.0 1.0 2.0 1.0 2.0 0.0 0.0 0.0, the reverse
      // walk of the exterior order.
      gmlBuf.append(  xMin + " " + yMin + " " + xMin + " " + yMax + " " +
                      xMax + " " + yMax + " " + xMax + " " + yMin + " " +
                      xMin + " " + yMin + " ");
    }
    else if ( dim == 3 )
    {
      xMin = ordinatesArrayIn[ index ];
      yMin = ordinatesArrayIn[ index + 1 ];
      zMin = ordinatesArrayIn[ index + 2 ];
      xMax = ordinatesArrayIn[ index + 3 ];
      yMax = ordinatesArrayIn[ index + 4 ];
      zMax = ordinatesArrayIn[ index + 5 ];

      J3D_Geometry g3d = new J3D_Geometry(3003, 0, new int[]{1, 1003, 3}, new double[]{xMin, yMin, zMin, xMax, yMax, zMax}) ;
      ElementExtractor elem = new ElementExtractor(g3d, 0, 1, 3, false) ;
      int[] status = new int[1] ;
      status[0] = 0 ;
      J3D_Geometry polygon = elem.nextElement( status );

      for (g =  0 ; g <   polygon.getOrdinatesArray().length /3 ; g++ )
      {
        gmlBuf.append(  polygon.getOrdinatesArray()[3 * g] + " " +
                        polygon.getOrdinatesArray()[3 * g + 1] + " " +
                        polygon.getOrdinatesArray()[3 * g + 2] + " ");
      }
    }
  }

  /**
   * Appends iNumPoints points starting at the zero-based ordinate index. Each value is separated
   * by a space and each point ends with one trailing space. Point i, counted from 1, starts at
   * index + (i-1)*dim. Only x and y are written unless dim is 3, so a fourth ordinate is stepped
   * over but never printed. Zero points append nothing. Example: dim 2, index 4 and two points
   * over ordinates {..., 5, 6, 7, 8} give "5.0 6.0 7.0 8.0 ".
   */
  protected void outputCoordinates( int dim,
                                    int iNumPoints,
                                    double[] ordinatesArrayIn,
                                    int index,
                                    StringBuilder gmlBuf) throws IOException
  {
    for( int i = 1; i <= iNumPoints; i++ )
    {
      gmlBuf.append( ordinatesArrayIn[ index + (i - 1) * dim ] + " " +
                     ordinatesArrayIn[ index + (i - 1) * dim + 1 ]);
      if ( dim == 3)
        gmlBuf.append( " " + ordinatesArrayIn[ index + (i - 1) * dim + 2 ] );
      gmlBuf.append( " " );
    }
  }

  /**
   * Writes a NURBS segment from an ordinate block laid out in order: the degree, the control point
   * count, one group per control point holding dim coordinates plus a weight, the knot count, and
   * then the knots. index is the zero-based start of the block, so compound curves can point it at
   * one member's ordinates within the shared array.
   */
  protected void outputNURBSCurve(  int dim,
                                    double[] ordinatesArrayIn,
                                    int index,
                                    StringBuilder gmlBuf) throws IOException
  {
    int h = 0;
    String coordOpen = "<gml:posList srsDimension=\"" + dim + "\">";
    String coordClose = "</gml:posList>";
    // The degree and the counts are stored as doubles in the ordinate array and are truncated to
    // int when read.
    int degree = ( Double.valueOf(ordinatesArrayIn[ index ] )).intValue();
    gmlBuf.append( "<gml:degree>" );
    gmlBuf.append( degree );
    gmlBuf.append( "</gml:degree>" );
    int numControlPts =  ( Double.valueOf(ordinatesArrayIn[ index + 1 ] )).intValue();
    gmlBuf.append( coordOpen );
    for (h = 0; h < numControlPts; h++)
    {
      gmlBuf.append("<gml:controlpoint>");
      gmlBuf.append("<gml:weightedpoint>");

      // Control point h begins at index + 2 + h*(dim+1). Example with dim 2 and index 0: point 0
      // uses ordinates 2 and 3, and point 1 uses ordinates 5 and 6.
      gmlBuf.append( ordinatesArrayIn[ index + 2 + h*(dim + 1) ] + " " +
                     ordinatesArrayIn[ index + 3 + h*(dim + 1) ]);
      if ( dim == 3)
        gmlBuf.append( " " + ordinatesArrayIn[ index + 4 + h*(dim + 1) ] );

      gmlBuf.append("</gml:weightedpoint>");

      gmlBuf.append("<gml:weight>");
      // The weight sits directly after the point's coordinates, at index + 2 + dim + h*(dim+1).
      // With dim 2 and index 0, the weights of points 0 and 1 are at positions 4 and 7.
      gmlBuf.append( ordinatesArrayIn[ index + 1 + dim + 1 + h*(dim + 1) ] );
      gmlBuf.append("</gml:weight>");

      gmlBuf.append("</gml:controlpoint>");
    }
    gmlBuf.append( coordClose );

    // The knot count follows the last control point group. Example: three 2D control points at
    // index 0 put the count at 0 + 2 + 3*3 = 11, and the knots start at 12.
    int numKnotPts =  ( Double.valueOf(ordinatesArrayIn[ index + 2 + (numControlPts * (dim +1 )) ] )).intValue();
    gmlBuf.append("<gml:knot>");
    // Runs of equal knot values are collapsed into one value plus a multiplicity. mult counts how
    // many consecutive knots share the current value, and a value is written only when a new run
    // starts, that is, when mult is 1.
    int mult = 1;
    for (int g = index + 3 + (numControlPts * (dim +1 )); g < index + 3 + (numControlPts * (dim +1 )) + numKnotPts; g++  )
    {
      if ( mult == 1 )
      {
        gmlBuf.append("<gml:value>");
        gmlBuf.append( ordinatesArrayIn[ g ] );
        gmlBuf.append("</gml:value>");
      }
      // A run ends either at the last knot, whose position index + 2 + C*(dim+1) + numKnotPts is
      // the final g of the loop, or where the next knot differs. The short-circuit stops g + 1
      // from being read past the last knot. Example: knots 0 0 0 1 1 1 emit value 0 with
      // multiplicity 3, then value 1 with multiplicity 3.
      if ( g == (index + 2 + (numControlPts * (dim +1 )) +  numKnotPts)  ||
                      (ordinatesArrayIn[ g ] != ordinatesArrayIn[ g + 1 ]))
      {
        gmlBuf.append("<gml:multiplicity>");
        gmlBuf.append( mult );
        gmlBuf.append("</gml:multiplicity>");
        mult = 1;
      }
      else
      {
        mult++;
      }
    }
    gmlBuf.append("</gml:knot>");
  }

  /**
   * Reports whether any element triplet describes circular geometry. It matches: interpretation 2
   * on any etype whose last digit is above 1; a circle (interpretation 4) on an etype ending in 3;
   * or any etype whose last digit is above 3. 3D geometries always give false, as do null element
   * info and null ordinates.
   */
  protected boolean geometryHasArcs( JGeometry geom, int dim )
  {
    boolean arc = false;
    int j = 0;
    int[] elemInfo = geom.getElemInfo();
    if (dim == 3)
      return arc;
    else if (geom.getElemInfo() == null ||
        geom.getOrdinatesArray() == null)
      return false;
    else
    {
      j = geom.getElemInfo().length / 3;
      // The !arc loop condition stops the scan at the first matching triplet.
      for ( int i = 0; i < j && !arc; i++)
      {
        if (elemInfo[3 * i + 2] == 2 &&
            (elemInfo[3 * i + 1] % 10 > 1) )
          {
            arc = true;
          }
          else if ( elemInfo[3 * i + 1] % 10 == 3 &&
              elemInfo[3 * i + 2] == 4 )
          {
            arc = true;
          }
          else if ( elemInfo[3 * i + 1] % 10 > 3 )
          {
            arc = true;
          }
        }
    }
    return arc;

  }

  /**
   * True when any element's etype ends in 0; null element info or null ordinates give false. toGML
   * rejects geometries for which this is true.
   */
  protected boolean geometryHasEtypeZero( JGeometry geom )
  {
    boolean etypeZero = false;
    int j = 0;
    int[] elemInfo = geom.getElemInfo();
    if (geom.getElemInfo() == null ||
        geom.getOrdinatesArray() == null)
      return false;
    else
    {
      j = geom.getElemInfo().length / 3;
      for ( int i = 0; i < j && !etypeZero; i++)
      {
        if (elemInfo[3 * i + 1] % 10 == 0)
          etypeZero = true;
        }
    }

    return etypeZero;
  }

  /**
   * Convert Oracle Geometry to GML
   *
   * @param   level Recursive depth of function
   * @param   geom  Oracle Geometry
   * @param   gmlBuf   GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  DataException
   * @throws Exception
   */
  protected void toGML( int level, JGeometry geom, StringBuilder gmlBuf )
  throws SQLException, IOException, DataException, Exception
  {
    // Delegates with a null format, which selects the SDO/EPSG srsName rules for the root tag.
    toGML(level, geom, gmlBuf, null);
  }

  protected void toGML( int level, JGeometry geom, StringBuilder gmlBuf, String format )
  throws SQLException, IOException, DataException, Exception
  {
    // Uses the static _conn, which may be null. A connection is needed only for the legacy SRID
    // check, the namespace lookup and the database split of 2D multi geometries.
    toGML(level, geom, gmlBuf, format, _conn);
  }

  /**
   * Convert Oracle Geometry to GML
   *
   * @param   level Recursive level of this method
   * @param   geom  Oracle Geometry
   * @param   gmlBuf   GML
   * @param   con Database Connection
   * @throws  SQLException
   * @throws  IOException
   * @throws  DataException
   * @throws Exception
   */
  protected void toGML( int level, JGeometry geom, StringBuilder gmlBuf,
                        String format, Connection con )
  throws SQLException, IOException, DataException, Exception
  {
    // A null geometry is rejected before anything is appended to the buffer.
    if ( geom == null )
    {
      throw new DataException("NULL Geometry");
    }

    // Lazy default for converters built without a version. getNextGMLID and getGMLNameSpace both
    // read gmlVersion.
    if (this.gmlVersion == null) {
      this.setGmlVersion(GMLVersion.GML3_1_1);
    }

    int j =0;
    int[] status ;
    int gtype = 0;
    int h = 0;
    String gName = "Unknown";
    int numElements = 0;
    int[] elemInfo = null;
    double[] ordinatesArray = null;
    int spatialDim = 0;
    int numCoords = 0;

    // The posList and pos opening tags are built once, from the geometry's declared dimension, and
    // reused by most branches below.
    String coordOpen = "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">";
    String pointOpen = "<gml:pos srsDimension=\"" + geom.getDimensions() + "\">";
    gtype = geom.getType();
    int srid = geom.getSRID();
    spatialDim = geom.getDimensions();

    elemInfo  = geom.getElemInfo();
    if (elemInfo != null)
    {
      // Each element is an (offset, etype, interpretation) triplet, and offsets are 1-based
      // ordinate positions. Null element info leaves numElements at 0.
      numElements = elemInfo.length / 3;
    }

    ordinatesArray  = geom.getOrdinatesArray();

    //infer the dimension from the ordinate count when it is not set
    if ( spatialDim == 0 )
    {
      // An even ordinate count is taken as 2D and an odd one as 3D. For example, 8 ordinates give
      // 2 and 9 give 3.
      if ( ordinatesArray.length % 2 == 0 )
        spatialDim = 2;
      else
        spatialDim = 3;
    }

    if(ordinatesArray != null)
    {
      // Total point count, used by the single-line branch and as the multipoint default; for
      // example, 10 ordinates at dimension 2 give 5.
      numCoords = ordinatesArray.length / spatialDim;
    }

    //alllow a few sdo-compatible gml geoms (arcs)
    //at the cost of being able to identify some invalid geoms
    // such as polygon(arc(10,20 15,10 20,20)) or lineString(arc(1,2 3,4 5,6))
    //because there might be a lot of checks to be done
    if ( geometryHasArcs( geom, spatialDim ) &&
         !(gtype == 4 && spatialDim == 2 ) &&
         !(gtype == 7 && spatialDim == 2 ) &&
         !(gtype == 6 && spatialDim == 2 ) &&
         !( gtype == 3  && geom.getElemInfo()[1] % 1000 == 3 && spatialDim == 2 ) && //polygon
         !( gtype == 3  && geom.getElemInfo()[1] % 1000 == 5 && spatialDim == 2) && //comp poly
         !( gtype == 2 && geom.getElemInfo()[1] % 1000 == 2 && spatialDim == 2) && //line with arcs
         !( gtype == 2 && geom.getElemInfo()[1] % 1000 == 4 && spatialDim == 2) //comp line with arcs
        )
    {
      // In 2D, arcs are accepted only for these shapes: collections (gtypes 4, 6 and 7), polygons
      // whose first etype ends in 3 or 5, and lines whose first etype ends in 2 or 4. Any other 2D
      // geometry with arcs is rejected. Only the first triplet's etype is examined. In 3D
      // geometryHasArcs always returns false, so this check never fires there.
      throw new DataException("54554");
    }
    if ( geometryHasEtypeZero ( geom ))
    {
      throw new DataException("Etype zero not supported in GML3.1.1");
    }

    if (geom.isLRSGeometry())
    {
      // Measured (LRS) geometries are rejected instead of being written with their measure
      // ordinates.
      throw new DataException("LRS not supported in GML3.1.1");
    }

    //decide if this is a multipoint or point
    if ( gtype == 1 )
    {
      // For gtype 1, a first triplet whose interpretation exceeds 1 is a point cluster. gtype is
      // rewritten to 5 so that the multipoint branch below writes it, not the point branches.
      gName = "Point";
      if (elemInfo != null)
      {
        if (elemInfo[2] > 1)
        {
          gName = "MultiPoint";
          gtype = 5;
        }
      }
    }
    //decide if this is a comp or linestring
    else if (gtype == 2)
    {
      // Decided from the first triplet only: an etype whose last three digits end in 4 names a
      // CompositeCurve; anything else is a plain Curve.
      if (elemInfo[1] % 1000 == 4)
      {
        gName = "CompositeCurve";
      }
      else
      {
        gName = "Curve";
      }
    }
    //decide if this is a polygon or compound surface
    else if (gtype == 3)
    {
      gName = "Polygon";

      // An etype ending in 6 marks a composite surface, which the etype-6 branch below writes
      // member by member.
      if ( elemInfo[1] % 1000 == 6)
      {
        gName = "CompositeSurface";
      }

    }
    else if ( gtype ==  4 )
    {
      gName = "MultiGeometry";
    }
    else if (gtype == 5)
    {
      gName = "MultiPoint";
    }
    else if  ( gtype ==  6 )
    {
      gName = "MultiCurve";
    }
    else if ( gtype ==  7 )
    {
      gName = "MultiSurface";
    }
    else if ( gtype ==  8 )
    {
      gName = "Solid";
      // An etype ending in 8 gives CompositeSolid; a simple solid is written by the branch that
      // requires an etype ending in 7.
      if ( elemInfo[1] % 1000 == 8)
      {
        gName = "CompositeSolid";
      }
    }
    else if ( gtype ==  9 )
    {
      gName = "MultiSolid";
    }

    // Only the outermost call writes the root element with srsName and namespace declarations.
    // Nested calls, at level above 0, open their own tags without these. Branches close the root
    // with gName either way.
    if ( level == 0 )
    {

      // A null or FALSE format selects the SDO/EPSG naming, TRUE selects the OGC URN form, and any
      // other string is used literally as the srsName prefix. For example, format "X:" and SRID
      // 1234 give srsName="X:1234".
      if ( (format == null) || format != null && format.equalsIgnoreCase( "FALSE" ) )
      {
        if ( srid == 0 )
        {
          // An SRID of 0 is written as srsName="SDO:" with no number after the colon.
          gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName=\"SDO:\" xmlns:gml=\"" + getGMLNameSpace() + "\">");
        }
        else
        {
          // Without a namespace, the prefix depends on whether a connection is available to
          // classify the SRID.
          if (_srsNameSpace == null)
          {
            logger.finest("_srsNameSpace in GML3.toGML: " + _srsNameSpace );
            String srsName = null;
            String srsPrefix = "SDO";

            // Without a connection the SRID cannot be looked up, so the SDO prefix is used, for
            // example SDO:1234.
            if (con == null)
            {
              if (srid == 0)
              {
                srsName = srsPrefix + ":" + "0";
              }
              else
              {
                srsName = srsPrefix + ":" + srid;
              }
            }
            else
            {
              // SRIDs that isLegacy reports as non-legacy are written with the EPSG prefix, for
              // example EPSG:1234. Legacy or unlisted SRIDs keep SDO:1234.
              boolean isLegacy = isLegacy(srid, con);
              if (!isLegacy)
              {
                srsPrefix = "EPSG";
                srsName = srsPrefix + ":" + srid;
              }
              else
              {
                if (srid == 0)
                {
                  srsName = srsPrefix + ":" + "0";
                }
                else
                {
                  srsName = srsPrefix + ":" + srid;
                }
              }
            }
            gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName=\"" + srsName + "\" xmlns:gml=\"" + getGMLNameSpace() + "\">");
          }
          else
          {
            if (con == null)
            {
              // A namespace requires the lookup table, so a missing connection is an error here
              // instead of a fallback to SRID-only naming.
              throw new DataException("GML Converter needs a valid connection and SrsNameSpace");
            }
            PreparedStatement pstmt = null;
            // Maps the SRID to the name registered for the current namespace; only the first
            // matching row is read.
            String sqlStmt = " select srsname "
                 + "  from MDSYS.SrsNameSpace_Table "
                 + " where  SrsNameSpace = ?"
                 + " and sdo_srid = ? ";
            ResultSet rs = null;
            try
            {
              pstmt = con.prepareStatement( sqlStmt );
              pstmt.setString( 1, _srsNameSpace );
              pstmt.setInt( 2,  srid );
              rs = pstmt.executeQuery();
              if( rs.next() )
              {
                 String srsNameSpaceVal = rs.getString( "srsname" );
                 // Example: alias ns, namespace value U and looked-up name N give srsName='ns:N'
                 // together with xmlns:ns="U" on the root element. This attribute value uses
                 // single quotes, unlike the other branches.
                 gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName='" + _srsAlias + ":" +
                                 srsNameSpaceVal + "'" +
                                 " xmlns:gml=\"" + getGMLNameSpace() + "\"" +
                                 " xmlns:" + _srsAlias + "=\"" + _srsNameSpace + "\" >" );
              }
              else
              {
               // An SRID with no row for this namespace stops the conversion. The static
               // converters catch the exception and return null.
               throw new DataException("GML has unregistered SrsNameSpace/SrsName");
              }
            }
            catch (DataException e  )
            {
              // Rethrown unchanged. The finally block still closes the result set and statement,
              // on this path and on any SQLException.
              throw e;
            }
            finally
            {
              if (rs != null)  rs.close();
              if (pstmt != null)  pstmt.close();
            }
          }
        }
      }
      else if (format != null && format.equalsIgnoreCase( "TRUE"))
      {
        if (srid == 0)
        {
          // A TRUE format always uses the OGC URN with the EPSG authority; SRID 0 becomes
          // urn:ogc:def:crs:EPSG::0.
          gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName=\"urn:ogc:def:crs:EPSG::0" + "\"" +
                         " xmlns:gml=\"" + getGMLNameSpace() + "\">" );
        }
        else
        {
          if (_srsNameSpace == null)
          {
            // Example: SRID 1234 gives srsName="urn:ogc:def:crs:EPSG::1234".
            gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName=\"urn:ogc:def:crs:EPSG::" + srid + "\"" +
                           " xmlns:gml=\"" + getGMLNameSpace() + "\">" );
          }
          else
          {
            if (con == null)
            {
              throw new DataException("GML Converter needs a valid connection and SrsNameSpace");
            }
            PreparedStatement pstmt = null;
            String sqlStmt = " select srsname "
                 + "  from MDSYS.SrsNameSpace_Table "
                 + " where  SrsNameSpace = ?"
                 + " and sdo_srid = ? ";
            ResultSet rs = null;
            try
            {
              pstmt = con.prepareStatement( sqlStmt );
              pstmt.setString( 1, _srsNameSpace );
              pstmt.setInt( 2,  srid );
              rs = pstmt.executeQuery();
              if( rs.next() )
              {
                 String srsNameSpaceVal = rs.getString( "srsname" );
                 // Here the alias and the looked-up name take the authority slot and the SRID is
                 // the code. Alias ns, name N and SRID 1234 give urn:ogc:def:crs:ns:N::1234.
                 gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName=\"urn:ogc:def:crs:" + _srsAlias + ":" +
                                 srsNameSpaceVal + "::" + srid + "\"" +
                                 " xmlns:gml=\"" + gmlVersion.getNamespace() + "\"" +
                                 " xmlns:" + _srsAlias + "=\"" + _srsNameSpace + "\" >" );
              }
              else
              {
               throw new DataException("GML has unregistered SrsNameSpace/SrsName");
              }
            }
            catch (DataException e )
            {
              throw e;
            }
            finally
            {
              if (rs != null)  rs.close();
              if (pstmt != null)  pstmt.close();
            }
          }
        }
      }
      else
      {
        //use the format string as the srsName prefix
        gmlBuf.append( "<gml:" + gName + getNextGMLID() + " srsName=\"" + format + srid + "\" xmlns:gml=\"" + gmlVersion.getNamespace() + "\">" );
      }
    }
    //do a point
    if ( gtype ==  1 && ordinatesArray == null)
    {
      // Point held in the SDO_POINT field instead of the ordinate array. At level 0 the root tag
      // has already opened the element; a nested point opens a bare Point here.
      if ( level != 0 )
      {
        gmlBuf.append( "<gml:Point" + getNextGMLID() + ">");
      }
      double[] coord = geom.getPoint();
      if ( coord != null )
      {
        // The dimension is taken from the point array's own length, which overrides the value
        // inferred from the ordinates.
        spatialDim = coord.length;
        gmlBuf.append( pointOpen );
        outputCoordinates( spatialDim, 1, coord, 0, gmlBuf );
        gmlBuf.append( "</gml:pos></gml:" + gName + ">" );
      }
    }
    // This is a separate if, not an else-if of the SDO_POINT branch above; the chain of else-ifs
    // for all other gtypes hangs off this one. Only the first point of the ordinate array is
    // written, since point clusters were rerouted to gtype 5.
    if ( gtype ==  1 && ordinatesArray != null)
    {
      if ( level != 0 )
      {
        gmlBuf.append( "<gml:Point" + getNextGMLID() + ">");
      }
      gmlBuf.append( pointOpen );
      outputCoordinates( spatialDim, 1, ordinatesArray, 0, gmlBuf );
      gmlBuf.append( "</gml:pos></gml:" + gName + ">" );

    }
    //do line string
    else if( ( gtype ==  2 ) && (elemInfo[1] % 1000 == 2) && (numElements == 1) && (ordinatesArray !=null))
    {
      //else it's a linestring
      if ( level != 0 )
        gmlBuf.append( "<gml:Curve" + getNextGMLID() + ">");
      // Single-element line. Interpretation 1 becomes a LineStringSegment, 2 an Arc, and any other
      // value a BSplineType written by outputNURBSCurve.
      gmlBuf.append( "<gml:segments>");

      if( elemInfo[2] == 1 )
        gmlBuf.append("<gml:LineStringSegment>");
      else if( elemInfo[2] == 2 )
        gmlBuf.append("<gml:Arc>");
      else
        gmlBuf.append("<gml:BSplineType>");
      // Interpretation 3 stores a NURBS block rather than plain points. Every other interpretation
      // writes all numCoords points, starting at ordinate 0.
      if (elemInfo[2] != 3)
      {
        gmlBuf.append( coordOpen );
        outputCoordinates( spatialDim, numCoords, ordinatesArray, 0, gmlBuf );
        gmlBuf.append( GML_COORD_CLOSE );
      }
      else
      {
        outputNURBSCurve( spatialDim, ordinatesArray, 0, gmlBuf );
      }
      if( elemInfo[2] == 1 )
        gmlBuf.append("</gml:LineStringSegment>");
      else if( elemInfo[2] == 2 )
        gmlBuf.append("</gml:Arc>");
      else
        gmlBuf.append("</gml:BSplineType>");
      gmlBuf.append( "</gml:segments>");
      gmlBuf.append( "</gml:" + gName + ">" );
    }
    //do composite line  string
    else if( ( gtype ==  2 ) && (elemInfo[1] % 1000 == 4) && (numElements > 1))
    {
      int i = 0;
      int l = 0;
      int numSegments = 0;
      // For a compound line header, the interpretation is the number of subelements that follow
      // it.
      numSegments = elemInfo[2 ];

      if ( level != 0 )
        gmlBuf.append( "<gml:CompositeCurve" + getNextGMLID() + ">");

      // the first triplet is the compound header, segments start at the second one
      for(i=1, l=1; l<=numSegments; i++, l++)
      {
       gmlBuf.append( "<gml:curveMember>" + "<gml:Curve" + getNextGMLID() + ">" + "<gml:segments>" );

       int numSegCoords = 0;
       // Adjacent subelements share their boundary vertex, so a middle segment spans from its own
       // start to the next start inclusive: start 1, next start 5 and dimension 2 give (5-1)/2+1 =
       // 3 points. The last segment runs to the array end: 10 ordinates, start 7 and dimension 2
       // give (10-7+1)/2 = 2. When the next subelement is a NURBS block, the +1 is dropped.
       if ( l == numSegments )
        numSegCoords = (ordinatesArray.length - elemInfo[3 * i ] +1) / spatialDim;
       else if ( !(l == numSegments) && (elemInfo[3 * (i + 1) + 2] == 3))
           numSegCoords = (elemInfo[3 * i + 3] - elemInfo[3 * i ]) / spatialDim;
       else
            numSegCoords = ((elemInfo[3 * i + 3]) - elemInfo[3 * i ]) / spatialDim  + 1;

       // Each subelement becomes its own curveMember holding one Curve with one segment. The
       // 1-based triplet offset is converted to the zero-based index that outputCoordinates
       // expects.
       if( elemInfo[3 * i + 2] == 1 )
       {
        gmlBuf.append( "<gml:LineStringSegment>");
        gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
        outputCoordinates( spatialDim, numSegCoords, ordinatesArray, (elemInfo[3 * i ] -1 ), gmlBuf );
        gmlBuf.append( GML_COORD_CLOSE );
        gmlBuf.append( "</gml:LineStringSegment>");
       }
       else if( elemInfo[3 * i + 2] == 2 )
       {
        gmlBuf.append( "<gml:Arc>");
        gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
        outputCoordinates( spatialDim, numSegCoords, ordinatesArray, (elemInfo[3 * i ] -1 ), gmlBuf );
        gmlBuf.append( GML_COORD_CLOSE );
        gmlBuf.append( "</gml:Arc>");
       }
       else if( elemInfo[3 * i + 2] == 3 )
       {
        gmlBuf.append("<gml:BSplineType>");
        //the control points are in one long ordinate stream. So we need to use offset
        outputNURBSCurve( spatialDim, ordinatesArray, elemInfo[3 * i ] -1, gmlBuf );
        gmlBuf.append("</gml:BSplineType>");
       }
       gmlBuf.append( "</gml:segments>" + "</gml:Curve>" + "</gml:curveMember>");
      }
      // This closing tag is written at every level, while the opening tag is appended only at
      // nonzero levels, because at level 0 the root tag opened it.
      gmlBuf.append( "</gml:CompositeCurve>");
    }
    else if( ( gtype ==  3 ) && (elemInfo[1] % 1000 == 3)  )
    {
      // Simple polygon. The first triplet is the exterior ring. Every later triplet must be an
      // interior ring with etype 2003 or 2005; anything else throws DataException.
      if ( level != 0 )
        gmlBuf.append( "<gml:Polygon" + getNextGMLID() + ">");
      gmlBuf.append( GML_OUTER_BOUNDARY_OPEN );
      // Exterior point count. With one ring it runs to the array end: 10 ordinates at dimension 2
      // give (10-1+1)/2 = 5. Otherwise it stops before the second ring's start: a second offset of
      // 11 gives (11-1)/2 = 5. No shared vertex is added between rings.
      int numCoordsExRing =0;
      //we have exterior ring
      if (3 >= elemInfo.length)
        //the exterior is the whole set of elemInfo (it has only one ring).
        numCoordsExRing = ( ordinatesArray.length - elemInfo[0] +1) /spatialDim;
      else
        numCoordsExRing = (elemInfo[3] - elemInfo[0]) / spatialDim;

      int offSet = 0;
      // Interpretation 1 is a plain ring and 3 a rectangle stored as two corners that is expanded
      // counterclockwise. Both are written as a LinearRing.
      if ((elemInfo[2] == 1) || (elemInfo[2] == 3))
      {
        gmlBuf.append( GML_LINEAR_RING_OPEN + coordOpen);
        if (elemInfo[2] == 3)
            CCWOutputRectangle(spatialDim, ordinatesArray, offSet, gmlBuf);
        else
          outputCoordinates( spatialDim, numCoordsExRing, ordinatesArray, offSet, gmlBuf );
        gmlBuf.append( GML_COORD_CLOSE  );
        gmlBuf.append( GML_LINEAR_RING_CLOSE );
      }
      else if (elemInfo[2] == 4)
      {
        // Interpretation 4 is a circle. Its stored points are written as they are inside a
        // gml:Circle element.
        gmlBuf.append( "<gml:Circle>" + coordOpen);
        outputCoordinates( spatialDim, numCoordsExRing, ordinatesArray, offSet, gmlBuf );
        gmlBuf.append( GML_COORD_CLOSE  );
        gmlBuf.append( "</gml:Circle>" );
      }
      else
      {
        // Any other exterior interpretation stops the conversion with DataException.
        throw new DataException("54539");
      }

      gmlBuf.append( GML_OUTER_BOUNDARY_CLOSE );

      // h is the 1-based triplet number, and interior rings start at the second triplet. The 2005
      // case below moves h itself.
      for ( h = 2; h <= numElements; h++ )
      {
        int startElem = h;
        gmlBuf.append( GML_INNER_BOUNDARY_OPEN );
        //get number of coordinates in this ring
        int shellNumCoords = 0;
        // Counted like the exterior ring: the last ring runs to the array end, and the others stop
        // before the next triplet's offset. For example, ring offsets 11 and 21 at dimension 2
        // give 5 points.
        if (h == numElements) //if its the last interior ring
            shellNumCoords = (ordinatesArray.length - elemInfo[3 * (h - 1) ] + 1) /spatialDim;
        else
            shellNumCoords = (elemInfo[3 * h ] - elemInfo[3 * (h - 1) ]) / spatialDim;

        //the ring s start at 0, but offset is at 1
        offSet = elemInfo[3 * (startElem - 1) ] - 1;
        // Only an exact etype of 2003 with interpretation 1 or 3 gives a LinearRing. Interior
        // rectangles are expanded clockwise, the opposite of the exterior rectangle.
        if ( (elemInfo[3 * (h - 1) + 1] == 2003) &&
             ( (elemInfo[3 * (h - 1) + 2] == 1) ||
               (elemInfo[3 * (h - 1) + 2] == 3) )
           )
        {
          gmlBuf.append(  GML_LINEAR_RING_OPEN + coordOpen );
          if (elemInfo[3 * (h - 1) + 2] == 3)
            CWOutputRectangle(spatialDim, ordinatesArray, offSet, gmlBuf);
          else
            outputCoordinates( spatialDim, shellNumCoords, ordinatesArray, offSet, gmlBuf );
          gmlBuf.append( GML_COORD_CLOSE );
          gmlBuf.append( GML_LINEAR_RING_CLOSE);
        }
        else if ((elemInfo[3 * (h - 1) + 1] == 2003) &&
                 (elemInfo[3 * (h - 1) + 2] == 4))
        {
          gmlBuf.append( "<gml:Circle>" + coordOpen );
          outputCoordinates( spatialDim, shellNumCoords, ordinatesArray, offSet, gmlBuf );
          gmlBuf.append( GML_COORD_CLOSE + "</gml:Circle>" );
        }
        else if (elemInfo[3 * (h - 1) + 1] == 2005)
        {
          // In a compound interior ring (2005) the interpretation is the subelement count, and the
          // subelements follow it. h is reused here and is moved past them by the inner loop.
          gmlBuf.append( "<gml:Ring>");
          int q = 0;
          int numSegments = 0;
          int interiorStartElem = h + 1;
          int interiorNumCoords = 0;
          // Subelement count of this compound ring; its subelements are the triplets that directly
          // follow it.
          numSegments = elemInfo[3 * (h - 1) + 2 ];

          for(q = 1, h = interiorStartElem; q<=numSegments;q++, h++)
          {
            gmlBuf.append( "<gml:curveMember>" + "<gml:Curve" + getNextGMLID() + ">" + "<gml:segments>" );
            // Point count per subelement. The last triplet runs to the array end. A subelement
            // followed by a new ring (etype 2003 or 2005) ends before that ring's offset.
            // Otherwise it shares its end vertex with the next subelement, hence the +1.
            if ((3 * (h - 1)) + 3 >= elemInfo.length)
            {
              interiorNumCoords = (ordinatesArray.length -
                   elemInfo[3 * (h - 1) ] + 1) / spatialDim;
            }
            else if ((elemInfo[(3 * (h - 1)) + 4] == 2003) ||
                     (elemInfo[(3 * (h - 1)) + 4] == 2005) )
            {
              interiorNumCoords = (elemInfo[(3 * (h - 1)) + 3] -  elemInfo[3 * (h  - 1) ] ) / spatialDim;
            }
            else
            {
              interiorNumCoords = (elemInfo[(3 * (h - 1)) + 3] -  elemInfo[3 * (h  - 1) ] ) / spatialDim + 1;
            }
            // Only interpretations 1 and 2 write a segment; any other interpretation leaves the
            // segments element empty.
            if ( elemInfo[3 * (h - 1) + 2] == 1 )
            {
              gmlBuf.append( "<gml:LineStringSegment><gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
              outputCoordinates( spatialDim, interiorNumCoords, ordinatesArray, (elemInfo[3 * (h - 1) ] -1 ), gmlBuf );
              gmlBuf.append( "</gml:posList></gml:LineStringSegment>");
            }
            else if( elemInfo[3 * (h - 1) + 2] == 2 )
            {
              gmlBuf.append( "<gml:Arc>");
              gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
              outputCoordinates( spatialDim, interiorNumCoords, ordinatesArray, (elemInfo[3 * (h - 1) ] -1 ), gmlBuf );
              gmlBuf.append( "</gml:posList></gml:Arc>");
            }
            gmlBuf.append( "</gml:segments>" + "</gml:Curve>" + "</gml:curveMember>");
          }
          // h is now the ring after this one; step back so that the outer h++ lands on it.
          h--;
          gmlBuf.append( "</gml:Ring>");
        }
        else
        {
          throw new DataException("54539");
        }
        gmlBuf.append( GML_INNER_BOUNDARY_CLOSE );
      }
      gmlBuf.append( "</gml:" + gName + ">" );
    }

    //do compound polygon
    else if( (gtype ==  3) && (elemInfo[1] % 1000 == 5) )
    {

      // Compound exterior: the header's interpretation counts the subelements, and they are
      // written as curveMembers of one gml:Ring. Here h is a 0-based triplet index (triplet h
      // starts at elemInfo[3*h]), so h = 1 is the first subelement after the header.
      if ( level != 0 )
        gmlBuf.append( "<gml:Polygon" + getNextGMLID() + ">");
      int q = 0;
      int numSegments = 0;
      int startElem = 1;
      int numElemCoords = 0;
      numSegments = elemInfo[2];

      gmlBuf.append( "<gml:exterior>" + "<gml:Ring>");

      for(q = 1, h = startElem; q<=numSegments;q++, h++)
      {
       gmlBuf.append( "<gml:curveMember>" + "<gml:Curve" + getNextGMLID() + ">" + "<gml:segments>" );
       // Uses the same per-subelement counting as the compound interior ring above; the next
       // triplet's etype sits at 3*h+4.
       if (3 * h + 3 >= elemInfo.length)
       {
          numElemCoords = (ordinatesArray.length -
                elemInfo[3 * h ] + 1) / spatialDim;
       }
       else if ((elemInfo[3 * h + 4] == 2003) ||
                     (elemInfo[3 * h + 4] == 2005) )
       {
          numElemCoords = (elemInfo[3 * h + 3] -  elemInfo[3 * h ] ) / spatialDim  ;
       }
       else
       {
          numElemCoords = (elemInfo[3 * h + 3] -  elemInfo[3 * h ] ) / spatialDim + 1 ;
       }
       if( elemInfo[3 * h + 2] == 1 )
       {
        gmlBuf.append( "<gml:LineStringSegment><gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
        outputCoordinates( spatialDim, numElemCoords, ordinatesArray, (elemInfo[3 * h ] -1 ), gmlBuf );
        gmlBuf.append( "</gml:posList></gml:LineStringSegment>");
       }
       else if( elemInfo[3 * h + 2] == 2 )
       {
        gmlBuf.append( "<gml:Arc>");
        gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
        outputCoordinates( spatialDim, numElemCoords, ordinatesArray, (elemInfo[3 * h ] -1 ), gmlBuf );
        gmlBuf.append( "</gml:posList></gml:Arc>");
       }
       gmlBuf.append( "</gml:segments>" + "</gml:Curve>" + "</gml:curveMember>");
      }
      gmlBuf.append( "</gml:Ring>" + "</gml:exterior>" );
      // After the exterior loop, h points at the first triplet past the exterior's subelements.
      // Each pass consumes one interior ring: a 2005 ring moves h past all its subelements, and a
      // 2003 ring moves it by one.
      while (3 * h < elemInfo.length)
      {
        gmlBuf.append( GML_INNER_BOUNDARY_OPEN );

        if (elemInfo[3 * h + 1] == 2005)
        {
          gmlBuf.append( "<gml:Ring>");
          // h is moved to the first subelement of this ring. The for loop leaves it on the triplet
          // after the last subelement, which is where the while test resumes.
          numSegments = elemInfo[3 * h + 2];
          startElem = h + 1;
          for(q = 1, h = startElem; q<=numSegments;q++, h++)
          {

           gmlBuf.append( "<gml:curveMember>" + "<gml:Curve" + getNextGMLID() + ">" + "<gml:segments>" );
           if (3 * h + 3 >= elemInfo.length)
           {
              numElemCoords = (ordinatesArray.length -
                    elemInfo[3 * h ] + 1) / spatialDim;
           }
           else if ((elemInfo[3 * h + 4] == 2003) ||
                         (elemInfo[3 * h + 4] == 2005) )
           {
              numElemCoords = (elemInfo[3 * h + 3] -  elemInfo[3 * h ] ) / spatialDim  ;
           }
           else
           {
              numElemCoords = (elemInfo[3 * h + 3] -  elemInfo[3 * h ] ) / spatialDim + 1 ;
           }
           if( elemInfo[3 * h + 2] == 1 )
           {
            gmlBuf.append( "<gml:LineStringSegment><gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
            outputCoordinates( spatialDim, numElemCoords, ordinatesArray, (elemInfo[3 * h ] -1 ), gmlBuf );
            gmlBuf.append( "</gml:posList></gml:LineStringSegment>");
           }
           else if( elemInfo[3 * h + 2] == 2 )
           {
            gmlBuf.append( "<gml:Arc>");
            gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
            outputCoordinates( spatialDim, numElemCoords, ordinatesArray, (elemInfo[3 * h ] -1 ), gmlBuf );
            gmlBuf.append( "</gml:posList></gml:Arc>");
           }
           gmlBuf.append( "</gml:segments>" + "</gml:Curve>" + "</gml:curveMember>");
          }
          gmlBuf.append( "</gml:Ring>" );
        }
        else if (elemInfo[3 * h + 1] == 2003)
        {
          // For interpretation 1, the point count runs to the next triplet's offset, or to the
          // array end for the last triplet, without a shared-vertex +1.
          if (elemInfo[3 * h + 2] == 1)
          {
            gmlBuf.append( GML_LINEAR_RING_OPEN + coordOpen );
            if (3 * h + 3 >= elemInfo.length)
            {
              numElemCoords = (ordinatesArray.length -
                    elemInfo[3 * h ] + 1) / spatialDim;
            }
            else
            {
              numElemCoords = (elemInfo[3 * h + 3] -  elemInfo[3 * h ] ) / spatialDim ;
            }
            outputCoordinates( spatialDim, numElemCoords, ordinatesArray, (elemInfo[3 * h ] -1 ), gmlBuf );
            gmlBuf.append( GML_COORD_CLOSE + GML_LINEAR_RING_CLOSE );
          }
          else if (elemInfo[3 * h + 2] == 3)
          {
            gmlBuf.append( GML_LINEAR_RING_OPEN + coordOpen  );
            // The rectangle's own 1-based offset is converted to a zero-based index, and the
            // rectangle is expanded clockwise as an interior ring.
            CWOutputRectangle(spatialDim, ordinatesArray, (elemInfo[3 * h ]) - 1, gmlBuf);
            gmlBuf.append( GML_COORD_CLOSE  + GML_LINEAR_RING_CLOSE  );
          }
          else if (elemInfo[3 * h + 2] == 4)
          {
            gmlBuf.append( "<gml:Circle>" + coordOpen  );
            if (3 * h + 3 >= elemInfo.length)
            {
              numElemCoords = (ordinatesArray.length -
                    elemInfo[3 * h ] + 1) / spatialDim;
            }
            else
            {
              numElemCoords = (elemInfo[3 * h + 3] -  elemInfo[3 * h ] ) / spatialDim ;
            }
            outputCoordinates( spatialDim, numElemCoords, ordinatesArray, (elemInfo[3 * h ] -1 ), gmlBuf );
            gmlBuf.append( GML_COORD_CLOSE  + "</gml:Circle>" );
          }
          else
          {
            throw new DataException("54539");
          }
          // Advances past this single-triplet ring; without it the while loop would revisit the
          // same triplet forever.
          h++;
        }
        else
        {
          throw new DataException("54539");
        }

      gmlBuf.append( GML_INNER_BOUNDARY_CLOSE );
      }
      gmlBuf.append( "</gml:Polygon>" );
    }
    else if( (gtype ==  3) && (elemInfo[1] % 1000 == 6) )
    {
      // Composite surface: the arrays are copied into a J3D_Geometry so that ElementExtractor can
      // split it into member polygons. Each member is written as a surfaceMember by a recursive
      // call.
      int[] eleminfo = new int[1];

      int k = 0;
      int []elemInfo1 = new int[geom.getElemInfo().length];
      double []ordinates1 = new double[geom.getOrdinatesArray().length];

      for( k=0; k<geom.getOrdinatesArray().length; k++ )
      {
       ordinates1[k] = (double)geom.getOrdinatesArray()[k];
      }
      for( k=0; k<geom.getElemInfo().length; k++ )
      {
       elemInfo1[k] = (int)geom.getElemInfo()[k];
      }
      // The copy is built with type 3 and SRID 0; the SRID appears only on the root tag written
      // above.
      J3D_Geometry solid = new J3D_Geometry(3,0,elemInfo1,ordinates1);
      J3D_Geometry solid1;
      if (level != 0)
         gmlBuf.append( "<gml:CompositeSurface" + getNextGMLID() + ">");
      ArrayList list = new ArrayList();
      ElementExtractor elem = new ElementExtractor(solid);
      // status is a one-element array that nextElement writes back, so it is reset to 0 before
      // extraction starts.
      status = eleminfo ;
      status[0] = 0 ;

      // All members are collected first and written afterwards, so extraction finishes before any
      // member text is appended.
      while ((solid1 = elem.nextElement( status )) != null )
      {
        list.add(solid1 );
      }
      for( k=0; k<list.size(); k++ )
      {
       gmlBuf.append( "<gml:surfaceMember>" );
       solid1 = ( J3D_Geometry ) list.get(k);

       int []elemInfo2 = new int[solid1.getElemInfo().length];
       double []ordinates2 = new double[solid1.getOrdinatesArray().length];
       for( int n=0; n<solid1.getOrdinatesArray().length; n++ )
       {
        ordinates2[n] = solid1.getOrdinatesArray()[n];
       }
       for( int n=0; n<solid1.getElemInfo().length; n++ )
       {
        elemInfo2[n] = solid1.getElemInfo()[n];
       }
       // Each member is rebuilt as a three-dimensional polygon (gtype 3003) with SRID 0 and new
       // copies of its arrays.
       JGeometry geom1 = new JGeometry(3003,0,elemInfo2,ordinates2);
       //traverse this again
       level++;
       // level is raised before each call and never lowered, so every member sits at a nonzero
       // level and opens its own Polygon tag without srsName. The recursion goes through the
       // four-argument toGML, so members use the static _conn, not con.
       toGML(level, geom1, gmlBuf, format);
       gmlBuf.append( "</gml:surfaceMember>" );
      }
      gmlBuf.append( "</gml:CompositeSurface>" );
    }
    //do a multi geometry
    else if ( gtype ==  4 )
    {
      // 2D collections are split by the database. sdo_util.getnumelem returns the element count,
      // and sdo_util.extract returns each element by its 1-based number, so this path needs a live
      // connection.
      if ( spatialDim == 2)
      {
            int pCnt = 0;
            int elemNo = 1;
            CallableStatement cstmt = null;

            try {
              // The statement is closed on success, and also on failure before the SQLException is
              // rethrown.
              cstmt = con.prepareCall( "{ ? = call mdsys.sdo_util.getnumelem(?)}" ) ;
              cstmt.registerOutParameter( 1, Types.INTEGER ) ;
              Struct structIn = JGeometry.store(con, geom);
              cstmt.setObject( 2, structIn );
              cstmt.execute() ;
              pCnt = ((int) cstmt.getInt( 1 )) ;
              cstmt.close();
            }
            catch (SQLException e)
            {
                if (cstmt != null) cstmt.close();
                throw e;
            }
            cstmt = null;
            ArrayList gl = new ArrayList();
            int srid_number = geom.getSRID();
            geom.setSRID(0); //need to set srid to 0 so the extracted elements don't have it
            // One database round trip per element. The geometry is stored to a new Struct for
            // every call, and each statement is closed before the next one is prepared.
            while( elemNo <= pCnt )
            {
            try
             {
                 cstmt = con.prepareCall( "{ ? = call mdsys.sdo_util.extract(?,?)}" ) ;
                 cstmt.registerOutParameter( 1, Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
                 Struct structIn = JGeometry.store(con, geom);
                 cstmt.setObject( 2, structIn);
                 cstmt.setInt(3, elemNo);
                cstmt.execute() ;
                //get the result and typecast to a struct
                 Struct sdo = (Struct)cstmt.getObject(1);
                 JGeometry rgeom = JGeometry.loadJS(sdo);
                 //need to set srid to whatever it was
                 rgeom.setSRID(srid_number);
                 gl.add( rgeom );
                 cstmt.close();
                 elemNo++;
             }
               catch (SQLException e)
               {
                 if (cstmt != null) cstmt.close();
                 throw e;
               }

            }
            //return srid to whatever it was. Otherwise this modifies the source geom
            geom.setSRID(srid_number);


            // Members are converted at level 0, so each geometryMember gets its own root tag with
            // srsName and xmlns:gml. Their gml:id values continue from this converter's counter.
            for (j = 0; j < gl.size(); j++) {
              JGeometry geom1 = (JGeometry)gl.get(j);
              gmlBuf.append( "<gml:geometryMember>" );

              toGML( 0, geom1, gmlBuf, format );

              gmlBuf.append( "</gml:geometryMember>" );
            }
            gmlBuf.append( "</gml:" + gName + ">" );
      }
      else
      {

         // Non-2D collections are split in memory: the copied arrays are wrapped as a J3D_Geometry
         // of type 4 and passed through ElementExtractor.
         int[] eleminfo = new int[1];
         int k = 0;
         int []elemInfo1 = new int[geom.getElemInfo().length];
         double []ordinates1 = new double[geom.getOrdinatesArray().length];
         J3D_Geometry solid,solid1,solid3;

         for( k=0; k<geom.getOrdinatesArray().length; k++ )
         {
          ordinates1[k] = (double)geom.getOrdinatesArray()[k];
         }
         for( k=0; k<geom.getElemInfo().length; k++ )
         {
          elemInfo1[k] = (int)geom.getElemInfo()[k];
         }

         solid = new J3D_Geometry(4,0,elemInfo1,ordinates1);

         ArrayList list = new ArrayList();
         ElementExtractor elem = new ElementExtractor(solid);
         status = eleminfo ;
         status[0] = 0 ;

         while ((solid3 = elem.nextElement( status )) != null )
         {
          // Elements returned with status 2 are skipped; only elements returned with other status
          // values become members.
          if ( status[0] == 2) continue;
          list.add(solid3 );
         }
         for( k=0; k<list.size(); k++ )
         {
          gmlBuf.append( "<gml:geometryMember>" );
          solid1 = ( J3D_Geometry ) list.get(k);

          int []elemInfo2 = new int[solid1.getElemInfo().length];
          double []ordinates2 = new double[solid1.getOrdinatesArray().length];
          for( int n=0; n<solid1.getOrdinatesArray().length; n++ )
          {
             ordinates2[n] = solid1.getOrdinatesArray()[n];
          }
          for( int n=0; n<solid1.getElemInfo().length; n++ )
          {
             elemInfo2[n] = solid1.getElemInfo()[n];
          }
          // The member gtype is rebuilt as 3000 plus the extracted element's type, with SRID 0,
          // and the member is converted at level 0, like the 2D path.
          JGeometry geom1 = new JGeometry(3000 + solid1.getType(),0,elemInfo2,ordinates2);
          //traverse this again
          toGML( 0, geom1, gmlBuf, format );

          gmlBuf.append( "</gml:geometryMember>" );
       }
         gmlBuf.append( "</gml:MultiGeometry>" );
       }


    }
    //do a multi point
    else if ( gtype == 5 )
    {
      // Point count: a single point-cluster triplet gives its interpretation, and several triplets
      // give one point each. Otherwise the count derived from the ordinates above stands.
      if (numElements == 1 && elemInfo[2] > 1)
          numCoords = elemInfo[2];
      else if (numElements > 1)
          numCoords = numElements;

      int offSet = 0;

      for(j=1;j<=numCoords;j++)
      {
          // Point j's ordinates start at spatialDim*(j-1); for example, point 3 in 2D starts at 4.
          offSet = spatialDim * (j - 1);
          // A point is written when elemInfo is shorter than offSet + 2, or when the entry at
          // offSet + 2 is nonzero. Each written point gets its own pointMember and Point, with a
          // gml:id under 3.2.1.
          if (elemInfo.length < offSet + 2
              || elemInfo[offSet + 2] != 0)
          {
              gmlBuf.append( GML_POINT_MEMBER_OPEN + "<gml:Point" + getNextGMLID() + ">" + pointOpen);
              outputCoordinates( spatialDim, 1, ordinatesArray, offSet, gmlBuf );
              gmlBuf.append( GML_POS_CLOSE + "</gml:Point>" + GML_POINT_MEMBER_CLOSE );
          }
      }
      gmlBuf.append( "</gml:" + gName + ">" );
    }
    //do a multi linestring
    else if ( ( gtype ==  6 ) )
    {
      // Same database split as the 2D multi geometry. Here members are converted at rising nonzero
      // levels, so they carry no srsName and open their own Curve or CompositeCurve tag.
      if ( spatialDim == 2)
      {

            int pCnt = 0;
            int elemNo = 1;
            int m = 0;
            CallableStatement cstmt = null;

            try {
              cstmt = con.prepareCall( "{ ? = call mdsys.sdo_util.getnumelem(?)}" ) ;
              cstmt.registerOutParameter( 1, Types.INTEGER ) ;
              Struct structIn = JGeometry.store(con, geom);
              cstmt.setObject( 2, structIn );
              cstmt.execute() ;
              pCnt = ((int) cstmt.getInt( 1 )) ;
              cstmt.close();
            }
            catch (SQLException e)
            {
                if (cstmt != null) cstmt.close();
                throw e;
            }
            cstmt = null;
            ArrayList gl = new ArrayList();
            int srid_number = geom.getSRID();
            geom.setSRID(0); //need to set srid to 0 so the extracted elements don't have it
            while( elemNo <= pCnt )
            {
            try
              {
                 cstmt = con.prepareCall( "{ ? = call mdsys.sdo_util.extract(?,?)}" ) ;
                 cstmt.registerOutParameter( 1, Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
                 Struct structIn = JGeometry.store(con, geom);
                 cstmt.setObject( 2, structIn);
                 cstmt.setInt(3, elemNo);
                 cstmt.execute() ;
                  //get the result and typecast to a struct
                 Struct sdo = (Struct)cstmt.getObject(1);
                 JGeometry rgeom = JGeometry.loadJS(sdo);
                 //need to set srid to whatever it was
                 rgeom.setSRID(srid_number);
                 gl.add( rgeom );
                 cstmt.close();
                 elemNo++;
              }
                catch (SQLException e)
                {
                 if (cstmt != null) cstmt.close();
                 throw e;
                }

            }
            //return srid to whatever it was. Otherwise this modifies the source geom
            geom.setSRID(srid_number);
            for (m = 0; m < gl.size(); m++)
            {
              gmlBuf.append( "<gml:curveMember>" );
              JGeometry geom1 = (JGeometry)gl.get(m);
              //traverse the elements and isolate each one
              level++;
              toGML( level, geom1, gmlBuf, format );

              gmlBuf.append( "</gml:curveMember>"  );
            }
            gmlBuf.append( "</gml:" + gName + ">" );


      }
      else
      {

         // 3D multi curves use the in-memory extractor with type 6. Status 2 elements are skipped,
         // and members are rebuilt with a 3000-based gtype and converted at nonzero levels.
         int[] eleminfo = new int[1];
         int k = 0;
         int []elemInfo1 = new int[geom.getElemInfo().length];
         double []ordinates1 = new double[geom.getOrdinatesArray().length];
         J3D_Geometry solid,solid1,solid3;

         for( k=0; k<geom.getOrdinatesArray().length; k++ )
         {
          ordinates1[k] = (double)geom.getOrdinatesArray()[k];
         }
         for( k=0; k<geom.getElemInfo().length; k++ )
         {
          elemInfo1[k] = (int)geom.getElemInfo()[k];
         }

         solid = new J3D_Geometry(6,0,elemInfo1,ordinates1);

         ArrayList list = new ArrayList();
         ElementExtractor elem = new ElementExtractor(solid);
         status = eleminfo ;
         status[0] = 0 ;

         while ((solid3 = elem.nextElement( status )) != null )
         {
          if ( status[0] == 2) continue;
          list.add(solid3 );
         }
         for( k=0; k<list.size(); k++ )
         {
          gmlBuf.append( "<gml:curveMember>" );
          solid1 = ( J3D_Geometry ) list.get(k);

          int []elemInfo2 = new int[solid1.getElemInfo().length];
          double []ordinates2 = new double[solid1.getOrdinatesArray().length];
          for( int n=0; n<solid1.getOrdinatesArray().length; n++ )
          {
             ordinates2[n] = solid1.getOrdinatesArray()[n];
          }
          for( int n=0; n<solid1.getElemInfo().length; n++ )
          {
             elemInfo2[n] = solid1.getElemInfo()[n];
          }
          JGeometry geom1 = new JGeometry(3000 + solid1.getType(),0,elemInfo2,ordinates2);
          //traverse this again
          level++;
          toGML(level, geom1, gmlBuf, format);

          gmlBuf.append( "</gml:curveMember>" );
         }
        gmlBuf.append( "</gml:MultiCurve>" );

       }
    }
    //do a multi surface
    else if ( gtype ==  7 )
    {
      // Same database split as the other 2D collections. Each extracted polygon is adjusted below
      // and converted at a nonzero level.
      if ( spatialDim == 2)
      {

            int pCnt = 0;
            int elemNo = 1;
            int k = 0;
            CallableStatement cstmt = null;

            try {
              cstmt = con.prepareCall( "{ ? = call mdsys.sdo_util.getnumelem(?)}" ) ;
              cstmt.registerOutParameter( 1, Types.INTEGER ) ;
              Struct structIn = JGeometry.store(con, geom);
              cstmt.setObject( 2, structIn );
              cstmt.execute() ;
              pCnt = ((int) cstmt.getInt( 1 )) ;
              cstmt.close();
            }
            catch (SQLException e)
            {
                if (cstmt != null) cstmt.close();
                throw e;
            }
            cstmt = null;
            ArrayList gl = new ArrayList();
            int srid_number = geom.getSRID();
            geom.setSRID(0); //need to set srid to 0 so that the elements extracted don't have it
            while( elemNo <= pCnt )
            {
            try
              {
                 cstmt = con.prepareCall( "{ ? = call mdsys.sdo_util.extract(?,?)}" ) ;
                 cstmt.registerOutParameter( 1, Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
                 Struct sdo = JGeometry.store(con,geom);
                 cstmt.setObject( 2, sdo);
                 cstmt.setInt(3, elemNo);
                cstmt.execute() ;
                  //get the result and typecast to a struct
                 Struct sdo1 = (Struct)cstmt.getObject(1);
                 JGeometry geom1 =  JGeometry.loadJS(sdo1);
                  //need to set srid to whatever it was
                 geom1.setSRID(srid_number);
                 gl.add( geom1 );
                 cstmt.close();
                 elemNo++;
              }
                catch (SQLException e)
                {
                 if (cstmt != null) cstmt.close();
                 throw e;
                }

            }
            //return srid to whatever it was. Otherwise this modifies the source geom
            geom.setSRID(srid_number);
            for (k = 0; k < gl.size(); k++)
            {
              JGeometry g1 = (JGeometry)gl.get(k);
              gmlBuf.append( "<gml:surfaceMember>" );
              // level is raised before conversion, so the member polygon opens its own Polygon tag
              // without srsName.
              level++;
              //check for 1003 elements to see if they need to be 2003
              for (h = 1; h < g1.getElemInfo().length / 3; h++)
              {
                // Triplets after the first that the extract call returns with etype 1003 are
                // relabeled 2003. The polygon branch accepts only 2003 or 2005 for later rings and
                // throws DataException otherwise.
                if (g1.getElemInfo()[3 * h + 1] == 1003)
                  g1.getElemInfo()[3 * h + 1] = 2003;
              }
              //traverse the elements and isolate each one
              toGML( level, g1, gmlBuf, format );

              gmlBuf.append( "</gml:surfaceMember>" );
            }
            gmlBuf.append( "</gml:" + gName + ">" );


      }
      else
      {

         int[] eleminfo = new int[1];
         int k = 0;
         int []elemInfo1 = new int[geom.getElemInfo().length];
         double []ordinates1 = new double[geom.getOrdinatesArray().length];
         J3D_Geometry solid,solid1,solid3;

         for( k=0; k<geom.getOrdinatesArray().length; k++ )
         {
          ordinates1[k] = (double)geom.getOrdinatesArray()[k];
         }
         for( k=0; k<geom.getElemInfo().length; k++ )
         {
          elemInfo1[k] = (int)geom.getElemInfo()[k];
         }

         solid = new J3D_Geometry(7,0,elemInfo1,ordinates1);

         // Unlike the 2D path, this path opens a MultiSurface tag itself when nested.
         if( level != 0 )
            gmlBuf.append("<gml:MultiSurface" + getNextGMLID() + ">");
         ArrayList list = new ArrayList();
         ElementExtractor elem = new ElementExtractor(solid);
         status = eleminfo ;
         status[0] = 0 ;

         while ((solid3 = elem.nextElement( status )) != null )
         {
            if ( status[0] == 2) continue;
            list.add(solid3 );
         }
         for( k=0; k<list.size(); k++ )
         {
            gmlBuf.append( "<gml:surfaceMember>" );
            solid1 = ( J3D_Geometry ) list.get(k);

            int []elemInfo2 = new int[solid1.getElemInfo().length];
            double []ordinates2 = new double[solid1.getOrdinatesArray().length];
            for( int n=0; n<solid1.getOrdinatesArray().length; n++ )
            {
               ordinates2[n] = solid1.getOrdinatesArray()[n];
            }
            for( int n=0; n<solid1.getElemInfo().length; n++ )
            {
               elemInfo2[n] = solid1.getElemInfo()[n];
            }
            JGeometry geom1 = new JGeometry(3000 + solid1.getType(),0,elemInfo2,ordinates2);
            //traverse this again
            level++;
            toGML(level, geom1, gmlBuf, format);

            gmlBuf.append( "</gml:surfaceMember>" );
         }
         gmlBuf.append( "</gml:MultiSurface>" );

       }

    }
    //do a solid
   else if (gtype == 8 && elemInfo[1] % 1000 == 7)
   {
      // Simple solid (etype ending in 7). The geometry is split in three extractor passes: the
      // body, then its shells, then the faces of the outer shell. It is written as one exterior
      // CompositeSurface plus one interior CompositeSurface per inner shell.
      int [] eleminfo = new int[1];
      int k = 0;
      ArrayList body = new ArrayList();
      int []elemInfo1 = new int[geom.getElemInfo().length];
      double []ordinates1 = new double[geom.getOrdinatesArray().length];
      J3D_Geometry solid;

      for( k=0; k<geom.getOrdinatesArray().length; k++ )
      {
       ordinates1[k] = (double)geom.getOrdinatesArray()[k];
      }
      for( k=0; k<geom.getElemInfo().length; k++ )
      {
       elemInfo1[k] = (int)geom.getElemInfo()[k];
      }

      solid = new J3D_Geometry(8,0,elemInfo1,ordinates1);

      if ( level != 0 )
         gmlBuf.append( "<gml:Solid" + getNextGMLID() + ">");
      // First pass: elements returned with status 2 are skipped, and the first remaining element,
      // read below, is used as the body.
      ElementExtractor elem =   new ElementExtractor(solid,0,2,3);
      status = eleminfo ;
      status[0] = 0 ;
      J3D_Geometry solid3,solid1,solid4;
      J3D_Geometry shell;

      while ((shell = elem.nextElement( status )) != null)
      {
            if ( status[0] == 2) continue;
            body.add(shell );
      }
      shell = ( J3D_Geometry ) body.get(0);
      ArrayList out_shell = new ArrayList();
      ArrayList in_shell = new ArrayList();
      // Second pass over the body: elements returned with status 2 go to in_shell, and all others
      // go to out_shell. Only the first outer shell is written.
      ElementExtractor elem2 =   new ElementExtractor(shell,0,1,3);
      status = eleminfo ;
      status[0] = 0 ;
      while ((solid3 = elem2.nextElement( status )) != null)
      {
         if ( status[0] == 2)
         {
            in_shell.add(solid3);
         }
         else
         {
            out_shell.add(solid3 );
         }
      }

      solid4 = ( J3D_Geometry ) out_shell.get(0);

      ArrayList out_shell2 = new ArrayList();
      // Third pass: the faces of the outer shell, again skipping elements returned with status 2.
      ElementExtractor elem3 =   new ElementExtractor(solid4,0,0,3);
      status = eleminfo ;
      status[0] = 0 ;
      while ((solid3 = elem3.nextElement( status )) != null)
      {
         if ( status[0] == 2) continue;
         out_shell2.add(solid3 );
     }
      //start off the exterior
      gmlBuf.append( GML_OUTER_BOUNDARY_OPEN+"<gml:CompositeSurface" + getNextGMLID() + ">" );
      for (k = 0; k < out_shell2.size(); k++)
      {
        solid1 = ( J3D_Geometry ) out_shell2.get(k);
        gmlBuf.append( "<gml:surfaceMember>" + "<gml:Polygon" + getNextGMLID() + ">" + "<gml:exterior>" + "<gml:LinearRing>" );
        gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
        // Faces are always written with three ordinates per point, whatever the inferred
        // dimension. Each face becomes a Polygon with only an exterior LinearRing.
        outputCoordinates( 3, solid1.getOrdinatesArray().length / 3, solid1.getOrdinatesArray(), 0, gmlBuf );
        gmlBuf.append( GML_COORD_CLOSE );
        gmlBuf.append( GML_LINEAR_RING_CLOSE + GML_OUTER_BOUNDARY_CLOSE + "</gml:Polygon>" + "</gml:surfaceMember>" );
      }
      gmlBuf.append( "</gml:CompositeSurface>" + GML_OUTER_BOUNDARY_CLOSE);

      //loop through the interior surfaces
      for( k=0; k<in_shell.size(); k++ )
      {
         gmlBuf.append( GML_INNER_BOUNDARY_OPEN + "<gml:CompositeSurface" + getNextGMLID() + ">"  );

         solid1 = ( J3D_Geometry ) in_shell.get(k);
         //get the polygons
         ElementExtractor elemInt =   new ElementExtractor(solid1,0,0,3);
         ArrayList in_shell3 = new ArrayList();

         status = eleminfo ;
         status[0] = 0 ;
         // For inner shells the filter is reversed: only faces returned with status 2 are kept.
         while ((solid3 = elemInt.nextElement( status )) != null)
         {
            if ( status[0] == 2) in_shell3.add(solid3 );
         }
         //loop through the polygons
         for( j=0;j<in_shell3.size(); j++ )
         {
            solid3 = ( J3D_Geometry ) in_shell3.get(j);

            gmlBuf.append( "<gml:surfaceMember>"+"<gml:Polygon"+ getNextGMLID() + ">"+"<gml:exterior>"+"<gml:LinearRing>");
            gmlBuf.append( "<gml:posList srsDimension=\"" + geom.getDimensions() + "\">");
            outputCoordinates( 3, solid3.getOrdinatesArray().length / 3, solid3.getOrdinatesArray(), 0, gmlBuf );
            gmlBuf.append( GML_COORD_CLOSE );
            gmlBuf.append( GML_LINEAR_RING_CLOSE + GML_OUTER_BOUNDARY_CLOSE + "</gml:Polygon>" + "</gml:surfaceMember>" );
         }
         gmlBuf.append( "</gml:CompositeSurface>" + GML_INNER_BOUNDARY_CLOSE);
      }
      gmlBuf.append( "</gml:Solid>" );
   }
    //decide if this is a  compound solid
   else if (gtype == 8 && elemInfo[1] % 1000 == 8)
   {
      // Composite solid: each extracted element, with status 2 elements skipped, is converted
      // recursively as a solidMember at a nonzero level.
      int k = 0;
      int []elemInfo1 = new int[geom.getElemInfo().length];
      double []ordinates1 = new double[geom.getOrdinatesArray().length];
      J3D_Geometry solid,solid3,solid1;
      int [] eleminfo = new int[1];

      for( k=0; k<geom.getOrdinatesArray().length; k++ )
      {
       ordinates1[k] = (double)geom.getOrdinatesArray()[k];
      }
      for( k=0; k<geom.getElemInfo().length; k++ )
      {
       elemInfo1[k] = (int)geom.getElemInfo()[k];
      }

      solid = new J3D_Geometry(8,0,elemInfo1,ordinates1);

      if ( level != 0 )
         gmlBuf.append( "<gml:CompositeSolid" + getNextGMLID() + ">");

      ArrayList out_shell = new ArrayList();
      ElementExtractor elem =   new ElementExtractor(solid);
      status = eleminfo ;
      status[0] = 0 ;
      while ((solid3 = elem.nextElement( status )) != null)
      {
         if ( status[0] == 2) continue;
         out_shell.add(solid3 );
      }
      for( k=0; k<out_shell.size(); k++ )
      {
         gmlBuf.append( "<gml:solidMember>" );
         solid1 = ( J3D_Geometry ) out_shell.get(k);
         int []elemInfo2 = new int[solid1.getElemInfo().length];
         double []ordinates2 = new double[solid1.getOrdinatesArray().length];
         for( int n=0; n<solid1.getOrdinatesArray().length; n++ )
         {
            ordinates2[n] = solid1.getOrdinatesArray()[n];
         }
         for( int n=0; n<solid1.getElemInfo().length; n++ )
         {
            elemInfo2[n] = solid1.getElemInfo()[n];
         }
         // Every member is rebuilt as gtype 3008 with SRID 0. It lands in the simple-solid branch
         // when its first etype ends in 7.
         JGeometry geom1 = new JGeometry(3008,0,elemInfo2,ordinates2);
         level++;
         toGML(level, geom1, gmlBuf, format);

         gmlBuf.append( "</gml:solidMember>" );
      }
      gmlBuf.append( "</gml:CompositeSolid>" );

    }
    //else this is a multi solid
    else if ( gtype == 9 )
    {
     // Multi solid: the same extract-and-recurse pattern as the composite solid. Each member's
     // gtype is rebuilt as 3000 plus its extracted type.
     int k = 0;
     int [] eleminfo = new int[1];
     int []elemInfo1 = new int[geom.getElemInfo().length];
     double []ordinates1 = new double[geom.getOrdinatesArray().length];
     J3D_Geometry solid,solid3,solid1;

     for( k=0; k<geom.getOrdinatesArray().length; k++ )
     {
      ordinates1[k] = (double)geom.getOrdinatesArray()[k];
     }
     for( k=0; k<geom.getElemInfo().length; k++ )
     {
      elemInfo1[k] = (int)geom.getElemInfo()[k];
     }

     solid = new J3D_Geometry(9,0,elemInfo1,ordinates1);

     if( level != 0 )
         gmlBuf.append("<gml:MultiSolid" + getNextGMLID() + ">");

     ArrayList list = new ArrayList();
     ElementExtractor elem = new ElementExtractor(solid);
     status = eleminfo ;
     status[0] = 0 ;

     while ((solid3 = elem.nextElement( status )) != null )
     {
        if ( status[0] == 2) continue;
        list.add(solid3 );
     }
     for( k=0; k<list.size(); k++ )
     {
        gmlBuf.append( "<gml:solidMember>" );
        solid1 = ( J3D_Geometry ) list.get(k);

        int []elemInfo2 = new int[solid1.getElemInfo().length];
        double []ordinates2 = new double[solid1.getOrdinatesArray().length];
        for( int n=0; n<solid1.getOrdinatesArray().length; n++ )
        {
           ordinates2[n] = solid1.getOrdinatesArray()[n];
        }
        for( int n=0; n<solid1.getElemInfo().length; n++ )
        {
           elemInfo2[n] = solid1.getElemInfo()[n];
        }
        JGeometry geom1 = new JGeometry(3000 + solid1.getType(),0,elemInfo2,ordinates2);
        //traverse this again
        level++;
        toGML(level, geom1, gmlBuf, format);

        gmlBuf.append( "</gml:solidMember>" );
     }
     gmlBuf.append( "</gml:MultiSolid>" );

    }
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   level  Recursive level of this method
   * @param   geom  Oracle Geometry
   * @param   gmlBuf   GML
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @param    coordOrder     0 - Never reverse
                              1 - Reverse according to Metadata
                              2 - Always reverse
   *
   * @throws  SQLException
   * @throws  IOException
   * @throws  DataException
   * @throws Exception
   */
  protected void toGML( int level, JGeometry geom, StringBuilder gmlBuf,  String format, int coordOrder)
          throws SQLException, IOException, DataException, Exception, GeometryExceptionWithContext
  {
      // Axis-order handling before conversion. Mode 0 leaves the geometry alone. Mode 1 asks
      // GML3g.reverseAxisOrder, using the geometry's SRID and the static _conn, and swaps x and y
      // only when it returns 1. Mode 2 always swaps. Any other value throws.
      if (coordOrder == 0 || coordOrder == 1)

      {
          if (coordOrder == 1)
          {
              int geomSrid = geom.getSRID();
              int switchXY = GML3g.reverseAxisOrder(coordOrder, geomSrid, _conn);
              if (switchXY == 1)
              {
                  JGeometry geomSwitched = GML3g.switchXYOrdinates(geom);
                  geom = geomSwitched;
              }
          }
      }
      // Reverse all geometries
      else if (coordOrder == 2)
      {
          JGeometry geomSwitched = GML3g.switchXYOrdinates(geom);
          geom = geomSwitched;
      }
      else
      {
          Exception e =
              new Exception("Wrong value for coordOrder parameter: please choose among [0,1,2]");
          throw e;
      }

      // call old toGML
      toGML(level, geom, gmlBuf,  format);

  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   level  Recursive level of this method
   * @param   geom  Oracle Geometry
   * @param   gmlBuf   GML
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @param    coordOrder     0 - Never reverse
                              1 - Reverse according to Metadata
                              2 - Always reverse
   * @param   con Database Connection
   *
   * @throws  SQLException
   * @throws  IOException
   * @throws  DataException
   * @throws Exception
   */
  protected void toGML( int level, JGeometry geom, StringBuilder gmlBuf,  String format, int coordOrder, Connection con)
          throws SQLException, IOException, DataException, Exception, GeometryExceptionWithContext
  {
      // Same as the previous overload, except that both the axis-order lookup and the conversion
      // use the connection passed in instead of _conn.
      if (coordOrder == 0 || coordOrder == 1)
      {
          if (coordOrder == 1)
          {
              int geomSrid = geom.getSRID();
              int switchXY = GML3g.reverseAxisOrder(coordOrder, geomSrid, con);
              if (switchXY == 1)
              {
                  JGeometry geomSwitched = GML3g.switchXYOrdinates(geom);
                  geom = geomSwitched;
              }
          }
      }
      // Reverse all geometries
      else if (coordOrder == 2)
      {
          JGeometry geomSwitched = GML3g.switchXYOrdinates(geom);
          geom = geomSwitched;
      }
      else
      {
          Exception e =
              new Exception("Wrong value for coordOrder parameter: please choose among [0,1,2]");
          throw e;
      }

      // call old toGML
      toGML(level, geom, gmlBuf,  format, con);

  }
  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3GeometryCLOB(STRUCT geom, String srsNameSpace, String srsAlias)
    throws SQLException, IOException, Exception
  {
    // Sets the static namespace and alias, makes sure a connection exists, writes the GML into a
    // session-duration temporary CLOB, and then resets the namespace and alias to null. A null
    // conversion result frees the CLOB and returns null.
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
    {
      try
      {
        // jdbc:default:connection: is the server-side internal connection, available when running
        // inside the database JVM. Elsewhere getConnection fails and the exception is rethrown.
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    // The CLOB is created on _conn, which is cast to an Oracle connection.
    CLOB gmlClob = CLOB.createTemporary( (oracle.jdbc.OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    // Converts with a null format and GML 3.1.1. The namespace and alias set above are read while
    // the root tag is written.
    String geomString = to_GML3Geometry( geom );
    if ( geomString != null )
      gmlClob.setString( 1, geomString );
    gmlClob.close();
    // Reached only when nothing above threw; an exception leaves the static namespace and alias
    // set for later calls.
    setsrsNameSpace( null );
    setsrsAlias( null );
    if ( geomString == null )
    {
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Same sequence as the STRUCT variant above, for a java.sql.Struct, which is loaded with loadJS.
   */
  public static CLOB to_GML3GeometryCLOB(Struct geom, String srsNameSpace, String srsAlias)
          throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
   {
     try
     {
       setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
     }
     catch (Exception e)
     {
       throw e;
     }
    }
    CLOB gmlClob = CLOB.createTemporary( (OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    String geomString = to_GML3Geometry( geom );
    if ( geomString != null )
      gmlClob.setString( 1, geomString );
    gmlClob.close();
    setsrsNameSpace( null );
    setsrsAlias( null );
    if ( geomString == null )
    {
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  public static String to_GML3Geometry( Struct geom, String srsNameSpace, String srsAlias )
    throws SQLException, IOException, Exception
  {
    // A null format selects the SDO/EPSG srsName rules.
    return to_GML3Geometry(geom, srsNameSpace, srsAlias, null );
  }

  public static String to_GML3Geometry( STRUCT geom, String srsNameSpace, String srsAlias )
    throws SQLException, IOException, Exception
  {
    return to_GML3Geometry(geom, srsNameSpace, srsAlias, null );
  }

  public static String to_GML3Geometry( Struct geom, String srsNameSpace, String srsAlias, String format )
          throws SQLException, IOException, Exception
  {
    // The namespace and alias are read by toGML while it writes the root tag, and are cleared once
    // the conversion returns.
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );

    String gmlString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection("jdbc:default:connection:"));
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    gmlString = to_GML3Geometry( geom, format );
    setsrsNameSpace( null );
    setsrsAlias( null );
    return (gmlString);
  }

  public static String to_GML3Geometry( STRUCT geom, String srsNameSpace, String srsAlias, String format )
          throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );

    String gmlString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection("jdbc:default:connection:"));
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    gmlString = to_GML3Geometry( geom, format );
    setsrsNameSpace( null );
    setsrsAlias( null );
    return (gmlString);
  }
  public static String to_GML3Geometry( STRUCT geom, String srsNameSpace, String srsAlias, String format, int coordOrder, Connection connection )
          throws SQLException, IOException, Exception
  {
    // A null version means GML 3.1.1.
    return to_GML3Geometry( geom,  srsNameSpace,  srsAlias,  format,  coordOrder,  null,  connection );
  }

  public static String to_GML3Geometry( STRUCT geom, String srsNameSpace, String srsAlias, String format, int coordOrder, GMLVersion version, Connection connection )
          throws SQLException, IOException, Exception
  {
    // This variant does not open a default connection. The connection parameter is passed through
    // to the axis-order lookup and the conversion, while the namespace and alias are still the
    // static fields.
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );

    String gmlString = null;
    gmlString = to_GML3Geometry( geom, format, coordOrder, version, connection);
    setsrsNameSpace( null );
    setsrsAlias( null );
    return (gmlString);
  }

  public static String to_GML3Geometry( Struct geom, String srsNameSpace, String srsAlias, String format, int coordOrder, Connection connection )
          throws SQLException, IOException, Exception
  {
    // A null version means GML 3.1.1; the connection is passed through unchanged.
    return to_GML3Geometry(geom, srsNameSpace, srsAlias, format, coordOrder, null, connection);
  }

  public static String to_GML3Geometry( Struct geom, String srsNameSpace, String srsAlias, String format, int coordOrder, GMLVersion gmlVersion, Connection connection )
          throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );

    String gmlString = null;
    gmlString = to_GML3Geometry( geom, format, coordOrder, gmlVersion, connection);
    setsrsNameSpace( null );
    setsrsAlias( null );
    return (gmlString);
  }


  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry(Struct geom)
  throws SQLException, IOException
  {
    return to_GML3Geometry(geom, null);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( STRUCT geom )
  throws SQLException, IOException
  {
    return to_GML3Geometry(geom, null);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry(Struct geom, String format)
  throws SQLException, IOException
  {
    // A null geometry returns null without touching the connection. A missing static connection
    // raises a RuntimeException, even for geometries that would not need one.
    if (geom == null)
    {
      return null;
    }
    if (_conn == null )
    {
      throw new RuntimeException("database connection is null.");
    }
    // loadJS reads a java.sql.Struct; the STRUCT overload below uses load.
    return to_GML3Geometry(JGeometry.loadJS(geom), format);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( STRUCT geom, String format  )
  throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }
    if (_conn == null )
    {
      throw new RuntimeException("database connection is null.");
    }
    return to_GML3Geometry(JGeometry.load(geom), format);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry( Struct geom, String format  )
  throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }
    if (_conn == null )
    {
      throw new RuntimeException("database connection is null.");
    }
    // Same checks as to_GML3Geometry, but the version is forced to GML 3.2.1, so tags carry gml:id
    // attributes.
    return to_GML3Geometry( JGeometry.loadJS(geom), format, GMLVersion.GML3_2_1 );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry( Struct geom )
  throws SQLException, IOException
  {
    return to_GML3_2Geometry(geom, null );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  namespace name
   * @param   prefix  namespace alias
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static CLOB to_GML3_2GeometryCLOB( Struct geom, String format, String prefix )
  throws SQLException, IOException, Exception
  {
    // setAttributes stores format as the srs namespace and prefix as the alias, and opens the
    // default connection if needed. cleanAttributes clears both afterwards.
    GML3.setAttributes(format, prefix);
    // The conversion uses a null format, so when a namespace is set, the root srsName comes from
    // the namespace lookup.
    CLOB gml = GML3.getCLOB(GML3.to_GML3_2Geometry(geom));
    GML3.cleanAttributes();
    return gml;
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  namespace name
   * @param   prefix  namespace alias
   * @param   SDOformat  if TRUE, returns GML using other srsName
                         if FALSE, returns GML
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry( Struct geom, String format, String prefix, String SDOformat )
  throws SQLException, IOException, Exception
  {
    GML3.setAttributes(format, prefix);
    // SDOformat is the value toGML calls format: null or FALSE, TRUE, or a literal prefix.
    String gml = GML3.to_GML3_2Geometry(geom, SDOformat);
    GML3.cleanAttributes();
    return gml;
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  namespace name
   * @param   prefix  namespace alias
   * @param   SDOformat  if TRUE, returns GML using other srsName
                         if FALSE, returns GML
   * @return  GML  3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry( STRUCT geom, String format, String prefix, String SDOformat )
  throws SQLException, IOException, Exception
  {
    GML3.setAttributes(format, prefix);
    String gml = GML3.to_GML3_2Geometry(geom, SDOformat);
    GML3.cleanAttributes();
    return gml;
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  namespace name
   * @param   prefix  namespace alias
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry( STRUCT geom, String format, String prefix  )
  throws SQLException, IOException, Exception
  {
    // A null SDOformat selects the SDO/EPSG srsName rules.
    return to_GML3_2Geometry(geom, format, prefix, null);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry( STRUCT geom )
  throws SQLException, IOException
  {
    return to_GML3_2Geometry(geom, null);
  }

  /**
   * Convert Oracle Geometry To GML 3.2.1
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML 3.2.1 using other srsName
                      if FALSE, returns GML 3.2.1
   * @return  GML 3.2.1
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3_2Geometry(STRUCT geom, String format )
  throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }
    if (_conn == null )
    {
      throw new RuntimeException("database connection is null.");
    }
    // Version is forced to GML 3.2.1; the STRUCT is loaded with load.
    return to_GML3Geometry(JGeometry.load(geom), format, GMLVersion.GML3_2_1 );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static CLOB to_GML3GeometryCLOB(STRUCT geom)
    throws SQLException, IOException, Exception
  {
    // The namespace and alias are left as they are. This variant only opens the default connection
    // if needed and writes the result into a temporary CLOB.
    String geomString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    CLOB gmlClob = CLOB.createTemporary( (oracle.jdbc.OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    geomString = to_GML3Geometry(geom);
    if ( geomString != null )
    {
      gmlClob.setString( 1, geomString.toString() );
      gmlClob.close();
    }
    else
    {
      // The opened CLOB is closed on both paths; on the null path it is also freed before null is
      // returned.
      gmlClob.close();
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static CLOB to_GML3GeometryCLOB(Struct geom)
          throws SQLException, IOException, Exception
  {
    // Same as the STRUCT variant above, for a java.sql.Struct.
    String geomString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    CLOB gmlClob = CLOB.createTemporary( (OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    geomString = to_GML3Geometry(geom);
    if ( geomString != null )
    {
      gmlClob.setString( 1, geomString.toString() );
      gmlClob.close();
    }
    else
    {
      gmlClob.close();
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }


  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( JGeometry geom )
  throws SQLException, IOException
  {
    // Both arguments null: default srsName rules and GML 3.1.1.
    return to_GML3Geometry(geom, (String) null, (GMLVersion) null);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   gmlVersion  GML version
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( JGeometry geom, GMLVersion gmlVersion )
  throws SQLException, IOException
  {
    // A null format selects the SDO/EPSG srsName rules, with the given version.
    return to_GML3Geometry(geom, (String) null, gmlVersion);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( JGeometry geom, String format )
  throws SQLException, IOException
  {
    return to_GML3Geometry( geom, format, (GMLVersion) null );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( JGeometry geom, String format, GMLVersion gmlVersion )
          throws SQLException, IOException
  {
    // Each call creates its own converter, so the gml:id counter starts at 1 for every conversion.
    GML3 converter = new GML3();

    converter.setGmlVersion(gmlVersion);

    String gmlString = null;
    try {
      StringBuilder buf = new StringBuilder();
      // Any exception from the conversion is printed and turned into a null result, so callers
      // receive null instead of an exception.
      converter.toGML( 0, geom, buf, format);
      gmlString = buf.toString();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      gmlString = null;
    }
    return gmlString;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3GeometryCLOB(STRUCT geom, NUMBER SRID)
    throws SQLException, IOException, Exception
  {
    String geomString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    CLOB gmlClob = CLOB.createTemporary( (OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    // The NUMBER is passed on as coordOrder, selecting axis-order mode 0, 1 or 2. Any other value
    // makes the conversion throw inside, and null is returned.
    geomString = to_GML3Geometry(geom, SRID.intValue());
    if ( geomString != null )
    {
      gmlClob.setString( 1, geomString.toString() );
      gmlClob.close();
    }
    else
    {
      gmlClob.close();
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3GeometryCLOB(Struct geom, NUMBER SRID)
          throws SQLException, IOException, Exception
  {
    String geomString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    CLOB gmlClob = CLOB.createTemporary( (OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    geomString = to_GML3Geometry(geom, SRID.intValue());
    if ( geomString != null )
    {
      gmlClob.setString( 1, geomString.toString() );
      gmlClob.close();
    }
    else
    {
      gmlClob.close();
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3GeometryCLOB(STRUCT geom, String srsNameSpace, String srsAlias, NUMBER SRID)
    throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    CLOB gmlClob = CLOB.createTemporary( (OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    // As in the overload above, the NUMBER is used as the coordinate order mode, not as an SRID.
    String geomString = to_GML3Geometry(geom, SRID.intValue());
    if ( geomString != null )
      gmlClob.setString( 1, geomString );
    gmlClob.close();
    setsrsNameSpace( null );
    setsrsAlias( null );
    if ( geomString == null )
    {
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3GeometryCLOB(Struct geom, String srsNameSpace, String srsAlias, NUMBER SRID)
          throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    CLOB gmlClob = CLOB.createTemporary( (OracleConnection) _conn, true, CLOB.DURATION_SESSION );
    gmlClob.open( CLOB.MODE_READWRITE );
    String geomString = to_GML3Geometry(geom, SRID.intValue());
    if ( geomString != null )
      gmlClob.setString( 1, geomString );
    gmlClob.close();
    setsrsNameSpace( null );
    setsrsAlias( null );
    if ( geomString == null )
    {
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3_2GeometryCLOB(STRUCT geom, NUMBER SRID) throws SQLException, IOException, Exception {
    // Null namespace and prefix; the NUMBER is the coordinate order mode.
    return to_GML3_2GeometryCLOB(geom, null, null, SRID);
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  namespace name
   * @param   prefix  namespace alias
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3_2GeometryCLOB(STRUCT geom, String format, String prefix, NUMBER SRID) throws SQLException, IOException, Exception {
    GML3.setAttributes(format, prefix);
    // Converts with a null format, the NUMBER as coordinate order and GML 3.2.1, then copies the
    // string into a temporary CLOB.
    CLOB gml = GML3.getCLOB(GML3.to_GML3Geometry(geom, null, SRID.intValue(), GMLVersion.GML3_2_1));
    GML3.cleanAttributes();
    return gml;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3_2GeometryCLOB(Struct geom, NUMBER SRID) throws SQLException, IOException, Exception {
    return to_GML3_2GeometryCLOB(geom, null, null, SRID);
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  namespace name
   * @param   prefix  namespace alias
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static CLOB to_GML3_2GeometryCLOB(Struct geom, String format, String prefix, NUMBER SRID) throws SQLException, IOException, Exception {
    GML3.setAttributes(format, prefix);
    CLOB gml = GML3.getCLOB(GML3.to_GML3Geometry(geom, null, SRID.intValue(), GMLVersion.GML3_2_1));
    GML3.cleanAttributes();
    return gml;
  }

  /**
   * Get CLOB
   *
   * @param gmlString GML String
   * @return CLOB
   * @throws  SQLException
   */
  private static CLOB getCLOB(String gmlString) throws SQLException {
      // Creates a session-duration temporary CLOB on the static connection and writes the whole
      // string in from position 1.
      CLOB gmlClob = CLOB.createTemporary( (oracle.jdbc.OracleConnection) _conn, true, CLOB.DURATION_SESSION );
      gmlClob.open( CLOB.MODE_READWRITE );
      gmlClob.setString( 1, gmlString );
      gmlClob.close();
      return gmlClob;
  }
  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry(Struct geom, int coordOrder  )
          throws SQLException, IOException
  {
    return to_GML3Geometry(geom, null, coordOrder);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( STRUCT geom, int coordOrder  )
  throws SQLException, IOException
  {
    return to_GML3Geometry(geom, null, coordOrder);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry(Struct geom, String format, int coordOrder )
  throws SQLException, IOException
  {
    // A null version means GML 3.1.1.
    return to_GML3Geometry(geom, format, coordOrder, (GMLVersion) null );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  srsName format
   * @param   coordOrder
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry(Struct geom, String format, int coordOrder, GMLVersion gmlVersion )
          throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }
    if (_conn == null )
    {
      throw new RuntimeException("database connection is null.");
    }
    // A null geometry returns null, and a missing static connection is a RuntimeException, as in
    // the format-only variant.
    return to_GML3Geometry(JGeometry.loadJS(geom), format, coordOrder, gmlVersion);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( STRUCT geom, String format, int coordOrder  )
  throws SQLException, IOException
  {
    return to_GML3Geometry( geom, format, coordOrder, (GMLVersion) null  );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  srsName format
   * @param   coordOrder
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( STRUCT geom, String format, int coordOrder, GMLVersion gmlVersion  )
          throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }
    if (_conn == null )
    {
      throw new RuntimeException("database connection is null.");
    }
    return to_GML3Geometry(JGeometry.load(geom), format, coordOrder, gmlVersion);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( JGeometry geom, String format, int coordOrder  )
  throws SQLException, IOException
  {
    return to_GML3Geometry( geom, format, coordOrder, (GMLVersion) null );
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  srsName format
   * @param   coordOrder
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( JGeometry geom, String format, int coordOrder, GMLVersion gmlVersion  )
          throws SQLException, IOException
  {
    // Same as the format-only converter, but it goes through the coordOrder overload of toGML,
    // which may swap axes first using the static connection.
    GML3 converter = new GML3();

    converter.setGmlVersion(gmlVersion);

    String gmlString = null;
    try {
      StringBuilder buf = new StringBuilder();
      // Failures, including an out-of-range coordOrder, are printed and returned as null.
      converter.toGML( 0, geom, buf, format, coordOrder);
      gmlString = buf.toString();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      gmlString = null;
    }
    return gmlString;
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( Struct geom, String srsNameSpace, String srsAlias, String format, int coordOrder)
          throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );

    String gmlString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection("jdbc:default:connection:"));
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    // Converts with GML 3.1.1; the static namespace and alias set above apply to the root tag.
    gmlString = to_GML3Geometry( geom, format, coordOrder );
    setsrsNameSpace( null );
    setsrsAlias( null );
    return (gmlString);
  }

  /**
   * Convert Oracle Geometry To GML
   *
   * @param   geom  Oracle Geometry
   * @param   format  if TRUE, returns GML using other srsName
                      if FALSE, returns GML
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   */
  public static String to_GML3Geometry( STRUCT geom, String srsNameSpace, String srsAlias, String format, int coordOrder)
          throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );

    String gmlString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection("jdbc:default:connection:"));
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    gmlString = to_GML3Geometry( geom, format, coordOrder );
    setsrsNameSpace( null );
    setsrsAlias( null );
    return (gmlString);
  }

  public static String to_GML3Geometry(Struct geom, String srsOption, int coordOrder, Connection connection)
          throws SQLException, IOException
  {
    // A null version means GML 3.1.1.
    return to_GML3Geometry(geom, srsOption, coordOrder, null, connection);
  }

  public static String to_GML3Geometry(Struct geom, String srsOption, int coordOrder, GMLVersion gmlVersion, Connection connection)
          throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }

    // There is no connection check here. The given connection, possibly null, is used for the
    // axis-order metadata, SRID lookups and the 2D collection splits.
    return to_GML3Geometry(JGeometry.loadJS(geom), srsOption, coordOrder, gmlVersion, connection);

  }

  public static String to_GML3Geometry(STRUCT geom, String srsOption, int coordOrder, Connection connection)
          throws SQLException, IOException
  {
    return to_GML3Geometry(geom, srsOption, coordOrder, null, connection);
  }

  public static String to_GML3Geometry(STRUCT geom, String srsOption, int coordOrder, GMLVersion gmlVersion,  Connection connection)
          throws SQLException, IOException
  {
    if (geom == null)
    {
      return null;
    }

    return to_GML3Geometry(JGeometry.load(geom), srsOption, coordOrder, gmlVersion, connection);
  }
  public static String to_GML3Geometry(JGeometry geom, String srsOption, int coordOrder, Connection connection)
          throws SQLException, IOException
  {
    return to_GML3Geometry(geom, srsOption, coordOrder, null, connection);
  }

  public static String to_GML3Geometry(JGeometry geom, String srsOption, int coordOrder, GMLVersion gmlVersion, Connection connection)
          throws SQLException, IOException
  {
    GML3 converter = new GML3();
    // A null version falls back to GML 3.1.1.
    converter.setGmlVersion(gmlVersion);

    String gmlString = null;
    try
    {
      StringBuilder buf = new StringBuilder();
      converter.toGML( 0, geom, buf, srsOption, coordOrder, connection);
      gmlString = buf.toString();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      gmlString = null;
    }
    return gmlString;
  }


  /**
   * Looks the SRID up in MDSYS.SDO_COORD_REF_SYS. It returns true when no row exists, or when
   * IS_LEGACY reads true in any letter case; any other value, for example FALSE, returns false.
   * The statement and result set are closed in finally even when the query fails.
   */
  static boolean isLegacy(int srId, Connection conn ) throws SQLException
  {
    logger.finest( "srId : " + srId );
      PreparedStatement stmt = null;
      String sqlStmt = null;
      ResultSet rs = null;
      String isLegacy = null;

      try
      {
        sqlStmt = "select IS_LEGACY from MDSYS.SDO_COORD_REF_SYS where SRID = ?";
        stmt = conn.prepareStatement( sqlStmt );
        stmt.setInt(1, srId);
        logger.finest( "sqlStmt in GML2.isLegacy: " + sqlStmt );
        logger.finest( "Parameter 1 : " + srId );
        rs = stmt.executeQuery();
        if (rs.next() )
          isLegacy = rs.getString(1);
      }
      finally
      {
        if (rs != null)  rs.close();
        if (stmt != null) stmt.close();
      }
      // A missing row or a null column both leave isLegacy null, which counts as legacy.
      if (isLegacy == null)
      {
        return true;
      }
      else
      {
      if (isLegacy.equalsIgnoreCase( "true"))
      {
       return true;
      }
      else
      {
       return false;
      }
      }
  }


  /**
   * Same as to_GML3GeometryCLOB, but the CLOB comes from Connection.createClob and is cast to
   * OracleClob.
   */
  public static OracleClob to_GML3GeometryCLOBJS(Struct geom)
    throws SQLException, IOException, Exception
  {
    String geomString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    // The CLOB is opened read-write before the conversion. On the null path it is closed and
    // freed, so no open CLOB is returned.
    OracleClob gmlClob = (OracleClob) _conn.createClob();
    gmlClob.open( LargeObjectAccessMode.MODE_READWRITE );
    geomString = to_GML3Geometry(geom);
    if ( geomString != null )
    {
      gmlClob.setString( 1, geomString.toString() );
      gmlClob.close();
    }
    else
    {
      gmlClob.close();
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  public static OracleClob to_GML3GeometryCLOBJS(Struct geom, NUMBER SRID)
    throws SQLException, IOException, Exception
  {
    String geomString = null;
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    OracleClob gmlClob = (OracleClob) _conn.createClob();
    gmlClob.open( LargeObjectAccessMode.MODE_READWRITE );
    // The NUMBER is used as the coordinate order mode.
    geomString = to_GML3Geometry(geom, SRID.intValue());
    if ( geomString != null )
    {
      gmlClob.setString( 1, geomString.toString() );
      gmlClob.close();
    }
    else
    {
      gmlClob.close();
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  public static OracleClob to_GML3GeometryCLOBJS(Struct geom, String srsNameSpace, String srsAlias)
    throws SQLException, IOException, Exception
  {
    // Sets the static namespace and alias before converting and clears them afterwards, when the
    // conversion returns normally.
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    OracleClob gmlClob = (OracleClob) _conn.createClob();
    gmlClob.open( LargeObjectAccessMode.MODE_READWRITE );
    String geomString = to_GML3Geometry(geom);
    if ( geomString != null )
      gmlClob.setString( 1, geomString );
    gmlClob.close();
    setsrsNameSpace( null );
    setsrsAlias( null );
    if ( geomString == null )
    {
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }


  public static OracleClob to_GML3GeometryCLOBJS(Struct geom, String srsNameSpace, String srsAlias, NUMBER SRID)
    throws SQLException, IOException, Exception
  {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    OracleClob gmlClob = (OracleClob) _conn.createClob();
    gmlClob.open( LargeObjectAccessMode.MODE_READWRITE );
    String geomString = to_GML3Geometry(geom, SRID.intValue());
    if ( geomString != null )
      gmlClob.setString( 1, geomString );
    gmlClob.close();
    setsrsNameSpace( null );
    setsrsAlias( null );
    if ( geomString == null )
    {
      gmlClob.free();
      return null;
    }
    return gmlClob;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static OracleClob to_GML3_2GeometryCLOBJS(Struct geom) throws SQLException, IOException, Exception
  {
    // Null namespace and prefix; converts with GML 3.2.1.
    return to_GML3_2GeometryCLOBJS(geom, null, null);
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @param   prefix namespace alias
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static OracleClob to_GML3_2GeometryCLOBJS(Struct geom, String format, String prefix) throws SQLException, IOException, Exception
  {
    GML3.setAttributes(format, prefix);
    // Loads the Struct with loadJS and converts it with a null format and GML 3.2.1.
    OracleClob oracleClob = GML3.getOracleClob(GML3.to_GML3Geometry(JGeometry.loadJS(geom), GMLVersion.GML3_2_1));
    GML3.cleanAttributes();
    return oracleClob;
  }

  /**
   * Convert to GML
   *
   * @param   geom  Oracle Geometry
   * @return  GML
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static OracleClob to_GML3_2GeometryCLOBJS(Struct geom, NUMBER SRID) throws SQLException, IOException, Exception {
    return to_GML3_2GeometryCLOBJS(geom, null, null, SRID);
  }

  /**
   * Convert to GML version 3.2.1
   *
   * @param   geom   Oracle Geometry
   * @param   prefix namespace alias
   * @param   SRID   coordinate order
   * @return  GML version 3.2.1
   * @throws  SQLException
   * @throws  IOException
   * @throws  Exception
   */
  public static OracleClob to_GML3_2GeometryCLOBJS(Struct geom, String format, String prefix, NUMBER SRID)
      throws SQLException, IOException, Exception
  {
    GML3.setAttributes(format, prefix);
    // Converts with a null format, the NUMBER as coordinate order and GML 3.2.1.
    OracleClob oracleClob = GML3.getOracleClob(GML3.to_GML3Geometry(geom, null, SRID.intValue(), GMLVersion.GML3_2_1));
    GML3.cleanAttributes();
    return oracleClob;
  }

  /**
   * Get OracleClob
   * @param gmlString GML String
   * @return OracleClob
   * @throws  SQLException
   */
  private static OracleClob getOracleClob(String gmlString) throws SQLException {
      // Creates the CLOB on the static connection and writes the whole string in from position 1.
      OracleClob gmlClob = (OracleClob) _conn.createClob();
      gmlClob.open( LargeObjectAccessMode.MODE_READWRITE );
      gmlClob.setString( 1, gmlString);
      gmlClob.close();
      return gmlClob;
  }

  /**
   * Shared setup for the namespace and prefix entry points. The values set here stay in effect
   * until cleanAttributes runs.
   */
  private static void setAttributes(String srsNameSpace, String srsAlias) throws Exception {
    setsrsNameSpace( srsNameSpace );
    setsrsAlias( srsAlias );
    if ( _conn == null )
    {
      try
      {
        setConnection( DriverManager.getConnection( "jdbc:default:connection:" ) );
      }
      catch (Exception e)
      {
        throw e;
      }
    }
  }

  /**
   * Resets both fields to null, not to the alias's initial value.
   */
  private static void cleanAttributes() {
    setsrsNameSpace( null );
    setsrsAlias( null );
  }

}
