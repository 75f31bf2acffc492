/*
 * Base for a client action that takes a thread delay from engine attributes, queues
 * ClientActionSocket jobs and launches each on its own thread. setContext must come before
 * addClientActionSocket, because each added socket receives the context held at that moment.
 * dispatch starts the queued sockets one by one and empties the queue afterward, even when the
 * sleep is interrupted.
 */
package kr.belnonex.com.ffw.daemon.net.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.belnonex.com.ffw.daemon.core.config.node.Attribute;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.Action;

import org.apache.log4j.Logger;

public abstract class ClientAction implements Action {
	
	private static Logger logger = Logger.getLogger(ClientAction.class);

	
	
	/**
	 * 스레드 기동 주기(ms단위), THREAD_DELAY 속성으로 변경 가능.
	 */
	public static int ThreadDelay = 100;
	private List clntActSockList = new ArrayList();
	private EngineContainer context = null;

	public void setContext(EngineContainer context) {
		this.context = context;

		Attribute attribute = null;

		if (context.getEngineAttribute() != null
		    && context.getEngineAttribute().getAttribute("THREAD_DELAY") != null) {

			attribute = context.getEngineAttribute().getAttribute(
			    "THREAD_DELAY");

		}

		if (attribute != null && toInt(attribute.getValue()) > 0) {
			// ThreadDelay is static, so this value applies to every ClientAction in the process; a
			// THREAD_DELAY of "250" gives 250ms, while "0", "-5" or "abc" keep the previous value.
			ThreadDelay = toInt(attribute.getValue());
			logger.debug(">>> THREAD_DELAY in ClientAction is setup  to " + ThreadDelay
					+ "ms");
		}
	}

	public EngineContainer getContext() {
		return context;
	}

	public abstract void execute();

	public void addClientActionSocket(ClientActionSocket clntActSock) {

		clntActSock.setContext(context);

		clntActSockList.add(clntActSock);
	}

	// 등록된 ClientActionSocket마다 쓰레드를 생성하여 ThreadDelay 간격으로 실행한 뒤 목록을 비운다.
	public void dispatch() throws Exception {

		Iterator it = null;

		try {

			it = clntActSockList.iterator();
			ClientActionSocket clntAct = null;
			Thread thread = null;

			while (it.hasNext()) {
				clntAct = (ClientActionSocket) it.next();
				thread = new Thread(clntAct);
				// The sleep comes before each start, so 3 sockets at 100ms take about 300ms to
				// launch; dispatch does not wait for the threads to finish.
				Thread.sleep(ThreadDelay);
				thread.start();
			}
		} catch (Exception e) {
			throw e;
		} finally {

			// A fresh list lets new sockets be queued for the next dispatch, while threads already
			// started keep their own socket objects.
			clear();
		}
	}

	public void run() {
		execute();
	}

	private void clear() {
		clntActSockList = null;
		clntActSockList = new ArrayList();
	}

	
	/**
	 * 문자열을 정수로 변환, 변환할 수 없으면 0
	 */
	public int toInt(String param) {

		int ret = 0;

		try {

			// Null, empty or non-numeric text yields 0, which callers treat as not set; "12"
			// yields 12.
			ret = (param != null && param.length() > 0 && param.equals("") == false) ? Integer.parseInt(param) : 0;

		} catch (NumberFormatException e) {
			ret = 0;
		}

		return ret;
	}
}
