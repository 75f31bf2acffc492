/*
 * Pairs a value string with one ConditionalExecutor, both null until set.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class ConditionalManagement {
	private String value = null;
	private ConditionalExecutor conditionalExecutor = null;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public ConditionalExecutor getConditionalExecutor() {
		return conditionalExecutor;
	}
	/**
	 * Replaces any executor set earlier, so only one is kept.
	 */
	public void addConditionalExecutor(ConditionalExecutor
			conditionalExecutor) {
		this.conditionalExecutor = conditionalExecutor;
	}

}
