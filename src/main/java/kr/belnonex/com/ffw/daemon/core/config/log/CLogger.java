/*
 * Holds a name, one Level and one AppenderRef, all null until they are set.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

public class CLogger {
	private String name = null;
	private Level level = null;
	private AppenderRef appenderRef = null;

	public AppenderRef getAppenderRef() {
		return appenderRef;
	}

	/**
	 * Despite the add prefix, each call replaces the stored reference, so only the last one passed
	 * is kept.
	 */
	public void addAppenderRef(AppenderRef appenderRef) {
		this.appenderRef = appenderRef;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addLevel(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}
}
