/*
 * One name and value pair of a log setting; both start empty, and Appender keys params by the
 * name.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

public class Param {
	private String name = "";
	private String value = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
