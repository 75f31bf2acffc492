package kr.belnonex.com.ffw.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.config.repository.property.PropertyUtil;
import kr.belnonex.com.ffw.daemon.core.config.repository.sql.SqlUtil;
import kr.belnonex.com.ffw.model.executor.Executor;
import kr.belnonex.com.ffw.model.executor.ProcedureExecutor;
import kr.belnonex.com.ffw.model.executor.TranactedExecutor;
import kr.belnonex.com.ffw.model.executor.TranactedProcedureExecutor;
import kr.belnonex.com.ffw.model.handler.BeanHandler;
import kr.belnonex.com.ffw.model.handler.BeanListHandler;
import kr.belnonex.com.ffw.model.handler.ListListHandler;
import kr.belnonex.com.ffw.model.handler.MapHandler;
import kr.belnonex.com.ffw.model.handler.MapListHandler;

/** 
 * DB 작업을 수행하는 DAO 기본 클래스.
 * <p>
 * executeUpdate(), executeUpdateProcedure()는 begin()으로 트랜잭션을 시작한 경우에만 수행된다.
 * 트랜잭션이 아닌 경우 조회 메서드는 수행 후 커넥션을 닫는다.
 * 트랜잭션인 경우 end(), commit() 또는 release()로 자원을 해제한다.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public abstract class GenericDAO {

	/**
	 * Transaction 오브젝트로서, Default false이다.
	 * begin() 사용시 true로 변경된다.
	 */
	private boolean TRANSACTION = false;
	
	/**
	 * Transacted Connection Object
	 */
	private TranactedConnection tconn = null;
	
	/**
	 * Connection 오브젝트로서, query가 수행되면 하나의
	 * 쿼리에 대한 DB Connection을 가진다.
	 */
	private Connection conn = null;

	/**
	 * Connection Pool에서 사용할 Target을 지정한다.
	 */
	private String target = null;
	
	/**
	 * GenericDAO 오브젝트에서 사용되는  Executor
	 */
	private Executor exec = null;
	
	/**
	 * GenericDAO 오브젝트에서 사용되는 Procedure Executor
	 */
	private ProcedureExecutor pexec = null;
	
	/**
	 * Query 횟수를 카운트 한다.
	 */
	private int count = 0;
	
	/**
	 * GenericDAO에서 쿼리 수행시 Exception이 발생할 경우
	 * true로 처리해준다.
	 */
	public boolean IS_ERR = false;	
	
	/**
	 * Stored Procedure Executor 오브젝트를 세팅한다.
	 * 
	 * @param pexec
	 */
	public void setProcedureExecutor(ProcedureExecutor pexec) {
		this.pexec = pexec;
	}
	
	/**
	 * Stored Procedure Executor 오브젝트를 반환한다.
	 * 
	 * @return
	 */
	public ProcedureExecutor getProcedureExecutor() {
		return this.pexec;
	}
	
	/**
	 * Connection Target명을 반환한다.
	 * 
	 * @return
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * 커넥션을 얻을 target을 설정한다.
	 *  
	 * @param target
	 */
	public void connect(String target) {
		// Only stores the target. Each non-transacted query later takes its own connection from
		// it.
		this.target = target;
	}
	
	/**
	 * 아무 작업도 하지 않는다.
	 */
	public void connect() {
	}
	/**
	 * Transacted 커넥션을 설정한다.
	 *
	 */
	public void begin() {
		// Only sets the flag. The transacted connection is opened by the first execute call that
		// follows.
		TRANSACTION = true;
	}
	
	/**
	 * Transacted 커넥션을 commit한다.
	 */
	public void commit() {
		// commit() and release() are identical: both just run end(). A rollback has to be marked
		// by rollback() or error() before calling either.
		end();
	}
	
	/**
	 * Transacted 커넥션을 Rollback한다.
	 */
	public void rollback() {
		// Only marks tconn rollback-only. The connection stays open until end() closes it. Calling
		// this before any statement runs does nothing, because tconn is still null.
		if (TRANSACTION&&tconn != null) {
			tconn.setRollbackOnly();
		}
	}
	
	/**
	 * Transacte된 커넥션을 반환한다.
	 */
	public void release() {
		end();
	}
	
	/**
	 * Transaction을 종료한다.
	 *
	 */
	public void end() {
		if (exec != null)
			exec.close();
		
		if (pexec != null) 
			pexec.close();

		// Inside a transaction only tconn is closed. Otherwise the plain conn left by the last
		// query is closed.
		if (TRANSACTION) {
			Closer.close(tconn);
		} else {
			Closer.close(conn);
		}
		
		// Resetting both lets the next begin() start clean, so its first statement opens a new
		// tconn instead of reusing the closed one.
		TRANSACTION = false;
		count = 0;
	}
	
	/**
	 * Executer를 사용했을 때 사용된 쿼리 수를 반환한다.
	 * 
	 * @return
	 */
	public int getCount() {
		return this.count;
	}
	
	/**
	 * Executer를 사용했을 때 사용된 쿼리 수를 세팅한다.
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * 주어진 쿼리를 준비된 SqlWrapper를 이용하여 수행한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public int executeUpdate(SqlWrapper sql, boolean dynamic) throws Exception { 
		
		int ret = -1;
		TranactedExecutor texec = null;
		
		if (TRANSACTION) {
		} else {
			// Updates run only inside begin(). The check comes before count is touched, so failing
			// here opens no connection.
			throw new Exception("Transaction does not start on update work(업데이트 작업시 트랜잭션이 시작되지 않았습니다).\n" +
					"begin() sentence should be registered(begin() 문장이 반드시 등록 되어 있어야 합니다).");
		}
		
		try {
			// count++ compares the old value, so only the first statement after begin() or end()
			// opens tconn. Example: count 0 opens a connection and becomes 1; the next call sees 1
			// and reuses that tconn.
			if (count++ <= 0) {
				// 쿼리 수행횟수가 0일 경우만 커넥션 생성
				tconn = (target != null) ? new TranactedConnection(target) : new TranactedConnection(conn);
			}
			
			texec = new TranactedExecutor(tconn);
			
			texec.addSqlWrapper(sql);	

			// Index 1 is the single SqlWrapper added just above.
			ret = texec.executeUpdate(1, dynamic);
						
		} catch (SQLException e) {
			// error() marks the transaction rollback-only before the exception propagates, so a
			// later end() cannot keep partial work unmarked.
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally { 
			// Only the per-statement executor is closed. tconn stays open for further statements
			// until end().
			Closer.close(texec);
		}		
		
		return ret;
	}

	/**
	 * 주어진 쿼리를 준비된 SqlWrapper를 이용하여 수행한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public int executeUpdate(SqlWrapper sql) throws Exception { 
		return executeUpdate(sql, false);
	}
	
	
	/**
	 * 주어진 ProcedureWrapper를 수행한다.
	 * 
	 * @param pw
	 * @return
	 * @throws Exception
	 */
	public ProcedureResultSet executeUpdateProcedure(ProcedureWrapper pw) throws Exception { 		

		ProcedureResultSet prs = null;
		
		TranactedProcedureExecutor tpexec = null;
		
		if (TRANSACTION) {
		} else {
			throw new Exception("Transaction does not start on update work(업데이트 작업시 트랜잭션이 시작되지 않았습니다).\n" +
					"begin() sentence should be registered(begin() 문장이 반드시 등록 되어 있어야 합니다).");
		}

		try {
			if (count++ <= 0) {
				// 쿼리 수행횟수가 0일 경우만 커넥션 생성
				tconn = (target != null) ? new TranactedConnection(target) : new TranactedConnection(conn);
			}

			tpexec = new TranactedProcedureExecutor(tconn);		

			tpexec.addProcedureWrapper(pw);

			prs = new ProcedureResultSet();
			// Runs the procedure and then reads its registered output parameters into prs.
			prs.executeUpdate(tpexec, 1);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally { 
			Closer.close(tpexec);
		}		

		return prs;
	}
	
	/**
	 * 주어진 ProcedureWrapper를 수행한다.
	 * 
	 * @param pw
	 * @return
	 * @throws Exception
	 */
	public ProcedureResultSet executeQueryProcedure(ProcedureWrapper pw) throws Exception { 
				
		ProcedureResultSet prs = null;
		
		try {			
			
			// Replaces the pexec field, so end() closes the executor of the most recent procedure
			// call.
			pexec = getProcedureExecutor(pw);		
			
			prs = new ProcedureResultSet();
			prs.executeQuery(pexec, 1);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(pexec);			
			// Outside a transaction the connection is closed after every call, so each query takes
			// a fresh one from the target. Inside a transaction it stays open for reuse.
			if (!TRANSACTION) Closer.close(conn);
		}		

		return prs;
	}
	
	/**
	 * 주어진 ProcedureWrapper를 수행한다.
	 * 
	 * @param pw
	 * @return
	 * @throws Exception
	 */
	public ProcedureResultSet executeQueryProcedureWithCursor(ProcedureWrapper pw) throws Exception { 
				
		ProcedureResultSet prs = null;
		
		try {			

			pexec = getProcedureExecutor(pw);		

			prs = new ProcedureResultSet();
			prs.executeQueryWithCursor(pexec, 1);


		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(pexec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return prs;
	}

	
	/**
	 * 주어진 ProcedureWrapper를 수행한다.
	 * 
	 * @param proc
	 * @return
	 * @throws Exception
	 */
	public ProcedureResultSet executeQueryProcedureWithCursor(ProcedureWrapper proc, Class[] type) throws Exception { 
				
		ProcedureResultSet prs = null;
		
		try {			

			pexec = getProcedureExecutor(proc);		

			prs = new ProcedureResultSet();
			prs.executeQueryWithCursor(pexec, type);


		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(pexec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return prs;
	}

	/**
	 * 주어진 ProcedureWrapper를 수행한다.
	 * 
	 * @param proc
	 * @return
	 * @throws Exception
	 */
	public ProcedureResultSet executeQueryProcedureByList2List(ProcedureWrapper proc) throws Exception { 		

		ProcedureResultSet prs = null;
		
		try {			

			pexec = getProcedureExecutor(proc);		

			prs = new ProcedureResultSet();
			prs.executeQueryByList2List(pexec, 1);
	
		} catch (SQLException e) {
			error();			
			throw e;
		} catch (Exception e) {
			error();			
			throw e;
		} finally {
			Closer.close(pexec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return prs;
	}
	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List executeQueryByBeanList(SqlWrapper sql, Class type) throws Exception {		
		return executeQueryByBeanList(sql, type, false);
	}

	public List executeQueryByBeanList(SqlWrapper sql, Class type, boolean dynamic) throws Exception {		
		List list = null;

		try {

			// Replaces the exec field. The finally block closes it, but the transacted connection
			// behind it stays open.
			exec = getExecutor(sql);
			list = (List)exec.executeQuery(1, new BeanListHandler(type), dynamic);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(exec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return list;
	}
	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List executeQueryByArrayList(SqlWrapper sql) throws Exception { 
		// Row lists instead of row maps, always without the dynamic option.
		return executeQueryByListList(sql, false);
	}
	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List executeQueryByListList(SqlWrapper sql, boolean dynamic) throws Exception { 		
		List list = null;

		try {
			
			exec = getExecutor(sql); 
			list = (List)exec.executeQuery(1, new ListListHandler(), dynamic);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(exec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return list;
	}

	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public Object executeQueryByBean(SqlWrapper sql, Class type) throws Exception {		
		return executeQueryByBean(sql, type, false);
	}

	public Object executeQueryByBean(SqlWrapper sql, Class type, boolean dynamic) throws Exception {		
		Object obj = null;

		try {

			exec = getExecutor(sql); 
			obj = exec.executeQuery(1, new BeanHandler(type), dynamic);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(exec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return obj;
	}

	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public Map executeQueryByMap(SqlWrapper sql) throws Exception { 
		return executeQueryByMap(sql, false);
	}
	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public Map executeQueryByMap(SqlWrapper sql, boolean dynamic) throws Exception { 
		Map map = null;

		try {

			exec = getExecutor(sql);
			map = (Map)exec.executeQuery(1, new MapHandler(), dynamic);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(exec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return map;
	}
	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List executeQuery(SqlWrapper sql) throws Exception { 		
		return executeQuery(sql, false);
	}
	
	/**
	 * 주어진 쿼리를 수행한 결과를 반환한다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List executeQuery(SqlWrapper sql, boolean dynamic) throws Exception { 		
		List list = null;

		try {

			exec = getExecutor(sql);
			list = (List)exec.executeQuery(1, new MapListHandler(), dynamic);

		} catch (SQLException e) {
			error();
			throw e;
		} catch (Exception e) {
			error();
			throw e;
		} finally {
			Closer.close(exec);
			if (!TRANSACTION) Closer.close(conn);
		}		

		return list;
	}

	/**
	 * Transacted 커넥션을 반환한다.
	 * 
	 * @return
	 */
	public TranactedConnection getTransactedConnection() {
		return this.tconn;
	}
	
	/**
	 * Transacted Connection 오브젝트를 세팅한다.
	 * 
	 * @param tcon
	 */
	public void setTransactedConnection(TranactedConnection tcon) {
		this.tconn = tcon;
	}
	
	/**
	 * 커넥션을 반환한다.
	 * 
	 * @return
	 * @throws Exception
	 */
	public Connection getConnection() throws Exception {
		// Throws only when neither connect(target) nor setConnection() has been called. Without a
		// target, the connection given to setConnection() is returned.
		if (target == null&&conn == null) {
			throw new Exception("Can't not find the connection object.\n" + 
					"Please first use 'connect(target)' and 'getConnection()'.");
		} else if (target != null) {
			conn = ConnectionWrapper.getConnection(target);
		}
		return conn;
	}
	
	/**
	 * Generic DAO에서 Exception 발생시
	 * 처리하는 메서드
	 *
	 */
	public void error() {
		if (TRANSACTION) {
			if (tconn != null) {
				// Transaction 처리된 경우 Rollback
				tconn.setRollbackOnly();
			}
		}
		
		// Nothing in this class resets IS_ERR to false, not even end(). Once a query fails it
		// stays true for this DAO.
		IS_ERR = true;
	}

	/**
	 * 주어진 SqlWrapper를 등록한 Executor를 반환한다.
	 * 트랜잭션 중인 경우, 해당 트랜잭션동안 하나의 커넥션을 오픈하여 사용하는 Executor를 얻게 된다.
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public Executor getExecutor(SqlWrapper sql) throws Exception {
		if (TRANSACTION) {
			// Same first-call rule as executeUpdate. When both a target and a connection are set,
			// the target takes precedence.
			if (count++ <= 0) {
				// 쿼리 수행횟수가 0일 경우만 커넥션 생성
				if (target != null)
					tconn = new TranactedConnection(target);	
				else if (conn != null) {
					// Wraps the caller's connection, so a DAO given only setConnection() can still
					// run transactions.
					tconn = new TranactedConnection(conn);	
				} else {
					throw new Exception("If you want to use executeXXX method, " +
        					"you must connect database using connect(\"\"xxx\"\") or " +
        					"setConnection(Connection conn).");
				}
			}
			
			exec = new TranactedExecutor(tconn);
						
		} else {
			// With a target, every call gives back the connection conn held and replaces it with a
			// new one from the pool. Without one, the connection given to setConnection() is used.
			if (target != null) {
				Closer.close(conn);
				conn = ConnectionWrapper.getConnection(target);	
			}
			
			if (conn == null) {
				throw new Exception("If you want to use executeXXX method, " +
    					"you must connect database using connect(\"\"xxx\"\") or " +
    					"setConnection(Connection conn).");
			} else {
				exec = new Executor(conn);
			}
			
		}
		
		// The executor holds only this statement, which callers run as index 1.
		exec.addSqlWrapper(sql);
	
		return exec;
    }
	
	/**
	 * 주어진 ProcedureWrapper를 등록한 ProcedureExecutor를 반환한다.
	 * 트랜잭션 중인 경우, 해당 트랜잭션동안 하나의 커넥션을 오픈하여 사용하는 Executor를 얻게 된다.
	 * 
	 * @param pw
	 * @return
	 * @throws Exception
	 */
	public ProcedureExecutor getProcedureExecutor(ProcedureWrapper pw) throws Exception {
		if (TRANSACTION) {
			if (count++ <= 0) {
				// 쿼리 수행횟수가 0일 경우만 커넥션 생성
				if (target != null)
					tconn = new TranactedConnection(target);	
				else if (conn != null) {
					tconn = new TranactedConnection(conn);	
				} else {
					throw new Exception("If you want to use executeXXX method, " +
        					"you must connect database using connect(\"\"xxx\"\") or " +
        					"setConnection(Connection conn).");
				}
			}
			
			// Same lazy opening of tconn as getExecutor, so queries and procedures in one
			// transaction share a connection.
			pexec = new TranactedProcedureExecutor(tconn);
						
		} else {	
			if (target != null) {
				Closer.close(conn);
				conn = ConnectionWrapper.getConnection(target);	
			}
			
			if (conn == null) {
				throw new Exception("If you want to use executeXXX method, " +
    					"you must connect database using connect(\"\"xxx\"\") or " +
    					"setConnection(Connection conn).");
			} else {
				pexec = new ProcedureExecutor(conn);
			}
			
		}
		
		pexec.addProcedureWrapper(pw);
		
		return pexec;
	}
	
	/**
	 * 질의문 파일(xml)에서 key 값을 비교하여 설정된 
	 * 질의문을 불러온다.
	 * 
	 * @param fileName 질의문을 가지고 있는 파일
	 * @param key 찾길 원하는 키값
	 * @return String
	 * @throws Exception
	 */
	public String findQuery(String fileName, String key) throws Exception {
		return SqlUtil.findQuery(fileName, key);
    }

	
	/**
	 * 환경설정 파일(xml)에서 key 값을 비교하여 설정된 
	 * 프로퍼티를 불러온다.
	 * 
	 * @param fileName 설정 파일
	 * @param key 찾길 원하는 키값
	 * @return String
	 * @throws Exception
	 */
	public String findProperty(String fileName, String key) throws Exception {
		return PropertyUtil.findProperty(fileName, key);
    }
	
	/**
	 * 주어진 파라미터가 널일 경우 빈 문자열로 처리한다.
	 * 
	 * @param param
	 * @return
	 */
	public String nvl(String param) {
		// Turns null into the empty string. Any other value, including blanks, is returned
		// unchanged.
		return (param != null) ? param : "";
	}

	/**
	 * transaction 중인지 확인한다.
	 * 
	 * @return
	 */
	public boolean getTransaction() {
		return this.TRANSACTION;
	}

	/**
	 * connection 오브젝트를 세팅한다.
	 * 
	 * @param conn
	 */
	public void setConnection(Connection conn) {
		this.conn = conn;
	}
}
