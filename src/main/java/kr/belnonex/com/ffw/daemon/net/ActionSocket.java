/*
 * Wraps an accepted client socket with a Filter. Each send and receive call fetches the socket's
 * stream and hands it to the matching filter method, so the filter decides the wire format and how
 * offset and length are applied. setFilter can swap the filter between calls. close shuts the
 * filter first, then the socket, and ignores errors from each.
 */
package kr.belnonex.com.ffw.daemon.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import kr.belnonex.com.ffw.daemon.net.filter.Filter;

public class ActionSocket{

	private Socket clntSock = null;
	
	private InputStream inputStream = null;
	
	private OutputStream outputStream = null;
	
	private Filter filter = null;
	
	public ActionSocket(Socket clntSock, Filter filter){
		this.clntSock = clntSock;
		this.filter = filter;
	}
	
	public void setFilter(Filter filter){
		this.filter = filter;
	}

	public Filter getFilter() {
		return filter;
	}
	
	public boolean send(Object obj) throws Exception {
		return filter.send(getOutputStream(), obj);
	}
	
	public Object receive() throws Exception {
		return filter.receive(getInputStream());
	}
	
	public boolean send(Object obj, int len) throws Exception {
		return filter.send(getOutputStream(), len, obj);
	}
	
	public boolean send(Object obj, int offset, int len) throws Exception {
		return filter.send(getOutputStream(), offset, len, obj);
	}
	
	public Object receive(int len) throws Exception {
		return filter.receive(getInputStream(), len);
	}
	
	public Object receive(int offset, int len) throws Exception {
		return filter.receive(getInputStream(), offset, len);
	}
	
	/**
	 * The streams come straight from the socket on each call, so closing one of them also closes
	 * the socket.
	 */
	public InputStream getInputStream() throws Exception {
		return clntSock.getInputStream();
	}

	public OutputStream getOutputStream() throws Exception {
		return clntSock.getOutputStream();
	}
	
	public Socket getSocket(){
		return clntSock;
	}
	
	public void close(){
		if(filter != null){
			filter.close();
		}	
		if(outputStream != null){
			try{ outputStream.close(); }catch(Exception e){}
		}
		if(inputStream != null){
			try{ inputStream.close(); }catch(Exception e){}
		}	
		if(clntSock != null){
			// The isClosed check skips a socket that has already been closed.
			try{ if(!clntSock.isClosed()) clntSock.close(); }catch(Exception e){}
		}	
	}
	
}
