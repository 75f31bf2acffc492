/*
 * Four overloads close a JDBC connection, a TranactedConnection, an Executor or a
 * ProcedureExecutor. For a TranactedConnection, close() first commits or rolls back, so a failed
 * commit is also swallowed here and only logged.
 */
package kr.belnonex.com.ffw.model;

import java.sql.Connection;

import kr.belnonex.com.ffw.model.executor.Executor;
import kr.belnonex.com.ffw.model.executor.ProcedureExecutor;

import org.apache.log4j.Logger;

/**
 * Quiet, null-safe closing for finally blocks; a failure is only logged.
 */
public class Closer {
	private static Logger logger = Logger.getLogger(Closer.class);

	public static void close(Connection conn) {
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	public static void close(TranactedConnection tconn) {
		try {
			if (tconn != null) tconn.close();
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	public static void close(Executor exec) {
		try {
			if (exec != null) exec.close();
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	public static void close(ProcedureExecutor pexec) {
		try {
			if (pexec != null) pexec.close();
		} catch (Exception e) {
			logger.error("", e);
		}
	}
}
