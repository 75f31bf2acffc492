/*
 * Checked exception that wraps the cause of a failed client socket exchange.
 */
package kr.belnonex.com.ffw.daemon.net.client;

public class ConnectException extends Exception {

	private static final long serialVersionUID = -2213565699652149429L;

	public ConnectException(Exception t) {
		super(t);
	}

}
