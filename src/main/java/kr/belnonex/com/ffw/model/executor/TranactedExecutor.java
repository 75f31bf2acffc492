/*
 * Runs SQL through the parent Executor on the connection a TranactedConnection supplies. When an
 * update fails it marks that transaction rollback-only and rethrows the same exception; queries
 * are inherited unchanged and don't mark rollback.
 */
package kr.belnonex.com.ffw.model.executor;

import kr.belnonex.com.ffw.model.TranactedConnection;

public class TranactedExecutor extends Executor {
  private TranactedConnection con = null;

  public TranactedExecutor(TranactedConnection con) throws Exception {
    super(con.getInstance());

    this.con = con;
  }

  @Override
  public int executeUpdate(int index) throws Exception {
    try {
      // This call goes to the overriding two-argument method below, which marks rollback before
      // this catch marks it again.
      return executeUpdate(index, false);
    } catch(Exception e) {
      this.con.setRollbackOnly();

      throw e;
    }
  }

  @Override
  public int executeUpdate(int index, boolean dynamic) throws Exception {
    try {
      return super.executeUpdate(index, dynamic);
    } catch(Exception e) {
      this.con.setRollbackOnly();

      throw e;
    }
  }
}
