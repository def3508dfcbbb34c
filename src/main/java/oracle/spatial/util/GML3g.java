/*
 * Converts GML 3 geometry elements, given as DOM nodes, into Oracle Spatial JGeometry objects.
 * fromNodeToGeometry picks a builder from the element's local name. Each builder finds children
 * through the getFirst and getAll name paths, reads ordinates through getOrdinatesFromNode and
 * guessDimensionality, and gets the SRID from getSRIDFromNode. Builders for polygons, collections,
 * composites, multis and solids convert their members by calling fromNodeToGeometry again, then
 * join the members' element-info triplets and ordinates, adding to each triplet's offset the count
 * of ordinates already gathered. The static connection and srsName namespace are shared by every
 * call; they must be set before converting an srsName outside the SDO, EPSG and URN prefixes, or
 * before asking for coordOrder 1, which can swap X and Y through switchXYOrdinates.
 */
package oracle.spatial.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** 
 	 GML v.3 Class <br>
	 --------------------------------
	 Contains functions to translate GML 3 geometry nodes to JGeometry objects. <br>
*/

public class GML3g
{ 
  /**
   * Element and attribute names below are compared case-insensitively. The three defaults are used
   * when the cs, ts or decimal attribute of a coordinates element is missing or blank.
   */
  private static final String GML_POS_ELEMENT   = "pos";
  public static final String GML_POS_LIST_ELEMENT = "posList";
  private static final String GML_CS_ATTRIBUTE  = "cs";
  private static final String GML_CS_ATTRIBUTE_DEFAULT_VALUE = ",";
  private static final String GML_TS_ATTRIBUTE  = "ts";
  private static final String GML_TS_ATTRIBUTE_DEFAULT_VALUE = " ";
  private static final String GML_DECIMAL_ATTRIBUTE = "decimal";
  private static final String GML_DECIMAL_ATTRIBUTE_DEFAULT_VALUE = ".";
  private static final String DECIMAL_SEPARATOR = ".";
  public  static final String GML_SRS_DIMENSION_ATTRIBUTE = "srsDimension";
  public  static final String GML_COORDINATES_ELEMENT = "coordinates";
  public  static final String GML_COORD_ELEMENT = "coord";
  public  static final String GML_LOWER_CORNER_ELEMENT = "lowerCorner";
  public  static final String GML_UPPER_CORNER_ELEMENT = "upperCorner";
  public  static final String GML_X = "X";
  public  static final String GML_Y = "Y";
  public  static final String GML_Z = "Z";
  /**
   * Regex for one or more whitespace characters, so the trimmed text "1  2\n3" splits into the
   * three tokens 1, 2 and 3.
   */
  private static final String GML_DOUBLE_LIST_SEPARATOR = "\\s+";
  
  /**
   * Held in a static field, so one connection serves every thread and every call until
   * setConnection replaces it. While it is null, getSRIDFromNode rejects srsNames outside the SDO,
   * EPSG and URN prefixes, and reverseAxisOrder rejects coordOrder 1.
   */
  protected static Connection _conn = null;
  /**
   * Bound as the first parameter of the SRID lookup in getSRIDFromNode; when it is null that
   * branch throws DataException before any query runs.
   */
  protected static String _srsNameSpace = "Test";

  private static Logger logger =
		     Logger.getLogger(GML3g.class.getName());
 
  
  /**
   * Stores into the shared static field read by getSRIDFromNode and by the two-argument
   * fromNodeToGeometry, replacing the value for every caller.
   */
  static public void setConnection(Connection conn) {
	_conn = conn;
  }

  /**
   * Sets the namespace that, together with the normalized srsName, keys the SrsNameSpace_Table
   * lookup; like the connection, it is shared by every caller.
   */
  static public void setsrsNameSpace(String sns) {
	_srsNameSpace = sns;
  }
  
  static public String getNameSpace() {
	return(_srsNameSpace);  
  }
  
  /**
   * Convert a non primitive list of Doubles into a primitive array of doubles.
   * @param ordinatesList A non empty list.
   * @return An array of doubles representing the values to insert in an <tt>ordinates</tt> array.
   */

  private static double[] asDoubleArray(List<Double> ordinatesList)
  {
    // Unboxes each element in list order. A null element throws NullPointerException during
    // unboxing, and an empty list gives an empty array.
    double [] ordDrain = new double[ordinatesList.size()];
    int listSize = ordinatesList.size();
    for(int i = 0; i < listSize; i++){
      ordDrain[i] = ordinatesList.get(i);
    }
    return ordDrain;
  }

  /**
   * Retrieve a list of double numbers from an XML node, presumably a
   * <code>gml:posList</code>, <code>gml:pos</code>, <code>lowerCorner</code>, 
   * <code>upperCorner</code>.
   * @param listNode The XML object from which the list of double numbers must be read.
   * @return The array of double numbers.
   */
  private static double[] readDoubleList(Node listNode)
  {
    // A null node yields null, which copyDoubleValues cannot iterate. Only the node's first child
    // is read, so the numbers must sit in one text node directly under the element; with no child
    // at all, getFirstChild returns null and the next line throws. The text " 24.0 8.0\n 48.0 9.0
    // " trims and splits into 24, 8, 48 and 9. Any token that Double.parseDouble rejects throws
    // NumberFormatException.
    if(listNode == null) return null;
    String[] parsedToken = listNode.getFirstChild().getNodeValue().trim().split(GML_DOUBLE_LIST_SEPARATOR);
    double[] parsedValues = new double[parsedToken.length];
    for(int i = 0; i < parsedToken.length; i++)
      parsedValues[i] = Double.parseDouble(parsedToken[i]);
    return parsedValues;
  }

  /**
   * Appends the array's values in order, so repeated calls build one flat ordinate list. A null
   * array throws NullPointerException in the loop.
   */
  private static void copyDoubleValues(List<Double> sourceList, double[] drain)
  {
    for(double d : drain){ sourceList.add(d);}
  }
  
  /** 
   Returns an array of doubles with the coordinates read from the passed  	node. <br>
   The node is supposed to be in Gml3 geometryMember format. <br>
   Example:
   <pre>
   <em>...</em>
  	<gml:posList srsDimension="2">
       <em>24.0 8.0 48.0 9.0 46.0 8.0 38.0 11.9</em>
    </gml:posList>
   <em>...</em>
   </pre>
   */

  private static final double[] getOrdinatesFromNode(Node n){
    // Scans the children of n for the first element whose local name is pos, posList, lowerCorner,
    // coordinates or coord. That element's kind decides the format, and the method returns from
    // inside the loop. Text nodes are skipped, and a node with no such child falls through to the
    // empty array at the end.
    if (n != null && n.getFirstChild() != null) {
      Node node = n.getFirstChild();
      do {
	String nodeName;
	if (node.getNodeType() != Node.TEXT_NODE) {
	  nodeName = node.getLocalName();
	  // Points given as separate pos elements are joined: pos "1 2" followed by pos "3 4" gives 1,
	  // 2, 3, 4. Later siblings with other names are passed over rather than ending the scan.
	  if (GML_POS_ELEMENT.equalsIgnoreCase(nodeName)) {
	    List<Double> ordinates = new ArrayList<Double>();
	    copyDoubleValues(ordinates, readDoubleList(node));
	    /* the pos elements */
	    while (node.getNextSibling() != null) {
	      node = node.getNextSibling();
	      if(GML_POS_ELEMENT.equalsIgnoreCase(node.getLocalName())){
		copyDoubleValues(ordinates, readDoubleList(node));
	      }
	    }
	    return(asDoubleArray(ordinates));
	  } else if (GML_POS_LIST_ELEMENT.equalsIgnoreCase(nodeName)){
	    // A posList already holds every ordinate in one text, so it is returned as parsed.
	    return readDoubleList(node);
	  }else if (GML_LOWER_CORNER_ELEMENT.equalsIgnoreCase(nodeName)) {
	    // The lower corner is read first and each later upperCorner sibling is appended. Lower "0
	    // 0" and upper "10 5" give 0, 0, 10, 5, the four-value layout that fromNodeToEnvelope
	    // expects.
	    List<Double> ordinates = new ArrayList<Double>();
	    copyDoubleValues(ordinates, readDoubleList(node));
	    /* and the upperCorner */
	    while (node.getNextSibling() != null) {
	      node = node.getNextSibling();
	      if(GML_UPPER_CORNER_ELEMENT.equalsIgnoreCase(node.getLocalName())){
		copyDoubleValues(ordinates, readDoubleList(node));
	      }
	    }
	    return(asDoubleArray(ordinates));
	  } else if (GML_COORDINATES_ELEMENT.equalsIgnoreCase(nodeName)) {
	    // ts separates tuples, cs separates the values inside a tuple, and decimal is the decimal
	    // mark; each falls back to its default when absent or blank.
	    String car_delim = getAttributeOrDefault(node, GML_TS_ATTRIBUTE, GML_TS_ATTRIBUTE_DEFAULT_VALUE);
	    String dimn_delim = getAttributeOrDefault(node, GML_CS_ATTRIBUTE, GML_CS_ATTRIBUTE_DEFAULT_VALUE);
	    String decimal_delim = getAttributeOrDefault(node, GML_DECIMAL_ATTRIBUTE, GML_DECIMAL_ATTRIBUTE_DEFAULT_VALUE);
    
	    // Example with cs=";" and decimal=",": the text "1,5;2 3;4,25" splits on the space into
	    // "1,5;2" and "3;4,25", then on ";" into four values, and the commas become points, giving
	    // 1.5, 2, 3 and 4.25. Tuples must be separated by exactly one ts string, because a doubled
	    // separator leaves an empty token that Double.parseDouble rejects.
	    String own_text = node.getFirstChild().getNodeValue().trim();
	    List<Double> tmp_ords = new ArrayList<Double>();
	    // Pattern.quote makes the separator literal, so a cs or ts such as "." or "|" matches that
	    // character itself rather than acting as a regex.
	    String[] outer_doublets = own_text.split(Pattern.quote(car_delim));
	    for (int o=0, oSize = outer_doublets.length; o < oSize; o++) {
	      String[] terlets = outer_doublets[o].split(Pattern.quote(dimn_delim));
	      for (String terlet : terlets) {
		// The replacement is skipped in the usual case where the decimal mark is already a point.
		if(! decimal_delim.equals(DECIMAL_SEPARATOR))
		  terlet = terlet.replace(decimal_delim, DECIMAL_SEPARATOR);
		tmp_ords.add(Double.parseDouble(terlet));
	      }
	    }
	    return(asDoubleArray(tmp_ords));
	  }
	  else if (GML_COORD_ELEMENT.equalsIgnoreCase(nodeName)) {
	    // Each coord element contributes its X, Y and Z children in document order; other siblings
	    // between coord elements are skipped.
	    List<Double> ordinates = new ArrayList<Double>();
	    readXYZCoord(node, ordinates);
	    /* the coord elements */
	    while (node.getNextSibling() != null) {
	      node = node.getNextSibling();
	      if(GML_COORD_ELEMENT.equalsIgnoreCase(node.getLocalName()))
		readXYZCoord(node, ordinates);
	    }
	    return(asDoubleArray(ordinates));
	  }
	}
      } while ((node = node.getNextSibling()) != null);
    }
    // Reached when n has no children or none of the recognised coordinate elements.
    // fromNodeToPoint turns this into null, while builders that pass it on receive zero ordinates.
    return new double[0];
  }
  
