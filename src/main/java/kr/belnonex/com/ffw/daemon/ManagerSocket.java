/*
 * Runs a line-based text console on a loopback TCP port that lets an operator list, start, stop,
 * restart and query engine containers. The thread in run() serves one client at a time. It prints
 * the banner and menu, then reads commands line by line. Menu choices 5 to 9 set a one-shot flag
 * so that the next line is taken as a container name. Container definitions come from the
 * launcher's node, and running processes come from the launcher's process map, which the start and
 * stop methods change. Status and wakeup requests go to a container's own internal port through
 * communicate, which sends one line and returns one reply line.
 */
package kr.belnonex.com.ffw.daemon;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.InternalSocket;

import org.apache.log4j.Logger;

public class ManagerSocket extends Thread {
	private static Logger logger = Logger.getLogger(InternalSocket.class);
	private DaemonLauncher launcher = null;
	private int port = 0;
	private ServerSocket servSock = null;

	public ManagerSocket(DaemonLauncher launcher) throws Exception {
		this.launcher = launcher;

		// toInt turns a missing or non-numeric manager port into 0, and a ServerSocket given port
		// 0 binds to any free ephemeral port.
		port = this.toInt(launcher.getNode().getManagerPort());
		// Bound to the loopback address: only this host may use the console.
		servSock = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public void run() {
		PrintWriter out = null;
		String inputLine = null;

		BufferedReader br = null;

		// Each flag records that the previous line was a menu choice asking for a container name.
		// Flags are only set when none is set, so at most one is true, and handling the next line
		// clears it.
		boolean isDegignatedStartMode = false;
		boolean isDegignatedStopMode = false;
		boolean isDegignatedRestartMode = false;
		boolean isThreadStatus = false;
		boolean isWakeup = false;

		// Clients are served one after another, and no other connection is accepted while a
		// session is open. A session ends on "0", end of stream, a timeout or an error, and this
		// loop exits only through System.exit.
		while (true) {

			Socket clntSock = null;

			try {
				clntSock = servSock.accept();
				// A name asked for on an earlier connection is not awaited on this one.
				isDegignatedStartMode = isDegignatedStopMode = isDegignatedRestartMode = isThreadStatus = isWakeup = false;

				// If readLine waits longer than this, it throws SocketTimeoutException, which ends
				// the session through the catch below.
				clntSock.setSoTimeout(60000); // 60 초 기다림...

				out = new PrintWriter(clntSock.getOutputStream());

				inputLine = null;

				welcome(out);
				command(out);

				br = new BufferedReader(
						new InputStreamReader(clntSock.getInputStream()));

				inputLine = null;

				// Pending name prompts are checked before menu numbers, so a container named "1"
				// or "shutdown" entered after choice 5 is taken as a name. Example: the lines "6"
				// then "engA" stop engA and redraw the menu.
				while ((inputLine = br.readLine()) != null) {
					if (isDegignatedStartMode) {
						startDesignatedEngineContainer(inputLine, out);
						isDegignatedStartMode = false;
						command(out);
					} else if (isDegignatedStopMode) {
						stopDesignatedEngineContainer(inputLine, out);
						isDegignatedStopMode = false;
						command(out);
					} else if (isDegignatedRestartMode) {
						restartDesignatedEngineContainer(inputLine, out);
						isDegignatedRestartMode = false;
						command(out);
					} else if (isThreadStatus) {
						viewEngineContainerThreadStatus(inputLine, out);
						isThreadStatus = false;
						command(out);
					} else if (isWakeup) {
						wakeUpManagedModeContainer(inputLine, out);
						isWakeup = false;
						command(out);
					} else if (nvl(inputLine).equals("1")) {
						listRegisteredEngineContainers(out);
						command(out);
					} else if (nvl(inputLine).equals("2")) {
						listWorkingEngineContainers(out);
						command(out);
					} else if (nvl(inputLine).equals("3")) {
						startAllOfEngineContainers(out);
						command(out);
					} else if (nvl(inputLine).equals("4")) {
						stopAllOfEngineContainers(out);
						command(out);
					} else if (nvl(inputLine).equals("5")) {
						isDegignatedStartMode = true;
						out.println(">> Enter the name of EngineContainer you want to start.");
						out.print(">> ");
						out.flush();
					} else if (nvl(inputLine).equals("6")) {
						isDegignatedStopMode = true;
						out.println(">> Enter the name of EngineContainer you want to stop.");
						out.print(">> ");
						out.flush();
					} else if (nvl(inputLine).equals("7")) {
						isDegignatedRestartMode = true;
						out.println(">> Enter the name of EngineContainer you want to restart.");
						out.print(">> ");
						out.flush();
					} else if (nvl(inputLine).equals("8")) {
						isThreadStatus = true;
						out.println(">> Enter the name of EngineContainer you want to view the status of threads.");
						out.print(">> ");
						out.flush();
					} else if (nvl(inputLine).equals("9")) {
						isWakeup = true;
						out.println(">> Enter the name of EngineContainer under managed-mode condition you want to wake up.");
						out.print(">> ");
						out.flush();
					} else if (nvl(inputLine).equals("0")) {
						out.println("Good Bye~\n");
						out.flush();
						
						// Leaves only the read loop; finally closes this client and the outer loop
						// waits for the next connection.
						break;
					} else if (nvl(inputLine).equals("shutdown")) {
						out.println("DaemonLauncher shutdown process start ...");
						out.flush();

						String msg = "DaemonLauncher shutdown process done ...";
						out.println(msg);
						out.flush();
						this.logger.info(msg);
						System.exit(0);
					} else {
						out.println(">> You choose the wrong number!");
						out.println(">> Please try again.");
						out.flush();
					}
				}// while: (inputLine = br.readLine()) != null
			} catch (java.net.SocketTimeoutException ste) {
				if (out != null) {
					out.println("Within 20 seconds, There is no command ...");
					out.println("Please retry to connect...");
					out.flush();
				}
				this.logger.error("", ste);
			} catch (Exception e) {
				if (out != null) {
					out.println(stack2string(e));
					out.flush();
				}
				this.logger.error("", e);
			} finally {
				this.close(br, out, clntSock);
			}
		}// while: true
	}

	public synchronized void welcome(PrintWriter out) {
		out.println("*********************************************");
		out.println("*      Welcome to SMS Management Console     ");
		out.println("*                                            ");
		out.println("*                          ACME SOLUTIONS INC");
		out.println("*********************************************");

		out.flush();
	}

	public synchronized void command(PrintWriter out) {
		out.println("\n---------------------------------------------");
		out.println(" 1. List registered EngineContainers         ");
		out.println(" 2. List working EngineContainers            ");
		out.println(" 3. Start all of EngineContainers            ");
		out.println(" 4. Stop all of EngineContainers             ");
		out.println(" 5. Start designated EngineContainer         ");
		out.println(" 6. Stop designated EngineContainer          ");
		out.println(" 7. Restart designated EngineContainer       ");
		out.println(" 8. View EngineContainer Thread Status       ");
		out.println(" 9. Wakeup Managed Mode Container            ");
		out.println(" 0. Quit                                     ");
		out.println("---------------------------------------------");

		out.print("▶  Choose the number: ");
		out.flush();
	}

	/**
	 * Lists every container defined in the node configuration, whether running or not, numbered
	 * from 1 in the map's iteration order.
	 */
	public synchronized void listRegisteredEngineContainers(PrintWriter out) {
		Map<String, EngineContainer> map = launcher.getNode()
				.getEngineContainers();
		Iterator<String> it = map.keySet().iterator();
		int i = 0;

		out.println("\n\n>> The number of " + map.size()
				+ " EngineContainer are founded");
		while (it.hasNext()) {
			String key = it.next();
			EngineContainer container = map.get(key);

			i++;

			out.println(i + "." + container.getName());
		}
		out.flush();
	}

	/**
	 * Only containers with an entry in the launcher's process map count as working; the keys are
	 * container names.
	 */
	public synchronized void listWorkingEngineContainers(PrintWriter out) {
		Iterator<String> it = launcher.getProcessMap().keySet().iterator();

		out.println(">> The number of " + launcher.getProcessMap().size()
				+ " EngineContainer are working.");

		while (it.hasNext()) {
			String key = it.next();
			out.println(">> " + key + " EngineContainer is working...");
		}// while: it.hasNext()

		out.flush();
	}

	/**
	 * Works as a restart of everything. Each tracked process is destroyed and awaited, the map is
	 * cleared, and then the launcher builds and launches commands for all containers. An exception
	 * part way through is printed to the client and leaves the map uncleared.
	 */
	public synchronized void startAllOfEngineContainers(PrintWriter out) {
		try {
			Map<String, Process> map = launcher.getProcessMap();

			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Process proc = map.get(key);

				proc.destroy();
				// waitFor blocks until the process has exited, so the relaunch below starts after
				// the old processes are gone.
				proc.waitFor();
				out.println(">> " + key + " EngineContainer is stop...");
			}// while: it.hasNext()
			launcher.removeAllProcessMap();

			launcher.buildAndLaunchCommand();

			out.println(">> All of registered EngineContainer are started ...");
		} catch (Exception e) {
			out.println(stack2string(e));
		} finally {
			out.flush();
		}
	}

