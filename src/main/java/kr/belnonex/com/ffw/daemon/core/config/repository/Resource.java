package kr.belnonex.com.ffw.daemon.core.config.repository;

/**
 * One resource-repository entry: its type (property, sql or telegram) and its file.
 */
public class Resource {
	private String type = "";
	private String src = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