  /** 
   Get the srsName from the passed node representing the root of the Geometry Element<br>
   Expected root nodest are: Point,Linestring,Polygon,Surface,Geometrycollection etc
   */
  private static final int getSRIDFromNode(Node n) throws DataException, Exception {

      // The node must be an XMLElement from the Oracle XML parser, or the cast throws
      // ClassCastException.
      String srsName = ((XMLElement) n).getAttribute("srsName");

      int srid =0;
      try   
        { 
	srsName = ((XMLElement) n).getAttribute("srsName");
	// normalize drops everything up to the first colon: "EPSG:4326" becomes "4326", and
	// "urn:ogc:def:crs:EPSG::4326" becomes "ogc:def:crs:EPSG::4326".
	String normalizedName = normalize(srsName);
	String ns = null;
	try 
          {
	    // The prefix is the text before the first colon. With no colon, substring(0, -1) throws,
	    // the catch leaves ns null, and the method returns SRID 0.
	    ns=srsName.substring(0,srsName.indexOf(":")); 
          } 	  
	catch(Exception e) 
	  {
	  srid=0;
	  }
	if (ns == null)
          return srid;
	// The prefix test ignores case, so "epsg:4326" also takes this branch. The first attempt reads
	// the whole remainder as an integer, so "EPSG:4326" gives 4326.
	if (ns.equalsIgnoreCase("SDO") || ns.equalsIgnoreCase("EPSG") || ns.equalsIgnoreCase("URN")) 
	 {
	  try 
          {
	    srid = Integer.parseInt(normalizedName);
          }
	 catch(Exception e) 
         {
	 // Fallback for URN-style names: starting at "EPSG", found case-sensitively, the loop cuts
	 // through each colon in turn and parses the final piece. "ogc:def:crs:EPSG::4326" becomes
	 // "EPSG::4326", then ":4326", then "4326", giving 4326. A remainder without "EPSG" makes
	 // substring(-1) throw, and a final piece that is not an integer throws in valueOf; both land
	 // in the catch below.
	 try 
	  {  
	   String text = normalizedName.substring(normalizedName.indexOf("EPSG"));  
	   while( text.indexOf(":") != -1 ) 
           {
	    text = text.substring( text.indexOf(":") + 1);  
            if(text.indexOf(":") == -1 )
              srid = Integer.valueOf(text); 
	   }
         }
	catch (Exception e1)
	 {
	 // For the SDO prefix an unreadable name yields SRID 0; for EPSG and URN it raises "Invalid
	 // srsName".
	 if (!ns.equalsIgnoreCase("SDO")) 
          {
	   throw new Exception("Invalid srsName for the Geometry Element");
          }
	else
	  srid=0;
	 }
	}
       }
      else 
      {
        // Any other prefix is resolved by a table lookup keyed by the static namespace and the
        // normalized name, so setConnection and setsrsNameSpace must have been called first. A
        // missing connection or namespace throws DataException.
        if (_conn != null && _srsNameSpace != null) 
        {
	PreparedStatement s = 
	  _conn.prepareStatement(" select sdo_srid " +
			  "  from MDSYS.SrsNameSpace_Table " +
			  " where " +
			  " SrsNameSpace = ? and SrsName = ? ");
	try {
	s.setString(1, _srsNameSpace);
	s.setString(2, normalizedName);
	ResultSet rs = s.executeQuery();
	// Only the first matching row is used. No row means the name is not registered under this
	// namespace, which is reported as DataException.
	if (rs.next())
	  srid = rs.getInt("sdo_srid");
	else 
        {
	   throw new DataException("GML has unregistered SrsNameSpace/SrsName");

	}
	} finally {
	  // Closing in finally releases the statement whether the query succeeds, finds no row or
	  // throws.
	  s.close();
	}
      }
      else {
	throw new DataException("GML Converter needs a valid connection and SrsNameSpace" + _srsNameSpace);
      }
    }
  }
    catch(Exception e) {
		throw e;
    }
    return srid;
  }

  /**
   * Returns null for a null node or a null or empty name. With ignoreCase, every attribute is
   * compared by getNodeName, which includes any prefix, so "gml:srsDimension" would not match
   * "srsDimension". Without ignoreCase, getNamedItem needs the exact name. The node must have an
   * attribute map, as elements do.
   */
  private static Node getAttribute(Node n, String name, boolean ignoreCase) {
    if (n != null && name != null && name.length() != 0) {
      NamedNodeMap attributes = n.getAttributes();
      if (ignoreCase) {
	for (int i = 0; i < attributes.getLength(); ++i) {
	  Node t = attributes.item(i);
	  if (name.equalsIgnoreCase(t.getNodeName())) {
	    return t;
	  }
	}
	return null;
      }
      else {
	return attributes.getNamedItem(name);
      }
    }
    else {
      return null;
    }
  }
  /**
   return the attribute with the passed name from the passed node
  */
  private static final String getAttributeOrDefault(Node n, String name, String def){
    Node att = null;
    String value = null;
    if((att = getAttribute(n, name, true)) != null){
      value = att.getNodeValue().trim();
    }
    if(value == null || value.length() == 0){
      value = def;
    }
    return value;
  }

  /**
   * Read the X, Y and Z double values from a Node in GML2 "coord" syntax.
   * @param node the input GML2/3 node from where coordinates shall be read.
   * @param drain The container list for writing the read coordinates.
   * @see #readDoubleList
   * @see #copyDoubleValues
   */
  private static void readXYZCoord(Node node, List<Double> drain){
    // Values are appended in the order the X, Y and Z children appear, not sorted by axis, so a
    // coord listing Y before X yields y then x. An X, Y or Z element with no text child throws
    // NullPointerException.
    if(drain == null || node == null || node.getFirstChild() == null)
      return;
    Node n = node.getFirstChild();
    do{
      String lln = n.getLocalName();
      // getLocalName is null for non-element nodes such as text, and equalsIgnoreCase(null) is
      // false, so only the axis elements match.
      if(GML_X.equalsIgnoreCase(lln) || GML_Y.equalsIgnoreCase(lln) || GML_Z.equalsIgnoreCase(lln)){
	drain.add(Double.parseDouble(n.getFirstChild().getNodeValue().trim()));
      }
    }while((n = n.getNextSibling()) != null);
  }

  /**
   * Find the dimensionality for a certain input ordinate list.
   * @param n The parent node of the coordinate sequence, ie <code>gml:coordinates</code>, 
   * <code>gml:posList</code> or <code>gml:pos</code>.
   * @return The dimensionality of the coordinates. 
   */
  private static final int guessDimensionality(Node n){
    // The first child that is pos, posList, coordinates or coord decides the answer. lowerCorner
    // and upperCorner are not recognised here, and no match or a null node gives 0, which callers
    // pass on as the dimension.
    if (n != null && n.getFirstChild() != null) {
      Node node = n.getFirstChild();
      do {
	String nodeName;
	if (node.getNodeType() != Node.TEXT_NODE) {
	  nodeName = node.getLocalName();
	  if (GML_POS_LIST_ELEMENT.equalsIgnoreCase(nodeName) || GML_POS_ELEMENT.equalsIgnoreCase(nodeName)){
	    // An integer srsDimension attribute wins. A value that does not parse is dropped by the
	    // empty catch, and the count of values is used instead.
	    Node dimAttr = getAttribute(node, GML_SRS_DIMENSION_ATTRIBUTE, true);
	    if(dimAttr != null)
	      try{
		return Integer.parseInt(dimAttr.getNodeValue().trim());
	      }catch(Exception e){}
	    String nai = node.getFirstChild().getNodeValue().trim().trim();
	    // Without srsDimension, the value count of this element is used, and anything above three
	    // is taken as 2D. "24.0 8.0 48.0 9.0" has four values and gives 2, a pos of "1 2 3" gives
	    // 3, and a six-value 3D posList with no srsDimension is read as 2D.
	    int r = nai.split(GML_DOUBLE_LIST_SEPARATOR).length;
	    if(r > 3)
	      r = 2;
	    return r;
	  }else if (GML_COORDINATES_ELEMENT.equalsIgnoreCase(nodeName)) {
	    // Counts the values in the first tuple only: with the defaults, "1,2,3 4,5,6" is cut at
	    // the first space to "1,2,3", which splits into 3 values.
	    String triplet_delim = getAttributeOrDefault(node, GML_TS_ATTRIBUTE, GML_TS_ATTRIBUTE_DEFAULT_VALUE);
	    String dim_delim = getAttributeOrDefault(node, GML_CS_ATTRIBUTE, GML_CS_ATTRIBUTE_DEFAULT_VALUE);
	    String text = node.getFirstChild().getNodeValue().trim();
	    int i = text.indexOf(triplet_delim);
	    if(i != -1)
	      text = text.substring(0, i);
	    return(text.split(dim_delim).length);
	  }
	  else if (GML_COORD_ELEMENT.equalsIgnoreCase(nodeName)) {
	    /* first found is either of the coord elements */
	    List<Double> ppp = new ArrayList<Double>();
	    // The dimension is the number of X, Y and Z children found in the first coord element.
	    readXYZCoord(node, ppp);
	    return(ppp.size());
	  }
	}
      } while ((node = node.getNextSibling()) != null);
      return 0;
    }
    return 0;
  }

  /** Get Point geometry from GML Geometry node. */
  public static JGeometry fromNodeToPoint(Node n) throws DataException, Exception{
    // A Point with no children returns null before its srsName is read. Otherwise two ordinates
    // make a 2D point, three make a 3D point, and any other count returns null.
    int lrs = 0;
    if(n.getFirstChild() == null)
      return null;
    int srid = getSRIDFromNode(n);
    double [] firstCoord = getOrdinatesFromNode(n);
    if(firstCoord.length == 2)
      return(new JGeometry(firstCoord[0], firstCoord[1], srid));
    if(firstCoord.length == 3)
      return(new JGeometry(firstCoord[0], firstCoord[1], firstCoord[2], srid));
    return null;
  }

  /** Get the JGeometry for an ENVELOPE. */
  public static final JGeometry fromNodeToEnvelope(Node n) 
       throws DataException, Exception {
    // The SRID is read first, so an invalid srsName fails before any corner is parsed.
    int srid = getSRIDFromNode(n);
    double[] envelope = getOrdinatesFromNode(n);
    // Four values are two 2D corners. Taking min and max per axis lets the corners come in either
    // order, so lower (5, 1) and upper (2, 4) give the rectangle 2, 1, 5, 4.
    if(envelope.length == 4)
      return new JGeometry(
			   Math.min(envelope[0], envelope[2]),
			   Math.min(envelope[1], envelope[3]),
			   Math.max(envelope[0], envelope[2]),
			   Math.max(envelope[1], envelope[3]),
			   srid);
    else if(envelope.length == 6){
      int[] sdoElemInfo = new int[3];
      double[] sdoOrdinates = new double[6];
      // Six values are two 3D corners stored as x1 y1 z1 x2 y2 z2. The box is rebuilt as the
      // per-axis minimum followed by the per-axis maximum.
      sdoOrdinates[0] = Math.min(envelope[0], envelope[3]);
      sdoOrdinates[1] = Math.min(envelope[1], envelope[4]);
      sdoOrdinates[2] = Math.min(envelope[2], envelope[5]);
      sdoOrdinates[3] = Math.max(envelope[0], envelope[3]);
      sdoOrdinates[4] = Math.max(envelope[1], envelope[4]);
      sdoOrdinates[5] = Math.max(envelope[2], envelope[5]);
      // A box with no extent on some axis is flat, so it becomes gtype 3003 with triplet 1, 1003,
      // 3. Corners (0, 0, 0) and (1, 1, 0) differ by 0 in z and take this branch.
      if(Math.abs(envelope[0] - envelope[3]) < 1E-16 ||
	 Math.abs(envelope[1] - envelope[4]) < 1E-16 ||
	 Math.abs(envelope[2] - envelope[5]) < 1E-16){
	sdoElemInfo[0] = 1;
	sdoElemInfo[1] = 1003;
	sdoElemInfo[2] = 3;
	return(new JGeometry(3003, srid, sdoElemInfo, sdoOrdinates));
      }
      // A box with extent on all three axes becomes gtype 3008 with triplet 1, 1007, 3, the box
      // shortcut that expandShortcuts later recognises.
      sdoElemInfo[0] = 1;
      sdoElemInfo[1] = 1007;
      sdoElemInfo[2] = 3;
      return(new JGeometry(3008, srid, sdoElemInfo, sdoOrdinates));
    }
    // Any other count ends in DataException, including the empty array returned when no corner
    // elements are found.
    throw new DataException("13357");
  }