	/**
	 * Unlike start-all, this does not wait for the processes to exit before clearing the map, so
	 * they may still be ending when the method returns.
	 */
	public synchronized void stopAllOfEngineContainers(PrintWriter out) {
		try {
			Map<String, Process> map = launcher.getProcessMap();

			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Process proc = map.get(key);

				proc.destroy();
				out.println(">> " + key + " EngineContainer is stop...");
			}// while: it.hasNext()
			launcher.removeAllProcessMap();

			out.println(">> All EngineContainers are stop.");
		} catch (Exception e) {
			out.println(stack2string(e));
		} finally {
			out.flush();
		}
	}

	/**
	 * Returns true only when a new launcher thread was started. An unregistered name or an already
	 * tracked process is printed to the client as a stack trace and gives false.
	 */
	public synchronized boolean startDesignatedEngineContainer(
			String containerName, PrintWriter out) {
		boolean success = false;
		try {
			// A failure to reload the configuration is only logged, so the lookup below uses
			// whatever node the launcher holds afterwards.
			try {
				this.logger.info(">>rebuildAndLaunchCommand start.....");
				launcher.rebuildAndLaunchCommand(); // conf 다시 읽어서 새로운
													// conf에 추가할것이 있는경우
													// 서비스 할수있도록...
			} catch (Exception e) {
				this.logger.info(">>rebuildAndLaunchCommand err....."
						+ e.getMessage());
			}

			Map map = launcher.getNode().getEngineContainers();
			EngineContainer container = (EngineContainer) map
					.get(containerName);
			if (container == null) {
				// 등록 안된 엔진 컨테이너일 경우
				throw new Exception(
						containerName
								+ " EngineContainer is not registered.\nYou can not start unregistered EngineContainer.");
			}

			map = launcher.getProcessMap();
			Process proc = (Process) map.get(containerName);
			if (proc != null) {
				// 이미 기동중이 컨테이너 일경우...
				throw new Exception(containerName
						+ " EngineContainer is already running.\n"
						+ "You can not start this container.");
			}
			// The launcher builds the container's command line and a separate DaemonLauncher
			// thread runs it, so success means that thread started, not that the container came
			// up.
			StringBuffer cmd = launcher.getCommand(containerName);
			DaemonLauncher dl = new DaemonLauncher(container.getName(), cmd);
			dl.start();

			out.println(containerName + " is now starting...");
			success = true;
		} catch (Exception e) {
			out.println(stack2string(e));
		} finally {
			out.flush();
		}
		return success;
	}

	/**
	 * Destroys and awaits the named container's process, then removes its map entry. An
	 * unregistered or untracked name prints the reason and returns false.
	 */
	public synchronized boolean stopDesignatedEngineContainer(
			String containerName, PrintWriter out) {
		boolean success = false;
		try {
			Map map = launcher.getNode().getEngineContainers();

			EngineContainer container = (EngineContainer) map
					.get(containerName);
			if (container == null) {
				throw new Exception(containerName + " "
						+ "EngineContainer is not registered.\n"
						+ "You can not start " + "unregistered EngineContainer.");
			}

			map = launcher.getProcessMap();

			Process proc = (Process) map.get(containerName);
			if (proc == null) {
				// 이미 정지된 컨테이너일 경우...
				throw new Exception(containerName
						+ " EngineContainer is already stop."
						+ "You can not need to stop this EngineContainer.");
			}

			proc.destroy();
			proc.waitFor();
			proc = null;
			launcher.removeProcessMap(containerName);

			out.println(containerName + " is stop...");

			success = true;
		} catch (Exception e) {
			out.println(stack2string(e));
		} finally {
			out.flush();
		}
		return success;
	}

	/**
	 * Starts again only if the stop succeeded, so restarting a container that is not running
	 * prints the stop error and does nothing more.
	 */
	public synchronized void restartDesignatedEngineContainer(
			String containerName, PrintWriter out) {
		boolean isDone = stopDesignatedEngineContainer(containerName, out);

		if (isDone) {
			startDesignatedEngineContainer(containerName, out);
		}
	}

	/**
	 * Relays "status" to the container's internal port and prints its single-line reply, or the
	 * error text.
	 */
	public synchronized void viewEngineContainerThreadStatus(
			String containerName, PrintWriter out) {
		out.println(communicate(containerName, "status"));
		out.flush();
	}

	public synchronized void wakeUpManagedModeContainer(String containerName,
			PrintWriter out) {
		out.println(communicate(containerName, "wakeup"));
		out.flush();
	}

	/**
	 * Any failure while looking up the container, reading its internal port or talking to it is
	 * returned as a stack-trace string instead of being thrown.
	 */
	public synchronized String communicate(String containerName, String command) {
		EngineContainer container = null;
		int port = 0;
		String ret = "";
		try {
			container = launcher.getNode().getEngineContainer(containerName);
			port = this.toInt(container.getContainerManagement()
					.getInternalPort());

			ret = communicate("localhost", port, containerName, command);
		} catch (Exception e) {
			ret = stack2string(e);
		}
		return nvl(ret);
	}

	/**
	 * Handles one request per connection: it sends the command line, reads exactly one reply line,
	 * then closes everything. A null reply, when the peer closes without sending, becomes an empty
	 * string through nvl.
	 */
	public synchronized String communicate(String ip, int port,
			String containerName, String command) {
		Socket socket = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;

		OutputStream os = null;
		PrintWriter pw = null;

		String ret = null;

		try {
			socket = new Socket(ip, port);
			is = socket.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);

			os = socket.getOutputStream();
			pw = new PrintWriter(os);

			pw.println(command);
			pw.flush();

			ret = br.readLine();
		} catch (Exception e) {
			ret = stack2string(e);
		} finally {
			// Each close has its own guard because earlier objects stay null when the socket fails
			// to open; the socket is closed last.
			try {
				br.close();
			} catch (Exception ex) {
			}
			try {
				reader.close();
			} catch (Exception ex) {
			}
			try {
				is.close();
			} catch (Exception ex) {
			}

			try {
				pw.close();
			} catch (Exception ex) {
			}

			try {
				os.close();
			} catch (Exception ex) {
			}

			try {
				socket.close();
			} catch (Exception ex) {
			}
		}// try-catch-finally

		return nvl(ret);
	}

	/**
	 * Closes the reader, the writer and the socket in that order; an exception from one skips the
	 * rest.
	 */
	private void close(BufferedReader br, PrintWriter out, Socket clnt) {
		try {
			if (br != null) {
				br.close();
			}

			if (out != null) {
				out.flush();
				out.close();
			}

			if (clnt != null) {
				clnt.close();
			}
		} catch (Exception e) {
		}
	}

	private String nvl(String param) {
		return param != null ? param : "";
	}

	/**
	 * Returns 0 for null, empty or non-numeric input. Example: "8080" gives 8080 and "80a" gives
	 * 0.
	 */
	private int toInt(String param) {
		int ret = 0;

		try {
			ret = (param != null && (param.length() > 0) && !param.equals("")) ? Integer
					.parseInt(param) : 0;
		} catch (NumberFormatException nfe) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Wraps the stack trace in dashed CRLF lines so that it stands apart in the console output.
	 */
	private static String stack2string(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "------\r\n" + sw.toString() + "------\r\n";

		} catch (Exception e2) {
			return "bad stack2string";
		}
	}
}// class
