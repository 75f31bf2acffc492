/*
 * Stores database connection-pool settings, all as strings that start empty. Each setter stores
 * its argument unchanged, including null or surrounding spaces. Each getter passes the stored
 * value through the static trim helper, so callers always get a non-null string with no leading or
 * trailing whitespace. Numeric and boolean settings such as sizes, waits and auto-commit stay as
 * text here, and converting them is left to the caller.
 */
package kr.belnonex.com.ffw.daemon.core.config.model;

/**
 * Database Connection Pool Configuration class
 */
public class DBCP {
	/**
	 * With every field defaulting to "", a setting that was never set reads back as the empty
	 * string, the same as one set to null or to blanks.
	 */
	private String defaultAutoCommit = "";
	private String defaultTransactionIsolation = "";
	private String driverClass = "";
	private String initialSize = "";
	private String logAbandoned = "";
	private String maxActive = "";
	private String maxIdle = "";
	private String maxWait = "";
	private String minIdle = "";
	private String url = "";
	private String user = "";
	private String password = "";
	private String removeAbandoned = "";
	private String removeAbandonedTimeout = "";
	private String validationQuery = "";

	public DBCP() {
	}

	public String getDriverClass() {
		return trim(driverClass);
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getMaxActive() {
		return trim(maxActive);
	}

	public void setMaxActive(String maxActive) {
		this.maxActive = maxActive;
	}

	public String getMaxIdle() {
		return trim(maxIdle);
	}

	public void setMaxIdle(String maxIdle) {
		this.maxIdle = maxIdle;
	}

	public String getMaxWait() {
		return trim(maxWait);
	}

	public void setMaxWait(String maxWait) {
		this.maxWait = maxWait;
	}

	public String getPassword() {
		return trim(password);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return trim(url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return trim(user);
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDefaultAutoCommit() {
		return trim(defaultAutoCommit);
	}

	public void setDefaultAutoCommit(String defaultAutoCommit) {
		this.defaultAutoCommit = defaultAutoCommit;
	}

	public String getDefaultTransactionIsolation() {
		return trim(defaultTransactionIsolation);
	}

	public void setDefaultTransactionIsolation(String defaultTransactionIsolation) {
		this.defaultTransactionIsolation = defaultTransactionIsolation;
	}

	public String getInitialSize() {
		return trim(initialSize);
	}

	public void setInitialSize(String initialSize) {
		this.initialSize = initialSize;
	}

	public String getLogAbandoned() {
		return trim(logAbandoned);
	}

	public void setLogAbandoned(String logAbandoned) {
		this.logAbandoned = logAbandoned;
	}

	public String getMinIdle() {
		return trim(minIdle);
	}

	public void setMinIdle(String minIdle) {
		this.minIdle = minIdle;
	}

	public String getRemoveAbandoned() {
		return trim(removeAbandoned);
	}

	public void setRemoveAbandoned(String removeAbandoned) {
		this.removeAbandoned = removeAbandoned;
	}

	public String getRemoveAbandonedTimeout() {
		return trim(removeAbandonedTimeout);
	}

	public void setRemoveAbandonedTimeout(String removeAbandonedTimeout) {
		this.removeAbandonedTimeout = removeAbandonedTimeout;
	}

	/**
	 * Only the ends of the query are trimmed, and whitespace inside the query text is kept as set.
	 */
	public String getValidationQuery() {
		return trim(validationQuery);
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	/**
	 * Maps null to the empty string and otherwise strips leading and trailing whitespace, so " 10
	 * " becomes "10" and "   " becomes "". It is public and static, so it can be called without an
	 * instance.
	 */
	public static String trim(String param) {
		return (param != null) ? param.trim() : "";
	}
}
