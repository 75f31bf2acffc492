/*
 * Sends one "shutdown" line to a console port from its own thread and logs the start of the reply;
 * the host is localhost unless one is given. main takes the port as its only argument. Any
 * connection or read failure is logged instead of thrown.
 */
package kr.belnonex.com.ffw.daemon;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

public class Shutdowner extends Thread {
	private static Logger logger = Logger.getLogger(Shutdowner.class);
	private String ip = "localhost";
	private int port;
	
	public void run() {
		this.shutdown();
	}

	public Shutdowner(int port) {
		super();
		this.port = port;
	}
	
	public Shutdowner(String ip, int port) {
		super();
		this.ip = ip;
		this.port = port;
	}

	private void shutdown() {
		InetSocketAddress endpoint = null;
		Socket socket = null;
		PrintWriter out = null;

		try {
			this.logger.info(">> shutdown start....." + this.ip + ":"
					+ this.port);

			endpoint = new InetSocketAddress(this.ip, this.port);

			socket = new Socket();
			// Waits at most 1 s to connect and 3 s for the reply, so a closed or silent port ends
			// in the catch instead of hanging.
			socket.connect(endpoint, 1000);
			socket.setSoTimeout(3000);

			out = new PrintWriter(socket.getOutputStream());
			out.println("shutdown");
			out.flush();

			byte[] data = receive(socket.getInputStream());
			String ret = new String(data).trim();
			this.logger.info(">> shutdown message: " + ret);
		} catch (Exception e) {
			this.logger.info(">> shutdown message: Not ok!");
			this.logger.info(">> There are some error in port#"+this.port);
			this.logger.error("", e);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does a single read into a 15-byte buffer; unfilled bytes stay 0, and the caller's trim
	 * removes them.
	 */
	public static byte[] receive(InputStream in) throws Exception {
		byte[] buffer = new byte[15];
		in.read(buffer);
		return buffer;
	}

	public static void main(String args[]){
		Shutdowner s = new Shutdowner(Integer.parseInt(args[0]));
		s.start();
	}
}
