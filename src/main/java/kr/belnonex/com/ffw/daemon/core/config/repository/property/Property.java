/*
 * One name and value pair of a property resource; unlike the node types, both start null and are
 * returned untrimmed.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.property;

public class Property {
	private String name = null;
	private String value = null;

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
