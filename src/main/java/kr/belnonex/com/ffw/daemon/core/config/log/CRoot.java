/*
 * Holds one Level and one AppenderRef with no name of its own; both stay null until set.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

public class CRoot {
	private Level level = null;
	private AppenderRef appenderRef = null;

	public AppenderRef getAppenderRef() {
		return appenderRef;
	}

	/**
	 * Overwrites any earlier reference, so only the last one passed is kept.
	 */
	public void addAppenderRef(AppenderRef appenderRef) {
		this.appenderRef = appenderRef;
	}

	public void addLevel(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}
}
