/*
 * Wakes a parent DaemonContainer in two ways: a polling thread that calls the subclass's execute
 * every 100ms and wakes the parent when it returns true, and an optional Timer set up from the
 * container's conditional management settings. initialize must run before the thread starts, since
 * both run and the timer task use the parent it stores. Scheduling errors are only logged, so a
 * bad time or period leaves polling as the only trigger.
 */
package kr.belnonex.com.ffw.daemon.net.executor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.belnonex.com.ffw.daemon.core.config.node.ConditionalManagement;
import kr.belnonex.com.ffw.daemon.net.DaemonContainer;

import org.apache.log4j.Logger;

public abstract class ConditionalExecutor extends Thread {

	private static Logger logger = Logger.getLogger(ConditionalExecutor.class);

	private DaemonContainer parent = null;

	public void initialize(DaemonContainer parent) {
		this.parent = parent;

		try {
			doSchedule();
		} catch (Exception e) {
			logger.info("", e);
		}
	}

	public void run() {

		try {

			// The loop has no exit condition; only an exception from execute or an interrupted
			// sleep ends the thread, after logging.
			while (true) {

				if (execute()) {
					parent.setWakeup(true);
				}

				Thread.sleep(100);
			}

		} catch (Exception e) {
			logger.error("", e);
		}
	}

	public abstract boolean execute() throws Exception;

	public void doSchedule() throws Exception {

		ConditionalManagement conditionalManagement = parent.getContext()
				.getContainerManagement().getConditionalManagement();

		String first = nvl(conditionalManagement.getConditionalExecutor()
				.getFirstExecuteTime());
		String period = nvl(conditionalManagement.getConditionalExecutor()
				.getExecutePeriod());

		Timer timer = null;
		Date date = null;

		// HH is the 24-hour field, so "12:30:00" is half past noon.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

		if (!first.equals("")) {
			date = sdf.parse(first.trim());

			// A first time in the past, or exactly now, becomes now, so the timer fires at once
			// instead of catching up on missed runs.
			if (date.compareTo(new Date()) <= 0) {
				date = new Date();
			}
		} else {
			date = new Date();
		}

		if (!period.equals("")) {

			// The period may be written as a product: "60*60*1000" splits into three factors and
			// multiplies to 3600000 ms; a non-numeric factor throws NumberFormatException.
			String[] temp = split(period, '*');

			long p = 1;

			for (int i = 0; i < temp.length; i++) {

				p = p * Long.parseLong(temp[i].trim());
			}

			logger.info("'" + parent.getContext().getName() + "' "
					+ "container first start time is " + date);
			logger.info("'" + parent.getContext().getName() + "' "
					+ "container execute period is " + p);

			// Each call creates its own Timer, and nothing here cancels it.
			timer = new Timer();

			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					logger.info("- schedule job run at " + new Date());
					parent.setWakeup(true);
				}
			}, date, p);
		}
	}

	private static String nvl(String param) {
		return (param != null) ? param : "";
	}
	
	/**
	 * Splits on one character and drops empty pieces: "a**b*" gives ["a","b"], null gives null and
	 * "" an empty array.
	 */
	private static String[] split(String str, char separatorChar){
		
		try {
			if (str == null) {
				return null;
			}
			
			int len = str.length();
			if (len == 0) {
				return new String[0];
			}
			List list = new ArrayList();
			int i = 0, start = 0;
			boolean match = false;
			while (i < len) {
				if (str.charAt(i) == separatorChar) {
					if (match) {
						list.add(str.substring(start, i));
						match = false;
					}
					start = ++i;
					continue;
				}
				match = true;
				i++;
			}
			if (match) {
				list.add(str.substring(start, i));
			}
			
			return (String[]) list.toArray(new String[list.size()]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}	
}
