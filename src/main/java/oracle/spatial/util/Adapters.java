/*
 * Static entry points that convert geometries between database Structs and WKB, WKT, GML and KML
 * held in LOBs or strings, and that expose JGeometry and J3D_Geometry operations through database
 * types: Struct, NUMBER and flag strings. Most operations load the Struct with JGeometry.loadJS,
 * rebuild it as a J3D_Geometry from its point or from its element info and ordinates, call the
 * operation and store the result with JGeometry.storeJS. A default connection and shared WKB and
 * WKT adapters are set once in the static initializer for the overloads that take no connection.
 * Private helpers trace one outer ring around several rings, and readers and writers handle packed
 * point records for point clipping.
 */
package oracle.spatial.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.type.SdoNumberArray;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.xml.parser.v2.DOMParser;

public class Adapters {
    /**
     * Default connection for the overloads without a connection argument; it is null when the
     * server-side default connection could not be opened during class initialization.
     */
    protected static final Connection m_conn;
    /**
     * Shared WKB adapter used by the WKB conversions below in both directions.
     */
    protected static final WKB m_wkbAdapter;
    /**
     * Shared WKT adapter used by the WKT conversions and validators below in both directions.
     */
    protected static final WKT m_wktAdapter;

    static {
        Connection conn = null;
        try {
            // The URL names the server-side default connection; any failure is swallowed, so class
            // initialization still succeeds and m_conn is left null.
            conn = DriverManager.getConnection ("jdbc:default:connection:");
        }
        catch (Exception x) {}
        m_conn = conn;

        m_wkbAdapter = new WKB();
        m_wktAdapter = new WKT();
    }

    /**
     * Delegates with the class-level connection m_conn.
     */
    public static Struct wkbToSTRUCT(BLOB wkb)
      throws SQLException
    {
      return wkbToSTRUCT(wkb, m_conn);
    }

    /**
     * Parse errors that carry context are rethrown as an unchecked RuntimeException with their
     * specifics appended, so callers only have to declare SQLException.
     */
    public static Struct wkbToSTRUCT(BLOB wkb, Connection conn)
      throws SQLException
    {
      try {
        return wkbToSTRUCT2(wkb, conn);
      }
      catch (GeometryExceptionWithContext ex) {
        throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
      }
    }

    /**
     * Reads the whole BLOB into memory: the length is narrowed to int and getBytes starts at
     * position 1 because LOB positions are 1-based. The LOB is opened read-only and closed before
     * parsing starts.
     */
    protected static Struct wkbToSTRUCT2(BLOB wkb, Connection conn)
      throws SQLException, GeometryExceptionWithContext
    {
      wkb.open(BLOB.MODE_READONLY);
      int wkbSize = (int)wkb.length();
      byte[] wkbBytes = wkb.getBytes(1, wkbSize);
      wkb.close();

      return m_wkbAdapter.toStruct(wkbBytes, conn);
    }

    public static Struct wktToSTRUCT(CLOB wkt)
      throws SQLException
    {
      return wktToSTRUCT(wkt, m_conn);
    }

    public static Struct wktToSTRUCT(CLOB wkt, Connection conn)
      throws SQLException
    {
      try {
        return wktToSTRUCT2(wkt, conn);
      }
      catch (GeometryExceptionWithContext ex) {
        throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
      }
    }

    /**
     * Same read-all pattern as the BLOB version, but the characters are turned into bytes with the
     * platform default charset before the WKT adapter parses them.
     */
    protected static Struct wktToSTRUCT2(CLOB wkt, Connection conn)
      throws SQLException, GeometryExceptionWithContext
    {
      wkt.open(CLOB.MODE_READONLY);
      int nbr_chars = (int) wkt.length();  // reduce down to an int
      String str = wkt.getSubString(1L, nbr_chars);
      byte[] strBytes = str.getBytes(); // cast as bytes
      wkt.close();

      return m_wktAdapter.toStruct(strBytes, conn);
    }

    /**
     * Unlike the other overloads, any failure, including the RuntimeException that the
     * two-argument form raises for bad WKT, is replaced by a SQLException with the fixed text
     * Malformed WKT, so the original detail is not passed on.
     */
    public static Struct wktToSTRUCT(String wkt)
      throws SQLException
    {
      try{
        return wktToSTRUCT(wkt, m_conn);
      }
      catch(Exception ex) {
        throw new SQLException("Malformed WKT");
      }
    }

    public static Struct wktToSTRUCT(String wkt, Connection conn)
        throws SQLException {

      try {
        return wktToSTRUCT2(wkt, conn);
      }
      catch (GeometryExceptionWithContext ex) {
        throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
      }
    }

    /**
     * Converts the string to bytes with the platform default charset and parses them with the
     * shared WKT adapter.
     */
    protected static Struct wktToSTRUCT2(String s, Connection conn)
      throws SQLException, GeometryExceptionWithContext
    {
      byte[] strBytes = s.getBytes(); // cast as bytes

      return m_wktAdapter.toStruct(strBytes, conn);
    }

    /**
     * The one-argument GML, GML 3.1.1 and KML entry points delegate with m_conn.
     */
    public static Struct gmlToSTRUCT(String gml) throws SQLException {
      return gmlToSTRUCT(gml, m_conn);
    }

    public static Struct gml311ToSTRUCT(String gml) throws SQLException {
      return gml311ToSTRUCT(gml, m_conn);
    }

    public static Struct kmlToSTRUCT(String kml) throws SQLException {
      return kmlToSTRUCT(kml, m_conn);
    }

    /**
     * Computes a buffer with the four NUMBER arguments converted to doubles in order. A null
     * result from JGeometry.buffer yields SQL null; otherwise the result is stored through a newly
     * obtained default connection. Exceptions from the connection or the buffer call are rethrown
     * unchanged.
     */
    public static Struct buffer(Struct geom, NUMBER dist, NUMBER tol, NUMBER nelem, NUMBER inopt) throws SQLException,Exception{
	      Connection  con = null;	
	      try {
	        con = DriverManager.getConnection ("jdbc:default:connection:");}
	      catch (Exception x){ 
		  throw x;}
				
	      JGeometry g = JGeometry.loadJS(geom);			
	      JGeometry outgeom=null;
      try {
        	outgeom = g.buffer(dist.doubleValue(),tol.doubleValue(),nelem.doubleValue(),inopt.doubleValue());
      } 
      catch (Exception x) { 	
	      throw x;
      }
      if (outgeom==null) return null;
      Struct outgeomstruct = JGeometry.storeJS(outgeom,con);
      return outgeomstruct;
   }


     /**
      * Runs JGeometry.simplifyVW with eparam, fmt and ort from the caller; the arguments between
      * eparam and fmt are fixed literals. The result is stored through the default connection.
      */
     public static Struct simplifyVW(Struct geom, NUMBER eparam, NUMBER fmt, NUMBER ort) throws SQLException,Exception{
	Connection  con = null;	
	try {
	 con = DriverManager.getConnection ("jdbc:default:connection:");
	}
	catch (Exception x) { throw x;}
				
	JGeometry g = JGeometry.loadJS(geom);			
	JGeometry outgeom=null;

	try {
    	  outgeom = JGeometry.simplifyVW(g,eparam.doubleValue(),true,1.0,0.0,1.0,1.0,1.0,1.0,fmt.doubleValue(), ort.doubleValue());}
	catch (Exception x) { throw x;}
	return JGeometry.storeJS(outgeom,con);}


    /**
     * Returns the input unchanged when it is null, when its gtype modulo 10 is not 2, 4 or 6, or
     * when it has no NURBS element; a geodetic SRID raises an exception. Only in the remaining
     * case is the curve approximated by JGeometry.getNurbsApprox.
     */
    public static Struct getNurbsApprox(Struct geom) throws SQLException,Exception{
	if (geom == null) return null;
	Connection  con = null;	
	try {
	con = DriverManager.getConnection ("jdbc:default:connection:");
	}
	catch (Exception x) { throw x;}
				
	JGeometry g = JGeometry.loadJS(geom);
	// Example: gtype 3002 gives 2 and processing continues; 3001 gives 1 and the input Struct is
	// returned as is.
	if (!(((g.getType() % 10) == 2) ||
	      ((g.getType() % 10) == 4) ||
	      ((g.getType() % 10) == 6)))
	   return geom;
	// check whether the SRID of the geometry is geodetic
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	int is_geodetic = 0;
	try {
	   // Asks the database whether the SRID is geodetic; the answer is read as a string and
	   // compared case-insensitively with TRUE.
	   pstmt = con.prepareStatement(" select mdsys.mdprvt_srid.is_geodetic(?) from dual ");
	   pstmt.setInt(1,g.getSRID());
	   rset = pstmt.executeQuery();
	   if (rset.next())
	   {
	     is_geodetic = ((String)rset.getString(1)).equalsIgnoreCase("TRUE") ? 1 : 0;
	   }
	} catch(Exception e) {
	  // A failed lookup is only printed; is_geodetic stays 0, so the geometry is handled as
	  // non-geodetic and processing continues.
	  e.printStackTrace();
	  System.out.println("Error: " + e.getMessage());
	} finally {
	   try {
	      if (rset != null)  { rset.close();  rset  = null; }
	      if (pstmt != null) { pstmt.close(); pstmt = null; }
	   }
	   catch (SQLException e1) {
  	       System.out.println(e1.getMessage());
 	   }
        }
	// Any nonzero flag aborts with the ORA-13107 message before the ordinates are examined.
	if (is_geodetic != 0)
	  throw new Exception("ORA-13107: operation not supported for Non-Uniform Rational B-Spline type");

	// look for an element describing a NURBS curve
	boolean has_nurbs = false;
	// Element info is scanned in triples; an element whose second value is 2 and third value is 3
	// counts as a NURBS curve and ends the scan.
	for (int i=0; i< g.getElemInfo().length; i+=3)
	   if ((g.getElemInfo()[i+1]==2) && (g.getElemInfo()[i+2]==3))
	   { has_nurbs = true;
	     break;
	   }
	if (!has_nurbs)
	  return geom;

	JGeometry outgeom=null;

	try { outgeom = JGeometry.getNurbsApprox(g); }
	catch (Exception x) { throw x; }
	return JGeometry.storeJS(outgeom,con);
}
    
