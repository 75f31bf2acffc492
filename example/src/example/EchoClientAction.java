/*
 * Opens one client socket to the host and port in the SERVER_HOST and SERVER_PORT engine
 * attributes. Its justDoIt sends a "hello" line and logs the reply. The socket must be added with
 * addClientActionSocket before dispatch() is called.
 */
package example;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineAttribute;
import kr.belnonex.com.ffw.daemon.net.client.ClientAction;
import kr.belnonex.com.ffw.daemon.net.client.ClientActionSocket;
import kr.belnonex.com.ffw.daemon.net.filter.BasicStringFilter;

import org.apache.log4j.Logger;

/**
 * Sends one line to the server named by the SERVER_HOST and SERVER_PORT attributes and logs the
 * answer.
 */
public class EchoClientAction extends ClientAction {
	private static Logger logger = Logger.getLogger(EchoClientAction.class);

	public void execute() {
		EngineAttribute attributes = getContext().getEngineAttribute();
		try {
			addClientActionSocket(new ClientActionSocket(attributes.getAttribute("SERVER_HOST").getValue(),
					toInt(attributes.getAttribute("SERVER_PORT").getValue()), new BasicStringFilter()) {
				public void justDoIt() {
					try {
						send("hello\n");
						logger.info("answer: " + receive());
					} catch (Exception e) {
						// justDoIt declares no checked exceptions, so a send or receive failure
						// leaves it wrapped in a RuntimeException.
						throw new RuntimeException(e);
					}
				}
			});
			dispatch();
		} catch (Exception e) {
			// An exception from reading the attributes, building the socket or dispatch is only
			// logged, and execute then returns normally.
			logger.error("", e);
		}
	}
}
