/*
 * Serializes spatial geometries into GML 2 markup and can also wrap the text in a database CLOB.
 * The static to_GMLGeometry and to_GMLGeometryCLOB overloads load a STRUCT or Struct into a
 * JGeometry, create a fresh GML2 instance and call toGML. toGML rejects arcs, zero etypes and LRS
 * geometries, picks the element name from the geometry type, writes an opening tag with an srsName
 * attribute and then writes the coordinate body. The static _conn, _srsNameSpace and _srsAlias are
 * shared by every call; the namespace overloads set the last two before converting and set them to
 * null afterwards. Struct overloads without a Connection parameter either fetch the default
 * connection into _conn or throw when it is null.
 */
package oracle.spatial.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * This class converts a JGeometry to its  GML String representation<br><br>
 <table width="100%">
	<tr>
		<td align="center">JGeometry</td>
		<td align="right">(GML2)</td>
	</tr>
</table>
 */
public class GML2 {
    
    /**
     * Used only for finest-level tracing of the SRS branch of toGML and of isLegacy.
     */
    static Logger logger = Logger.getLogger("oracle.spatial.util.GML2");

  // ========================================================================
  // Class Attributes
  // ========================================================================

   protected static Connection _conn = null;
   /**
    * When non-null, toGML takes the srsName from a MDSYS.SrsNameSpace_Table lookup keyed by this
    * value and the SRID, and declares it as an XML namespace under the _srsAlias prefix.
    */
   protected static String _srsNameSpace = null;
   /**
    * The prefix paired with _srsNameSpace. The namespace overloads reset it to null, not to this
    * initial value, so later calls see null unless it is set again.
    */
   protected static String _srsAlias = "Non-SDO";


  // ========================================================================
  // Public Class Methods
  // ========================================================================

   /** Sets the JDBC connection used for the SRS lookups. */
   public static void setConnection(Connection conn) { _conn = conn;}
   /**
    * Static, so the value applies to every later conversion in this class loader until it is
    * reset.
    */
   public static void setsrsNameSpace(String srsNameSpaceName) { _srsNameSpace = srsNameSpaceName;}
   public static void setsrsAlias(String nameSpaceAliasName) { _srsAlias = nameSpaceAliasName;}


  // ========================================================================
  // Protected Methods
  // ========================================================================
  protected void CCWOutputRectangle(int dims, double[] ords, int ord_index,StringBuffer buf)	throws IOException
  {

    // Expands an optimized rectangle stored as lower-left then upper-right corner into a closed
    // five-point ring in counterclockwise order. For example, 2D ords 0,0,2,1 become "0.0,0.0
    // 2.0,0.0 2.0,1.0 0.0,1.0 0.0,0.0 ". In 3D all five points carry minz. Any dims other than 2
    // or 3 appends nothing.
    double maxx=0,minx=0,maxy=0,miny=0,maxz=0,minz=0;

      if (dims == 2){
	  minx = ords[ord_index];
	  miny = ords[ord_index+1];
	  maxx = ords[ord_index+2];
	  maxy = ords[ord_index+3];

	  buf.append(minx+","+miny+" "+
		     maxx+","+miny+" "+
		     maxx+","+maxy+" "+
		     minx+","+maxy+" "+
		     minx+","+miny+" ");
	}
      else if (dims ==3){

	  minx = ords[ord_index];
	  miny = ords[ord_index+1];
	  minz = ords[ord_index+2];

	  maxx = ords[ord_index+3];
	  maxy = ords[ord_index+4];
	  maxz = ords[ord_index+5];

	  buf.append(minx+","+miny+","+minz+" "+
		     maxx+","+miny+","+minz+" "+
		     maxx+","+maxy+","+minz+" "+
		     minx+","+maxy+","+minz+" "+
		     minx+","+miny+","+minz+" ");
      }

  }

    /**
     * Same expansion as CCWOutputRectangle, but it walks the corners clockwise (min, (minx,maxy),
     * max, (maxx,miny), min). toGML uses it for inner rings, so holes run opposite to the
     * counterclockwise outer ring.
     */
    protected void CWOutputRectangle(int dims, double[] ords, int ord_index,StringBuffer buf)	throws IOException
  {

    double maxx=0,minx=0,maxy=0,miny=0,maxz=0,minz=0;

      if (dims == 2){
	  minx = ords[ord_index];
	  miny = ords[ord_index+1];
	  maxx = ords[ord_index+2];
	  maxy = ords[ord_index+3];

	  buf.append(minx+","+miny+" "+
		     minx+","+maxy+" "+
		     maxx+","+maxy+" "+
		     maxx+","+miny+" "+
		     minx+","+miny+" ");

	}
      else if (dims ==3){

	  minx = ords[ord_index];
	  miny = ords[ord_index+1];
	  minz = ords[ord_index+2];

	  maxx = ords[ord_index+3];
	  maxy = ords[ord_index+4];
	  maxz = ords[ord_index+5];

	  buf.append(minx+","+miny+","+minz+" "+
		     minx+","+maxy+","+minz+" "+
		     maxx+","+maxy+","+minz+" "+
		     maxx+","+miny+","+minz+" "+
		     minx+","+miny+","+minz+" ");
      }

  }


  /**
   * Appends pt_count points starting at ord_index with a stride of dims. Each point is written as
   * "x,y", or "x,y,z" when dims is 3, followed by a space to match the ts attribute of the
   * coordinates tag. For example, dims 2 and ords 1,2,3,4 from index 0 with count 2 give "1.0,2.0
   * 3.0,4.0 ". With dims 4 only x and y are written, but the stride stays 4.
   */
  protected void outputCoordinates(int dims,
				    int pt_count,
				    double[] ords,
				    int ord_index,
				    StringBuffer buf)
    throws IOException
  {
    for (int ii=1; ii<=pt_count;ii++)
      {
	buf.append(ords[ord_index+(ii-1)*dims]+","+ords[ord_index+(ii-1)*dims+1]);

	if (dims==3)
	  buf.append(","+ords[ord_index+(ii-1)*dims+2]);
	buf.append(" ");
      }
  }