   /**
    * Returns TRUE or FALSE as a string. When crd is TRUE both MBR arrays must have the same
    * length, otherwise DataException 13355 is thrown before any J3D_Geometry is built.
    */
   public static String anyInteract(Struct geom,Struct geom2,String crd, NUMBER tolerance) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ 
    	   throw x;
       }
       
       JGeometry g = JGeometry.loadJS(geom);
       JGeometry g2 = JGeometry.loadJS(geom2);
       // crd is compared case-sensitively; only the exact string TRUE enables the check.
       if(crd.equals("TRUE")){
    	   double p[] =g.getMBR();
    	   double q[] =g2.getMBR();
    	   if(p.length != q.length){
			throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
		}
       }
       J3D_Geometry G, G2;
       // A geometry without element info is rebuilt from its three point coordinates; the methods
       // below repeat this same rebuild for each geometry argument.
       if(g.getElemInfo() == null){
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);}
       else{G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());}
       if(g2.getElemInfo() == null){
       	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getPoint()[0],g2.getPoint()[1],g2.getPoint()[2]);}
       else{G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getElemInfo(),g2.getOrdinatesArray());}
       boolean result;
       try{
    	 result = G.anyInteract(G2, tolerance.doubleValue(),crd);
       }
       catch (Exception x) { 
   	   throw x;}
   if(result == true)
	   return "TRUE";
   else return "FALSE";
   }
   
   /**
    * Returns the distance as NUMBER. When crd is TRUE the caller's major axis, flattening and
    * scale replace the defaults and both MBRs must hold exactly six values; otherwise the defaults
    * are passed to J3D_Geometry.distance.
    */
   public static NUMBER distance(Struct geom, Struct geom2, String crd, NUMBER major_axis, NUMBER flattning, NUMBER scale_value, NUMBER tolerance) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ throw x;}
       
       JGeometry g = JGeometry.loadJS(geom);
       JGeometry g2 = JGeometry.loadJS(geom2);       
       
       J3D_Geometry G, G2;
       if(g.getElemInfo() == null)
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
       else
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
       
       if(g2.getElemInfo() == null)
       	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getPoint()[0],g2.getPoint()[1],g2.getPoint()[2]);
       else
       	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getElemInfo(),g2.getOrdinatesArray());
       
       // Defaults used unless crd is TRUE: scale 1 and fixed major-axis and flattening values; the
       // NUMBER arguments are not read in that case.
       double scale = 1.0;
       double flattning_ = 0.003352810664747;
       double major_axis_ = 6378137;
       try{
    	   if(crd.equals("TRUE")){
		    	   scale = scale_value.doubleValue();
		    	   major_axis_ = major_axis.doubleValue();
		    	   flattning_ = flattning.doubleValue();
		    	   double p[] =g.getMBR();
		    	   double q[] =g2.getMBR();
		    	   // Both MBRs must be six values long and equal in length, or DataException 13355
		    	   // is thrown inside the try and rethrown.
		    	   if((p.length != q.length) || (p.length != 6 || q.length !=6 ))
		    	   {throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");}
		      }
       		double result = G.distance(G2,tolerance.doubleValue(),crd,major_axis_,flattning_,scale);
       		return new NUMBER(result);}
       catch (Exception x) { 
    	   throw x;}
   }

   /**
    * Returns the length as NUMBER, passing meas as an int to J3D_Geometry.length. Measured (LRS)
    * geometries are first stripped of their measure ordinate, so the length is computed on the
    * spatial coordinates only; parameter handling matches distance.
    */
   public static NUMBER length(Struct geom, NUMBER meas, String crd, NUMBER major_axis, NUMBER flattning, NUMBER scale_value, NUMBER tolerance) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ throw x;}
       
       JGeometry g = JGeometry.loadJS(geom);
       J3D_Geometry G;
       if(g.getElemInfo() == null)
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
       else if(g.isLRSGeometry()){
    	   // drop the measure ordinate of each point
    	   int dim1 = g.getDimensions() -1;
    	   int measOrdCount = 1;
    	   // Example: a 4-dimensional LRS geometry has dim1 = 3; 12 ordinates (three points of x,
    	   // y, z, m) become 3*12/4 = 9, copying the first three values of each group of four.
    	   double[] ordArray2 =new double[ (dim1 * g.getOrdinatesArray().length )/ (dim1 + measOrdCount) ];
       	   for(int i = 0; i < g.getOrdinatesArray().length / (dim1 + measOrdCount); i++){
       		   for(int j = 0; j < dim1; j++){
       			   ordArray2[ (dim1 * i) + j] = g.getOrdinatesArray()[ (dim1 + measOrdCount) * i + j];
       		   }
       	   }
       	   // each element's offset moves back by the measures dropped before it
       	   int[] elemInfo2 = g.getElemInfo().clone();
       	   // Example with dim1 = 3: an element starting at ordinate 9, the third point, moves to
       	   // (9-1)/4*3+1 = 7, where that point now starts.
       	   for(int k = 0; k < elemInfo2.length; k += 3)
       		   elemInfo2[k] = (elemInfo2[k] - 1) / (dim1 + measOrdCount) * dim1 + 1;
       	G = new J3D_Geometry(g.getType(),g.getSRID(),elemInfo2,ordArray2);
       }
       else
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
       
       double scale = 1.0;
       double flattning_ = 0.003352810664747;
       double major_axis_ = 6378137;
       try{
    	   if(crd.equals("TRUE")){
	    	   scale = scale_value.doubleValue();
	    	   major_axis_ = major_axis.doubleValue();
	    	   flattning_ = flattning.doubleValue();
	    	   // This check uses the rebuilt geometry, so an LRS input is judged on its
	    	   // measure-free MBR.
	    	   if(G.getMBR().length != 6)
	    	   {throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");}
    	   }
		double result = G.length(meas.intValue(), tolerance.doubleValue(),crd,major_axis_,flattning_,scale);
   		return new NUMBER(result);}
	catch (Exception x) { throw x;}
   }
   
   /**
    * Same parameter handling as distance but for one geometry: with crd TRUE its MBR must hold six
    * values, else DataException 13355 is thrown.
    */
   public static NUMBER area(Struct geom, String crd, NUMBER major_axis, NUMBER flattning, NUMBER scale_value, NUMBER tolerance) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ throw x;}
       
       JGeometry g = JGeometry.loadJS(geom);
       
       J3D_Geometry G;
       if(g.getElemInfo() == null)
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
       else
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
       
       double scale = 1.0;
       double flattning_ = 0.003352810664747;
       double major_axis_ = 6378137;
       try{
    	   if(crd.equals("TRUE")){
	    	   scale = scale_value.doubleValue();
	    	   major_axis_ = major_axis.doubleValue();
	    	   flattning_ = flattning.doubleValue();
	    	   if(g.getMBR().length != 6)
	    	   {throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");}
    	   }
		double result = G.area(tolerance.doubleValue(),crd,major_axis_,flattning_,scale);
   		return new NUMBER(result);}
	catch (Exception x) { throw x;}
   }
   
   /**
    * Volume counterpart of area, with identical argument handling and checks.
    */
   public static NUMBER volume(Struct geom, String crd, NUMBER major_axis, NUMBER flattning, NUMBER scale_value, NUMBER tolerance) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ throw x;}
       
       JGeometry g = JGeometry.loadJS(geom);
       
       J3D_Geometry G;
       if(g.getElemInfo() == null)
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
       else
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
       
       double scale = 1.0;
       double flattning_ = 0.003352810664747;
       double major_axis_ = 6378137;
       try{
    	  if(crd.equals("TRUE")){
 	    	   scale = scale_value.doubleValue();
	    	   major_axis_ = major_axis.doubleValue();
	    	   flattning_ = flattning.doubleValue();
	    	   if(g.getMBR().length != 6)
	    	   {throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");}
    	  }
		double result = G.volume(tolerance.doubleValue(),crd,major_axis_,flattning_,scale);
   		return new NUMBER(result);}
	catch (Exception x) { throw x;}
   }
   
   /**
    * Validates one geometry and returns TRUE or a compact message: the five-character error number
    * followed by labelled context numbers. A positive z_name requires a six-value MBR and switches
    * the z flag string to TRUE; crd becomes the boolean passed to J3D_Geometry.validate.
    */
   public static String validateGeom(Struct beforestruct, String crd, NUMBER z_name, NUMBER tolerance) throws Exception{
   String zflag = "FALSE";
   
   Connection  con = null;	
   try {
     con = DriverManager.getConnection ("jdbc:default:connection:");}
   catch (Exception x){ 
	    throw x;
   }

   JGeometry g = JGeometry.loadJS(beforestruct);
   
   if(z_name.intValue() > 0){
	   double p[] =g.getMBR();
	   if(p.length != 6){
			throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
	   }
	   zflag = "TRUE";
   }
   
   String result="";
   if(g == null)/*  construct a new error message */
	   result = "13032: Invalid NULL  SDO_GEOMETRY object;,0,0,0,0,0,0,0";
   else{
	   J3D_Geometry G;
       if(g.getElemInfo() == null){
            G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
        }
        else{
           G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
        }
   	   boolean z;
   	   if(crd.equals("TRUE")){z=true;}
   	   else z=false;
   	   try{
   		 result = G.validate(z, tolerance.doubleValue(),zflag);
   	   }
   	   catch (Exception x) { throw x;}
   }
   // Any result starting with TRUE is reduced to exactly TRUE; the result needs at least four
   // characters here.
   if(result.substring(0,4).equals("TRUE"))
	   return "TRUE";
   String sdoerrornum = result.substring(0,5);
   String remainder = result.substring(result.indexOf(";")+1);
   int num=0;
   int i=0;
   String s="",str="";
   
   str = str.concat(sdoerrornum).concat(" ");
   // The result is read as a five-character error number, text up to a semicolon, then
   // comma-separated numbers. Example: the message above gives 13032 and remainder ,0,0,0,0,0,0,0;
   // each pass takes the next number and labels it by position, producing 13032
   // Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0, with a trailing comma.
   while(remainder.indexOf(",") != -1){
       s = remainder.substring(remainder.indexOf(",")+1);	       
       if(s.indexOf(",") == -1)
		   num = Integer.valueOf(s);
       else{
    	   num = Integer.valueOf(s.substring(0,s.indexOf(",")));
    	   // Keeps the leading comma so the next pass finds the following number after it; when no
    	   // comma remains, the loop ends after this pass.
    	   s = s.substring(s.indexOf(","));
       }
	  remainder = s;
	  
	  // Labels follow position only, so any number past the seventh is appended without a label.
	  switch (i+1) {
	     case 1: str = str.concat("Point:"); break;/*POINT  1*/
	     case 2: str = str.concat("Edge:");  break;/*LINE   2*/
	     case 3: str = str.concat("Ring:");  break;/*POLYGON 3*/
	     case 4: str = str.concat("Polygon:"); break;/*EXTERIOR POLYGON 4*/
	     case 5: str = str.concat("Comp-Surf:");   break;/*COMPOSITE POLYGON 5*/
	     case 6: str = str.concat("Solid:"); break;/*SOLID 6*/
	     case 7: str = str.concat("Multi:"); break;/*MULTI 7*/
	  }
	  str = str.concat(String.valueOf(num)).concat(",");
	  ++i;
   }
   return str;
}
   
   /**
    * Returns the two closest points as one geometry: the first three ordinates of each result
    * geometry in order, element info {1,1,2} and type 5 passed to J3D_Geometry. A null result list
    * gives SQL null. Parameter handling and the six-value MBR check match distance.
    */
   public static Struct closestPoints(Struct geom, Struct geom2,String crd, NUMBER major_axis, NUMBER flattning,NUMBER scale_value, NUMBER tolerance) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ throw x;}
       
       JGeometry g = JGeometry.loadJS(geom);
       JGeometry g2 = JGeometry.loadJS(geom2);
       
       J3D_Geometry G1, G2;
       if(g.getElemInfo() == null)
       	G1 = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
       else
       	G1 = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());

       if(g2.getElemInfo() == null)
       	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getPoint()[0],g2.getPoint()[1],g2.getPoint()[2]);
       else
       	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getElemInfo(),g2.getOrdinatesArray());

       double scale = 1.0;
       double flattning_ = 0.003352810664747;
       double major_axis_ = 6378137;
       ArrayList result = new ArrayList();
       JGeometry out = null;
       try{
    	   if(crd.equals("TRUE")){
	    	   scale = scale_value.doubleValue();
	    	   major_axis_ = major_axis.doubleValue();
	    	   flattning_ = flattning.doubleValue();
	    	   double p[] =g.getMBR();
	    	   double q[] =g2.getMBR();
	    	   if((p.length != q.length) || (p.length != 6 || q.length !=6 ))
	    	   {throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");}
	      }
	      result = G1.closestPoints(G2,tolerance.doubleValue(),crd,major_axis_,flattning_,scale);
	      if(result == null)
	    	  return null;
	      else{
	    	    J3D_Geometry r1 = (J3D_Geometry) result.get(0);
	    	    J3D_Geometry r2 = (J3D_Geometry) result.get(1);
	    	    double[] ord =new double[6]; int[] elem = new int[3];
	    	    ord[0] = r1.getOrdinatesArray()[0];
	    	    ord[1] = r1.getOrdinatesArray()[1];
	    	    ord[2] = r1.getOrdinatesArray()[2];
	    	    
	    	    ord[3] = r2.getOrdinatesArray()[0];
	    	    ord[4] = r2.getOrdinatesArray()[1];
	    	    ord[5] = r2.getOrdinatesArray()[2];
	    	    
	    	    elem[0] = 1;elem[1] = 1;elem[2] = 2;
	            out =  new J3D_Geometry(5,r1.getSRID(),elem,ord);

             // Stored with the class-level connection m_conn, not the default connection obtained
             // above.
             return JGeometry.storeJS(out,m_conn);
	      }}
       catch (Exception x) { throw x;}
                  
   }
   
   /**
    * Applies translate, scale, rotate, skew and reflect settings in one call to
    * JGeometry.affineTransforms. Each string flag counts as set only when it equals TRUE, and the
    * NUMBER arguments are converted to double or int in the order the call expects.
    */
   public static Struct affineTransforms(Struct geom, String translate, NUMBER dx, NUMBER dy, NUMBER dz, String scalingtobbox, Struct mbrsrc,NUMBER x_factor, NUMBER y_factor,
		   NUMBER z_factor, String scaling_to_offset, Struct coincidentrefsrc, Struct coincidentreftarget,NUMBER angle, NUMBER encoding, String rotating, NUMBER cos_theta, NUMBER sin_theta,NUMBER sin_2theta, 
		   NUMBER rotx, NUMBER roty, NUMBER rotz, String skewing, Struct orig_ref, Struct non_parallel_ref,NUMBER pos_tol, String reflectabout, SdoNumberArray vector, SdoNumberArray normal) throws Exception{
       Connection  con = null;
       try {
          con = DriverManager.getConnection ("jdbc:default:connection:");
       }
       catch (Exception x){ throw x;}
       
       JGeometry g, g1, g2, g3, g4, g5;
       g = JGeometry.loadJS(geom);
       // Each optional reference geometry stays null when its Struct is null instead of being
       // loaded.
       if(mbrsrc == null){g1=null;}
       else{g1 = JGeometry.loadJS(mbrsrc);}
       if(coincidentrefsrc == null){g2=null;}
       else{g2 = JGeometry.loadJS(coincidentrefsrc);}
       if(coincidentreftarget == null){g3=null;}
       else{g3 = JGeometry.loadJS(coincidentreftarget);}
       if(orig_ref == null){g4=null;}
       else{g4 = JGeometry.loadJS(orig_ref);}
       if(non_parallel_ref == null){g5=null;}
       else{g5 = JGeometry.loadJS(non_parallel_ref);}
       
       boolean t=false,s=false,r=false,sk=false,re=false;
       if(translate.equals("TRUE")){t=true;}
       if(scalingtobbox.equals("TRUE")){s=true;}
       if(rotating.equals("TRUE")){r=true;}
       if(skewing.equals("TRUE")){sk=true;}
       if(reflectabout.equals("TRUE")){re=true;}
       
       double[] v =new double[3];
       double[] n =new double[1];
       // vector and normal are used only together: the first value of normal and up to three
       // values of vector are copied; if either is null, both arrays passed on are null.
       if((vector != null) && (normal != null)){
       n[0]=normal.getArray()[0].doubleValue();
       for(int i=0; i < vector.length(); i++)
           v[i]=vector.getArray()[i].doubleValue();
		}
       else{v = null; n=null;}
       JGeometry out= null;
       
       try{
		// z_factor may be null and is then passed as 0; the other NUMBER arguments must be
		// non-null.
		out = g.affineTransforms(t,dx.doubleValue(), dy.doubleValue(), dz.doubleValue(),
				s,g1,x_factor.doubleValue(), y_factor.doubleValue(), z_factor==null?0:z_factor.doubleValue(),
						scaling_to_offset.equals("TRUE")?true:false,g2,g3,angle.doubleValue(), encoding.intValue(), r, cos_theta.doubleValue(),
				sin_theta.doubleValue(), sin_2theta.doubleValue(), rotx.doubleValue(), roty.doubleValue(), rotz.doubleValue(), sk,g4, g5, pos_tol.intValue(),
				re, v, n);}
	catch (Exception x) { throw x;}

       return JGeometry.storeJS(out,con);
   }

    /**
     * Sets the namespace and connection as static state on GML, converts, then clears both to null
     * once the conversion returns.
     */
    public static Struct gmlToSTRUCT(String gml, String srsNameSpace)
                    throws SQLException {
      GML.setsrsNameSpace(srsNameSpace);
      GML.setConnection(m_conn);
      Struct s = gmlToSTRUCT(gml, m_conn);
      GML.setsrsNameSpace(null);
      GML.setConnection(null);

      return s;
    }

  /**
   * Parses the text with the Oracle XML DOM parser and converts the document's first child node;
   * any failure, including XML errors, surfaces as RuntimeException. The result is stored through
   * m_conn.
   */
  public static Struct gmlToSTRUCT(String gml, Connection conn)
                    throws SQLException {

    DOMParser parser = new DOMParser();
    StringReader reader = new StringReader(gml);
    try {
      parser.parse(reader);
      return JGeometry.storeJS(GML.fromNodeToGeometry( parser.getDocument().getFirstChild()), m_conn);
    } catch (Exception ex) {
      throw new RuntimeException(ex.toString());
    }
  }


    /**
     * Reads the whole CLOB as one string, with 1-based LOB positions, and converts it like the
     * string form; the other CLOB and OracleClob overloads below use the same read pattern.
     */
    public static Struct gmlToSTRUCT(CLOB gml)
                    throws SQLException {

    gml.open(CLOB.MODE_READONLY);
    int nbr_chars = (int) gml.length();  // reduce down to an int
    String str = gml.getSubString(1L, nbr_chars);
    gml.close();
    return gmlToSTRUCT(str, m_conn);
  }

    public static Struct gmlToSTRUCT(CLOB gml, String srsNameSpace)
                    throws SQLException {
      gml.open(CLOB.MODE_READONLY);
      int nbr_chars = (int) gml.length();  // reduce down to an int
      String str = gml.getSubString(1L, nbr_chars);
      gml.close();
      return gmlToSTRUCT(str, srsNameSpace);
    }

    /**
     * GML 3.1.1 counterpart of the namespace overload, using GML3g's static namespace and
     * connection in the same set, convert, clear order.
     */
    public static Struct gml311ToSTRUCT(String gml, String srsNameSpace)
                    throws SQLException {
      GML3g.setsrsNameSpace(srsNameSpace);
      GML3g.setConnection(m_conn);
      Struct s = gml311ToSTRUCT(gml, m_conn);
      GML3g.setsrsNameSpace(null);
      GML3g.setConnection(null);
      return s;
    }

  /**
   * Same parse-and-convert path as the GML form, but with GML3g.fromNodeToGeometry.
   */
  public static Struct gml311ToSTRUCT(String gml, Connection conn)
                    throws SQLException {

    DOMParser parser = new DOMParser();
    StringReader reader = new StringReader(gml);
    try {
      parser.parse(reader);
      return JGeometry.storeJS(GML3g.fromNodeToGeometry( parser.getDocument().getFirstChild()), m_conn);
    } catch (Exception ex) {
      throw new RuntimeException(ex.toString());
    }
  }


    public static Struct gml311ToSTRUCT(CLOB gml)
                    throws SQLException {

    gml.open(CLOB.MODE_READONLY);
    int nbr_chars = (int) gml.length();  // reduce down to an int
    String str = gml.getSubString(1L, nbr_chars);
    gml.close();
    return gml311ToSTRUCT(str, m_conn);
  }

    public static Struct gml311ToSTRUCT(CLOB gml, String srsNameSpace)
                    throws SQLException {
      gml.open(CLOB.MODE_READONLY);
      int nbr_chars = (int) gml.length();  // reduce down to an int
      String str = gml.getSubString(1L, nbr_chars);
      gml.close();
      return gml311ToSTRUCT(str, srsNameSpace);
    }

    /**
     * KML counterpart of the GML path; KML.fromNodeToGeometry converts the first child node and
     * the result is stored through m_conn.
     */
    public static Struct kmlToSTRUCT(String kml, Connection conn)
                    throws SQLException {

    DOMParser parser = new DOMParser();
    StringReader reader = new StringReader(kml);
    try {
      parser.parse(reader);
      return JGeometry.storeJS(KML.fromNodeToGeometry( parser.getDocument().getFirstChild()), m_conn);
    } catch (Exception ex) {
      throw new RuntimeException(ex.toString());
    }
  }


    public static Struct kmlToSTRUCT(CLOB kml)
                    throws SQLException {

    kml.open(CLOB.MODE_READONLY);
    int nbr_chars = (int) kml.length();  // reduce down to an int
    String str = kml.getSubString(1L, nbr_chars);
    kml.close();
    return kmlToSTRUCT(str, m_conn);
  }
    /**
     * Delegates with m_conn; when that is null, structToWkb2 throws conn is null. for any non-null
     * geometry.
     */
    public static BLOB structToWkb(Struct o)
      throws SQLException
    {
      return structToWkb(o, m_conn);
    }

    public static BLOB structToWkb(Struct o, Connection conn)
      throws SQLException
    {
      try {
        return structToWkb2(o, conn);
      }
      catch (GeometryExceptionWithContext ex) {
        throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
      }
    }

    /**
     * Returns null for a null geometry before the connection is checked. Otherwise encodes with
     * the shared WKB adapter and copies the bytes into a new temporary BLOB, which is returned
     * closed.
     */
    protected static BLOB
    structToWkb2(Struct geom, Connection conn)
      throws SQLException, GeometryExceptionWithContext
    {
      if (geom == null) {
        return null;
      }
      else
      if (conn == null) {
        throw new RuntimeException("conn is null.");
      }

      try {
        byte[] ba  = m_wkbAdapter.fromStruct(geom);
        // The temporary LOB has session duration, so the returned locator stays readable after
        // this call ends.
        BLOB   blb = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);

        blb.open(BLOB.MODE_READWRITE);
        OutputStream ostr = blb.getBinaryOutputStream();
        ostr.write(ba);
        ostr.flush();
        ostr.close();
        blb.close();
        return blb;
      }
      catch (IOException ioe) {
        throw new RuntimeException(ioe.toString());
      }
    }

    public static CLOB structToWkt(Struct o)
      throws SQLException
    {
      return structToWkt(o, m_conn);
    }

    /**
     * Returns WKT as a Java string instead of a CLOB and needs no connection.
     */
    public static String structToWktString(Struct o)
      throws SQLException
    {
      try {
	return structToWktString2(o);
      }
      catch (GeometryExceptionWithContext ex) {
		throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
      }
    }

    public static CLOB structToWkt(Struct o, Connection conn)
      throws SQLException
    {
      try {
	return structToWkt2(o, conn);
      }
      catch (GeometryExceptionWithContext ex) {
		throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
      }
    }

    /**
     * Same as structToWkb2 but writes the WKT bytes through the CLOB's ASCII stream into a
     * session-duration temporary CLOB.
     */
    protected static CLOB
    structToWkt2(Struct geom, Connection conn)
      throws SQLException, GeometryExceptionWithContext
    {
      if (geom == null) {
        return null;
      }
      else if (conn == null) {
        throw new RuntimeException("conn is null.");
      }

      try {
        byte[] ba  = m_wktAdapter.fromStruct(geom);
        CLOB   cb = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);

        cb.open(CLOB.MODE_READWRITE);
        OutputStream ostr = cb.getAsciiOutputStream();
        ostr.write(ba);
        ostr.flush();
        ostr.close();
        cb.close();
        return cb;
      }
      catch (IOException ioe) {
        throw new RuntimeException(ioe.toString());
      }
    }

    protected static String
    structToWktString2(Struct geom)
      throws SQLException, GeometryExceptionWithContext
    {
      if (geom == null) {
        return null;
      } else {
		byte[] ba = m_wktAdapter.fromStruct(geom);
		// Output is cut to its first 4000 bytes: a 4500-byte WKT text returns bytes 0 through 3999
		// only.
		if (ba.length > 4000)
			return new String(ba, 0, 4000);
		else
			return new String(ba);
	  }
    }
    
    /**
     * The validateWkt overloads return TRUE on success, the Oracle error message plus context when
     * the parser reports one, and FALSE for any other exception; no Exception escapes them.
     */
    public static String validateWkt(CLOB wkt)
    {
	return validateWkt(wkt, m_conn );
    }

    public static String validateWkt(CLOB wktCLOB, Connection conn)
    {
	String str;
        try {
            wktToSTRUCT2(wktCLOB, conn);
            str = "TRUE";
        } catch ( GeometryExceptionWithContext g ) {
            str = g.getOracleErrorMessage() + " " + g.getContext();
        } catch ( Exception e ) {
	    str = "FALSE";
	}
	return str;
    }

    public static String validateWkt(String wktStr)
    {
	return validateWkt(wktStr, m_conn );
    }

    public static String validateWkt(String wktStr, Connection conn)
    {
	String str;
        try {
            wktToSTRUCT2(wktStr, conn);
            str = "TRUE";
        } catch ( GeometryExceptionWithContext g ) {
            str = g.getOracleErrorMessage() + " " + g.getContext();
        } catch ( Exception e ) {
	    str = "FALSE";
	}
	return str;
    }

    /**
     * WKB counterpart with the same three outcomes.
     */
    public static String validateWkb(BLOB wkbBLOB)
    {
	return validateWkb(wkbBLOB, m_conn );
    }

    public static String validateWkb(BLOB wkb, Connection conn)
    {
	String str;
        try {
            wkbToSTRUCT2(wkb, conn);
            str = "TRUE";
        } catch ( GeometryExceptionWithContext g ) {
            str = g.getOracleErrorMessage() + " " + g.getContext();
        } catch ( Exception e ) {
	    str = "FALSE";
	}
	return str;
    }

    /**
     * Validates every row of a table or view: selects rowid and the geometry column, runs
     * validateGeom on each, inserts rowid and message into the result table for rows not reported
     * valid, then inserts a summary row. Returns the number of rows read.
     */
    public static NUMBER
    validate_layer_with_context_3D(String sql_ora_cursor, String column_in,
                                   String z_name, NUMBER siCommit_batch,
                                   String crd, NUMBER z, NUMBER tolerance)
	throws SQLException, Exception
    {

        ResultSet rs = null;
        Statement s = null, vux = null;
        PreparedStatement ps = null;
        Connection conn;
        int i = 0;
        int rows_processed = 0;
        // Rows per commit. With 100 and 250 rows, commits happen after rows 100 and 200 plus a
        // final commit after the summary insert; a value of 0 or less never equals ++i, so only
        // the final commit runs.
        int iCommit_batch = siCommit_batch.intValue();

        try {
	        conn = DriverManager.getConnection ("jdbc:default:connection:");}
        catch (Exception x){ throw x;}

        try {
          // Auto-commit is off so inserts are committed in batches below and once at the end.
          conn.setAutoCommit(false);
          // The three names are passed through sys.dbms_assert.qualified_sql_name before being
          // spliced into SQL text, because table and column names cannot be bound as parameters.
          column_in = qualifiedSqlName(conn, column_in);
          sql_ora_cursor = qualifiedSqlName(conn, sql_ora_cursor);
          z_name = qualifiedSqlName(conn, z_name);
          s = conn.createStatement();   // used to read the input layer
          String SqlQuery = new String();
          SqlQuery = "SELECT rowid, " + column_in + "  FROM " + sql_ora_cursor;
          rs = s.executeQuery(SqlQuery);

          // prepare result table for write
          String SqlInsert = new String();
          // The result table takes two values per row: the rowid and the message.
          SqlInsert = "INSERT INTO " + z_name + " VALUES (?,?)";
          ps = conn.prepareStatement(SqlInsert);
          // foreach row in sql_ora_cursor									

          Struct sdo_geom;
          while (rs.next()) { 
            RowId rid = rs.getRowId(1);
            Object aObj = (Object) rs.getObject(2);
            ++rows_processed;
            String s1;
            // A null geometry is recorded with the message NULL, which fails the TRUE test below.
            if(aObj == null){
            	s1 = "NULL";
            }
            else {sdo_geom = (Struct) aObj;
            s1 = validateGeom(sdo_geom, crd, z, tolerance);
            }

            /* s1 is 'TRUE' for a valid geometry, otherwise the error
             * message with its context; only invalid rows are recorded */

            if (!s1.substring(0,4).equals("TRUE")) {
              ps.setRowId( 1, rid);
              ps.setString(2, s1 );
              ps.executeUpdate();
           }

          // Counts every row read, valid or not, so batches are measured in rows read rather than
          // rows inserted.
          if (++i == iCommit_batch) {
            conn.commit();
            i = 0;                  // reset counter for batches of that size
          }
        }
        //store number of geoms processed                                         
        vux = conn.createStatement();
        String SqlInsert2 = new String();
        // The summary row has a null rowid and the text Rows Processed followed by the count.
        SqlInsert2 = "INSERT INTO " + z_name + " VALUES (NULL, 'Rows Processed " + String.valueOf(rows_processed) + "')";
        vux.executeUpdate(SqlInsert2);
        conn.commit();
    }
    catch (SQLException e) { throw e; }
    finally {
        try {
            if (rs != null) { rs.close(); rs = null; }
            if (vux != null)
            { vux.close();
            }
            if (ps != null)
              ps.close();
            if (s != null)
              s.close();
            // The default connection is closed in finally, after its statements and result set.
            conn.close();
            }          
            catch (SQLException e) {
        	System.out.println(e.getMessage ());
            }
    }

    return new NUMBER(rows_processed);
  }

  /**
   * Returns the name as given back by sys.dbms_assert.qualified_sql_name; a rejected name surfaces
   * as SQLException from the query, and an empty result becomes Invalid SQL name. Statement and
   * result set are closed on every path.
   */
  private static String qualifiedSqlName(Connection conn, String name)
    throws SQLException
  {
    PreparedStatement qs = conn.prepareStatement(
        "select sys.dbms_assert.qualified_sql_name(?) from dual");
    try {
      qs.setString(1, name);
      ResultSet qr = qs.executeQuery();
      try {
        if (!qr.next())
          throw new SQLException("Invalid SQL name");
        return qr.getString(1);
      } finally {
        qr.close();
      }
    } finally {
      qs.close();
    }
  }

  
  /**
   * Returns the centroid as a point geometry made from the first three ordinates of
   * J3D_Geometry.centroid3d's result with its SRID, or SQL null when there is none.
   */
  public static Struct centroid_3d(Struct geom, NUMBER tolerance)throws Exception, SQLException
  {
      Connection  con = null;	
      try {
        con = DriverManager.getConnection ("jdbc:default:connection:");}
      catch (Exception x){ throw x;}
      JGeometry g = JGeometry.loadJS(geom);
      J3D_Geometry G,cent_geom = null; 
      if(g.getElemInfo() == null)
      	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
      else
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
      try{ cent_geom= G.centroid3d(tolerance.doubleValue());}
      catch (Exception x) { throw x;}
      if (cent_geom==null){	return null;}	    
        JGeometry centrd = new JGeometry(cent_geom.getOrdinatesArray()[0], cent_geom.getOrdinatesArray()[1], cent_geom.getOrdinatesArray()[2], cent_geom.getSRID());
	    Struct outgeomstruct = JGeometry.storeJS(centrd,con);
	    return outgeomstruct;
  }
  
  /**
   * Extrudes a geometry between bottom and top heights and stores the result. option null means 0.
   * On failure no exception escapes: the error number is encoded as the gtype of a dummy geometry
   * instead.
   */
  public static Struct extrusion2(Struct geom, SdoNumberArray bottom, SdoNumberArray top, NUMBER tolerance, NUMBER option)throws Exception, SQLException
  {
      Connection  con = null;	
      try {
        con = DriverManager.getConnection ("jdbc:default:connection:");}
      catch (Exception x){ throw x;}
      JGeometry g = JGeometry.loadJS(geom);
      JGeometry cent_geom=null,p2;
      double[] rows_low = new double[bottom.length()];
      double[] rows_high = new double[top.length()];	    
      try{int op;
        if(option == null)
	    	  op=0;
	      else
	    	  op=option.intValue();
        // Example: bottom {0} and top {10} use the scalar form with each first value; bottom
        // {0,0,0} copies every value into rows_low and rows_high for the array form.
        if(bottom.length()==1){
	      cent_geom= J3D_Geometry.extrusion(g,bottom.getArray()[0].doubleValue(), top.getArray()[0].doubleValue(),
		  con,tolerance.doubleValue(),op);}
		  else{
			
			for(int i=0; i< bottom.length(); i++)
				rows_low[i] = bottom.getArray()[i].doubleValue();
			for(int i=0; i< top.length(); i++)
				rows_high[i] = top.getArray()[i].doubleValue();
			
		  cent_geom= J3D_Geometry.extrusion(g,rows_low,rows_high,con,tolerance.doubleValue(),op); }
		  }
      catch (Exception x) { 
		// return the error number as the gtype of a dummy geometry
		String ham = x.toString();
    	// Takes the text after the first space of toString, that is after the class name and
    	// colon. Example: java.lang.Exception: 12345 text gives ham1 12345 text, whose first five
    	// characters become err 12345; if ham1 is exactly five characters, indexOf returns -1 and
    	// all of ham1 is parsed.
    	String ham1 = ham.substring(ham.indexOf(" ")+1);
    	int err=0;
		if(ham1.length() == 5)
    		err = Integer.valueOf(ham1.substring(ham1.indexOf(" ")+1));
    	else
    		err = Integer.valueOf(ham1.substring(0,5));
        // Dummy result: gtype err, SRID 0, element info {1,1,1} and one point at the origin.
        p2 = new JGeometry(err,0, new int[]{1,1,1}, new double[]{0,0,0});
		    Struct outgeomstruct1 = JGeometry.storeJS(p2,con);
		    return outgeomstruct1;
      }
      Struct outgeomstruct = JGeometry.storeJS(cent_geom,con);
      return outgeomstruct;
  }
  
  /**
   * Loads the geometry, replaces it with ringUnion's single outer ring and stores it through the
   * default connection.
   */
  public static Struct ringUnionApprox(Struct geom, NUMBER tolerance)throws Exception, SQLException
  {
	  Connection  con = null;
      try {
        con = DriverManager.getConnection ("jdbc:default:connection:");
      }
      catch (Exception x){ 
	    throw x;
      }
      
      JGeometry outgeom = JGeometry.loadJS(geom);
      try{
      outgeom = ringUnion(outgeom, tolerance.doubleValue());}
      catch (Exception x) { throw x;}
      Struct outgeomstruct = JGeometry.storeJS(outgeom,con);
      return outgeomstruct;
}
  
  /* Finds for ring k the index of its leftmost and rightmost points. */
  private static void compStarts(double[] ord ,int[] pt_start,int[] pt_end,int k, double tolerance)
{  
	double maxx=0,minx=0,yatmin=0;
	double yatmax=0;
	double x,y;
	// Ordinates are read as x,y pairs; the loop bound ptcount-1 leaves the last pair, the closing
	// point of a closed ring, out of the scan.
	int ptcount = ord.length / 2;
	
	for(int i=0; i<ptcount-1; i++)
	{
		x=ord[2*i];
		y=ord[2*i+1];
		// x values within tolerance of the current minimum count as ties, and on a tie the lower y
		// wins. For the square (0,0),(2,0),(2,2),(0,2),(0,0) the start is index 0 and, by the
		// mirrored rule below, the end is index 2.
		if ((i == 0) || (x <= minx + tolerance))
		{
			// This continue also skips the maximum check for the same point.
			if ((i > 0) && (Math.abs(x-minx) < tolerance) && (y > yatmin))
				continue;
			minx = x;
			yatmin = y;
			pt_start[k] = i;
		}
		if ((i==0) || (x >= maxx-tolerance))
		{
			// On an x tie the maximum moves unless the new y is lower, so among equally rightmost
			// points the higher one is kept.
			if (!((i > 0) && (Math.abs(x-maxx) < tolerance)) || !(y < yatmax))
			{
				maxx = x;
				yatmax = y;
				pt_end[k] = i;
			}
		}
	}
}

