/*
 * Holds one log level's value as text.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

public class Level {
	private String value = "";

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