    /**
     * Scans the element info as (offset, etype, interpretation) triplets and stops at the first
     * match. It flags interpretation 2 with an etype ending above 1, an etype ending in 3 with
     * interpretation 4, and any etype ending above 3. It returns false when the element info or
     * the ordinate array is null.
     */
    public boolean geometryHasArcs(JGeometry jg)
  {
    boolean hasarcs = false;
    int i=0;
    int[] etypeinfo = jg.getElemInfo();

    if (jg.getElemInfo() == null || jg.getOrdinatesArray() == null)
      return false;

    int eleminfolen = jg.getElemInfo().length/3;

    while ((i<eleminfolen)&&(hasarcs==false))
      {
	if ((etypeinfo[3*i+2]==2)&&(etypeinfo[3*i+1]%10 >1))
	  hasarcs = true;
	else if ((etypeinfo[3*i+1]%10 ==3)&&(etypeinfo[3*i+2]==4))
	  hasarcs = true;
	else if ((etypeinfo[3*i+1]%10 >3))
	  hasarcs = true;
	i++;
      }
    return hasarcs;
  }

  /**
   * Returns true as soon as a triplet's etype has a last digit of 0, so 0 and 10 both match. It
   * returns false when the element info or the ordinates are null.
   */
  protected boolean geometryHasEtypeZero(JGeometry jg)
  {
    boolean hasetypezero = false;
    int i=0;
    int[] etypeinfo = jg.getElemInfo();

    if (jg.getElemInfo() == null || jg.getOrdinatesArray() == null)
      return false;

    int eleminfolen = jg.getElemInfo().length/3;

    while ((i<eleminfolen)&&(hasetypezero==false))
      {
	if ((etypeinfo[3*i+1]%10 ==0))
	  hasetypezero = true;
	i++;
      }
    return hasetypezero;
  }
  
  /**
   * Converts with no epsg value, so the srsName comes from the SRID, the static namespace and
   * _conn.
   */
  protected void toGML (JGeometry jg, StringBuffer buf)
    throws SQLException, IOException,DataException
  {
    toGML(jg,buf,null);
  }

  /**
   * Uses the static _conn for any SRS lookups.
   */
  protected void toGML (JGeometry jg, StringBuffer buf,String epsg)
    throws SQLException, IOException, DataException
  {
    toGML(jg,buf,epsg,_conn);
  }  
  
