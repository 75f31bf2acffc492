/*
 * Starts ActionPollingContainer through its main method with the 'test-poller' container of the
 * shared configuration. While it runs, the test changes that container's ACTION_TIME attribute and
 * reads the mode string each later action receives. RecordingAction puts every mode it is given on
 * a shared queue.
 */
package kr.belnonex.com.ffw.daemon.net.polling;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.node.Attribute;

import org.junit.Test;

public class ActionPollingContainerTest {
	/**
	 * Static so the test can read modes from action objects it never creates.
	 */
	private static BlockingQueue<String> modes = new LinkedBlockingQueue<String>();

	public static class RecordingAction extends PollingAction {
		public void execute(String actionMode) {
			modes.add(actionMode);
		}
	}

	/** The mode of an action started after the ACTION_TIME attribute took the given value. */
	private static String modeFor(Attribute actionTime, String value) throws Exception {
		actionTime.setValue(value);
		// The pause lets actions started under the old value report, and clear drops them. poll
		// then waits up to five seconds for an action started under the new value.
		Thread.sleep(200);
		modes.clear();
		return modes.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void startsItsActionEveryPeriodWithTheModeOfActionTime() throws Exception {
		ActionPollingContainer.main(new String[] {"test-poller", "-mode:xml", "-path:" + TestConfig.PATH});
		Attribute actionTime = DaemonConfigLocator.getInstance().getDaemonConfig().getNode()
				.getEngineContainer("test-poller").getEngineAttribute().getAttribute("ACTION_TIME");

		assertEquals("1", modes.poll(5, TimeUnit.SECONDS));
		assertEquals("1", modeFor(actionTime, "9999"));
		assertEquals("0", modeFor(actionTime, ""));
		SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
		String later = hhmm.format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000));
		assertEquals("0", modeFor(actionTime, later));
		String now;
		String mode;
		// Retried if the minute changed during the wait, so the value set still matched the clock
		// when the mode was read.
		do {
			now = hhmm.format(new Date());
			mode = modeFor(actionTime, now);
		} while (!now.equals(hhmm.format(new Date())));
		assertEquals("1", mode);
	}
}