/**
 * Returns the index of the vertex whose x is within eps of the starting vertex and whose y is
 * nearest y. If idx itself is the point (x, y), the search starts at the following vertex,
 * wrapping around the ring.
 */
private static int getNextIdx(double[] vertices, int idx, double y, double x, double eps) 
{
	double x0=0,dy0=0,dy,dx;
	int bestr=0,first,i,nvtx = vertices.length/2;
	if (samePt(vertices[2*idx], vertices[2*idx+1], x, y, eps))
	{
		idx = (idx+1)%(vertices.length/2);
	}
	first = idx;
	bestr = idx;
	x0 = vertices[2*bestr];
	dy0 = Math.abs(vertices[2*bestr+1] - y);

	// Walks forward, wrapping modulo nvtx, while vertices stay within eps in x of x0 and are
	// nearer in y than the starting vertex (dy0 is not updated), stopping at the first vertex that
	// fails.
	for(i=1,idx = bestr; i < nvtx; i++)
	{
		idx = (idx+1)%nvtx;
		dx = (x0 - vertices[2*idx]);
		if (((dx)<0? -dx:dx) > (eps)) 
		{
			break;
		}
		dy = (y - vertices[2*idx+1]);
		if (((dy)<0? -dy:dy) < (dy0))
		{
			bestr = idx;
		}
		else
		{
			break;
		}
	}
	// Then walks backward from the forward result under the same tests, so a qualifying vertex
	// before the start can also win.
	for(i = 1, idx=bestr; i < nvtx; i++)
	{
		idx = (idx-1+nvtx)%nvtx;
		dx = (x0 - vertices[2*idx]);
		if (((dx)<0? -dx:dx)> (eps)) 
			break;
		dy = (y - vertices[2*idx+1]);
		if (((dy)<0? -dy:dy) >= (dy0))
			break;
		bestr = idx;               
	}                                                                                                   
	return bestr;
}


