/*
 * Base for a server container whose settings come from an EngineContainer. The constructor opens
 * the listening socket and the optional thread pool, then starts the helper threads. Subclasses
 * supply initialize, loop and destroy. run calls initialize once and then calls loop over and
 * over, either with no pause or, under conditional management, once each time the wakeup flag is
 * set through setWakeup, for example by the internal command socket. Numeric settings are parsed
 * leniently, so a missing or malformed value counts as 0 and turns its feature off.
 */
package kr.belnonex.com.ffw.daemon.net;

import java.net.ServerSocket;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.core.config.node.ThreadPool;
import kr.belnonex.com.ffw.daemon.net.executor.ConditionalExecutor;
import kr.belnonex.com.ffw.daemon.net.executor.ConditionalExecutorFactory;
import kr.belnonex.com.ffw.daemon.thread.pool.PoolManager;

import org.apache.log4j.Logger;

public abstract class DaemonContainer implements Runnable {

	private static Logger logger = Logger.getLogger(DaemonContainer.class);

	private ServerSocket svrSock;

	private PoolManager pool = null;

	private InternalSocket manager = null;

	private EngineContainer context = null;

	private boolean conditionalManagement = false;

	/**
	 * Volatile, so a wakeup set by another thread is seen by the run loop without locking.
	 */
	private volatile boolean wakeup = false;

	private ConditionalExecutor condition = null;

	public DaemonContainer(EngineContainer context) throws Exception{
		try{
			this.context = context;

			// A port of 0 or less leaves the container without a listening socket, and
			// getServerSocket then returns null.
			int port = toInt(context.getApplicationPort());
			if(port > 0){
				svrSock = new ServerSocket(port);
				// The accept timeout is in milliseconds and is applied only when positive; accept
				// on this socket then throws SocketTimeoutException once that much time passes.
				int acceptTimeout = toInt(context.getTcpConfiguration().getAcceptTimeout());
				if(acceptTimeout > 0){
					logger.debug(new StringBuilder().append(">>> tcp-configuration accept-timeout is setting up to : ").append(acceptTimeout).toString());
					svrSock.setSoTimeout(acceptTimeout);
				}
			}else{
				svrSock = null;
			}

			ThreadPool pInfo = context.getThreadPool();
			// The pool is built only when init, max, min and idle all parse to positive numbers;
			// otherwise pool stays null.
			if(pInfo != null)
				if(toInt(pInfo.getInit()) > 0 && toInt(pInfo.getMax()) > 0 &&
                   toInt(pInfo.getMin()) > 0 && toInt(pInfo.getIdle()) > 0)
					pool = new PoolManager(toInt(pInfo.getInit()), toInt(pInfo.getMax()),
                                   toInt(pInfo.getMin()), toInt(pInfo.getIdle()));

			// Only the exact string "true" turns conditional management on; a null value counts as
			// empty.
			if(nvl(context.getContainerManagement().getConditionalManagement().getValue()).equals("true"))
				conditionalManagement = true;

			// startThread runs last because it reads conditionalManagement and the context
			// settings set above.
			startThread();
		}catch(Exception e){
			// Any failure during setup is logged and ends the process with exit status -1.
			logger.error("", e);
			System.exit(-1);
			throw e;
		}
	}

	public void setPool(PoolManager pool){
		this.pool = pool;
	}

	public PoolManager getPool(){
		return pool;
	}

	public void setServerSocket(ServerSocket svrSock){
		this.svrSock = svrSock;
	}

	public ServerSocket getServerSocket(){
		return svrSock;
	}

	public abstract void initialize();

	public abstract void loop();

	/**
	 * The loop has no exit, so run ends only when initialize or loop throws.
	 */
	public void run(){
		initialize();
		while(true){
			if(!conditionalManagement){
				loop();
			}else{
				logger.debug(new StringBuilder().append(">> Current wakeup flag: ").append(wakeup).toString());
				if(wakeup){
					// Cleared before the loop, so a wakeup that comes while it runs is kept.
					wakeup = false;
					loop();
				}else{
					// While idle, the flag is checked every 100 ms.
					try{  Thread.sleep(100); }catch(Exception e){}
				}
			}
		}
	}

	public void startThread() throws Exception {
		// The internal command socket is opened only for a positive internal port.
		if(toInt(context.getContainerManagement().getInternalPort()) > 0){
			manager = new InternalSocket(this);
			manager.start();
		}

		if(conditionalManagement){
			String type = "";
			type = nvl(context.getContainerManagement().getConditionalManagement().getConditionalExecutor().getType());
			// An executor is created only when its configured type is not blank, and it gets this
			// container in initialize before it starts.
			if(!type.trim().equals("")){
				condition = ConditionalExecutorFactory.createExecutor(context);
				condition.initialize(this);
				condition.start();
			}
		}

		logger.info(new StringBuilder().append("[INFO] '").append(context.getName()).append("' container is successfully initialized.").toString());
	}

	public abstract void destroy();

	public InternalSocket getManagerSocket(){
		return manager;
	}

	public EngineContainer getContext(){
		return context;
	}

	public void setWakeup(boolean wakeup){
		this.wakeup = wakeup;
	}

	public boolean isConditionalManagement(){
		return conditionalManagement;
	}

	public boolean isWakeup(){
		return wakeup;
	}

	/**
	 * Returns 0 for null, empty or non-numeric input such as "abc".
	 */
	public int toInt(String param){
		int ret = 0;
		try{
			ret = (param != null && param.length() > 0) ?
					Integer.parseInt(param) : 0 ;
		}catch(NumberFormatException e){}

		return ret;
	}

	public String nvl(String param){
		return (param != null) ? param : "";
	}

}
