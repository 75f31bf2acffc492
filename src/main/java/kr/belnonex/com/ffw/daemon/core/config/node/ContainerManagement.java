/*
 * Holds an internal port as an unparsed string and one ConditionalManagement, both null until set.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class ContainerManagement {
	private String internalPort = null;
	private ConditionalManagement conditionalManagement = null;

	public ConditionalManagement getConditionalManagement() {
		return conditionalManagement;
	}
	/**
	 * Overwrites the previously stored instance instead of accumulating.
	 */
	public void addConditionalManagement(ConditionalManagement
			conditionalManagement) {
		this.conditionalManagement = conditionalManagement;
	}

	public String getInternalPort() {
		return internalPort;
	}
	public void setInternalPort(String internalPort) {
		this.internalPort = internalPort;
	}
}
