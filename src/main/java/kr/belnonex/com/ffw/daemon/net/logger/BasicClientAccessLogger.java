/*
 * Builds one connection's access-log line in a buffer. begin writes the stopwatch start, success
 * or error add a marker, and end adds the elapsed milliseconds and logs the whole line at info
 * level. The sockets passed to initialize are ignored.
 */
package kr.belnonex.com.ffw.daemon.net.logger;

import java.net.ServerSocket;
import java.net.Socket;

import kr.belnonex.com.ffw.util.StopWatch;

import org.apache.log4j.Logger;

public class BasicClientAccessLogger implements AccessLogger {

	private StringBuffer text = new StringBuffer();
	private StopWatch sw = null;
	private static Logger logger = Logger.getLogger(BasicClientAccessLogger.class);

	public void initialize(ServerSocket servSock, Socket clntSock) {
		sw = new StopWatch();
	}
		
	public void begin() {
		append("[" + sw.start() + "] ");
	}
	
	public void end() {
		String elapse = "";
		sw.stop();
		
		elapse = Long.toString(sw.getTime());

		append(elapse + "ms" );

		logger.info(text.toString());
	}	

	public void success() {
		text.append(" success ");
	}
	
	public void error(Exception e) {
		text.append(" error ");
	}

	public void append(String message) {
		text.append(message);
	}
}