/* start selects the ring whose given point has the smallest x,
   otherwise the ring whose given point has the largest x */
private static void getFirstPt(double[][] vertices,int r[], int nring, boolean start, int[] first_ring, double[] x, double[] y )
{
	double maxx=0;
	double besty=0;
	double ty;
	int i;
	int idx;
	double tx;
	// maxx holds the running minimum in this branch; the strict comparison keeps the
	// lowest-numbered ring on ties.
	if (start)
	{
		for (i=0; i<nring; i++)
		{
			idx = r[i];
			tx = vertices[i][2*idx];
			ty = vertices[i][2*idx+1];
			if ((i == 0) || (tx < maxx))
			{
				maxx = tx;
				besty = ty;
				first_ring[0] = i;
			}
		}
	}
	else
	{     
		for (i = 0; i < nring; i++)
		{
			idx = r[i];
			tx = vertices[i][2*idx];
			ty = vertices[i][2*idx+1];
			if ((i == 0) || (tx > maxx))
			{
				maxx = tx;
				besty = ty;
				first_ring[0] = i;
			}
		}
	}
	x[0] = maxx;
	y[0] = besty;
}

/**
 * Decides whether the candidate direction (candtanx, candtany) beats the current best in the
 * outline walk. A candidate with negative x offset never wins.
 */