  /**
   * Builds the GML for one geometry into buf. Steps run in a fixed order: validation, label
   * selection, the opening tag with srsName, then a gtype-specific body that also closes the outer
   * element. A DataException or SQLException leaves buf partly written.
   */
  protected void toGML (JGeometry jg, StringBuffer buf,String epsg,Connection conn) 
   throws SQLException, IOException, DataException
  {
    
    // Number of points written by the multipoint branch.
    int pt2 =0;
    int srid=0,isRect=0,startPoly=0;
    String labgeom = "Unknown";
    double[] ords = null;

    int eleminfolen = 0;
    int gtype = 0;
    int npts = 0;
    int dims = 0;
    
    int startOrd = 0;
    int npterord = 0; 

    // The declared separators (decimal ".", coordinate ",", tuple " ") must match the text that
    // outputCoordinates and the rectangle writers produce.
    String coordopen ="<gml:coordinates decimal=\".\" cs=\",\" ts=\" \">";
    String coordclose ="</gml:coordinates>";


    String gmemOpen = "<gml:geometryMember>";
    String gmemClose = "</gml:geometryMember>";

    String pmemOpen = "<gml:pointMember>";
    String pmemClose = "</gml:pointMember>";

    String lmemOpen = "<gml:lineStringMember>";
    String lmemClose = "</gml:lineStringMember>";

    String pgmemOpen = "<gml:polygonMember>";
    String pgmemClose = "</gml:polygonMember>";    


    String outeropen = "<gml:outerBoundaryIs>";
    String outerclose = "</gml:outerBoundaryIs>";
    String inneropen = "<gml:innerBoundaryIs>";
    String innerclose = "</gml:innerBoundaryIs>";
    String lrOpen = "<gml:LinearRing>";
    String lrClose = "</gml:LinearRing>";
    // Stay empty except for a single-ring polygon that is not a rectangle. This way a Box is
    // written with bare coordinates, while a plain polygon gets an outer LinearRing.
    String ringopen = "";
    String ringclose = "";

    // Checks run before any text is appended: null, arcs, zero etype, then LRS. Each one throws
    // DataException.
    if (jg == null)
      throw new DataException("NULL Geometry ");
    if (geometryHasArcs(jg))
      throw new DataException("Arcs are  not supported in GML");

    if (geometryHasEtypeZero(jg))
        throw new DataException("Etype zero not supported in GML");

    if (jg.isLRSGeometry())
      throw new DataException("LRS  not supported in GML");


    gtype = jg.getType();
    srid = jg.getSRID();
    dims = jg.getDimensions();

    // Treating 0 dimensions as 2 prevents a division by zero in the point count below.
    if (dims == 0)
      dims =2;

    int[] eleminfo = jg.getElemInfo();
    if (eleminfo != null)
      eleminfolen = eleminfo.length/3;

    ords = jg.getOrdinatesArray();
    if (ords != null)
      {
	// Integer division. For example, 10 ordinates in 2D give 5 points.
	npts= ords.length/dims;
      }


    // Set the gml type
    if (gtype == 1)
      {
	labgeom = "Point";
	// A point element holding several points is written as a MultiPoint
	if ((eleminfo!=null) && (eleminfo[2] >1))
	  {
	    // gtype is switched to 5 as well, so the body is written by the multipoint branch and not
	    // by the single-point branch.
	    labgeom = "MultiPoint";
	    gtype = 5;
	  }
      }
    else if (gtype ==2)
      labgeom = "LineString";
    else if (gtype ==3)
      {
	labgeom = "Polygon";
	// A single optimized rectangle is written as a Box
	if ((eleminfolen==1))
	  {
	    // A Box needs an etype ending in 3 with interpretation 3; any other single ring is wrapped
	    // in outerBoundaryIs/LinearRing. Polygons with several rings keep empty ring strings and
	    // are handled by their own branch below.
	    if  ((eleminfo!=null) && (eleminfo[1] % 10 ==3) && (eleminfo[2]==3))
	      labgeom = "Box";
	    else
	      {
		ringopen = outeropen+lrOpen;
		ringclose = lrClose+outerclose;
	      }
	  }
      }
    else if (gtype ==4)
      labgeom = "MultiGeometry";
    else if (gtype ==5)
      labgeom = "MultiPoint";

    else if (gtype ==6)
      labgeom = "MultiLineString";

    else if (gtype ==7)
      labgeom = "MultiPolygon";


    // Start the outer geometry elements

    // Set the srsName attribute
    if ((epsg != null) && (!epsg.equalsIgnoreCase("FALSE")))
    {
	// An epsg of "TRUE" produces an OGC URN: SRID 0 gives "urn:ogc:def:crs:EPSG::0", and with no
	// namespace SRID 4326 gives "urn:ogc:def:crs:EPSG::4326". Any other non-FALSE epsg is used as
	// a literal prefix, so "EPSG:" with SRID 4326 gives srsName "EPSG:4326".
	if (epsg !=null && epsg.equalsIgnoreCase("TRUE"))
	{
	    if (srid == 0)
		buf.append("<gml:"+labgeom+" srsName=\"urn:ogc:def:crs:EPSG::0\""+
			   " xmlns:gml=\"http://www.opengis.net/gml\">");
	    else if (_srsNameSpace == null )
		buf.append("<gml:"+labgeom+" srsName=\"urn:ogc:def:crs:EPSG::"+srid+"\""+
			   " xmlns:gml=\"http://www.opengis.net/gml\">");
	    else
	    {
		// With a namespace set, the URN becomes "urn:ogc:def:crs:<alias>:<srsname>::<srid>" and
		// the namespace is declared under the alias. A missing row is reported as DataException
		// rather than by falling back to EPSG.
		if (conn==null) { throw new DataException("GML Converter needs a valid connection and SrsNameSpace"); }
	 	String nsSql = " select srsname   from MDSYS.SrsNameSpace_Table  where  SrsNameSpace = ? and sdo_srid = ? ";
	 	
	 	PreparedStatement pstmt = null; 
	 	ResultSet rs = null;
		    try
		    {  
		 	  pstmt = conn.prepareStatement(nsSql);
		      pstmt.setString(1, _srsNameSpace);   
		      pstmt.setInt(2, srid);
		      rs = pstmt.executeQuery();
		      if (rs.next())
		      {
			      String srsname = rs.getString("srsname");
			      buf.append("<gml:"+labgeom+" srsName=\"urn:ogc:def:crs:"+_srsAlias + ":" + srsname + "::" + srid + "\""+
					  " xmlns:gml=\"http://www.opengis.net/gml" +"\" xmlns:"+_srsAlias + "=\"" + _srsNameSpace + "\" >");
		      }
		      else 
		      {  
		    	  throw new DataException("GML has unregistered SrsNameSpace/SrsName");
		      }
		    }
		    catch(DataException sqle)
		    {
		    	throw sqle;
		    }
	    	finally 
	    	{
			      if (rs != null) {rs.close();}
			      if (pstmt != null) {pstmt.close();}
			}
		}
	}	
	else
	    buf.append("<gml:"+labgeom+" srsName=\"" + epsg + srid +"\""+
		       " xmlns:gml=\"http://www.opengis.net/gml\">");
    }
    else if (srid == 0)
	buf.append("<gml:"+labgeom+" srsName=\"SDO:\""+
		   " xmlns:gml=\"http://www.opengis.net/gml\">");
    else if (_srsNameSpace == null )
    {
    	// This branch handles a null or "FALSE" epsg with a nonzero SRID and no namespace.
    	logger.finest("_srsNameSpace in GML2.toGML: " + _srsNameSpace);
        String srsName = null;
        // Without a connection there is no way to check the SRID, so the SDO form is used, for
        // example "SDO:8307".
        if (conn==null) 
        {
        	if (srid == 0)
        		srsName = "SDO:0";
        	else
        		srsName = "SDO:" + srid;
        }
        else
        {
        	// isLegacy counts SRIDs missing from the coordinate system table as legacy, so those
        	// also get the SDO prefix. Only rows marked as non-legacy yield "EPSG:<srid>".
        	if (isLegacy(srid,conn))
        	{
        		if (srid == 0)
            		srsName = "SDO:0";
            	else
            		srsName = "SDO:" + srid;
        		
        	}
        	else	
		        srsName = "EPSG:"+srid;
        }
	    buf.append("<gml:"+labgeom+" srsName=\"" + srsName +"\""+
			   " xmlns:gml=\"http://www.opengis.net/gml\">");
	    
    }
    else 
    {
    	
		// Same lookup as the URN case, but the attribute is written in single quotes as
		// "<alias>:<srsname>" and carries no SRID.
		if (conn==null) { throw new DataException("GML Converter needs a valid connection and SrsNameSpace"); }
	 	String nsSql = " select srsname   from MDSYS.SrsNameSpace_Table  where  SrsNameSpace = ? and sdo_srid = ? ";
	 	
	 	PreparedStatement pstmt = null; 
	 	ResultSet rs = null;
		    try
		    {  
		 	  pstmt = conn.prepareStatement(nsSql);
		      pstmt.setString(1, _srsNameSpace);   
		      pstmt.setInt(2, srid);
		      rs = pstmt.executeQuery();
		      if (rs.next())
		      {
			      String srsname = rs.getString("srsname");
			      buf.append("<gml:"+labgeom+" srsName='"+_srsAlias + ":" + srsname + "'" +
					  " xmlns:gml=\"http://www.opengis.net/gml" +"\" xmlns:"+_srsAlias + "=\"" + _srsNameSpace + "\" >");
		      }
		      else 
		      {  
		    	  throw new DataException("GML has unregistered SrsNameSpace/SrsName");
		      }
		    }
		    catch(DataException sqle)
		    {
		    	throw sqle;
		    }
	    	finally 
	    	{
			      if (rs != null) {rs.close();}
			      if (pstmt != null) {pstmt.close();}
			}
	
    }	

    // Geometry specific elements
    if (gtype == 1)
    {
      // Single points come from the point array, not the ordinate array, and their dimension is
      // that array's length. When the point array is null, no coordinates are appended.
      double[] pt = jg.getPoint();
      if (pt!=null)
      {
        int ptdim = pt.length;
        buf.append(coordopen);
        outputCoordinates(ptdim,1,pt,0,buf);	    
        buf.append(coordclose+"</gml:"+labgeom+">");
      }
    }
    else if ((gtype < 3)&&(ords !=null))
      {
	// Reached for gtype 2, and also for gtype 0 (labelled Unknown) when ordinates exist. All
	// ordinates are written as one coordinate list.
	buf.append(coordopen);
	outputCoordinates(dims,npts,ords,0,buf);	    
	buf.append(coordclose+"</gml:"+labgeom+">");

      }
    else if ((gtype == 3)&&(eleminfolen==1))
      {
	// For a Box in 2D, npts is 2, so only the two stored corners are written, not an expanded
	// ring.
	buf.append(ringopen+coordopen);
	outputCoordinates(dims,npts,ords,0,buf);	    
	buf.append(coordclose+ringclose+"</gml:"+labgeom+">");
      }
    else if ((gtype == 3)&&(eleminfolen>1))
      {
	// The first triplet is the outer ring. Its point count is the gap between the first two
	// 1-based offsets divided by dims; for example, offsets 1 and 11 in 2D give 5 points.
	startOrd =0;
	npterord = ((int)eleminfo[3] - (int)eleminfo[0])/dims;
	buf.append(outeropen+lrOpen+coordopen);

	// A rectangle outer ring is expanded counterclockwise, and rectangle inner rings below are
	// expanded clockwise.
	if (eleminfo[2]==3)
	  CCWOutputRectangle(dims,ords,startOrd,buf);    		      
	else
	  outputCoordinates(dims,npterord,ords,startOrd,buf);    

	buf.append(coordclose+lrClose+outerclose);

	for (int oirnum = 2; oirnum<=eleminfolen; oirnum++)
	  {
	    buf.append(inneropen+lrOpen+coordopen);
	    // The last ring runs to the end of the array, so its count is (length − offset + 1) /
	    // dims. For example, 20 ordinates with offset 11 in 2D give 5 points.
	    if (oirnum==eleminfolen)
	      npterord = ((int)ords.length - (int)eleminfo[3*(oirnum-1)]+1)/dims;
	    else
	      npterord = ((int)eleminfo[3*(oirnum)] - (int)eleminfo[3*(oirnum-1)])/dims;
	    // Converts the 1-based element info offset into a 0-based array index.
	    startOrd = (int)eleminfo[3*(oirnum-1)]-1;

	    if (eleminfo[3*(oirnum-1)+2] ==3)
	      CWOutputRectangle(dims,ords,startOrd,buf);
	    else
	      outputCoordinates(dims,npterord,ords,startOrd,buf);    

	    buf.append(coordclose+lrClose+innerclose);    
	  }
	buf.append("</gml:"+labgeom+">");
      }
    else if (gtype == 4){
      // Each element is converted by a full recursive call, so it gets its own opening tag,
      // srsName and xmlns declaration. The call uses the three-argument toGML, which reads _conn
      // and not the conn passed to this method.
      JGeometry[] geom = jg.getElements();
      for (int ii=0; ii<geom.length; ii= ii+1){
	buf.append(gmemOpen);
	toGML(geom[ii], buf,epsg);
	buf.append(gmemClose);
      }
      buf.append("</gml:"+labgeom+">");
    }
    else if (gtype == 5){
      // A single point-cluster triplet supplies its point count. Several triplets give one point
      // per triplet, and otherwise every ordinate tuple counts as a point.
      if ((eleminfolen ==1)&&(eleminfo[2]>1))
	pt2 = (int)eleminfo[2];
      else if (eleminfolen >1)
	pt2= eleminfolen;
      else
	pt2 = npts;


      for(int pti=1; pti<=pt2;pti++){
	    // po serves both as the ordinate start of the point and as an index into the element info.
	    // For example, the third 2D point has po 4, and it is skipped only when that element info
	    // entry is 0.
	    int po = dims*(pti-1);
	    if (eleminfo.length < (po+2) || eleminfo[po+2] !=0){
		buf.append(pmemOpen+"<gml:Point>"+coordopen);
		outputCoordinates(dims,1,ords,po,buf);	    
		buf.append(coordclose+"</gml:Point>"+pmemClose);
	    }
      }
      buf.append("</gml:"+labgeom+">");
    }
    else if (gtype == 6){
      // Each triplet becomes one LineString, with point counts and start offsets derived the same
      // way as polygon rings.
      for(int li=1; li<=eleminfolen;li++){
	buf.append(lmemOpen+"<gml:LineString>"+coordopen);

	if (li==eleminfolen)
	  npterord = ((int)ords.length - (int)eleminfo[3*(li-1)]+1)/dims;
	else
	  npterord = ((int)eleminfo[3*(li)] - (int)eleminfo[3*(li-1)])/dims;

	outputCoordinates(dims,npterord,ords,(int)eleminfo[3*(li-1)]-1,buf);	    
	    
	buf.append(coordclose+"</gml:LineString>"+lmemClose);

      }
      buf.append("</gml:"+labgeom+">");
    }
    else if (gtype == 7){
      // startPoly set to 1 means the next ring opens a new Polygon as its outer boundary. A
      // following triplet with etype 2003 keeps the current polygon open for a hole. For example,
      // etypes 1003, 2003, 1003 give one polygon with a hole, then a second polygon.
      startPoly =1;
      // Walk through the outer & inner polygon rings
      for(int rn = 1; rn<=eleminfolen; rn++){
	// Get the point count and starting position of ring rn

	if (rn==eleminfolen)
	  npterord = ((int)ords.length - (int)eleminfo[3*(rn-1)]+1)/dims;
	else
	  npterord = ((int)eleminfo[3*(rn)] - (int)eleminfo[3*(rn-1)])/dims;

	startOrd = (int)eleminfo[3*(rn-1)]-1;

	// Identify the ring type
	if ((eleminfo[3*(rn-1)+2]) ==3)
	  isRect = 1;
	else
	  isRect = 0;

	// If start of new polygon
	if (startPoly ==1){	    
	  // The ring that opens a polygon is the outer boundary, and a rectangle here is expanded
	  // counterclockwise.
	  buf.append(pgmemOpen+"<gml:Polygon>"+outeropen+lrOpen+coordopen); 

	  if (isRect ==1)
	    CCWOutputRectangle(dims,ords,startOrd,buf);
	  else
	    outputCoordinates(dims,npterord,ords,startOrd,buf);

	  buf.append(coordclose+lrClose+outerclose);	    
	}
	else // Else it is within a polygon
	  {
	    // A ring inside an open polygon is a hole, and a rectangle here is expanded clockwise.
	    buf.append(inneropen+lrOpen+coordopen);
	    if (isRect ==1)
	      CWOutputRectangle(dims,ords,startOrd,buf);
	    else
	      outputCoordinates(dims,npterord,ords,startOrd,buf);
		    
	    buf.append(coordclose+lrClose+innerclose);	    
	  }

	// The last ring always closes the current polygon. Any next etype other than 2003 also closes
	// it and marks the following ring as a new outer ring.
	if (rn == eleminfolen)
	  buf.append("</gml:Polygon>"+pgmemClose);    	    
	else if  (eleminfo[3*(rn)+1] == 2003)
	  startPoly =0;
	else
	  {
	    startPoly=1;
	    //close the polygon
	    buf.append("</gml:Polygon>"+pgmemClose);    
	  }
      }	
      buf.append("</gml:"+labgeom+">");
    }    
  }


