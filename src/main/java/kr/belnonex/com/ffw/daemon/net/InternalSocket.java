/*
 * Runs a thread that serves one-line commands for a container on a loopback port. For each
 * accepted connection it reads lines until one is handled. "wakeup" sets the container's wakeup
 * flag under conditional management, "status" prints the pool status under normal management,
 * "shutdown" destroys the container and this socket and exits the process, and any other line gets
 * a refusal message. After the first handled line the connection is closed and accept waits for
 * the next client. Clients are served one at a time, and the reader and writer fields are reused
 * for each connection.
 */
package kr.belnonex.com.ffw.daemon.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;

import org.apache.log4j.Logger;

public class InternalSocket extends Thread{
	
	private static Logger logger = Logger.getLogger(InternalSocket.class);
	
	private DaemonContainer parent = null;
	private EngineContainer context = null;
	
	private ServerSocket servSock = null;

	private PrintWriter out = null;
	
	private String inputLine = null;
	
	private BufferedReader br = null;
	
	public InternalSocket(DaemonContainer parent) throws BindException, Exception {
		this.parent = parent;
		this.context= parent.getContext();
		
		int port = Integer.parseInt(context.getContainerManagement().getInternalPort());
		try{
			// Bound to the loopback address: only this host may send its commands.
			servSock = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}catch(BindException e){
			// A port already in use is logged with hints and rethrown, so container setup fails
			// and the process exits.
			logger.error(stack2string(e));
			logger.error(new StringBuilder().append("[ERROR]Port #").append(port).append(" of '").append(context.getName()).append("' Enginecontainer is already opened.").toString());
			logger.error("[ERROR]This container was abnomally aborted.");
			logger.error("[ERROR]Please check the port number and ");
			logger.error("       shutdown related java processes...");
			throw e;
		}
		
		logger.info(new StringBuilder().append("[INFO] '").append(context.getName()).append("' container is initialized.\n").append("[INFO] manager port #").append(port).append(" of '").append(context.getName()).append("' container is successfully opened.").toString());
	}
	
	/**
	 * If accept itself throws, the outer catch logs it and the finally closes the server socket,
	 * which ends the thread.
	 */
	public void run(){
		try{
			Socket clntSock = null;
			
			while(true){
				// Blocks until a local client connects; other clients wait in the queue while one
				// is served.
				clntSock = servSock.accept();
				// A client that fails or drops its connection ends only that connection.
				try{
					out = new PrintWriter(clntSock.getOutputStream());
					br = new BufferedReader(new InputStreamReader(clntSock.getInputStream()));			
		        
					inputLine = null;
					// A client that disconnects without sending a line makes readLine return null,
					// and its connection is simply closed.
					while ((inputLine = br.readLine()) != null) {
						if(nvl(inputLine).equals("wakeup")){
							if(parent.isConditionalManagement()){
								parent.setWakeup(true);
								out.println(new StringBuilder().append(context.getName()).append(" DaemonContainer is waked up ...").toString());
							}else{
								out.println("This container is running under non-conditional management mode.");
								out.println("You can not run wakeup command under this mode.");
							}
							out.flush();
							break;
						}else if(nvl(inputLine).equals("status")){
							if(parent.isConditionalManagement()){
								out.println("This container is running under conditioanl management mode.");
								out.println("You can not run status command under this mode.");
							}else{
								// Under normal management the reply is the pool's status text.
								out.println(parent.getPool().getStatus());
							}
							out.flush();
							break;
						}else if(nvl(inputLine).equals("shutdown")){
							logger.info("This container received the shutdown command.\nIt will be shutdown immediatelly...");
							out.println("shutdown ok ...");
							out.flush();
							// The container is cleaned up before this socket closes, and the
							// process exits with status -5; because System.exit does not return,
							// the finally blocks below do not run.
							parent.destroy();
							destroy();
							System.exit(-5);
						}else{					
							// Any other line, including an empty one, gets this reply and ends the
							// connection.
							out.println(new StringBuilder().append(context.getName()).append(" DaemonContainer is setting up conditional management mode.").toString());
							out.println("On conditional management mode, you can't send any command through this console.");
							out.flush();
							break;
						}
					}				
				}catch(Exception e){
					logger.error("", e);
				}finally{
					close(clntSock);
				}
			}
			
		}catch(Exception e){
			logger.error("", e);
		}finally{
			destroy();
		}
	}
	
	/**
	 * Closes the reader, then the writer, then the client socket, and ignores any errors.
	 */
	private void close(Socket clntSock){
		try{
			if(br != null) br.close();
			if(out != null) out.close();
			if(clntSock != null) clntSock.close();
		}catch(Exception e){}		
	}
	
	/**
	 * Closing the server socket makes a blocked accept throw, which ends run.
	 */
	public void destroy(){
		if(servSock != null){
			try{ servSock.close(); }catch(Exception e){}
		}
	}

	private String nvl(String param){
		return (param != null) ? param : "";
	}
	
	/**
	 * Turns an exception's stack trace into a string so it can be written to the log.
	 */
	private static String stack2string(Exception e){
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return sw.toString();
		}catch(Exception e2){
			return "bad stack2string";
		}
	}
	
}
