/*
 * One name and value pair of a node's engine attributes; both getters pass the stored text through
 * ThreadPool.trim, and the setters store it raw.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class Attribute {
	private String name = "";
	private String value = "";

	public String getName() {
		return ThreadPool.trim(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return ThreadPool.trim(value);
	}

	public void setValue(String value) {
		this.value = value;
	}
}
