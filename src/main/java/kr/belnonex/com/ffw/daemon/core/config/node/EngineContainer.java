/*
 * Describes one engine container with string settings such as name, type, action and ports. It
 * also holds optional nested TcpConfiguration, ContainerManagement, ThreadPool and EngineAttribute
 * objects that stay null until added. Setters store values as given, and most string getters pass
 * them through the trim helper to return a non-null, trimmed result. getCommandOption is the
 * exception and returns the stored value untouched, which may be null or padded.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class EngineContainer {
	private String name = "";
	private String commandOption = "";
	private String type = "";
	private String action = "";
	private TcpConfiguration tcpConfiguration = null;
	private String applicationPort = "";
	private String socketFilter = "";
	private String accessLogger = "";
	private ContainerManagement containerManagement = null;
	private ThreadPool threadPool = null;
	private EngineAttribute engineAttribute = null;

	public String getApplicationPort() {
		return trim(applicationPort);
	}

	public void setApplicationPort(String applicationPort) {
		this.applicationPort = applicationPort;
	}

	public String getSocketFilter() {
		return trim(socketFilter);
	}

	public void setSocketFilter(String socketFilter) {
		this.socketFilter = socketFilter;
	}

	public String getAccessLogger() {
		return trim(accessLogger);
	}

	public void setAccessLogger(String accessLogger) {
		this.accessLogger = accessLogger;
	}

	/**
	 * Node uses the trimmed name as its map key, so " web " and "web" register under the same key,
	 * and a null name becomes "".
	 */
	public String getName() {
		return trim(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommandOption() {
		return commandOption;
	}

	public void setCommandOption(String commandOption) {
		this.commandOption = commandOption;
	}

	public String getType() {
		return trim(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return trim(action);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public ContainerManagement getContainerManagement() {
		return containerManagement;
	}

	public void addContainerManagement(ContainerManagement containerManagement) {
		this.containerManagement = containerManagement;
	}

	public ThreadPool getThreadPool() {
		return threadPool;
	}

	public void addThreadPool(ThreadPool threadPool) {
		this.threadPool = threadPool;
	}

	public EngineAttribute getEngineAttribute() {
		return engineAttribute;
	}

	public void addEngineAttribute(EngineAttribute engineAttribute) {
		this.engineAttribute = engineAttribute;
	}

	public void addTcpConfiguration(TcpConfiguration tcpConfiguration) {
		this.tcpConfiguration = tcpConfiguration;
	}

	public TcpConfiguration getTcpConfiguration() {
		return tcpConfiguration;
	}

	/**
	 * This is an instance method, unlike the static helpers in DBCP and ThreadPool, but it has the
	 * same effect: null becomes "" and other values are trimmed.
	 */
	public String trim(String param) {
		return (param != null) ? param.trim() : "";
	}
}
