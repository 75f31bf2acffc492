/*
 * Builds one access-log line per client connection. begin writes the stopwatch start, the client's
 * IP address and the server's local port; success or error add a marker; end adds the elapsed
 * milliseconds and logs the line at info level.
 */
package kr.belnonex.com.ffw.daemon.net.logger;

import java.net.ServerSocket;
import java.net.Socket;

import kr.belnonex.com.ffw.util.StopWatch;

import org.apache.log4j.Logger;

public class BasicServerAccessLogger implements AccessLogger {

	private static Logger logger = Logger.getLogger(BasicServerAccessLogger.class);

	private ServerSocket servSock = null;
	private Socket clntSock = null;

	private StringBuffer text = new StringBuffer();
	private StopWatch sw = null;

	public void initialize(ServerSocket servSock, Socket clntSock) {
		this.servSock = servSock;
		this.clntSock = clntSock;
		sw = new StopWatch(); 
	}
		
	/**
	 * Requires initialize to have run, since servSock, clntSock and sw stay null until then.
	 */
	public void begin() {
		append("[" + sw.start() + "] ");
		append(clntSock.getInetAddress().getHostAddress());
		append("@" + servSock.getLocalPort());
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