    /**
     * Uses the static _conn for both the axis-order check and the SRS lookups.
     */
    protected void toGML (JGeometry jg, StringBuffer buf,String epsg, int coordOrder)
    throws SQLException, IOException, DataException,Exception
  {
      toGML(jg,buf,epsg,coordOrder,_conn);
  }
    
  /**
   * coordOrder 0 leaves the axes as they are. For 1, GML3g.reverseAxisOrder decides for the SRID,
   * and the axes are swapped only when it returns 1. For 2, the axes are always swapped. Any other
   * value throws Exception before anything is written.
   */
  protected void toGML (JGeometry jg, StringBuffer buf,String epsg, int coordOrder,Connection c)
    throws SQLException, IOException, DataException,Exception
  {
    JGeometry jgeoout=null;
    int checkRevAxisOrderFlag=0;           
         
    if (coordOrder != 2) 
	{    
	    if (coordOrder==0) 
	    {
	      jgeoout = jg;	
	    }     
	   
	    else if (coordOrder==1) 
        {        
	        checkRevAxisOrderFlag=GML3g.reverseAxisOrder(coordOrder,jg.getSRID(), c);
	        if (checkRevAxisOrderFlag==1) 
	        {
	           jgeoout = GML3g.switchXYOrdinates(jg);              
	        } 
	        else 
	        {
	           jgeoout = jg;
	        }
        } 
	    else 
	    {
	        throw new Exception ("Wrong value for (GML2) coordOrder parameter: please choose among [0,1,2]" );
	    }
	}
    
    // The value 2 skips the block above, so the swap for it is done here.
    if(coordOrder==2)  jgeoout=GML3g.switchXYOrdinates(jg);
    toGML(jgeoout,buf,epsg,c);      
    
  }
  
  
  /* toGMLGeometryCLOB */
  public static CLOB to_GMLGeometryCLOB(STRUCT jg_struct, String theNameSpace, String theAlias)
    throws SQLException, IOException, Exception
  {

    // Sets the static namespace and alias, makes sure _conn exists by using the default
    // in-database connection URL, and writes the GML into a session-duration temporary CLOB.
    // Namespace and alias are reset to null once conversion ends. When conversion yields null, the
    // empty CLOB is freed and null is returned.
    CLOB theCLOB = null;
    
    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);
    String theString = to_GMLGeometry(jg_struct);
    if (theString != null)
      theCLOB.setString(1L,theString);    
    theCLOB.close();
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    if (theString == null)
    {
      theCLOB.free();
      return null;
    }
    return theCLOB;
  }
  
  /* toGMLGeometryCLOB */
  public static CLOB to_GMLGeometryCLOB(Struct jg_struct, String theNameSpace, String theAlias)
    throws SQLException, IOException, Exception
  {

    // Same flow as the STRUCT variant, except the geometry is loaded with JGeometry.loadJS.
    CLOB theCLOB = null;
    
    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);
    String theString = to_GMLGeometry(jg_struct);
    if (theString != null)
      theCLOB.setString(1L,theString);    
    theCLOB.close();
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    if (theString == null)
    {
      theCLOB.free();
      return null;
    }
    return theCLOB;
  }
  
  /* toGMLString */
  public static String to_GMLGeometry(Struct jg_struct, String theNameSpace, String theAlias)
    throws SQLException, IOException, Exception
  {
    // Passes a null epsg, so the srsName is chosen from the namespace and SRID.
    return to_GMLGeometry(jg_struct, theNameSpace, theAlias, null);
  }
  
  /* toGMLString */
  public static String to_GMLGeometry(STRUCT jg_struct, String theNameSpace, String theAlias)
    throws SQLException, IOException, Exception
  {
    return to_GMLGeometry(jg_struct, theNameSpace, theAlias, null);
  }
  
  /* toGMLString */
  public static String to_GMLGeometry(Struct jg_struct, String theNameSpace, String theAlias, String epsg)
    throws SQLException, IOException, Exception
  {
    // Sets the namespace and alias, ensures _conn exists, converts, then sets both statics back to
    // null.
    String retVal = null;

    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    retVal = to_GMLGeometry(jg_struct, epsg);
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    return retVal;
  }
  
  /* toGMLString */
  public static String to_GMLGeometry(STRUCT jg_struct, String theNameSpace, String theAlias, String epsg)
    throws SQLException, IOException, Exception
  {
    String retVal = null;

    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    retVal = to_GMLGeometry(jg_struct, epsg);
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    return retVal;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct)
    throws SQLException, IOException
  {
    return to_GMLGeometry(jg_struct, null);
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct)
    throws SQLException, IOException
  {
    return to_GMLGeometry(jg_struct, null);
  }
  

  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct, String epsg)
    throws SQLException, IOException
  {
    // A null struct yields null before _conn is checked. Otherwise _conn must already be set, or a
    // RuntimeException is thrown. java.sql.Struct values are loaded with JGeometry.loadJS.
    String theReturnedString = null;

    JGeometry j_geom;

    if (jg_struct == null)
      return null;

    if (_conn == null)
      throw new RuntimeException("database connection is null.");

    j_geom = JGeometry.loadJS(jg_struct);
    theReturnedString = to_GMLGeometry(j_geom,epsg);
    return theReturnedString;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct, String epsg)
    throws SQLException, IOException
  {
    // oracle.sql.STRUCT values are loaded with JGeometry.load; the null handling and the _conn
    // rule match the Struct variant.
    String theReturnedString = null;

    JGeometry j_geom;

    if (jg_struct == null)
      return null;

    if (_conn == null)
      throw new RuntimeException("database connection is null.");

    j_geom = JGeometry.load(jg_struct);
    theReturnedString = to_GMLGeometry(j_geom,epsg);
    return theReturnedString;
  }
  
  
  /* toGMLGeometryCLOB */
  public static CLOB to_GMLGeometryCLOB(STRUCT jg_struct)
    throws SQLException, IOException, Exception
  {
    // Leaves the static namespace and alias untouched, so whatever values are currently set apply
    // to this conversion.
    CLOB theCLOB = null;

    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);
 
    String theString = to_GMLGeometry(jg_struct);
    if (theString != null) 
    {
    	theCLOB.setString(1L,theString.toString());    
        theCLOB.close();
        return theCLOB;
    }
    theCLOB.close();
    theCLOB.free();
    return null;
  }
  
  /* toGMLGeometryCLOB */
  public static CLOB to_GMLGeometryCLOB(Struct jg_struct)
    throws SQLException, IOException, Exception
  {
    // Struct counterpart of the STRUCT CLOB overload, with the same null-result handling.
    CLOB theCLOB = null;

    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);

    String theString = to_GMLGeometry(jg_struct);
    if (theString != null) 
    {
    	theCLOB.setString(1L,theString.toString());    
        theCLOB.close();
        return theCLOB;
    }
    theCLOB.close();
    theCLOB.free();
    return null;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(JGeometry jg)
    throws SQLException, IOException
  {
    return to_GMLGeometry(jg, null);
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(JGeometry jg, String epsg)
    throws SQLException, IOException
  {
    // Each call uses a new instance with a fresh buffer. Any exception, including the
    // DataException for arcs, zero etypes or LRS, is printed and turned into a null result, which
    // the CLOB wrappers report as a null CLOB.
    GML2 gmlObj = new GML2();
    try 
    {
        StringBuffer buff = new StringBuffer();
        gmlObj.toGML(jg,buff,epsg);
        return buff.toString();
    } 
    catch (Exception exc)
    {
        exc.printStackTrace();
        return null;
    }
  }

/* toGMLGeometryCLOB */
    public static CLOB to_GMLGeometryCLOB(STRUCT jg_struct,NUMBER coordOrderNbr)
    throws SQLException, IOException, Exception
  {
    // The NUMBER is converted with intValue and used as coordOrder (0 keep, 1 as the SRID
    // requires, 2 always swap).
    CLOB theCLOB = null;

    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);
 
    String theString = to_GMLGeometry(jg_struct,coordOrderNbr.intValue());
    if (theString != null) 
    {
    	theCLOB.setString(1L,theString.toString());    
        theCLOB.close();
        return theCLOB;
    }
    theCLOB.close();
    theCLOB.free();
    return null;
  }
    
    /* toGMLGeometryCLOB */
    public static CLOB to_GMLGeometryCLOB(Struct jg_struct,NUMBER coordOrderNbr)
    throws SQLException, IOException, Exception
  {
    // Struct counterpart of the coordOrder CLOB overload.
    CLOB theCLOB = null;

    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);

    String theString = to_GMLGeometry(jg_struct,coordOrderNbr.intValue());
    if (theString != null) 
    {
    	theCLOB.setString(1L,theString.toString());    
        theCLOB.close();
        return theCLOB;
    }
    theCLOB.close();
    theCLOB.free();
    return null;
  }
    
    /* toGMLGeometryCLOB */
  public static CLOB to_GMLGeometryCLOB(STRUCT jg_struct,String theNameSpace, String theAlias,NUMBER coordOrderNbr)
    throws SQLException, IOException, Exception
  {
    // Combines the namespace handling of the namespace CLOB overload with the coordOrder
    // conversion; epsg stays null.
    CLOB theCLOB = null;

   
    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);

    
    String theString = to_GMLGeometry(jg_struct,coordOrderNbr.intValue());
    if (theString != null)
      theCLOB.setString(1L,theString);    
    theCLOB.close();
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    if (theString == null)
    {
      theCLOB.free();
      return null;
    }
    return theCLOB;
  }
  
  /* toGMLGeometryCLOB */
  public static CLOB to_GMLGeometryCLOB(Struct jg_struct,String theNameSpace, String theAlias,NUMBER coordOrderNbr)
    throws SQLException, IOException, Exception
  {
    // Struct counterpart of the namespace and coordOrder CLOB overload.
    CLOB theCLOB = null;

   
    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB =  CLOB.createTemporary(((OracleConnection)_conn),true, oracle.sql.CLOB.DURATION_SESSION);
    theCLOB.open(oracle.sql.CLOB.MODE_READWRITE);

    
    String theString = to_GMLGeometry(jg_struct,coordOrderNbr.intValue());
    if (theString != null)
      theCLOB.setString(1L,theString);    
    theCLOB.close();
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    if (theString == null)
    {
      theCLOB.free();
      return null;
    }
    return theCLOB;
  }
    
  /*
   * coordOrder=0 ==> no axis reordering
   * coordOrder=1 ==> axis reordering when GML3g.reverseAxisOrder asks for it
   * coordOrder=2 ==> axis reordering always
   */   

  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct, int coordOrder)
    throws SQLException, IOException
  {
    // Delegates with a null epsg.
    return to_GMLGeometry(jg_struct, null,coordOrder);
  }
   
  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct, int coordOrder)
    throws SQLException, IOException
  { 
    return to_GMLGeometry(jg_struct, null,coordOrder);
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct, String epsg, int coordOrder)
    throws SQLException, IOException
  {
    // Same null and _conn rules as the epsg-only Struct overload, with coordOrder passed on to the
    // axis-order step.
    String theReturnedString = null;

    JGeometry j_geom;
    
    if (jg_struct == null)
      return null;

    if (_conn == null)
      throw new RuntimeException("database connection is null.");

    j_geom = JGeometry.loadJS(jg_struct);
    theReturnedString = to_GMLGeometry(j_geom,epsg,coordOrder);
    return theReturnedString;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct, String epsg, int coordOrder)
    throws SQLException, IOException
  {
    // STRUCT counterpart, loaded with JGeometry.load.
    String theReturnedString = null;

    JGeometry j_geom;

    if (jg_struct == null)
      return null;

    if (_conn == null)
      throw new RuntimeException("database connection is null.");

    j_geom = JGeometry.load(jg_struct);
    theReturnedString = to_GMLGeometry(j_geom,epsg,coordOrder);
    return theReturnedString;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(JGeometry jg, String epsg, int coordOrder)
    throws SQLException, IOException
  {
    // An invalid coordOrder or a failed axis-order check ends up here as a printed exception and a
    // null result.
    GML2 gmlObj = new GML2();
    try 
    {
        StringBuffer buff = new StringBuffer();
        gmlObj.toGML(jg,buff,epsg,coordOrder);
        return buff.toString();
    } 
    catch (Exception exc)
    {
        exc.printStackTrace();
        return null;
    }
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct, String theNameSpace, String theAlias, String epsg, int coordOrder)
    throws SQLException, IOException, Exception
  {
    // Sets the namespace and alias, ensures _conn, converts with epsg and coordOrder, then resets
    // both statics to null.
    String retVal = null;

    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    retVal = to_GMLGeometry(jg_struct, epsg,coordOrder);
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    return retVal;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct, String theNameSpace, String theAlias, String epsg, int coordOrder)
    throws SQLException, IOException, Exception
  {
    // STRUCT counterpart of the namespace, epsg and coordOrder overload.
    String retVal = null;

    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    retVal = to_GMLGeometry(jg_struct, epsg,coordOrder);
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    return retVal;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct, String theNameSpace, String theAlias, String epsg, int coordOrder, Connection conn)
    throws SQLException, IOException, Exception
  {
    // Does not fall back to the default connection or touch _conn. The given conn is passed down
    // for the axis-order check and the SRS lookups.
    String retVal = null;

    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);

    retVal = to_GMLGeometry(jg_struct, epsg,coordOrder,conn);        
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    return retVal;
  }  

  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct, String theNameSpace, String theAlias, String epsg, int coordOrder, Connection conn)
    throws SQLException, IOException, Exception
  {
    // STRUCT counterpart of the explicit-connection overload.
    String retVal = null;

    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);

    retVal = to_GMLGeometry(jg_struct, epsg,coordOrder,conn);        
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    return retVal;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(Struct jg_struct, String epsg, int coordOrder, Connection conn)
    throws SQLException, IOException
  {
    // Unlike the overloads without a connection, this one does not require _conn to be set.
    String theReturnedString = null;

    JGeometry j_geom;
    
    if (jg_struct == null)
      return null;
    
    j_geom = JGeometry.loadJS(jg_struct);
    theReturnedString = to_GMLGeometry(j_geom,epsg,coordOrder,conn);
    return theReturnedString;
  }
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(STRUCT jg_struct, String epsg, int coordOrder, Connection conn)
    throws SQLException, IOException
  {
    // STRUCT counterpart, loaded with JGeometry.load.
    String theReturnedString = null;

    JGeometry j_geom;

    if (jg_struct == null)
      return null;
    
    j_geom = JGeometry.load(jg_struct);
    theReturnedString = to_GMLGeometry(j_geom,epsg,coordOrder,conn);
    return theReturnedString;
  }  
  
  /* toGMLGeometry */
  public static String to_GMLGeometry(JGeometry jg, String epsg, int coordOrder, Connection conn)
    throws SQLException, IOException
  {
    // Passes conn through to the coordOrder toGML, with the same rule of turning failures into
    // null.
    GML2 gmlObj = new GML2();
    try 
    {
        StringBuffer buff = new StringBuffer();
        gmlObj.toGML(jg,buff,epsg,coordOrder,conn);
        return buff.toString();
    } 
    catch (Exception exc)
    {
        exc.printStackTrace();
        return null;
    }
  }  
  
  /** Checks whether the SRID is a legacy one; unknown SRIDs count as legacy. */
  static boolean isLegacy(int srId, Connection conn) throws SQLException
  {
	  // Reads IS_LEGACY for the SRID. A missing row counts as legacy, "true" in any case counts as
	  // legacy, and any other value counts as not legacy. The finally block closes the result set
	  // and statement even when the query throws.
	  logger.finest("srId : " + srId);
	  
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  String isLegacy = null;
	  String sqlStmt = null;
	  try
	  {
		  sqlStmt = "select IS_LEGACY from MDSYS.SDO_COORD_REF_SYS where SRID = ?";
		  stmt = conn.prepareStatement(sqlStmt);
		  stmt.setInt(1, srId);
		  
		  logger.finest("sqlStmt in GML2.isLegacy: " + sqlStmt);
		  logger.finest("Parameter 1 : " + srId);
		  
		  rs = stmt.executeQuery();
		  if (rs.next())
		  {
			  isLegacy = rs.getString(1);
		  }
	  }
	  finally
	  {
		  if (rs != null)
		  {
			  rs.close();
		  }
		  if (stmt != null)
		  {
			  stmt.close();
		  }
	  }
	  if (isLegacy == null)
	  {
		  return true;
	  }
	  else
	  {
		  if (isLegacy.equalsIgnoreCase("true"))
		  {
			  return true;
		  }
		  else
		  {
			  return false;
		  }
	  }
  }
  
  
  /* to_GMLGeometryCLOBJS */
  public static OracleClob to_GMLGeometryCLOBJS(Struct jg_struct)
    throws SQLException, IOException, Exception
  {
	  // Creates the CLOB through the standard JDBC createClob on _conn and casts it to OracleClob.
	  // It does not use the temporary CLOB API, and the namespace statics are not touched.
	  OracleClob theCLOB = null;

    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB = (OracleClob) _conn.createClob();
    theCLOB.open(LargeObjectAccessMode.MODE_READWRITE);    
    String gml = to_GMLGeometry(jg_struct);
    if (gml != null) {
    	theCLOB.setString(1L,gml.toString());    
        theCLOB.close();
        return theCLOB;	
    }
    theCLOB.close();
    theCLOB.free();
    return null;
  }
  
  /* to_GMLGeometryCLOBJS */
  public static OracleClob to_GMLGeometryCLOBJS(Struct jg_struct,NUMBER number)
    throws SQLException, IOException, Exception
  {
	  // The NUMBER is used as coordOrder via intValue; a null GML result frees the CLOB and
	  // returns null.
	  OracleClob theCLOB = null;

    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB = (OracleClob) _conn.createClob();
    theCLOB.open(LargeObjectAccessMode.MODE_READWRITE);
    String gml = to_GMLGeometry(jg_struct,number.intValue());
    if (gml != null) {
    	theCLOB.setString(1L,gml.toString());    
        theCLOB.close();
        return theCLOB;
    }
    theCLOB.close();
    theCLOB.free();
    return null;
  }

  /* to_GMLGeometryCLOBJS */
  public static OracleClob to_GMLGeometryCLOBJS(Struct jg_struct, String theNameSpace, String theAlias)
    throws SQLException, IOException, Exception
  {
	  // Sets the namespace and alias around the conversion and resets both to null afterwards. The
	  // CLOB is freed when the GML is null.
	  OracleClob theCLOB = null;
    
    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null) 
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      } 
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB = (OracleClob) _conn.createClob();
    theCLOB.open(LargeObjectAccessMode.MODE_READWRITE);
    String theString = to_GMLGeometry(jg_struct);
    if (theString != null)
      theCLOB.setString(1L,theString);    
    theCLOB.close();
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    if (theString == null)
    {
      theCLOB.free();
      return null;
    }
    return theCLOB;
  }
  
  /* to_GMLGeometryCLOBJS */
  public static OracleClob to_GMLGeometryCLOBJS(Struct jg_struct, String theNameSpace, String theAlias,NUMBER number)
    throws SQLException, IOException, Exception
  {
	  // Combines namespace handling with the coordOrder conversion, using a CLOB created through
	  // createClob.
	  OracleClob theCLOB = null;

   
    setsrsNameSpace(theNameSpace);
    setsrsAlias(theAlias);
    
    if (_conn == null)
    {
      try
      {
        _conn = DriverManager.getConnection("jdbc:default:connection:");
      }
      catch (Exception exc)
      {
        throw exc;
      }
    }

    theCLOB = (OracleClob) _conn.createClob();
    theCLOB.open(LargeObjectAccessMode.MODE_READWRITE);
       
    String theString = to_GMLGeometry(jg_struct,number.intValue());
    if (theString != null)
      theCLOB.setString(1L,theString);    
    theCLOB.close();
    
    // reset namespace and alias to not interfere with other to_gmlgeometry calls
    setsrsNameSpace(null);
    setsrsAlias(null);
    
    if (theString == null)
    {
      theCLOB.free();
      return null;
    }
    return theCLOB;
  }

}
