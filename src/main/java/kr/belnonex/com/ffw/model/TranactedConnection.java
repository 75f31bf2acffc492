package kr.belnonex.com.ffw.model;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection with auto-commit off for one transaction. close() commits, or rolls back when
 * setRollbackOnly() was called, and then closes the connection.
 */
public class TranactedConnection {
	private Connection conn = null;
	private boolean rollbackOnly = false;

	public TranactedConnection(String target) throws Exception {
		this(ConnectionWrapper.getConnection(target));
	}

	public TranactedConnection(Connection conn) throws SQLException {
		this.conn = conn;
		this.conn.setAutoCommit(false);
	}

	public Connection getInstance() {
		return conn;
	}

	public void setRollbackOnly() {
		rollbackOnly = true;
	}

	public void close() throws SQLException {
		try {
			if (rollbackOnly) {
				conn.rollback();
			} else {
				conn.commit();
			}
		} finally {
			conn.close();
		}
	}
}
