/*
 * Holds a container's accept, connect and read timeouts as raw text, as the node's other values
 * are held. Each getter passes its value through ThreadPool.trim, so callers must turn the text
 * into a number themselves.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

/**
 * Timeouts in milliseconds, kept as strings like the other node values.
 */
public class TcpConfiguration {
	private String acceptTimeout = "";
	private String connectTimeout = "";
	private String readTimeout = "";

	public String getAcceptTimeout() {
		// The trim happens on each read, not when the value is set.
		return ThreadPool.trim(acceptTimeout);
	}

	public void setAcceptTimeout(String acceptTimeout) {
		this.acceptTimeout = acceptTimeout;
	}

	public String getConnectTimeout() {
		return ThreadPool.trim(connectTimeout);
	}

	public void setConnectTimeout(String connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getReadTimeout() {
		return ThreadPool.trim(readTimeout);
	}

	public void setReadTimeout(String readTimeout) {
		this.readTimeout = readTimeout;
	}
}
