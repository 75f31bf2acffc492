/*
 * Finds a SQL statement by resource key and query name in the repository of the global daemon
 * configuration. A missing resource or query raises an exception with a message, so callers get
 * either a non-null string or an exception.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.sql;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.DaemonConfig;

public class SqlUtil {

	public SqlUtil(){}
	
	public static String findQuery(String key, String name) throws Exception{
		DaemonConfig daemonConfig = DaemonConfigLocator.getInstance().getDaemonConfig();
		SqlResource sqlResource = daemonConfig.getResourceRepository().getSqlResource(key);
		if(sqlResource == null){
			throw new Exception("Can not find the SqlRepository object.\nPlease check then name you want to use respository key. ");
		}
		String query = sqlResource.getQuery(name);
		if(query ==null){
			throw new Exception("Can not find the query sentence in SqlRepository.\nPlease check then name you want to use query name. ");
		}
		return query;
	}
	
}
