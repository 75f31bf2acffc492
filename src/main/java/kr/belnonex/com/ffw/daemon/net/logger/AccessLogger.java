/*
 * Per-connection access logging; the implementations shown need initialize before begin and end,
 * because their stopwatch is created there.
 */
package kr.belnonex.com.ffw.daemon.net.logger;

import java.net.ServerSocket;
import java.net.Socket;

public interface AccessLogger {
	public void initialize(ServerSocket servSock, Socket clntSock);
	public void begin();
	public void end();
	public void success();
	public void error(Exception e);
	public void append(String message);
}
