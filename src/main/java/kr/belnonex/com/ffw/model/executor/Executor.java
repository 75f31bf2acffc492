/*
 * Runs numbered SQL statements over one JDBC connection. Callers register SqlWrapper objects,
 * which get keys 1, 2, 3 in the order added, and then execute one by its number. Each execute
 * closes the statement the previous call left open, prepares the wrapper's SQL, binds its
 * parameters through toSetter, runs it, and passes the SQL and elapsed time to toLogger. The
 * single open statement is kept in stmt or pstmt depending on the dynamic flag, so a returned
 * ResultSet stays usable only until the next execute or close. close releases that statement and
 * empties the registry.
 */
package kr.belnonex.com.ffw.model.executor;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import kr.belnonex.com.ffw.model.CharSetUtil;
import kr.belnonex.com.ffw.model.ModelTimer;
import kr.belnonex.com.ffw.model.ParameterHelper;
import kr.belnonex.com.ffw.model.SqlWrapper;
import kr.belnonex.com.ffw.model.handler.ResultSetHandler;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class Executor {
  private static Logger logger = Logger.getLogger(Executor.class);
  
  /**
   * Switch for toLogger; while it is false, nothing about executed SQL is logged.
   */
  private boolean IS_SQL_LOG = false;

  private Connection conn = null;
  /**
   * After an execute at most one of stmt and pstmt is set, and both are closed at the start of the
   * next execute.
   */
  private Statement stmt = null;
  private PreparedStatement pstmt = null;

  /**
   * Registry of SqlWrapper objects keyed by the decimal strings "1", "2" and so on; lookups turn
   * the int index into a key with Integer.toString.
   */
  private Map map = new HashMap();

  public Executor(Connection conn) throws SQLException, Exception{
    this.conn = conn;
  }

  public void addSqlWrapper(SqlWrapper sql) throws Exception {
    try {
      if(map == null) map = new HashMap();

      // The key is the current size plus one, so the first wrapper is index 1 and the third is 3.
      // Keys stay dense because entries are only ever cleared all at once, never removed singly.
      this.map.put(Integer.toString(this.map.size() + 1), sql);
    }
    catch(Exception e) {
      throw new Exception("[ERR][Executor.addSqlWrapper(SqlWrapper)][" + e.getMessage() + "]", e);
    }
  }

  public ResultSet executeQuery(int index) throws Exception {
    return executeQuery(index, false);
  }

  public ResultSet executeQuery(int index, boolean dynamic) throws Exception  {
    ModelTimer timer = null;
    ResultSet rs = null;
    SqlWrapper sql = null;

    // Closing the previous statement here also closes any ResultSet the prior call returned, since
    // JDBC closes a statement's result sets with it.
    this.closeStmt();
    this.closePstmt();

    timer = new ModelTimer();
    timer.start();

    try {
      sql = (SqlWrapper)this.map.get(Integer.toString(index));

      // An unknown index gives null from the map; this throw is caught just below and rewrapped
      // with the index in its message.
      if(sql == null) {
        throw new Exception("[ERR][Executor.executeQuery(int (or, boolean))]can't find SqlWrapper of the index you type\n please check index number you write.");
      }
    }
    catch(Exception e) {
      throw new Exception("[ERR][Executor.executeQuery(int (or, boolean))]can't make SqlWrapper instance with index " + index, e);
    }

    try {
      // Both branches prepare in the same way; dynamic only decides whether the statement is
      // tracked in stmt (isDynamicOpend) or pstmt (isStaticOpend).
      if(dynamic) {
        PreparedStatement dynamicStmt = this.conn.prepareStatement( sql.get() );
        this.stmt = dynamicStmt;

        rs = this.toSetter(sql, dynamicStmt).executeQuery();
      }
      else {
        this.pstmt = this.conn.prepareStatement( sql.get() );

        rs = this.toSetter(sql, this.pstmt).executeQuery();
      }

      // The timed span covers preparing, binding and running the query, not reading rows.
      timer.stop();

      this.toLogger(sql, timer.getTime());
    }
    catch(SQLException e) {
      // The SQLException itself is rethrown so callers can still read its SQL state and error
      // code; the query text is attached as its cause.
      e.initCause(new Throwable("[ERROR][can't execute following query]\n-------------------------------------------------------------------------------\n"
          + sql.debug() + "-------------------------------------------------------------------------------"));

      throw e;
    }
    catch(Exception e){
      throw new Exception("[ERR][Executor.executeQuery(int(or, boolean))][can't execute following query]\n" + sql.debug() + "\n[MESSAGE: " + e.getMessage() + "]", e);
    }

    // The statement is left open so the caller can read rs; it is closed by the next execute or by
    // close.
    return rs;
  }

  public Object executeQuery(int index, ResultSetHandler handler) throws Exception{
    return executeQuery(index, handler, false);
  }

  public Object executeQuery(int index, ResultSetHandler handler, boolean dynamic) throws Exception {
    ModelTimer timer = null;
    SqlWrapper sql = null;
    Object ret = null;
    ResultSet rs = null;

    this.closeStmt();
    this.closePstmt();

    timer = new ModelTimer();
    timer.start();

    try{
      sql = (SqlWrapper)this.map.get(Integer.toString(index));
    }catch(Exception e){
      throw new Exception("can't make SqlWrapper object\n", e);
    }

    try{
    	if(dynamic){
            PreparedStatement dynamicStmt = this.conn.prepareStatement( sql.get() );
            this.stmt = dynamicStmt;
            rs = this.toSetter(sql, dynamicStmt).executeQuery();
          }else{
        	  this.pstmt = this.conn.prepareStatement( sql.get() );
              rs = this.toSetter(sql, this.pstmt).executeQuery();
          }
    	
    	timer.stop();
        this.toLogger(sql, timer.getTime());
    	// The handler runs before the finally block closes rs, so it must read everything it needs
    	// from the rows inside handle.
    	ret = handler.handle(rs);
    }
    catch(SQLException e){
      e.initCause(new Throwable("[ERROR][can't execute following query]\n-------------------------------------------------------------------------------\n"
          + sql.debug() + "-------------------------------------------------------------------------------"));

      throw e;
    }
    catch(Exception e){
      e.printStackTrace();
      throw new Exception("[ERR][can't execute following query\n" + sql.debug(), e);
    }
    finally {
      // Only the ResultSet is closed here; the statement stays open until the next execute or
      // close.
      if (rs != null){
        try { rs.close(); } catch(Exception e) {}
      }
      
      rs = null;
    }

    return ret;
  }

  public int executeUpdate(int index) throws Exception {
    return executeUpdate(index, false);
  }

  public int executeUpdate(int index, boolean dynamic) throws Exception {
    ModelTimer timer = null;
    SqlWrapper sql = null;
    int ret = 0;

    this.closeStmt();
    this.closePstmt();

    timer = new ModelTimer();
    timer.start();

    try{
      sql = (SqlWrapper)this.map.get(Integer.toString(index));
    }
    catch(Exception e) {
      throw new Exception("[ERR][can't execute following query from what you type index]\n[MESSAGE: " + e.getMessage() + "]", e);
    }

    // Preparing and executing sit in separate try blocks, so the wrapped message tells which step
    // failed.
    try{
      if(dynamic) {
        this.stmt = this.conn.prepareStatement(sql.get());
      }
      else {
        this.pstmt = this.conn.prepareStatement(sql.get());
      }
    }
    catch(SQLException e){
      e.initCause(new Throwable("[ERROR][can't execute following query]\n-------------------------------------------------------------------------------\n"
          + sql.debug() + "-------------------------------------------------------------------------------"));

      throw e;
    }
    catch(Exception e){
      throw new Exception("[ERR][can't make Statement object or PreparedStatement object] " + sql.debug() + "\n[MESSAGE: " + e.getMessage() + "]", e);
    }

    try{
      if(dynamic) {
        // stmt holds the PreparedStatement prepared above, so the cast gives back that same
        // object.
        ret = this.toSetter(sql, (PreparedStatement) this.stmt).executeUpdate();
      }
      else {
        ret = this.toSetter(sql, this.pstmt).executeUpdate();
      }

      timer.stop();

      this.toLogger(sql, timer.getTime());

      // The result is the driver's update count, for example 3 when an UPDATE changes three rows.
      return ret;
    }
    catch(SQLException e){
      e.initCause(new Throwable("[ERROR][can't execute following query]\n-------------------------------------------------------------------------------\n"
          + sql.debug() + "-------------------------------------------------------------------------------"));

      throw e;
    }
    catch(Exception e){
      throw new Exception("[ERR][can't execute following query]\n" + sql.debug() + "\n", e);
    }
  }

  public void clearSqlWrapper() {
    if(this.map != null) {
      this.map.clear();
    }
    
    // Replacing the map means later addSqlWrapper calls number from 1 again.
    this.map = null;
    this.map = new HashMap();
  }

  /**
   * The connection itself is not closed here; only the open statement and the registry are
   * released.
   */
  public void close() {
    this.closePstmt();
    this.closeStmt();
    this.clearSqlWrapper();
  }

  /**
   * Binds parameters by position i+1 in getSetter order. "Int" and "Double" values are parsed, and
   * a NumberFormatException is wrapped below. Every other type name is bound as a string after
   * CharSetUtil.encoding(CharSetUtil._UPDATE, ...). A null helper array binds nothing.
   */
  public PreparedStatement toSetter( SqlWrapper sql, PreparedStatement pstmt ) throws Exception{
    ParameterHelper[] helper = null;
    
    try {
      helper = sql.getSetter();
      
      if(helper != null) {
        if (helper.length != 0){
          for (int i = 0; i < helper.length; i++){
            if (helper[i].getType().equals("Int")){
              logger.debug("pstmt.setInt( " + (i+1) + ", " + helper[i].getValue() + ");");
              pstmt.setInt( (i+1), Integer.parseInt(helper[i].getValue()) );
            }
            else if(helper[i].getType().equals("Double")){
              logger.debug("pstmt.setDouble( " +(i+1) + ", " + helper[i].getValue() + ");");
              pstmt.setDouble( (i+1), Double.parseDouble(helper[i].getValue()) );
            }
            else if(helper[i].getType().equals("CharacterStream")){
              logger.debug("pstmt.setCharacterStream( " +(i+1) + ", " + CharSetUtil.encoding(CharSetUtil._UPDATE, helper[i].getValue()) + ");");
              StringReader read = new StringReader(CharSetUtil.encoding(CharSetUtil._UPDATE, helper[i].getValue()));
              // The length passed is that of the encoded string, which matches the characters the
              // StringReader supplies.
              pstmt.setCharacterStream( (i+1), read, (CharSetUtil.encoding(CharSetUtil._UPDATE, helper[i].getValue()).length()) );
            }
            else{
              logger.debug("pstmt.setString( " +(i+1) + ", " + CharSetUtil.encoding(CharSetUtil._UPDATE, helper[i].getValue()) + ");");
              pstmt.setString( (i+1), CharSetUtil.encoding(CharSetUtil._UPDATE, helper[i].getValue()) );
            }
          }
        }
        
        helper = null;
      }
      
      return pstmt;
    }catch(SQLException e){
      // SQLExceptions pass through unwrapped so the execute methods' SQLException handlers can
      // attach the query text.
      throw e;
    }catch(Exception e){
      throw new Exception("[ERR] can't bind variable value to PreparedStatement: \n[MESSAGE: " + e.getMessage() + "]", e);
    }
  }

  private void closeStmt() {
    if(this.stmt != null) {
      // Close failures are ignored and the field is cleared regardless, so the next execute starts
      // from no open statement.
      try { this.stmt.close(); } catch(SQLException e){} catch(Exception e){}
    }

    this.stmt = null;
  }

  private void closePstmt(){
    if(this.pstmt != null) {
      try { this.pstmt.close(); } catch(SQLException e) {} catch(Exception e) {}
    }

    this.pstmt = null;
  }
  
  /**
   * Writes sql.debug() and the elapsed time from ModelTimer at INFO level, only when IS_SQL_LOG is
   * set.
   */
  public void toLogger(SqlWrapper sql, long time) throws Exception {
    if(this.IS_SQL_LOG){
      logger.info("▒▒▒▒▒ SQL ▒▒▒▒▒" + "\n" +
              sql.debug() +
              "ELAPSED: " + time);
	  }
  }

  public void setConnection(Connection con) {
    this.conn = con;
  }

  /**
   * Replaces the tracked statement without closing the old one; whatever is set here is what the
   * next execute closes.
   */
  public void setPstmt(PreparedStatement pstmt) {
    this.pstmt = pstmt;
  }

  public void setStmt(Statement stmt) {
    this.stmt = stmt;
  }

  /**
   * Reports only whether a Connection reference is held, not whether that connection is still
   * open.
   */
  public boolean isConnected() {
    return (this.conn == null) ? false : true;
  }

  public boolean isDynamicOpend() {
    return (this.stmt == null) ? false : true;
  }

  public boolean isStaticOpend() {
    return (this.pstmt == null) ? false : true;
  }
}
