/*
 * Runs one outbound TCP exchange on its own thread: run opens an access log, connects to the
 * address fixed at construction, applies optional connect and read timeouts, calls the subclass's
 * justDoIt, then closes and records success. Any failure is wrapped in a ConnectException that
 * callers read back through isConnectionException. setContext must be called before run, since run
 * builds the access logger from the context and the timeouts come from its TCP configuration.
 */
package kr.belnonex.com.ffw.daemon.net.client;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.ActionSocket;
import kr.belnonex.com.ffw.daemon.net.filter.Filter;
import kr.belnonex.com.ffw.daemon.net.logger.AccessLogFactory;
import kr.belnonex.com.ffw.daemon.net.logger.AccessLogger;

import org.apache.log4j.Logger;

public abstract class ClientActionSocket extends ActionSocket implements Runnable {

	private static Logger logger = Logger.getLogger(ClientActionSocket.class);

	private AccessLogger access = null;

	private String ip = null;
	private int port = 0;

	/**
	 * Stays null until run fails, so a non-null value means the exchange did not complete.
	 */
	private ConnectException error = null;
	/**
	 * close empties and drops this map, so the user map methods work only before close; the
	 * failure path in run leaves it in place.
	 */
	private Map userMap = new HashMap();

	private InetSocketAddress endpoint = null;

	private EngineContainer context = null;
	
	private int connectTimeout = 0;
	private int readTimeout = 0;

	public void setContext(EngineContainer context) {
		this.context = context;
		
		// Only positive values replace the zero defaults; zero means run uses a plain blocking
		// connect and sets no read timeout.
		if(toInt(context.getTcpConfiguration().getConnectTimeout()) > 0) {
			connectTimeout = toInt(context.getTcpConfiguration().getConnectTimeout());
		}
		
		if(toInt(context.getTcpConfiguration().getReadTimeout()) > 0) {
			readTimeout = toInt(context.getTcpConfiguration().getReadTimeout());
		}
	}

	public EngineContainer getContext() {
		return context;
	}

	public abstract void justDoIt();

	public String getIp() {
		return ip;
	}

	public void setUserMap(String key, Object data) {
		userMap.put(key, data);
	}

	public Map getUserMap() {
		return userMap;
	}

	public Object getUserMap(String key) {
		return userMap.get(key);
	}

	public int getPort() {
		return port;
	}

	public ClientActionSocket(String ip, int port, Filter filter) throws Exception {

		// The socket starts unconnected; the host is resolved into endpoint here, but the
		// connection waits until run.
		super(new Socket(), filter);

		this.ip = ip;
		this.port = port;

		endpoint = new InetSocketAddress(ip, port);
	}

	public ConnectException isConnectionException() {
		return error;
	}

	public void run() {

		try {

			access = AccessLogFactory.createLogger(context);

			access.initialize(null, null);
			access.begin();
			if(connectTimeout > 0) {
				logger.debug(">>> connectTimeout in ClientActionSocket is setting up to " + connectTimeout + "ms");
				// connectTimeout and readTimeout are in milliseconds, as Socket.connect and
				// setSoTimeout take them.
				getSocket().connect(endpoint, connectTimeout);
			} else {
				getSocket().connect(endpoint);
			}
			access.append(getSocket().getRemoteSocketAddress().toString());
			if(readTimeout > 0) {
				logger.debug(">>> readTimeout in ClientActionSocket is setting up to " + readTimeout + "ms");
				getSocket().setSoTimeout(readTimeout);
			}
			justDoIt();
			// This close clears userMap before success is recorded; if justDoIt throws, it is
			// skipped and the catch closes only the socket.
			close();
			access.success();

		} catch (Exception e) {
			error = new ConnectException(e);
			logger.info("", e);
			// The socket is closed on failure too; userMap is kept as it was.
			super.close();
			access.error(e);
		} finally {
			// Ends the access log on both the success and the error path.
			access.end();
		}
	}

	public void close() {

		userMap.clear();
		userMap = null;

		super.close();
	}

	/**
	 * 문자열을 정수로 변환, 변환할 수 없으면 0
	 */
	public int toInt(String param) {

		int ret = 0;

		try {

			ret = (param != null && param.length() > 0 && param.equals("") == false) ? Integer.parseInt(param) : 0;

		} catch (NumberFormatException e) {
			ret = 0;
		}

		return ret;
	}
}
