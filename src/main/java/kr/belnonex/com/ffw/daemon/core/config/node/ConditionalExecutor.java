/*
 * Holds three strings, a type, a first execution time and an execution period, stored as given and
 * null until set; no parsing or validation happens here.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class ConditionalExecutor {
	private String type = null;
	private String firstExecuteTime = null;
	private String executePeriod = null;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getFirstExecuteTime() {
		return firstExecuteTime;
	}
	public void setFirstExecuteTime(String firstExecuteTime) {
		this.firstExecuteTime = firstExecuteTime;
	}

	public String getExecutePeriod() {
		return executePeriod;
	}
	public void setExecutePeriod(String executePeriod) {
		this.executePeriod = executePeriod;
	}

}
