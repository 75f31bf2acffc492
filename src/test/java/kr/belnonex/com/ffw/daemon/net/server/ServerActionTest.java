/*
 * Runs a ServerAction whose execute always throws, each time on a freshly accepted socket. The
 * first run uses the container's configured filter and the second a filter class name that cannot
 * be loaded. Both times the client must then read end of stream.
 */
package kr.belnonex.com.ffw.daemon.net.server;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;

import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.core.CurrentContext;
import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.ActionSocket;

import org.junit.Test;

public class ServerActionTest {

	@Test
	public void clientIsDisconnectedWhenTheActionOrItsFilterFails() throws Exception {
		DaemonConfigLocator locator = TestConfig.load();
		EngineContainer context = locator.getDaemonConfig().getNode().getEngineContainer("test-server");
		locator.setCurrentContext(new CurrentContext(context));
		// First the action throws, then its configured filter cannot be made.
		for (String filter : new String[] {context.getSocketFilter(), "no.such.Filter"}) {
			context.setSocketFilter(filter);
			// The client connects before accept is called; the pending connection waits in the
			// server socket's backlog.
			try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("localhost", server.getLocalPort())) {
				ServerAction failing = new ServerAction() {
					public void execute(ActionSocket sock) throws Exception {
						throw new Exception("request failed");
					}
				};
				failing.setSocket(server.accept());
				failing.run();
				// The timeout turns a connection left open into a read error after two seconds
				// instead of a hang. A read of -1 means the server side closed the socket.
				client.setSoTimeout(2000);
				assertEquals(filter, -1, client.getInputStream().read());
			}
		}
	}
}