private static boolean betterCand(double candtanx, double candtany, double candidate,
					double   besttanx, double    besttany, double   best,
					double eps)
{
	int rval;

	if (candtanx < 0) 
		rval = 0; 
	else 
	{
		// Equal x offsets within eps: for near-vertical pairs with same-sign y offsets the shorter
		// one wins, and with opposite signs the candidate wins only if the best points the
		// negative way. Otherwise a flat candidate wins, a flat best holds, and the rest use the
		// same sign rules.
		if (Math.abs(candtanx - besttanx) < eps) 
		{
			if (Math.abs(candtanx) < eps) 
			{
				if (((candtany) > 0 && (besttany) > 0) ||
					(((candtany) < 0 && (besttany) < 0)))
					rval = ((Math.abs(candtany)) < (Math.abs(besttany)))? 1 : 0;
				else
					rval = (besttany < 0)? 1 : 0;
			}
			else 
				if (Math.abs(candtany) < eps) 
					rval = 1;
				else if (Math.abs(besttany) < eps) 
					rval = 0;
				else if (((candtany) > 0 && (besttany) > 0) ||
					(((candtany) < 0 && (besttany) < 0)))
					rval = ((Math.abs(candtany)) < (Math.abs(besttany)))? 1 : 0;
				else
					rval = (besttany < 0)? 1 : 0;
		}
		else if (((Math.abs(candtany)) < eps) && (candtanx < besttanx)) 
			rval = 1;
		else 
			rval = candidate > best? 1 : 0;
	}
	// With different x offsets, a flat candidate nearer in x wins and otherwise the larger slope
	// wins; with getNextPt's signs, a larger slope is a steeper step down on the forward walk and
	// up on the backward walk.
	return rval != 0;
}

/* Moves the current point (x[0], y[0]) to the best next vertex over all rings,
   walking in the direction given by fwd. Returns false if no candidate is found. */
private static boolean getNextPt(double[][] vertices, int[] pt_start, int[] pt_end, int[] r, int nring, 
				boolean fwd, double eps, double[] x, double[] y)
{
	boolean rval=false;
	double curx, cury, bestx=0, besty=0,tx,ty;
	double tanx, tany, slope;
	double best, besttanx, besttany;
	int besti, bestr=-1, next=0, npts,pi;
	curx = x[0];
	cury = y[0];
	int rn;

	// bestr -1 marks that no candidate is found yet; the first candidate is accepted without
	// consulting betterCand.
	bestr = -1;
	best = 0;
	besttanx = -1;                   
	besttany = -1;
	if (fwd)
	{    
		for (pi = 0; pi < nring; pi++)
		{
			rn = pi;
			if (r[rn] == -1) 
				continue;
			npts = vertices[pi].length/2;
			// Forward walk: each ring's cursor moves past vertices left of the current x, but
			// never past the ring's rightmost point.
			for(;;)
			{
				if (samePt(vertices[rn],r[rn], pt_end[rn], eps)) 
					break;
				if (vertices[rn][2*r[rn]] < curx)
					r[rn] = (r[rn]+1)%npts;
				else break;
			}
			// At the ring's leftmost point the candidate comes from getNextIdx among vertices
			// sharing that x, so the one nearest in y is taken.
			if (r[rn] != pt_start[rn])
				besti = r[rn];
			else besti = getNextIdx(vertices[rn], r[rn], cury, curx, eps);    
			ty = vertices[rn][2*besti+1];
			tx = vertices[rn][2*besti];
			// Candidates left of the current point are skipped.
			if (tx < curx) continue;
			tanx = tx-x[0];
			tany = y[0]-ty;
			// Flat steps within eps get slope 0; vertical steps get infinite slopes, so they
			// compare beyond any finite slope.
			if (Math.abs(tany) < eps)                         
				slope = 0;
			else if (Math.abs(tanx) < eps) 
				slope = tany > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
			else 
				slope = (tany/tanx);
			if ((bestr == -1) || betterCand(tanx, tany, slope, besttanx, besttany, best, eps))
			{
				bestr = rn;
				best = slope;
				besttanx = tanx;
				besttany = tany;
				besty = ty;
				bestx = tx;
				// Reaching the ring's rightmost point sets next to -1, marking the ring as
				// finished so later calls skip it.
				if (samePt(vertices[rn],besti, pt_end[bestr], eps)) 
					next = -1;
				else
					next = (besti+1)%npts;
			}
		}
	}
	else
	{
		for (pi = 0; pi < nring; pi++)
		{
			rn = pi;
			if (r[rn] == -1) 
				continue;
			npts = vertices[pi].length/2;
			for(;;)
			{
				// Backward walk mirrors the forward one: cursors still advance by +1, but past
				// vertices right of the current x, and they stop at the ring's leftmost point.
				if (samePt(vertices[rn], r[rn], pt_start[rn], eps)) 
					break;
				if (vertices[rn][2*r[rn]] > curx)
					r[rn] = (r[rn]+1)%npts;
				else break;
			}
			if (r[rn] != pt_end[rn])
				besti = r[rn];
			else besti = getNextIdx(vertices[rn], r[rn], cury, curx, eps);  
			ty = vertices[rn][2*besti+1];
			tx = vertices[rn][2*besti];
			if (tx > curx) continue;
			// tanx stays non-negative for kept candidates and tany is ty - y0, the reverse of the
			// forward walk, so betterCand's rules apply unchanged.
			tanx = x[0]-tx;
			tany = ty-y[0];
			if (Math.abs(tany) < eps)                         
				slope = 0;
			else if (Math.abs(tanx) < eps) 
				slope = (tany > 0) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
			else 
				slope = (tany/tanx);
			if ((bestr == -1) || betterCand(tanx, tany, slope, besttanx, besttany, best, eps))
			{
				bestr = rn;
				best = slope;
				besttanx = tanx;
				besttany = tany;
				besty = ty;
				bestx = tx;
				if (samePt(vertices[rn],besti, pt_start[bestr], eps)) 
					next = -1;
				else
					next = (besti+1)%npts;
			}
		}
	}          
	// Only the winning ring's cursor moves to next; x[0] and y[0] are overwritten with the winning
	// vertex, or with 0 when there is none.
	if (bestr != -1)
		r[bestr] = next;
	x[0] = bestx;                                
	y[0] = besty;
	rval=(bestr != -1);
	return rval;
}


/**
 * Compares two vertices of one x,y array by index.
 */
private static boolean samePt(double[] vertices, int idx1, int idx2,double eps)
{
	return samePt(vertices[2*idx1], vertices[2*idx1+1], vertices[2*idx2], vertices[2*idx2+1], eps);
}

/**
 * True when both coordinate differences are strictly below eps; this is a box test, not a distance
 * test.
 */
private static boolean samePt(double x1, double y1, double x2, double y2, double eps)
{
	double dy;
	return ((dy =(y1-y2)) < 0? -dy:dy) < eps
		&& (((dy = (x1-x2)) <0? -dy:dy) < eps);
}

/* Builds one approximate outer ring around all rings of the geometry by walking
   from the leftmost point to the rightmost point and back. */
protected static JGeometry ringUnion(JGeometry a,double eps)
{
	JGeometry rval = a;
	int i,k;

	JGeometry[]c;
	// Each element is handled as one ring whose ordinates are x,y pairs.
	c = a.getElements();
	int nring = c.length;
	double[] firstptsx= new double[1]; 
	double[] lastptsx= new double[1];
	double[] firstptsy=new double[1];
	double[] lastptsy=new double[1];
	int[] first_ring=new int[1];
	int[] last_ring=new int[1];
	double[][] vertices = new double [nring][];
	int[] pt_start=new int[nring], pt_end=new int[nring];
	int[] r= new int[nring];
	double[] xox=new double[1],yoy=new double[1];
	int[] elem_info=null;
	double[] ord;
	
	
	for(i=0; i<nring;i++)
		vertices[i] = (c[i].getOrdinatesArray());
	for(i=0; i<nring;i++)
		compStarts(vertices[i], pt_start, pt_end, i, eps);
	// The output buffer has as many doubles as the input; points are written into it and the ring
	// is trimmed afterwards.
	ord = new double[a.getOrdinatesArray().length];
	// The result has one element at offset 1 with etype 1003 and interpretation 1.
	elem_info = new int[]{1,1003,1};
	// The walk starts at the leftmost start point over all rings and turns around at the rightmost
	// end point over all rings.
	getFirstPt(vertices,pt_start,nring, true, first_ring, firstptsx, firstptsy);
	getFirstPt(vertices,pt_end,nring, false, last_ring, lastptsx, lastptsy);
	for (i = 0; i < nring; i++) 
		r[i] = pt_start[i];
	xox[0] = firstptsx[0];
	yoy[0] = firstptsy[0];
	// Forward pass: each iteration writes the current point at slot k; a point equal to the
	// previous one is not counted, so the next iteration overwrites it. It ends at the rightmost
	// point or when getNextPt finds no candidate.
	n: for(k=0; k< ord.length;){
		boolean ok = true;
		ord[2*k] = xox[0];
		ord[2*k+1] = yoy[0];
		if (k > 0){
			if (samePt(ord, k,  k-1, eps)){
				ok = false;
			}
		}
		// The turnaround test runs after writing, so the rightmost point sits at slot k while k is
		// not advanced.
		if (samePt(xox[0],yoy[0], lastptsx[0], lastptsy[0], eps))
			break n;                                      
		if (!getNextPt(vertices, pt_start, pt_end, r, nring, true, eps, xox, yoy))
			break n;
		if (ok)
			k++;
	}
	// The backward pass starts with every ring's cursor at its rightmost point, except the
	// turnaround ring, whose cursor is moved one vertex further.
	for (i = 0; i < nring; i++) 
		r[i] = pt_end[i];
	r[last_ring[0]] = (r[last_ring[0]]+1)%(vertices[last_ring[0]].length/2);
	xox[0] = lastptsx[0];
	yoy[0] = lastptsy[0];
	// The first write overwrites slot k with the rightmost point again, so it appears once; the
	// pass ends back at the leftmost start point.
	m: for(;k < ord.length;){
		boolean ok = true;
		ord[2*k] = xox[0];
		ord[2*k+1] = yoy[0];
		if (k > 0){
			if (samePt(ord, k,  k-1, eps)){
				ok = false;
			}
		}
		if (samePt(xox[0],yoy[0], firstptsx[0], firstptsy[0], eps)) 
			break m;                                      
		if (!getNextPt(vertices, pt_start, pt_end, r, nring, false, eps, xox, yoy))
			break m;

		if (ok)
			k++;
	}
	// Closes the ring by repeating the first point when the last counted point differs from it.
	if (!samePt(ord,k-1, 0, eps)) {
		ord[2*k] = ord[0];
		ord[2*k+1] = ord[1];
		k++;
	}
	// Copies the k counted points into an array of exactly 2k doubles.
	double[] ord1= new double[2*k];
	for(int i1 = 0; i1 < ord1.length; i1++)
		ord1[i1]=ord[i1];
	// Returned as a 2003 geometry with the input's SRID.
	a = new JGeometry(2003, a.getSRID(), elem_info, ord1);		
	rval = a;                                        
	return rval;
}




/**
 * Returns the element of the 3D geometry named by the member label, found by
 * J3D_Geometry.getElementByLabel and stored through the default connection.
 */
public static Struct extract3d(Struct oldgeom, String member)throws Exception
{
    Connection  con = null;
    try {
       con = DriverManager.getConnection ("jdbc:default:connection:");
    }
    catch (Exception x){ 
 	   throw x;
    }
    JGeometry g = (oldgeom == null) ? null : JGeometry.loadJS(oldgeom);
    J3D_Geometry G;
    if(g.getElemInfo() == null)
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
    else
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
    
    J3D_Geometry result;
    try{
	 result = G.getElementByLabel(member);
    }
    catch (Exception x) { 
	   throw x;}
    Struct outgeomstruct = JGeometry.storeJS(result,con);
    return outgeomstruct;
}
  
/**
 * Reverse lookup: returns the label that J3D_Geometry.getLabelByElement finds for element within
 * the geometry, at the given tolerance.
 */
