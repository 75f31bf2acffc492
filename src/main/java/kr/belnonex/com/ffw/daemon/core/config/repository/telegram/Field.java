/*
 * One field of a telegram message form: its name and its length as text, both null until set.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.telegram;

public class Field {
	private String name = null;
	private String length = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
