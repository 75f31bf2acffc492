package kr.belnonex.com.ffw.daemon.net.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import kr.belnonex.com.ffw.LogCapture;
import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.DaemonContainer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A container in managed mode runs its loop only when woken: by the configured timer, by an
 * executor whose condition holds, or through its internal port.
 */
public class ManagedModeTest {
	private static List<Long> timerLoops = new Vector<Long>();

	/** True on every check, so it wakes its container again and again. */
	public static class AlwaysReady extends ConditionalExecutor {
		public boolean execute() {
			return true;
		}
	}

	private static DaemonContainer start(EngineContainer context, final List<Long> loops) throws Exception {
		DaemonContainer container = new DaemonContainer(context) {
			public void initialize() {
			}

			public void loop() {
				loops.add(System.currentTimeMillis());
			}

			public void destroy() {
			}
		};
		new Thread(container).start();
		return container;
	}

	@BeforeClass
	public static void startTimedContainer() throws Exception {
		// test-server: first-execute-time in 2020, execute-period 2*3*100
		start(TestConfig.load().getDaemonConfig().getNode().getEngineContainer("test-server"), timerLoops);
	}

	@Test
	public void pastFirstTimeWakesAtOnceThenEveryPeriodProduct() throws Exception {
		long begun = System.currentTimeMillis();
		while (timerLoops.size() < 3 && System.currentTimeMillis() - begun < 5000) {
			Thread.sleep(20);
		}
		assertTrue(timerLoops.toString(), timerLoops.size() >= 3);
		long interval = timerLoops.get(2) - timerLoops.get(1);
		assertTrue("interval " + interval, interval >= 400 && interval <= 1000);
	}

	@Test
	public void executorWhoseConditionHoldsWakesTheContainer() throws Exception {
		EngineContainer context = TestConfig.load().getDaemonConfig().getNode().getEngineContainer("test-server");
		context.setApplicationPort("");
		context.getContainerManagement().setInternalPort("");
		context.getContainerManagement().getConditionalManagement().getConditionalExecutor().setType(AlwaysReady.class.getName());
		// A first time in the noon hour: the timer waits for half past noon, not half past midnight.
		context.getContainerManagement().getConditionalManagement().getConditionalExecutor().setFirstExecuteTime("12-31-2099 12:30:00");
		LogCapture log = LogCapture.attach(ConditionalExecutor.class);
		List<Long> loops = new Vector<Long>();
		start(context, loops);
		Thread.sleep(1000);
		assertTrue(loops.toString(), loops.size() >= 3);
		assertTrue(log.messages().toString(), log.messages().contains("'test-server' container first start time is "
				+ new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse("12-31-2099 12:30:00")));
	}

	@Test
	public void internalPortWakesButRefusesStatus() throws Exception {
		// A client that resets its connection does not close the port.
		try (Socket reset = new Socket("localhost", 29211)) {
			reset.setSoLinger(true, 0);
		}
		assertEquals("test-server DaemonContainer is waked up ...", ask(29211, "wakeup"));
		assertEquals("This container is running under conditioanl management mode.", ask(29211, "status"));
	}

	private static String ask(int port, String command) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			out.println(command);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}
}
