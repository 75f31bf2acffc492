package example;

import kr.belnonex.com.ffw.daemon.net.polling.PollingAction;

import org.apache.log4j.Logger;

/**
 * Logs the mode it was started with.
 */
public class LogPollingAction extends PollingAction {
	private static Logger logger = Logger.getLogger(LogPollingAction.class);

	public void execute(String actionMode) {
		logger.info("polling action mode " + actionMode);
	}
}
