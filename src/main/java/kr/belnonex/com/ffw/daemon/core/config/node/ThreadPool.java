/*
 * Holds thread-pool sizing values init, max, min and idle as strings that start empty. Getters
 * return them trimmed, with null read back as the empty string, and no numeric parsing or range
 * check happens here.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class ThreadPool {
	private String init = "";
	private String max = "";
	private String min = "";
	private String idle = "";

	public String getInit() {
		return trim(init);
	}

	public void setInit(String init) {
		this.init = init;
	}

	public String getMax() {
		return trim(max);
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return trim(min);
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getIdle() {
		return trim(idle);
	}

	public void setIdle(String idle) {
		this.idle = idle;
	}

	public static String trim(String param) {
		return (param != null) ? param.trim() : "";
	}
}
