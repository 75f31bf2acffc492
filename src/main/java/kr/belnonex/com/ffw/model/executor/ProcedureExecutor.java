/*
 * Calls stored procedures over one JDBC connection. ProcedureWrapper objects are registered under
 * keys 1, 2, 3 in the order added. Each execute prepares the wrapper's call text, and toSetter
 * binds the IN values and registers the OUT parameters before the call runs. The single
 * CallableStatement is kept in cstmt, so getInt, getDouble and getString read OUT values of the
 * most recent call. executeQueryWithCursor also gathers every OUT parameter into a map keyed by
 * parameter position, turning cursor results into lists of rows.
 */
package kr.belnonex.com.ffw.model.executor;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.belnonex.com.ffw.model.DataTypes;
import kr.belnonex.com.ffw.model.ParameterHelper;
import kr.belnonex.com.ffw.model.ProcedureWrapper;
import kr.belnonex.com.ffw.model.ResultSetProcessor;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ProcedureExecutor{
  private static Logger logger = Logger.getLogger(ProcedureExecutor.class);
  
  /**
   * Switch for toLogger; while it is false, no procedure call is logged.
   */
  private boolean IS_SQL_LOG = false;

  private Connection conn = null;
  private CallableStatement cstmt = null;
  /**
   * Starts as null, so addProcedureWrapper has to run before any lookup; clearProcedureWrapper
   * resets it to an empty map.
   */
  private HashMap map = null;

  public ProcedureExecutor(Connection conn) throws Exception   {
    super();

    try {
      this.conn = conn;
    }
    catch(Exception e) {
      throw e;
    }
  }

  public void addProcedureWrapper(ProcedureWrapper pw) throws Exception {
    try {
      if(this.map == null) {
        this.map = new HashMap();
      }

      // The first wrapper gets key "1" and the second "2"; the execute methods look them up with
      // the same int index.
      this.map.put(Integer.toString(this.map.size() + 1), pw);
    }
    catch(Exception e) {
      throw e;
    }
  }

  public ProcedureWrapper getProcedureWrapper(int index){
    return (ProcedureWrapper)this.map.get(Integer.toString(index));
  }

  public int executeUpdate(int index) throws Exception{
    ProcedureWrapper wrapper = null;
    int ret = 0;

    this.closeCstmt();

    try {
      wrapper = (ProcedureWrapper)this.map.get(Integer.toString( index ));

      // getProcedureName supplies the whole call text, placeholders included, because it goes
      // straight to prepareCall.
      this.cstmt = this.conn.prepareCall(wrapper.getProcedureName());
      // Values must be bound and OUT parameters registered before execution, or the call can't run
      // and the getters below can't read results.
      this.cstmt = this.toSetter(wrapper, this.cstmt);

      this.toLogger(wrapper);

      // cstmt stays open after returning so getInt, getDouble and getString can read this call's
      // OUT parameters.
      ret = this.cstmt.executeUpdate();

      return ret;
    }
    catch(SQLException e) {
      throw e;
    }
    catch(Exception e) {
      throw e;
    }
  }

  public ResultSet executeQuery(int index) throws Exception {
    ProcedureWrapper wrapper = null;
    ResultSet ret = null;

    this.closeCstmt();

    try {
      wrapper = (ProcedureWrapper)this.map.get(Integer.toString( index ));

      this.cstmt = this.conn.prepareCall(wrapper.getProcedureName());
      this.cstmt = this.toSetter(wrapper, this.cstmt);

      this.toLogger(wrapper);

      // The returned ResultSet belongs to cstmt and is closed along with it by the next execute or
      // by close.
      ret = this.cstmt.executeQuery();

      return ret;
    }
    catch(SQLException e) {
      throw e;
    }
    catch(Exception e) {
      throw e;
    }
  }

  public Map executeQueryWithCursor(int index) throws Exception
  {
    ProcedureWrapper wrapper = null;
    ResultSet rs = null;
    
    this.closeCstmt();

    Map ret = new HashMap();

    try
    {
      wrapper = (ProcedureWrapper)this.map.get(Integer.toString(index));

      this.cstmt = this.conn.prepareCall(wrapper.getProcedureName());
      this.cstmt = this.toSetter(wrapper, this.cstmt);

      this.toLogger(wrapper);

      this.cstmt.executeQuery();

      // In this map the key is a parameter position as a string and the value is a type code as a
      // string; "-10" marks a cursor.
      Map map = wrapper.getOutParameter();
      String[] keys = getMapKeys(map);
      
      // Keys are visited from the last entry of getMapKeys to the first, and that order follows
      // the map's iteration, not the parameter positions.
      for (int i = map.size() - 1; i >= 0; --i)
      {
        // cursor OUT parameters are registered with type code -10
        if (map.get(keys[i]).equals("-10"))
        {
          // A cursor registered in toSetter comes back from getObject as a ResultSet.
          rs = (ResultSet)this.cstmt.getObject(Integer.parseInt(keys[i]));

          List rows = new ArrayList();
          Map cols = null;
          ResultSetMetaData rsmd = null;
          rsmd = rs.getMetaData();
          String key = null;

          while (rs.next())
          {
            cols = new HashMap();

            // Each row becomes a map from column name to value, so columns ID and NAME give one
            // map with those two keys; rows keep the order the cursor returns them in.
            for (int j = 0; j < rsmd.getColumnCount(); ++j)
            {
              key = rsmd.getColumnName(j + 1);
              cols.put(key, rs.getObject(key));
            }

            rows.add(cols);
          }

          // The result maps the cursor's position key, such as "2", to its list of row maps.
          ret.put(keys[i], rows);

          try { rs.close(); } catch(Exception e) {}
        }
        else
        {
          // Non-cursor OUT values are read as strings, numbers too; a null becomes "".
          ret.put(keys[i], nvl(this.cstmt.getString(Integer.parseInt(keys[i]))));
        }
      }

      return ret;
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
  }

  public Map executeQueryWithCursor(int index, Class[] type)
    throws Exception
  {
    ProcedureWrapper wrapper = null;
    ResultSet rs = null;

    this.closeCstmt();

    Map ret = new HashMap();

    ResultSetProcessor convert = ResultSetProcessor.instance();

    try
    {
      wrapper = (ProcedureWrapper)this.map.get(Integer.toString(index));

      this.cstmt = this.conn.prepareCall(wrapper.getProcedureName());
      this.cstmt = toSetter(wrapper, this.cstmt);

      this.toLogger(wrapper);

      this.cstmt.executeQuery();

      Map map = wrapper.getOutParameter();
      String[] keys = getMapKeys(map);

      // One class per cursor: counting down from the number of cursors, the last cursor takes
      // the last class.
      int c = Collections.frequency(map.values(), "-10");

      List rows = null;

      // Example: with cursors at two keys and a type array of length 2, c starts at 2, so the
      // first cursor met takes type[1] and the next takes type[0]. type needs at least as many
      // entries as there are cursors.
      for (int i = map.size() - 1; i >= 0; --i)
      {
        if (map.get(keys[i]).equals("-10"))
        {
          c--;
          rs = (ResultSet)this.cstmt.getObject(Integer.parseInt(keys[i]));
          // When toBeanList gives null, that cursor's key is left out of the result map.
          rows = convert.toBeanList(rs, type[c]);
          
          if (rows != null)
          {
            ret.put(keys[i], rows);
          }

          try
          {
            if (rs != null)
            {
              rs.close();
              rs = null;
            }

          }
          catch (Exception e)
          {
          }

        }
        else
        {
          ret.put(keys[i], nvl(this.cstmt.getString(Integer.parseInt(keys[i]))));
        }

      }
    
      return ret;
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * Reads an OUT parameter of the last executed call by its 1-based position; it must have been
   * registered in toSetter, and cstmt must not yet be closed by a later execute.
   */
  public double getDouble(int index) throws Exception {
    try { 
      return this.cstmt.getDouble(index); }
    catch(SQLException ex) {
      throw ex;
    }
    catch(Exception e) {
      throw e;
    }
  }

  /**
   * Works like getDouble, for an INTEGER OUT parameter.
   */
  public int getInt(int index) throws Exception {
    try {
      return this.cstmt.getInt(index); }
    catch(SQLException ex) {
      throw ex;
    }
    catch(Exception e) {
      throw e;
    }
  }

  /**
   * A SQL NULL comes back as null here, unlike nvl in executeQueryWithCursor, which turns it into
   * "".
   */
  public String getString(int index) throws Exception {
    try {
      return this.cstmt.getString(index); }
    catch(SQLException ex) {
      throw ex;
    }
    catch(Exception e) {
      throw e;
    }
  }
  
  /**
   * Each helper either binds an IN value at i+1 or registers an OUT parameter. DataTypes.CURSOR
   * (-10) is not a java.sql.Types constant; it is the cursor code looked for in
   * executeQueryWithCursor.
   */
  private CallableStatement toSetter(ProcedureWrapper wrapper, CallableStatement cstmt)
    throws Exception
  {
    try
    {
      // Each helper takes position i+1 whether it binds a value, registers an OUT parameter or
      // matches no type name; an unmatched name leaves its position untouched.
      ParameterHelper[] helper = wrapper.getSetter();

      if (helper != null) {
        if (helper.length != 0) {
          for (int i = 0; i < helper.length; ++i)
          {
            if (helper[i].getType().equals("Int"))
            {
              cstmt.setInt(i + 1, Integer.parseInt(helper[i].getValue()));
            }
            else if (helper[i].getType().equals("Double"))
            {
              cstmt.setDouble(i + 1, Double.parseDouble(helper[i].getValue()));
            }
            else if (helper[i].getType().equals("String"))
            {
              // Unlike Executor.toSetter, the string is bound as given, without CharSetUtil
              // conversion.
              cstmt.setString(i + 1, helper[i].getValue());
            }
            else if (helper[i].getType().equals("CharacterStream"))
            {
              StringReader reader = new StringReader(helper[i].getValue());
              // The length given is the char count that the reader supplies.
              cstmt.setCharacterStream(i + 1, reader, helper[i].getValue().length());

            }
            else if (helper[i].getType().equals("Array"))
            {
              // Array and IndexTable parameters are rejected here, which ends the call before
              // anything executes.
              throw new Exception("Daemon Framework|ERROR>> In order to process Array in the procedure, be sure to implement DAO by inheriting AbstractOracleProcedureDAO(프로시저에서 Array를 처리하기 위해서는 사용하는 DAO를 반드시 AbstractOracleProcedureDAO를 상속받아 구현해야 합니다).");
            }
            else if (helper[i].getType().equals("IndexTable"))
            {
              throw new Exception("Daemon Framework|ERROR>> In order to process IndexTable in the procedure, be sure to implement DAO by inheriting AbstractOracleProcedureDAO(프로시저에서 IndexTable을 처리하기 위해서는  사용하는 DAO를 반드시 AbstractOracleProcedureDAO를 상속받아 구현해야 합니다).");
            }
            else if (helper[i].getType().equals("DataTypes.INTEGER"))
            {
              cstmt.registerOutParameter(i + 1, DataTypes.INTEGER);
            }
            else if (helper[i].getType().equals("DataTypes.DOUBLE"))
            {
              cstmt.registerOutParameter(i + 1, DataTypes.DOUBLE);
            }
            else if (helper[i].getType().equals("DataTypes.VARCHAR"))
            {
              cstmt.registerOutParameter(i + 1, DataTypes.VARCHAR);
            }
            else if (helper[i].getType().equals("DataTypes.CURSOR"))
            {
              cstmt.registerOutParameter(i + 1, DataTypes.CURSOR);
            }
          }
        }

        helper = null;
      }

      return cstmt;
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public void clearProcedureWrapper() {
    if(this.map != null) this.map.clear();
    this.map = null;
    this.map = new HashMap();
  }

  public void close() {
    this.closeCstmt();
    this.clearProcedureWrapper();
  }

  /**
   * Close errors are ignored so a failed close does not stop the next prepareCall.
   */
  private void closeCstmt() {
    if(this.cstmt != null)
      try { this.cstmt.close(); } catch(SQLException e) {} catch(Exception e) {}
  }
  
  /**
   * Used for non-cursor OUT values, so a NULL result shows up as "" in the returned map.
   */
  private String nvl(String param) {
    return (param != null) ? param : "";
  }

  private void toLogger(ProcedureWrapper pw) throws Exception {
    if(this.IS_SQL_LOG) {
      logger.info("▒▒▒▒▒▒▒▒ PROCEDURE ▒▒▒▒▒▒▒▒");
      logger.info(pw.debug());
    }
  }

  /**
   * Copies the keys in the map's iteration order; a null map gives null and an empty map gives a
   * zero-length array.
   */
  public static String[] getMapKeys(Map map)
  {
    if(map == null) return null;

    String[] ret = new String[map.size()];

    int inc = 0;

    Iterator i = map.keySet().iterator();
    while(i.hasNext()) {
      ret[inc++] = (String)i.next();
    }

    return ret;
  }

  /**
   * Returns false when either argument is null; otherwise it returns true if searchStr occurs
   * anywhere in str, and an empty searchStr always matches.
   */
  public static boolean contains(String str, String searchStr)
  {
    if((str != null) && (searchStr != null)) {
      if(str.indexOf(searchStr) >= 0) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns the Connection this executor runs its calls on.
   */
  public Connection getConnection()
  {
    return this.conn;
  }
}
