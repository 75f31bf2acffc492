package kr.belnonex.com.ffw.daemon.core.config.log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Root class of logger information
 */
public class Log {

	private Map appenders = new HashMap();
	private Map loggers = new HashMap();
	/**
	 * Starts with an empty CRoot so getRoot returns non-null before any addRoot call.
	 */
	private CRoot root = new CRoot();
	private Map categories = new HashMap();

	public Log() {
	}

	/**
	 * Method for add Appender
	 * 
	 * @param appender
	 */
	public void addAppender(Appender appender) {
		// Keyed by appender name; a duplicate name replaces the earlier appender.
		appenders.put(appender.getName(), appender);
	}

	/**
	 * Method for get Appender Map.
	 * 
	 * @return Map of Appender
	 */
	public Map getAppenders() {
		return appenders;
	}

	/**
	 * Method for add Logger
	 * 
	 * @param logger
	 */
	public void addLogger(CLogger logger) {
		// Keyed by logger name; a later logger with the same name replaces the earlier one.
		loggers.put(logger.getName(), logger);
	}

	/**
	 * Method for get Logger Map
	 * 
	 * @return Map of CLogger
	 */
	public Map getLoggers() {
		// Returns the live map; changes made by callers are seen by this object.
		return loggers;
	}

	/**
	 * Method for add Root
	 * 
	 * @param root
	 */
	public void addRoot(CRoot root) {
		this.root = root;
	}

	/**
	 * Method for get Root
	 * 
	 * @return CRoot object
	 */
	public CRoot getRoot() {
		return root;
	}

	/**
	 * Function for get Logger name
	 * 
	 * @return name of Logger's String array
	 */
	public String[] getLoggerNames() {
		return getMapKeys(loggers);
	}

	/**
	 * Function for get Appender names
	 * 
	 * @return Appender name's String array
	 */
	public String[] getAppenderNames() {
		return getMapKeys(appenders);
	}

	/**
	 * Function for get Appender object
	 * which is searched by name
	 * 
	 * @return Appender whose name equals appenderName
	 */
	public Appender getAppenderByName(String appenderName) {
		return (Appender) appenders.get(appenderName);
	}

	/**
	 * Function for get CLogger object which
	 * is searched by name
	 * 
	 * @return Logger whose name equals loggerName
	 */
	public CLogger getLoggerByName(String loggerName) {
		return (CLogger) loggers.get(loggerName);
	}

	/**
	 * Order follows HashMap iteration, not insertion order; an empty map gives a zero-length
	 * array. Each key is cast to String.
	 */
	private String[] getMapKeys(Map map) {
		if (map == null) {
			return null;
		}
		String[] ret = new String[map.size()];
		int inc = 0;
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			ret[inc++] = (String) i.next();
		}
		return ret;
	}

	public void addCategory(Category category) {
		if (categories == null) {
			categories = new HashMap();
		}
		categories.put(category.getName(), category);
	}

	/**
	 * Function for get Category names
	 * 
	 * @return Category name's String array
	 */
	public String[] getCategoryNames() {
		return getMapKeys(categories);
	}

	/**
	 * Function for get Category object
	 * which is searched by name
	 * 
	 * @return Category whose name equals categoryName
	 */
	public Category getCategoryByName(String categoryName) {
		return (Category) categories.get(categoryName);
	}
}
