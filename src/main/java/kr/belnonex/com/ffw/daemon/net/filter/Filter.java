package kr.belnonex.com.ffw.daemon.net.filter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 네트워크 데몬을 구현할 때 어떠한 규약(프로토콜)에 따라 메시지를 수신하고 전송하는 기능을 추상화한 인터페이스이다.
 * 이 인터페이스를 반드시 구현해야 하고 이 인터페이스를 구현하기 위해서는 다음 사항을 사전에 분석해야 한다.
 * <li> 수신된 byte/char 데이터 스트림 중 유효한 메시지 범위 결정
 * <li> byte/char 데이터 스트림으로부터 메시지 데이터 모델로 해석을 위한 parsing logic
 * <li> 결정된 메시지 모델로부터 byte/char 데이터 스트림으로 해석을 위한 encoding logic 
 * @see kr.belnonex.com.ffw.daemon.net.filter.BasicByteFilter
 * @see kr.belnonex.com.ffw.daemon.net.filter.BasicStringFilter
 *
 */
public interface Filter {

	/**
	 * InputStream으로부터 Action의 데이터 모델과 일치하는 메시지를 수신하고 수신한 데이터 모델에 대한 참조를 리턴한다.
	 */
	public Object receive(InputStream in)	throws Exception;

	/**
	 * InputStream으로부터 지정된 길이만큼의 메시지를 수신한다.
	 */
	public Object receive(InputStream in, int len) throws Exception;

	/**
	 * InputStream으로부터 지정된 offset과 길이만큼 읽어 그 데이터를 Action의 데이터 모델과 일치하는 메시지를 수신하고 
	 * 수신한 데이터 모델에 대한 참조를 리턴한다.
	 */
	public Object receive(InputStream in, int offset, int len) throws Exception;

	/**
	 * OutputStream으로 Action의 데이터 모델을 전송한다. 데이터 모델로부터 byte/char 데이터 스트림으로 전송하기 위해
	 * 해석하는 로직이 내부적으로 구현되어 있어야 한다.
	 */
	public boolean send(OutputStream out, Object obj) throws Exception;

	/**
	 * OutputStream으로 Action의 데이터 모델을 전송한다. 데이터 모델로부터 byte/char 데이터 스트림으로 전송하기 위해
	 * 해석하는 로직이 내부적으로 구현되어 있어야 한다.
	 */
	public boolean send(OutputStream out, int len, Object data) throws Exception;

	/**
	 * OutputStream으로 Action의 데이터 모델을 전송한다. 데이터 모델로부터 byte/char 데이터 스트림으로 전송하기 위해
	 * 해석하는 로직이 내부적으로 구현되어 있어야 한다.
	 */
	public boolean send(OutputStream out, int offset, int len, Object data) throws Exception;

	/**
	 * 데이터 모델을 전송하고나서 갖는 자원들에 대해 close하기 위해 호출한다.
	 */
	public void close();

}
