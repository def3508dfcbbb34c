package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.spatial.router.engine.RoutingEngineException;

public class RouterDataSource {

  public static final int LOGIN_TIMEOUT = 30; // secs
  private DataSource ds = null;

  /**
   * data source for given connection properties is unsupported; always throws
   *
   */
  public RouterDataSource(String username, String password, String url, int minRetries, int maxRetries) throws Exception {
    // Direct connection settings are rejected; only the JNDI constructor yields a usable source.
    throw new RoutingEngineException("[REE-0141: unsupported DataSource: OracleDataSource");
  }  
  
  
  /**
   * creates a data source for the given JNDI name
   *
   */
  public RouterDataSource(String jndiName) throws Exception {    
    InitialContext ic = new InitialContext();
    ds = (DataSource)ic.lookup(jndiName);
    // Login attempts give up after LOGIN_TIMEOUT seconds.
    ds.setLoginTimeout(LOGIN_TIMEOUT);
  }
  
  /**
   * supplies a connection
   */
  public Connection getConnection() throws SQLException {
    if (ds == null) {
      throw new RoutingEngineException("[REE-0142: no DataSource found");
    }
    return ds.getConnection();    
  }
  
}
