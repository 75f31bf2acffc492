/*
 * Builds one Apache DBCP BasicDataSource for each database named in the daemon model configuration
 * when the class loads, and keeps them in a static map keyed by name. The getters and closePool
 * look the name up and delegate to that pool. All of them throw instead once any step of the
 * static setup has failed, because the error flag is set then and never cleared. makeDataSource
 * copies each DBCP setting from the configuration onto a new data source before storing it.
 */
package kr.belnonex.com.ffw.model;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.model.DBCP;
import kr.belnonex.com.ffw.daemon.core.config.model.DataBase;
import kr.belnonex.com.ffw.daemon.core.config.model.Model;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class ConnectionWrapper {
	private static Logger logger = Logger.getLogger(ConnectionWrapper.class);
	/**
	 * Raw map from database name to BasicDataSource, filled by the static block and by
	 * makeDataSource.
	 */
	private static Map databaseMap = new HashMap();
	/**
	 * Set when loading the model or building any data source throws; data sources built before the
	 * failure stay in the map but can no longer be reached through the getters.
	 */
	private static boolean error = false;
	
	/**
	 * These values equal the java.sql.Connection isolation levels, so they go straight to
	 * setDefaultTransactionIsolation.
	 */
	static final int TRANSACTION_NONE = 0;
	static final int TRANSACTION_READ_UNCOMMITTED = 1;
	static final int TRANSACTION_READ_COMMITTED = 2;
	static final int TRANSACTION_REPEATABLE_READ = 4;
	static final int TRANSACTION_SERIALIZABLE = 8;
	
	private static Model model = null;
	
	static {
		try {
			model = DaemonConfigLocator.getInstance().getDaemonConfig().getModel();
			
			// getMapKeys gives null when there is no databases map, so reading its length throws
			// and the catch sets error.
			String[] dbnames = getMapKeys(model.getDataBases());
			for(int i = 0; i < dbnames.length; i ++) {
				makeDataSource(dbnames[i]);
			}
		} catch (Exception e) {
			error = true;
			logger.error("", e);
		}
	}
	
	/**
	 * Only configured values override the BasicDataSource defaults: auto-commit applies for "true"
	 * or "false", other flags only for "true", and numbers only when present and non-zero. Calling
	 * it again for the same name replaces the stored entry.
	 */
	public static void makeDataSource(String name) throws Exception {
		BasicDataSource bds = new BasicDataSource();
		DataBase db = null;
		DBCP dbcp = null;
		String temp = "";
		int temp2 = 0;
		
		db = model.getDataBase(name);
		dbcp = db.getDbcp();
		// This value is not passed through nvl, so a null here throws, and during class loading
		// that sets error.
		temp = dbcp.getDefaultAutoCommit();
		if(temp.equals("true")) {
			bds.setDefaultAutoCommit(true);
		} else if(temp.equals("false")) {
			bds.setDefaultAutoCommit(false);
		}
		
		temp = "";
		// The name must match one of the five level names exactly; any other name keeps the data
		// source's default isolation.
		temp = nvl(dbcp.getDefaultTransactionIsolation());
		if (!temp.equals("")) {
			if (temp.equals("TRANSACTION_NONE")) {
				bds.setDefaultTransactionIsolation(TRANSACTION_NONE);
			} else if (temp.equals("TRANSACTION_READ_COMMITTED")) {
				bds.setDefaultTransactionIsolation(TRANSACTION_READ_COMMITTED);
			} else if (temp.equals("TRANSACTION_READ_UNCOMMITTED")) {
				bds.setDefaultTransactionIsolation(TRANSACTION_READ_UNCOMMITTED);
			} else if (temp.equals("TRANSACTION_REPEATABLE_READ")) {
				bds.setDefaultTransactionIsolation(TRANSACTION_REPEATABLE_READ);
			} else if (temp.equals("TRANSACTION_SERIALIZABLE")) {
				bds.setDefaultTransactionIsolation(TRANSACTION_SERIALIZABLE);
			}
		}
		
		temp = "";
		temp = nvl(dbcp.getDriverClass());
		// Driver, URL and user are always set, to "" when missing, unlike the optional settings
		// around them.
		bds.setDriverClassName(temp);
		
		// toInt turns a missing or empty number into 0, and 0 keeps BasicDataSource's default; "5"
		// sets 5 and "" leaves the default, while non-numeric text throws NumberFormatException.
		temp2 = toInt(dbcp.getInitialSize());
		if(temp2 != 0)
			bds.setInitialSize(temp2);
		
		temp = "";
		temp = nvl(dbcp.getLogAbandoned());
		if(temp.equals("true")) {
			bds.setLogAbandoned(true);
		}
		
		temp2 = 0;
		temp2 = toInt(dbcp.getMaxActive());
		if(temp2 != 0)
			bds.setMaxActive(temp2);
		
		temp2 = 0;
		temp2 = toInt(dbcp.getMaxIdle());
		if(temp2 != 0)
			bds.setMaxIdle(temp2);
		
		temp2 = 0;
		temp2 = toInt(dbcp.getMaxWait());
		if(temp2 != 0)
			bds.setMaxWait(temp2);
		
		temp2 = 0;
		temp2 = toInt(dbcp.getMinIdle());
		if(temp2 != 0)
			bds.setMinIdle(temp2);
		
		temp = "";
		temp = nvl(dbcp.getPassword());
		// nvl turns a missing password into "", and an empty password is not set at all.
		if(temp != null && !temp.equals(""))
			bds.setPassword(temp);
		
		temp = "";
		temp = nvl(dbcp.getRemoveAbandoned());
		if(temp.equals("true")) {
			bds.setRemoveAbandoned(true);
		}
		
		temp2 = 0;
		temp2 = toInt(dbcp.getRemoveAbandonedTimeout());
		if(temp2 != 0)
			bds.setRemoveAbandonedTimeout(temp2);
		
		temp = "";
		temp = nvl(dbcp.getUrl());
		bds.setUrl(temp);
		
		temp = "";
		temp = nvl(dbcp.getUser());
		bds.setUsername(temp);
		
		temp = "";
		temp = nvl(dbcp.getValidationQuery());
		if(!temp.equals(""))
			bds.setValidationQuery(temp);
		
		databaseMap.put(name, bds);
	}
	
	public static Connection getConnection(String name) throws Exception {
		// An unknown name gives null from the map, so the call on it throws a
		// NullPointerException.
		if(!error)
			return ((BasicDataSource)databaseMap.get(name)).getConnection();
		else
			throw new Exception("daemon connection pool was not properly initialized.\nPlease make sure your daemon-config.xml.");
	}
	
	public static String getNumActive(String name) throws Exception {
		if(!error)
			return Integer.toString(((BasicDataSource)databaseMap.get(name)).getNumActive());
		else
			throw new Exception("daemon connection pool was not properly initialized.\nPlease make sure your daemon-config.xml.");
	}
	
	public static String getNumIdle(String name) throws Exception {
		if(!error)
			return Integer.toString(((BasicDataSource)databaseMap.get(name)).getNumIdle());
		else
			throw new Exception("daemon connection pool was not properly initialized.\nPlease make sure your daemon-config.xml.");
	}
	
	public static String getMaxActive(String name) throws Exception {
		if(!error)
			return Integer.toString(((BasicDataSource)databaseMap.get(name)).getMaxActive());
		else
			throw new Exception("daemon connection pool was not properly initialized.\nPlease make sure your daemon-config.xml.");
	}
	
	/**
	 * The entry stays in the map after the pool is closed.
	 */
	public static void closePool(String name) throws Exception {
		if(!error)
			((BasicDataSource)databaseMap.get(name)).close();
		else
			throw new Exception("daemon connection pool was not properly initialized.\nPlease make sure your daemon-config.xml. ");
	}
	
// ========================================================================================================
// internal methods
	private static String nvl(String value) {
		return value != null ? value : "";
	}
	private static int toInt(String value) {
		// DBCP's getters give "" for a number that is not configured.
		return (value != null && value.length() > 0) ? Integer.parseInt(value) : 0;
	}
	/**
	 * Keys come in HashMap iteration order, so the data sources are built in no fixed order.
	 */
	private static String[] getMapKeys(Map map) {
		if(map == null)
			return null;
		
		String[] ret = new String[map.size()];
		int inc = 0;
		Iterator i = map.keySet().iterator();
		while(i.hasNext()) {
			ret[inc++] = (String)i.next();
		}
		return ret;
	}
}
