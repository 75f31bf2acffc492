package kr.belnonex.com.ffw.daemon.net.filter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * The reader and writer are built from the first streams passed and reused afterwards; a different
 * stream passed later is not used.
 */
public class BasicStringFilter implements Filter {
	private Reader reader = null;
	private BufferedReader br = null;
	private PrintWriter pw = null;
	
	/**
	 *  InputStream 으로부터 String 데이터를 수신한다.  
	 *  BufferedReader의 readLine을 사용하므로 String으로 수신 처리를 하고자 할 때는 line terminator or line separator record를 붙여 전송하는 것이 규약이다.
	 *  
	 *  ERROR:  BufferedReader가 closed된 후에 ServerSocket이 생성한 Socket을 여전히 open상태에서 사용할 수 있어야 하는데 그러질 못한다. 
	 */
	public Object receive(InputStream in) throws Exception {
		if (reader == null) {
			reader = new InputStreamReader(in);
		}
		if (br == null) {
			br = new BufferedReader(reader);
		}
		// Returns the line without its terminator, or null at end of stream.
		return br.readLine();
	}

	/**
	 *  OutputStream 으로 String 데이터를 전송한다.
	 *  전송되는 메시지로서 line terminator or line separator record를 붙이지 않는다. 
	 *  수신처에서는 readLine시 line terminator or line separator record를 붙여 전송할 것이라 가정하고 한 라인의 end of flag로 판단한다. 
	 */
	public boolean send(OutputStream out, Object obj) throws Exception {
		boolean result = false;
		try {
			if (pw == null) {
				pw = new PrintWriter(out);
			}
			pw.write((String) obj);
			pw.flush();
			// PrintWriter does not throw on I/O failure, so checkError is the only sign that the
			// write failed; it is turned into an exception here.
			if (pw.checkError()) {
				throw new Exception("java.net.SocketException: Connection reset by peer: socket write error");
			}
			result = true;
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * 생성된 BufferedReader와 PrinterWriter를 close한다. 
	 */
	public void close() {
		// Each close has its own try, so a failure on one still lets the others close. Closing the
		// readers and the writer also closes the wrapped socket streams.
		try {
			if (br != null) br.close();
		} catch (Exception e) {}
		
		try {
			if (reader != null) reader.close();
		} catch (Exception e) {}
		
		try {
			if (pw != null) pw.close();
		} catch (Exception e) {}
	}
	
	/**
	 * 지원되지 않는 메소드
	 */
	public Object receive(InputStream in, int offset, int len) throws Exception {
		throw new Exception("UnImplementedException\nThis method is not implemented."); 
	}

	/**
	 * 지원되지 않는 메소드
	 */	
	public boolean send(OutputStream out, int offset, int len, Object data) throws Exception {
		throw new Exception("UnImplementedException\nThis method is not implemented.");
	}

	/**
	 * 지원되지 않는 메소드
	 */	
	public boolean send(OutputStream out, int len, Object data) throws Exception {
		throw new Exception("UnImplementedException\nThis method is not implemented.");
	}
	
	/**
	 * 지원되지 않는 메소드
	 */	
	public Object receive(InputStream in, int len) throws Exception {
		throw new Exception("UnImplementedException\nThis method is not implemented.");
	}
	
}
