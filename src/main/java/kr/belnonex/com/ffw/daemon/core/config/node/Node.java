/*
 * Holds a manager port string and a map of EngineContainer objects keyed by their trimmed names.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

import java.util.HashMap;
import java.util.Map;

public class Node {
	private String managerPort = "";
	private Map containers = new HashMap();

	public String getManagerPort() {
		return managerPort;
	}

	public void setManagerPort(String managerPort) {
		this.managerPort = managerPort;
	}

	public void addEngineContainer(EngineContainer engineContainer) {
		// A container whose trimmed name matches an existing key replaces that container, and one
		// with no name is stored under "".
		containers.put(engineContainer.getName(), engineContainer);
	}

	public Map getEngineContainers() {
		return containers;
	}

	public EngineContainer getEngineContainer(String engineContainerName) {
		// Returns null for an unknown name, and because the lookup is exact, the argument must
		// already be trimmed.
		return (EngineContainer) containers.get(engineContainerName);
	}

}
