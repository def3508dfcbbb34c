/*
 * Converts GML geometry elements held as DOM nodes into JGeometry objects. fromNodeToGeometry
 * dispatches on the element name (namespace prefix removed) to one converter per geometry type.
 * Each converter reads the SRID from the srsName attribute and reads ordinates from a
 * "coordinates" text child or from "coord" element children, then builds the JGeometry. Child
 * elements are found by walking name paths with getAll and getFirst, which match names
 * case-insensitively after stripping prefixes. The static connection and namespace are shared by
 * every call and are needed only for srsNames whose prefix is not SDO, EPSG or URN, and for
 * coordOrder 1.
 */
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GML
{
  /**
   * Process-wide connection read by getSRIDFromNode for namespace lookups and passed to GML3g when
   * coordOrder is 1; it must be set with setConnection before such calls, or they throw.
   */
  protected static Connection _conn = null;
  /**
   * Bound as the first parameter of the SRID lookup query, so it must match a SrsNameSpace value
   * in the table for non-numeric srsNames to resolve.
   */
  protected static String _srsNameSpace ="Test";

	//--< Logger >-----------------------------------------------

  private static Logger logger=Logger.getLogger("oracle.spatial.util.GML");
  
    /**
     * Sets the Connection Object used by GML
     *@param newConnection a java.sql.Connection object
     */

    public static void setConnection(Connection newConnection)
    {
        _conn = newConnection;
    }

    /**
     * Sets the current GML NameSpace used by GML when reading SRSName
     *@param newSrsNameSpace a String object with the current NameSpace;
     */
    public static void setsrsNameSpace(String newSrsNameSpace)
    {
        _srsNameSpace = newSrsNameSpace;
    }

    /**
     * Returns the current GML NameSpace
     *@returns the current GML Namespace
     */
    public static String getNameSpace()
    {
        return _srsNameSpace;
    }

    /*****************************************************/
    /**             Methods for converting from Node to JGeometry  **/

    private final static double[] getOrdinatesFromNode(Node geoNode)
    {
        Node                   elem = null;
        double[]               nums = new double [0];

        // A "coordinates" child takes precedence over "coord" children; only direct children of
        // geoNode are searched.
        elem = getFirst(geoNode, new String[] {"coordinates"});
        if (elem == null)
            elem = getFirst(geoNode, new String[] {"coord"});

        String nodeCaption = elem.getNodeName();

        // For "coordinates", the single text child is split on commas and whitespace, so "1,2 3,4"
        // gives [1,2,3,4]; for "coord", every element child of geoNode is read as one tuple.
        if (normalize(nodeCaption).equalsIgnoreCase("coordinates"))
            nums = parseCoordinates(elem.getFirstChild().getNodeValue(), ", \n\t\r\f");
        else if (normalize(nodeCaption).equalsIgnoreCase("coord"))
            nums = parseCoordinates(geoNode.getChildNodes());

        return nums;
    }

    /**
     * Each child element is one coord element whose child elements are its values; the dimension
     * is taken from the first one, so all coords must have the same count. Whitespace between the
     * elements is skipped. Any failure returns an empty array instead of throwing.
     */
    private static final double[] parseCoordinates(NodeList nList)
    {
            Vector coords = elements(nList);
            int twoord = coords.size();
            // The tuple width comes from the first coord, so
            // <coord><X>1</X><Y>2</Y></coord><coord><X>3</X><Y>4</Y></coord> gives ndim 2, twoord
            // 2 and a four-slot array.
            int ndim = elements(((Node)coords.get(0)).getChildNodes()).size();
            double[] ret = new double[ndim*twoord];
        try
        {
          for (int k=0;k<twoord;k++)
          {
              Node vNode = (Node)coords.get(k);
              Vector xyList = elements(vNode.getChildNodes());
              for (int k2=0;k2<xyList.size();k2++)
              {
                Node v = (Node)xyList.get(k2);
                Node t = v.getFirstChild();
                String sCoord = t.getNodeValue().trim();
                // Tuple k, value k2 lands at k*ndim+k2, so the second coord's Y goes to index
                // 1*2+1 = 3, giving [1,2,3,4].
                ret[k*ndim+k2] = Double.parseDouble(sCoord);
              }
          }
          return ret;
        }
        catch (Exception ex)
        {
        }
        return new double[0];

    }

    /** The element nodes of a list, without the text nodes between them. */
    private static Vector elements(NodeList nList)
    {
        Vector v = new Vector();
        // Whitespace text nodes between elements are dropped, so positions in the result count
        // only elements.
        for (int k=0;k<nList.getLength();k++)
            if (nList.item(k).getNodeType() == Node.ELEMENT_NODE)
                v.add(nList.item(k));
        return v;
    }

    private static final double[] parseCoordinates(String srcValue, String delims)
    {

        Vector v = new Vector();
        // addCoords turns commas into spaces and tokenizes on whitespace, so the tuple layout is
        // lost and only the flat ordinate sequence remains; every token must parse as a double.
        addCoords(v, srcValue);

        double[] ret = new double[v.size()];
        for (int k=0;k<ret.length;k++)
        {
            ret[k] = Double.parseDouble((String)v.get(k));
        }
        return ret;
    }

    private static final int getSRIDFromNode(Node srcNode)
        throws oracle.spatial.geometry.DataException, Exception
    {

        String str = ((XMLElement) srcNode).getAttribute("srsName");
        int SRID = 0;
        try
        {
            // The cast requires the node to be an Oracle parser XMLElement.
            String srsName = ((XMLElement) srcNode).getAttribute("srsName");
            String normSrsName = normalize(srsName);
            String prefix = null;


            try{
            // The prefix is the text before the first colon; a name with no colon makes substring
            // throw, leaving prefix null, so the SRID is 0.
            prefix = srsName.substring(0, srsName.indexOf(":"));
            }catch(Exception e){SRID=0;}
            if(prefix==null)return SRID;


            // For these prefixes the SRID is parsed from the name itself, with no database access;
            // the comparison ignores case, so "urn" matches.
            if (
                prefix.equalsIgnoreCase("SDO")||
                prefix.equalsIgnoreCase("EPSG")||
                prefix.equalsIgnoreCase("URN"))
            {
                try{
                // normalize drops everything up to the first colon, so "EPSG:4326" parses directly
                // to 4326.
                SRID = Integer.parseInt(normSrsName);
                }catch(Exception e)
                {
                    try{
                        String SDO_SRSNAME=normSrsName;
                        // For "urn:ogc:def:crs:EPSG::4326", normalize gives
                        // "ogc:def:crs:EPSG::4326", which cannot be parsed. Cutting from "EPSG"
                        // gives "EPSG::4326", and the loop strips through each colon until "4326"
                        // remains, which is then parsed; any failure leaves 0.
                        SDO_SRSNAME=SDO_SRSNAME.substring(SDO_SRSNAME.indexOf("EPSG"));
                        while(SDO_SRSNAME.indexOf(":")!=-1)
                        {
                            SDO_SRSNAME=SDO_SRSNAME.substring((SDO_SRSNAME.indexOf(":"))+1);
                            if(SDO_SRSNAME.indexOf(":")==-1)SRID=Integer.valueOf(SDO_SRSNAME);
                        }

                    }catch(Exception e2){SRID=0;}


                }
            }
            else
            {
                // Any other prefix is resolved in the database, which needs both the shared
                // connection and the namespace.
                if (_conn == null
                      || _srsNameSpace == null)
                    throw new DataException(
                      "GML Converter needs a valid connection and SrsNameSpace"+_srsNameSpace);

                // Looks up the normalized name within the current namespace and takes the first
                // row. No row raises DataException, and the statement is closed in the finally
                // block whether or not the query succeeds.
                PreparedStatement sr = _conn.prepareStatement(
                  " select sdo_srid "
                  + "  from MDSYS.SrsNameSpace_Table "
                  + " where  SrsNameSpace = ? and SrsName = ? ");

                try {
                sr.setString(1, _srsNameSpace);
                sr.setString(2, normSrsName);
                ResultSet rs = sr.executeQuery();

                if (rs.next())
                    SRID = rs.getInt("sdo_srid");
                else
                    throw new DataException(
                      "GML has unregistered SrsNameSpace/SrsName");
                } finally {
                    sr.close();
                }
            }

            return SRID;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    private final static int guessDimensionality(Node geoNode)
    {
        Node                   elem = null;
        int                    ndim = 0;

        // Same choice of source as getOrdinatesFromNode, so the dimension agrees with the
        // ordinates read later.
        elem = getFirst(geoNode, new String[] {"coordinates"});
        if (elem == null)
          elem = getFirst(geoNode, new String[] {"coord"});

        String nodeCaption = normalize(elem.getNodeName());

        if (normalize(nodeCaption).equalsIgnoreCase("coordinates"))
        {
            // Assumes coordinates use ',' inside a tuple and whitespace between tuples.
            String coords = elem.getFirstChild().getNodeValue().trim();
            // Only the first tuple is examined: "1,2,3 4,5,6" gives "1,2,3", two commas, so ndim
            // is 3.
            coords = coords.split("\\s+")[0];
            ndim = 0;
            for (int c=0; c < coords.length(); c++)
            {
                if (coords.charAt(c) == ',')
                    ndim++;
            }
            ndim++;
        }
        else if (normalize(nodeCaption).equalsIgnoreCase("coord"))
        {
          // Counts the value elements of the first coord child, ignoring whitespace text.
          ndim = elements(elem.getChildNodes()).size();
        }

      return ndim;
    }


    public static JGeometry fromNodeToPoint(Node geoNode)
        throws oracle.spatial.geometry.DataException, Exception
    {

        JGeometry j2g;
        int j2gCOORDINATES_SIZE = 0;
        // A Point element with no children yields null rather than an exception; callers such as
        // fromNodeToGeometryCollection skip null results.
        if(((geoNode.getFirstChild()))==null)
            return null;

        int SRID     = getSRIDFromNode(geoNode);
        double[] nums = getOrdinatesFromNode(geoNode);
        // Only two or three ordinates form a point; any other count returns null.
        if (nums.length == 2)
            j2g = new JGeometry(nums[0], nums[1], SRID);
        else if (nums.length == 3)
            j2g = new JGeometry(nums[0], nums[1], nums[2], SRID);
        else
            return null;

        return(j2g);
    }

   public final static JGeometry fromNodeToEnvelope(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
   {
    int SRID     = getSRIDFromNode(geoNode);
    double[] nums = getOrdinatesFromNode(geoNode);
    // Expects at least four ordinates, the two corners of a 2D box. min and max let the corners
    // come in either order, so "5,6 1,2" gives (1,2)-(5,6).
    return new JGeometry(
      java.lang.Math.min(nums[0], nums[2]),
      java.lang.Math.min(nums[1], nums[3]),
      java.lang.Math.max(nums[0], nums[2]),
      java.lang.Math.max(nums[1], nums[3]),
      SRID
    );
  }

   public static JGeometry fromNodeToLineString(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
   {
    int SRID     = getSRIDFromNode(geoNode);
    // The dimension comes from the first tuple and is used to split the flat ordinate array into
    // points.
    int ndim     = guessDimensionality(geoNode);
    double[] nums = getOrdinatesFromNode(geoNode);


   return JGeometry.createLinearLineString(nums, ndim, SRID);
  }

  public static JGeometry fromNodeToPolygon(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {

      int SRID = getSRIDFromNode(geoNode);
      // The outer ring fixes the dimension for all rings. Holes follow the outer ring in document
      // order, each found under innerBoundaryIS/LinearRing.
      int ndim = guessDimensionality(getFirst(geoNode, new String[] {"outerBoundaryIS", "LinearRing"}));
      java.util.Vector holes = getAll(geoNode, new String[] {"innerBoundaryIS", "LinearRing"});

      Object[] ordinatesArrays = new Object[1+holes.size()];

      ordinatesArrays[0] = getOrdinatesFromNode(getFirst(geoNode, new String[] {"outerBoundaryIS", "LinearRing"}));
      for (int i=0; i < holes.size(); i++)
      {
          Node            hole = (Node) holes.get(i);
          ordinatesArrays[1+i] = getOrdinatesFromNode(hole);
      }

      return JGeometry.createLinearPolygon(ordinatesArrays, ndim, SRID);
  }

  public static JGeometry fromNodeToSurface(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {

      int SRID = getSRIDFromNode(geoNode);
      // Built exactly as a Polygon, with the same paths and ring order.
      int ndim = guessDimensionality(getFirst(geoNode, new String[] {"outerBoundaryIS", "LinearRing"}));
      java.util.Vector holes = getAll(geoNode, new String[] {"innerBoundaryIS", "LinearRing"});

      Object[] ordinatesArrays = new Object[1+holes.size()];

      ordinatesArrays[0] = getOrdinatesFromNode(getFirst(geoNode, new String[] {"outerBoundaryIS", "LinearRing"}));
      for (int i=0; i < holes.size(); i++)
      {
          Node            hole = (Node) holes.get(i);
          ordinatesArrays[1+i] = getOrdinatesFromNode(hole);
      }

      return JGeometry.createLinearPolygon(ordinatesArrays, ndim, SRID);
  }

  public static JGeometry fromNodeToMultiLineString(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {

      int SRID = getSRIDFromNode(geoNode);
      // The dimension is taken from the first member only, so every member line must have the same
      // dimension.
      int ndim = guessDimensionality(getFirst(geoNode, new String[] {"lineStringMember", "LineString"}));
      java.util.Vector lines = getAll(geoNode, new String[] {"lineStringMember", "LineString"});
      Object[] ordinatesArrays = new Object[lines.size()];

      for (int i=0; i < lines.size(); i++)
      {
          Node            line = (Node) lines.get(i);
          ordinatesArrays[i] = getOrdinatesFromNode(line);

      }

      return JGeometry.createLinearMultiLineString(ordinatesArrays, ndim, SRID);
  }

  public static JGeometry fromNodeToMultiPoint(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {

      int SRID = getSRIDFromNode(geoNode);
      // As with lines, the first member's dimension applies to all points, and each point's
      // ordinates form one array entry.
      int ndim = guessDimensionality(getFirst(geoNode, new String[] {"pointMember", "Point"}));
      java.util.Vector points = getAll(geoNode, new String[] {"pointMember", "Point"});
      Object[] ordinatesArrays = new Object[points.size()];

      for (int i=0; i < points.size(); i++)
      {
          Node            point = (Node) points.get(i);
          ordinatesArrays[i] = getOrdinatesFromNode(point);

      }

      return JGeometry.createMultiPoint(ordinatesArrays, ndim, SRID);
  }


  public static JGeometry fromNodeToGeometry(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {
    // After the prefix is removed, the name must match case-sensitively here, unlike path lookups,
    // which ignore case; unmatched names raise DataException.
    String nodeCaption = normalize(geoNode.getNodeName());

      if      (nodeCaption.equals("Point"))       return fromNodeToPoint(geoNode);
      else if (nodeCaption.equals("LineString"))  return fromNodeToLineString(geoNode);
      else if (nodeCaption.equals("Polygon")) return fromNodeToPolygon(geoNode);
      else if( nodeCaption.equals("Surface") )    return fromNodeToSurface(geoNode);

      else if (nodeCaption.equals("MultiPoint"))  return fromNodeToMultiPoint(geoNode);
      else if (nodeCaption.equals("MultiLineString")) return fromNodeToMultiLineString(geoNode);
      else if (nodeCaption.equals("Box")) return fromNodeToEnvelope(geoNode);
      else if (nodeCaption.equals("LinearRing")) return fromNodeToLinearRing(geoNode);
      else if (nodeCaption.equals("MultiPolygon")) return fromNodeToMultiPolygon(geoNode);
      else if (nodeCaption.equals("MultiGeometry")) return fromNodeToGeometryCollection(geoNode);
     else throw new oracle.spatial.geometry.DataException("GML Geometry type "+geoNode.getNodeName()+" not supported.");

  }

      /**
     * Parses a GML Geometry object as a Node (and its contents) and returns a corresponding JGeometry object
     * @param geoNode the valid GML representation of the geometry
     * @param coordOrder the coordinate order flag: 0 for XY; 1 for YX depending on the SRID of the geometry; 2 for YX just reverse (useful for testing).
     */
    public static JGeometry fromNodeToGeometry(Node geoNode,int coordOrder) throws oracle.spatial.geometry.DataException, Exception
    {
      JGeometry result=fromNodeToGeometry(geoNode);
      if (coordOrder == 0) return result; // XY
      else
        if (coordOrder == 1) {
            // Mode 1 passes the geometry through GML3g.switchXYOrdinates only when
            // GML3g.reverseAxisOrder, given the SRID and the shared connection, returns 1.
            if (GML3g.reverseAxisOrder(coordOrder, result.getSRID(), _conn)==1)
                result=GML3g.switchXYOrdinates(result);

            return result;
            // YX depending on the SRID
          }
          else
            if (coordOrder == 2)
            return GML3g.switchXYOrdinates(result); else throw new Exception("Wrong value for (GML2) coordOrder parameter: please choose among [0,1,2]");
    }

     /**
      * Upper-case names that mark a child of a geometryMember as a convertible geometry;
      * fromNodeToGeometryCollection upper-cases each child name and strips its prefix before
      * checking membership.
      */
     protected final static Set gmlTypes = new HashSet(9);
        /* static initializer. add all known GML geometry element names (upper case) */
   static {
      gmlTypes.add("POINT");
      gmlTypes.add("LINESTRING");
      gmlTypes.add("POLYGON");
      gmlTypes.add("SURFACE");
      gmlTypes.add("MULTIPOINT");
      gmlTypes.add("MULTILINESTRING");
      gmlTypes.add("BOX");
      gmlTypes.add("LINEARRING");
      gmlTypes.add("MULTIPOLYGON");
      gmlTypes.add("MULTIGEOMETRY");
  };


  public static JGeometry fromNodeToGeometryCollection(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {
      Vector geoList = new Vector();
      int tInfo = 0;
      int tCriXords = 0;
      // First pass converts each member and totals the element-info and ordinate counts, so the
      // combined arrays can be sized exactly before copying.
      Vector objs=getAll(geoNode, new String[] { "geometryMember" });
      for(int o=0;o<objs.size();o++)
      {
          Node gMember = (Node)objs.get(o);
          Object nextType = null;
          Node geoCheck=gMember.getFirstChild();
        // skip children until a known geometry element is found
          while (
              (geoCheck != null)
              && !gmlTypes.contains(normalize(geoCheck.getNodeName().toUpperCase()))
            ) geoCheck = geoCheck.getNextSibling();

          if (geoCheck!= null)
          {
            // Convert the member geometry
            JGeometry g = fromNodeToGeometry(geoCheck);
            // an empty member (a Point with no value, say) adds nothing
            if (g == null) continue;
            geoList.add(g);
            if (g.getPoint()!=null)
            {
            // A point-form member contributes one three-value element-info triplet plus its point
            // values as ordinates.
            tInfo += 3;
            tCriXords += g.getPoint().length;
            }
            else

            {

              tInfo += g.getElemInfo().length;
              tCriXords += g.getOrdinatesArray().length;
            }
          }
      }

      // The collection's SRID comes from the outer node; member SRIDs are not used.
      int SRID = getSRIDFromNode(geoNode);
      int[] nElemInfo = new int[tInfo];
      double[] nOrdinates = new double[tCriXords];
      int nElemPos = 0;
      int nOrdinPos = 0;
      for (int g = 0; g < geoList.size(); g++)
      {
          JGeometry geo = (JGeometry) geoList.get(g);
          int[] elems   = geo.getElemInfo();
          double[] ords = geo.getOrdinatesArray();
           if (geo.getPoint()!=null)
           {
             // The first value of each triplet is the 1-based offset of the element's first
             // ordinate in the combined array.
             nElemInfo[nElemPos+0] = nOrdinPos+1;
             nElemInfo[nElemPos+1] = 1;
             nElemInfo[nElemPos+2] = 1;
             nElemPos += 3;

            for (int p=0; p < geo.getPoint().length; p++)
                nOrdinates[ nOrdinPos+p] = geo.getPoint()[p];
            nOrdinPos += geo.getPoint().length;

           }else
           {
            for (int e=0; e < elems.length; e+=3)
            {
                // Member offsets are shifted by the number of ordinates already written. Example:
                // a 2-value point followed by a line with triplet {1,2,1} gives the point {1,1,1}
                // and the line {3,2,1}.
                nElemInfo[ nElemPos+e+0] = (elems[e+0] + nOrdinPos);
                nElemInfo[ nElemPos+e+1] = elems[e+1];
                nElemInfo[ nElemPos+e+2] = elems[e+2];
            }
            nElemPos += (elems.length);

            for (int p=0; p < ords.length; p++)
                nOrdinates[ nOrdinPos+p] = ords[p];
            nOrdinPos += ords.length;
           }


      }

      return new JGeometry(2004,
                           SRID,
                           nElemInfo,
                           nOrdinates);
  }


  public static JGeometry fromNodeToLinearRing(Node geoNode) throws oracle.spatial.geometry.DataException, Exception
  {
      // Reads only a "coordinates" child; "coord" children are not handled here.
      Node coords = getFirst(geoNode, new String[] { "coordinates"});
      Vector vcoords = new Vector();

      addCoords(vcoords, coords.getFirstChild().getNodeValue());

      int SRID = getSRIDFromNode(geoNode);
      // The whole ring becomes one element whose triplet starts at ordinate 1.
      int[] elems = new int[] { 1, 2, 1};
      double[] ords = new double[vcoords.size()];
      for (int i=0; i < ords.length; i++)
      {
          ords[i] = Double.parseDouble((String) vcoords.get(i));
      }

      return new JGeometry(2002, SRID, elems, ords);
  }

   public static JGeometry fromNodeToMultiPolygon(Node geoNode) throws oracle.spatial.geometry.DataException, Exception {

           Vector polys = getAll(geoNode, new String[] { "polygonMember", "Polygon" });
           Vector vcoords = new Vector();
           Vector vords = new Vector();

           for (int i=0; i < polys.size(); i++)
            {
                Node poly = (Node) polys.get(i);
                // Names match case-insensitively, so innerBoundaryIs also matches innerBoundaryIS.
                // Each path ends at the coordinates element, whose first child holds the text.
                Vector innerBoundaries =    getAll(poly, new String[] { "innerBoundaryIs", "LinearRing", "coordinates" });
                Vector outerBoundaries =    getAll(poly, new String[] { "outerBoundaryIs", "LinearRing", "coordinates" });

                for (int j=0; j < outerBoundaries.size(); j++)
                {
                    // Triplets are collected as strings and parsed later. The offset is the
                    // 1-based position of the ring's first ordinate: with 10 ordinates already
                    // collected, the next ring starts at 11.
                    vords.add(""+(vcoords.size()+1));
                    vords.add("1003");
                    vords.add("1");
                    addCoords(vcoords,
                        ((Node) outerBoundaries.get(j))
                        .getFirstChild()
                        .getNodeValue());
                }
                // Within each polygon, all outer rings are written before its inner rings,
                // whatever their order in the document.
                for (int j=0; j < innerBoundaries.size(); j++)
                {
                    vords.add(""+(vcoords.size()+1));
                    vords.add("2003");
                    vords.add("1");
                    addCoords(vcoords,
                        ((Node) innerBoundaries.get(j))
                        .getFirstChild()
                        .getNodeValue());
                }
            }

            // The SRID comes from the MultiPolygon node, not from the member polygons.
            int SRID = getSRIDFromNode(geoNode);
            int[] elems = new int[vords.size()];
            for (int i=0; i < elems.length; i++)
                elems[i] = Integer.parseInt((String) vords.get(i));

            double[] ords = new double[vcoords.size()];
            for (int i=0; i < ords.length; i++)
                ords[i] = Double.parseDouble((String) vcoords.get(i));

            return new JGeometry(2007,
            SRID,
            elems,
            ords);
}


  protected static void addCoords(Vector v, String coordString)
  {
      // "1,2 3,4" becomes "1 2 3 4" and yields four string tokens appended to v; parsing to
      // numbers is left to the caller.
      StringTokenizer st = new StringTokenizer(coordString.replace(',', ' '));
      while (st.hasMoreElements())
          v.add(st.nextElement());
  }

  public static Vector getAll(Node root, String[] path) {

    Vector v = new Vector();
    getAll(root, path, 0, v);
    return v;
  }

  public static void getAll(Node root, String[] path, int pos, Vector v)
  {
      // Depth-first search in document order that collects every node matching the full path,
      // following every matching branch at each level.
      for (Node n = root.getFirstChild ();
        n != null;
        n = n.getNextSibling ())
      {
      if (normalize(n.getNodeName()).equalsIgnoreCase(path[pos]))
          {
              if (pos + 1 == path.length)
                  v.add(n);
              else
                 getAll(n, path, pos+1, v);
          }
      }
  }

  protected static Node getFirst(Node root, String[] path) {
        return getFirst(root, path, 0);
  }

  protected static Node getFirst(Node root, String[] path, int pos)
  {
      for (Node n = root.getFirstChild ();
        n != null;
        n = n.getNextSibling ())
      {
          // If a matching branch has no match deeper down, the search moves on to later siblings,
          // so the result is the first complete path in document order, or null.
          if (normalize(n.getNodeName()).equalsIgnoreCase(path[pos]))
          {
              if (pos + 1 == path.length)
                  return n;
              else
              {
                  Node candidate = getFirst(n, path, pos + 1);
                  if (candidate != null)
                    return candidate;
              }
          }
      }
      return null;
  }

  protected static String normalize(String ht)
  {
      String res= ht;
      if(ht==null)return null;
      // Removes everything through the first colon: "gml:Point" gives "Point", "a:b:c" gives
      // "b:c", and a name without a colon is returned unchanged.
      if(ht.indexOf(":")>=0)
      {
          res = ht.substring(ht.indexOf(":")+1);
      }
      return res;
  }


} // end class GML
