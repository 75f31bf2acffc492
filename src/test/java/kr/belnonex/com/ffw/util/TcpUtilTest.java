/*
 * Checks that TcpUtil.isAlive sees a listening local port as alive and the same port as not alive
 * once closed.
 */
package kr.belnonex.com.ffw.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class TcpUtilTest {

	@Test
	public void listeningPortIsAliveAndClosedOneIsNot() throws Exception {
		// Port 0 lets the system pick a free port, which the next line reads back.
		ServerSocket server = new ServerSocket(0);
		int port = server.getLocalPort();
		assertTrue(TcpUtil.isAlive("localhost", port));
		server.close();
		assertFalse(TcpUtil.isAlive("localhost", port));
	}
}
