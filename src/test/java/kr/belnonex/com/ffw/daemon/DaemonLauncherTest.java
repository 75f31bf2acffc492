/*
 * Runs the launcher as a separate JVM in target/launcher-test. The tests drive it over the console
 * port with menu numbers, check the ports with TcpUtil.isAlive and count matching lines in its
 * daemon.log. All tests share one launcher process and its containers, so each test builds on the
 * state the earlier ones left. A container that test g adds to the file and test h stops.
 */
package kr.belnonex.com.ffw.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.belnonex.com.ffw.util.TcpUtil;
import kr.belnonex.com.ffw.util.ZipUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the launcher as a user does, in its own JVM and working folder, with the example's action
 * classes, and drives it through its console, its ports and its log. Runs in name order: the last
 * test shuts everything down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DaemonLauncherTest {
	/**
	 * MANAGER is the launcher's console port and SERVER is the echo server's application port.
	 * Each *_INTERNAL port is one container's management port; LATER_INTERNAL belongs to a
	 * container that stays commented out in the config until test g.
	 */
	private static final int MANAGER = 29300, SERVER = 29310, SERVER_INTERNAL = 29311,
			CLIENT_INTERNAL = 29321, POLLER_INTERNAL = 29331, LATER_INTERNAL = 29341;
	private static final String CP = System.getProperty("java.class.path");
	/**
	 * Absolute, because it is the child JVMs' working directory and is also passed to them as a
	 * -path argument.
	 */
	private static final File DIR = new File("target/launcher-test").getAbsoluteFile();
	private static final File CONFIG = new File(DIR, "daemon-config.xml");
	private static Process launcher;

	@BeforeClass
	public static void startLauncher() throws Exception {
		// Clears output from earlier runs: awaitLog counts matches in daemon.log, and old lines
		// would inflate the counts.
		ZipUtil.deleteDir(DIR);
		DIR.mkdirs();
		String xml = new String(Files.readAllBytes(new File("src/test/resources/launcher-config.xml").toPath()),
				StandardCharsets.UTF_8);
		Files.write(CONFIG.toPath(), xml.replace("@CP@", CP).getBytes(StandardCharsets.UTF_8));
		launcher = java("launcher.out", DaemonLauncher.class.getName(), "-mode:xml", "-path:" + CONFIG);
		// LATER_INTERNAL is not awaited, because that container exists only after test g edits the
		// file.
		for (int port : new int[] {MANAGER, SERVER, SERVER_INTERNAL, CLIENT_INTERNAL, POLLER_INTERNAL}) {
			awaitPort(port, true);
		}
	}

	@AfterClass
	public static void stopLeftovers() {
		// Kills the descendants first, while the launcher still lives, so the container JVMs are
		// still found as its descendants and don't keep holding the ports.
		launcher.descendants().forEach(ProcessHandle::destroyForcibly);
		launcher.destroyForcibly();
	}

	@Test
	public void a_printsUsageWithoutArguments() throws Exception {
		Process p = java("usage.out", DaemonLauncher.class.getName());
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		// With no arguments, the launcher prints its usage and exits with status 255.
		assertEquals(255, p.exitValue());
		assertTrue(read("usage.out").startsWith(">> use: java -server kr.belnonex.com.ffw.daemon.DaemonLauncher -mode:xml"));
	}

	@Test
	public void a_childThatFillsItsErrorStreamEnds() throws Exception {
		// The child writes heavy debug logging to its error stream. The test passes only if the
		// launcher thread keeps reading that stream and so sees the child end.
		DaemonLauncher child = new DaemonLauncher("noisy", new StringBuffer("java -Xlog:all=debug:stderr -version"));
		child.start();
		// run() holds the thread's monitor, so neither join(millis) nor its getProcessMap() would
		// return while it waits; the process map is shared, so another instance reads it.
		for (long end = System.currentTimeMillis() + 20000; child.isAlive() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		// Records the result before destroying the child, since killing it would let a stuck
		// thread finish and hide the hang.
		boolean waiting = child.isAlive();
		((Process) new DaemonLauncher("reader", (StringBuffer) null).getProcessMap().get("noisy")).destroy();
		assertFalse("the launcher thread still waits on the child", waiting);
	}

	@Test
	public void b_startsEveryContainer() throws Exception {
		// The expected texts, spelling included, must match the launcher's output exactly.
		String out = console("1", "2");
		assertTrue(out, out.contains("The number of 3 EngineContainer are founded"));
		assertTrue(out, out.contains("The number of 3 EngineContainer are working."));
		for (String name : new String[] {"server", "client", "poller"}) {
			assertTrue(out, out.contains(">> " + name + " EngineContainer is working..."));
		}
	}

	@Test
	public void c_serverAnswersAndLogsEachRequest() throws Exception {
		try (Socket s = new Socket("localhost", SERVER)) {
			s.getOutputStream().write("ping\n".getBytes());
			assertEquals("echo: ping", readLine(s.getInputStream()));
		}
		// Each accepted request adds one access line with the peer address, the server port and
		// the time taken in milliseconds.
		awaitLog("\\[BasicServerAccessLogger\\] \\[[0-9. :,]+\\] 127\\.0\\.0\\.1@" + SERVER + " success \\d+ms", 1);
	}

	@Test
	public void d_managedClientIsWokenByItsTimerAndTheConsole() throws Exception {
		String line = "\\[BasicClientAccessLogger\\] \\[[0-9. :,]+\\] localhost/127\\.0\\.0\\.1:" + SERVER + " success \\d+ms";
		// The client action must have run at least twice before the console is used, which shows
		// that its timer repeats it.
		awaitLog("\\[EchoClientAction\\] answer: echo: hello", 2);
		// Keeps the current count so the check after the console commands can require one more
		// request than this.
		int woken = awaitLog(line, 2);
		String out = console("9", "client", "8", "client");
		assertTrue(out, out.contains("client DaemonContainer is waked up ..."));
		assertTrue(out, out.contains("This container is running under conditioanl management mode."));
		// Requires at least one access line more than were counted before the console commands.
		awaitLog(line, woken + 1);
	}

	@Test
	public void e_pollerStartsItsActionWithItsMode() throws Exception {
		// A count of two shows that the poller ran its action more than once, each time with mode
		// 1.
		awaitLog("\\[LogPollingAction\\] polling action mode 1", 2);
	}

	@Test
	public void f_consoleAnswersEachCommand() throws Exception {
		// Uses one session: "x" is not a menu number, "nobody" is not registered, the server
		// already runs, and the poller is stopped twice.
		String out = console("8", "server", "x", "5", "nobody", "5", "server", "6", "poller", "6", "poller");
		assertTrue(out, out.contains("Total Thread="));
		assertTrue(out, out.contains(">> You choose the wrong number!"));
		assertTrue(out, out.contains("nobody EngineContainer is not registered."));
		assertTrue(out, out.contains("server EngineContainer is already running."));
		assertTrue(out, out.contains("poller is stop..."));
		assertTrue(out, out.contains("poller EngineContainer is already stop."));
		// A stopped container's management port must close before the restart is tried.
		awaitPort(POLLER_INTERNAL, false);

		String initialized = "'poller' container is successfully initialized";
		// With a count of zero, awaitLog returns the current number of matches at once, which
		// serves as a baseline.
		int started = awaitLog(initialized, 0);
		out = console("5", "poller");
		assertTrue(out, out.contains("poller is now starting..."));
		awaitPort(POLLER_INTERNAL, true);
		started = awaitLog(initialized, started + 1);

		// Only a new JVM that got the ports of the old one logs its start once more.
		out = console("7", "poller");
		assertTrue(out, out.contains("poller is stop...") && out.contains("poller is now starting..."));
		// Waits until the console lists the poller as working, then requires a new init line, as
		// the comment above allows.
		awaitWorking("poller");
		awaitLog(initialized, started + 1);

		// Stops every container, then lists them, which must show zero.
		out = console("4", "2");
		assertTrue(out, out.contains(">> All EngineContainers are stop.") && out.contains("The number of 0 EngineContainer"));
		awaitPort(SERVER, false);
		awaitPort(CLIENT_INTERNAL, false);

		out = console("3");
		assertTrue(out, out.contains(">> All of registered EngineContainer are started ..."));
		// MANAGER is left out because it belongs to the launcher, which keeps running.
		for (int port : new int[] {SERVER, SERVER_INTERNAL, CLIENT_INTERNAL, POLLER_INTERNAL}) {
			awaitPort(port, true);
		}
	}

	@Test
	public void g_startsContainerAddedToTheFileSinceTheStart() throws Exception {
		// Removes the comment markers around the "later" container, so only the copy now on disk
		// defines it; starting it by name needs the launcher to read the file again.
		String xml = new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
		Files.write(CONFIG.toPath(), xml.replace("<!--LATER", "").replace("LATER-->", "").getBytes(StandardCharsets.UTF_8));
		String out = console("5", "later");
		assertTrue(out, out.contains("later is now starting..."));
		awaitWorking("later");
		awaitPort(LATER_INTERNAL, true);
		// Leaves time for a duplicate open to be logged before the log is checked.
		Thread.sleep(1000);
		assertFalse(read("daemon.log").contains("is already opened"));
	}

	@Test
	public void h_shutdownerStopsTheContainerOnItsPort() throws Exception {
		// Passes only the later container's management port; the check on the poller port then
		// shows that no other container stopped.
		Process p = java("shutdowner.out", Shutdowner.class.getName(), Integer.toString(LATER_INTERNAL));
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		awaitPort(LATER_INTERNAL, false);
		assertTrue(TcpUtil.isAlive("localhost", POLLER_INTERNAL));
	}

	@Test
	public void z_documentedShutdownOptionStopsEverything() throws Exception {
		// A second launcher started with -option:-shutdown against the same config must end within
		// 20 s, and the first launcher must then exit as well. Named z so it runs last.
		Process p = java("shutdown.out", DaemonLauncher.class.getName(), "-mode:xml", "-path:" + CONFIG, "-option:-shutdown");
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertTrue("the launcher still runs", launcher.waitFor(20, TimeUnit.SECONDS));
		for (int port : new int[] {MANAGER, SERVER, SERVER_INTERNAL, CLIENT_INTERNAL, POLLER_INTERNAL}) {
			awaitPort(port, false);
		}
	}

	private static Process java(String output, String... args) throws Exception {
		// Runs the "java" found on the PATH, not necessarily the JVM that runs the test, with the
		// test's class path.
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", CP));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into the output file, which each call overwrites; the working
		// directory makes relative files such as daemon.log land in DIR.
		return new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
				.redirectOutput(new File(DIR, output)).start();
	}

	/** Sends each line to the console, then quits, and returns all that it printed. */
	private static String console(String... lines) throws Exception {
		try (Socket s = new Socket("localhost", MANAGER)) {
			OutputStream out = s.getOutputStream();
			for (String line : lines) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
			// Sends "0" to quit: readAllBytes returns only when the launcher closes the
			// connection, so without it the call would block.
			out.write("0\n".getBytes());
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String readLine(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Turns each byte into one char, so only single-byte text comes back unchanged; it stops
		// at a newline or at the end of the stream.
		for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Waits until the log holds at least count lines that match, and returns how many it holds. */
	private static int awaitLog(String regex, int count) throws Exception {
		Pattern pattern = Pattern.compile(regex);
		int found = 0;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			// Rereads the whole log on each pass, so the count starts over at zero each time.
			found = 0;
			for (Matcher m = pattern.matcher(read("daemon.log")); m.find();) {
				found++;
			}
			// A count of zero always returns at once, with the number of matches found.
			if (found >= count) return found;
		}
		// Fails after 20 s and reports the last count found.
		throw new AssertionError("expected " + count + " log lines matching " + regex + ", found " + found);
	}

	/** A started container is listed as working once its JVM has been spawned. */
	private static void awaitWorking(String name) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			// Each poll opens a new console session and sends only the list command "2".
			if (console("2").contains(">> " + name + " EngineContainer is working...")) return;
		}
		throw new AssertionError(name + " is not listed as working");
	}

	private static void awaitPort(int port, boolean listening) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			// Polls every 200 ms for up to 20 s until the port's state equals listening.
			if (TcpUtil.isAlive("localhost", port) == listening) return;
		}
		throw new AssertionError("port " + port + (listening ? " does not listen" : " still listens"));
	}
}
