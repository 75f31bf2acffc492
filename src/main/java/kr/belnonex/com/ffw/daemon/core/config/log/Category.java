/*
 * Holds a name that defaults to empty, plus one Priority and one AppenderRef that stay null until
 * added.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

public class Category {
	private String name = "";
	private Priority priority = null;
	private AppenderRef appenderRef = null;

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	/**
	 * Each add call overwrites the single stored value, and earlier ones are dropped.
	 */
	public void addPriority(Priority priority) {
		this.priority = priority;
	}
	public Priority getPriority() {
		return priority;
	}
	public void addAppenderRef(AppenderRef appenderRef) {
		this.appenderRef = appenderRef;
	}
	public AppenderRef getAppenderRef() {
		return appenderRef;
	}
}
