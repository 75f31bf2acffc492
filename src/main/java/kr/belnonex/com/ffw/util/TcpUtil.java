/*
 * Checks whether a TCP endpoint accepts connections by opening a socket with a connect timeout and
 * then closing it.
 */
package kr.belnonex.com.ffw.util;

import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpUtil {
    
	public static boolean isAlive(String ip, int port) {
		// Uses a 100-millisecond connect timeout.
		return isAlive(ip, port, 100);
	}

	public static boolean isAlive(String ip, int port, int timeout) {
		boolean ret = false;
		
		Socket clntSock = null;
		InetSocketAddress endpoint = null;
		
		try {
			endpoint = new InetSocketAddress(ip, port);
			clntSock = new Socket();
			// A refused connection, a timeout or an unresolved host throws here, leaving the
			// result false.
			clntSock.connect(endpoint, timeout);
			ret = clntSock.isConnected();
			
		} catch (Exception e) {
			// Connection 접속 Fail
        
		} finally {
			if(clntSock!=null){
				try{clntSock.close();}catch(Exception se){}
			}
		}
	  
		return ret;
	}
  
	public static void main(String args[]) throws Exception {
		System.out.println(isAlive("host.example", 890));
	}
}