public static String getlabelbyelement(Struct oldgeom,Struct element,NUMBER tolerance)throws Exception
{
    Connection  con = null;
    try {
       con = DriverManager.getConnection ("jdbc:default:connection:");
    }
    catch (Exception x){ 
	    throw x;
    }
    JGeometry g = (oldgeom == null) ? null : JGeometry.loadJS(oldgeom);
    JGeometry m = (element == null) ? null : JGeometry.loadJS(element);

    J3D_Geometry G,M;
    if(g.getElemInfo() == null){
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);}
    else{
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
    }
    if(m.getElemInfo() == null){
    	M = new J3D_Geometry(m.getType(),m.getSRID(),m.getPoint()[0],m.getPoint()[1],m.getPoint()[2]);}
    else{
        M = new J3D_Geometry(m.getType(),m.getSRID(),m.getElemInfo(),m.getOrdinatesArray());
    }
    String result="";
    try{
	result = G.getLabelByElement(M,tolerance.doubleValue());
	}
    catch (Exception x) { 
	   throw x;}
    return result;
}

/**
 * Returns TRUE or FALSE as a string from J3D_Geometry.inside3d; unlike anyInteract, no MBR check
 * is made when crd is TRUE.
 */
public static String inside3d(Struct geom, Struct geom2,String crd, NUMBER tolerance) throws Exception{
    Connection  con = null;
    try {
       con = DriverManager.getConnection ("jdbc:default:connection:");}
    catch (Exception x){ throw x;}
    
    JGeometry g = JGeometry.loadJS(geom);
    JGeometry g2 = JGeometry.loadJS(geom2);       
    
    J3D_Geometry G, G2;
    if(g.getElemInfo() == null)
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
    else
    	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
    
    if(g2.getElemInfo() == null)
    	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getPoint()[0],g2.getPoint()[1],g2.getPoint()[2]);
    else
    	G2 = new J3D_Geometry(g2.getType(),g2.getSRID(),g2.getElemInfo(),g2.getOrdinatesArray());
    boolean result;
    try{
  	 result = G.inside3d(G2,tolerance.doubleValue(),crd);}
	catch (Exception x) { 
	   throw x;}
	if(result == true)
	   return "TRUE";
	else return "FALSE"; 
}

  /**
   * One decoded point record: its ordinates, partition id, point id and optional custom-dimension
   * bytes.
   */
  static class Ptclass {
        protected double[] ords;
        protected int ptn_id;
        protected int pt_id;
        protected byte[] m_customDims;

        /**
         * Copies the first dim ordinates into a new array, so the caller may reuse sdo_ordinates;
         * the custom bytes are kept by reference.
         */
        Ptclass(double[] sdo_ordinates, int dim, int partition_id,
             int point_id, byte[] custom_dims) {
            ords = new double[dim];

            for (int j = 0; j < dim; ++j) {
                ords[j] = sdo_ordinates[j];
            }

            ptn_id = partition_id;
            pt_id = point_id;
            m_customDims = custom_dims;
        }
    }

    /**
     * Decodes nbr_points fixed-size records from the BLOB into aa. Each record holds dim
     * big-endian doubles, optional custom bytes, then partition id and point id as 4-byte ints; aa
     * needs room for nbr_points entries.
     */
    public static void readpts(BLOB thisB, int
                               nbr_points,int dim,
                               Ptclass[] aa, NUMBER customDimFlag)
         throws SQLException, IOException
    {
        DataInputStream istr;  // used to read data out of blob index key         
        // calculate number of bytes per point. Add one to dim for the           
        //   way each partition id and point id in the blob key requires 4 bytes 
       int temp1 = Math.round(thisB.length()/nbr_points);



        // Custom bytes per record are whatever remains. Example: 80 bytes for 2 points gives 40
        // per point; with dim 3, 40 - 4*8 = 8 custom bytes. With exactly 32 bytes per point the
        // count is 0 and nothing extra is read.
        int custom_pt_size = temp1 - ((dim+1) * 8);

        //stuff the blob into a data stream to read it out easily               

        istr = new DataInputStream(thisB.getBinaryStream()); //open read stream  
        try {

        double[] pointCoords = new double[dim];

        // Both branches decode records the same way; the single-point branch only stores into
        // aa[0].
        if (nbr_points == 1) /* single point */
	    {
            int custom_dim_length;
            custom_dim_length = custom_pt_size;

            byte[] custom_dims=null;
            for(int l=0; l<dim; ++l)
                pointCoords[l] = istr.readDouble();

            // Custom bytes are kept only when customDimFlag is 1; otherwise they are skipped so
            // the ids that follow are read at the right offset.
            if (custom_dim_length > 0)
            {
                if(customDimFlag.intValue() == 1)
                {
                    custom_dims = new byte[custom_dim_length];
                    istr.readFully(custom_dims);
                }
                else istr.skipBytes(custom_dim_length); 
            }

            // The two ids are the last 8 bytes of each record, after any custom bytes.
            int ptn_id = istr.readInt();
            int pt_id = istr.readInt();

            aa[0]= new Ptclass(pointCoords,dim,ptn_id,pt_id, custom_dims);
        }
        else /* multiple points stuff points into array                         */
        {
            int custom_dim_length, spatial_dim;
            custom_dim_length = custom_pt_size;
            spatial_dim = dim;

            byte[] custom_dims=null;
            for(int m=0; m< nbr_points; ++m)
	    {
                for(int k=0; k < spatial_dim; ++k)
                    pointCoords[k] = istr.readDouble();

                if (custom_dim_length > 0)
                {
                    if(customDimFlag.intValue() == 1)
                    {
                        custom_dims = new byte[custom_dim_length];
                        istr.readFully(custom_dims);
                    }
                    else istr.skipBytes(custom_dim_length); 
                }

                int ptn_id = istr.readInt();
                int pt_id = istr.readInt();

                aa[m]= new Ptclass(pointCoords,dim,ptn_id,pt_id, custom_dims);
            }
        }
        } finally {
            istr.close();
        }
    }

    /**
     * Encodes nbr_points records from aa into the BLOB from position 1, in readpts' layout. Custom
     * bytes are written only when present and customDimFlag is 1; records without them are
     * 8*(dim+1) bytes long.
     */
    public static void writepts(BLOB ablb, int nbr_points,int dim, Ptclass[] aa, NUMBER customDimFlag)
	throws SQLException, IOException
    {
        int pt_array_idx;
        DataOutputStream ostr;  // used to write data into blob index key
        pt_array_idx = 0;
        /* write data to blob                                           */
        ostr = new DataOutputStream(ablb.setBinaryStream(1));

        for(int m=0; m<nbr_points; ++m) {
            /* write the ordinates out to the blob */
            for(int l=0; l<dim; ++l)
                ostr.writeDouble(aa[pt_array_idx].ords[l]);
            /* store the custom dimensions                  */
            if (aa[pt_array_idx].m_customDims != null &&
                customDimFlag.intValue() == 1) {
                ostr.write(aa[pt_array_idx].m_customDims, 0,
                           aa[pt_array_idx].m_customDims.length);
            }
	        ostr.writeInt(aa[pt_array_idx].ptn_id);  // partition id
            ostr.writeInt(aa[pt_array_idx].pt_id); // point id
            ++pt_array_idx;                //counter to aa - point array   
        }

        ostr.close();

    }

   /**
    * Filters the points packed in bullet_points: a point survives if each extra ordinate from
    * index 3 on lies within the attribute ranges and its x, y, z interact with the geometry.
    * Survivors are written in the same layout to a session-duration temporary BLOB.
    */
   public static BLOB pctrclip(Struct geometry, Struct attrs,
       BLOB bullet_points, NUMBER nbr_points, NUMBER z_size,
       BLOB blb_pt,NUMBER pt_size, NUMBER tolerance,NUMBER customDimFlag)
     throws SQLException, IOException, Exception
   {
       Connection  con = null;

       try {
           con = DriverManager.getConnection("jdbc:default:connection:");
       } catch (Exception x) {
           throw x;
       }

       BLOB blb = BLOB.createTemporary(con, true, BLOB.DURATION_SESSION);

       int dim = z_size.intValue();
       double tol = tolerance.doubleValue();

       Struct attr = attrs;
       Struct poly = geometry;
       int nb_pts = nbr_points.intValue();

       // blpts_arr fills from index 0 with survivors in input order; m counts them.
       Ptclass[] bpts_arr = new Ptclass[nb_pts];
       Ptclass[] blpts_arr = new Ptclass[nb_pts];

       readpts(bullet_points, nb_pts, dim, bpts_arr, customDimFlag);

       JGeometry g = JGeometry.loadJS((Struct)poly);
                                                                             
       J3D_Geometry G;                                                 
       if(g.getElemInfo() == null){
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);}                                    
       else {
       	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
       }


       double[] in_values = null;
       double[] ax_values = null;
       int lengin=0;
       // attrs is read as two number arrays, lower bounds then upper bounds; only as many extra
       // ordinates are checked as the shorter array holds, capped at dim-3.
       if (attr != null) {
          Object anObject[] = attr.getAttributes();
          in_values = ((OracleArray) anObject[0]).getDoubleArray();
          ax_values = ((OracleArray) anObject[1]).getDoubleArray();
          if((in_values!=null) && (ax_values!=null)){
             if(in_values.length < ax_values.length) lengin = in_values.length;
             else lengin = ax_values.length;
          }
          if (lengin > (dim-3))
		lengin = dim-3;
	}

       int m = 0;
       for (int i = 0; i < nb_pts; i++)
       {
           boolean test3 = true;
           if(lengin > 0){
              for(int e=0; e < lengin; e++){
                  // Example with tol 0.5 and bounds 10 to 20: ordinate 9.6 passes because 10 is
                  // not above 10.1, while 9.4 fails because 10 is above 9.9.
                  if ((in_values[e] > (bpts_arr[i].ords[e+3]+tol)) || ((ax_values[e]+tol) < bpts_arr[i].ords[e+3]))
                 { test3 = false; break; }
              }
          }

           if (test3==false) continue;

           // The point is tested as a J3D_Geometry of type 3001 in the geometry's SRID.
           if( G.anyInteract (new J3D_Geometry(3001,G.getSRID(),bpts_arr[i].ords[0], bpts_arr[i].ords[1], bpts_arr[i].ords[2]), tol))
           {
               blpts_arr[m] = bpts_arr[i];
               ++m;
           }
       }
       // When no point survives nothing is written, and the returned BLOB is empty.
       if (m > 0)
           writepts(blb, m, dim, blpts_arr, customDimFlag);

       return blb;
   }

  /*****************************************************************************  
   * Fuction       : expandG3Dgeoms                                               
   * Arguments     : Struct  sgeom : 3d geometry                                    
   * Description   : Expands the geometry with J3D_Geometry.expandGeom.
   * Returns       : the expanded geometry as a Struct
   ****************************************************************************/ 
  public static Struct
  expandG3Dgeoms (Struct sgeom) throws Exception 
  { 
      Connection  con = null;	
      try {
        con = DriverManager.getConnection ("jdbc:default:connection:");
      }
      catch (Exception x){ 
	    throw x;
      }
      JGeometry ingeom = (sgeom == null)?null:JGeometry.loadJS(sgeom);
      
      J3D_Geometry Gin;
      if(ingeom.getElemInfo() == null)
      	Gin = new J3D_Geometry(ingeom.getType(),ingeom.getSRID(),ingeom.getPoint()[0],ingeom.getPoint()[1],ingeom.getPoint()[2]);
      else
      	Gin = new J3D_Geometry(ingeom.getType(),ingeom.getSRID(),ingeom.getElemInfo(),ingeom.getOrdinatesArray());
      J3D_Geometry result = null;
      try{
       result = J3D_Geometry.expandGeom(Gin);}
        catch (Exception x) { 
		   throw x;}
	
        Struct outgeomstruct = JGeometry.storeJS(result,con);
       return outgeomstruct;
  }
    
    /**
     * Splits a geometry into a measure-free J3D_Geometry and its measure values, returned as a
     * two-element array that toGeo3DLRSStruct reverses. A null input gives two nulls, and non-LRS
     * or point inputs give a null measure array.
     */
    public static Object[] toGeo3DLRSInfo(Struct geom) throws Exception {
        
        Object[] result = new Object[2];
        double[] m = null;
          int iCount = 0;
        Connection  con = null;
        try {
           con = DriverManager.getConnection ("jdbc:default:connection:");
        }
        catch (Exception x){ 
     	   throw x;
        }
        if(geom == null){
	   result[0] = null;
           result[1] = null;
           return result;}
        JGeometry g = JGeometry.loadJS(geom);
        J3D_Geometry G;
        if(g.getElemInfo() == null)
        	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);
        else if(g.isLRSGeometry()){
           // split the measures off the ordinates
           int  ndims= g.getDimensions() -1;
		   int mdims = 1;
           int[] new_elem_array = new int[g.getElemInfo().length];
           new_elem_array[0] = 1;
           // Offsets, every third entry from index 3, shrink by the measures before them. Example
           // with three spatial dimensions: offset 9 becomes 9 - 8/4 = 7. Index 0 is set to 1
           // above, which the formula also yields for offset 1.
           for(int k=1; k < g.getElemInfo().length;k++){
              if (k % 3 ==0){
                 new_elem_array[k] = g.getElemInfo()[k] - ((g.getElemInfo()[k] - 1) / (ndims+mdims));
              }
              else{
                 new_elem_array[k] = g.getElemInfo()[k];
              }
           }
           // Example: 12 ordinates of x, y, z, m give 9 spatial ordinates and 3 measures.
           double[] ordDims =new double[ (ndims * g.getOrdinatesArray().length )/ (ndims + mdims) ];
           m = new double[g.getOrdinatesArray().length / (ndims +mdims)];   
           for(int i = 0; i < g.getOrdinatesArray().length / (ndims  + mdims); i++){
              for(int j = 0; j < ndims ; j++){
                 ordDims[ ndims * i + j] = g.getOrdinatesArray()[ (ndims + mdims) * i + j];
              }
              // The measure is the value right after the spatial ordinates of each point.
              m[iCount] = g.getOrdinatesArray()[(ndims + mdims)  * i + ndims];
              iCount = iCount + 1;
           }                    
           G = new J3D_Geometry(g.getType(),g.getSRID(),new_elem_array,ordDims);
        }
        else
        	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
            
        
        result[0] = G;
        result[1] = m;
        return result;
    }
    
    
    /**
     * Rebuilds an LRS geometry from toGeo3DLRSInfo's pair: measures are interleaved after each
     * point's ordinates and offsets are shifted back. 4000 is added to the type for three spatial
     * dimensions (measure dimension 4) and 3000 for two (measure dimension 3). Returns null if
     * either part is null.
     */
    public static Struct toGeo3DLRSStruct(Object[] G) throws Exception{
    
        JGeometry g = null;
        double[] gl = new double[3];
        int globords_ordinate_idx = 0; 
        int globords_meas_idx = 0; 
        Connection  con = null;
        try {
           con = DriverManager.getConnection ("jdbc:default:connection:");
        }
        catch (Exception x){ 
     	   throw x;
        }
        
        if((G[0] == null)|| (G[1] == null))
           return null;
        else{
           J3D_Geometry geom = (J3D_Geometry)G[0];
           double[] measures = (double[])G[1];
           //set label
           if(geom.getDimensions() == 3){
              gl = geom.getLabelPointXYZ();
           }
           
           int[] new_elem_array = new int[geom.getElemInfo().length];

           for(int k=0; k < geom.getElemInfo().length;k++){
              if (k % 3 ==0){
                 // Example with three dimensions: offset 7 becomes 7 + 6/3 = 9, undoing
                 // toGeo3DLRSInfo.
                 new_elem_array[k] = geom.getElemInfo()[k] + ((geom.getElemInfo()[k] - 1) / geom.getDimensions());
              }
              else{
                 new_elem_array[k] = geom.getElemInfo()[k];
              }
           }
                                  
           // Each point grows by one value: 9 ordinates in three dimensions become 4*3 = 12.
           double[] new_ordinates = new double[(geom.getDimensions()+1)*(geom.getOrdinatesArray().length / geom.getDimensions())];   
                        
           for(int i = 0; i < geom.getOrdinatesArray().length / geom.getDimensions(); i++){
              for(int j = 0; j < geom.getDimensions(); j++){
                 new_ordinates[globords_ordinate_idx] = geom.getOrdinatesArray()[geom.getDimensions() * i + j];
                 globords_ordinate_idx = globords_ordinate_idx + 1;
              }
              new_ordinates[globords_ordinate_idx] = measures[globords_meas_idx];
              globords_ordinate_idx = globords_ordinate_idx + 1;
              globords_meas_idx = globords_meas_idx + 1;
           }           

           if(geom.getDimensions() == 3){
			    // x != x is true only for NaN; the label point is attached unless all three
			    // coordinates are NaN.
			    if(!(((gl[0] != gl[0])) && ((gl[1] != gl[1])) && ((gl[2] != gl[2]))))
			    	g = new JGeometry(4000+geom.getType(),geom.getSRID(), gl[0],gl[1],gl[2], new_elem_array,new_ordinates);
			    else g = new JGeometry(4000+geom.getType(),geom.getSRID(), new_elem_array,new_ordinates);
        	    g.setLRMDimension(4);
        	}
        	else if(geom.getDimensions() == 2){
        		g = new JGeometry(3000+geom.getType(),geom.getSRID(), new_elem_array,new_ordinates);
        		g.setLRMDimension(3);
        	}
        }
        
        Struct outgeomstruct = JGeometry.store(g,con);
        return outgeomstruct;
    }
    
	
	/**
	 * The srid overloads pass srid as an int to fromNodeToGeometry; otherwise they follow the
	 * plain GML paths.
	 */
	public static Struct gmlToSTRUCT(String gml, NUMBER srid)
	                throws SQLException {
	  return gmlToSTRUCT(gml, m_conn, srid);
	}

	    public static Struct gmlToSTRUCT(String gml, String srsNameSpace, NUMBER srid)
                    throws SQLException {
      GML.setsrsNameSpace(srsNameSpace);
      GML.setConnection(m_conn);
      Struct s = gmlToSTRUCT(gml, m_conn, srid);
      GML.setsrsNameSpace(null);
      GML.setConnection(null);

      return s;
    }

  /**
   * Sets GML's static connection to conn before converting and does not clear it; the result is
   * stored through m_conn.
   */
  public static Struct gmlToSTRUCT(String gml, Connection conn, NUMBER srid)
                    throws SQLException {
     GML.setConnection(conn);
    DOMParser parser = new DOMParser();
    StringReader reader = new StringReader(gml);
    try {
      parser.parse(reader);
      return JGeometry.storeJS(GML.fromNodeToGeometry( parser.getDocument().getFirstChild(), srid.intValue()), m_conn);
    } catch (Exception ex) {
      throw new RuntimeException(ex.toString());
    }
  }

       
    public static Struct gmlToSTRUCT(CLOB gml, NUMBER srid)
                    throws SQLException {

    gml.open(CLOB.MODE_READONLY);
    int nbr_chars = (int) gml.length();  // reduce down to an int
    String str = gml.getSubString(1L, nbr_chars);
    gml.close();
    return gmlToSTRUCT(str, m_conn, srid);
  }

    public static Struct gmlToSTRUCT(CLOB gml, String srsNameSpace, NUMBER srid)
                    throws SQLException {
      gml.open(CLOB.MODE_READONLY);
      int nbr_chars = (int) gml.length();  // reduce down to an int
      String str = gml.getSubString(1L, nbr_chars);
      gml.close();
      return gmlToSTRUCT(str, srsNameSpace, srid);
    }

    
    public static Struct gml311ToSTRUCT(String gml, NUMBER srid)
                    throws SQLException {
        return gml311ToSTRUCT(gml, m_conn, srid);
    }

    public static Struct gml311ToSTRUCT(String gml, String srsNameSpace, NUMBER srid)
                    throws SQLException {
      GML3g.setsrsNameSpace(srsNameSpace);
      GML3g.setConnection(m_conn);
      Struct s = gml311ToSTRUCT(gml, m_conn, srid);
      GML3g.setsrsNameSpace(null);
      GML3g.setConnection(null);
      return s;
    }

    /**
     * GML3g counterpart of the srid form, with the same connection handling.
     */
    public static Struct gml311ToSTRUCT(String gml, Connection conn, NUMBER srid)
                    throws SQLException {
        GML3g.setConnection(conn);
    DOMParser parser = new DOMParser();
    StringReader reader = new StringReader(gml);
    try {
      parser.parse(reader);
      return JGeometry.storeJS(GML3g.fromNodeToGeometry( parser.getDocument().getFirstChild(), srid.intValue()), m_conn);
    } catch (Exception ex) {
      throw new RuntimeException(ex.toString());
    }
  }


    public static Struct gml311ToSTRUCT(CLOB gml, NUMBER srid)
                    throws SQLException {

    gml.open(CLOB.MODE_READONLY);
    int nbr_chars = (int) gml.length();  // reduce down to an int
    String str = gml.getSubString(1L, nbr_chars);
    gml.close();
    return gml311ToSTRUCT(str, m_conn, srid);
  }

    public static Struct gml311ToSTRUCT(CLOB gml, String srsNameSpace, NUMBER srid)
                    throws SQLException {
      gml.open(CLOB.MODE_READONLY);
      int nbr_chars = (int) gml.length();  // reduce down to an int
      String str = gml.getSubString(1L, nbr_chars);
      gml.close();
      return gml311ToSTRUCT(str, srsNameSpace, srid);
    }

    
    /* Start JS wrappers */
	  public static Struct wktToSTRUCT(OracleClob wkt)
	    throws SQLException
	  {
	    // The OracleClob and OracleBlob overloads below mirror the CLOB and BLOB ones, opening
	    // LOBs with LargeObjectAccessMode constants.
	    return wktToSTRUCT(wkt, m_conn);
	  }

	  public static Struct wktToSTRUCT(OracleClob wkt, Connection conn)
	    throws SQLException
	  {
	    try {
	      return wktToSTRUCT2(wkt, conn);
	    }
	    catch (GeometryExceptionWithContext ex) {
	      throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
	    }
	  }

	  protected static Struct wktToSTRUCT2(OracleClob wkt, Connection conn)
	    throws SQLException, GeometryExceptionWithContext
	  {
		wkt.open(LargeObjectAccessMode.MODE_READONLY);
	    int nbr_chars = (int) wkt.length();  // reduce down to an int
	    String str = wkt.getSubString(1L, nbr_chars);
	     byte[] strBytes = str.getBytes(); // cast as bytes
	      wkt.close();
	      return m_wktAdapter.toStruct(strBytes, conn);
	  }

	  public static Struct wkbToSTRUCT(OracleBlob wkb)
	    throws SQLException
	  {
	    return wkbToSTRUCT(wkb, m_conn);
	  }

	  public static Struct wkbToSTRUCT(OracleBlob wkb, Connection conn)
	    throws SQLException
	  {
	    try {
	      return wkbToSTRUCT2(wkb, conn);
	    }
	    catch (GeometryExceptionWithContext ex) {
	      throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
	    }
	  }

	  protected static Struct
	  wkbToSTRUCT2(OracleBlob wkb, Connection conn)
	    throws SQLException, GeometryExceptionWithContext
	  {
	   wkb.open(LargeObjectAccessMode.MODE_READONLY);
	    int wkbSize = (int)wkb.length();
	    byte[] wkbBytes = wkb.getBytes(1, wkbSize);
	      wkb.close();
	      return m_wkbAdapter.toStruct(wkbBytes, conn);
	  }

	  public static OracleBlob structToWkbJS(Struct o)
	    throws SQLException
	  {
	    return structToWkbJS(o, m_conn);
	  }

	  public static OracleBlob structToWkbJS(Struct o, Connection conn)
	    throws SQLException
	  {
	    try {
	      return structToWkb2JS(o, conn);
	    }
	    catch (GeometryExceptionWithContext ex) {
	      throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
	    }
	  }

	  /**
	   * Unlike structToWkb2, the output LOB comes from conn.createBlob rather than a
	   * session-duration temporary LOB, and the bytes are written through setBinaryStream(0).
	   */
	  protected static OracleBlob
	  structToWkb2JS(Struct geom, Connection conn)
	    throws SQLException, GeometryExceptionWithContext
	  {
	    if (geom == null) {
	      return null;
	    }
	    else
	    if (conn == null) {
	      throw new RuntimeException("conn is null.");
	    }

	    try {
	      byte[] ba  = m_wkbAdapter.fromStruct(geom);
	      OracleBlob   blb =(OracleBlob) conn.createBlob();
	      blb.open(LargeObjectAccessMode.MODE_READWRITE);
	      OutputStream ostr = blb.setBinaryStream(0);
	      ostr.write(ba);
	      ostr.flush();
	      ostr.close();
	      blb.close();
	      return blb;
	    }
	    catch (IOException ioe) {
	      throw new RuntimeException(ioe.toString());
	    }
	  }

	  public static OracleClob structToWktJS(Struct o)
	    throws SQLException
	  {
	    return structToWktJS(o, m_conn);
	  }

	  public static OracleClob structToWktJS(Struct o, Connection conn)
	    throws SQLException
	  {
	    try {
	      return structToWkt2JS(o, conn);
	    }
	    catch (GeometryExceptionWithContext ex) {
					throw new RuntimeException(ex.toString() + ": " + ex.getSpecifics());
	    }
	  }

	  /**
	   * Same change for WKT: the CLOB comes from conn.createClob and is written through
	   * setAsciiStream(0L).
	   */
	  protected static OracleClob
	  structToWkt2JS(Struct geom, Connection conn)
	    throws SQLException, GeometryExceptionWithContext
	  {
	    if (geom == null) {
	      return null;
	    }
	    else if (conn == null) {
	      throw new RuntimeException("conn is null.");
	    }

	    try {
	      byte[] ba  = m_wktAdapter.fromStruct(geom);
	      OracleClob   cb = (OracleClob) conn.createClob();

	      cb.open(LargeObjectAccessMode.MODE_READWRITE);
	      OutputStream ostr = cb.setAsciiStream(0L);
	      ostr.write(ba);
	      ostr.flush();
	      ostr.close();
	      cb.close();
	      return cb;
	    }
	    catch (IOException ioe) {
	      throw new RuntimeException(ioe.toString());
	    }
	  }
	  
	  /**
	   * Same three outcomes as the BLOB validateWkb.
	   */
	  public static String validateWkb(OracleBlob wkb)
	    {
		return validateWkb(wkb, m_conn );
	    }

	    public static String validateWkb(OracleBlob wkbBLOB, Connection conn)
	    {
		String str;
	        try {
	            wkbToSTRUCT2(wkbBLOB, conn);
	            str = "TRUE";
	        } catch ( GeometryExceptionWithContext g ) {
	            str = g.getOracleErrorMessage() + " " + g.getContext();
	        } catch ( Exception e ) {
		    str = "FALSE";
		}
		return str;
	    }

	    public static String validateWkt(OracleClob wkt)
	    {
		return validateWkt(wkt, m_conn );
	    }

	    public static String validateWkt(OracleClob wktCLOB, Connection conn)
	    {
		String str;
	        try {
	            wktToSTRUCT2(wktCLOB, conn);
	            str = "TRUE";
	        } catch ( GeometryExceptionWithContext g ) {
	            str = g.getOracleErrorMessage() + " " + g.getContext();
	        } catch ( Exception e ) {
		    str = "FALSE";
		}
		return str;
	    }
	    
		/**
		 * Same read-all-then-convert pattern as the CLOB GML overloads.
		 */
		public static Struct gml311ToSTRUCT(OracleClob gml)
                        throws SQLException {

		    gml.open(LargeObjectAccessMode.MODE_READONLY);
		    int nbr_chars = (int) gml.length();  // reduce down to an int
		    String str = gml.getSubString(1L, nbr_chars);
		    gml.close();
		    return gml311ToSTRUCT(str, m_conn);
		 }

		 public static Struct gml311ToSTRUCT(OracleClob gml, NUMBER srid)
		        throws SQLException {
	
		    gml.open(LargeObjectAccessMode.MODE_READONLY);
		    int nbr_chars = (int) gml.length();  // reduce down to an int
		    String str = gml.getSubString(1L, nbr_chars);
		    gml.close();
		    return gml311ToSTRUCT(str, m_conn, srid);
		 }
	
	    public static Struct gml311ToSTRUCT(OracleClob gml, String srsNameSpace)
                    throws SQLException {
      gml.open(LargeObjectAccessMode.MODE_READONLY);
      int nbr_chars = (int) gml.length();  // reduce down to an int
      String str = gml.getSubString(1L, nbr_chars);
      gml.close();
      return gml311ToSTRUCT(str, srsNameSpace);
    }
	    
	    public static Struct gml311ToSTRUCT(OracleClob gml, String srsNameSpace, NUMBER srid)
        	throws SQLException {
	    	gml.open(LargeObjectAccessMode.MODE_READONLY);
	    	int nbr_chars = (int) gml.length();  // reduce down to an int
	    	String str = gml.getSubString(1L, nbr_chars);
	    	gml.close();
	    	return gml311ToSTRUCT(str, srsNameSpace, srid);
	    }
	    
	    public static Struct gmlToSTRUCT(OracleClob gml)
        	throws SQLException {
	    	gml.open(LargeObjectAccessMode.MODE_READONLY);
		    int nbr_chars = (int) gml.length();  // reduce down to an int
		    String str = gml.getSubString(1L, nbr_chars);
		    gml.close();
		    return gmlToSTRUCT(str, m_conn);
	    }
	    
	    public static Struct gmlToSTRUCT(OracleClob gml, NUMBER srid)
        	throws SQLException {
	    	gml.open(LargeObjectAccessMode.MODE_READONLY);
	    	int nbr_chars = (int) gml.length();  // reduce down to an int
	    	String str = gml.getSubString(1L, nbr_chars);
	    	gml.close();
	    	return gmlToSTRUCT(str, m_conn, srid);
	    }
	    
	    public static Struct gmlToSTRUCT(OracleClob gml, String srsNameSpace)
        	throws SQLException {
	    	gml.open(LargeObjectAccessMode.MODE_READONLY);
	      	int nbr_chars = (int) gml.length();  // reduce down to an int
	      	String str = gml.getSubString(1L, nbr_chars);
	      	gml.close();
	      	return gmlToSTRUCT(str, srsNameSpace);
	    }
	    
	    public static Struct gmlToSTRUCT(OracleClob gml, String srsNameSpace, NUMBER srid)
        	throws SQLException {
	    	gml.open(LargeObjectAccessMode.MODE_READONLY);
	      	int nbr_chars = (int) gml.length();  // reduce down to an int
	      	String str = gml.getSubString(1L, nbr_chars);
	      	gml.close();
	      	return gmlToSTRUCT(str, srsNameSpace, srid);
	    }
	    
	    public static Struct kmlToSTRUCT(OracleClob kml)
        	throws SQLException {
	    	kml.open(LargeObjectAccessMode.MODE_READONLY);
		    int nbr_chars = (int) kml.length();  // reduce down to an int
		    String str = kml.getSubString(1L, nbr_chars);
		    kml.close();
		    return kmlToSTRUCT(str, m_conn);
	    }
	    
	    /**
	     * Same filtering as pctrclip, but reads with readptsJS and writes to a LOB obtained from
	     * con.createBlob.
	     */
	    public static OracleBlob pctrclipJS(Struct geometry, Struct attrs,
	            OracleBlob bullet_points, NUMBER nbr_points, NUMBER z_size,
	            OracleBlob blb_pt, NUMBER pt_size, NUMBER tolerance,NUMBER customDimFlag)
	          throws SQLException, IOException, Exception
	        {
	            Connection  con = null;

	            try {
	                con = DriverManager.getConnection("jdbc:default:connection:");
	            } catch (Exception x) {
	                throw x;
	            }

	            OracleBlob blb = (OracleBlob)con.createBlob();

	            int dim = z_size.intValue();
	            double tol = tolerance.doubleValue();

	            Struct attr = attrs;
	            Struct poly = geometry;
	            int nb_pts = nbr_points.intValue();

	            Ptclass[] bpts_arr = new Ptclass[nb_pts];
	            Ptclass[] blpts_arr = new Ptclass[nb_pts];

	            readptsJS(bullet_points, nb_pts, dim, bpts_arr, customDimFlag);

	            JGeometry g = JGeometry.loadJS((Struct)poly);
	                                                                                      
	            J3D_Geometry G;                                                 
	            if(g.getElemInfo() == null){
	            	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getPoint()[0],g.getPoint()[1],g.getPoint()[2]);}
	                                                         
	            else {
	            	G = new J3D_Geometry(g.getType(),g.getSRID(),g.getElemInfo(),g.getOrdinatesArray());
	            }


	            double[] in_values = null;
	            double[] ax_values = null;
	            int lengin=0;
	            if (attr != null) {
	               Object anObject[] = attr.getAttributes();
	               in_values =  ((OracleArray) anObject[0]).getDoubleArray();
	               ax_values = ((OracleArray) anObject[1]).getDoubleArray();
	               if((in_values!=null) && (ax_values!=null)){
	                  if(in_values.length < ax_values.length) lengin = in_values.length;
	                  else lengin = ax_values.length;
	               }
	     		   if (lengin > (dim-3))
	     			  lengin = dim-3;
	     	   }

	            int m = 0;
	            for (int i = 0; i < nb_pts; i++)
	            {
	                boolean test3 = true;
	                if(lengin > 0){
	                   for(int e=0; e < lengin; e++){
	                       if ((in_values[e] > (bpts_arr[i].ords[e+3]+tol)) || ((ax_values[e]+tol) < bpts_arr[i].ords[e+3]))
	    		          { test3 = false; break; }
	                   }
	               }

	                if (test3==false) continue;

	                if( G.anyInteract (new J3D_Geometry(3001,G.getSRID(),bpts_arr[i].ords[0], bpts_arr[i].ords[1], bpts_arr[i].ords[2]), tol))
	                {
	                    blpts_arr[m] = bpts_arr[i];
	                    ++m;
	                }
	            }
	            if (m > 0)
	                writeptsJS(blb, m, dim, blpts_arr, customDimFlag);

	            return blb;
	        }

	    /**
	     * Same record decoding as readpts, for an OracleBlob.
	     */
	    public static void
	    readptsJS(OracleBlob thisB, int nbr_points,int dim,
	                               Ptclass[] aa, NUMBER customDimFlag) throws SQLException, IOException
	    {
	        DataInputStream istr;  // used to read data out of blob index key         
	        // calculate number of bytes per point. Add one to dim for the           
	        //   way each partition id and point id in the blob key requires 4 bytes 
	       int temp1 = Math.round(thisB.length()/nbr_points);



	        int custom_pt_size = temp1 - ((dim+1) * 8);

	        //stuff the blob into a data stream to read it out easily               

	        istr = new DataInputStream(thisB.getBinaryStream()); //open read stream  
	        try {

	        double[] pointCoords = new double[dim];

	        if (nbr_points == 1) /* single point */
		    {
	            int custom_dim_length;
	            custom_dim_length = custom_pt_size;

	            byte[] custom_dims=null;
	            for(int l=0; l<dim; ++l)
	                pointCoords[l] = istr.readDouble();

	            if (custom_dim_length > 0)
	            {
	                if(customDimFlag.intValue() == 1)
	                {
	                    custom_dims = new byte[custom_dim_length];
	                    istr.readFully(custom_dims);
	                }
	                else istr.skipBytes(custom_dim_length); 
	            }

	            int ptn_id = istr.readInt();
	            int pt_id = istr.readInt();

	            aa[0]= new Ptclass(pointCoords,dim,ptn_id,pt_id, custom_dims);
	        }
	        else /* multiple points stuff points into array                         */
	        {
	            int custom_dim_length, spatial_dim;
	            custom_dim_length = custom_pt_size;
	            spatial_dim = dim;

	            byte[] custom_dims=null;
	            for(int m=0; m< nbr_points; ++m)
		    {
	                for(int k=0; k < spatial_dim; ++k)
	                    pointCoords[k] = istr.readDouble();

	                if (custom_dim_length > 0)
	                {
	                    if(customDimFlag.intValue() == 1)
	                    {
	                        custom_dims = new byte[custom_dim_length];
	                        istr.readFully(custom_dims);
	                    }
	                    else istr.skipBytes(custom_dim_length); 
	                }

	                int ptn_id = istr.readInt();
	                int pt_id = istr.readInt();

	                aa[m]= new Ptclass(pointCoords,dim,ptn_id,pt_id, custom_dims);
	            }
	        }
	        } finally {
	            istr.close();
	        }
        }

	    /**
	     * Same record encoding as writepts, for an OracleBlob.
	     */
	    public static void writeptsJS(OracleBlob ablb, int nbr_points,int dim, Ptclass[] aa, NUMBER customDimFlag)throws SQLException, IOException
	    {
	        int pt_array_idx;
	        DataOutputStream ostr;  // used to write data into blob index key
	        pt_array_idx = 0;
	        /* write data to blob                                           */
	        ostr = new DataOutputStream(ablb.setBinaryStream(1));

	        for(int m=0; m<nbr_points; ++m) {
	            /* write the ordinates out to the blob */
	            for(int l=0; l<dim; ++l)
	                ostr.writeDouble(aa[pt_array_idx].ords[l]);
	            /* store the custom dimensions                  */
	            if (aa[pt_array_idx].m_customDims != null && customDimFlag.intValue() == 1) {
	                ostr.write(aa[pt_array_idx].m_customDims, 0,
	                           aa[pt_array_idx].m_customDims.length);
	            }
		        ostr.writeInt(aa[pt_array_idx].ptn_id);  // partition id
	            ostr.writeInt(aa[pt_array_idx].pt_id); // point id
	            ++pt_array_idx;                //counter to aa - point array   
	        }

	        ostr.close();

        }
}
