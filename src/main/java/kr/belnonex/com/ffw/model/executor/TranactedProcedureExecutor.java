/*
 * Calls procedures through ProcedureExecutor on the connection a TranactedConnection supplies.
 * When executeUpdate or executeQuery fails it marks that transaction rollback-only and rethrows;
 * executeQueryWithCursor and the OUT getters are inherited without this marking.
 */
package kr.belnonex.com.ffw.model.executor;

import java.sql.ResultSet;

import kr.belnonex.com.ffw.model.TranactedConnection;

public class TranactedProcedureExecutor extends ProcedureExecutor {
  private TranactedConnection con = null;

  public TranactedProcedureExecutor(TranactedConnection con) throws Exception
  {
    // getInstance gives the Connection the parent calls procedures on; con is kept so failures can
    // mark rollback.
    super(con.getInstance());

    this.con = con;
  }

  @Override
  public int executeUpdate(int index) throws Exception {
    try
    {
      return super.executeUpdate(index);
    } catch(Exception e) {
      this.con.setRollbackOnly();

      throw e;
    }
  }

  @Override
  public ResultSet executeQuery(int index) throws Exception {
    try
    {
      return super.executeQuery(index);
    } catch(Exception e) {
      this.con.setRollbackOnly();

      throw e;
    }
  }
}
