/*
 * Runs two client sockets through one ClientAction. One reaches a local server thread that echoes
 * a line back; the other targets a freed port where nothing listens. The test checks the echoed
 * answer, which socket saw a connection error, that the refused socket ended closed, how long
 * dispatch took, and that each socket left one access log line. The log capture is attached before
 * run so that both lines are recorded.
 */
package kr.belnonex.com.ffw.daemon.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import kr.belnonex.com.ffw.LogCapture;
import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.net.filter.BasicStringFilter;
import kr.belnonex.com.ffw.daemon.net.logger.BasicClientAccessLogger;

import org.junit.Test;

public class ClientActionTest {

	/**
	 * Sends 'hi' plus a newline through BasicStringFilter and keeps the line it receives. justDoIt
	 * declares no exceptions, so failures are rethrown unchecked.
	 */
	static class Greeter extends ClientActionSocket {
		String answer;

		Greeter(int port) throws Exception {
			super("localhost", port, new BasicStringFilter());
		}

		public void justDoIt() {
			try {
				send("hi\n");
				answer = (String) receive();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void socketsRunApartAndEachLeavesOneAccessLine() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		// Opening and closing a socket on port 0 yields a free port with no listener, so a
		// connection there is refused.
		ServerSocket closed = new ServerSocket(0);
		int refusedPort = closed.getLocalPort();
		closed.close();
		// Serves exactly one connection and answers 're: ' plus the line it read. Errors are
		// dropped because only one Greeter can reach this server.
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					s.getOutputStream().write(("re: " + line + "\n").getBytes());
				} catch (Exception e) {
				}
			}
		}.start();
		LogCapture log = LogCapture.attach(BasicClientAccessLogger.class);
		final Greeter ok = new Greeter(server.getLocalPort());
		final Greeter refused = new Greeter(refusedPort);

		ClientAction action = new ClientAction() {
			public void execute() {
				addClientActionSocket(ok);
				addClientActionSocket(refused);
				try {
					dispatch();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		action.setContext(TestConfig.load().getDaemonConfig().getNode().getEngineContainer("test-client"));
		long begun = System.currentTimeMillis();
		action.run();
		long dispatched = System.currentTimeMillis() - begun;
		List<String> lines = log.await(2);

		// THREAD_DELAY 50: each socket's thread starts 50 ms after the one before.
		assertTrue("dispatched in " + dispatched + "ms", dispatched >= 100);
		assertEquals(2, lines.size());
		assertEquals("re: hi", ok.answer);
		assertNull(ok.isConnectionException());
		assertNotNull(refused.isConnectionException());
		assertTrue("a failed socket was left open", refused.getSocket().isClosed());
		// The two sockets log from their own threads in no fixed order, so the success line is
		// picked by its text.
		String success = lines.get(lines.get(0).contains("success") ? 0 : 1);
		String error = lines.get(lines.get(0).contains("success") ? 1 : 0);
		assertTrue(success, success.matches("\\[[^]]+\\] localhost/127\\.0\\.0\\.1:" + server.getLocalPort() + " success \\d+ms"));
		// The refused socket's line has an empty address field, which leaves two spaces before
		// 'error'.
		assertTrue(error, error.matches("\\[[^]]+\\]  error \\d+ms"));
	}
}
