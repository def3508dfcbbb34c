/*
 * Checks at construction that SDO_ROUTER_DATA_VERSION, when present, holds a data version whose
 * major part is 10, 11 or 12 and no second row. Any failure becomes a RoutingEngineException. The
 * version read is kept in a static field that the static getters and is10g report.
 */
package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.spatial.router.engine.RoutingEngineException;

/**
 * Router version check
 */
public class RouterVersion {

  /**
   * current version
   */
  private static String routerVersion = "12.1.0.2.5";
  
  /**
   * data version
   */
  private static String dataVersion = "10.2.0.4.0";
  
  public RouterVersion(RouterDataSource rds) {    
    Connection con     = null;
    Statement  stmt    = null;
    ResultSet  rset    = null;
    String     message = null;
    try {   
      con = rds.getConnection();      
      stmt = con.createStatement();
      // Counting matching table names first lets a schema without the version table keep the
      // default dataVersion and pass.
      rset = stmt.executeQuery("SELECT COUNT(*) FROM TAB where TNAME='SDO_ROUTER_DATA_VERSION'");
      if (rset.next() && rset.getInt(1) > 0) {
        rset = stmt.executeQuery("SELECT data_version FROM SDO_ROUTER_DATA_VERSION");
        if (rset.next()) {
          // dataVersion is static, so this read changes what every instance and getter reports.
          dataVersion = rset.getString(1);          
        }
        String major = dataVersion.substring(0, dataVersion.indexOf("."));
        if (major.compareTo("12") != 0 && major.compareTo("11") != 0 && major.compareTo("10") != 0) {
          message = "unsupported data version " + major;
        }
        // A second row is reported only when the major check passed.
        if (rset.next() && message == null) {
          message = "muliple data versions found";
        }
      }
    } catch(Exception e) {      
      // A failed query or a version without a dot cannot be checked, so the start fails.
      message = e.toString();
    } finally {
      // Each close is guarded separately, so a null resource or failing close does not skip the
      // others.
      try { rset.close(); } catch (Exception e) {}
      try { stmt.close(); } catch (Exception e) {}
      try { con.close(); } catch (Exception e) {}
    }        
    if (message != null) {
      throw new RoutingEngineException("[REE-0140: Routerserver data version table corrupted: " + message);
    }
  }

  /**
   * supplies current router version
   */
  public static String getRouterVersion() {
    return routerVersion;
  }  
      
  /**
   * supplies current data version
   */
  public static String getRouterDataVersion() {
    return dataVersion;
  }    

  /**
   * 10g data ?
   */
  public boolean is10g() {
    // Uses the same major-part extraction as the constructor.
    return dataVersion.substring(0, dataVersion.indexOf(".")).compareTo("10") == 0;
  }
  
}