  /** Get the SDO_Geometry for a LINESTRING. */
  public static JGeometry fromNodeToLineString(Node n) 
  throws DataException,Exception{
    // srsDimension on the posList or pos decides the dimension; without it, a list of more than
    // three values is taken as 2D, as guessDimensionality decides.
    int srid = getSRIDFromNode(n);
    int dim = guessDimensionality(n);
    return(JGeometry.createLinearLineString(getOrdinatesFromNode(n), dim, srid));
  }

  public static JGeometry fromNodeToCurve(Node n) 
       throws DataException, Exception {
    // Looks under segments for a LineStringSegment, then an Arc, then a BSplineType. Only the
    // first segment of the first kind found is converted.
    int srid = getSRIDFromNode(n);
    Node lineStringSegment = getFirst(n, new String[] {"segments", "LineStringSegment"});
    Node ArcSegment = getFirst(n, new String[] {"segments", "Arc"});
    Node SplineSegment = getFirst(n, new String[] {"segments", "BSplineType"});
    if(lineStringSegment != null){
      int dim = guessDimensionality(lineStringSegment);
      return(JGeometry.createLinearLineString(getOrdinatesFromNode(lineStringSegment), dim, srid));
    }
    else if(ArcSegment != null){
      int dim = guessDimensionality(ArcSegment);
      // The Arc's ordinates go to createArc2d with the dimension guessed from the Arc element
      // itself.
      return(JGeometry.createArc2d(getOrdinatesFromNode(ArcSegment), dim, srid));
    }
    else if(SplineSegment != null){
    // The spline array is built in this order: degree, number of control points, each control
    // point's coordinates followed by its weight, number of knots, then the knot values, each
    // repeated by its count. Degree 3 with control points "0 0" and "1 1", both of weight 1, and
    // knots 0 and 1 each with count 2 gives 3, 2, 0, 0, 1, 1, 1, 1, 4, 0, 0, 1, 1. The degree
    // element must exist, or the chained call throws NullPointerException.
    Vector ords = new Vector();
    int numKnots = 0;
    int numPoints = 0;
    int dim = guessDimensionality(SplineSegment);

     // add degree to head of array
     ords.add(Double.valueOf(getFirst(SplineSegment, new String[] {"degree"}).getFirstChild().getNodeValue()));

     // add controlpoints to array
     for(Node controlpoints = getFirst(SplineSegment, new String[] {"posList", "controlpoint"}); controlpoints != null; controlpoints = controlpoints.getNextSibling()){
       // Control points are the element siblings of the first controlpoint under posList; the text
       // between them is skipped. Each must hold a weightedpoint and a weight child, otherwise
       // getFirst returns null and this throws.
       if (controlpoints.getNodeType() != Node.ELEMENT_NODE) continue;
       addDoubleCoords(ords, getFirst(controlpoints, new String[] {"weightedpoint"}).getFirstChild().getNodeValue());
       addDoubleCoords(ords, getFirst(controlpoints, new String[] {"weight"}).getFirstChild().getNodeValue());
       numPoints = numPoints + 1;
     }

    // add numPoints at the second position in array
    ords.add(1, (Double) ((double)numPoints));

    // add the knot values, each repeated by its count
     Node value =  getFirst(getFirst(SplineSegment, new String[] {"knot"}), new String[] {"value"});
     // Knot data is read as alternating siblings: each value's next sibling is taken as its count,
     // and the count's next sibling as the next value, so they must be adjacent with no whitespace
     // text between them. A missing knot element makes the outer getFirst receive null and throw;
     // a knot with no value child leaves the knot count at 0.
     Node valueCount;
     
     while(value != null) 
     {
      valueCount = value.getNextSibling();
      // The count text must be a plain integer; Integer.valueOf throws NumberFormatException on
      // anything else, including surrounding whitespace.
      int count = Integer.valueOf(valueCount.getFirstChild().getNodeValue());
      numKnots = numKnots + count;

      for(int currentCount = 0; currentCount < count; currentCount = currentCount + 1 )
        ords.add(Double.valueOf(value.getFirstChild().getNodeValue()));

     value = valueCount.getNextSibling();
    }

    // insert the total knot count in front of the knot values
    ords.add(ords.size() - numKnots, (Double) ((double)numKnots));
    
    // finishing up and convert to double[] 
    double[] out = new double[ords.size()];
    // Copies the boxed values, in the layout built above, into the primitive array that
    // createNURBScurve takes.
    for(int size = 0; size < out.length; size++)
      out[size] = (Double)(ords.get(size));
    
    return (JGeometry.createNURBScurve(out, dim, srid));

    }
    // Reached when the Curve has none of the three segment kinds under segments.
    throw new DataException("Invalid Curve");
  }

