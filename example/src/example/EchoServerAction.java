package example;

import kr.belnonex.com.ffw.daemon.net.ActionSocket;
import kr.belnonex.com.ffw.daemon.net.server.ServerAction;

/**
 * Answers each request line with "echo: " and the line.
 */
public class EchoServerAction extends ServerAction {
	public void execute(ActionSocket sock) throws Exception {
		String line = (String) sock.receive();
		sock.send("echo: " + line + "\n");
	}
}