  /** Get the Geometry for a POLYGON node. */
  public static JGeometry fromNodeToPolygon(Node n) 
       throws DataException, Exception {
    // ez is set from the first exterior LinearRing, else the first exterior Circle, else a Ring's
    // LineStringSegment, else a Ring's Arc, searched across all exteriors. The same ez is used for
    // every ring, and without any of these forms the polygon is rejected.
    int ez = 0;
    // get all the relevant nodes from the Polygon node
    Vector exteriors = getAll(n, new String[] {"exterior"});
    Vector interiors = getAll(n, new String[] {"interior"});

    // Init the Elem_info and ORDINATES vector
    Vector ELEM_INFO = new Vector();
    // Both vectors hold strings. Triplets and ordinates are written as space-separated text, split
    // back by addCoords, and parsed only at the end; Double.toString keeps enough digits for
    // parseDouble to return the same value.
    Vector ORDINATES = new Vector();
    Node exteriorNode = getFirst(n, new String[] {"exterior", "LinearRing"});
    Node exteriorCircle = getFirst(n, new String[] {"exterior", "Circle"});
    Node exteriorLineStringSegment = getFirst(n, new String[] {"exterior", "Ring", "curveMember", "Curve", "segments", "LineStringSegment"});
    Node exteriorArcSegment = getFirst(n, new String[] {"exterior", "Ring", "curveMember", "Curve", "segments", "Arc"});

    // get the dimension
    if(exteriorNode != null)
      ez = guessDimensionality(exteriorNode);
    else if(exteriorCircle != null)
      ez = guessDimensionality(exteriorCircle);
    else if(exteriorLineStringSegment != null)
      ez = guessDimensionality(exteriorLineStringSegment);
    else if(exteriorArcSegment != null)
      ez = guessDimensionality(exteriorArcSegment);
    else
      throw new DataException("Invalid Polygon");

    // add exteriors to ELEM_INFO and ORDINATES
    for(int i = 0; i < exteriors.size(); i++)
    {
      Node exterior = (Node)exteriors.get(i);
      Node outerLinearRing = getFirst(exterior, new String[] {"LinearRing"});
      Node exteriorCircles = getFirst(exterior, new String[] {"Circle"});
      Node surface = getFirst(exterior, new String[] {"Ring"});
        
      // A LinearRing with more than two points becomes triplet offset, 1003, 1. One with at most
      // two points, such as the 2D ordinates 0 0 10 5, becomes offset, 1003, 3, so its two points
      // are read as rectangle corners.
      if(outerLinearRing != null){
        double[] outside = getOrdinatesFromNode(outerLinearRing);
        int[] outerElemInfo;
        if(outside.length > 2*ez)
          outerElemInfo = new int[]{1, 1003, 1};
        else
          outerElemInfo = new int[]{1, 1003, 3};
      
        String innerElementInfo= "";
        String innerOrdinates = "";
        // Only the first entry of each triplet is an offset, so j % 3 == 0 selects it and adds the
        // count of ordinates already collected; after an earlier ring with 10 ordinates, offset 1
        // becomes 11.
        for(int j = 0; j <outerElemInfo.length; j++){
          if( j%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(outerElemInfo[j] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(outerElemInfo[j]).intValue())).concat(" ");
        }
        addCoords(ELEM_INFO, innerElementInfo);
      
        for(int k = 0; k <outside.length; k++)
          innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(outside[k]).doubleValue())).concat(" ");
        addCoords(ORDINATES, innerOrdinates);
      }
      else if(exteriorCircles != null){
        // A Circle's ordinates are stored with interpretation 4, a combination that
        // containsNURBSorArcs treats as not swappable.
        double[] circleArray = getOrdinatesFromNode(exteriorCircles);
        int[] outerElemInfo = new int[3];
        outerElemInfo = new int[]{1, 1003, 4};
      
        String innerElementInfo= "";
        String innerOrdinates = "";
        for(int j = 0; j <outerElemInfo.length; j++){
          if( j%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(outerElemInfo[j] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(outerElemInfo[j]).intValue())).concat(" ");
        }
        addCoords(ELEM_INFO, innerElementInfo);
      
        for(int k = 0; k <circleArray.length; k++)
          innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(circleArray[k]).doubleValue())).concat(" ");
        addCoords(ORDINATES, innerOrdinates);        
      }
      else if(surface != null){
        JGeometry compSurface = null;
        // A Ring is converted by fromNodeToCompositeCurve, and its whole element-info list, header
        // and per-curve triplets alike, is shifted into place like the other rings.
        compSurface = fromNodeToCompositeCurve(surface);
        compSurface.getElemInfo()[1] = 1005;
      
        String innerElementInfo= "";
        String innerOrdinates = "";
        for(int j = 0; j <compSurface.getElemInfo().length; j++){
          if( j%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(compSurface.getElemInfo()[j] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(compSurface.getElemInfo()[j]).intValue())).concat(" ");
        }
        addCoords(ELEM_INFO, innerElementInfo);
      
        for(int k = 0; k <compSurface.getOrdinatesArray().length; k++)
          innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(compSurface.getOrdinatesArray()[k]).doubleValue())).concat(" ");
        addCoords(ORDINATES, innerOrdinates);
      }
      else
       throw new DataException("Invalid Polygon");
    }
  
    // Interior rings follow the exteriors in the same three forms, using 2003 in place of 1003 and
    // 2005 in place of 1005, so every interior triplet comes after all exterior triplets whatever
    // the document order.
    for(int i = 0; i < interiors.size(); i++)
    {
      Node interior = (Node)interiors.get(i);
      Node innerLinearRing = getFirst(interior, new String[] {"LinearRing"});
      Node interiorCircles = getFirst(interior, new String[] {"Circle"});
      Node innerSurface = getFirst(interior, new String[] {"Ring"});

      if(innerLinearRing != null) {
        double[] inside = getOrdinatesFromNode(innerLinearRing);
        int[] innerElemInfo;
        // As for exteriors, more than two points gives interpretation 1, and at most two gives the
        // rectangle form 3.
        if(inside.length > 2*ez)
          innerElemInfo = new int[]{1, 2003, 1};
        else
          innerElemInfo = new int[]{1, 2003, 3};
        String innerElementInfo= "";
        String innerOrdinates = "";
      
        for(int m = 0; m <innerElemInfo.length; m++){
          if( m%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(innerElemInfo[m] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(innerElemInfo[m]).intValue())).concat(" ");
        }
        addCoords(ELEM_INFO, innerElementInfo);
      
        for(int k = 0; k <inside.length; k++)
          innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(inside[k]).doubleValue())).concat(" ");
        addCoords(ORDINATES, innerOrdinates);
      } 
      else if(interiorCircles != null) { 
        double[] interiorCircle = getOrdinatesFromNode(interiorCircles);
        int[] innerElemInfo = new int[3];
        innerElemInfo = new int[]{1, 2003, 4};
        String innerElementInfo= "";
        String innerOrdinates = "";
      
        for(int m = 0; m <innerElemInfo.length; m++){
          if( m%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(innerElemInfo[m] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(innerElemInfo[m]).intValue())).concat(" ");
        }
        addCoords(ELEM_INFO, innerElementInfo);
      
        for(int k = 0; k <interiorCircle.length; k++)
          innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(interiorCircle[k]).doubleValue())).concat(" ");
        addCoords(ORDINATES, innerOrdinates);        
      }
      else if(innerSurface != null) {
        JGeometry compSurface = null;
        compSurface = fromNodeToCompositeCurve(innerSurface);
        compSurface.getElemInfo()[1] = 2005;
      
        String innerElementInfo= "";
        String innerOrdinates = "";
        for(int j = 0; j <compSurface.getElemInfo().length; j++){
          if( j%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(compSurface.getElemInfo()[j] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(compSurface.getElemInfo()[j]).intValue())).concat(" ");
        }
        addCoords(ELEM_INFO, innerElementInfo);
      
        for(int k = 0; k <compSurface.getOrdinatesArray().length; k++)
          innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(compSurface.getOrdinatesArray()[k]).doubleValue())).concat(" ");
        addCoords(ORDINATES, innerOrdinates);
      }
      else
       throw new DataException("Invalid Polygon");
    }

    // The SRID is read after all rings are converted, so an invalid srsName is reported only after
    // the ring data has been parsed.
    int srid = getSRIDFromNode(n);
    int [] elemInfo = new int[ELEM_INFO.size()];
    for(int u = 0; u < elemInfo.length; u++){
      elemInfo[u]= Integer.parseInt((String)ELEM_INFO.get(u));
    }
    double [] ordinates = new double[ORDINATES.size()];
    for(int u = 0; u < ordinates.length; u++){
      ordinates[u]= Double.parseDouble((String)ORDINATES.get(u));
    }
    // gtype is the dimension times 1000 plus 3, so a 2D polygon gets 2003 and a 3D one 3003.
    return(new JGeometry(ez*1000 + 3, srid, elemInfo, ordinates));
  }

  /** Get the SDO_Geometry for a SURFACE geometry. */
  public static JGeometry fromNodeToSurface(Node n) 
       throws DataException, Exception {
    // A Surface is read exactly like a Polygon, so its exterior and interior children must sit
    // directly under the Surface element.
    return fromNodeToPolygon(n);
  }

  /** Get a multicurve geometry from a GML MULTICURVE node. */
  public static JGeometry fromNodeToMultiCurve(Node n) 
       throws DataException, Exception{
    // ez comes from the first CompositeCurve member's LineStringSegment or Arc if there is one.
    // Otherwise it comes from a plain Curve's LineStringSegment, a LineString, or a Curve's Arc;
    // if none exists, guessDimensionality receives null and returns 0.
    int ez = 0;
    Vector curveMembers = getAll(n, new String[] {"curveMember"});
    Vector ELEM_INFO = new Vector();
    Vector ORDINATES = new Vector();

    // get the dimension
    Node nesting1 = getFirst(n, new String[] {"curveMember", "CompositeCurve", "curveMember", "Curve","segments","LineStringSegment"});
    Node nesting2 = getFirst(n, new String[] {"curveMember", "CompositeCurve", "curveMember", "Curve","segments","Arc"});

    if(nesting1 != null || nesting2 != null){
      if(nesting1 != null)
        ez = guessDimensionality(nesting1);
      else
        ez = guessDimensionality(nesting2);
    }
    else{
      Node positionNode = getFirst(n, new String[] {"curveMember", "Curve","segments","LineStringSegment"});
      Node coordinateNode = getFirst(n, new String[] {"curveMember", "Curve","segments","Arc"});
      Node positionlistNode = getFirst(n, new String[] {"curveMember", "LineString"});
      if(positionNode != null)
        ez = guessDimensionality(positionNode);
      else if(positionlistNode != null)
        ez = guessDimensionality(positionlistNode);
      else
        ez = guessDimensionality(coordinateNode);
    }

    // Each curveMember must hold a CompositeCurve, Curve or LineString, tried in that order. The
    // converted geometry's triplets are shifted by the ordinates already collected, and its
    // ordinates are appended.
    for(int i = 0; i < curveMembers.size(); i++)
    {
      Node curveMember = (Node)curveMembers.get(i);

      Node compSurface = getFirst(curveMember, new String[] {"CompositeCurve"});
      Node surfaceNode = getFirst(curveMember, new String[] {"Curve"});
      Node lineStringNode = getFirst(curveMember, new String[] {"LineString"});

      JGeometry polygon = null;
      if(compSurface != null)
        polygon = fromNodeToGeometry(compSurface);
      else if(surfaceNode != null)
        polygon = fromNodeToGeometry(surfaceNode);
      else if(lineStringNode != null)
        polygon = fromNodeToGeometry(lineStringNode);
      else
       throw new Exception("Invalid Curve");

      String innerElementInfo= "";
      String innerOrdinates = "";
      for(int j = 0; j <polygon.getElemInfo().length; j++){
        if( j%3 == 0)
          innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(polygon.getElemInfo()[j] + ORDINATES.size()).intValue())).concat(" ");
        else
          innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(polygon.getElemInfo()[j]).intValue())).concat(" ");
      }
      addCoords(ELEM_INFO, innerElementInfo);
      
      for(int k = 0; k <polygon.getOrdinatesArray().length; k++)
        innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(polygon.getOrdinatesArray()[k]).doubleValue())).concat(" ");
      addCoords(ORDINATES, innerOrdinates);
    }

    int srid = getSRIDFromNode(n);
    int [] elemInfo = new int[ELEM_INFO.size()];
    for(int u = 0; u < elemInfo.length; u++){
      elemInfo[u]= Integer.parseInt((String)ELEM_INFO.get(u));
    }
    double [] ordinates = new double[ORDINATES.size()];
    for(int u = 0; u < ordinates.length; u++){
      ordinates[u]= Double.parseDouble((String)ORDINATES.get(u));
    }
    // gtype is ez times 1000 plus 6; with the fallback ez of 0 the gtype is just 6.
    return(new JGeometry(ez*1000 + 6, srid, elemInfo, ordinates));
  }

  /**
   * Get the SDO_Geometry from a GML2/3 MULTIPOINT node.
   * @param mp The source MultiPoint DOM node.
   * @return The JGeometry formed with the MultiPoint nodes.
   */
  public static JGeometry fromNodeToMultiPoint(Node mp)
  throws DataException, Exception{
    // Only Point elements directly under pointMember elements are read, and the dimension comes
    // from the first one. With none, the dimension is 0 and an empty array is passed to
    // createMultiPoint.
    int srid = getSRIDFromNode(mp);
    int ez = guessDimensionality(getFirst(mp, new String[] {"pointMember", "Point"}));
    Vector pointMembers = getAll(mp, new String[] {"pointMember", "Point"});
    // Each entry is a double[] holding one point's ordinates, placed in the Object array that
    // createMultiPoint takes.
    Object[] points = new Object[pointMembers.size()];
    for(int i = 0; i < pointMembers.size(); i++) {
      points[i] = getOrdinatesFromNode((Node)pointMembers.get(i));
    }
    return JGeometry.createMultiPoint(points, ez, srid);
  }

  /**
   * Get the SDO_Geometry for a GML geometry node.
   * @param sn the source GML DOM node.
   * @return the JGeometry form of the input GML element.
   */
  public static JGeometry fromNodeToGeometry(Node sn)
  	throws DataException, Exception {
    // The prefix is stripped but the comparison is case-sensitive, so "gml:Point" and "Point" both
    // dispatch while "point" falls through to the DataException.
    String sGMLType = normalize(sn.getNodeName());
    if(sGMLType.equals("Point")){
      return fromNodeToPoint(sn);
    } else if(sGMLType.equals("LineString")){
      return fromNodeToLineString(sn);
    } else if(sGMLType.equals("Curve")){
  	  return fromNodeToCurve(sn);
    } else if(sGMLType.equals("CompositeCurve")){
   	  return fromNodeToCompositeCurve(sn);
    } else if(sGMLType.equals("Polygon")) {
      return fromNodeToPolygon(sn);
    } else if(sGMLType.equals("Surface")){
      return fromNodeToSurface(sn);
    } else if(sGMLType.equals("CompositeSurface")) {
      return fromNodeToCompositeSurface(sn);
    }  else if(sGMLType.equals("MultiGeometry")) {
      return fromNodeToGeometryCollection(sn);
    } else if(sGMLType.equals("MultiPoint")) {
      return fromNodeToMultiPoint(sn);
    } else if(sGMLType.equals("MultiCurve")) {
      return fromNodeToMultiCurve(sn);
    } else if(sGMLType.equals("MultiPolygon")) {
     // MultiPolygon and MultiSurface share one builder, which reads only Polygon and
     // CompositeSurface elements under surfaceMember.
     return fromNodeToMultiSurface(sn);
    } else if(sGMLType.equals("MultiSurface")) {
      return fromNodeToMultiSurface(sn);
    } else if(sGMLType.equals("Envelope")) {
      return fromNodeToEnvelope(sn);
    } else if(sGMLType.equals("LinearRing")) {
      return fromNodeToLinearRing(sn);
    } else if(sGMLType.equals("Solid")) {
      return fromNodeToSolid(sn);
    } else if(sGMLType.equals("CompositeSolid")) {
      return fromNodeToCompositeSolid(sn);
    } else if(sGMLType.equals("MultiSolid")) {
      return fromNodeToMultiSolid(sn);
    }
    throw new DataException("GML Geometry type " + sn.getNodeName() + " not supported.");
  }

  /**
   * Get the SDO_Geometry for a GML geometry node and reshuffle ordinate coordinates
   * if desired and needed.
   * @param sn the source GML DOM node.
   * @param coordOrder The requested order of the coordinates, see below. Default is 0.
   * <p>
  (
   (0-Always provide coordinates in (x,y,z) order as they appear 
   the passed GML (default behavior),
   (1-Return coordinates in conventional GIS (x,y,z) order if this 
      differs for the underlying coordinate system of the passed 
      GML,
   (2-Always reverse order the provided GML coordinates
   )
   * @return the JGeometry form of the input GML element.
   */
  public static JGeometry fromNodeToGeometry(Node sn, int coordOrder)
  	throws DataException, Exception {
  	// The geometry is first built with the coordinates in document order; the order is adjusted
  	// only afterward.
  	JGeometry gGeom = fromNodeToGeometry(sn);
  	if(coordOrder == 0)
  		return gGeom;
  	else if (coordOrder == 1){
  	    // With coordOrder 1, the database decides through reverseAxisOrder, using the shared
  	    // connection and the geometry's SRID. A result of 1 means swap; anything else keeps the
  	    // order.
  	    if(reverseAxisOrder(coordOrder, gGeom.getSRID(), _conn) == 1)
  	    	gGeom = switchXYOrdinates(gGeom);
  		return gGeom;
  	}
  	else if (coordOrder == 2)
  	    return switchXYOrdinates(gGeom);
  	else throw new Exception("Wrong value for coordOrder parameter: please choose among [0,1,2]");
  }

  /** Upper-case names of the GML geometry elements handled by
  <code>fromNodeToGeometry</code>. */
  protected static final Set gmlTypes = new HashSet(16);
  static {
    // The set holds upper-case names because callers upper-case the node name before stripping the
    // prefix. It must list the names the dispatcher accepts, or members of a missing type are
    // skipped in collections and composite solids.
    gmlTypes.add("POINT");
    gmlTypes.add("LINESTRING");
    gmlTypes.add("CURVE");
    gmlTypes.add("COMPOSITECURVE");
    gmlTypes.add("POLYGON");
    gmlTypes.add("SURFACE");
    gmlTypes.add("COMPOSITESURFACE");
    gmlTypes.add("MULTIGEOMETRY");
    gmlTypes.add("MULTIPOINT");
    gmlTypes.add("MULTICURVE");
    gmlTypes.add("MULTIPOLYGON");
    gmlTypes.add("MULTISURFACE");
    gmlTypes.add("ENVELOPE");
    gmlTypes.add("LINEARRING");
    gmlTypes.add("SOLID");
    gmlTypes.add("COMPOSITESOLID");
    gmlTypes.add("MULTISOLID");
  }

  /**
   * Get the SDO_Geometry for a GML COLLECTION.
   */
  public static JGeometry fromNodeToGeometryCollection(Node gc)
  	throws DataException, Exception {
    // Works in two passes: the first converts each member and sums the lengths of their element
    // info and ordinates, and the second copies them into arrays of exactly that size.
    int dimensions = 0;
    Vector v = new Vector();
    int elemInfoSize = 0;
    int ordinatesSize = 0;

    Vector geometryMembers = getAll(gc, new String[] {"geometryMember"});
    for(int i = 0; i < geometryMembers.size(); i++) {
      Node geometryMember = (Node) geometryMembers.get(i);
      Node member = null;
      member = geometryMember.getFirstChild();
      // Picks the first child of geometryMember whose upper-cased, prefix-stripped name is a known
      // type. Whitespace text nodes never match, and a member with no known child is skipped.
      while(member != null && gmlTypes.contains(normalize(member.getNodeName().toUpperCase())) == false)
        member = member.getNextSibling();
      if(member != null){
        JGeometry geometry = fromNodeToGeometry(member);
        v.add(geometry);
        // A geometry held in the point field counts as one triplet plus its two or three
        // ordinates.
        if(geometry.getPoint() != null) {
          elemInfoSize += 3;
          ordinatesSize += geometry.getPoint().length;
        }
        else { 
          elemInfoSize += geometry.getElemInfo().length;
          ordinatesSize += geometry.getOrdinatesArray().length;
        }
      }
    }
    int srid = getSRIDFromNode(gc);
    int [] elemInfo = new int[elemInfoSize];
    double[] ordinates = new double[ordinatesSize];
    int elemInfoOffset = 0;
    int ordinatesOffset = 0;

    // The result takes its dimension from the last member converted.
    for(int i = 0; i < v.size(); i++) {
      JGeometry geometry = (JGeometry) v.get(i);
      dimensions = geometry.getDimensions();
      int[] otherElemInfo = geometry.getElemInfo();
      double[] otherOrdinates = geometry.getOrdinatesArray();
      if(geometry.getPoint() != null) {
        // A point becomes the triplet offset, 1, 1. A point (1, 2) followed by a line with triplet
        // 1, 2, 1 gives element info 1, 1, 1, 3, 2, 1, because the line's offset 1 is shifted by
        // the two point ordinates.
        elemInfo[elemInfoOffset+0] = ordinatesOffset + 1;
        elemInfo[elemInfoOffset+1] = 1;
        elemInfo[elemInfoOffset+2] = 1;
        elemInfoOffset += 3;
        for(int j = 0; j < geometry.getPoint().length; j++) {
          ordinates[ordinatesOffset + j] = geometry.getPoint()[j];
        }
        ordinatesOffset += geometry.getPoint().length;
      }
      else { 
        for(int j = 0; j < otherElemInfo.length; j += 3) {
          elemInfo[elemInfoOffset + j + 0] = (otherElemInfo[j + 0] + ordinatesOffset);
          elemInfo[elemInfoOffset + j + 1] = otherElemInfo[j + 1];
          elemInfo[elemInfoOffset + j + 2] = otherElemInfo[j + 2];
        }
        elemInfoOffset += otherElemInfo.length;
        for(int j = 0; j < otherOrdinates.length; j++) {
          ordinates[ordinatesOffset + j] = otherOrdinates[j];
        }
        ordinatesOffset += otherOrdinates.length;
      }
    }
    // With no converted member the dimension stays 0, and the collection is rejected.
    if(dimensions == 0)
      throw new DataException("54555");
    else
      return new JGeometry(dimensions*1000 + 4, srid, elemInfo, ordinates);
  }

  /**
   * Get an SDO_Geometry representing a GML LinearRing.
   */
  public static JGeometry fromNodeToLinearRing(Node lr)
  	throws DataException ,Exception {

    // A posList's text is read directly when one exists; otherwise getOrdinatesFromNode handles
    // pos, coordinates or coord children.
    Node posList = getFirst(lr, new String[] {"posList"});
    int ez = guessDimensionality(lr);
    Vector ORDINATES = new Vector();
    if(posList == null){
      double[] doubles = getOrdinatesFromNode(lr);
      // Add the doubles to the return result.
      for (int i = 0; i < doubles.length; i++) {
	ORDINATES.add(Double.toString(doubles[i]));
      }	
    }
    else
      addCoords(ORDINATES, posList.getFirstChild().getNodeValue());

    int srid = getSRIDFromNode(lr);
    // The ring is returned as a line, with triplet 1, 2, 1 and a gtype ending in 2, not as a
    // polygon.
    int [] sdoElemInfo = new int[]{1, 2, 1};
    double[] sdoOrdinates = new double[ORDINATES.size()];
    for (int i = 0; i < sdoOrdinates.length; i++){
      sdoOrdinates[i]= Double.parseDouble((String)ORDINATES.get(i));
    }

    // A ring needs at least four points, that is 8 ordinates in 2D or 12 in 3D, or DataException
    // is thrown; other dimensions are not checked.
    if((ez == 2 && sdoOrdinates.length < 8) ||
      (ez == 3 && sdoOrdinates.length < 12))
      throw new DataException("13343");

    return(new JGeometry(ez*1000 + 2, srid, sdoElemInfo, sdoOrdinates));
  }

  /** 
  Get the SDO_Geometry for a GML MULTIPOLYGON or a GML MULTISURFACE 
  (a multisurface of polygons, to be precise).  
  */
  public static JGeometry fromNodeToMultiSurface(Node ms)
  	throws DataException, Exception {

    // All CompositeSurface members are converted before any Polygon member, so composites come
    // first in the result whatever their order in the document.
    int dimensions = 0;
    Vector ELEM_INFO = new Vector();
    Vector ORDINATES = new Vector();
    Vector compositeSurfaces = getAll(ms, new String[] {"surfaceMember", "CompositeSurface"});
    for(int i = 0; i < compositeSurfaces.size(); i++){
      JGeometry compositeSurface = fromNodeToGeometry((Node)compositeSurfaces.get(i));
      dimensions = compositeSurface.getDimensions();
      int[] otherElemInfo = compositeSurface.getElemInfo();
      //calculate the eleminfo vector
      for(int j = 0; j < otherElemInfo.length; j++) {
        // Adds the ordinates already collected to the offset; the minus one and plus one cancel,
        // so offset 1 after 20 ordinates becomes 21.
        if( j%3 == 0)
          ELEM_INFO.add(""+(otherElemInfo[j]-1+ORDINATES.size()+1));
        else
          ELEM_INFO.add(""+otherElemInfo[j]);
      }
      double[] otherOrdinates = compositeSurface.getOrdinatesArray();
      // Add the doubles to the return result.
      for (int j = 0; j < otherOrdinates.length; j++) {
        ORDINATES.add(Double.toString(otherOrdinates[j]));
      }	
    }

    Vector polygons = getAll(ms, new String[] {"surfaceMember", "Polygon"});
    for(int i = 0; i < polygons.size(); i++){
      JGeometry geom = fromNodeToGeometry((Node)polygons.get(i));
      dimensions = geom.getDimensions();
      String innerElementInfo= "";
      String innerOrdinates = "";
      for(int j = 0; j <geom.getElemInfo().length; j++) {
        if( j%3 == 0)
          innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(geom.getElemInfo()[j] + ORDINATES.size()).intValue())).concat(" ");
        else
          innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(geom.getElemInfo()[j]).intValue())).concat(" ");
      }

      addCoords(ELEM_INFO, innerElementInfo);
      
      for(int k = 0; k <geom.getOrdinatesArray().length; k++)
        innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(geom.getOrdinatesArray()[k]).doubleValue())).concat(" ");
      addCoords(ORDINATES, innerOrdinates);
    }

    int srid = getSRIDFromNode(ms);
    int [] sdoElemInfo = new int[ELEM_INFO.size()];
    for (int i = 0; i < sdoElemInfo.length; i++){
      sdoElemInfo[i]= Integer.parseInt((String)ELEM_INFO.get(i));
    }
    double[] sdoOrdinates = new double[ORDINATES.size()];
    for (int i = 0; i < sdoOrdinates.length; i++){
      sdoOrdinates[i]= Double.parseDouble((String)ORDINATES.get(i));
    }
    // The dimension comes from the last member converted; with no member it stays 0 and the result
    // is rejected.
    if(dimensions == 0)
      throw new DataException("54555");
    else
	    return new JGeometry(dimensions*1000 + 7, srid, sdoElemInfo, sdoOrdinates);
  }

  /**
   * Add all the coordinates from the passed String to the referred Vector.
   * @param drain The destination Vector.
   * @param csv The source comma or whitespace separated coordinate list.
   */
  protected static void addCoords(Vector drain, String csv) {
    // Commas become spaces before tokenizing on whitespace, so "1,2 3,4" yields the four strings
    // 1, 2, 3 and 4. The tokens stay strings for the caller to parse, which lets the same routine
    // split element-info text.
    StringTokenizer t = new StringTokenizer(csv.replace(',', ' '));
    while(t.hasMoreElements()) {
      drain.add(t.nextElement());
    }
  }

  /**
   * Like addCoords, but each token is parsed and appended as a Double; a token that is not a
   * number throws NumberFormatException.
   */
  protected static void addDoubleCoords(Vector drain, String csv) {
    StringTokenizer t = new StringTokenizer(csv.replace(',', ' '));
    while(t.hasMoreElements()) {
      drain.add(Double.valueOf(Double.parseDouble((String)t.nextElement())));
    }
  }

  /** Usage: v = getAll(node, new String[] {"geometryMember", "Point"}); */
  protected static Vector getAll(Node n, String [] p) {
    // Each path step matches only direct children, compared by prefix-stripped name with case
    // ignored. Every node matching the whole path is collected in depth-first document order, so
    // {"pointMember", "Point"} gathers the Point children of every pointMember child.
    Vector v = new Vector();
    getAll(n, p, 0, v);
    return v;
  }

  protected static void getAll(Node n, String [] p, int i, Vector v) {
    for(Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      if(normalize(c.getNodeName()).equalsIgnoreCase(p[i])) {
				// At the last step the node is collected; otherwise the search descends into it
				// with the next name.
				if(i+1 == p.length) {
					v.add(c);
				}
				else {
					getAll(c, p, i+1, v);
				}
      }
    }
  }

  /** 
   * Usage: v = getFirst(node, new String[] {"geometryMember", "Point"}); 
   */
  protected static Node getFirst(Node n, String [] p) {
    return getFirst(n, p, 0);
  }

  /**
   * Returns the first node, in depth-first document order, that matches the whole path. A matching
   * intermediate that lacks the rest of the path does not end the search: with two exterior
   * children, the first holding a Circle and the second a LinearRing, {"exterior", "LinearRing"}
   * returns the second one's ring. n must not be null.
   */
  protected static Node getFirst(Node n, String [] p, int i) {
    for(Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      if(normalize(c.getNodeName()).equalsIgnoreCase(p[i])) {
				if(i+1 == p.length) {
					return c;
				}
				else {
					Node r = getFirst(c, p, i+1);
					if(r != null) {
						return r;
					}
				}
      }
    }
		// not found
    return null;
  }

  /** 
   * Strip any namespace declaration from an element tag.
   * @param s The tag to inspect.
   * @return The normalized tag name.
   */
  protected static String normalize(String s) {
    // Everything up to the first colon is dropped, so "gml:Point" becomes "Point", a name without
    // a colon is returned unchanged, and null stays null.
    if(s == null) { return null; }
    return (s.indexOf(":") >= 0 ? s.substring(s.indexOf(":") + 1) : s);
  }

  /** 
      Usage: GML3g.fromNodeToCompositeCurve(node)
      
      The node is supposed to be in Gml3 geometryMember format.<br>

      Example:<br>
      <pre>
      <em>...</em>
      <gml:geometryMember>
      <gml:CompositeCurve srsName="EPSG:4326">
      <gml:CurveMember>
      <gml:Curve>
      <gml:segments>
      <gml:LineStringSegment interpolation="linear">
          <gml:posList srsDimension="2">23.858655614029102 40.7707860311316 23.89463664743488 40.82581490318738  </gml:posList>
      </gml:LineStringSegment>
      </gml:segments>
      </gml:Curve>
      </gml:CurveMember>
      </gml:CompositeCurve>
      </gml:geometryMember>
      <em>...</em>
      </pre>
			@param n The CompositeCurve node
			@return the JGeometry form of the passed W3C node
  */

  public static JGeometry fromNodeToCompositeCurve(Node n) 
       throws DataException, Exception, GeometryExceptionWithContext {

    // The result is one compound line: a header triplet 1, 4, n, where n counts the Curve elements
    // under curveMember, followed by each curve's own triplets shifted by the ordinates kept so
    // far.
    int ez = 0 ;

    Vector curves = getAll(n, new String[] {"curveMember", "Curve"});
    
    Vector ELEM_INFO = new Vector();
    Vector ORDINATES = new Vector();

// calculate the eleminfo vector

    ELEM_INFO.add(""+ (ORDINATES.size() + 1));
    ELEM_INFO.add("4"); //compound line string type;
    ELEM_INFO.add(""+curves.size());
    
    // The dimension is checked for LineStringSegment, then Arc, then BSplineType, and each one
    // found overwrites the last. When several kinds are present, BSplineType wins over Arc, and
    // Arc wins over LineStringSegment.
    Node nesting1 = getFirst(n, new String[] {"curveMember", "Curve", "segments",
         "LineStringSegment"});

    if(nesting1 != null)
      ez = guessDimensionality(nesting1);

    Node coordinates = getFirst(n, new String[] {"curveMember", "Curve", "segments",
         "Arc"});


    if(coordinates != null)
      ez = guessDimensionality(coordinates);

    Node patchNode = getFirst(n, new String[] {"curveMember", "Curve", "segments",
          "BSplineType"});

    if(patchNode != null)
      ez =  guessDimensionality(patchNode);

// calculate the ordinates vector
    JGeometry geom1 = fromNodeToGeometry((Node)curves.get(0));
    // geom1 is the curve being written and geom2 the next one. The first Curve is converted before
    // the loop, so a composite with no Curve throws on curves.get(0).
    JGeometry geom2 = null;
 
    // The loop runs one step past the last index; on that step no next curve is read, and all of
    // the last curve is written.
    for(int i = 1; i <= curves.size(); i++)
      {
         if(i != curves.size()){
	   geom2 = fromNodeToGeometry((Node)curves.get(i));
         }
         //calculate the eleminfo vector
         String innerElementInfo= "";
         // Offsets use the count of ordinates actually kept, so when a shared end point has been
         // left out, the next curve's offset is the position of its own first point.
         for(int j = 0; j <geom1.getElemInfo().length; j++) {
          if( j%3 == 0)
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(geom1.getElemInfo()[j] + ORDINATES.size()).intValue())).concat(" ");
          else
            innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(geom1.getElemInfo()[j]).intValue())).concat(" ");
         }
	 addCoords(ELEM_INFO, innerElementInfo);

         //calculate the ORDINATES vector
         String innerOrdinates = "";
         // When another curve follows and that curve's third elem-info entry is not 3, the last
         // point of this curve is left out, because the next curve starts at the same point. With
         // 2D ordinates 0 0 1 1 followed by 1 1 2 2, only 0 0 is copied here and the joint 1 1
         // comes from the next curve.
         if(i != curves.size() && geom2.getElemInfo()[2] != 3){
           for(int k = 0; k <geom1.getOrdinatesArray().length-geom1.getDimensions(); k++)
             innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(geom1.getOrdinatesArray()[k]).doubleValue())).concat(" ");
         }
         else{
           for(int k = 0; k <geom1.getOrdinatesArray().length; k++)
             innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(geom1.getOrdinatesArray()[k]).doubleValue())).concat(" ");
         }
	 addCoords(ORDINATES, innerOrdinates);
         // The prefetched next curve becomes the current one; on the final step the loop ends
         // right after.
         geom1 = geom2;
     }

    int srid = getSRIDFromNode(n);
    int [] elemInfo = new int[ELEM_INFO.size()];
    for(int u = 0; u < elemInfo.length; u++){
      elemInfo[u]= Integer.parseInt((String)ELEM_INFO.get(u));
    }
    double [] ordinates = new double[ORDINATES.size()];
    for(int u = 0; u < ordinates.length; u++) {
      ordinates[u]= Double.parseDouble((String)ORDINATES.get(u));
    }

    // gtype is ez times 1000 plus 2, so the composite is stored as a line.
    return(new JGeometry(ez*1000 + 2, srid, elemInfo, ordinates));
  }

  /** 
    Usage: oCS = GML3g.fromNodeToCompositeSurface(node)
    The node is supposed to be in Gml3 geometryMember format.<br>
    Example:
   <pre>
   <em>...</em>
   <gml:geometryMember>
   <gml:CompositeSurface srsName="EPSG:4326">
   <gml:surfaceMember>
   <gml:Polygon>
   <gml:exterior>
   <gml:LinearRing>
   <gml:posList srsDimension="2">38.6680553446028 -9.4926687724204 38.6715669191206 -9.49328664352929 38.6730178428164 -9.47517101433229 38.6678382436075 -9.47287911531601 38.6680553446028 -9.4926687724204 </gml:posList>
   </gml:LinearRing>
   </gml:exterior>
   </gml:Polygon>
   </gml:surfaceMember>
   </gml:CompositeSurface>
   </gml:geometryMember>
   <em>...</em>
  </pre>
	@param n The CompositeSurface node
	@return the JGeometry form of the passed W3C node
  */

  public static JGeometry fromNodeToCompositeSurface(Node n) 
       throws DataException ,Exception {

    // ez comes from the first exterior LinearRing of the first Polygon, and the header triplet is
    // 1, 1006, then the number of Polygon members.
    int ez =  guessDimensionality(getFirst(n, new String[] {"surfaceMember", "Polygon", "exterior", "LinearRing"}));
    Vector curves = getAll(n, new String[] {"surfaceMember", "Polygon"});
    
    Vector ELEM_INFO = new Vector();
    Vector ORDINATES = new Vector();

    // calculate the eleminfo vector

    ELEM_INFO.add(""+(ORDINATES.size() + 1));
    ELEM_INFO.add("1006"); //composite surface type

    ELEM_INFO.add(""+curves.size());
    // The mode is chosen for all polygons at once. If any exterior LinearRing holds pos elements,
    // every polygon is converted in full; otherwise only posList rings are read straight from
    // their text.
    int surfaceLength = getAll(n, new String[] {"surfaceMember", "Polygon", "exterior", 
    "LinearRing", "pos"}).size();
    // calculate the ORDINATES vector
    if(surfaceLength != 0){
      // Each converted polygon's triplets are shifted by the ordinates already collected, as in
      // fromNodeToPolygon.
      for(int i = 0; i < curves.size(); i++) {
	JGeometry geom = fromNodeToGeometry((Node)curves.get(i));
               //calculate the eleminfo vector
	String innerElementInfo= "";
	for(int j = 0; j <geom.getElemInfo().length; j++) {
	  if( j%3 == 0)
	    innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(geom.getElemInfo()[j] + ORDINATES.size()).intValue())).concat(" ");
	  else
	    innerElementInfo = innerElementInfo.concat(String.valueOf(Integer.valueOf(geom.getElemInfo()[j]).intValue())).concat(" ");
	}
	addCoords(ELEM_INFO, innerElementInfo);
  
       //calculate the ORDINATES vector
       String innerOrdinates = "";
       for(int k = 0; k <geom.getOrdinatesArray().length; k++)
        innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(geom.getOrdinatesArray()[k]).doubleValue())).concat(" ");   
      addCoords(ORDINATES, innerOrdinates);
     }
   }
   else{
    // In this mode, exterior and then interior posList text of each polygon is copied directly.
    // Each ring gets the triplet offset, 1003, 1 or offset, 2003, 1, where offset is one past the
    // ordinates so far, so a 10-value exterior puts the next ring at 11. Rings given by
    // coordinates elements add nothing.
    for(int j = 0; j < curves.size(); j++) {
     Node curve = (Node) curves.get(j);
     Vector interiors = getAll(curve, new String [] {"interior", "LinearRing", "posList"});
     Vector exteriors = getAll(curve, new String [] {"exterior", "LinearRing", "posList"});

     for(int i = 0; i < exteriors.size(); i++) {
            ELEM_INFO.add(""+(ORDINATES.size() + 1));
            ELEM_INFO.add("1003");
            ELEM_INFO.add("1");
        addCoords(ORDINATES, ((Node)exteriors.get(i)).getFirstChild().getNodeValue());
      }
    
     for(int i = 0; i < interiors.size(); i++) {
            ELEM_INFO.add(""+(ORDINATES.size() + 1));
            ELEM_INFO.add("2003");
            ELEM_INFO.add("1");
        addCoords(ORDINATES, ((Node)interiors.get(i)).getFirstChild().getNodeValue());
      }
    }
    }
    int srid = getSRIDFromNode(n);
    int [] elemInfo = new int[ELEM_INFO.size()];
    for(int u = 0; u < elemInfo.length; u++){
      elemInfo[u]= Integer.parseInt((String)ELEM_INFO.get(u));
    }
    double [] ordinates = new double[ORDINATES.size()];
    for(int u = 0; u < ordinates.length; u++){
      ordinates[u]= Double.parseDouble((String)ORDINATES.get(u));
    }
    // gtype is ez times 1000 plus 3.
    return(new JGeometry(ez*1000 + 3, srid, elemInfo, ordinates));
  }

  /** 
   * Converts the passed <tt>&lt;gml:Solid&gt;</tt> XML element to a 
   * corresponding <tt>SDO_GEOMETRY</tt> object. 
   * The node is supposed to be formatted according to GML v.3.<br>
   * Example:
   * <pre>
   * <em>...</em>
	  <gml:Solid gml:id="ID3_0" srsName="EPSG:4979"> ... </gml:Solid>
   *  </pre>
   * @param solid The XML node of <tt>&lt;gml:Solid&gt;</tt>. 
   * @return the JGeometry form of the solid.
   * 
   */

   public static JGeometry fromNodeToSolid(Node solid) throws DataException ,Exception {      
       /*   <gml:exterior>
       <gml:CompositeSurface>
       <gml:surfaceMember>
       <gml:Polygon>
       <gml:exterior>
    
       </gml:Polygon>
       </gml:surfaceMember>
       </gml:CompositeSurface>
       */

       Vector gml_coordinates = new Vector();
       Vector sdoElemInfo = new Vector();
       
       // ez comes from the first ring of the first polygon in the exterior composite surface, and
       // the header triplet is 1, 1007, 1.
       int ez =  guessDimensionality(getFirst(solid, new String[] {"exterior", "CompositeSurface", "surfaceMember", "Polygon", "exterior", "LinearRing"}));
       Vector exteriorCompositeSurface = getAll(solid, new String[] {"exterior", "CompositeSurface"});
       Vector interiorCompositeSurface = getAll(solid, new String[] {"interior", "CompositeSurface"});

       sdoElemInfo.add(""+(gml_coordinates.size() + 1));
       sdoElemInfo.add("1007"); //solid
       sdoElemInfo.add("1");
       
       // Only the first exterior CompositeSurface is read; a Solid without one fails here because
       // the vector is empty.
       Node exterior = (Node) exteriorCompositeSurface.get(0);
       Vector polygons;
       int surfaceLength = getAll(exterior, new String[] {"surfaceMember", "Polygon", "exterior", 
       "LinearRing", "pos"}).size();
     
       // As in fromNodeToCompositeSurface, pos elements in any exterior ring select full polygon
       // conversion; otherwise posList text is copied. Either way, a triplet offset, 1006, count
       // comes first, then one offset, 1003, 1 triplet per polygon.
       if(surfaceLength != 0){
         polygons = getAll(exterior, new String[] {"surfaceMember", "Polygon"});
         sdoElemInfo.add(""+(gml_coordinates.size() + 1));
         sdoElemInfo.add("1006"); //composite surface type
         sdoElemInfo.add(""+polygons.size());
         for( int i=0; i<polygons.size(); i++){
	   // Only the converted polygon's ordinates are copied, not its element info, so each polygon
	   // is written as the single ring triplet below. For a 3D cube of six five-point faces this
	   // gives 1, 1007, 1, 1, 1006, 6, 1, 1003, 1, 16, 1003, 1, 31, 1003, 1, and so on in steps of
	   // 15.
	   JGeometry poly = fromNodeToGeometry((Node)polygons.get(i));
           sdoElemInfo.add(""+(gml_coordinates.size() +1 ));
           sdoElemInfo.add("1003");
           sdoElemInfo.add("1");
           String innerOrdinates = "";
           for(int k = 0; k <poly.getOrdinatesArray().length; k++)
             innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(poly.getOrdinatesArray()[k]).doubleValue())).concat(" ");   
           addCoords(gml_coordinates, innerOrdinates);
         }
       }
       else{
         // In posList mode, only each polygon's exterior ring is read.
         polygons = getAll(exterior, new String[] {"surfaceMember", "Polygon", "exterior", "LinearRing", "posList"});
         sdoElemInfo.add(""+(gml_coordinates.size() + 1));
         sdoElemInfo.add("1006"); //composite surface type
         sdoElemInfo.add(""+polygons.size());
         for(int i = 0; i < polygons.size(); i++){
           sdoElemInfo.add(""+(gml_coordinates.size() + 1));
           sdoElemInfo.add("1003");
           sdoElemInfo.add("1");
           addCoords(gml_coordinates, ((Node)polygons.get(i)).getFirstChild().getNodeValue());
         }
       }

       polygons.clear();
       // Each interior CompositeSurface follows with the triplet offset, 2006, count and one
       // offset, 2003, 1 triplet per polygon, using the same two modes as the exterior.
       for(int k = 0; k < interiorCompositeSurface.size(); k++){
        Node interior = (Node) interiorCompositeSurface.get(k);
     
        int mySurfaceLength = getAll(interior, new String[] {"surfaceMember", "Polygon", "exterior", 
               "LinearRing", "pos"}).size();

        if(mySurfaceLength != 0){
          polygons = getAll(interior, new String[] {"surfaceMember", "Polygon"});
          sdoElemInfo.add(""+(gml_coordinates.size() + 1));
          sdoElemInfo.add("2006"); //inner composite surface type
          sdoElemInfo.add(""+polygons.size());
          for( int i=0; i<polygons.size(); i++){
	    JGeometry poly = fromNodeToGeometry((Node)polygons.get(i));
            sdoElemInfo.add(""+(gml_coordinates.size() +1 ));
            sdoElemInfo.add("2003");
            sdoElemInfo.add("1");
            String innerOrdinates = "";
            for(int l = 0; l <poly.getOrdinatesArray().length; l++)
               innerOrdinates = innerOrdinates.concat(String.valueOf(Double.valueOf(poly.getOrdinatesArray()[l]).doubleValue())).concat(" ");   
             addCoords(gml_coordinates, innerOrdinates);
          }
        }
        else{
          polygons = getAll(interior, new String[] {"surfaceMember", "Polygon", "exterior", "LinearRing", "posList"});
          sdoElemInfo.add(""+(gml_coordinates.size() + 1));
          sdoElemInfo.add("2006"); //inner composite surface type
          sdoElemInfo.add(""+polygons.size());
          for(int i = 0; i < polygons.size(); i++){
            sdoElemInfo.add(""+(gml_coordinates.size() + 1));
            sdoElemInfo.add("2003");
            sdoElemInfo.add("1");
            addCoords(gml_coordinates, ((Node)polygons.get(i)).getFirstChild().getNodeValue()); 
          }
        }
       }
       
       int srid = getSRIDFromNode(solid);
       int [] elemInfo = new int[sdoElemInfo.size()];
       for(int u = 0; u < elemInfo.length; u++){
         elemInfo[u]= Integer.parseInt((String)sdoElemInfo.get(u));
       }
       double [] ordinates = new double[gml_coordinates.size()];
       for(int u = 0; u < ordinates.length; u++){
         ordinates[u]= Double.parseDouble((String)gml_coordinates.get(u));
       }

       // gtype is ez times 1000 plus 8.
       return(new JGeometry(ez*1000 + 8, srid, elemInfo, ordinates));
   }

  /** 
   * Converts the passed <tt>&lt;gml:CompositeSolid&gt;</tt> XML element to a 
   * corresponding <tt>SDO_GEOMETRY</tt> object. The node is supposed to 
   * be formatted according to GML v.3.<br>
   * Example:
   * <pre>
   * <em>...</em>
	  	 <gml:CompositeSolid gml:id="ID5_0" srsName="EPSG:4979"> ... </gml:CompositeSolid>
   *   </pre>
   * @param compositeSolid The XML node of <tt>&lt;gml:CompositeSolid&gt;</tt>. 
   * @return the JGeometry form of the composite solid.
   *
   */
  public static JGeometry fromNodeToCompositeSolid(Node compositeSolid) 
       throws DataException, Exception {
    // The result is a header 1, 1008, n followed by every member solid's triplets, each shifted by
    // the ordinates before it; n is the number of solidMember elements.
    Vector elemInfoList = new Vector();
    int elemInfoSize = 0;
    int ordinatesSize = 0;
    int ez =  guessDimensionality(getFirst(compositeSolid, new String[] {"solidMember", "Solid", "exterior", "CompositeSurface", "surfaceMember", "Polygon", "exterior", "LinearRing"}));
    Vector solidMembers = getAll(compositeSolid, new String[] {"solidMember"});

    for(int i = 0; i < solidMembers.size(); i++){
      Node solidMember = (Node) solidMembers.get(i);
      Node member = null;
      member = solidMember.getFirstChild();
       // The first child whose upper-cased, prefix-stripped name is a known GML type is converted.
       // A solidMember with none is skipped but still counted in the header.
       while(member != null && gmlTypes.contains(normalize(member.getNodeName().toUpperCase())) == false)
        member = member.getNextSibling();

       if(member != null){
        JGeometry geometry = fromNodeToGeometry(member);
        elemInfoList.add(geometry);
        if(geometry.getPoint() != null) {
          elemInfoSize += 3;
          ordinatesSize += geometry.getPoint().length;
        }
        else { 
          elemInfoSize += geometry.getElemInfo().length;
          ordinatesSize += geometry.getOrdinatesArray().length;
        }
       }
    }

    int srid = getSRIDFromNode(compositeSolid);
    // Three extra slots hold the header triplet written below.
    int [] elemInfo = new int[elemInfoSize+3];
    double[] ordinates = new double[ordinatesSize];

    // add header to sdo_elem_info
    elemInfo[0] = 1;
    elemInfo[1] = 1008;
    elemInfo[2] = solidMembers.size();
    
    // Member triplets start after the header, at index 3.
    int elemInfoOffset = 3;
    int ordinatesOffset = 0;

    for(int i = 0; i < elemInfoList.size(); i++) {
      JGeometry geometry = (JGeometry) elemInfoList.get(i);
      int[] otherElemInfo = geometry.getElemInfo();
      double[] otherOrdinates = geometry.getOrdinatesArray();
      if(geometry.getPoint() != null) {
        elemInfo[elemInfoOffset+0] = ordinatesOffset + 1;
        elemInfo[elemInfoOffset+1] = 1;
        elemInfo[elemInfoOffset+2] = 1;
        elemInfoOffset += 3;
        for(int j = 0; j < geometry.getPoint().length; j++) {
          ordinates[ordinatesOffset + j] = geometry.getPoint()[j];
        }
        ordinatesOffset += geometry.getPoint().length;
      }
      else { 
        // Member triplets are copied three at a time, with only the offset shifted, as in
        // fromNodeToGeometryCollection.
        for(int j = 0; j < otherElemInfo.length; j+=3){
          elemInfo[elemInfoOffset + j + 0] = (otherElemInfo[j + 0] + ordinatesOffset);
          elemInfo[elemInfoOffset + j + 1] = otherElemInfo[j + 1];
          elemInfo[elemInfoOffset + j + 2] = otherElemInfo[j + 2];
        }
        elemInfoOffset += otherElemInfo.length;
        for(int j = 0; j < otherOrdinates.length; j++) {
          ordinates[ordinatesOffset + j] = otherOrdinates[j];
        }
        ordinatesOffset += otherOrdinates.length;
      }
    }
    // Uses the same gtype as a single Solid: ez times 1000 plus 8, with ez taken from the first
    // member's first ring.
    return(new JGeometry(ez*1000 + 8, srid, elemInfo, ordinates));
  }


  /** 
   * Converts the passed <tt>&lt;gml:multiSolid&gt;</tt> XML element to a 
   * corresponding <tt>SDO_GEOMETRY</tt> object. The node is supposed 
   * to be formatted according to GML v.3.<br>
   * Example:
   * <pre>
   * <em>...</em>
	  	  <gml:multiSolid gml:id="ID9_0" srsName="EPSG:4979"> ... </gml:multiSolid>
   * </pre>
   * @param ms The XML node of <tt>&lt;gml:multiSolid&gt;</tt>. 
   * @return the JGeometry form of the multi solid.
   */
  public static JGeometry fromNodeToMultiSolid(Node ms) throws DataException, Exception {
    // Composite solids are converted and appended first, then plain Solid members, each shifted by
    // the ordinates already gathered. The result is gtype dimension times 1000 plus 9, with the
    // dimension taken from the last member.
    int dimensions = 0;
    Vector ELEM_INFO = new Vector();
    Vector ORDINATES = new Vector();
    Vector compositeSolids = getAll(ms, new String[] {"solidMember", "CompositeSolid"});
    for(int i = 0; i < compositeSolids.size(); i++){
      JGeometry compositeSolid = fromNodeToGeometry((Node)compositeSolids.get(i));
      dimensions = compositeSolid.getDimensions();
      int[] otherElemInfo = compositeSolid.getElemInfo();
      for(int j = 0; j < otherElemInfo.length; j++) {
        if( j%3 == 0)
          ELEM_INFO.add(""+(otherElemInfo[j]-1+ORDINATES.size()+1));
        else
          ELEM_INFO.add(""+otherElemInfo[j]);
      }
      double[] otherOrdinates = compositeSolid.getOrdinatesArray();
      // Add the doubles to the return result.
      for (int j = 0; j < otherOrdinates.length; j++) {
        ORDINATES.add(Double.toString(otherOrdinates[j]));
      }	
    }

    Vector solids = getAll(ms, new String[] {"solidMember", "Solid"});
    for(int i = 0; i < solids.size(); i++){
      JGeometry solid = fromNodeToGeometry((Node)solids.get(i));
      dimensions = solid.getDimensions();
      int[] otherElemInfo = solid.getElemInfo();
      for(int j = 0; j < otherElemInfo.length; j++) {
        if( j%3 == 0) 
          ELEM_INFO.add(""+(otherElemInfo[j]-1+ORDINATES.size()+1));
        else
          ELEM_INFO.add(""+otherElemInfo[j]);
      }
      double[] otherOrdinates = solid.getOrdinatesArray();
      // Add the doubles to the return result.
      for (int j = 0; j < otherOrdinates.length; j++) {
        ORDINATES.add(Double.toString(otherOrdinates[j]));
      }	
    }

    int srid = getSRIDFromNode(ms);
    int [] sdoElemInfo = new int[ELEM_INFO.size()];
    for (int i = 0; i < sdoElemInfo.length; i++){
      sdoElemInfo[i]= Integer.parseInt((String)ELEM_INFO.get(i));
    }
    double[] sdoOrdinates = new double[ORDINATES.size()];
    for (int i = 0; i < sdoOrdinates.length; i++){
      sdoOrdinates[i]= Double.parseDouble((String)ORDINATES.get(i));
    }
    // With no member the dimension stays 0 and DataException is thrown.
    if(dimensions == 0)
      throw new DataException("54555");
    else
      return new JGeometry(dimensions*1000 + 9, srid, sdoElemInfo, sdoOrdinates);
  }

  /**
   * Returns the result of SDO_CS.REVERSE_AXIS_ORDER for the SRID when type is 1,
   * otherwise 0.
   */
  public static int reverseAxisOrder(int type, int sdoSrid, Connection conn) throws DataException, Exception {
  // type is one of {0,1,2}
  // (0-Always provide coordinates in (x,y,z) order as they appear 
  //   the passed GML (default behavior),
  // (1-Return coordinates in conventional GIS (x,y,z) order if this 
  //    differs for the underlying coordinate system of the passed 
  //    GML,
  // (2-Always reverse order the provided GML coordinates
  // reverseAxis is the decision on whether to switch x and y coordinates

    int reverseAxis = 0;
    
    // Only type 1 consults the database; other values return 0 without using conn. The stored
    // function's integer result is returned as is, and the caller swaps only when it is 1.
    if(type == 1){
            if(conn == null)
              throw new DataException("GML Converter needs a valid connection for deciding on whether to reorder coordinate axis sequence");

              try {     
                // Parameter 1 receives the function result, and parameter 2 carries the SRID.
                CallableStatement cstClip =
	          conn.prepareCall("{ ? = call mdsys.sdo_cs.reverse_axis_order(?)}");
                     cstClip.registerOutParameter(1, java.sql.Types.INTEGER);           
                     cstClip.setInt(2, sdoSrid);
                     cstClip.execute(); 
                     reverseAxis = cstClip.getInt(1);
                     cstClip.close();
              }catch (SQLException e) {
                 throw e;
              }
    }
    return(reverseAxis);
  }

 /** Switch the X and Y, Longitude and Latitude coordinates in the passed argument */
  public static JGeometry switchXYOrdinates(JGeometry gmark) throws DataException, Exception{
 
    // Geometries that containsNURBSorArcs flags are returned unchanged. All others are rebuilt
    // with the first two ordinates of each point exchanged.
    JGeometry g = null;  // return value

   //  Cannot switch coordinates in Arcs and NURBS objects: return input
   if(containsNURBSorArcs(gmark)) return gmark;
  
   // Rectangle and box shortcuts are expanded into full point lists before the swap, so the result
   // lists every vertex rather than two corners.
   JGeometry gfull = expandShortcuts(gmark);
   int srid = gfull.getSRID();
   if(gfull.getElemInfo()!=null   &&   gfull.getOrdinatesArray()!=null){
      int dim = gfull.getDimensions();
      double[] ordarr = new double[gfull.getOrdinatesArray().length];
      // In 2D each pair is exchanged: 1, 2, 3, 4 becomes 2, 1, 4, 3.
      if(dim == 2){
         for(int i = 0; i < ordarr.length/dim; i++){	  
  	    ordarr[dim*i] = gfull.getOrdinatesArray()[dim*i + 1];
            ordarr[dim*i + 1] = gfull.getOrdinatesArray()[dim*i]; 
  	 }
      }
      else if(dim == 3){
         // In 3D the third ordinate stays in place, so 1, 2, 3 becomes 2, 1, 3. Dimensions other
         // than 2 and 3 are rejected.
         for(int i = 0; i < ordarr.length/dim; i++){	  
  	    ordarr[dim*i] = gfull.getOrdinatesArray()[dim*i + 1];
            ordarr[dim*i + 1] = gfull.getOrdinatesArray()[dim*i]; 
    	    ordarr[dim*i + 2] = gfull.getOrdinatesArray()[dim*i + 2]; 
	 }
      }
      else throw new DataException("Wrong Geometry dimension");
      
      // The element info is copied unchanged, since exchanging values within each point moves no
      // offsets.
      int[] elinfarr = new int[gfull.getElemInfo().length];
      System.arraycopy(gfull.getElemInfo(), 0, elinfarr, 0, gfull.getElemInfo().length);
      // Adding dim times 1000 to getType rebuilds the full gtype for the new geometry.
      int gtypereal = dim*1000 + gfull.getType();
      g = new JGeometry(gtypereal, srid, elinfarr, ordarr);
    }
    else {
      // Without element info the geometry is a single point, and x and y are exchanged with z
      // kept: (1, 2, 3) becomes (2, 1, 3).
      double[] gpt = gfull.getPoint(); 
      if(gpt.length == 3) g = new JGeometry(gpt[1], gpt[0], gpt[2], srid);
      else g = new JGeometry(gpt[1], gpt[0], srid);
    }
    return(g);
  }

  /** 
   Utility method to expand rectangle and box shortcuts (interpretation 3 of
   etypes 1003, 2003 and 1007) into full element lists, keeping the lrs dimension
   * @param gmarker the JGeometry with shortcuts that give orientation to be resolved
   */
  static JGeometry expandShortcuts(JGeometry gmarker) throws DataException, Exception{

    // Geometries without element info or ordinates, and those without a shortcut triplet, are
    // returned as given.
    if(gmarker.getElemInfo()!=null && gmarker.getOrdinatesArray()!=null){
      int type = gmarker.getType();
      int srid = gmarker.getSRID();
      int dim = gmarker.getDimensions();
      int lrs = gmarker.getLRMDimension();

      int[] elinfarr = new int[gmarker.getElemInfo().length];
      System.arraycopy(gmarker.getElemInfo(), 0, elinfarr, 0, gmarker.getElemInfo().length);
        
      double[] ordarr = new double[gmarker.getOrdinatesArray().length];
      System.arraycopy(gmarker.getOrdinatesArray(), 0, ordarr, 0, gmarker.getOrdinatesArray().length);
      
      // The flag is set by the first triplet with interpretation 3 and etype 1007, 1003 or 2003,
      // and the scan stops there.
      boolean found1007 = false;
      int i = 0;
      // The i + 2 bound keeps each read inside one complete triplet.
      while(i+2 < gmarker.getElemInfo().length){
         if(gmarker.getElemInfo()[i+1] == 1007   && gmarker.getElemInfo()[i+2] == 3){
  	    found1007 = true;
	    break;
	 }
         else if(gmarker.getElemInfo()[i+1] == 1003   && gmarker.getElemInfo()[i+2] == 3){
  	    found1007 = true;
	    break;
	 }
         else if(gmarker.getElemInfo()[i+1] == 2003   && gmarker.getElemInfo()[i+2] == 3){
  	    found1007 = true;
	    break;
	 }
	 i += 3;
      }
    
      JGeometry g = null;
      int gtypereal = type % 100;
      // A 2D geometry is lifted to 3D with make_3d and expanded by J3D_Geometry.expandGeom. It is
      // then brought back with make_2d under the original SRID, with its LRS dimension restored.
      if(gmarker.getDimensions() == 2 && found1007){
         JGeometry tridim = JGeometry.make_3d(gmarker, true, 0, 0.0);
         int[] elinfarr1 = new int[tridim.getElemInfo().length];
         System.arraycopy(tridim.getElemInfo(), 0, elinfarr1, 0, tridim.getElemInfo().length);
         double[] ordarr1 = new double[tridim.getOrdinatesArray().length];
         System.arraycopy(tridim.getOrdinatesArray(), 0, ordarr1, 0, tridim.getOrdinatesArray().length);
	 int sridtr = tridim.getSRID();
         J3D_Geometry jgtr = new J3D_Geometry(tridim.getType() % 100, sridtr, elinfarr1, ordarr1);
	  
         jgtr = J3D_Geometry.expandGeom(jgtr);
	 
         int[] elinfarr2 = new int[jgtr.getElemInfo().length];
         System.arraycopy(jgtr.getElemInfo(), 0, elinfarr2, 0, jgtr.getElemInfo().length);
         double[] ordarr2 = new double[jgtr.getOrdinatesArray().length];
         System.arraycopy(jgtr.getOrdinatesArray(), 0, ordarr2, 0, jgtr.getOrdinatesArray().length);
	 // The rebuilt gtype is 3000 plus the type reduced modulo 100, matching the lifted 3D
	 // ordinates.
	 gtypereal = jgtr.getType() % 100 + 3000;
         g = new JGeometry(gtypereal, sridtr, elinfarr2, ordarr2);
         g.setType(gtypereal);	 
	 JGeometry g2d = JGeometry.make_2d(g, false, srid);
	 g2d.setLRMDimension(lrs);
	 
         return g2d;
      }
      else if(gmarker.getDimensions() == 3 && found1007){
         // 3D geometries are expanded directly, with the gtype set to 3000 plus the type and the
         // LRS dimension kept.
         J3D_Geometry jgeom = new J3D_Geometry(gtypereal, srid, elinfarr, ordarr);
         gtypereal += 3000;
  	 jgeom.setType(gtypereal);
	 jgeom.setLRMDimension(lrs);
	 jgeom = J3D_Geometry.expandGeom(jgeom);
	 return jgeom;
      }
    }
    return gmarker;
  }


  /**
   * Scans the element-info triplets and stops at the first one whose geometry switchXYOrdinates
   * must leave unswapped.
   */
  static boolean containsNURBSorArcs(JGeometry g3d) throws DataException, Exception{

    boolean found = false;

    int i = 0;
    int[] elinfoarr = g3d.getElemInfo();

    if(g3d.getElemInfo()!=null && g3d.getOrdinatesArray()!=null){
    
      //  Check types of geometries for which switching is not doable
      while(!found && i < g3d.getElemInfo().length/3){
	// A triplet is flagged in any of four cases: interpretation 3 on an etype ending in 2;
	// interpretation 2 on an etype ending in 2 or more; interpretation 4 on an etype ending in 3,
	// as with the Circle rings of fromNodeToPolygon; or, in 2D, an etype ending in a digit above
	// 3. That last test also catches, in 2D, the 4 header of fromNodeToCompositeCurve and the 1006
	// and 1007 types, which therefore come back unswapped.
	if(elinfoarr[3*i + 2] == 3 && elinfoarr[3*i + 1]%10 == 2)
          found = true;
	else if(elinfoarr[3*i + 2] == 2 && elinfoarr[3*i + 1]%10 > 1)
	  found = true;
	else if(elinfoarr[3*i + 1]%10 == 3 && elinfoarr[3*i + 2] == 4)
	  found = true;
	else if(g3d.getDimensions() == 2 && elinfoarr[3*i + 1]%10 > 3)
	  found = true;
	i++;
      } 
      // Geometries without element info or ordinates yield false.
      return found;
    }
    else return false;
  }
}
